package com.galdarix.uhome.uplustv.seasia.data;

/**
 * EventBus event: a smart-home card was clicked; the main screen turns to the device tab.
 */
public class PageJumpBean {
}
