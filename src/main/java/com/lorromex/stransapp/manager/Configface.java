package com.lorromex.stransapp.manager;

/**
 * The face service account the screens sign in with (APIService.initAccessTokenWithAkSk).
 */
public class Configface {
    /**
     * Static and not final, so they hold whatever is assigned before use.
     */
    public static String apiKey = "";
    public static String secretKey = "";
}
