/*
 * Serves as a multi-purpose row object in which each constructor fills a different group of fields
 * and leaves all the others null. Callers should read only the getters that match the constructor
 * they used. The arrayList field lets one instance carry a nested list of the same type. toString
 * prints every field, null ones included, along with that nested list.
 */
package com.lorromex.stransapp.bean;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * No no-argument constructor exists, so every instance is built through one of the overloads
 * below, chosen by argument count and types.
 */
public class UserMsgBean {
    private String userName;
    private String userPhone;
    private String userCardID;
    private String userCarNumber;
    private String rowNum;
    private String intType;
    private String intPoinis;
    private String intCreTime;
    private String userWeekPoints;
    private String userAllPoints;
    private String noCon;
    private String noConTime;
    private String msgId;
    private String msgTitle;
    private String msgIsRead;
    private String msgCreTime;
    private String msgNoticeIsRead;
    /**
     * The only non-String field. It is set only through setImgBitmap and never by a constructor.
     */
    private Bitmap imgBitmap;

    /**
     * Fills the rowNum and int-prefixed group in argument order. Example: new
     * UserMsgBean("1","A","5","t") gives rowNum 1, intType A, intPoinis 5 and intCreTime t.
     */
    public UserMsgBean(String ronum, String typeString, String poiniString, String cretime) {
        this.rowNum = ronum;
        this.intType = typeString;
        this.intPoinis = poiniString;
        this.intCreTime = cretime;
    }

    public String getRowNum() {
        return rowNum;
    }

    public void setRowNum(String rowNum) {
        this.rowNum = rowNum;
    }

    public String getIntType() {
        return intType;
    }

    public void setIntType(String intType) {
        this.intType = intType;
    }

    public String getIntPoinis() {
        return intPoinis;
    }

    public void setIntPoinis(String intPoinis) {
        this.intPoinis = intPoinis;
    }

    public String getIntCreTime() {
        return intCreTime;
    }

    public void setIntCreTime(String intCreTime) {
        this.intCreTime = intCreTime;
    }

    public String getUserCarNumber() {
        return userCarNumber;
    }

    public void setUserCarNumber(String userCarNumber) {
        this.userCarNumber = userCarNumber;
    }

    public Bitmap getImgBitmap() {
        return imgBitmap;
    }

    public void setImgBitmap(Bitmap imgBitmap) {
        this.imgBitmap = imgBitmap;
    }

    public String getMsgNoticeIsRead() {
        return msgNoticeIsRead;
    }

    public void setMsgNoticeIsRead(String msgNoticeIsRead) {
        this.msgNoticeIsRead = msgNoticeIsRead;
    }

