/*
 * Carries one vehicle entry with its buyer, sender, timing, status and location values, plus a
 * nested SonBean list. Instances are built only through two long positional constructors, which
 * overlap but fill slightly different fields; every field can be changed later through its setter.
 * Six getters, for customername, purchaseraddress, phone, vcname, vmname and vin, pass the stored
 * value through isNull, so callers receive "" in place of null or the text "null". Every other
 * getter returns the raw field. toString reports a subset of the fields in their raw, unnormalized
 * form.
 */
package com.lorromex.stransapp.bean;

import java.io.Serializable;
import java.util.List;

public class ChildBean implements Serializable{
    /**
     * These six are the only fields read through isNull. Their setters store the value as given,
     * so a stored null or "null" still shows in toString but never through the getters.
     */
    private String customername, purchaseraddress,phone,vin,vcname,vmname;
    private int unload;
    private boolean ischeck;
    /**
     * delaystatus is set only by the second constructor; an object built with the first one keeps
     * it null until setDelaystatus is called.
     */
    private String carstate,ccode,arraitime,realarrivetime,vehicleindesttime,retailid,delaystatus;
    /**
     * Set only by the second constructor, from its custermerlac and custermerlon arguments; the
     * first constructor leaves both null.
     */
    private String custemeridlac,custemeridlon;
    private String carislast;
    private String ELECTRONIC_HANDOVER;
    /**
     * Only the first constructor takes this value, so an object built with the second one starts
     * with it null.
     */
    private String signstate;//车主签收状态

    public String getELECTRONIC_HANDOVER() {
        return ELECTRONIC_HANDOVER;
    }

    public void setELECTRONIC_HANDOVER(String ELECTRONIC_HANDOVER) {
        this.ELECTRONIC_HANDOVER = ELECTRONIC_HANDOVER;
    }

    public String getSignstate() {
        return signstate;
    }

    public void setSignstate(String signstate) {
        this.signstate = signstate;
    }

    public String getEXTEACT_STATUS() {
        return EXTEACT_STATUS;
    }

    public void setEXTEACT_STATUS(String EXTEACT_STATUS) {
        this.EXTEACT_STATUS = EXTEACT_STATUS;
    }

    private String EXTEACT_STATUS;



    /**
     * Returned raw, unlike the six fields passed through isNull, so callers of this getter and the
     * other plain getters must handle null themselves.
     */
    public String getVehiceleArea() {
        return vehiceleArea;
    }

    public void setVehiceleArea(String vehiceleArea) {
        this.vehiceleArea = vehiceleArea;
    }

    private String vehiceleArea;

    public String getPurchaserName() {
        return purchaserName;
    }

    public void setPurchaserName(String purchaserName) {
        this.purchaserName = purchaserName;
    }

    private String purchaserName;

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    private String senderName;

    public String getLsp_sign() {
        return lsp_sign;
    }

    public void setLsp_sign(String lsp_sign) {
        this.lsp_sign = lsp_sign;
    }

    private String lsp_sign;

    public String getSender_phone() {
        return sender_phone;
    }

    public void setSender_phone(String sender_phone) {
        this.sender_phone = sender_phone;
    }

    private String sender_phone;

    public String getSender_address() {
        return sender_address;
    }

    public void setSender_address(String sender_address) {
        this.sender_address = sender_address;
    }

    private String sender_address;
    /**
     * Held by reference: both constructors and setSonlist store the list they are given, so later
     * changes to that list show here.
     */
    private List<SonBean>sonlist;
    private int outamount;
    public int getIs_import() {
        return is_import;
    }

    public void setIs_import(int is_import) {
        this.is_import = is_import;
    }

    private int is_import;
    public String getIsAnxious() {
        return isAnxious;
    }

    public void setIsAnxious(String isAnxious) {
        this.isAnxious = isAnxious;
    }

    private String isAnxious;

    public String getSpareContent() {
        return spareContent;
    }

    public void setSpareContent(String spareContent) {
        this.spareContent = spareContent;
    }

    /**
     * Neither constructor sets spareContent, so it is null until setSpareContent is called.
     */
    private String spareContent;//备注信息

    public String getCarislast() {
        return carislast;
    }

    public void setCarislast(String carislast) {
        this.carislast = carislast;
    }

    private int shiptaskid;

    public int getShiptaskid() {
        return shiptaskid;
    }

    public void setShiptaskid(int shiptaskid) {
        this.shiptaskid = shiptaskid;
    }

    public String getDelaystatus() {
        return delaystatus;
    }

    public void setDelaystatus(String delaystatus) {
        this.delaystatus = delaystatus;
    }

    public String getRetailid() {
        return retailid;
    }

    public void setRetailid(String retailid) {
        this.retailid = retailid;
    }

