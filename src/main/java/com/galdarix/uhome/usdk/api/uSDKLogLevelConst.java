package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.logger.uSDKLogger;

/**
 * Log levels of the SDK; the id is uSDKLogger's level, which the native layer takes too.
 */
public enum uSDKLogLevelConst {
    USDK_LOG_DEBUG(uSDKLogger.DEBUG),
    USDK_LOG_ERROR(uSDKLogger.ERROR);

    private final int levelId;

    uSDKLogLevelConst(int levelId) {
        this.levelId = levelId;
    }

    public int getLevelId() {
        return levelId;
    }
}
