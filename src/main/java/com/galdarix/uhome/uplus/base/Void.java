package com.galdarix.uhome.uplus.base;

/**
 * The value of a stream that only completes.
 */
public final class Void {
    private Void() {
    }
}
