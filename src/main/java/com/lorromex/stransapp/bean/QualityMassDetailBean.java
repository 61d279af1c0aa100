/*
 * Maps one JSON object into a record with upper-case fields, a subs list and a notVINS list, where
 * each subs entry holds its own list of vins entries. getData is the entry point: Gson sets the
 * private fields by matching JSON keys to field names exactly, case included. Several fields are
 * typed Object, so Gson keeps whatever JSON shape arrives: a string stays a String, a number
 * becomes a Double, an object becomes a map, and null stays null. Code reading those fields has to
 * check the runtime type before casting.
 */
package com.lorromex.stransapp.bean;

import com.google.gson.Gson;

import java.util.List;

public class QualityMassDetailBean {
    /**
     * The field name is the JSON key, so this value must arrive as "ID" in upper case; a key
     * spelled "id" is skipped and the field stays 0.
     */
    private int ID;
    private String TASKCODE;
    /**
     * Typed Object, so a JSON number here comes back as a Double (12 is read as 12.0), and an
     * absent or null value gives null; the same holds for every Object field in this class.
     */
    private Object BEFORE_ID;
    private String TYPE;
    private Object LOADSTATUS;
    private String STATUS;
    private Object DESTLEVEL;
    private String SRCNAME;
    private String DESTNAME;
    private Object CUSTOMERNAME;
    private Object CUSTOMERID;
    private Object DRIVEWAY;
    /**
     * WID, SUBLEGACY and DESTLEGACY are ints. A missing key or JSON null leaves 0, so 0 cannot be
     * told apart from an absent value.
     */
    private int WID;
    private int SUBLEGACY;
    private int DESTLEGACY;
    /**
     * WLONGITUDE and WLATITUDE are strings here, while SubsBean keeps LONGITUDE and LATITUDE as
     * doubles. Comparing the two levels needs a parse such as Double.parseDouble, which throws on
     * null or non-numeric text.
     */
    private String WLONGITUDE;
    private String WLATITUDE;
    /**
     * WELE_FANCE and IS_EMERGENCY are ints. A quoted number such as "1" still parses to 1, but
     * non-numeric text makes getData throw JsonSyntaxException.
     */
    private int WELE_FANCE;
    private int IS_EMERGENCY;
    private Object TRANSPORTATION;
    private Object GROUP_NUMBER;
    private Object REMARK;
    private int QUANTITY;
    /**
     * DELAYSTATUS also appears on each VinsBean; the two are separate fields filled from different
     * levels of the JSON and are never kept in step by this class.
     */
    private String DELAYSTATUS;
    private String destSubCode;
    private String destSubName;
    /**
     * Null rather than empty when the JSON has no subs key, so code looping over getSubs() has to
     * check for null first.
     */
    private List<SubsBean> subs;
    /**
     * The wildcard element type makes Gson read each item as a plain value: strings stay String,
     * numbers become Double and objects become maps.
     */
    private List<?> notVINS;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getTASKCODE() {
        return TASKCODE;
    }

    public void setTASKCODE(String TASKCODE) {
        this.TASKCODE = TASKCODE;
    }

    public Object getBEFORE_ID() {
        return BEFORE_ID;
    }

    public void setBEFORE_ID(Object BEFORE_ID) {
        this.BEFORE_ID = BEFORE_ID;
    }

    public String getTYPE() {
        return TYPE;
    }

    public void setTYPE(String TYPE) {
        this.TYPE = TYPE;
    }

    public Object getLOADSTATUS() {
        return LOADSTATUS;
    }

