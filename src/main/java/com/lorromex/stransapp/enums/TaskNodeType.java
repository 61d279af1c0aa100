/*
 * Lists the node events a task passes through, such as acceptance, departure, arrival, inspection,
 * loading and handover, each with a short code and a Chinese display text. Every TASK_NODE_* value
 * in TypeConstants has a constant here with the same code. So strings built from those constants
 * can be resolved with getDisplay(String), which returns the matching text or an empty string.
 * getDisplays exports all entries as one object-shaped string.
 */
package com.lorromex.stransapp.enums;

/**
 * 任务节点状态
 */

public enum TaskNodeType {

    ACCEPT("P", "接受任务"),

    TRANSFER("T", "质损上报"),

    START("S", "出发"),

    FUSINGTASK("FT", "拒绝任务"),
    FINISH("F", "完成"),
    WARRIVE("A", "目的地到达"),

    WSHIARRIVE("W", "起运地到达"),

    SRCARRIVESELF("SS", "起运地在途(内)"),

    DESTARRIVESELF("DD", "目的地在途(内)"),

    DESTLEAVESELF("DS", "目的地离开"),

    SRCDEPARTSELF("SD", "起运地离开"),

    TOGETHERCOLLECT("G", "收车"),

    TRANSSHIPMENT("E", "转运"),

    DESTCOLLECT("Z", "交车"),

    SRCARRIVE("V", "起运地在途"),

    DESTTRANSIT("D", "目的地在途"),

    DESTCOLLECTING("ZI", "交车中"),

    VALIDATEING("VI", "验车中"),

    TRUCKLOADING("TI", "装车中"),

    DESTROYRECEIPT("R", "交单"),
    TOSCAN("TS", "待扫描"),

    GETFUSINGTASK("GF", "拒绝任务审核通过"),

    NORFUSINGTASK("NF", "拒绝任务审核不通过"),

    GETAPPROVED("GD", "转运审核通过"),

    NOTAPPROVED("TD", "转运审核不通过"),

    WCHANGETRANS("TR", "质损处理中"),
    DESTROYRECEIPTING("DR", "交单中");

    private String flag;
    private String desc;

    TaskNodeType(String flag, String desc) {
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
     * Returns ACCEPT because it is declared first.
     */
    public static TaskNodeType getInstance() {
        if (values() == null || values().length == 0) return null;
        return values()[0];
    }

    /**
     * @param flag 标记
     * @return 获取描述
     */
    public static String getDisplay(String flag) {

        String ret = "";

        // Node codes produced by TaskInfo, e.g. "ZI" for status "AF", resolve here to "交车中". A
        // code with no constant, or a null or blank one, gives "".
        if (flag == null || "".equals(flag.trim())) {
            return ret;
        }

        TaskNodeType[] items = TaskNodeType.values();

        for (TaskNodeType state : items) {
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

        TaskNodeType[] typeList = TaskNodeType.values();

        if (typeList.length > 0) {

            ret.append("{");
            for (TaskNodeType type : typeList) {
                ret.append("\"d");
                ret.append(type.flag);
                ret.append("\":");
                ret.append("\"");
                ret.append(type.desc);
                ret.append("\",");
            }
            // Removes the trailing comma after the last entry "dDR":"交单中", so the object closes
            // with that pair.
            ret = new StringBuilder(ret.substring(0, ret.toString().lastIndexOf(',')));
            ret.append("}");

        }

        return ret.toString();
    }
}
