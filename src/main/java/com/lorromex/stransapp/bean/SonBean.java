package com.lorromex.stransapp.bean;

/**
 * One step of a vehicle's history: what happened (TYPE) and when (REL_TIME).
 */
public class SonBean {
    private String names;
    private String time;

    /**
     * Both values are kept as the text given, unparsed.
     */
    public SonBean(String names, String time) {
        this.names = names;
        this.time = time;
    }

    public String getNames() {
        return names;
    }

    public String getTime() {
        return time;
    }
}
