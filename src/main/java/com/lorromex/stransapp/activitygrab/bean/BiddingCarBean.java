/*
 * Reads one JSON object into a holder of route details (source and destination province, city,
 * district, address and flags), estimated times, price, status and a nested list of vehicle
 * entries. The static getData is the only method that builds it from text. Gson fills each private
 * field by matching JSON keys to field names exactly, including letter case, so the field names
 * define which keys are read. After parsing, callers read values through the getters. Setters
 * overwrite fields without checks, and no value is validated or converted beyond Gson's own type
 * reading.
 */
package com.lorromex.stransapp.activitygrab.bean;

import com.google.gson.Gson;

import java.util.List;

public class BiddingCarBean {

    /**
     * Stays 0 when the JSON has no SubSerialId key, and a fractional or non-numeric value there
     * makes Gson throw.
     */
    private int SubSerialId;
    /**
     * The first letter is lower-case, unlike the fields around it, so only the exact key
     * subSerialNumber fills this field. Any other spelling leaves it null.
     */
    private String subSerialNumber;
    private String SrcCityName;
    private String SrcProvName;
    private String DestCityName;
    private String DestProvName;
    private String SubOrderStatus;
    /**
     * Text here, while each VehiclesBean holds its VehNum as an int. Gson's String reading also
     * accepts a JSON number, so a numeric VehNum fills this field as its digits.
     */
    private String VehNum;
    private String EstimateArriveTime;
    private String EstimateLeaveTime;
    /**
     * Kept as text, so any arithmetic or formatting must parse it first; GrabBean reads the same
     * key as a double.
     */
    private String Price;
    private String QuotedPriceType;
    private String QuotationStatus;
    /**
     * A String rather than a boolean, so a JSON true/false or a quoted flag both arrive as text;
     * the same holds for IsExsDest.
     */
    private String IsExsSrc;
    private String SrcAddress;
    private String IsExsDest;
    private String DestAddress;
    /**
     * Null when the key is absent and an empty list for an empty JSON array; otherwise each array
     * element becomes one VehiclesBean.
     */
    private List<VehiclesBean> Vehicles;
    private String SrcDistrictName;
    private String DestDistrictName;



    /**
     * Returns null for null or empty input and throws JsonSyntaxException on malformed JSON or a
     * type mismatch such as text in SubSerialId. JSON keys with no matching field are skipped. A
     * new Gson instance is made on every call.
     */
    public static BiddingCarBean getData(String result){
        Gson gson=new Gson();
        BiddingCarBean bean= gson.fromJson(result,BiddingCarBean.class);
        return bean;
    }

    public String getDestDistrictName() {
        return DestDistrictName;
    }

    public void setDestDistrictName(String destDistrictName) {
        DestDistrictName = destDistrictName;
    }

    public String getEstimateLeaveTime() {
        return EstimateLeaveTime;
    }

    public void setEstimateLeaveTime(String estimateLeaveTime) {
        EstimateLeaveTime = estimateLeaveTime;
    }

    public String getQuotationStatus() {
        return QuotationStatus;
    }

    public void setQuotationStatus(String quotationStatus) {
        QuotationStatus = quotationStatus;
    }

    public String getSrcDistrictName() {
        return SrcDistrictName;
    }

    public void setSrcDistrictName(String srcDistrictName) {
        SrcDistrictName = srcDistrictName;
    }

    public String getEstimateArriveTime() {
        return EstimateArriveTime;
    }

    public void setEstimateArriveTime(String estimateArriveTime) {
        EstimateArriveTime = estimateArriveTime;
    }

    public String getDestProvName() {
        return DestProvName;
    }

    public void setDestProvName(String destProvName) {
        DestProvName = destProvName;
    }

    public String getIsExsDest() {
        return IsExsDest;
    }

    public void setIsExsDest(String isExsDest) {
        IsExsDest = isExsDest;
    }

    public String getVehNum() {
        return VehNum;
    }

    public void setVehNum(String vehNum) {
        VehNum = vehNum;
    }

    public int getSubSerialId() {
        return SubSerialId;
    }

    public void setSubSerialId(int subSerialId) {
        SubSerialId = subSerialId;
    }

    public String getSrcCityName() {
        return SrcCityName;
    }

    public void setSrcCityName(String srcCityName) {
        SrcCityName = srcCityName;
    }



    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getQuotedPriceType() {
        return QuotedPriceType;
    }

    public void setQuotedPriceType(String quotedPriceType) {
        QuotedPriceType = quotedPriceType;
    }

    public String getSrcProvName() {
        return SrcProvName;
    }

    public void setSrcProvName(String srcProvName) {
        SrcProvName = srcProvName;
    }

    public String getSrcAddress() {
        return SrcAddress;
    }

    public void setSrcAddress(String srcAddress) {
        SrcAddress = srcAddress;
    }

    public String getDestAddress() {
        return DestAddress;
    }

    public void setDestAddress(String destAddress) {
        DestAddress = destAddress;
    }

    public String getSubSerialNumber() {
        return subSerialNumber;
    }

    public void setSubSerialNumber(String subSerialNumber) {
        this.subSerialNumber = subSerialNumber;
    }

    public String getSubOrderStatus() {
        return SubOrderStatus;
    }

    public void setSubOrderStatus(String subOrderStatus) {
        SubOrderStatus = subOrderStatus;
    }

    public String getDestCityName() {
        return DestCityName;
    }

    public void setDestCityName(String destCityName) {
        DestCityName = destCityName;
    }

    public String getIsExsSrc() {
        return IsExsSrc;
    }

    public void setIsExsSrc(String isExsSrc) {
        IsExsSrc = isExsSrc;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes entries changes this bean's
     * contents.
     */
    public List<VehiclesBean> getVehicles() {
        return Vehicles;
    }

    public void setVehicles(List<VehiclesBean> vehicles) {
        Vehicles = vehicles;
    }

    /**
     * Static, so Gson can create entries without an enclosing BiddingCarBean; each object in the
     * Vehicles array maps onto one instance by the same exact-key rule.
     */
    public static class VehiclesBean {

        /**
         * An int here, so a quoted non-numeric VehNum inside any vehicle entry makes the whole
         * getData call throw.
         */
        private int VehNum;
        private String IsNew;
        private String IsMovable;
        private String ModelSize;
        private String ModelDesc;
        /**
         * vin_no and vincode are read from two separate keys, so either can be null while the
         * other is set.
         */
        private String vin_no;
        private String vincode;

        public String getVincode() {
            return vincode;
        }

        public void setVincode(String vincode) {
            this.vincode = vincode;
        }

        public String getVin_no() {
            return vin_no;
        }

        public void setVin_no(String vin_no) {
            this.vin_no = vin_no;
        }

        public String getModelSize() {
            return ModelSize;
        }

        public void setModelSize(String modelSize) {
            ModelSize = modelSize;
        }

        public String getIsMovable() {
            return IsMovable;
        }

        public void setIsMovable(String isMovable) {
            IsMovable = isMovable;
        }

        public String getModelDesc() {
            return ModelDesc;
        }

        public void setModelDesc(String modelDesc) {
            ModelDesc = modelDesc;
        }

        public String getIsNew() {
            return IsNew;
        }

        public void setIsNew(String isNew) {
            IsNew = isNew;
        }

        public int getVehNum() {
            return VehNum;
        }

        public void setVehNum(int vehNum) {
            VehNum = vehNum;
        }
    }
}
