/*
 * Gathers a captain's sign-up values in one mutable object: text fields for the account, the
 * person, the company and the bank, and four Bitmaps for the photos. Unlike DriverInfoBean it is
 * not Serializable, so it cannot go into an Intent as a Serializable extra. Its Bitmaps keep their
 * pixel data in memory as long as the object is reachable.
 */
package com.lorromex.stransapp.activitygrab.bean;
import android.graphics.Bitmap;

/**
 * A team captain's registration: account, person, company, bank and the four photos.
 */
public class RegisterCaptianBean {
    private String loginName;
    /**
     * Stored exactly as set; nothing in this class encodes it.
     */
    private String pwd;
    private String name;
    private String sex;
    private String phone;
    private String idCard;
    /**
     * Kept as text, like businessTime; nothing here parses a date.
     */
    private String birthDate;
    private String companyName;
    private String companyAbbreviation;
    private String companyAddress;
    private String companyPhone;
    /**
     * Both codes are text, so letters and leading zeros survive unchanged.
     */
    private String transCorpCode;
    private String unifySocialCode;
    private String legalRepresentative;
    private String legalPersonIdCard;
    /**
     * A String rather than a number, so a long account keeps every digit and any leading zeros.
     */
    private String bankAccount;
    private String bankOfDeposit;
    private String businessTime;
    /**
     * Each photo is held as a Bitmap reference; a setter replaces it without recycling the
     * previous one.
     */
    private Bitmap businessPhoto;
    private Bitmap facePhoto;
    private Bitmap idCardPhoto;
    private Bitmap legalPersonPhoto;

    public String getLoginName() {
        return loginName;
    }

    /**
     * Setters store values as given, null included; none of them validates.
     */
    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyAbbreviation() {
        return companyAbbreviation;
    }

    public void setCompanyAbbreviation(String companyAbbreviation) {
        this.companyAbbreviation = companyAbbreviation;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getCompanyPhone() {
        return companyPhone;
    }

    public void setCompanyPhone(String companyPhone) {
        this.companyPhone = companyPhone;
    }

    public String getTransCorpCode() {
        return transCorpCode;
    }

    public void setTransCorpCode(String transCorpCode) {
        this.transCorpCode = transCorpCode;
    }

    public String getUnifySocialCode() {
        return unifySocialCode;
    }

    public void setUnifySocialCode(String unifySocialCode) {
        this.unifySocialCode = unifySocialCode;
    }

    public String getLegalRepresentative() {
        return legalRepresentative;
    }

    public void setLegalRepresentative(String legalRepresentative) {
        this.legalRepresentative = legalRepresentative;
    }

    public String getLegalPersonIdCard() {
        return legalPersonIdCard;
    }

    public void setLegalPersonIdCard(String legalPersonIdCard) {
        this.legalPersonIdCard = legalPersonIdCard;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getBankOfDeposit() {
        return bankOfDeposit;
    }

    public void setBankOfDeposit(String bankOfDeposit) {
        this.bankOfDeposit = bankOfDeposit;
    }

    public String getBusinessTime() {
        return businessTime;
    }

    public void setBusinessTime(String businessTime) {
        this.businessTime = businessTime;
    }

    /**
     * Returns the same Bitmap object, not a copy, so a caller that recycles it also empties the
     * picture held here.
     */
    public Bitmap getBusinessPhoto() {
        return businessPhoto;
    }

    public void setBusinessPhoto(Bitmap businessPhoto) {
        this.businessPhoto = businessPhoto;
    }

    public Bitmap getFacePhoto() {
        return facePhoto;
    }

    public void setFacePhoto(Bitmap facePhoto) {
        this.facePhoto = facePhoto;
    }

    public Bitmap getIdCardPhoto() {
        return idCardPhoto;
    }

    public void setIdCardPhoto(Bitmap idCardPhoto) {
        this.idCardPhoto = idCardPhoto;
    }

    public Bitmap getLegalPersonPhoto() {
        return legalPersonPhoto;
    }

    public void setLegalPersonPhoto(Bitmap legalPersonPhoto) {
        this.legalPersonPhoto = legalPersonPhoto;
    }
}
