/*
 * Holds the four arrival and handover codes of a sub-warehouse with their display texts, using the
 * same code-to-text lookup and object-string export as the other status enums.
 */
package com.lorromex.stransapp.enums;

/**
 * 待运单相关状态
 */
public enum SubWareStatus {
    NOARRIVE("N", "未到达"),

    START("S", "出发"),

    QUALITYF("Q", "质量交接完成"),
    SHIPARRIVE("SF", "起运地到达");

    private String flag;
    private String desc;

    SubWareStatus(String flag, String desc) {
        this.flag = flag;
        this.desc = desc;
    }

    public String getValue() {
        return flag;
    }

    public String getDisplay() {
        return this.desc;
    }

    public static SubWareStatus getInstance() {
        if (values() == null || values().length == 0) return null;
        return values()[0];
    }

    public static String getDisplay(String flag) {

        String ret = "";

        // A null or blank flag returns "" at once; otherwise "SF" yields "起运地到达", and an unknown
        // code such as "X" also ends as "".
        if (flag == null || "".equals(flag.trim())) {
            return ret;
        }

        SubWareStatus[] items = SubWareStatus.values();

        for (SubWareStatus state : items) {
            if (flag.equals(state.flag)) {
                ret = state.desc;
                break;
            }
        }

        return ret;
    }

    public static String getDisplays(String flag) {

        String ret = "";

        if (flag == null || "".equals(flag.trim())) {
            return ret;
        }

        SubWareStatus[] typeList = SubWareStatus.values();

        if (typeList.length > 0) {

            // For any non-blank flag the result is
            // {"dN":"未到达","dS":"出发","dQ":"质量交接完成","dSF":"起运地到达"}, with each code prefixed by d and
            // no escaping applied to the texts.
            ret += "{";
            for (SubWareStatus type : typeList) {
                ret += "\"d" + type.flag + "\":" + "\"" + type.desc + "\",";
            }
            ret = ret.substring(0, ret.lastIndexOf(','));
            ret += "}";

        }

        return ret;
    }
}
