package com.lorromex.stransapp.bean;

/**
 * A VIN of a trunk-line task as the detail screen lists it, with its scan state ("BA" scanned on
 * this phone and not yet sent, otherwise the vehicle's state on the server, e.g. "CL", "Z").
 * Two beans are the same vehicle when their VINs are equal, whatever their states; toString
 * carries the VIN, since the screen looks a VIN up in the text of a whole list.
 */
public class ScanVinBean {
    private String vin;
    private String state;

    public ScanVinBean(String vin, String state) {
        this.vin = vin;
        this.state = state;
    }

    public String getVin() {
        return vin;
    }

    public String getState() {
        return state;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the VIN text only: two null VINs are equal, and a null VIN also equals the VIN
        // "null".
        return o instanceof ScanVinBean && String.valueOf(vin).equals(String.valueOf(((ScanVinBean) o).vin));
    }

    @Override
    public int hashCode() {
        // Hashes the same text equals compares, so beans stay consistent in sets and maps.
        return String.valueOf(vin).hashCode();
    }

    @Override
    public String toString() {
        // Gives e.g. "ABC(BA)". A VIN search in the text of a list relies on the VIN appearing as
        // is.
        return vin + "(" + state + ")";
    }
}
