/*
 * Same shape as the tractor record, but for a trailer: name, owner, registration date, issue date
 * and annual-inspection validity, all plain strings with direct accessors.
 */
package com.lorromex.stransapp.activitygrab.bean;

import java.io.Serializable;

/**
 * As a Serializable class without a declared serial version, its version is computed from its
 * fields, so changing them breaks reading of earlier serialized copies.
 */
public class TrailerInfoBean implements Serializable {
    String trailerName;//挂车名称
    /**
     * Owner is free text, and nothing in this class ties it to any other record.
     */
    String owner;//所属者
    String registrationTime;//注册登录日期
    String issuingTime;//发证日期
    String validityOfAnnualInspection;//有效期至

    public String getTrailerName() {
        return trailerName;
    }

    public void setTrailerName(String trailerName) {
        this.trailerName = trailerName;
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
