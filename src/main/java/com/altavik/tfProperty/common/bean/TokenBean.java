/*
 * Carries the access token, token type and refresh token as three strings, exposed through getters
 * and no setters.
 */
package com.altavik.tfProperty.common.bean;

/**
 * 登录返回的token信息
 */
public class TokenBean {

    private String accessToken;
    private String tokenType;
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