    /**
     * Six-String overload for the msg-prefixed group plus noCon. The first argument goes to noCon
     * and the second to msgId, not the other way round.
     */
    public UserMsgBean(String noCon, String idString, String title, String isRead, String time, String noticeIsRead) {
        this.noCon = noCon;
        this.msgId = idString;
        this.msgTitle = title;
        this.msgIsRead = isRead;
        this.msgCreTime = time;
        this.msgNoticeIsRead = noticeIsRead;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgIsRead() {
        return msgIsRead;
    }

    public void setMsgIsRead(String msgIsRead) {
        this.msgIsRead = msgIsRead;
    }

    public String getMsgCreTime() {
        return msgCreTime;
    }

    public void setMsgCreTime(String msgCreTime) {
        this.msgCreTime = msgCreTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * Two-String overload that sets only noCon and noConTime. Its first parameter fills noCon,
     * just as in the six-String overload.
     */
    public UserMsgBean(String noCon, String noConTime) {
        this.noCon = noCon;
        this.noConTime = noConTime;
    }

    /**
     * Returns the same list object that was stored, so changes a caller makes to it are visible
     * through this bean.
     */
    public ArrayList<UserMsgBean> getArrayList() {
        return arrayList;
    }

    public String getNoCon() {
        return noCon;
    }

    public void setNoCon(String noCon) {
        this.noCon = noCon;
    }

    public String getNoConTime() {
        return noConTime;
    }

    public void setNoConTime(String noConTime) {
        this.noConTime = noConTime;
    }

    public void setArrayList(ArrayList<UserMsgBean> arrayList) {
        this.arrayList = arrayList;
    }

    /**
     * Declared after methods that use it, which is fine because Java fields are visible across the
     * whole class. userRank is set only through setUserRank.
     */
    private String userMoPoints;
    private String userRank;

    public String getUserImg() {
        return userImg;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }

    private String userImg;
    /**
     * Package-private, unlike the other fields, so classes in this package can reach it without
     * the accessors.
     */
    ArrayList<UserMsgBean> arrayList;

    /**
     * Five-String overload. The points argument lands in userWeekPoints, not userAllPoints.
     */
    public UserMsgBean(String name, String phone, String crad, String points, String userCarNumber) {
        this.userName = name;
        this.userPhone = phone;
        this.userCardID = crad;
        this.userWeekPoints = points;
        this.userCarNumber = userCarNumber;
    }

    /**
     * Parameter order is userWeekPoints, userMoPoints, userAllPoints, although the assignments run
     * in a different order. Each value still reaches its own field. Example: ("3","10","40",list)
     * gives userWeekPoints 3, userMoPoints 10 and userAllPoints 40.
     */
    public UserMsgBean(String userWeekPoints, String userMoPoints, String userAllPoints, ArrayList<UserMsgBean> mArrayList) {
        this.userAllPoints = userAllPoints;
        this.userWeekPoints = userWeekPoints;
        this.userMoPoints = userMoPoints;
        this.arrayList = mArrayList;
    }

    /**
     * Three-String overload that takes the image first. new UserMsgBean("x.png","N","90") sets
     * userImg to x.png, userName to N and userAllPoints to 90.
     */
    public UserMsgBean(String img, String name, String points) {
        this.userName = name;
        this.userImg = img;
        this.userAllPoints = points;
    }

    public String getUserAllPoints() {
        return userAllPoints;
    }

    public void setUserAllPoints(String userAllPoints) {
        this.userAllPoints = userAllPoints;
    }

    public String getUserMoPoints() {
        return userMoPoints;
    }

    public void setUserMoPoints(String userMoPoints) {
        this.userMoPoints = userMoPoints;
    }

    public String getUserRank() {
        return userRank;
    }

    public void setUserRank(String userRank) {
        this.userRank = userRank;
    }


    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserCardID() {
        return userCardID;
    }

    public void setUserCardID(String userCardID) {
        this.userCardID = userCardID;
    }

    public String getUserWeekPoints() {
        return userWeekPoints;
    }

    public void setUserWeekPoints(String userWeekPoints) {
        this.userWeekPoints = userWeekPoints;
    }

    @Override
    public String toString() {
        // Concatenates every field and writes null for unset ones. imgBitmap and arrayList use
        // their own toString, so the nested list prints each element's full text in turn.
        return "UserMsgBean{" +
                "userName='" + userName + '\'' +
                ", userPhone='" + userPhone + '\'' +
                ", userCardID='" + userCardID + '\'' +
                ", userCarNumber='" + userCarNumber + '\'' +
                ", rowNum='" + rowNum + '\'' +
                ", intType='" + intType + '\'' +
                ", intPoinis='" + intPoinis + '\'' +
                ", intCreTime='" + intCreTime + '\'' +
                ", userWeekPoints='" + userWeekPoints + '\'' +
                ", userAllPoints='" + userAllPoints + '\'' +
                ", noCon='" + noCon + '\'' +
                ", noConTime='" + noConTime + '\'' +
                ", msgId='" + msgId + '\'' +
                ", msgTitle='" + msgTitle + '\'' +
                ", msgIsRead='" + msgIsRead + '\'' +
                ", msgCreTime='" + msgCreTime + '\'' +
                ", msgNoticeIsRead='" + msgNoticeIsRead + '\'' +
                ", imgBitmap=" + imgBitmap +
                ", userMoPoints='" + userMoPoints + '\'' +
                ", userRank='" + userRank + '\'' +
                ", userImg='" + userImg + '\'' +
                ", arrayList=" + arrayList +
                '}';
    }
}
