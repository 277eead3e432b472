/*
 * Declares the contract for resource sources. Each source returns an RxJava Observable that emits
 * the resource list for a condition, so callers subscribe instead of blocking on the query.
 */
package com.galdarix.uhome.uplus.resource.source;

import com.galdarix.uhome.uplus.resource.UpResourceCondition;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;

import io.reactivex.Observable;

import java.util.List;

public interface UpResourceDataSource {

    /**
     * 获取资源
     * @param condition 资源查询条件，如果为空，则查询APP的所有资源
     * @return 资源列表
     */
    Observable<List<UpResourceInfo>> getResList(UpResourceCondition condition);
}
