package com.galdarix.uhome.upinit;

/**
 * The marker interface for different module(sdk) dependencies injection.
 */
public interface Injection {
}
