package com.galdarix.uhome.control.cloud.api;

/**
 * The receiver a cloud device hands its resources' data to.
 */
public interface FotaHandler extends ResourceReceiver {
}
