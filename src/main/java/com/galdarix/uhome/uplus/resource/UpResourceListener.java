package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;

/**
 * Progress of one step (procName) of a resource task, in percent.
 */
public interface UpResourceListener {
    void onProgressChanged(UpResourceInfo info, String procName, int percent);
}
