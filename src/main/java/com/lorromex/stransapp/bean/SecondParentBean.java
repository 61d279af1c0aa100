/*
 * Holds one record and its nested children as plain mutable data. A SecondParentBean owns a list
 * of SdSubsBean, and each SdSubsBean owns a list of VinsBean, so callers reach the innermost
 * entries by walking getSdSubs() and then getVins(). Every field is private and is reached only
 * through a matching getter and setter that do no validation, conversion or copying, so a read
 * returns exactly what was last stored. Primitive fields start at 0, 0.0 or false and reference
 * fields start at null until a setter runs. No method depends on another or on the order of calls.
 */
package com.lorromex.stransapp.bean;

import java.util.List;

/**
 * The upper-case, underscore field names are repeated exactly in the accessor names. Renaming a
 * field therefore changes its public getter and setter, and it also changes the key that any
 * reflection-based JSON mapper would match against it.
 */
public class SecondParentBean {

    /**
     * A primitive int reads 0 when never set, so an unset ID cannot be told apart from a real ID
     * of 0.
     */
    private int ID;
    private String TASKCODE;
    /**
     * Declared as Object, like DESTLEVEL and CUSTOMERNAME below, so it may hold null or a value of
     * any type; callers must check the runtime type and cast before use.
     */
    private Object BEFORE_ID;
    private String TYPE;
    private String STATUS;
    private Object DESTLEVEL;
    private String SRCNAME;
    private String DESTNAME;
    private Object CUSTOMERNAME;
    /**
     * These three ints, like QUANTITY, default to 0 and accept any value, including negatives,
     * because the setters do no range checks.
     */
    private int WID;
    private int SUBLEGACY;
    private int DESTLEGACY;
    /**
     * Stored as raw doubles with no range check, so NaN or out-of-range values pass through
     * unchanged and read back as 0.0 when never set.
     */
    private double WLONGITUDE;
    private double WLATITUDE;
    private int WELE_FANCE;
    private int QUANTITY;
    /**
     * Null until setSdSubs runs, so iterating it without a null check throws NullPointerException
     * on a fresh instance.
     */
    private List<SdSubsBean> sdSubs;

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

    public double getWLONGITUDE() {
        return WLONGITUDE;
    }

    public void setWLONGITUDE(double WLONGITUDE) {
        this.WLONGITUDE = WLONGITUDE;
    }

    public double getWLATITUDE() {
        return WLATITUDE;
    }

    public void setWLATITUDE(double WLATITUDE) {
        this.WLATITUDE = WLATITUDE;
    }

    public int getWELE_FANCE() {
        return WELE_FANCE;
    }

    public void setWELE_FANCE(int WELE_FANCE) {
        this.WELE_FANCE = WELE_FANCE;
    }

    public int getQUANTITY() {
        return QUANTITY;
    }

    public void setQUANTITY(int QUANTITY) {
        this.QUANTITY = QUANTITY;
    }

