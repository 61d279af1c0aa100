package com.lorromex.stransapp.activitygrab.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * One vehicle's condition as registered at collection (oil, charge, mileage, licence, damage
 * remark), listed for the driver to sign for. Parsed with Gson from the MASSLOSSLIST reply.
 */
public class SignInfoBean {
    /**
     * Gson fills these by name, so they must match the reply's keys. Every value is kept as a
     * String, numbers included.
     */
    private String vin;
    private String mileage;
    private String oil;
    private String electric;
    private String drivingLicense;
    private String damageRemark;

    /**
     * A null json gives null, not an empty list.
     */
    public static List<SignInfoBean> getData(String json) {
        return new Gson().fromJson(json, new TypeToken<List<SignInfoBean>>() {
        }.getType());
    }

    public String getVin() {
        return vin;
    }

    public String getMileage() {
        return mileage;
    }

    public String getOil() {
        return oil;
    }

    public String getElectric() {
        return electric;
    }

    public String getDrivingLicense() {
        return drivingLicense;
    }

    public String getDamageRemark() {
        return damageRemark;
    }
}
