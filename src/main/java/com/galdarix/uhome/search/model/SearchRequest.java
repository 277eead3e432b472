package com.galdarix.uhome.search.model;

/**
 * Receives the acknowledgements devices send after a SmartConfig run.
 */
public interface SearchRequest {
    void onAckReceived(String devId, int seed, String uplusId);
}
