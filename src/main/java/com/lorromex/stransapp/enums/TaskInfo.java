package com.lorromex.stransapp.enums;

/**
 * 运输状态
 */

public abstract class TaskInfo implements TypeConstants {

    /**
     * Task statuses are the TASK_STATUS_* codes from TypeConstants, not node types.
     */
    public String getTaskStatus() {
        return mTaskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.mTaskStatus = taskStatus;
    }

    protected String mTaskStatus;

    /**
     * This is for task status, don't use it for task node type.
     *
     * @param taskStatus the task status
     * @return the task node type,
     * @throws IllegalArgumentException if the task status has no matching node type
     */
  public static String getTaskNodeTypeByTaskStatus(String taskStatus) throws IllegalArgumentException {
    // A null status makes the switch throw NullPointerException, which is not caught by
    // needLocationInformation.
    switch (taskStatus) {
      case TASK_STATUS_HANDING_OVER:
        return TASK_NODE_DEST_PART_HANDOVER;
      case TASK_STATUS_TOSCAN:
        return TASK_NODE_TOSCAN;
      case TASK_STATUS_SRC_ON_WAY:
        return TASK_NODE_SRC_ON_WAY;
      case TASK_STATUS_QUALITY_CHECK:
        return TASK_NODE_VALIDATING;
      case TASK_STATUS_TRUCKLOADING:
        return TASK_NODE_TRUCKLOADING;
      case TASK_STATUS_IS_IN_SRC_ON_WAY:
        return TASK_NODE_SRC_ARRIVE_SELF;
      case TASK_STATUS_IS_IN_DEST_ON_WAY:
        return TASK_NODE_DEST_ARRIVE_SELF;
      case TASK_STATUS_DAMAGE_CONFIRMING:
        return TASK_NODE_DAMAGE_CONFIRMING;
      case TASK_STATUS_DEST_ON_WAY:
        return TASK_NODE_DEST_ON_WAY;
      // Statuses such as waiting, cancel or finish have no node type and land here.
      default:
        throw new IllegalArgumentException("Task status is wrong: " + taskStatus);
    }
  }

    /**
     * @param taskStatus the initial task status
     */
    protected TaskInfo(String taskStatus) {
        mTaskStatus = taskStatus;
    }

    /**
     * This is for task status, don't use it for task node type.
     *
     * @return the task node type.
     */
    public String getTaskNodeTypeByTaskStatus() throws IllegalArgumentException {
        return getTaskNodeTypeByTaskStatus(mTaskStatus);
    }

    /**
     * True only for the three statuses on the destination leg: in transit, inside the destination
     * area and handing over.
     */
    protected boolean typeIsDestination() {
        switch (mTaskStatus) {
            case TASK_STATUS_DEST_ON_WAY:
            case TASK_STATUS_IS_IN_DEST_ON_WAY:
            case TASK_STATUS_HANDING_OVER:
                return true;
            default:
                return false;
        }
    }

    /**
     * A status needs location data exactly when it maps to a node type, so adding a case to the
     * switch also changes this answer.
     */
    public boolean needLocationInformation() {
        try {
            getTaskNodeTypeByTaskStatus();
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    protected static boolean needLocationInformation(String taskStaus) {
        try {
            getTaskNodeTypeByTaskStatus(taskStaus);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
