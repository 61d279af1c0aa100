/*
 * Holds the driver form's values as strings plus a captain flag, through plain getters and
 * setters. It is Serializable so it can travel in an Intent or Bundle.
 */
package com.lorromex.stransapp.activitygrab.bean;
import java.io.Serializable;

/**
 * The driver's part of a registration: identity, licence and team, as the driver form fills it.
 */
public class DriverInfoBean implements Serializable {
    /**
     * Every field is a String or a boolean, so default Java serialization covers the whole object;
     * a field of any other type would have to be Serializable too.
     */
    private String name;
    private String sex;
    private String idCard;
    private String phone;
    /**
     * Kept as text; nothing here parses or checks the date.
     */
    private String birthDate;
    private String drivingModel;
    /**
     * Also kept as text, with no date parsing here.
     */
    private String drivingEffectiveTime;
    private String parkingNumber;
    private String plateNumber;
    private String teamLogo;
    private String belongTeamName;
    /**
     * False by default, so a driver is no captain unless setTeamCaptain(true) is called.
     */
    private boolean teamCaptain;

    public boolean isTeamCaptain() {
        return teamCaptain;
    }

    public void setTeamCaptain(boolean teamCaptain) {
        this.teamCaptain = teamCaptain;
    }

    public String getName() {
        return name;
    }

    /**
     * Setters store values as given, null included; none of them checks format or length.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getDrivingModel() {
        return drivingModel;
    }

    public void setDrivingModel(String drivingModel) {
        this.drivingModel = drivingModel;
    }

    public String getDrivingEffectiveTime() {
        return drivingEffectiveTime;
    }

    public void setDrivingEffectiveTime(String drivingEffectiveTime) {
        this.drivingEffectiveTime = drivingEffectiveTime;
    }

    public String getParkingNumber() {
        return parkingNumber;
    }

    public void setParkingNumber(String parkingNumber) {
        this.parkingNumber = parkingNumber;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getTeamLogo() {
        return teamLogo;
    }

    public void setTeamLogo(String teamLogo) {
        this.teamLogo = teamLogo;
    }

    public String getBelongTeamName() {
        return belongTeamName;
    }

    public void setBelongTeamName(String belongTeamName) {
        this.belongTeamName = belongTeamName;
    }
}
