/*
 * Stand-in for Baidu OCR's IDCardResult (com.baidu.ocr.sdk, not served on Maven Central): the
 * fields read off an identity card, each used through toString() (birthday as "yyyyMMdd"). This
 * project's OCR never produces one, since no recognition service is reachable.
 */
package com.baidu.ocr.sdk.model;

public class IDCardResult {
    private final String idNumber, gender, name, birthday;

    public IDCardResult(String idNumber, String gender, String name, String birthday) {
        this.idNumber = idNumber;
        this.gender = gender;
        this.name = name;
        this.birthday = birthday;
    }

    public Object getIdNumber() {
        return idNumber;
    }

    public Object getGender() {
        return gender;
    }

    public Object getName() {
        return name;
    }

    public Object getBirthday() {
        return birthday;
    }
}
