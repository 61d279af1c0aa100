/*
 * Gson fills these nested classes from a JSON array, by field name: each rejected reimbursement
 * holds dispatch works, and each work holds the routes named in it. Keys without a field are
 * ignored, and absent keys leave null or 0.
 */
package com.lorromex.stransapp.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * One rejected reimbursement with the dispatch works and routes whose proofs were rejected.
 * Field names are the JSON keys of SELECTREIMBURSEMENT (type "reject").
 */
public class BaoZhangRejectBean {

    private int id;
    private String code;
    private long createDate;
    private String describe;
    private List<DispatchWorksBean> dispatchWorks;

    /**
     * The response must be a JSON array of reimbursements, not a single object.
     */
    public static List<BaoZhangRejectBean> getData(String response) {
        return new Gson().fromJson(response, new TypeToken<List<BaoZhangRejectBean>>() {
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

    public static class DispatchWorksBean implements Serializable {
        private String code;
        private List<RoutesBean> routes;

        public String getCode() {
            return code;
        }

        public List<RoutesBean> getRoutes() {
            return routes;
        }

        /**
         * A rejected route carries only its id and endpoints; unlike the upload list's routes it
         * has no status field.
         */
        public static class RoutesBean implements Serializable {
            private int id;
            private String routeFrom;
            private String routeTo;

            public int getId() {
                return id;
            }

            public String getRouteFrom() {
                return routeFrom;
            }

            public String getRouteTo() {
                return routeTo;
            }
        }
    }
}
