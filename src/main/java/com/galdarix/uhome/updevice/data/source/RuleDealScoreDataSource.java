package com.galdarix.uhome.updevice.data.source;

import com.galdarix.uhome.updevice.common.UpStringResult;

import io.reactivex.n;

public interface RuleDealScoreDataSource {
    /**
     * The result comes back as an UpStringResult, not a generic UpDeviceResult.
     */
    n<UpStringResult> accordRuleDealScore();
}
