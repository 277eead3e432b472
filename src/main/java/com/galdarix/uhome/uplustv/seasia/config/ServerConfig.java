/*
 * Exposes app identity and request settings; the access token alone is also writable.
 */
package com.galdarix.uhome.uplustv.seasia.config;

public interface ServerConfig {

    String getUuid();

    String getAppId();

    String getAppKey();

    String getAccessToken();

    void setAccessToken(String accessToken);

    String getAppVersion();

    String getContentType();
}
