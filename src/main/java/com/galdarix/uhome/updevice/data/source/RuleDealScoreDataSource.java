/*
 * Contract for a source that gives one string result as an Observable.
 */
package com.galdarix.uhome.updevice.data.source;

import com.galdarix.uhome.updevice.common.UpStringResult;

import io.reactivex.Observable;

public interface RuleDealScoreDataSource {
    Observable<UpStringResult> accordRuleDealScore();
}
