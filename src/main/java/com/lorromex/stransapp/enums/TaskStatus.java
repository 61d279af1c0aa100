/*
 * Names the overall states of a task with short codes and display texts. Many of these codes
 * appear as TASK_STATUS_* constants in TypeConstants that TaskInfo switches on; for example, "SF"
 * shows as "验车中". Lookup and export follow the same scan over values() as the other enums,
 * returning "" for null, blank or unknown codes.
 */
package com.lorromex.stransapp.enums;

/**
 * 任务状态
 */

public enum TaskStatus {

    WAITINGTAKE("W", "等待接单"),

    ACCEPTLIST("L", "起运地在途"),

    WAITINGREFUSING("R", "等待拒绝"),

    REFUSED("FJ", "已拒绝任务"),

    TOSCAN("TS", "待扫描"),

    ARRIVE("AF", "交车中"),

    SHIPARRIVE("SF", "验车中"),

    TRUCKLOADING("TL", "装车中"),

    WAITINGTRANSFER("E", "等待转运"),

    INTRANSIT("I", "目的地在途"),

    COMPLETEDTRANS("T", "已转运"),

    CANCEL("C", "取消"),

    FINISH("F", "交单中"),

    ISINSHIPARRIVE("SA", "起运地在途内"),

    ISINDESTARRIVE("SD", "目的地在途内"),

    WCHANGETRANS("N", "质损处理中"),

    DESTROYRECEIPT("D", "完成"),
    WETINGDISPAtCH("WD", "待分配"),

    WETINGEVALUATION("VE", "待评价");

    private String flag;
    private String desc;

    TaskStatus(String flag, String desc) {
        this.flag = flag;
        this.desc = desc;
    }

    public String getValue() {
        return flag;
    }

    public String getDisplay() {
        return this.desc;
    }

    public static TaskStatus getInstance() {
        if (values() == null || values().length == 0) return null;
        return values()[0];
    }

    public static String getDisplay(String flag) {

        String ret = "";

        if (flag == null || "".equals(flag.trim())) {
            return ret;
        }

        TaskStatus[] items = TaskStatus.values();

        for (TaskStatus state : items) {
            // The comparison is exact and case-sensitive, so "sf" does not match SHIPARRIVE.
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

        TaskStatus[] typeList = TaskStatus.values();

        if (typeList.length > 0) {

            ret += "{";
            for (TaskStatus type : typeList) {
                ret += "\"d" + type.flag + "\":" + "\"" + type.desc + "\",";
            }
            // Cuts off the comma after the final "dVE":"待评价" entry before the closing brace is
            // appended.
            ret = ret.substring(0, ret.lastIndexOf(','));
            ret += "}";

        }

        return ret;
    }

    /**
     * Returns a new zero-length array on each call, independent of the constants.
     */
    public static String[] getA() {
        return new String[]{};
    }
}
