/*
 * Mutable holder for one host's ping statistics. PingTool's ping fills it and hands it to
 * listeners inside a list. It has no logic beyond its text form.
 */
package com.galdarix.library.common.network;

import java.util.Map;

/**
 * The outcome of pinging one host: counts, loss, times in milliseconds and each sequence's sample.
 */
public class PingResult {
    private String url;
    /**
     * Counts the sequences actually tried, which is lower than the requested count when a run is
     * stopped part way.
     */
    private int sendCount;
    private int receiveCount;
    /**
     * A percentage from 0 to 100: 4 sent and 3 received gives 25.0. It is 0 when nothing was sent.
     */
    private double packetLossRate;
    /**
     * Round-trip times in milliseconds measured with System.nanoTime. The fastest, slowest and
     * average values all stay 0 when no reply came.
     */
    private double fastestTimeCost;
    private double slowestTimeCost;
    private double averageTimeCost;
    /**
     * PingTool only records the configured size here, because its probe call passes no size.
     */
    private int packetLength;
    /**
     * Holds per-sequence samples keyed from 1 upward. A failed sequence holds an error text
     * instead of a time.
     */
    private Map<Integer, PingResult2> sequenceNumber2Result;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public int getReceiveCount() {
        return receiveCount;
    }

    public void setReceiveCount(int receiveCount) {
        this.receiveCount = receiveCount;
    }

    public double getPacketLossRate() {
        return packetLossRate;
    }

    public void setPacketLossRate(double packetLossRate) {
        this.packetLossRate = packetLossRate;
    }

    public double getFastestTimeCost() {
        return fastestTimeCost;
    }

    public void setFastestTimeCost(double fastestTimeCost) {
        this.fastestTimeCost = fastestTimeCost;
    }

    public double getSlowestTimeCost() {
        return slowestTimeCost;
    }

    public void setSlowestTimeCost(double slowestTimeCost) {
        this.slowestTimeCost = slowestTimeCost;
    }

    public double getAverageTimeCost() {
        return averageTimeCost;
    }

    public void setAverageTimeCost(double averageTimeCost) {
        this.averageTimeCost = averageTimeCost;
    }

    public int getPacketLength() {
        return packetLength;
    }

    public void setPacketLength(int packetLength) {
        this.packetLength = packetLength;
    }

    public Map<Integer, PingResult2> getSequenceNumber2Result() {
        return sequenceNumber2Result;
    }

    public void setSequenceNumber2Result(Map<Integer, PingResult2> sequenceNumber2Result) {
        this.sequenceNumber2Result = sequenceNumber2Result;
    }

    @Override
    public String toString() {
        // The per-sequence map is left out, so the text stays short.
        return "PingResult{url='" + url + "', sendCount=" + sendCount + ", receiveCount=" + receiveCount
                + ", packetLossRate=" + packetLossRate + ", fastest=" + fastestTimeCost + ", slowest="
                + slowestTimeCost + ", average=" + averageTimeCost + ", packetLength=" + packetLength + '}';
    }
}
