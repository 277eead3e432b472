package com.galdarix.uhome.uplus.resource.delegate.connection;

/**
 * The network as the downloader sees it: whether it is up, and its type, compared with the
 * download policy.
 */
public interface ConnectionDelegate {

    boolean isAvailable();

    int getConnectionType();
}
