/*
 * Supplies the list of allowed string values for a custom enum attribute.
 */
package com.galdarix.uhome.core.singlecard.singleinterface;

import java.util.List;

/**
 * 一屏一卡 ----- 自定义的枚举值属性的取值范围
 *
 */

public interface SingleEnumRangeInterface {
    List<String> getValueRange();
}
