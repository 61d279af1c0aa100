package com.lorromex.stransapp.face.model;

/** The token the face service hands out for its other calls. */
public class AccessToken {
    private final String accessToken;
    /**
     * Seconds as the service sent them, 0 if it sent none; nothing here records when the token was
     * issued.
     */
    private final long expiresIn;

    public AccessToken(String accessToken, long expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** Seconds the token stays valid. */
    public long getExpiresIn() {
        return expiresIn;
    }
}
