/*
 * Receives the outcome of a resource operation, typed by its extra data.
 */
package com.galdarix.uhome.uplus.resource;

public interface UpResourceResultCallback<ExtraData> {
    void onResult(UpResourceResult<ExtraData> result);
}
