/*
 * Decodes a JSON array of objects into beans through getData. Each object pairs a customerId with
 * a list of vinRule strings.
 */
package com.lorromex.stransapp.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class VinRuleBean {

    private int customerId;
    private List<String> vinRule;

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public List<String> getVinRule() {
        return vinRule;
    }

    public void setVinRule(List<String> vinRule) {
        this.vinRule = vinRule;
    }

    /**
     * Uses a TypeToken for the full generic list type. A JSON vinRule array becomes a
     * List<String>, and a missing one stays null.
     */
    public static List<VinRuleBean> getData(String result) {
        GsonBuilder gsonbuilder = new GsonBuilder();
        Gson so = gsonbuilder.create();
        Type type = new TypeToken<List<VinRuleBean>>() {
        }.getType();
        List<VinRuleBean> list = so.fromJson(result, type);
        return list;
    }
}
