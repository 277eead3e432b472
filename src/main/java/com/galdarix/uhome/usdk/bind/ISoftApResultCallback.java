package com.galdarix.uhome.usdk.bind;

/**
 * Result of a SoftAP bind, with its steps as it goes: the phone must switch back from the
 * device's hotspot, the bind reached a step.
 */
public interface ISoftApResultCallback<T> extends IBindCallback<T> {
}
