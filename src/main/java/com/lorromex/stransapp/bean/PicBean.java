/*
 * Pairs an Android Bitmap with a string named acount; the constructor sets both, the getters and
 * setters read or replace them, and the bitmap reference is stored as given.
 */
package com.lorromex.stransapp.bean;

import android.graphics.Bitmap;

public class PicBean {
    private Bitmap bitmap;
    private String acount;

    public PicBean(Bitmap bitmap, String acount) {
        this.bitmap = bitmap;
        this.acount = acount;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getAcount() {
        return acount;
    }

    public void setAcount(String acount) {
        this.acount = acount;
    }
}
