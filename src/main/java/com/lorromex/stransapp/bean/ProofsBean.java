/*
 * Carries one proof entry: an id, a title, three string flags named isAmount, isPictures and
 * isText, a relate type, an upload text and a list of detail rows. No constructor is declared, so
 * a new instance starts with id 0 and null references until the setters or code in the same
 * package fill them. Each detail row holds an int amount, a picture data string and a relate
 * detail string.
 */
package com.lorromex.stransapp.bean;

import java.util.List;

public class ProofsBean {

    /**
     * These fields have no access modifier, so any class in this package can read and write them
     * directly without going through the setters.
     */
    int id;
    String isAmount;
    String isPictures;
    String isText;
    List<proofDetailsBean> proofDetails;
    String proofTitle;
    String relateType;
    String uploadText;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<proofDetailsBean> getProofDetails() {
        return proofDetails;
    }

    public void setProofDetails(List<proofDetailsBean> proofDetails) {
        this.proofDetails = proofDetails;
    }

    public String getUploadText() {
        return uploadText;
    }

    public void setUploadText(String uploadText) {
        this.uploadText = uploadText;
    }

    public String getIsText() {
        return isText;
    }

    public void setIsText(String isText) {
        this.isText = isText;
    }

    public String getIsAmount() {
        return isAmount;
    }

    public void setIsAmount(String isAmount) {
        this.isAmount = isAmount;
    }

    public String getProofTitle() {
        return proofTitle;
    }

    public void setProofTitle(String proofTitle) {
        this.proofTitle = proofTitle;
    }

    public String getIsPictures() {
        return isPictures;
    }

    public void setIsPictures(String isPictures) {
        this.isPictures = isPictures;
    }

    public String getRelateType() {
        return relateType;
    }

    public void setRelateType(String relateType) {
        this.relateType = relateType;
    }

    /**
     * proofDetailsBean is a non-static inner class, so creating one needs an enclosing ProofsBean
     * instance. Because it is package-private, its type cannot be named outside this package, even
     * though getProofDetails is public.
     */
    class proofDetailsBean {

        int proofAmount;
        String picData;
        String relateDetail;

        public int getProofAmount() {
            return proofAmount;
        }

        public void setProofAmount(int proofAmount) {
            this.proofAmount = proofAmount;
        }

        public String getPicData() {
            return picData;
        }

        public void setPicData(String picData) {
            this.picData = picData;
        }

        public String getRelateDetail() {
            return relateDetail;
        }

        public void setRelateDetail(String relateDetail) {
            this.relateDetail = relateDetail;
        }
    }
}
