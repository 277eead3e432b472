package com.galdarix.uhome.trace.manager;

/**
 * Who recorded a trace node.
 */
public enum TraceSource {
    APP,
    USDK,
    MODULE
}
