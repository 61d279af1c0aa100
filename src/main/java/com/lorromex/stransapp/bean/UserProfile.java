/*
 * Holds process-wide static values that any code can read or overwrite directly.
 */
package com.lorromex.stransapp.bean;

public class UserProfile {
    public static String did;
    public static String dpw;
    public static String isSecret;
    public static int check;
    public static String opType;
    public static String codeLogin;
}
