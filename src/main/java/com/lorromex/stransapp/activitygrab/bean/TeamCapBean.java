/*
 * Mirrors one person record received as JSON, with account, identity, contact, team, driving and
 * parking fields, plus audit times and operator ids. getData parses a JSON array into a list
 * through Gson, and callers then use the getters and setters, each of which only reads or writes
 * its own field. Gson matches JSON keys to field names by default, so renaming any field stops it
 * from being filled.
 */
package com.lorromex.stransapp.activitygrab.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * No equals or hashCode is defined, so two objects with the same data still count as different in
 * lists, sets and maps.
 */
public class TeamCapBean {
    /**
     * Primitive numeric fields such as id, createOp, lastModiOp and parkingNumber stay 0 when
     * their key is missing, so a real 0 cannot be told apart from an absent value.
     */
    private int id;
    private String loginName;
    private String pwd;
    private String idCard;
    private String sex;
    private String name;
    private String phone;
    private String status;
    private String refName;
    /**
     * Kept as a String. Gson's String handling also accepts a JSON number or boolean and stores it
     * as text, so arithmetic needs a parse first.
     */
    private String totalPoints;
    /**
     * createTime, lastModiTime, birthDate and drivingEffectiveTime are raw long values that
     * nothing here converts. The String fields ending in ToString are set from their own keys, not
     * computed from these longs.
     */
    private long createTime;
    private int createOp;
    private long lastModiTime;
    private int lastModiOp;
    private String dateFormat;
    private String creatorName;
    private String editorName;
    private String faceCreateTimeToString;
    private long birthDate;
    private long drivingEffectiveTime;
    private String endDateToString;
    private String drivingModel;
    private String type;
    private int parkingNumber;
    private String userAttribute;
    private String affiliatedCompany;
    private String belongTeamName;
    /**
     * These is-prefixed flags are Strings, not booleans, so callers must compare text values and
     * allow for null when a key is missing.
     */
    private String isTeamCaptain;
    private String isQuestion;
    private String isCheck;
    private String isOnliceInfo;
    private String areaName;
    private String faceRecognition;
    /**
     * userLoginName and loginName are separate fields filled from separate keys, and nothing keeps
     * them in step.
     */
    private String userLoginName;

    /**
     * Uses a default Gson to read the string as a JSON array of objects. A null or empty string
     * gives null rather than an empty list, and malformed JSON or a mismatched type throws at
     * runtime.
     */
    public static List<TeamCapBean> getData(String result) {
        GsonBuilder gsonbuilder = new GsonBuilder();
        Gson so = gsonbuilder.create();
        // The anonymous TypeToken captures List<TeamCapBean>, which a class literal cannot
        // express, so each element is built as this type.
        Type type = new TypeToken<List<TeamCapBean>>() {
        }.getType();
        List<TeamCapBean> list = so.fromJson(result, type);
        return list;
    }


    /**
     * Accessors are listed alphabetically rather than in field order. Every pair is a direct read
     * or write with no copying or checks.
     */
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

    public String getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(String isCheck) {
        this.isCheck = isCheck;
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
     * parkingNumber is an int, so a JSON value with a fraction, or one outside int range, makes
     * Gson throw during getData.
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
     * No toString is defined, so logging an instance prints only its class name and hash.
     */
    public String getUserLoginName() {
        return userLoginName;
    }

    public void setUserLoginName(String userLoginName) {
        this.userLoginName = userLoginName;
    }
}
