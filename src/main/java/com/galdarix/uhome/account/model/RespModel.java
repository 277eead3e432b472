package com.galdarix.uhome.account.model;

/**
 * A server's JSON reply, with the access token its header carried.
 */
public class RespModel extends RespCommonModel {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