    /**
     * Returns the stored list itself rather than a copy, so adding or removing entries through the
     * result changes this object.
     */
    public List<SdSubsBean> getSdSubs() {
        return sdSubs;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list are also
     * seen here.
     */
    public void setSdSubs(List<SdSubsBean> sdSubs) {
        this.sdSubs = sdSubs;
    }

    /**
     * Static nested, so it holds no reference to an enclosing SecondParentBean. It can be created
     * on its own and is tied to a parent only by being placed in that parent's sdSubs list.
     */
    public static class SdSubsBean {

        private int LEGACY;
        private int OWID;
        private int SUBWHID;
        private String WCODE;
        private String NAME;
        private double LONGITUDE;
        private double LATITUDE;
        private int ELE_FANCE;
        private int CUSTOMERID;
        /**
         * A long rather than an int, so values above Integer.MAX_VALUE (2147483647) fit without
         * overflow; it reads 0 when never set.
         */
        private long ARRIVE_TIME;
        /**
         * This STATUS is separate from the one on SecondParentBean; each object keeps its own
         * value, and setting one leaves the other untouched.
         */
        private String STATUS;
        /**
         * Held as a String rather than a boolean, so compare its contents with equals, not ==, and
         * expect null when it was never set.
         */
        private String ISLAST;
        /**
         * Same ownership rules as sdSubs one level up: null until set, and shared by reference
         * with whoever passed it in.
         */
        private List<VinsBean> vins;

        public int getLEGACY() {
            return LEGACY;
        }

        public void setLEGACY(int LEGACY) {
            this.LEGACY = LEGACY;
        }

        public int getOWID() {
            return OWID;
        }

        public void setOWID(int OWID) {
            this.OWID = OWID;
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

        public String getNAME() {
            return NAME;
        }

        public void setNAME(String NAME) {
            this.NAME = NAME;
        }

        public double getLONGITUDE() {
            return LONGITUDE;
        }

        public void setLONGITUDE(double LONGITUDE) {
            this.LONGITUDE = LONGITUDE;
        }

        public double getLATITUDE() {
            return LATITUDE;
        }

        public void setLATITUDE(double LATITUDE) {
            this.LATITUDE = LATITUDE;
        }

        public int getELE_FANCE() {
            return ELE_FANCE;
        }

        public void setELE_FANCE(int ELE_FANCE) {
            this.ELE_FANCE = ELE_FANCE;
        }

        public int getCUSTOMERID() {
            return CUSTOMERID;
        }

        public void setCUSTOMERID(int CUSTOMERID) {
            this.CUSTOMERID = CUSTOMERID;
        }

        public long getARRIVE_TIME() {
            return ARRIVE_TIME;
        }

        public void setARRIVE_TIME(long ARRIVE_TIME) {
            this.ARRIVE_TIME = ARRIVE_TIME;
        }

        public String getSTATUS() {
            return STATUS;
        }

        public void setSTATUS(String STATUS) {
            this.STATUS = STATUS;
        }

        public String getISLAST() {
            return ISLAST;
        }

        public void setISLAST(String ISLAST) {
            this.ISLAST = ISLAST;
        }

        /**
         * Hands out the stored list directly, so edits made through it are visible to every holder
         * of this SdSubsBean.
         */
        public List<VinsBean> getVins() {
            return vins;
        }

        public void setVins(List<VinsBean> vins) {
            this.vins = vins;
        }

        /**
         * The innermost level: static nested, with no link back to its SdSubsBean other than
         * membership in that object's vins list.
         */
        public static class VinsBean {

            private String CCODE;
            private String CUSTOMER_NAME;
            private String PURCHASER_ADDRESS;
            private String SHISTATUS;
            private Object AWNAME;
            /**
             * These AW coordinates are Object while TLONGITUDE and TLATITUDE are double. An unset
             * AW value therefore reads null, whereas an unset T value reads 0.0, so the two pairs
             * need different missing-value checks.
             */
            private Object AWLONGITUDE;
            private Object AWLATITUDE;
            private int AWELEFANCE;
            private int OUTAMOUNT;
            private double TLONGITUDE;
            private double TLATITUDE;
            /**
             * Object-typed like the AW fields, so a phone value may arrive as a number, a string
             * or null, and callers must inspect it before formatting.
             */
            private Object PURCHASER_PHONE;
            private int RETAILERID;
            private String UNLOAD;
            private String VMNAME;
            private String VCNAME;
            private String VIN;
            private String SCANSTATUS;
            /**
             * All three time fields here are Object, unlike ARRIVE_TIME in SdSubsBean, which is a
             * long. Code comparing them must convert these values first, because they carry no
             * fixed numeric type.
             */
            private Object DESTARRIVETIME;
            private Object REALARRIVEDTIME;
            private Object VEHICLEINDESTTIME;
            /**
             * The only lower-case field here, and a primitive boolean, so it starts false on every
             * new instance.
             */
            private boolean checked;


            /**
             * Uses the JavaBeans is-prefix for a boolean getter, so the accessor pair is
             * isChecked/setChecked rather than getChecked.
             */
            public boolean isChecked() {
                return checked;
            }

            public void setChecked(boolean checked) {
                this.checked = checked;
            }
            /**
             * Returned as stored, with no normalisation, so comparisons against expected status
             * text must match case and spacing exactly.
             */
            public String getSCANSTATUS() {
                return SCANSTATUS;
            }

            public void setSCANSTATUS(String SCANSTATUS) {
                this.SCANSTATUS = SCANSTATUS;
            }
            public int getAWELEFANCE() {
                return AWELEFANCE;
            }

            public void setAWELEFANCE(int AWELEFANCE) {
                this.AWELEFANCE = AWELEFANCE;
            }

            public Object getAWLATITUDE() {
                return AWLATITUDE;
            }

            public void setAWLATITUDE(Object AWLATITUDE) {
                this.AWLATITUDE = AWLATITUDE;
            }

            public Object getAWLONGITUDE() {
                return AWLONGITUDE;
            }

            public void setAWLONGITUDE(Object AWLONGITUDE) {
                this.AWLONGITUDE = AWLONGITUDE;
            }

            public Object getAWNAME() {
                return AWNAME;
            }

            public void setAWNAME(Object AWNAME) {
                this.AWNAME = AWNAME;
            }

            public String getCCODE() {
                return CCODE;
            }

            public void setCCODE(String CCODE) {
                this.CCODE = CCODE;
            }

            public String getCUSTOMER_NAME() {
                return CUSTOMER_NAME;
            }

            public void setCUSTOMER_NAME(String CUSTOMER_NAME) {
                this.CUSTOMER_NAME = CUSTOMER_NAME;
            }

            /**
             * Returns the raw Object; a caller expecting a number or string has to check the type
             * first, because a wrong cast throws ClassCastException.
             */
            public Object getDESTARRIVETIME() {
                return DESTARRIVETIME;
            }

            public void setDESTARRIVETIME(Object DESTARRIVETIME) {
                this.DESTARRIVETIME = DESTARRIVETIME;
            }

            public int getOUTAMOUNT() {
                return OUTAMOUNT;
            }

            public void setOUTAMOUNT(int OUTAMOUNT) {
                this.OUTAMOUNT = OUTAMOUNT;
            }

            public String getPURCHASER_ADDRESS() {
                return PURCHASER_ADDRESS;
            }

            public void setPURCHASER_ADDRESS(String PURCHASER_ADDRESS) {
                this.PURCHASER_ADDRESS = PURCHASER_ADDRESS;
            }

            public Object getPURCHASER_PHONE() {
                return PURCHASER_PHONE;
            }

            public void setPURCHASER_PHONE(Object PURCHASER_PHONE) {
                this.PURCHASER_PHONE = PURCHASER_PHONE;
            }

            /**
             * Same Object contract as getDESTARRIVETIME: it may return null or any type, so check
             * before casting.
             */
            public Object getREALARRIVEDTIME() {
                return REALARRIVEDTIME;
            }

            public void setREALARRIVEDTIME(Object REALARRIVEDTIME) {
                this.REALARRIVEDTIME = REALARRIVEDTIME;
            }

            public int getRETAILERID() {
                return RETAILERID;
            }

            public void setRETAILERID(int RETAILERID) {
                this.RETAILERID = RETAILERID;
            }

            public String getSHISTATUS() {
                return SHISTATUS;
            }

            public void setSHISTATUS(String SHISTATUS) {
                this.SHISTATUS = SHISTATUS;
            }

            public double getTLATITUDE() {
                return TLATITUDE;
            }

            public void setTLATITUDE(double TLATITUDE) {
                this.TLATITUDE = TLATITUDE;
            }

            public double getTLONGITUDE() {
                return TLONGITUDE;
            }

            public void setTLONGITUDE(double TLONGITUDE) {
                this.TLONGITUDE = TLONGITUDE;
            }

            /**
             * UNLOAD is a String, so a yes/no style value must be compared by content with equals.
             */
            public String getUNLOAD() {
                return UNLOAD;
            }

            public void setUNLOAD(String UNLOAD) {
                this.UNLOAD = UNLOAD;
            }

            public String getVCNAME() {
                return VCNAME;
            }

            public void setVCNAME(String VCNAME) {
                this.VCNAME = VCNAME;
            }

            /**
             * Another Object-typed time; null when never set.
             */
            public Object getVEHICLEINDESTTIME() {
                return VEHICLEINDESTTIME;
            }

            public void setVEHICLEINDESTTIME(Object VEHICLEINDESTTIME) {
                this.VEHICLEINDESTTIME = VEHICLEINDESTTIME;
            }

            /**
             * The VIN is returned exactly as stored, with no trimming or case change, so lookups
             * by VIN must use the same form that was stored.
             */
            public String getVIN() {
                return VIN;
            }

            public void setVIN(String VIN) {
                this.VIN = VIN;
            }

            public String getVMNAME() {
                return VMNAME;
            }

            public void setVMNAME(String VMNAME) {
                this.VMNAME = VMNAME;
            }
        }
    }
}
