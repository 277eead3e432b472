/*
 * The two initialization kinds; Init falls back to MODULE when none is given.
 */
package com.galdarix.uhome.upinit.annotation;

/**
 * InitType，组件与模块的初始化类型
 */
public enum InitType {
    COMPONENT,
    MODULE,
}
