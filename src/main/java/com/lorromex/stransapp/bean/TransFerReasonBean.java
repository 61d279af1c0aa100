package com.lorromex.stransapp.bean;

/**
 * A choice in a picker list: its code (type) and the name shown.
 */
public class TransFerReasonBean {
    private String type;
    private String name;

    /**
     * Immutable pair: the code is what callers use, the name is only shown.
     */
    public TransFerReasonBean(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
