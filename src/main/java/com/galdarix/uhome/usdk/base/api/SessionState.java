/*
 * Singleton that holds the current user id, access token, refresh token and an integer session
 * state. The private setters leave update as the only way to change them, and it replaces all four
 * in one call. isFailed and isConnected classify the stored state code for callers.
 */
package com.galdarix.uhome.usdk.base.api;

/**
 * session, token管理类
 *
 */
public class SessionState {
    /**
     * The initial state is 0, which matches none of these codes, so a fresh session is neither
     * connected nor failed.
     */
    private static final int STATE_AUTHORIZING = 1;
    private static final int STATE_ONLINE = 2;
    private static final int STATE_TOKEN_EXPIRED = 3;
    private static final int STATE_OFFLINE = 4;

    private SessionState() {
    }

    public static SessionState getInstance() {
        return SessionStateHolder.INSTANCE;
    }

    private String userId;
    private String accessToken;
    private String refreshToken;
    private int state;

    public String getUserId() {
        return userId;
    }

    private void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    private void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    private void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public int getState() {
        return state;
    }

    private void setState(int state) {
        this.state = state;
    }

    /**
     * Every field is overwritten, so passing null for a token clears it rather than keeping the
     * old value.
     */
    public void update(int state, String userId, String accessToken, String refreshToken) {
        setState(state);
        setUserId(userId);
        setAccessToken(accessToken);
        setRefreshToken(refreshToken);
    }

    /**
     * Only an expired token (3) or offline (4) counts as failed; authorizing (1) is neither failed
     * nor connected.
     */
    public boolean isFailed() {
        return state == STATE_TOKEN_EXPIRED || state == STATE_OFFLINE;
    }

    public boolean isConnected() {
        return state == STATE_ONLINE;
    }


    private static final class SessionStateHolder {
        private static final SessionState INSTANCE = new SessionState();
    }
}
