/*
 * Stand-in for Baidu OCR's AccessToken (com.baidu.ocr.sdk, not served on Maven Central): the token
 * OCR.initAccessToken hands back.
 */
package com.baidu.ocr.sdk.model;

public class AccessToken {
    private final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
