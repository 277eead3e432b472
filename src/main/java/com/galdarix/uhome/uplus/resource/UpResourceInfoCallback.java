/*
 * Callback that receives the result of an operation on one resource.
 */
package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;

public interface UpResourceInfoCallback extends UpResourceResultCallback<UpResourceInfo> {
}
