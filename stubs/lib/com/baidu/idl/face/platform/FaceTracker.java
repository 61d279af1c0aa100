/*
 * Stand-in for the face tracker of Baidu's face SDK (com.baidu.idl.face.platform, not served on
 * Maven Central): holds the detection settings fragment3 makes. Nothing here detects faces.
 */
package com.baidu.idl.face.platform;

public class FaceTracker {
    private int minFaceSize;
    private boolean checkQuality, verifyLive;
    private int[] eulerAngleThresholds = new int[3];

    public void set_min_face_size(int size) {
        minFaceSize = size;
    }

    public void set_isCheckQuality(boolean check) {
        checkQuality = check;
    }

    /** Largest yaw, pitch and roll (degrees) a face may have. */
    public void set_eulur_angle_thr(int yaw, int pitch, int roll) {
        eulerAngleThresholds = new int[] {yaw, pitch, roll};
    }

    public void set_isVerifyLive(boolean verify) {
        verifyLive = verify;
    }

    public int getMinFaceSize() {
        return minFaceSize;
    }

    public boolean isCheckQuality() {
        return checkQuality;
    }

    public int[] getEulerAngleThresholds() {
        return eulerAngleThresholds.clone();
    }

    public boolean isVerifyLive() {
        return verifyLive;
    }
}
