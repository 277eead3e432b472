package com.galdarix.uhome.account.model;

/**
 * Reply of a form login: the access token for the home services.
 */
public class LoginResponse {
    private String uhome_access_token;

    public String getUhome_access_token() {
        return uhome_access_token;
    }
}
