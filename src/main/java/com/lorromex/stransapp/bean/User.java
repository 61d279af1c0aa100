/*
 * Holds one user record decoded from JSON text by the static getData factory, which matches each
 * JSON key to the field with the same name. Apart from that factory, the class is plain accessors,
 * so every value stays as the JSON delivered it until a setter changes it. Instances share no
 * state, and each getData call builds its own Gson and its own object.
 */
package com.lorromex.stransapp.bean;

import com.google.gson.Gson;

/**
 * No constructor is declared, so the default one exists. A fresh instance starts with zero numbers
 * and null strings until getData or the setters fill it.
 */
public class User {
    /**
     * Time-like values are long, so a JSON number wider than the int range still fits. Their unit
     * is whatever the JSON supplies.
     */
    private long activationTime;
    private String affiliatedCompany;
    private String areaName;
    private String belongTeamName;
    private long birthDate;
    /**
     * createOp and lastModiOp are int, so a JSON value with a fraction, or one beyond the int
     * range, makes decoding throw rather than truncate.
     */
    private int createOp;
    private long createTime;
    private String creatorName;
    private String dateFormat;
    private long drivingEffectiveTime;
    private String drivingModel;
    private String editorName;
    /**
     * endDateToString is stored as text, separate from endTime, and this class does not keep the
     * two in step.
     */
    private String endDateToString;
    private long endTime;
    private String faceCreateTimeToString;
    private String faceRecognition;
    private int id;
    private String idCard;
    /**
     * The is-prefixed flags are Strings, not booleans, so callers must compare their text. An
     * absent key leaves them null.
     */
    private String isActivation;
    private String isOnliceInfo;
    private String isQuestion;
    private String isTeamCaptain;
    private int lastModiOp;
    private long lastModiTime;
    private String loginName;
    private String name;
    private int parkingNumber;
    private String phone;
    private String pwd;
    private String recentlyCid;
    private String refName;
    private String sex;
    private String status;
    private String totalPoints;
    private String type;
    private String userAttribute;
    private String userLoginName;
    /**
     * Declared after the other fields but matched like them, by its exact name plateNumber.
     */
    private String plateNumber;

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    /**
     * Decodes result with a fresh Gson instance. Keys missing from the JSON leave the matching
     * field at its default of 0 or null, and keys with no matching field are ignored. Malformed
     * JSON makes Gson throw JsonSyntaxException instead of returning a partial object. Example:
     * {"id":7,"name":"A"} yields id 7, name A and every other field at its default.
     */
    public static User getData(String result) {
        Gson gson = new Gson();
        User bean = gson.fromJson(result, User.class);
        return bean;
    }


    public long getActivationTime() {
        return activationTime;
    }

    public void setActivationTime(long activationTime) {
        this.activationTime = activationTime;
    }

    public String getAffiliatedCompany() {
        return affiliatedCompany;
    }

    public void setAffiliatedCompany(String affiliatedCompany) {
        this.affiliatedCompany = affiliatedCompany;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getBelongTeamName() {
        return belongTeamName;
    }

    public void setBelongTeamName(String belongTeamName) {
        this.belongTeamName = belongTeamName;
    }

    public long getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(long birthDate) {
        this.birthDate = birthDate;
    }

    public int getCreateOp() {
        return createOp;
    }

    public void setCreateOp(int createOp) {
        this.createOp = createOp;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public long getDrivingEffectiveTime() {
        return drivingEffectiveTime;
    }

    public void setDrivingEffectiveTime(long drivingEffectiveTime) {
        this.drivingEffectiveTime = drivingEffectiveTime;
    }

    public String getDrivingModel() {
        return drivingModel;
    }

    public void setDrivingModel(String drivingModel) {
        this.drivingModel = drivingModel;
    }

    public String getEditorName() {
        return editorName;
    }

    public void setEditorName(String editorName) {
        this.editorName = editorName;
    }

    public String getEndDateToString() {
        return endDateToString;
    }

    public void setEndDateToString(String endDateToString) {
        this.endDateToString = endDateToString;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getFaceCreateTimeToString() {
        return faceCreateTimeToString;
    }

    public void setFaceCreateTimeToString(String faceCreateTimeToString) {
        this.faceCreateTimeToString = faceCreateTimeToString;
    }

    public String getFaceRecognition() {
        return faceRecognition;
    }

    public void setFaceRecognition(String faceRecognition) {
        this.faceRecognition = faceRecognition;
    }

    /**
     * Returns 0 when the JSON had no id key, the same as a real id of 0, so 0 alone does not show
     * that the key was present.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getIsActivation() {
        return isActivation;
    }

    public void setIsActivation(String isActivation) {
        this.isActivation = isActivation;
    }

    public String getIsOnliceInfo() {
        return isOnliceInfo;
    }

    public void setIsOnliceInfo(String isOnliceInfo) {
        this.isOnliceInfo = isOnliceInfo;
    }

    public String getIsQuestion() {
        return isQuestion;
    }

    public void setIsQuestion(String isQuestion) {
        this.isQuestion = isQuestion;
    }

    public String getIsTeamCaptain() {
        return isTeamCaptain;
    }

    public void setIsTeamCaptain(String isTeamCaptain) {
        this.isTeamCaptain = isTeamCaptain;
    }

    public int getLastModiOp() {
        return lastModiOp;
    }

    public void setLastModiOp(int lastModiOp) {
        this.lastModiOp = lastModiOp;
    }

    public long getLastModiTime() {
        return lastModiTime;
    }

    public void setLastModiTime(long lastModiTime) {
        this.lastModiTime = lastModiTime;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The same default rule applies here: a missing parkingNumber reads as 0, not as absent.
     */
    public int getParkingNumber() {
        return parkingNumber;
    }

    public void setParkingNumber(int parkingNumber) {
        this.parkingNumber = parkingNumber;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getRecentlyCid() {
        return recentlyCid;
    }

    public void setRecentlyCid(String recentlyCid) {
        this.recentlyCid = recentlyCid;
    }

    public String getRefName() {
        return refName;
    }

    public void setRefName(String refName) {
        this.refName = refName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Points arrive as a String, so arithmetic needs the caller to parse the value and handle the
     * null left by a missing key.
     */
    public String getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(String totalPoints) {
        this.totalPoints = totalPoints;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserAttribute() {
        return userAttribute;
    }

    public void setUserAttribute(String userAttribute) {
        this.userAttribute = userAttribute;
    }

    /**
     * userLoginName and loginName are separate fields filled from separate JSON keys. Setting one
     * does not change the other.
     */
    public String getUserLoginName() {
        return userLoginName;
    }

    public void setUserLoginName(String userLoginName) {
        this.userLoginName = userLoginName;
    }
}
