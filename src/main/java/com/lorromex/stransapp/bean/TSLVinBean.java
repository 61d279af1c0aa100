package com.lorromex.stransapp.bean;

/**
 * A vehicle loaded in a Tesla pre-loading check, with the slot on the truck it was parked in.
 */
public class TSLVinBean {
    /**
     * The VIN is fixed. Only the slot can change once the vehicle is moved.
     */
    private String vin;
    private String location;

    public TSLVinBean(String vin, String location) {
        this.vin = vin;
        this.location = location;
    }

    public String getVin() {
        return vin;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
