package com.lorromex.stransapp.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * One dispatch work with its routes (pick-up to drop-off) and each route's proof upload status.
 * Field names are the JSON keys of GETLISTROUTE.
 */
public class BaoZhangListUpBean {

    private int id;
    private String code;
    private long createDate;
    /**
     * Null when the key is absent, so check before iterating.
     */
    private List<RoutesBean> routes;

    /**
     * Unlike the other reimbursement beans, this response is a single JSON object, not an array.
     */
    public static BaoZhangListUpBean getData(String response) {
        return new Gson().fromJson(response, BaoZhangListUpBean.class);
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

    public List<RoutesBean> getRoutes() {
        return routes;
    }

    /** A route; status is a proof status code (see Utils.statuName). */
    public static class RoutesBean implements Serializable {
        private int id;
        private String routeFrom;
        private String routeTo;
        private String status;

        public int getId() {
            return id;
        }

        public String getRouteFrom() {
            return routeFrom;
        }

        public String getRouteTo() {
            return routeTo;
        }

        public String getStatus() {
            return status;
        }
    }
}
