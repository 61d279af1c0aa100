/*
 * Parses a JSON array of entries, each a vin with a list of ChecksBean items, and lets the device
 * attach a Bitmap to each item. getData is the only path from text into these beans. Gson fills
 * fields by exact name, so the array key must be spelled Checks with a capital C, and it skips pic
 * because that field is transient.
 */
package com.lorromex.stransapp.bean;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class CollectConfrimBean implements Serializable{
    private String vin;
    /**
     * Returned by reference through getChecks, so edits to the returned list change this bean.
     */
    private List<ChecksBean> Checks;
    /**
     * A null reply yields null and malformed JSON throws JsonSyntaxException; the TypeToken keeps
     * the element type, so every entry becomes a CollectConfrimBean.
     */
    public static List<CollectConfrimBean> getData(String response) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        Type type = new TypeToken<List<CollectConfrimBean>>(){}.getType();
        List<CollectConfrimBean> list = gson.fromJson(response, type);
        return list;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public List<ChecksBean> getChecks() {
        return Checks;
    }

    public void setChecks(List<ChecksBean> Checks) {
        this.Checks = Checks;
    }

    /**
     * When a key is absent, the ints default to 0 and the strings to null. checkResult and remark
     * are parsed as well, so a value present in the reply arrives already set, and any later
     * setter call replaces it.
     */
    public static class ChecksBean implements Serializable{

        private String checkItemDescribe;
        private String checkItemName;
        private int createOp;
        private int id;
        private int surePhotoQuantity;
        private int vetoPhotoQuantity;
        /**
         * Not part of the parsed or serialized fields. It stays null
         * until setPic is called.
         */
        private transient Bitmap pic;
        private String remark;

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
        public Bitmap getPic() {
            return pic;
        }

        public void setPic(Bitmap pic) {
            this.pic = pic;
        }

        /** 检查结果 */
        private String checkResult;

        public String getCheckResult() {
            return checkResult;
        }

        public void setCheckResult(String checkResult) {
            this.checkResult = checkResult;
        }

        public String getCheckItemDescribe() {
            return checkItemDescribe;
        }

        public void setCheckItemDescribe(String checkItemDescribe) {
            this.checkItemDescribe = checkItemDescribe;
        }

        public String getCheckItemName() {
            return checkItemName;
        }

        public void setCheckItemName(String checkItemName) {
            this.checkItemName = checkItemName;
        }

        public int getCreateOp() {
            return createOp;
        }

        public void setCreateOp(int createOp) {
            this.createOp = createOp;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getSurePhotoQuantity() {
            return surePhotoQuantity;
        }

        public void setSurePhotoQuantity(int surePhotoQuantity) {
            this.surePhotoQuantity = surePhotoQuantity;
        }

        public int getVetoPhotoQuantity() {
            return vetoPhotoQuantity;
        }

        public void setVetoPhotoQuantity(int vetoPhotoQuantity) {
            this.vetoPhotoQuantity = vetoPhotoQuantity;
        }

    }
}
