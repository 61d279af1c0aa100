package com.lorromex.stransapp.activitygrab.bean;

import java.io.Serializable;

/**
 * A place picked on the map (LocationActivity): its address text and its coordinates. Serializable,
 * as it travels back to the caller in the extra "addressInfo".
 */
public class AddressBean implements Serializable {
    /**
     * The address text is what AddressAdapter rows show.
     */
    private String address;
    /**
     * Coordinates stay 0.0 until set.
     */
    private double lat;
    private double lon;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
