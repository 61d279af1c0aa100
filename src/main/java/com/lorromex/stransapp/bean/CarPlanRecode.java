/*
 * Keeps one scanned vin together with its wcode and a list of SonBean entries; all three are set
 * through the constructor and printed by toString.
 */
package com.lorromex.stransapp.bean;

import java.util.List;

/**
 *
 * 已扫描vin的记录
 */

public class CarPlanRecode {
    private String vin;
    private String wcode;
    private List<String> AL;
    private List<SonBean> mListSoList;





    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getWcode() {
        return wcode;
    }

    public void setWcode(String wcode) {
        this.wcode = wcode;
    }

    public List<SonBean> getmListSoList() {
        return mListSoList;
    }

    public void setmListSoList(List<SonBean> mListSoList) {
        this.mListSoList = mListSoList;
    }

    /**
     * AL is not a parameter here and no shown method assigns it, so it stays null after
     * construction.
     */
    public CarPlanRecode( String vin, String wcode,
                         List<SonBean> mListSoList) {
        this.vin = vin;
        this.wcode = wcode;
        this.mListSoList = mListSoList;
    }

    @Override
    public String toString() {
        // The list is printed through List.toString, which calls toString on each SonBean; AL is
        // not part of the output.
        return "CarPlanRecode [vin=" + vin + ", wcode=" + wcode + ", mListSoList="
                + mListSoList + "]";
    }
}
