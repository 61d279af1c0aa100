/*
 * Parses a JSON array of provinces, each holding a nested list of cities, into objects a wheel
 * picker can show directly. Both levels implement IPickerViewData, so the picker takes its display
 * text from getPickerViewText: the province name at the first level and the city name at the
 * second. getData builds the list with Gson, which matches keys such as ProvinceName and CityLines
 * exactly.
 */
package com.lorromex.stransapp.activitygrab.bean;

import com.bigkoo.pickerview.model.IPickerViewData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 *
 * 省市区三级联动效果中省份的实体类
 */
public class ProvincesBean implements IPickerViewData{

    private String ProvinceName;
    private int ProvinceId;
    private String ProvinceCode;
    /**
     * Null when the key is absent, so code that builds the city column from it must handle a
     * province with no cities.
     */
    private List<CityLinesBean> CityLines;


    /**
     * Returns null for null or empty text and throws JsonSyntaxException for malformed JSON.
     * Cities are built as well because Gson follows the CityLines field type.
     */
    public static List<ProvincesBean> getData(String result){

        GsonBuilder gsonbuilder = new GsonBuilder();
        Gson so = gsonbuilder.create();
        Type type = new TypeToken<List<ProvincesBean>>(){}.getType();
        List<ProvincesBean> list = so.fromJson(result,type);
        return list;
    }

    public String getProvinceName() {
        return ProvinceName;
    }

    public void setProvinceName(String ProvinceName) {
        this.ProvinceName = ProvinceName;
    }

    public int getProvinceId() {
        return ProvinceId;
    }

    public void setProvinceId(int ProvinceId) {
        this.ProvinceId = ProvinceId;
    }

    public String getProvinceCode() {
        return ProvinceCode;
    }

    public void setProvinceCode(String ProvinceCode) {
        this.ProvinceCode = ProvinceCode;
    }

    public List<CityLinesBean> getCityLines() {
        return CityLines;
    }

    public void setCityLines(List<CityLinesBean> CityLines) {
        this.CityLines = CityLines;
    }

    /**
     * Returns null when the JSON had no ProvinceName, and the picker then gets null as this item's
     * text.
     */
    @Override
    public String getPickerViewText() {
        return ProvinceName;
    }

    /**
     * Each city holds ProvinceId as its own field, filled from the JSON and not from the enclosing
     * province.
     */
    public static class CityLinesBean implements IPickerViewData{

        private String CityCode;
        private int ProvinceId;
        private int CityId;
        private String CityName;
        public String getCityCode() {
            return CityCode;
        }

        public void setCityCode(String cityCode) {
            CityCode = cityCode;
        }

        public int getProvinceId() {
            return ProvinceId;
        }

        public void setProvinceId(int provinceId) {
            ProvinceId = provinceId;
        }

        public int getCityId() {
            return CityId;
        }

        public void setCityId(int cityId) {
            CityId = cityId;
        }

        public String getCityName() {
            return CityName;
        }

        public void setCityName(String cityName) {
            CityName = cityName;
        }

        /**
         * The picker's second-level text, which is null if the city JSON lacked CityName.
         */
        @Override
        public String getPickerViewText() {
            return CityName;
        }
    }
}
