/*
 * A Writer that collects all output in an in-memory StringBuilder, which toString returns. flush
 * and close do nothing, so writing still works after close.
 */
package com.zalteno.library.common.io;

import java.io.Serializable;
import java.io.Writer;

public class StringBuilderWriter extends Writer implements Serializable {
    private final StringBuilder buffer;

    public StringBuilderWriter() {
        this.buffer = new StringBuilder();
    }

    public StringBuilderWriter(int capacity) {
        this.buffer = new StringBuilder(capacity);
    }

    @Override
    public Writer append(char value) {
        buffer.append(value);
        return this;
    }

    @Override
    public Writer append(CharSequence value) {
        // StringBuilder appends the text "null" for a null sequence.
        buffer.append(value);
        return this;
    }

    @Override
    public Writer append(CharSequence value, int start, int end) {
        buffer.append(value, start, end);
        return this;
    }

    @Override
    public void write(String str) {
        // A null string is ignored instead of being passed on.
        if (str != null) {
            buffer.append(str);
        }
    }

    @Override
    public void write(char[] cbuf, int off, int len) {
        // A null array is ignored; an off or len outside the array still throws from
        // StringBuilder.
        if (cbuf != null) {
            buffer.append(cbuf, off, len);
        }

    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
