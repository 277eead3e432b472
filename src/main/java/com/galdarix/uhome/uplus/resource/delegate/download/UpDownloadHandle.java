package com.galdarix.uhome.uplus.resource.delegate.download;

/**
 * A download that a delegate created.
 */
public interface UpDownloadHandle {
    String getLink();
}
