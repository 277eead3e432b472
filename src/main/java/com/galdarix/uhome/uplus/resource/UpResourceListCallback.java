/*
 * Callback that receives a result carrying a list of resource infos.
 */
package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;

import java.util.List;

public interface UpResourceListCallback extends UpResourceResultCallback<List<UpResourceInfo>> {
}
