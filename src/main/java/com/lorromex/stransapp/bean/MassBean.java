/*
 * Holds one of two kinds of record. The first is a two-level code and name entry: main code and
 * name, sub code and name, image, and checked flag. The second is a per-vehicle record: task id,
 * vin, remarks, photos, part, type, level, count and code. Each constructor fills only the fields
 * of one kind and leaves the rest null, 0 or false; the setters can fill any field afterwards.
 * Photos arrive either as a list in photos or as one string in photoss, depending on which
 * constructor was called.
 */
package com.lorromex.stransapp.bean;

import java.util.ArrayList;

/**
 * 描述:车辆信息实体类
 */


public class MassBean {

    private int id;
    private String masscode;//主编码
    private String massname;//主名称
    private String massdcode;//子编码
    private String masssdname;//子名称 /备注
    /**
     * Set only by the six-argument constructor or setImg, and stays 0 otherwise.
     */
    private int img;
    /**
     * Set only through the six-argument constructor's ischeced argument or setIschced, and false
     * by default.
     */
    private boolean ischced;

    private String taskIdString;
    private String vin;
    private String recordRmk;
    private String itemRmk;
    /**
     * Stays null unless the ArrayList constructor or setPhotos supplies a list, so readers must
     * handle null.
     */
    private ArrayList<String> photos = null;

    /**
     * Holds the photos as one string and is filled only by the String constructor or setPhotoss,
     * separately from photos. Nothing here converts one into the other.
     */
    private String photoss;
    //信息传递的实体类

    private String partCode;
    private String partName;
    private String type;
    //1:轻微 2:一般 3:紧急
    private String level;
    private String count;
    private String code;

    public boolean isIschced() {
        return ischced;
    }

    public void setIschced(boolean ischced) {
        this.ischced = ischced;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Leaves every field unset, to be filled through the setters.
     */
    public MassBean() {

    }

    /**
     * Besides setId, only this constructor sets id; every other constructor leaves it at 0.
     */
    public MassBean(int id, String masscode, String massname, String massdcode, String masssdname) {
        this.id = id;
        this.masscode = masscode;
        this.massname = massname;
        this.masssdname = masssdname;
        this.massdcode = massdcode;
    }
    /**
     * The same code and name fields as above, without id, so id stays 0.
     */
    public MassBean(String masscode, String massname, String massdcode, String masssdname) {
        this.masscode = masscode;
        this.massname = massname;
        this.masssdname = masssdname;
        this.massdcode = massdcode;
    }

    /**
     * Adds the image and checked flag to the code and name fields; the flag arrives as ischeced
     * and is stored in ischced.
     */
    public MassBean(String masscode, String massname,String massdcode, String masssdname, int img, boolean ischeced) {
        this.masscode = masscode;
        this.massname = massname;
        this.masssdname = masssdname;
        this.massdcode = massdcode;
        this.ischced = ischeced;
        this.img = img;
    }

    /**
     * Differs from the next constructor only in the fifth parameter: a String here goes to photoss
     * and leaves photos null. A literal null in that position matches both overloads and does not
     * compile without a cast.
     */
    public MassBean(String taskIdString, String vin, String recordRmk
            , String itemRmk, String mListStrings
            , String partCode, String partName, String type, String level
            , String count, String code) {
        this.taskIdString = taskIdString;
        this.vin = vin;
        this.recordRmk = recordRmk;
        this.itemRmk = itemRmk;
        this.photoss = mListStrings;
        this.partCode = partCode;
        this.partName = partName;
        this.type = type;
        this.level = level;
        this.count = count;
        this.code = code;
    }

    /**
     * The ArrayList is stored as given, not copied, so later changes by the caller appear in
     * photos; photoss stays null.
     */
    public MassBean(String taskIdString, String vin, String recordRmk
            , String itemRmk, ArrayList<String> mListStrings
            , String partCode, String partName,  String type, String level
            , String count,String code) {
        this.taskIdString = taskIdString;
        this.vin = vin;
        this.recordRmk = recordRmk;
        this.itemRmk = itemRmk;
        this.photos = mListStrings;
        this.partCode = partCode;
        this.partName = partName;
        this.type = type;
        this.level = level;
        this.count = count;
        this.code = code;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public String getPartCode() {
        return partCode;
    }

    public void setPartCode(String partCode) {
        this.partCode = partCode;
    }

    public String getPhotoss() {
        return photoss;
    }

    public void setPhotoss(String photoss) {
        this.photoss = photoss;
    }

    public ArrayList<String> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<String> photos) {
        this.photos = photos;
    }

    public String getItemRmk() {
        return itemRmk;
    }

    public void setItemRmk(String itemRmk) {
        this.itemRmk = itemRmk;
    }

    public String getRecordRmk() {
        return recordRmk;
    }

    public void setRecordRmk(String recordRmk) {
        this.recordRmk = recordRmk;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getTaskIdString() {
        return taskIdString;
    }

    public void setTaskIdString(String taskIdString) {
        this.taskIdString = taskIdString;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public String getMasscode() {
        return masscode;
    }

    public void setMasscode(String masscode) {
        this.masscode = masscode;
    }

    public String getMassdcode() {
        return massdcode;
    }

    public void setMassdcode(String massdcode) {
        this.massdcode = massdcode;
    }

    public String getMassname() {
        return massname;
    }

    public void setMassname(String massname) {
        this.massname = massname;
    }

    public String getMasssdname() {
        return masssdname;
    }

    public void setMasssdname(String masssdname) {
        this.masssdname = masssdname;
    }
}