    public void setLOADSTATUS(Object LOADSTATUS) {
        this.LOADSTATUS = LOADSTATUS;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public Object getDESTLEVEL() {
        return DESTLEVEL;
    }

    public void setDESTLEVEL(Object DESTLEVEL) {
        this.DESTLEVEL = DESTLEVEL;
    }

    public String getSRCNAME() {
        return SRCNAME;
    }

    public void setSRCNAME(String SRCNAME) {
        this.SRCNAME = SRCNAME;
    }

    public String getDESTNAME() {
        return DESTNAME;
    }

    public void setDESTNAME(String DESTNAME) {
        this.DESTNAME = DESTNAME;
    }

    public Object getCUSTOMERNAME() {
        return CUSTOMERNAME;
    }

    public void setCUSTOMERNAME(Object CUSTOMERNAME) {
        this.CUSTOMERNAME = CUSTOMERNAME;
    }

    public Object getCUSTOMERID() {
        return CUSTOMERID;
    }

    public void setCUSTOMERID(Object CUSTOMERID) {
        this.CUSTOMERID = CUSTOMERID;
    }

    public Object getDRIVEWAY() {
        return DRIVEWAY;
    }

    public void setDRIVEWAY(Object DRIVEWAY) {
        this.DRIVEWAY = DRIVEWAY;
    }

    public int getWID() {
        return WID;
    }

    public void setWID(int WID) {
        this.WID = WID;
    }

    public int getSUBLEGACY() {
        return SUBLEGACY;
    }

    public void setSUBLEGACY(int SUBLEGACY) {
        this.SUBLEGACY = SUBLEGACY;
    }

    public int getDESTLEGACY() {
        return DESTLEGACY;
    }

    public void setDESTLEGACY(int DESTLEGACY) {
        this.DESTLEGACY = DESTLEGACY;
    }

    public String getWLONGITUDE() {
        return WLONGITUDE;
    }

    public void setWLONGITUDE(String WLONGITUDE) {
        this.WLONGITUDE = WLONGITUDE;
    }

    public String getWLATITUDE() {
        return WLATITUDE;
    }

    public void setWLATITUDE(String WLATITUDE) {
        this.WLATITUDE = WLATITUDE;
    }

    public int getWELE_FANCE() {
        return WELE_FANCE;
    }

    public void setWELE_FANCE(int WELE_FANCE) {
        this.WELE_FANCE = WELE_FANCE;
    }

    public int getIS_EMERGENCY() {
        return IS_EMERGENCY;
    }

    public void setIS_EMERGENCY(int IS_EMERGENCY) {
        this.IS_EMERGENCY = IS_EMERGENCY;
    }

    public Object getTRANSPORTATION() {
        return TRANSPORTATION;
    }

    public void setTRANSPORTATION(Object TRANSPORTATION) {
        this.TRANSPORTATION = TRANSPORTATION;
    }

    public Object getGROUP_NUMBER() {
        return GROUP_NUMBER;
    }

    public void setGROUP_NUMBER(Object GROUP_NUMBER) {
        this.GROUP_NUMBER = GROUP_NUMBER;
    }

    public Object getREMARK() {
        return REMARK;
    }

    public void setREMARK(Object REMARK) {
        this.REMARK = REMARK;
    }

    public int getQUANTITY() {
        return QUANTITY;
    }

    public void setQUANTITY(int QUANTITY) {
        this.QUANTITY = QUANTITY;
    }

    public String getDELAYSTATUS() {
        return DELAYSTATUS;
    }

    public void setDELAYSTATUS(String DELAYSTATUS) {
        this.DELAYSTATUS = DELAYSTATUS;
    }

    public String getDestSubCode() {
        return destSubCode;
    }

    public void setDestSubCode(String destSubCode) {
        this.destSubCode = destSubCode;
    }

    public String getDestSubName() {
        return destSubName;
    }

    public void setDestSubName(String destSubName) {
        this.destSubName = destSubName;
    }

    public List<SubsBean> getSubs() {
        return subs;
    }

    public void setSubs(List<SubsBean> subs) {
        this.subs = subs;
    }

    public List<?> getNotVINS() {
        return notVINS;
    }

    public void setNotVINS(List<?> notVINS) {
        this.notVINS = notVINS;
    }

    /**
     * Creates a new default Gson on each call and parses result as a single JSON object. A null
     * string returns null, malformed JSON throws JsonSyntaxException, and keys with no matching
     * field are skipped.
     */
    public static QualityMassDetailBean getData(String result) {
        Gson gson = new Gson();
        return gson.fromJson(result, QualityMassDetailBean.class);
    }

    /**
     * Static nested, so Gson can build it without an outer instance. Unlike the outer class, it
     * keeps coordinates as doubles and CUSTOMERID as an int, where the outer CUSTOMERID is an
     * Object.
     */
    public static class SubsBean {

        private int OWID;
        private String NAME;
        /**
         * ISLAST is a String here and on VinsBean, so a JSON boolean true arrives as the text
         * "true", and comparisons must be made on strings.
         */
        private String ISLAST;
        private int LEGACY;
        private int SUBWHID;
        private String WCODE;
        private double LONGITUDE;
        private String STATUS;
        private double LATITUDE;
        /**
         * A long, so a JSON number with a fraction such as 1.5, or any non-numeric text, makes
         * getData throw JsonSyntaxException.
         */
        private long ARRIVE_TIME;
        private int CUSTOMERID;
        private int ELE_FANCE;
        /**
         * Null when the subs entry has no vins key; each element is parsed as a VinsBean.
         */
        private List<VinsBean> vins;

        public int getOWID() {
            return OWID;
        }

        public void setOWID(int OWID) {
            this.OWID = OWID;
        }

        public String getNAME() {
            return NAME;
        }

        public void setNAME(String NAME) {
            this.NAME = NAME;
        }

        public String getISLAST() {
            return ISLAST;
        }

        public void setISLAST(String ISLAST) {
            this.ISLAST = ISLAST;
        }

        public int getLEGACY() {
            return LEGACY;
        }

        public void setLEGACY(int LEGACY) {
            this.LEGACY = LEGACY;
        }

        public int getSUBWHID() {
            return SUBWHID;
        }

        public void setSUBWHID(int SUBWHID) {
            this.SUBWHID = SUBWHID;
        }

        public String getWCODE() {
            return WCODE;
        }

        public void setWCODE(String WCODE) {
            this.WCODE = WCODE;
        }

        public double getLONGITUDE() {
            return LONGITUDE;
        }

        public void setLONGITUDE(double LONGITUDE) {
            this.LONGITUDE = LONGITUDE;
        }

        public String getSTATUS() {
            return STATUS;
        }

        public void setSTATUS(String STATUS) {
            this.STATUS = STATUS;
        }

        public double getLATITUDE() {
            return LATITUDE;
        }

        public void setLATITUDE(double LATITUDE) {
            this.LATITUDE = LATITUDE;
        }

        public long getARRIVE_TIME() {
            return ARRIVE_TIME;
        }

        public void setARRIVE_TIME(long ARRIVE_TIME) {
            this.ARRIVE_TIME = ARRIVE_TIME;
        }

        public int getCUSTOMERID() {
            return CUSTOMERID;
        }

        public void setCUSTOMERID(int CUSTOMERID) {
            this.CUSTOMERID = CUSTOMERID;
        }

        public int getELE_FANCE() {
            return ELE_FANCE;
        }

        public void setELE_FANCE(int ELE_FANCE) {
            this.ELE_FANCE = ELE_FANCE;
        }

        public List<VinsBean> getVins() {
            return vins;
        }

        public void setVins(List<VinsBean> vins) {
            this.vins = vins;
        }

        /**
         * Mixes typed and Object fields. AWLATITUDE and AWLONGITUDE are Object, so they arrive as
         * a Double, a String or null depending on the JSON. TLATITUDE and TLONGITUDE are doubles
         * and always hold a number, defaulting to 0.0 when absent.
         */
        public static class VinsBean {

            /**
             * AWELEFANCE, OUTAMOUNT and SHIPTASKID are ints that stay 0 when their keys are
             * absent.
             */
            private int AWELEFANCE;
            private Object AWLATITUDE;
            private Object AWLONGITUDE;
            private Object AWNAME;
            private String CCODE;
            private String CUSTOMER_NAME;
            private String DELAYSTATUS;
            /**
             * DESTARRIVETIME, VEHICLEINDESTTIME and REALARRIVEDTIME are Object, unlike SubsBean's
             * long ARRIVE_TIME. A numeric value such as 1500 arrives as Double 1500.0, and calling
             * longValue() on it is only valid after checking that it is a Number.
             */
            private Object DESTARRIVETIME;
            private String PURCHASER_ADDRESS;
            private String ISLAST;
            private int OUTAMOUNT;
            /**
             * Typed Object, so if this value arrives as a JSON number rather than a string it
             * becomes a Double, and String.valueOf then prints 13000000000 as 1.3E10.
             */
            private Object PURCHASER_PHONE;
            private Object RETAILERID;
            private Object SCANSTATUS;
            private int SHIPTASKID;
            private String SHISTATUS;
            private double TLATITUDE;
            private double TLONGITUDE;
            private String UNLOAD;
            private String VCNAME;
            private Object VEHICLEINDESTTIME;
            private String VIN;
            private String VMNAME;
            private Object REALARRIVEDTIME;

            public String getPURCHASER_ADDRESS() {
                return PURCHASER_ADDRESS;
            }

            public void setPURCHASER_ADDRESS(String PURCHASER_ADDRESS) {
                this.PURCHASER_ADDRESS = PURCHASER_ADDRESS;
            }

            public String getDELAYSTATUS() {
                return DELAYSTATUS;
            }

            public void setDELAYSTATUS(String DELAYSTATUS) {
                this.DELAYSTATUS = DELAYSTATUS;
            }

            public String getCUSTOMER_NAME() {
                return CUSTOMER_NAME;
            }

            public void setCUSTOMER_NAME(String CUSTOMER_NAME) {
                this.CUSTOMER_NAME = CUSTOMER_NAME;
            }

            public Object getDESTARRIVETIME() {
                return DESTARRIVETIME;
            }

            public void setDESTARRIVETIME(Object DESTARRIVETIME) {
                this.DESTARRIVETIME = DESTARRIVETIME;
            }

            public String getVIN() {
                return VIN;
            }

            public void setVIN(String VIN) {
                this.VIN = VIN;
            }

            public Object getAWLONGITUDE() {
                return AWLONGITUDE;
            }

            public void setAWLONGITUDE(Object AWLONGITUDE) {
                this.AWLONGITUDE = AWLONGITUDE;
            }

            public Object getAWLATITUDE() {
                return AWLATITUDE;
            }

            public void setAWLATITUDE(Object AWLATITUDE) {
                this.AWLATITUDE = AWLATITUDE;
            }

            public Object getRETAILERID() {
                return RETAILERID;
            }

            public void setRETAILERID(Object RETAILERID) {
                this.RETAILERID = RETAILERID;
            }

            public Object getSCANSTATUS() {
                return SCANSTATUS;
            }

            public void setSCANSTATUS(Object SCANSTATUS) {
                this.SCANSTATUS = SCANSTATUS;
            }

            public String getVCNAME() {
                return VCNAME;
            }

            public void setVCNAME(String VCNAME) {
                this.VCNAME = VCNAME;
            }

            public int getAWELEFANCE() {
                return AWELEFANCE;
            }

            public void setAWELEFANCE(int AWELEFANCE) {
                this.AWELEFANCE = AWELEFANCE;
            }

            public Object getPURCHASER_PHONE() {
                return PURCHASER_PHONE;
            }

            public void setPURCHASER_PHONE(Object PURCHASER_PHONE) {
                this.PURCHASER_PHONE = PURCHASER_PHONE;
            }

            public String getISLAST() {
                return ISLAST;
            }

            public void setISLAST(String ISLAST) {
                this.ISLAST = ISLAST;
            }

            public Object getAWNAME() {
                return AWNAME;
            }

            public void setAWNAME(Object AWNAME) {
                this.AWNAME = AWNAME;
            }

            public double getTLATITUDE() {
                return TLATITUDE;
            }

            public void setTLATITUDE(double TLATITUDE) {
                this.TLATITUDE = TLATITUDE;
            }

            public String getCCODE() {
                return CCODE;
            }

            public void setCCODE(String CCODE) {
                this.CCODE = CCODE;
            }

            public int getSHIPTASKID() {
                return SHIPTASKID;
            }

            public void setSHIPTASKID(int SHIPTASKID) {
                this.SHIPTASKID = SHIPTASKID;
            }

            public String getVMNAME() {
                return VMNAME;
            }

            public void setVMNAME(String VMNAME) {
                this.VMNAME = VMNAME;
            }

            public double getTLONGITUDE() {
                return TLONGITUDE;
            }

            public void setTLONGITUDE(double TLONGITUDE) {
                this.TLONGITUDE = TLONGITUDE;
            }

            public int getOUTAMOUNT() {
                return OUTAMOUNT;
            }

            public void setOUTAMOUNT(int OUTAMOUNT) {
                this.OUTAMOUNT = OUTAMOUNT;
            }

            public String getSHISTATUS() {
                return SHISTATUS;
            }

            public void setSHISTATUS(String SHISTATUS) {
                this.SHISTATUS = SHISTATUS;
            }

            public Object getVEHICLEINDESTTIME() {
                return VEHICLEINDESTTIME;
            }

            public void setVEHICLEINDESTTIME(Object VEHICLEINDESTTIME) {
                this.VEHICLEINDESTTIME = VEHICLEINDESTTIME;
            }

            public String getUNLOAD() {
                return UNLOAD;
            }

            public void setUNLOAD(String UNLOAD) {
                this.UNLOAD = UNLOAD;
            }

            public Object getREALARRIVEDTIME() {
                return REALARRIVEDTIME;
            }

            public void setREALARRIVEDTIME(Object REALARRIVEDTIME) {
                this.REALARRIVEDTIME = REALARRIVEDTIME;
            }
        }
    }
}
