/*
 * Describes the values an attribute may take with one Type tag and four payloads. Nothing here
 * ties the tag to a payload, so a reader must switch on type before reading the matching one.
 * Every field is read-only through getters.
 */
package com.galdarix.uhome.uplus.logic.model;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The values an attribute may take: a list of items, a numeric step range, a time or a date
 * range, or anything (NONE).
 */
public class ValueRange implements Serializable {

    public enum Type {
        LIST, STEP, TIME, DATE, NONE
    }

    private Type type;

    /**
     * Items for LIST, in the order they were given. getDataList returns this array itself, not a
     * copy.
     */
    private DataItem[] dataList;

    private DataStep dataStep;

    private DataTime dataTime;

    private DataDate dataDate;

    public Type getType() {
        return type;
    }

    public DataItem[] getDataList() {
        return dataList;
    }

    public DataStep getDataStep() {
        return dataStep;
    }

    public DataTime getDataTime() {
        return dataTime;
    }

    public DataDate getDataDate() {
        return dataDate;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each item, or "null" when there is no list.
        return "ValueRange{type=" + type + ", dataList=" + Arrays.toString(dataList) + ", dataStep=" + dataStep
                + ", dataTime=" + dataTime + ", dataDate=" + dataDate + '}';
    }

    /**
     * One list item: data is what is shown, code what the device sends and takes.
     */
    public static class DataItem implements Serializable {

        private String data;

        private String code;

        public String getData() {
            return data;
        }

        public String getCode() {
            return code;
        }

        @Override
        public String toString() {
            return "DataItem{data='" + data + "', code='" + code + "'}";
        }
    }

    /**
     * A numeric range of display values; the device's value is display * k + c.
     */
    public static class DataStep implements Serializable {

        private String dataType;

        /**
         * The bounds and step are kept as strings, and a reader must parse them as numbers.
         */
        private String minValue;

        private String maxValue;

        private String step;

        /**
         * Maps a display value to the device's value. With k = "2" and c = "-10", a display value
         * of 25 becomes 25 * 2 - 10 = 40.
         */
        private Transform transform;

        private String fallback;

        public String getDataType() {
            return dataType;
        }

        public String getMinValue() {
            return minValue;
        }

        public String getMaxValue() {
            return maxValue;
        }

        public String getStep() {
            return step;
        }

        public Transform getTransform() {
            return transform;
        }

        public String getFallback() {
            return fallback;
        }

        @Override
        public String toString() {
            return "DataStep{dataType='" + dataType + "', minValue='" + minValue + "', maxValue='" + maxValue
                    + "', step='" + step + "', transform=" + transform + ", fallback='" + fallback + "'}";
        }
    }

    /**
     * Holds the two coefficients of display * k + c, kept as strings.
     */
    public static class Transform implements Serializable {

        private String k;

        private String c;

        public String getK() {
            return k;
        }

        public String getC() {
            return c;
        }

        @Override
        public String toString() {
            return "Transform{k='" + k + "', c='" + c + "'}";
        }
    }

    /**
     * Holds a time-of-day range for TIME. The lower bound is minHour:minMinute:minSecond and the
     * upper is maxHour:maxMinute:maxSecond, with format naming how values are written.
     */
    public static class DataTime implements Serializable {

        private String format;

        private int minHour;

        private int minMinute;

        private int minSecond;

        private int maxHour;

        private int maxMinute;

        private int maxSecond;

        public String getFormat() {
            return format;
        }

        public int getMinHour() {
            return minHour;
        }

        public int getMinMinute() {
            return minMinute;
        }

        public int getMinSecond() {
            return minSecond;
        }

        public int getMaxHour() {
            return maxHour;
        }

        public int getMaxMinute() {
            return maxMinute;
        }

        public int getMaxSecond() {
            return maxSecond;
        }

        @Override
        public String toString() {
            // Prints the bounds without zero padding, for example 8:5:0 rather than 08:05:00.
            return "DataTime{format='" + format + "', min=" + minHour + ":" + minMinute + ":" + minSecond
                    + ", max=" + maxHour + ":" + maxMinute + ":" + maxSecond + '}';
        }
    }

    /**
     * Holds a date range for DATE, bounded by beginDate and endDate as strings written in format.
     */
    public static class DataDate implements Serializable {

        private String format;

        private String beginDate;

        private String endDate;

        public String getFormat() {
            return format;
        }

        public String getBeginDate() {
            return beginDate;
        }

        public String getEndDate() {
            return endDate;
        }

        @Override
        public String toString() {
            return "DataDate{format='" + format + "', beginDate='" + beginDate + "', endDate='" + endDate + "'}";
        }
    }
}
