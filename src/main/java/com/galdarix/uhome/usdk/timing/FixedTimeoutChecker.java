package com.galdarix.uhome.usdk.timing;

/**
 * Times out a fixed number of milliseconds after it was made.
 */
public class FixedTimeoutChecker implements TimeoutChecker {
    private final long deadline;

    public FixedTimeoutChecker(long timeoutMs) {
        this.deadline = System.currentTimeMillis() + timeoutMs;
    }

    @Override
    public boolean isTimeout() {
        return System.currentTimeMillis() > deadline;
    }
}
