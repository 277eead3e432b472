package com.galdarix.uhome.trace.manager;

/**
 * Span kinds: client send, client receive, server receive, server send.
 */
public enum SpanType {
    CS,
    CR,
    SR,
    SS
}
