package com.lorromex.stransapp.face.model;

/**
 * One registered face as the service reports it: whose it is (uid, the driver's ID card number,
 * and the userInfo stored with it), its group, and for a compared picture the similarity score
 * (0..100) and the liveness of the picture (0..1).
 */
public class FaceModel {
    private final String uid;
    private final String userInfo;
    private final String groupID;
    /**
     * Both values are 0 when the service left them out, so a missing value looks the same as a
     * real zero.
     */
    private final double score;
    private final double faceliveness;

    public FaceModel(String uid, String userInfo, String groupID, double score, double faceliveness) {
        this.uid = uid;
        this.userInfo = userInfo;
        this.groupID = groupID;
        this.score = score;
        this.faceliveness = faceliveness;
    }

    public String getUid() {
        return uid;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public String getGroupID() {
        return groupID;
    }

    public double getScore() {
        return score;
    }

    public double getFaceliveness() {
        return faceliveness;
    }
}
