/*
 * Mutable holder for one ping measurement: start and receive timestamps, elapsed time and an error
 * text, each with a getter and setter. Nothing here derives timeUse from the timestamps, so
 * callers must set every field themselves.
 */
package com.galdarix.library.common.network;

public class PingResult2 {
    private long startTime;
    private long receiveTime;
    private double timeUse;
    private String error;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public double getTimeUse() {
        return timeUse;
    }

    public void setTimeUse(double timeUse) {
        this.timeUse = timeUse;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        // The text starts with the label SinglePingResult, and logs show that label rather than
        // the class name.
        return "SinglePingResult{" +
                "startTime=" + startTime +
                ", receiveTime=" + receiveTime +
                ", timeUse=" + timeUse +
                ", error='" + error + '\'' +
                '}';
    }
}
