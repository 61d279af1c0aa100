package com.lorromex.stransapp.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * One reimbursement whose amounts wait for the driver's confirmation: per dispatch work, the
 * amount of each column (toll, fuel...) with the granted and the applied-for amount of each
 * detail. Field names are the JSON keys of SELECTREIMBURSEMENT (type "amount").
 */
public class BaoZhangConfirmBean {

    private int id;
    private String code;
    private long createDate;
    private String describe;
    /**
     * Amounts here are kept as the text sent and are never summed in this class.
     */
    private String reimbursementMoney;
    private List<DispatchWorksBean> dispatchWorks;

    /**
     * The response must be a JSON array. Gson gives null for an empty response.
     */
    public static List<BaoZhangConfirmBean> getData(String response) {
        return new Gson().fromJson(response, new TypeToken<List<BaoZhangConfirmBean>>() {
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

    public String getReimbursementMoney() {
        return reimbursementMoney;
    }

    public List<DispatchWorksBean> getDispatchWorks() {
        return dispatchWorks;
    }

    /**
     * Serializable, unlike the outer bean, so a work and its columns can be passed as an extra.
     */
    public static class DispatchWorksBean implements Serializable {
        private String code;
        private String money;
        /** The code of the reimbursement this work belongs to; confirming sends it. */
        private String reimbursementCode;
        private List<ColumnAmountsBean> columnAmounts;

        public String getCode() {
            return code;
        }

        public String getMoney() {
            return money;
        }

        public String getReimbursementCode() {
            return reimbursementCode;
        }

        public List<ColumnAmountsBean> getColumnAmounts() {
            return columnAmounts;
        }

        public static class ColumnAmountsBean implements Serializable {
            private String columnTitle;
            /**
             * A string here, while the settled bean reads the same key as a double. Compare the
             * two with care.
             */
            private String columnAmount;
            private List<ColumnDetailsBean> columnDetails;

            public String getColumnTitle() {
                return columnTitle;
            }

            public String getColumnAmount() {
                return columnAmount;
            }

            public List<ColumnDetailsBean> getColumnDetails() {
                return columnDetails;
            }

            public static class ColumnDetailsBean implements Serializable {
                private String detailTitle;
                /** The granted amount (the key is spelt so). */
                private String datailAmount;
                /**
                 * The applied-for amount. It may differ from the granted amount beside it.
                 */
                private String applyForAmount;

                public String getDetailTitle() {
                    return detailTitle;
                }

                /**
                 * Returns the granted amount. The name must stay in step with the JSON key.
                 */
                public String getDatailAmount() {
                    return datailAmount;
                }

                public String getApplyForAmount() {
                    return applyForAmount;
                }
            }
        }
    }
}
