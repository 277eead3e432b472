package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.network.PingResult;
import com.galdarix.library.common.network.PingResult2;

import java.util.HashMap;
import java.util.Map;

/**
 * Public view over a PingResult. Each getter and setter goes to the wrapped object, so changes
 * made here show in it.
 */
public class uSDKPingResult {

    private PingResult pingResult;

    public uSDKPingResult(PingResult result) {
        this.pingResult = result;
    }

    /**
     * Starts from an empty PingResult, for callers that fill every field through the setters.
     */
    public uSDKPingResult() {
        this.pingResult = new PingResult();
    }

    /**
     * Gets url.
     *
     * @return the url
     */
    public String getUrl() {
        return pingResult.getUrl();
    }

    /**
     * Sets url.
     *
     * @param url the url
     */
    public void setUrl(String url) {
        pingResult.setUrl(url);
    }

    public int getSendCount() {
        return pingResult.getSendCount();
    }

    public void setSendCount(int sendCount) {
        pingResult.setSendCount(sendCount);
    }

    public int getReceiveCount() {
        return pingResult.getReceiveCount();
    }

    public void setReceiveCount(int receiveCount) {
        pingResult.setReceiveCount(receiveCount);
    }

    public double getPacketLossRate() {
        return pingResult.getPacketLossRate();
    }

    public void setPacketLossRate(double packetLossRate) {
        pingResult.setPacketLossRate(packetLossRate);
    }

    /**
     * Gets fastest time cost.
     *
     * @return the fastest time cost
     */
    public double getFastestTimeCost() {
        return pingResult.getFastestTimeCost();
    }

    /**
     * Sets fastest time cost.
     *
     * @param fastestTimeCost the fastest time cost
     */
    public void setFastestTimeCost(double fastestTimeCost) {
        pingResult.setFastestTimeCost(fastestTimeCost);
    }

    /**
     * Gets slowest time cost.
     *
     * @return the slowest time cost
     */
    public double getSlowestTimeCost() {
        return pingResult.getSlowestTimeCost();
    }

    /**
     * Gets average time cost.
     *
     * @return the average time cost
     */
    public double getAverageTimeCost() {
        return pingResult.getAverageTimeCost();
    }

    /**
     * Sets slowest time cost.
     *
     * @param slowestTimeCost the slowest time cost
     */
    public void setSlowestTimeCost(double slowestTimeCost) {
        pingResult.setSlowestTimeCost(slowestTimeCost);
    }

    /**
     * Sets average time cost.
     *
     * @param averageTimeCost the average time cost
     */
    public void setAverageTimeCost(double averageTimeCost) {
        pingResult.setAverageTimeCost(averageTimeCost);
    }

    public int getPacketLength() {
        return pingResult.getPacketLength();
    }

    /**
     * Sets packet length.
     *
     * @param packetLength the packet length
     */
    public void setPacketLength(int packetLength) {
        pingResult.setPacketLength(packetLength);
    }

    /**
     * Gets sequence number 2 result.
     *
     * @return the sequence number 2 result
     */
    public Map<Integer, ValueContainer> getSequenceNumber2Result() {
        // Returns null when the wrapped map is null. Otherwise it builds a new map on each call,
        // so changing the returned map leaves the wrapped result unchanged; for example, sequence
        // keys 1, 2 and 3 give three new ValueContainers.
        Map<Integer, PingResult2> seq2Result = pingResult.getSequenceNumber2Result();
        if (null == seq2Result) {
            return null;
        }
        Map<Integer, ValueContainer> ret = new HashMap<>();
        for (Integer key : seq2Result.keySet()) {
            ret.put(key, new ValueContainer(seq2Result.get(key)));
        }

        return ret;
    }

    /**
     * Sets sequence number 2 result.
     *
     * @param sequenceNumber2Result the sequence number 2 result
     */
    public void setSequenceNumber2Result(Map<Integer, ValueContainer> sequenceNumber2Result) {
        // A null map returns without any change.
        if (null == sequenceNumber2Result) {
            return;
        }
        Map<Integer, PingResult2> arg = new HashMap<>();
        for (Integer key : sequenceNumber2Result.keySet()) {
            arg.put(key, sequenceNumber2Result.get(key).value);
        }
        pingResult.setSequenceNumber2Result(arg);
    }

    /**
     * Uses the wrapped result's text as is.
     */
    @Override
    public String toString() {
        return pingResult.toString();
    }
}
