/*
 * Exposes a PingResult2 through generic accessors: the first long is its start time, the second
 * long its receive time, the double its time use and the string its error.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.network.PingResult2;

public class ValueContainer {

    protected PingResult2 value;

    public ValueContainer(PingResult2 value) {
        this.value = value;
    }

    public ValueContainer() {
        // The no-argument form starts from a fresh PingResult2 so the setters have an object to
        // write into.
        this.value = new PingResult2();
    }

    public long getLongValue() {
        return value.getStartTime();
    }

    public void setLongValue(long longValue) {
        this.value.setStartTime(longValue);
    }

    public long getSecondLongValue() {
        return value.getReceiveTime();
    }

    public void setSecondLongValue(long secondValue) {
        this.value.setReceiveTime(secondValue);
    }

    public double getDoubleValue() {
        return value.getTimeUse();
    }

    public void setDoubleValue(double doubleValue) {
        this.value.setTimeUse(doubleValue);
    }

    public String getStringValue() {
        return value.getError();
    }

    public void setStringValue(String stringValue) {
        this.value.setError(stringValue);
    }

    @Override
    public String toString() {
        // Delegates to Object.toString, so the output is the class name and hash code, not the
        // ping values.
        return super.toString();
    }

}
