/*
 * Source of the current wall-clock time, in milliseconds since the epoch.
 */
package com.galdarix.uhome.uplus.resource.delegate.system;

public interface TimeDelegate {
    long currentTimeMillis();
}
