/*
 * Holds one vehicle record as ten plain fields, an int ID and nine strings, with a getter and
 * setter per field and two constructors. Nothing is checked or derived: values go in and come out
 * unchanged, so a null string stays null.
 */
package com.lorromex.stransapp.activitygrab.sign;

public class SelectBean {

    /**
     * The fields have no access modifier, so code in the same package can read and write them
     * directly without the setters.
     */
    int    ID;
    String VIN;
    String TYPE;                   //车辆状态
    String CENTER_WAREHOUSE_CODE; //中心库编码
    String WAREHOUSE_CODE;        //仓库编码 外键
    String RESPONSIBILITY_COMPANY; //经销商
    String PARTITION;             //分区
    String TYPE1;                 //销售类型
    String REPORT_DATE_NAME;       //门店报到时间
    String DECIDE_DATE_NAME;       //决策时间


    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getVIN() {
        return VIN;
    }

    public void setVIN(String VIN) {
        this.VIN = VIN;
    }

    public String getTYPE() {
        return TYPE;
    }

    public void setTYPE(String TYPE) {
        this.TYPE = TYPE;
    }

    public String getCENTER_WAREHOUSE_CODE() {
        return CENTER_WAREHOUSE_CODE;
    }

    public void setCENTER_WAREHOUSE_CODE(String CENTER_WAREHOUSE_CODE) {
        this.CENTER_WAREHOUSE_CODE = CENTER_WAREHOUSE_CODE;
    }

    public String getWAREHOUSE_CODE() {
        return WAREHOUSE_CODE;
    }

    public void setWAREHOUSE_CODE(String WAREHOUSE_CODE) {
        this.WAREHOUSE_CODE = WAREHOUSE_CODE;
    }

    public String getRESPONSIBILITY_COMPANY() {
        return RESPONSIBILITY_COMPANY;
    }

    public void setRESPONSIBILITY_COMPANY(String RESPONSIBILITY_COMPANY) {
        this.RESPONSIBILITY_COMPANY = RESPONSIBILITY_COMPANY;
    }

    public String getPARTITION() {
        return PARTITION;
    }

    public void setPARTITION(String PARTITION) {
        this.PARTITION = PARTITION;
    }

    public String getTYPE1() {
        return TYPE1;
    }

    public void setTYPE1(String TYPE1) {
        this.TYPE1 = TYPE1;
    }

    public String getREPORT_DATE_NAME() {
        return REPORT_DATE_NAME;
    }

    public void setREPORT_DATE_NAME(String REPORT_DATE_NAME) {
        this.REPORT_DATE_NAME = REPORT_DATE_NAME;
    }

    public String getDECIDE_DATE_NAME() {
        return DECIDE_DATE_NAME;
    }

    public void setDECIDE_DATE_NAME(String DECIDE_DATE_NAME) {
        this.DECIDE_DATE_NAME = DECIDE_DATE_NAME;
    }

    /**
     * Copies the ten arguments into the fields of the same names. Seven of the arguments are
     * adjacent Strings, so a call that swaps two of them still compiles and fills the wrong
     * fields.
     */
    public SelectBean(int ID, String VIN, String TYPE, String CENTER_WAREHOUSE_CODE, String WAREHOUSE_CODE,
                      String RESPONSIBILITY_COMPANY, String PARTITION, String TYPE1,
                      String REPORT_DATE_NAME, String DECIDE_DATE_NAME) {
        this.ID = ID;
        this.VIN = VIN;
        this.TYPE = TYPE;
        this.CENTER_WAREHOUSE_CODE = CENTER_WAREHOUSE_CODE;
        this.WAREHOUSE_CODE = WAREHOUSE_CODE;
        this.RESPONSIBILITY_COMPANY = RESPONSIBILITY_COMPANY;
        this.PARTITION = PARTITION;
        this.TYPE1 = TYPE1;
        this.REPORT_DATE_NAME = REPORT_DATE_NAME;
        this.DECIDE_DATE_NAME = DECIDE_DATE_NAME;
    }

    /**
     * Leaves every String null and ID at 0, for code that fills the bean afterwards through the
     * setters.
     */
    public SelectBean() {
    }
}
