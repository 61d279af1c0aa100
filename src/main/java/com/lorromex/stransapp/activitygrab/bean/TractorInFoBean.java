/*
 * Stores a tractor's name, owner, registration date, issue date and annual-inspection validity as
 * strings with plain accessors. No date is parsed or checked.
 */
package com.lorromex.stransapp.activitygrab.bean;

import java.io.Serializable;

/**
 * Serializable with no declared serial version, so the JVM derives one from the class shape.
 * Adding, removing or retyping fields makes earlier serialized copies unreadable.
 */
public class TractorInFoBean implements Serializable{
    String tractorName;//牵引车名称
    String owner;//所有人
    String registrationTime;//注册登录日期
    String issuingTime;//发证日期
    /**
     * Held as given, so comparing it with the current date is left to callers.
     */
    String validityOfAnnualInspection;//有效期至

    public String getTractorName() {
        return tractorName;
    }

    public void setTractorName(String tractorName) {
        this.tractorName = tractorName;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getRegistrationTime() {
        return registrationTime;
    }

    public void setRegistrationTime(String registrationTime) {
        this.registrationTime = registrationTime;
    }

    public String getIssuingTime() {
        return issuingTime;
    }

    public void setIssuingTime(String issuingTime) {
        this.issuingTime = issuingTime;
    }

    public String getValidityOfAnnualInspection() {
        return validityOfAnnualInspection;
    }

    public void setValidityOfAnnualInspection(String validityOfAnnualInspection) {
        this.validityOfAnnualInspection = validityOfAnnualInspection;
    }
}
