/*
 * Parses one JSON object that holds a nested dealerToDriver record and a PositiveDelivery string
 * list. getData hands the whole text to a default Gson, which matches keys to field names exactly,
 * so the list key must be PositiveDelivery with a capital P. A missing key leaves its field null,
 * and fields inside the nested record keep their Java defaults.
 */
package com.lorromex.stransapp.bean;

import com.google.gson.Gson;

import java.util.List;

public class EvaluationStoreBean {

    private DealerToDriverBean dealerToDriver;
    private List<String> PositiveDelivery;

    public DealerToDriverBean getDealerToDriver() {
        return dealerToDriver;
    }

    public void setDealerToDriver(DealerToDriverBean dealerToDriver) {
        this.dealerToDriver = dealerToDriver;
    }

    public List<String> getPositiveDelivery() {
        return PositiveDelivery;
    }

    public void setPositiveDelivery(List<String> PositiveDelivery) {
        this.PositiveDelivery = PositiveDelivery;
    }

    /**
     * Expects a single JSON object, not an array. Null input gives null, and a reply that is an
     * array or is malformed makes Gson throw JsonSyntaxException.
     */
    public static EvaluationStoreBean getData(String result) {
        Gson gson = new Gson();
        EvaluationStoreBean orderBean = gson.fromJson(result, EvaluationStoreBean.class);
        return orderBean;
    }

    public static class DealerToDriverBean {

        /**
         * Held as a long, so numbers beyond the int range parse; a missing key gives 0.
         */
        private long commentDate;
        /**
         * This field and the other Object fields, errmsg, loadGroupNo and status, take their Java
         * type from the JSON value: a number becomes a Double, text a String, an object a map and
         * an array a List. Callers must check the type before casting.
         */
        private Object createTime;
        private String dealerCode;
        private String dealerName;
        private Object errmsg;
        private String favourableComment;
        private String favourableOther;
        private int id;
        private Object loadGroupNo;
        private String negativeComment;
        private String negativeOther;
        /**
         * starLevel is an int, so a missing key gives 0. A fractional JSON number such as 4.5
         * makes Gson throw rather than round.
         */
        private int starLevel;
        private Object status;
        /**
         * vins is a single string and not a list; splitting it into separate values is left to the
         * caller.
         */
        private String vins;

        public long getCommentDate() {
            return commentDate;
        }

        public void setCommentDate(long commentDate) {
            this.commentDate = commentDate;
        }

        public Object getCreateTime() {
            return createTime;
        }

        public void setCreateTime(Object createTime) {
            this.createTime = createTime;
        }

        public String getDealerCode() {
            return dealerCode;
        }

        public void setDealerCode(String dealerCode) {
            this.dealerCode = dealerCode;
        }

        public String getDealerName() {
            return dealerName;
        }

        public void setDealerName(String dealerName) {
            this.dealerName = dealerName;
        }

        public Object getErrmsg() {
            return errmsg;
        }

        public void setErrmsg(Object errmsg) {
            this.errmsg = errmsg;
        }

        public String getFavourableComment() {
            return favourableComment;
        }

        public void setFavourableComment(String favourableComment) {
            this.favourableComment = favourableComment;
        }

        public String getFavourableOther() {
            return favourableOther;
        }

        public void setFavourableOther(String favourableOther) {
            this.favourableOther = favourableOther;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public Object getLoadGroupNo() {
            return loadGroupNo;
        }

        public void setLoadGroupNo(Object loadGroupNo) {
            this.loadGroupNo = loadGroupNo;
        }

        public String getNegativeComment() {
            return negativeComment;
        }

        public void setNegativeComment(String negativeComment) {
            this.negativeComment = negativeComment;
        }

        public String getNegativeOther() {
            return negativeOther;
        }

        public void setNegativeOther(String negativeOther) {
            this.negativeOther = negativeOther;
        }

        public int getStarLevel() {
            return starLevel;
        }

        public void setStarLevel(int starLevel) {
            this.starLevel = starLevel;
        }

        public Object getStatus() {
            return status;
        }

        public void setStatus(Object status) {
            this.status = status;
        }

        public String getVins() {
            return vins;
        }

        public void setVins(String vins) {
            this.vins = vins;
        }
    }
}
