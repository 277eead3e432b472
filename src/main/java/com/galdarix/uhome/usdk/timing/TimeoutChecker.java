package com.galdarix.uhome.usdk.timing;

/**
 * Tells whether a wait has run out of time.
 */
public interface TimeoutChecker {
    boolean isTimeout();
}
