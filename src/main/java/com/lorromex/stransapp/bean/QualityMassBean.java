/*
 * Describes one entry identified by vin and loadNumber, with a checked flag and a list of damage
 * records, each carrying its own picture entries. getData turns a JSON array string into a list of
 * these beans with Gson, which fills the private fields by matching JSON keys to field names. Keys
 * such as vin, loadNumber, detailedList and picInfo must therefore match exactly.
 */
package com.lorromex.stransapp.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class QualityMassBean {

    /**
     * Package access and false by default; Gson also sets it when the parsed JSON contains a
     * checked key.
     */
    boolean checked;
    private String vin;
    private String loadNumber;
    private List<DetailedListBean> detailedList;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Builds a default Gson and parses result as a JSON array. A null input returns null, and
     * malformed JSON or a non-array top level throws JsonSyntaxException.
     */
    public static List<QualityMassBean> getData(String result) {
        GsonBuilder gsonbuilder = new GsonBuilder();
        Gson so = gsonbuilder.create();
        // The empty braces make an anonymous subclass, which is how TypeToken reads
        // List<QualityMassBean> from its generic superclass. This lets Gson build QualityMassBean
        // elements rather than generic maps.
        Type type = new TypeToken<List<QualityMassBean>>() {
        }.getType();
        return so.fromJson(result, type);
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getLoadNumber() {
        return loadNumber;
    }

    public void setLoadNumber(String loadNumber) {
        this.loadNumber = loadNumber;
    }

    public List<DetailedListBean> getDetailedList() {
        return detailedList;
    }

    public void setDetailedList(List<DetailedListBean> detailedList) {
        this.detailedList = detailedList;
    }

    /**
     * Static nested, so Gson can create it without an enclosing QualityMassBean. Each damage
     * record repeats the vin, has an int qasId, and keeps createDate as raw text.
     */
    public static class DetailedListBean {

        private String collectWhName;
        private String damageType;
        private String damageDegree;
        private String vin;
        private String damagePart;
        private int qasId;
        private String createDate;
        private List<PicInfoBean> picInfo;

        public String getCollectWhName() {
            return collectWhName;
        }

        public void setCollectWhName(String collectWhName) {
            this.collectWhName = collectWhName;
        }

        public String getDamageType() {
            return damageType;
        }

        public void setDamageType(String damageType) {
            this.damageType = damageType;
        }

        public String getDamageDegree() {
            return damageDegree;
        }

        public void setDamageDegree(String damageDegree) {
            this.damageDegree = damageDegree;
        }

        public String getVin() {
            return vin;
        }

        public void setVin(String vin) {
            this.vin = vin;
        }

        public String getDamagePart() {
            return damagePart;
        }

        public void setDamagePart(String damagePart) {
            this.damagePart = damagePart;
        }

        public int getQasId() {
            return qasId;
        }

        public void setQasId(int qasId) {
            this.qasId = qasId;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public List<PicInfoBean> getPicInfo() {
            return picInfo;
        }

        public void setPicInfo(List<PicInfoBean> picInfo) {
            this.picInfo = picInfo;
        }

        /**
         * Wraps a single string under the key picInfo, the same name as the list holding it one
         * level up, so the JSON nests a picInfo array of picInfo objects.
         */
        public static class PicInfoBean {

            private String picInfo;

            public String getPicInfo() {
                return picInfo;
            }

            public void setPicInfo(String picInfo) {
                this.picInfo = picInfo;
            }
        }
    }
}
