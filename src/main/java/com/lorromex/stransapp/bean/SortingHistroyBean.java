/*
 * Turns JSON array text into a list of SortingHistroyBean records, each carrying its own list of
 * CheckRecordsBean entries, and exposes every field through plain getters and setters. getData
 * builds a Gson instance and captures the generic list type with a TypeToken. Gson then fills the
 * fields by reflection, matching each JSON key to a field name exactly.
 */
package com.lorromex.stransapp.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class SortingHistroyBean {

    private String checkTypeCode;
    private String checkTypeName;
    private int createOp;
    /**
     * A long, so 64-bit values parse without overflow; it stays 0 when the JSON has no createTime
     * key.
     */
    private long createTime;
    private int id;
    private String isCenterShaft;
    /**
     * Gson matches the key isDisbled spelled exactly as this field, so correcting the spelling
     * here would silently stop the value from being read.
     */
    private int isDisbled;
    private int lastModiOp;
    private long lastModiTime;
    /**
     * Gson binds by field name, so JSON key isShowing fills this field. The accessors are named
     * isShowing/setShowing, and a missing key leaves the value false.
     */
    private boolean isShowing;

    private List<CheckRecordsBean> checkRecords;

    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean showing) {
        isShowing = showing;
    }

    public String getCheckTypeCode() {
        return checkTypeCode;
    }

    public void setCheckTypeCode(String checkTypeCode) {
        this.checkTypeCode = checkTypeCode;
    }

    public String getCheckTypeName() {
        return checkTypeName;
    }

    public void setCheckTypeName(String checkTypeName) {
        this.checkTypeName = checkTypeName;
    }

    public int getCreateOp() {
        return createOp;
    }

    public void setCreateOp(int createOp) {
        this.createOp = createOp;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIsCenterShaft() {
        return isCenterShaft;
    }

    public void setIsCenterShaft(String isCenterShaft) {
        this.isCenterShaft = isCenterShaft;
    }

    public int getIsDisbled() {
        return isDisbled;
    }

    public void setIsDisbled(int isDisbled) {
        this.isDisbled = isDisbled;
    }

    public int getLastModiOp() {
        return lastModiOp;
    }

    public void setLastModiOp(int lastModiOp) {
        this.lastModiOp = lastModiOp;
    }

    public long getLastModiTime() {
        return lastModiTime;
    }

    public void setLastModiTime(long lastModiTime) {
        this.lastModiTime = lastModiTime;
    }

    public List<CheckRecordsBean> getCheckRecords() {
        return checkRecords;
    }

    public void setCheckRecords(List<CheckRecordsBean> checkRecords) {
        this.checkRecords = checkRecords;
    }

    /**
     * Static nested, so Gson can build it without an outer instance. Its checkTypeName, id and
     * isCenterShaft are separate copies from the parent's fields of the same names.
     */
    public static class CheckRecordsBean {


        private String checkContent;
        private String checkStatus;
        private String checkTypeName;
        private int id;
        private String isCenterShaft;

        public String getCheckContent() {
            return checkContent;
        }

        public void setCheckContent(String checkContent) {
            this.checkContent = checkContent;
        }

        public String getCheckStatus() {
            return checkStatus;
        }

        public void setCheckStatus(String checkStatus) {
            this.checkStatus = checkStatus;
        }

        public String getCheckTypeName() {
            return checkTypeName;
        }

        public void setCheckTypeName(String checkTypeName) {
            this.checkTypeName = checkTypeName;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getIsCenterShaft() {
            return isCenterShaft;
        }

        public void setIsCenterShaft(String isCenterShaft) {
            this.isCenterShaft = isCenterShaft;
        }
    }


    /**
     * Returns null when result is null or empty. It throws JsonSyntaxException on malformed JSON
     * or when the top level is not an array. Keys absent from an element leave that field at its
     * default, for example 0 for id and null for checkRecords.
     */
    public static List<SortingHistroyBean> getData(String result) {
        // A builder with no options behaves like a default Gson, so no naming policy applies and
        // field names are matched exactly.
        GsonBuilder gsonbuilder = new GsonBuilder();
        Gson so = gsonbuilder.create();
        // The anonymous TypeToken subclass keeps the element type SortingHistroyBean available at
        // runtime despite erasure; passing List.class instead would leave Gson unable to build the
        // elements as SortingHistroyBean.
        Type type = new TypeToken<List<SortingHistroyBean>>() {
        }.getType();
        List<SortingHistroyBean> maps = so.fromJson(result, type);
        return maps;

    }
}
