/*
 * Holds twelve decoded images in memory, in three groups of four: driver documents, tractor
 * documents and trailer documents. Each field starts null and changes only through its setter.
 * Getters return the same Bitmap object that was stored, with no copying or decoding, and nothing
 * here parses JSON. The object therefore lives only as long as the code that holds it.
 */
package com.lorromex.stransapp.activitygrab.bean;

import android.graphics.Bitmap;

public class DriverBitmapBean {
    /**
     * Driver group: each of these four can be checked for null on its own to see which images are
     * still missing.
     */
    private Bitmap driverIdCardFron;//身份证正面照
    private Bitmap driverIdCardBack;//身份证反面照
    private Bitmap driverLicenceFron;//驾驶证正面照证
    private Bitmap driverLicenceBack;//驾驶证反面照

    /**
     * Tractor group: nothing ties it to the driver group, so these can stay null even when all
     * four driver images are set.
     */
    private Bitmap TractorLicenceFron;//行驶证正面照（主驾）
    private Bitmap TractorLicenceBack;//行驶证反面照（主驾）
    private Bitmap TractorLicencePager;//圆车牌照（主驾）
    private Bitmap TractorPic;//车辆照片（主驾）

    /**
     * Trailer group, with the same pattern: nothing requires any trailer image, so callers must
     * allow all four to be null.
     */
    private Bitmap TrailerLicenceFron;//挂车行驶证正面照
    private Bitmap TrailerLicenceBack;//挂车行驶证反面照
    private Bitmap TrailerLicencePager;//挂车圆牌证照
    private Bitmap TrailerPic;//挂车车牌

    public Bitmap getDriverIdCardFron() {
        return driverIdCardFron;
    }

    /**
     * Like every setter here, it stores the reference it receives, so any later change to that
     * Bitmap object is seen through the getter. Passing null clears the slot.
     */
    public void setDriverIdCardFron(Bitmap driverIdCardFron) {
        this.driverIdCardFron = driverIdCardFron;
    }

    public Bitmap getDriverIdCardBack() {
        return driverIdCardBack;
    }

    public void setDriverIdCardBack(Bitmap driverIdCardBack) {
        this.driverIdCardBack = driverIdCardBack;
    }

    public Bitmap getDriverLicenceFron() {
        return driverLicenceFron;
    }

    public void setDriverLicenceFron(Bitmap driverLicenceFron) {
        this.driverLicenceFron = driverLicenceFron;
    }

    public Bitmap getDriverLicenceBack() {
        return driverLicenceBack;
    }

    public void setDriverLicenceBack(Bitmap driverLicenceBack) {
        this.driverLicenceBack = driverLicenceBack;
    }

    public Bitmap getTractorLicenceFron() {
        return TractorLicenceFron;
    }

    public void setTractorLicenceFron(Bitmap tractorLicenceFron) {
        TractorLicenceFron = tractorLicenceFron;
    }

    public Bitmap getTractorLicenceBack() {
        return TractorLicenceBack;
    }

    public void setTractorLicenceBack(Bitmap tractorLicenceBack) {
        TractorLicenceBack = tractorLicenceBack;
    }

    public Bitmap getTractorLicencePager() {
        return TractorLicencePager;
    }

    public void setTractorLicencePager(Bitmap tractorLicencePager) {
        TractorLicencePager = tractorLicencePager;
    }

    public Bitmap getTractorPic() {
        return TractorPic;
    }

    public void setTractorPic(Bitmap tractorPic) {
        TractorPic = tractorPic;
    }

    public Bitmap getTrailerLicenceFron() {
        return TrailerLicenceFron;
    }

    public void setTrailerLicenceFron(Bitmap trailerLicenceFron) {
        TrailerLicenceFron = trailerLicenceFron;
    }

    public Bitmap getTrailerLicenceBack() {
        return TrailerLicenceBack;
    }

    public void setTrailerLicenceBack(Bitmap trailerLicenceBack) {
        TrailerLicenceBack = trailerLicenceBack;
    }

    public Bitmap getTrailerLicencePager() {
        return TrailerLicencePager;
    }

    public void setTrailerLicencePager(Bitmap trailerLicencePager) {
        TrailerLicencePager = trailerLicencePager;
    }

    public Bitmap getTrailerPic() {
        return TrailerPic;
    }

    public void setTrailerPic(Bitmap trailerPic) {
        TrailerPic = trailerPic;
    }
}
