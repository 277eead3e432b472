/*
 * Decides whether a string value lies in a ValueRange, and steps to neighbouring values. contains
 * dispatches on the range type: LIST accepts item data or code, STEP requires a whole number of
 * steps above the minimum within inclusive bounds, TIME sums hour, minute and second segments into
 * seconds and compares the total with the range bounds, DATE parses begin, end and value with one
 * strict SimpleDateFormat, and NONE accepts anything. next and previous move one item along a LIST
 * or one step along a STEP range, clamped to its ends, and give null for other types. Number and
 * date parse failures are logged and reported as false or null.
 */
package com.galdarix.uhome.uplus.logic.engine;

import com.galdarix.uhome.uplus.logic.common.CommonHelper;
import com.galdarix.uhome.uplus.logic.common.Log;
import com.galdarix.uhome.uplus.logic.model.ValueRange;
import com.galdarix.uhome.uplus.logic.model.ValueRange.DataDate;
import com.galdarix.uhome.uplus.logic.model.ValueRange.DataItem;
import com.galdarix.uhome.uplus.logic.model.ValueRange.DataStep;
import com.galdarix.uhome.uplus.logic.model.ValueRange.DataTime;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 枚举量/范围量工具
 */
public class ValueRangeUtils {
    public static final BigDecimal BIG_ZERO = new BigDecimal(0);

    /**
     * 给定数值是否在当前值域内
     */
    public static boolean contains(ValueRange valueRange, String value) {
        // valueRange must be non-null; a type not listed here is rejected.
        switch (valueRange.getType()) {
            case LIST:
                return contains(valueRange.getDataList(), value);
            case STEP:
                return contains(valueRange.getDataStep(), value);
            case TIME:
                return contains(valueRange.getDataTime(), value);
            case DATE:
                return contains(valueRange.getDataDate(), value);
            case NONE:
                return true;
            default:
                return false;
        }
    }

