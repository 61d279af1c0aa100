/*
 * Maps the short status codes of a shipping task to Chinese display texts, with lookups built on
 * the declared constants. getDisplay(String) scans values() in declaration order and returns the
 * text of the first constant whose code equals the argument, or an empty string if none does.
 * getDisplays turns every constant into one object-shaped string. Each code here is distinct, so
 * the lookup result does not depend on declaration order.
 */
package com.lorromex.stransapp.enums;

/**
 * 待运单相关状态
 */
public enum ShipTaskStatus {
    WAITINGTAKE("W", "等待接受"),

    WCHANGETRANS("N", "质损确认中"),

    ACCEPTLIST("L", "接单"),
    WSHIPTRANS("WT", "等待转运"),
    COMPLETEDTRANS("T", "已转运"),
    START("S", "出发"),
    INTRANSIT("I", "在途"),
    FINISH("F", "完成"),
    QUALITYF("Q", "质量交接完成"),
    CHANGETRANS("CT", "已换车"),
    NOMASSLOSSTRANS("NL", "无质损发车"),
    MASSLOSSTRANS("ML", "质损发车"),
    WAITINGREFUSING("R", "等待拒绝"),
    ARRIVE("G", "到达"),
    MASSLOSSTOCONFIRM("MC", "质损待确认"),
    COLLECT("CL", "已收车"),
    DESTCOLLECT("Z", "已交车"),
    CANCEL("C", "取消");

    private String flag;
    private String desc;

    ShipTaskStatus(String flag, String desc) {
        this.flag = flag;
        this.desc = desc;
    }

    public String getValue() {
        return flag;
    }

    public String getDisplay() {
        return this.desc;
    }

    /**
     * Returns the first declared constant, WAITINGTAKE, so moving another constant to the top
     * changes this result.
     */
    public static ShipTaskStatus getInstance() {
        if (values() == null || values().length == 0) return null;
        return values()[0];
    }

    /**
     * @param flag 标记
     * @return 获取描述
     */
    public static String getDisplay(String flag) {

        String ret = "";

        // Trimming only decides emptiness; the comparison below uses the untrimmed flag, so " W"
        // yields "" while "W" yields "等待接受".
        if (flag == null || "".equals(flag.trim())) {
            return ret;
        }

        ShipTaskStatus[] items = ShipTaskStatus.values();

        for (ShipTaskStatus state : items) {
            if (flag.equals(state.flag)) {
                ret = state.desc;
                break;
            }
        }

        return ret;
    }

    public static String getDisplays(String flag) {

        StringBuilder ret = new StringBuilder();

        if (flag == null || "".equals(flag.trim())) {
            return ret.toString();
        }

        ShipTaskStatus[] typeList = ShipTaskStatus.values();

        if (typeList.length > 0) {

            ret.append("{");
            for (ShipTaskStatus type : typeList) {
                ret.append("\"d");
                ret.append(type.flag);
                ret.append("\":");
                ret.append("\"");
                ret.append(type.desc);
                ret.append("\",");
            }
            // Drops the comma left after the final entry, so the result ends in "dC":"取消" followed
            // by the closing brace. The flag only has to be non-blank; its value is not otherwise
            // read.
            ret = new StringBuilder(ret.substring(0, ret.toString().lastIndexOf(',')));
            ret.append("}");

        }

        return ret.toString();
    }

}
