/*
 * Gson builds the check types and their items from a JSON array. isShowing and bitmap are
 * transient, so Gson neither reads nor writes them: after parsing they are false and null.
 * checkStatus and remark are filled from the JSON and then replaced through their setters as the
 * driver answers.
 */
package com.lorromex.stransapp.bean;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A check type of the daily vehicle inspection with its items, as NEWGETCHECKLIST gives them; the
 * driver's answers (status, remark, photo) are kept on the items.
 */
public class SortingBean {
    private int id;
    private String checkTypeName;
    private List<CheckContentsBean> checkContents;
    /** Local display flag: whether the type's items are expanded. */
    private transient boolean isShowing;

    /**
     * The response must be a JSON array; unknown keys are ignored.
     */
    public static List<SortingBean> getData(String result) {
        return new Gson().fromJson(result, new TypeToken<List<SortingBean>>() {
        }.getType());
    }

    public int getId() {
        return id;
    }

    public String getCheckTypeName() {
        return checkTypeName;
    }

    public List<CheckContentsBean> getCheckContents() {
        return checkContents;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean showing) {
        isShowing = showing;
    }

    /**
     * One inspection item; the screen keeps the driver's answer on it until submission.
     */
    public static class CheckContentsBean {
        private int id;
        private String checkContent;
        private String checkStatus;
        private String remark;
        /**
         * Held only in memory: null until setBitmap, and lost when the list is parsed again.
         */
        private transient Bitmap bitmap;

        public int getId() {
            return id;
        }

        public String getCheckContent() {
            return checkContent;
        }

        public String getCheckStatus() {
            return checkStatus;
        }

        public void setCheckStatus(String checkStatus) {
            this.checkStatus = checkStatus;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }
}
