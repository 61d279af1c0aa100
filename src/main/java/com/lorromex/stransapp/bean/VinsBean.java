package com.lorromex.stransapp.bean;

import java.io.Serializable;

/**
 * A scanned VIN, handed between screens in a list extra.
 */
public class VinsBean implements Serializable {
    /**
     * Serializable so a list of them fits in an intent extra.
     */
    private String vin;

    public VinsBean(String vin) {
        this.vin = vin;
    }

    public String getVin() {
        return vin;
    }
}