    public String getRealarrivetime() {
        return realarrivetime;
    }

    public void setRealarrivetime(String realarrivetime) {
        this.realarrivetime = realarrivetime;
    }

    public String getVehicleindesttime() {
        return vehicleindesttime;
    }

    public void setVehicleindesttime(String vehicleindesttime) {
        this.vehicleindesttime = vehicleindesttime;
    }

    public String getArraitime() {
        return arraitime;
    }

    public void setArraitime(String arraitime) {
        this.arraitime = arraitime;
    }

    public String getCcode() {
        return ccode;
    }

    public void setCcode(String ccode) {
        this.ccode = ccode;
    }

    public String getCarstate() {
        return carstate;
    }

    public void setCarstate(String carstate) {
        this.carstate = carstate;
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    public List<SonBean> getSonlist() {
        return sonlist;
    }

    public void setSonlist(List<SonBean> sonlist) {
        this.sonlist = sonlist;
    }

    public String getCustomername() {
        return isNull(customername);
    }

    public void setCustomername(String customername) {
        this.customername = customername;
    }

    public String getPurchaseraddress() {
        return isNull(purchaseraddress);
    }

    public void setPurchaseraddress(String purchaseraddress) {
        this.purchaseraddress = purchaseraddress;
    }

    public String getPhone() {
        return isNull(phone);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getUnload() {
        return unload;
    }

    public void setUnload(int unload) {
        this.unload = unload;
    }

    public String getVcname() {
        return isNull(vcname);
    }

    public void setVcname(String vcname) {
        this.vcname = vcname;
    }

    public String getVmname() {
        return isNull(vmname);
    }

    public void setVmname(String vmname) {
        this.vmname = vmname;
    }

    public String getVin() {
        return isNull(vin);
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * The 33-parameter form takes signstate first, but it has no custermerlac, custermerlon or
     * delaystatus, so those three fields stay null. Most parameters are Strings passed by
     * position, so swapping two of them still compiles and quietly stores values in the wrong
     * fields; every caller must match this exact order.
     */
    public ChildBean(String signstate,String vehiceleArea, String EXTEACT_STATUS, String purchaserName, String senderName, String lsp_sign, String sender_phone, String sender_address, String customername, String purchaseraddress, String phone, int unload, String vcname, String vmname, String vin, boolean ischeck, String carstate, String ccode, List<SonBean> sonlist, String arraitime,double awlongitude,double awlatitude,double awelfance,String awname,String realarrivetime,String vehicleindesttime,int outamount ,String retailid,int shiptaskid,String carislast,String isAnxious,int is_import,String ELECTRONIC_HANDOVER) {
        this.signstate=signstate;
        this.vehiceleArea = vehiceleArea;
        this.EXTEACT_STATUS = EXTEACT_STATUS;
        this.purchaserName = purchaserName;
        this.senderName = senderName;
        this.lsp_sign = lsp_sign;
        this.sender_phone = sender_phone;
        this.sender_address = sender_address;
        this.customername = customername;
        this.purchaseraddress = purchaseraddress;
        this.phone = phone;
        this.unload = unload;
        this.vcname = vcname;
        this.vmname = vmname;
        this.vin = vin;
        this.sonlist = sonlist;
        this.ischeck = ischeck;
        this.carstate = carstate;
        this.ccode = ccode;
        this.arraitime = arraitime;
        this.awlongitude=awlongitude;
        this.awlatitude=awlatitude;
        this.awelfance=awelfance;
        this.awname=awname;
        this.realarrivetime=realarrivetime;
        this.vehicleindesttime=vehicleindesttime;
        this.outamount=outamount;
        this.retailid=retailid;
        this.shiptaskid=shiptaskid;
        this.carislast=carislast;
        this.isAnxious=isAnxious;
        this.is_import=is_import;
        this.ELECTRONIC_HANDOVER=ELECTRONIC_HANDOVER;
    }

    // null, empty and the text "null" all become ""
    private String isNull(String str) {
        // The comparison is exact and case-sensitive, with no trimming, so "NULL" or a single
        // space is returned unchanged.
        if(!(str==null||"".equals(str)||"null".equals(str))){
            return str;
        }else
        return "";
    }

    public String getCustemeridlac() {
        return custemeridlac;
    }

    public void setCustemeridlac(String custemeridlac) {
        this.custemeridlac = custemeridlac;
    }

    public String getCustemeridlon() {
        return custemeridlon;
    }

    public void setCustemeridlon(String custemeridlon) {
        this.custemeridlon = custemeridlon;
    }

    public int getOutamount() {
        return outamount;
    }

    public void setOutamount(int outamount) {
        this.outamount = outamount;
    }

    /**
     * The 35-parameter form adds custermerlac, custermerlon and delaystatus and takes its arrival
     * time as arrivetime, storing it in arraitime. It has no signstate, which stays null. Java
     * chooses between the two constructors by argument count, 33 against 35, so the two forms
     * never clash.
     */
    public ChildBean(String vehiceleArea, String EXTEACT_STATUS, String purchaserName, String senderName, String lsp_sign, String sender_phone, String sender_address, String customername, String purchaseraddress, String phone, int unload, String vcname, String vmname, String vin, boolean ischeck, String carstate, String ccode, List<SonBean> sonlist, String custermerlac,String custermerlon,String arrivetime, double awlongitude, double awlatitude, double awelfance, String awname, String realarrivetime, String vehicleindesttime,int outamount,String retailid,String delaystatus,int shiptaskid,String carislast,String isAnxious,int is_import,String ELECTRONIC_HANDOVER) {
        this.vehiceleArea = vehiceleArea;
        this.EXTEACT_STATUS = EXTEACT_STATUS;
        this.purchaserName = purchaserName;
        this.senderName = senderName;
        this.lsp_sign = lsp_sign;
        this.sender_phone = sender_phone;
        this.sender_address = sender_address;
        this.customername = customername;
        this.purchaseraddress = purchaseraddress;
        this.phone = phone;
        this.unload = unload;
        this.vcname = vcname;
        this.vmname = vmname;
        this.vin = vin;
        this.sonlist = sonlist;
        this.ischeck = ischeck;
        this.carstate = carstate;
        this.ccode = ccode;
        // The parameter spellings custermerlac and custermerlon differ from the field names
        // custemeridlac and custemeridlon; the values are copied unchanged.
        this.custemeridlac = custermerlac;
        this.custemeridlon = custermerlon;
        this.arraitime=arrivetime;
        this.awlongitude = awlongitude;
        this.awlatitude = awlatitude;
        this.awelfance = awelfance;
        this.awname = awname;
        this.realarrivetime=realarrivetime;
        this.vehicleindesttime=vehicleindesttime;
        this.outamount=outamount;
        this.retailid=retailid;
        this.delaystatus=delaystatus;
        this.shiptaskid=shiptaskid;
        this.carislast=carislast;
        this.isAnxious=isAnxious;
        this.is_import=is_import;
        this.ELECTRONIC_HANDOVER=ELECTRONIC_HANDOVER;
    }
    public double getAwlongitude() {
        return awlongitude;
    }

    public void setAwlongitude(double awlongitude) {
        this.awlongitude = awlongitude;
    }

    public double getAwlatitude() {
        return awlatitude;
    }

    public void setAwlatitude(double awlatitude) {
        this.awlatitude = awlatitude;
    }

    public double getAwelfance() {
        return awelfance;
    }

    public void setAwelfance(double awelfance) {
        this.awelfance = awelfance;
    }

    public String getAwname() {
        return awname;
    }

    public void setAwname(String awname) {
        this.awname = awname;
    }

    /**
     * Declared after the constructors that assign them, which Java allows; both constructors fill
     * all four from their parameters.
     */
    private double awlongitude,awlatitude,awelfance;
    private String awname;


    @Override
    public String toString() {
        // Prints 25 of the 37 fields. It skips signstate, vehiceleArea, EXTEACT_STATUS,
        // purchaserName, senderName, sender_phone, sender_address, lsp_sign, spareContent,
        // isAnxious, is_import and ELECTRONIC_HANDOVER. The six normalized strings are printed
        // raw: a customername of "null" appears as customername='null', even though
        // getCustomername returns "".
        return "ChildBean{" +
                "customername='" + customername + '\'' +
                ", purchaseraddress='" + purchaseraddress + '\'' +
                ", phone='" + phone + '\'' +
                ", unload=" + unload +
                ", vcname='" + vcname + '\'' +
                ", vmname='" + vmname + '\'' +
                ", vin='" + vin + '\'' +
                ", sonlist=" + sonlist +
                ", ischeck=" + ischeck +
                ", carstate='" + carstate + '\'' +
                ", ccode='" + ccode + '\'' +
                ", arraitime='" + arraitime + '\'' +
                ", realarrivetime='" + realarrivetime + '\'' +
                ", vehicleindesttime='" + vehicleindesttime + '\'' +
                ", retailid='" + retailid + '\'' +
                ", delaystatus='" + delaystatus + '\'' +
                ", shiptaskid=" + shiptaskid +
                ", carislast='" + carislast + '\'' +
                ", custemeridlac='" + custemeridlac + '\'' +
                ", custemeridlon='" + custemeridlon + '\'' +
                ", outamount=" + outamount +
                ", awlongitude=" + awlongitude +
                ", awlatitude=" + awlatitude +
                ", awelfance=" + awelfance +
                ", awname='" + awname + '\'' +
                '}';
    }
}