    /**
     * 给定数值字符串是否在当前列表内
     */
    public static boolean contains(DataItem[] dataItemList, String value) {
        // Both data and code are accepted, so an item with data "1" and code "on" matches either
        // string; null items are skipped.
        if (dataItemList == null || dataItemList.length == 0) {
            return false;
        }

        for (DataItem item : dataItemList) {
            if (item == null) {
                continue;
            }

            if (CommonHelper.equals(item.getData(), value) || CommonHelper.equals(item.getCode(), value)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 给定数值字符串是否在当前步进内
     *
     * @return true, 在此范围内; false, 不在此范围内
     */
    public static boolean contains(DataStep dataStep, String value) {
        if (dataStep == null) {
            return false;
        }

        // Min, max, step and value are all parsed inside this try, so a malformed number in any of
        // them gives false; the step must be non-zero for the division below.
        try {
            // 范围列表
            BigDecimal minValue = new BigDecimal(dataStep.getMinValue());
            BigDecimal maxValue = new BigDecimal(dataStep.getMaxValue());
            // 步长
            BigDecimal stepValue = new BigDecimal(dataStep.getStep());
            // 待检测数值
            BigDecimal number = new BigDecimal(value);
            // 步长系数
            BigDecimal factor = number.subtract(minValue).divide(stepValue, 8, RoundingMode.HALF_UP);
            // 步长系数应为整数
            if (new BigDecimal(factor.intValue()).compareTo(factor) != 0) {
                // Example: min 16, step 0.5, value 20.3 gives factor 8.6, rejected; 20.5 gives
                // 9.00000000, which compareTo treats as equal to 9 despite the scale.
                return false;
            }

            // A value on the step grid must still lie within min and max, both inclusive.
            return contains(minValue, maxValue, number);
        } catch (NumberFormatException e) {
            Log.logger().debug(e.getMessage(), e);
        }
        return false;
    }

    /**
     * 给定时间字符串是否在当前列表内
     *
     * @return true, 在此范围内; false, 不在此范围内
     */
    public static boolean contains(DataTime dataTime, String value) {
        // dataTime must be non-null, since its format is read before any check.
        String timeFormat = dataTime.getFormat();
        // 值为空
        if (CommonHelper.isBlank(timeFormat) || CommonHelper.isBlank(value)) {
            return false;
        }

        // ':' 分割为字符串数组
        String[] formatArray = timeFormat.split(":");
        // Segment counts must match, so "08:30" fails against "HH:mm:ss".
        String[] valueArray = value.split(":");
        if (formatArray.length != valueArray.length) {
            return false;
        }

        // 格式中是否包含小时、分钟
        boolean calcHour = false, calcMinute = false;
        // Hour tokens match ignoring case, so "h" and "hh" count, while minute tokens are
        // case-sensitive and "MM" is not taken as minutes.
        if (CommonHelper.containsIgnoreCase(formatArray, "H")
                || CommonHelper.containsIgnoreCase(formatArray, "HH")) {
            calcHour = true;
        }
        if (CommonHelper.contains(formatArray, "m") || CommonHelper.contains(formatArray, "mm")) {
            calcMinute = true;
        }

        // 有小时时分钟需在0~59之间; 有小时或分钟时秒需在0~59之间
        return contains(dataTime, formatArray, valueArray, calcHour, calcMinute || calcHour);
    }

    /**
     * Adds each segment converted to seconds, then compares the total with the range bounds.
     * Example: format "HH:mm" with value "07:45" gives 7*3600 + 45*60 = 27900. Segments with any
     * other token add nothing, and any exception, from a non-numeric part or from a minute or
     * second outside 0..59, is logged and turned into false.
     */
    private static boolean contains(DataTime dataTime, String[] formatArray, String[] valueArray, boolean checkMinute, boolean checkSecond) {
        try {
            // Bounds come from the DataTime hour, minute and second fields, not from the format
            // string.
            int minTimeSum = addMinTime(dataTime);
            int maxTimeSum = addMaxTime(dataTime);

            int valueSum = 0;
            for (int i = 0; i < valueArray.length; i++) {
                String format = formatArray[i];
                String value = valueArray[i];

                // HH 和 H
                if ("HH".equalsIgnoreCase(format) || "H".equalsIgnoreCase(format)) {
                    // Hours are never range-checked, so "25" adds 90000 seconds and is left to the
                    // bound comparison.
                    valueSum += convertToSeconds("H", value, false);
                }
                // mm和m
                if ("mm".equals(format) || "m".equals(format)) {
                    valueSum += convertToSeconds("m", value, checkMinute);
                }
                // ss和s
                if ("ss".equals(format) || "s".equals(format)) {
                    valueSum += convertToSeconds("s", value, checkSecond);
                }
            }
            return contains(minTimeSum, maxTimeSum, valueSum);
        } catch (Exception e) {
            Log.logger().info(e.getMessage(), e);
            Log.logger().info("Cannot compare time['{}'] with range: {}.", valueArray, dataTime);
        }
        return false;
    }

    /**
     * A new formatter is built per call, so no SimpleDateFormat instance is shared between
     * threads; two-digit years are placed in the hundred years starting at getCurrentCenturyStart.
     */
    private static boolean contains(DataDate dataDate, String value) {
        String dateFormat = dataDate.getFormat();
        if (CommonHelper.isBlank(dateFormat)) {
            return false;
        }

        // 转换器
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        // 严格匹配格式
        simpleDateFormat.setLenient(false);
        // 设置世纪始
        simpleDateFormat.set2DigitYearStart(getCurrentCenturyStart());

        // A non-lenient parse makes an out-of-range field such as month 13 fail instead of rolling
        // over, and a ParseException from begin, end or value gives false.
        try {
            // 值范围
            Date minDate = simpleDateFormat.parse(dataDate.getBeginDate());
            Date maxDate = simpleDateFormat.parse(dataDate.getEndDate());
            // 待检测日期
            Date currDate = simpleDateFormat.parse(value);
            // 检测日期是否存在于日期范围中
            return currDate != null && contains(minDate, maxDate, currDate);
        } catch (ParseException e) {
            Log.logger().debug(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Both ends are inclusive: a date equal to minDate or maxDate is accepted.
     */
    public static boolean contains(Date minDate, Date maxDate, Date currDate) {
        if (currDate.before(minDate)) {
            return false;
        }
        if (currDate.after(maxDate)) {
            return false;
        }
        return true;
    }

    /**
     * compareTo ignores scale, so 20.0 counts as equal to a bound of 20.
     */
    public static boolean contains(BigDecimal minValue, BigDecimal maxValue, BigDecimal current) {
        if (current.compareTo(minValue) < 0) {
            return false;
        } else if (current.compareTo(maxValue) > 0) {
            return false;
        }
        return true;
    }

    /**
     * Seconds since midnight, e.g. 1:30:15 gives 3600 + 1800 + 15 = 5415.
     */
    private static int addMinTime(DataTime dataTime) {
        return dataTime.getMinHour() * 60 * 60 + dataTime.getMinMinute() * 60 + dataTime.getMinSecond();
    }

    private static int addMaxTime(DataTime dataTime) {
        return dataTime.getMaxHour() * 60 * 60 + dataTime.getMaxMinute() * 60 + dataTime.getMaxSecond();
    }

    /**
     * Integer.parseInt rejects non-numeric text with NumberFormatException; when checkRange is
     * set, values outside 0..59 inclusive throw IllegalArgumentException. Example: "m" with "30"
     * returns 1800, and an unknown format returns the number unchanged as seconds.
     */
    private static int convertToSeconds(String format, String value, boolean checkRange) {
        int time = Integer.parseInt(value);
        if (checkRange) {
            if (!contains(0, 59, time)) {
                throw new IllegalArgumentException("Time data '" + value + "' is not in (0, 59)");
            }
        }

        switch (format) {
            case "H":
                return time * 60 * 60;
            case "m":
                return time * 60;
            case "s":
            default:
                return time;
        }
    }

    private static boolean contains(int minValue, int maxValue, int current) {
        return minValue <= current && current <= maxValue;
    }

    /**
     * Builds January 1 of the year computed as the current year integer-divided by 100, times 100,
     * plus 1.
     */
    private static Date getCurrentCenturyStart() {
        // 获取当前年份
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int year = calendar.get(Calendar.YEAR);
        // 当前世纪
        int century = year / 100;
        // 世纪始
        int centuryStart = century * 100 + 1;
        GregorianCalendar startDateTime = new GregorianCalendar(centuryStart, Calendar.JANUARY, 1);
        Date startDate = new Date(startDateTime.getTimeInMillis());
        return startDate;
    }

    /**
     * Toggle helper for two-item lists: returns the data of the item matching neither the data nor
     * the code of value. Example: items "0"/"off" and "1"/"on" with value "on" give "0". Returns
     * null when the list is not exactly two items or value is not in it.
     */
    public static String reverse(DataItem[] dataItemList, String value) {
        if (dataItemList == null || value == null) {
            return null;
        }
        // only on & off
        if (dataItemList.length != 2) {
            return null;
        }
        // value in list
        if (!contains(dataItemList, value)) {
            return null;
        }

        String other = null;
        // return the other one.
        for (DataItem item : dataItemList) {
            String data = item.getData();
            if (!CommonHelper.equals(value, data) && !CommonHelper.equals(value, item.getCode())) {
                other = data;
                break;
            }
        }

        return other;
    }

    /**
     * A null range, and any type other than LIST or STEP, gives null after an info log.
     */
    public static String next(ValueRange valueRange, String curr) {
        if (valueRange == null) {
            Log.logger().info("ValueRange is NULL, cannot get next value.");
            return null;
        }
        switch (valueRange.getType()) {
            case LIST:
                return next(valueRange.getDataList(), curr);
            case STEP:
                return next(valueRange.getDataStep(), curr);
            default:
                Log.logger().info("Cannot get next value for {} when current is '{}'.", valueRange, curr);
                // TIME和DATE未实现
                return null;
        }
    }

    public static String next(DataItem[] dataItemList, String data) {
        return pickNext(dataItemList, data, false);
    }

    public static String next(DataStep dataStep, String value) {
        return pickNext(dataStep, value, false);
    }

    public static String previous(ValueRange valueRange, String curr) {
        if (valueRange == null) {
            Log.logger().info("ValueRange is NULL, cannot get previous value.");
            return null;
        }
        switch (valueRange.getType()) {
            case LIST:
                return previous(valueRange.getDataList(), curr);
            case STEP:
                return previous(valueRange.getDataStep(), curr);
            default:
                Log.logger().info("Cannot get previous value for {} when current is '{}'.", valueRange, curr);
                // TIME和DATE未实现
                return null;
        }
    }

    public static String previous(DataItem[] dataItemList, String data) {
        return pickNext(dataItemList, data, true);
    }

    public static String previous(DataStep dataStep, String value) {
        return pickNext(dataStep, value, true);
    }

    /**
     * Finds the first item whose data equals data, ignoring codes unlike contains, and moves one
     * index. A null item met before a match throws RuntimeException.
     */
    private static String pickNext(DataItem[] dataItemList, String data, boolean previous) {
        if (dataItemList == null || data == null) {
            return null;
        }

        // 数组索引
        int currIndex = -1;
        // 获取索引
        for (int i = 0; i < dataItemList.length; i++) {
            DataItem dataItem = dataItemList[i];
            if (dataItem == null) {
                throw new RuntimeException("DataItem[" + i + "] is NULL.");
            }

            String currData = dataItem.getData();
            if (CommonHelper.equals(currData, data)) {
                currIndex = i;
                break;
            }
        }

        // 未在列表中找到该数值
        if (currIndex == -1) {
            return null;
        }
        // 下一个
        int nextIndex = previous ? currIndex - 1 : currIndex + 1;

        // Clamping makes the ends repeat: for items a, b, c, next of "c" is "c", previous of "a"
        // is "a", and next of "a" is "b".
        return dataItemList[Math.min(dataItemList.length - 1, Math.max(0, nextIndex))].getData();
    }

    private static String pickNext(DataStep dataStep, String value, boolean previous) {
        if (dataStep == null || value == null) {
            return null;
        }

        try {
            // 范围列表
            BigDecimal minValue = new BigDecimal(dataStep.getMinValue());
            BigDecimal maxValue = new BigDecimal(dataStep.getMaxValue());
            // 步长
            BigDecimal stepValue = new BigDecimal(dataStep.getStep());
            // 待检测数值
            BigDecimal number = new BigDecimal(value);
            // 检测数值范围
            if (!contains(minValue, maxValue, number)) {
                // A value outside min..max gives null rather than being pulled back into range.
                return null;
            }

            // The result is clamped but not snapped to the step grid: min 16, max 30, step 0.5 and
            // value "29.8" give 30.3, clamped to 30. stripTrailingZeros alone would render 30.0 as
            // 3E+1, and toPlainString turns that into "30".
            return (previous ? number.subtract(stepValue) : number.add(stepValue))
                    .min(maxValue)
                    .max(minValue)
                    .stripTrailingZeros()
                    .toPlainString();
        } catch (NumberFormatException e) {
            // Any unparseable min, max, step or value yields null.
            Log.logger().debug(e.getMessage(), e);
        }
        return null;
    }
}
