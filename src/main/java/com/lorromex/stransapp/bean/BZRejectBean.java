/*
 * Holds one record parsed from a JSON array reply, with the photos retaken for it kept beside the
 * parsed fields. getData turns the whole reply into a list of these beans through Gson, which
 * fills each private field whose name matches a JSON key exactly. Keys with no matching field are
 * dropped, and fields with no key keep their Java defaults: 0 for the ints and longs, null for the
 * strings. picList is the one piece of state set only on the device, and each PicBean entry pairs
 * a Bitmap with a text value and an int position.
 */
package com.lorromex.stransapp.bean;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class BZRejectBean implements Serializable{

    /**
     * Held as a long, so numbers beyond the int range still parse; an absent key leaves 0.
     */
    private long createDate;
    private String descriptionUpload;
    private String dismissRemark;
    private String dismissType;
    private int id;
    private long lastUpdateDate;
    private String picData;
    private int proofAmount;
    private int proofId;
    private String proofTitle;
    private String relateDetail;
    private String relateType;
    private String remark;
    private int routeId;
    private String status;
    /**
     * The photos taken again on the device; never filled by getData and null until setPicList is
     * called. Transient, so that neither Gson nor serialization reaches into the Bitmaps.
     */
    private transient List<PicBean> picList;

    public List<PicBean> getPicList() {
        return picList;
    }

    public void setPicList(List<PicBean> picList) {
        this.picList = picList;
    }

    /**
     * Parses the reply as a JSON array. A null reply gives null rather than an empty list, and
     * text that is not valid JSON or not an array makes Gson throw a JsonSyntaxException, so
     * callers must handle both cases before iterating.
     */
    public static List<BZRejectBean> getData(String response) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        // The anonymous TypeToken subclass keeps the generic element type, so each array entry
        // becomes a BZRejectBean and not a Gson map.
        Type type = new TypeToken<List<BZRejectBean>>(){}.getType();
        List<BZRejectBean> list = gson.fromJson(response, type);
        return list;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getDescriptionUpload() {
        return descriptionUpload;
    }

    public void setDescriptionUpload(String descriptionUpload) {
        this.descriptionUpload = descriptionUpload;
    }

    public String getDismissRemark() {
        return dismissRemark;
    }

    public void setDismissRemark(String dismissRemark) {
        this.dismissRemark = dismissRemark;
    }

    public String getDismissType() {
        return dismissType;
    }

    public void setDismissType(String dismissType) {
        this.dismissType = dismissType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(long lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public String getPicData() {
        return picData;
    }

    public void setPicData(String picData) {
        this.picData = picData;
    }

    public int getProofAmount() {
        return proofAmount;
    }

    public void setProofAmount(int proofAmount) {
        this.proofAmount = proofAmount;
    }

    public int getProofId() {
        return proofId;
    }

    public void setProofId(int proofId) {
        this.proofId = proofId;
    }

    public String getProofTitle() {
        return proofTitle;
    }

    public void setProofTitle(String proofTitle) {
        this.proofTitle = proofTitle;
    }

    public String getRelateDetail() {
        return relateDetail;
    }

    public void setRelateDetail(String relateDetail) {
        this.relateDetail = relateDetail;
    }

    public String getRelateType() {
        return relateType;
    }

    public void setRelateType(String relateType) {
        this.relateType = relateType;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * An in-memory pairing of a Bitmap, a text value and the int parentposition; getData never
     * produces these, so every entry in picList is built on the device.
     */
    public static class PicBean implements Serializable{
        private Bitmap bitmap;
        private String acount;
        private int parentposition;

        public int getParentposition() {
            return parentposition;
        }

        public void setParentposition(int parentposition) {
            this.parentposition = parentposition;
        }

        /**
         * There is no no-argument constructor, so every PicBean is built by passing all three
         * values at once; the setters can change them afterwards.
         */
        public PicBean(Bitmap bitmap, String acount, int parentposition) {
            this.bitmap = bitmap;
            this.acount = acount;
            this.parentposition = parentposition;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public String getAcount() {
            return acount;
        }

        public void setAcount(String acount) {
            this.acount = acount;
        }
    }
}
