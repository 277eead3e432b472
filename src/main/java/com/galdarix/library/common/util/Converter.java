package com.galdarix.library.common.util;

/**
 * Turns one value into another.
 */
public interface Converter<S, T> {
    T transform(S s);
}
