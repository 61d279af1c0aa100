/*
 * Filled through setters only, with no getters or constructor arguments; any field left unset
 * keeps its default of 0 or null.
 */
package com.lorromex.stransapp.bean;
/**
 * One answered inspection item as the inspection is submitted (CheckRecords).
 */
public class ConfirmSortingBean {
    /**
     * These two ids tie the answer to the check type and item it answers.
     */
    private int checkTypeId;
    private int checkContentId;
    private String checkStatus;
    private String remark;
    private String photo;

    public void setCheckTypeId(int checkTypeId) {
        this.checkTypeId = checkTypeId;
    }

    public void setCheckContentId(int checkContentId) {
        this.checkContentId = checkContentId;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
