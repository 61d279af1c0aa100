package com.lorromex.stransapp.tools;

import com.lorromex.stransapp.bean.WordPlan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** One password rule as an HTML line: green once met, grey while not. */
    public static String getColor(String text, boolean met) {
        return "<font color='" + (met ? "#1AAD19" : "#999999") + "'>" + text + "</font><br/>";
    }

    /**
     * The rules, each marked met (isRef) when the password matches its regular expression; null
     * when there are no rules.
     */
    public static List<WordPlan> passWordCompar(String password, List<WordPlan> rules) {
        if (rules == null) {
            return null;
        }
        List<WordPlan> result = new ArrayList<>();
        for (WordPlan rule : rules) {
            // find() needs the expression to match anywhere in the password, not the whole of it.
            // A rule without an expression is never met. The password must not be null.
            boolean met = rule.getRegular() != null && Pattern.compile(rule.getRegular()).matcher(password).find();
            // New entries are made, so the given rules keep their own flags.
            result.add(new WordPlan(rule.getDisplay(), rule.getRegular(), met));
        }
        return result;
    }
}
