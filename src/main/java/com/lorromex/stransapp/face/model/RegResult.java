package com.lorromex.stransapp.face.model;

/** The service's answer to a face registration, kept as the JSON it sent. */
public class RegResult {
    /**
     * Kept unparsed; callers read its fields from this text.
     */
    private final String jsonRes;

    public RegResult(String jsonRes) {
        this.jsonRes = jsonRes;
    }

    public String getJsonRes() {
        return jsonRes;
    }
}
