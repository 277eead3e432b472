/*
 * Time source backed by the system clock, in milliseconds since the epoch.
 */
package com.galdarix.uhome.uplus.resource.delegate.system.impl;

import com.galdarix.uhome.uplus.resource.delegate.system.TimeDelegate;

public class UpResourceTimeDelegate implements TimeDelegate {
    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
