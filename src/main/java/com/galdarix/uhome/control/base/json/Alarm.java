package com.galdarix.uhome.control.base.json;

/**
 * One alarm of a device, a name and a value, as the native layer reports it.
 */
public class Alarm extends Attr {
}
