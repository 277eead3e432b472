/*
 * Sends progress callbacks to several listeners. The constructor adds the first listener, and
 * UpResourceHolder can add more. onProgressChanged logs the step and progress at debug level, then
 * passes the same arguments to each listener returned by getAll(), in that order.
 */
package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;

/**
 * listener holder is a helper utility for dispatching progress changes to all listeners
 */
public class UpResourceListenerHolder extends UpResourceHolder<UpResourceListener>
        implements UpResourceListener {

    public UpResourceListenerHolder(UpResourceListener listener) {
        append(listener);
    }

    @Override
    public void onProgressChanged(UpResourceInfo resourceInfo, String type, int progress) {
        UpResourceLog.logger().debug("proc={}, progress={}", type, progress);
        for (UpResourceListener listener : getAll()) {
            listener.onProgressChanged(resourceInfo, type, progress);
        }
    }

}
