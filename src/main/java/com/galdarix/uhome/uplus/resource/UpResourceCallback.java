package com.galdarix.uhome.uplus.resource;

/**
 * SDK回调
 */

public interface UpResourceCallback extends UpResourceInfoCallback, UpResourcePrompter {
}
