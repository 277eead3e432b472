package com.galdarix.uhome.usdk.base.delegate;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a callback that only forwards to the callback it wraps.
 */
@Documented
@Target(ElementType.TYPE)
public @interface Delegate {
}
