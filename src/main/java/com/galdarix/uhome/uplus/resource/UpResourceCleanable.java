/*
 * Something that cleans its resources, reporting success or throwing.
 */
package com.galdarix.uhome.uplus.resource;

public interface UpResourceCleanable {
    boolean clean() throws Exception;
}
