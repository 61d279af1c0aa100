package com.lorromex.stransapp.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * One reimbursement (报账单) waiting for its proofs, with its dispatch works and their upload
 * status. Field names are the JSON keys of SELECTREIMBURSEMENT (type "proof").
 */
public class BaozhangListBean {

    private int id;
    private String code;
    private long createDate;
    private String describe;
    /**
     * Null when the key is absent, so check before iterating.
     */
    private List<DispatchWorksBean> dispatchWorks;

    /**
     * The response must be a JSON array. Gson gives null for an empty response.
     */
    public static List<BaozhangListBean> getData(String response) {
        return new Gson().fromJson(response, new TypeToken<List<BaozhangListBean>>() {
        }.getType());
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getDescribe() {
        return describe;
    }

    public List<DispatchWorksBean> getDispatchWorks() {
        return dispatchWorks;
    }

    /** A dispatch work (派工单); status is a proof status code (see Utils.statuName). */
    public static class DispatchWorksBean implements Serializable {
        /**
         * The numeric id, distinct from the code shown to the driver.
         */
        private int id;
        private String code;
        /**
         * A status code string, turned into a name by Utils.statuName.
         */
        private String status;

        public int getId() {
            return id;
        }

        public String getCode() {
            return code;
        }

        public String getStatus() {
            return status;
        }
    }
}
