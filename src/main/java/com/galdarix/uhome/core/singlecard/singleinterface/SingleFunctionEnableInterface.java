package com.galdarix.uhome.core.singlecard.singleinterface;

import com.galdarix.uhome.uplus.multiscreen.card.devcard.devinterface.FunctionEnableInterface;

/**
 * 一屏一卡自定义属性是否可控开关设置
 *
 */

public interface SingleFunctionEnableInterface extends FunctionEnableInterface {
}
