/*
 * Holds a display text paired with an optional regular expression and an isRef flag. It can be
 * passed wherever Serializable is required.
 */
package com.lorromex.stransapp.bean;

import java.io.Serializable;

public class WordPlan implements Serializable {
    /**
     * 显示内容
     */
    private String display;
    /**
     * 正则表达式
     */
    private String regular;
    private boolean isRef;

    /**
     * The field named isRef gets the getter isRef and the setter setRef.
     */
    public boolean isRef() {
        return isRef;
    }

    public void setRef(boolean ref) {
        isRef = ref;
    }

    /**
     * This overload leaves isRef false.
     */
    public WordPlan(String display, String regular) {
        this.display = display;
        this.regular = regular;
    }

    /**
     * This overload leaves regular null, so callers of getRegular must handle null.
     */
    public WordPlan(String display, boolean isref) {
        this.display = display;
        isRef = isref;
    }

    public WordPlan(String display, String regular, boolean isref) {
        this.display = display;
        this.regular = regular;
        isRef = isref;
    }

    public String getRegular() {
        return regular;
    }

    public void setRegular(String regular) {
        this.regular = regular;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    @Override
    public String toString() {
        return "WordPlan{" +
                "display='" + display + '\'' +
                ", regular='" + regular + '\'' +
                ", isRef=" + isRef +
                '}';
    }
}
