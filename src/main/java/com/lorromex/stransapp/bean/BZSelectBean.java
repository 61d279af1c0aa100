/*
 * Gson fills these nested classes reflectively from a JSON array, by field name: each
 * reimbursement holds its dispatch works, each work its column amounts, and each column its
 * details. The only computed value is getColumnTotal, which adds a work's column amounts.
 */
package com.lorromex.stransapp.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * One settled (offline) reimbursement found by the query, with each dispatch work's column
 * amounts. Field names are the JSON keys of SELECTOFFLINEREIM.
 */
public class BZSelectBean {

    private String code;
    /**
     * Read as a JSON number; a missing key leaves 0.
     */
    private long createDate;
    private String remarks;
    private String totalAmount;
    private List<DispatchWorksBean> dispatchWorks;

    /**
     * The response must be a JSON array; keys without a matching field are ignored, and absent
     * keys leave null or 0.
     */
    public static List<BZSelectBean> getData(String response) {
        return new Gson().fromJson(response, new TypeToken<List<BZSelectBean>>() {
        }.getType());
    }

    public String getCode() {
        return code;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public List<DispatchWorksBean> getDispatchWorks() {
        return dispatchWorks;
    }

    public static class DispatchWorksBean implements Serializable {
        private String code;
        private List<ColumnAmountsBean> columnAmounts;

        public String getCode() {
            return code;
        }

        public List<ColumnAmountsBean> getColumnAmounts() {
            return columnAmounts;
        }

        /** The sum of the column amounts, rounded to the cent (doubles add 100.1 + 200.2 up to 300.29999999999995). */
        public double getColumnTotal() {
            // columnAmounts must be present, since the loop reads it without a null check; an
            // empty list gives 0.0.
            double total = 0;
            for (ColumnAmountsBean column : columnAmounts) {
                total = total + column.getColumnAmount();
            }
            // For 300.29999999999995, times 100 is 30029.999999999996, which Math.round makes
            // 30030; dividing by 100.0 gives 300.3.
            return Math.round(total * 100) / 100.0;
        }

        public static class ColumnAmountsBean implements Serializable {
            private String columnTitle;
            /**
             * A double here, so it can be summed directly; a missing key adds 0.
             */
            private double columnAmount;
            private List<ColumnDetailsBean> columnDetails;

            public String getColumnTitle() {
                return columnTitle;
            }

            public double getColumnAmount() {
                return columnAmount;
            }

            public List<ColumnDetailsBean> getColumnDetails() {
                return columnDetails;
            }

            public static class ColumnDetailsBean implements Serializable {
                private String detailTitle;
                /**
                 * Kept as the JSON string, and not used by getColumnTotal.
                 */
                private String datailAmount;

                public String getDetailTitle() {
                    return detailTitle;
                }

                public String getDatailAmount() {
                    return datailAmount;
                }
            }
        }
    }
}
