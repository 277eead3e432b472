/*
 * Thread factory whose threads are named by filling a format with a per-factory counter starting
 * at 0. For example, "worker-%d" gives worker-0, then worker-1. The builder defaults to
 * "thread-%d".
 */
package com.galdarix.library.common.task;

import java.util.Locale;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each new thread from a format holding %d, numbered from 0.
 */
public class NamedThreadFactory implements ThreadFactory {
    private final String nameFormat;
    private final AtomicInteger count = new AtomicInteger();

    private NamedThreadFactory(String nameFormat) {
        this.nameFormat = nameFormat;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // getAndIncrement keeps numbers unique under concurrent calls, and Locale.ENGLISH keeps
        // the digits ASCII. A format without %d gives every thread the same name.
        return new Thread(runnable, String.format(Locale.ENGLISH, nameFormat, count.getAndIncrement()));
    }

    public static class NamedThreadFactoryBuilder {
        private String nameFormat = "thread-%d";

        public NamedThreadFactoryBuilder setNameFormat(String nameFormat) {
            this.nameFormat = nameFormat;
            return this;
        }

        public NamedThreadFactory build() {
            return new NamedThreadFactory(nameFormat);
        }
    }
}
