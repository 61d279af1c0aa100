/*
 * Holds the app's custom permission name, built by appending the package name to a fixed prefix.
 */
package com.lorromex.stransapp;

public final class Manifest {
    public static final class permission {
        /** 自定义权限
         */
        public static final java.lang.String stransapp ="getui.permission.GetuiService."
                + "com.lorromex.stransapp";
    }
}
