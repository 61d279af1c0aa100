package com.lorromex.stransapp.bean;

import java.io.Serializable;

/**
 * A destination branch warehouse a task's vehicles can be handed over at (JSON code, latitude,
 * longitude, id); passed to the arrival screen as an extra.
 */
public class SubmitStoreBean implements Serializable {
    private String code;
    private double latitude;
    /**
     * Coordinates are kept as given, with no check of range.
     */
    private double longitude;
    private int id;

    /**
     * Immutable; Serializable so it can be passed as an extra.
     */
    public SubmitStoreBean(String code, double latitude, double longitude, int id) {
        this.code = code;
        this.latitude = latitude;
        this.longitude = longitude;
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getId() {
        return id;
    }
}
