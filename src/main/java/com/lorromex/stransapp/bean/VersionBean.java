package com.lorromex.stransapp.bean;

/**
 * A released version of the app and its date.
 */
public class VersionBean {
    private String name;
    private String datas;

    /**
     * Immutable; both values are shown as given.
     */
    public VersionBean(String name, String datas) {
        this.name = name;
        this.datas = datas;
    }

    public String getName() {
        return name;
    }

    public String getDatas() {
        return datas;
    }
}
