/*
 * Models one question record, and the static getData decodes a JSON array of them. Gson matches
 * JSON keys to fields of the same name, including showTextRed and checkValue when the JSON carries
 * them. When those keys are absent, the two fields start as false and null until a setter changes
 * them.
 */
package com.lorromex.stransapp.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class VideoQuestionBean {

    /**
     * Uses an is-prefixed getter, the usual bean form for a boolean. It defaults to false after
     * decoding when the key is absent.
     */
    private boolean showTextRed;
    private String checkValue;
    private String answer;
    /**
     * Date fields are long, so large numeric JSON values fit. Their unit is as delivered.
     */
    private long createDate;
    private int createUser;
    private int id;
    private String isEnabled;
    private long lastUpdateDate;
    private int lastUpdateUser;
    private String questionTexamination;
    private int questionsNo;
    private String rightOrWrong;

    public boolean isShowTextRed() {
        return showTextRed;
    }

    public void setShowTextRed(boolean showTextRed) {
        this.showTextRed = showTextRed;
    }

    public String getCheckValue() {
        return checkValue;
    }

    public void setCheckValue(String checkValue) {
        this.checkValue = checkValue;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public int getCreateUser() {
        return createUser;
    }

    public void setCreateUser(int createUser) {
        this.createUser = createUser;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(String isEnabled) {
        this.isEnabled = isEnabled;
    }

    public long getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(long lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public int getLastUpdateUser() {
        return lastUpdateUser;
    }

    public void setLastUpdateUser(int lastUpdateUser) {
        this.lastUpdateUser = lastUpdateUser;
    }

    public String getQuestionTexamination() {
        return questionTexamination;
    }

    public void setQuestionTexamination(String questionTexamination) {
        this.questionTexamination = questionTexamination;
    }

    public int getQuestionsNo() {
        return questionsNo;
    }

    public void setQuestionsNo(int questionsNo) {
        this.questionsNo = questionsNo;
    }

    public String getRightOrWrong() {
        return rightOrWrong;
    }

    public void setRightOrWrong(String rightOrWrong) {
        this.rightOrWrong = rightOrWrong;
    }

    public static List<VideoQuestionBean> getData(String result) {
        // The builder gets no options, so the resulting Gson behaves like new Gson().
        GsonBuilder gsonbuilder = new GsonBuilder();
        Gson so = gsonbuilder.create();
        // The anonymous TypeToken subclass keeps the full List<VideoQuestionBean> type, which a
        // plain class literal would lose to erasure. Without it, Gson could not know the element
        // type and would not build VideoQuestionBean objects. A JSON array of two objects yields a
        // list of two beans in the same order. Malformed JSON makes Gson throw
        // JsonSyntaxException.
        Type type = new TypeToken<List<VideoQuestionBean>>() {
        }.getType();
        List<VideoQuestionBean> list = so.fromJson(result, type);
        return list;
    }

}
