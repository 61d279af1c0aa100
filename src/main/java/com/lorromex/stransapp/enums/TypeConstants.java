/*
 * Collects the string codes used for task statuses, task node events, load types and a few list
 * categories, as plain compile-time constants. TaskInfo implements this interface so it can read
 * them unqualified and use them as switch case labels, which works only because each one is a
 * literal. TASK_STATUS_* values reappear as TaskStatus codes and TASK_NODE_* values as
 * TaskNodeType codes, so a change here has to be mirrored in the matching enum.
 */
package com.lorromex.stransapp.enums;

public interface TypeConstants {

    /*Task Status*/
    public static final String TASK_STATUS_WAITING = "W";
    public static final String TASK_STATUS_WAITING_REFUSING = "R";
    /**
     * "TS" is also TASK_NODE_TOSCAN, so TaskInfo maps this status to a node with the same string.
     */
    public static final String TASK_STATUS_TOSCAN = "TS";//待扫描
    public static final String TASK_STATUS_WAITING_TRANSFER = "E";
    public static final String TASK_STATUS_DEST_ON_WAY = "I";
    public static final String TASK_STATUS_COMPLETEDTRANS = "T";
    public static final String TASK_STATUS_CANCEL = "C";
    public static final String TASK_STATUS_IS_IN_SRC_ON_WAY = "SA";
    /**
     * The same "SD" string also serves as TASK_NODE_SRC_LEAVE_SELF, so a raw code can only be read
     * once it is known to be a status or a node.
     */
    public static final String TASK_STATUS_IS_IN_DEST_ON_WAY = "SD";
    public static final String TASK_STATUS_SRC_ON_WAY = "L";
    /**
     * The statuses mapped by TaskInfo.getTaskNodeTypeByTaskStatus must stay pairwise distinct,
     * because Java rejects duplicate case labels. In that mapping, "AF" goes to node "ZI" and "I"
     * goes to "D".
     */
    public static final String TASK_STATUS_HANDING_OVER = "AF";
    public static final String TASK_STATUS_QUALITY_CHECK = "SF";
    public static final String TASK_STATUS_DAMAGE_CONFIRMING = "N";
    public static final String TASK_STATUS_TRUCKLOADING="TL";
    public static final String TASK_WAITING_SCAN ="SW";
    public static final String TASK_STATUS_FUSINGTASK="FG";
    public static final String TASK_STATUS_HANDED="F";                                  //交接完成,交单完成
    public static final String TASK_STATUS_FINISH = "D";                                //完成
    public static final String TASK_TYPE_PRE_LOAD = "PL"; //质损未确认
    public static final String TASK_TYPE_NORMAL_LOAD = "NL";//质损确认

    /*Task Node Type*/
    public static final String TASK_NODE_TRANSFER_GRANDED="GD";                 //转运任务审核通过
    public static final String TASK_NODE_TRANSFER_REFUSED="TD";                 //转运任务审核不通过
    public static final String TASK_NODE_REFUSE_TASK_GRANDED="GF";                 //拒绝任务审核通过
    public static final String TASK_NODE_REFUSE_TASK_REFUSED="NF";                 //拒绝任务审核不通过
    public static final String TASK_NODE_ACCEPT = "P";                          //点击接单
    public static final String TASK_NODE_DAMAGE_CONFIRMING = "TR";              //质损处理中
    public static final String TASK_NODE_VALIDATING = "VI";
    public static final String TASK_NODE_TRUCKLOADING="TI";                     //装车中
    public static final String TASK_NODE_TOSCAN="TS";                           //待扫描
    public static final String TASK_NODE_FINISH = "F";                          //完成
    public static final String TASK_NODE_DEST_ARRIVE = "A";                     //目的地到达
    public static final String TASK_NODE_REPORT_DAMAGE="T";                     //质损上报
    public static final String TASK_NODE_START="S";                             //出发
    public static final String TASK_NODE_TOGETHER_TAKING="G";                   //接口中收车的Other值
    public static final String TASK_NODE_DEST_ON_WAY = "D";                     //目的地在途
    public static final String TASK_NODE_SRC_ON_WAY = "V";                      //起运地在途
    public static final String TASK_NODE_DEST_PART_HANDOVER = "ZI";             //交车中
    /**
     * "E" also names TASK_STATUS_WAITING_TRANSFER, and "F" is shared by TASK_NODE_FINISH and
     * TASK_STATUS_HANDED, so equal strings across the two groups are expected.
     */
    public static final String TASK_NODE_TRANSSHIPMENT = "E";                   //转运中
    public static final String TASK_NODE_DEST_HANDOVER = "Z";                   //交车
    public static final String TASK_NODE_DEST_ARRIVE_SELF = "DD";               //目的地在途（内）
    public static final String TASK_NODE_DEST_LEAVE_SELF = "DS";                //目的地离开
    public static final String TASK_NODE_SRC_LEAVE_SELF = "SD";                 //起运地离开
    public static final String TASK_NODE_REFUSE_TASK = "FT";                    //拒绝
    public static final String TASK_NODE_SRC_ARRIVE = "W";//起运地到达
    public static final String TASK_NODE_SRC_ARRIVE_SELF = "SS";//起运地在途内
    public static final String TASK_NODE_DEST_ROYRECEIPT = "R";//交单
    public static final String TASK_NODE_DEST_ROYRECEIPTING = "DR";//交单中

    /*Task Distribution Type*/
    public static final String TASK_DISTRIBUTION_ = "AT";                       //待分配

    /*Task Grab Order Type*/
    public static final String TASK_GRAB_ORDER_ = "FK";                         //抢单

    /*Task evaluation Type*/
    public static final String TASK_EVALUETION_ = "VE";                         //待评价
}
