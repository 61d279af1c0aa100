/*
 * Stand-in for Baidu's FaceSDKManager (com.baidu.idl.face.platform, not served on Maven Central):
 * the one shared FaceTracker that holds the app's face detection settings.
 */
package com.baidu.idl.face.platform;

public class FaceSDKManager {
    private static final FaceSDKManager INSTANCE = new FaceSDKManager();

    private final FaceTracker faceTracker = new FaceTracker();

    private FaceSDKManager() {
    }

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public FaceTracker getFaceTracker() {
        return faceTracker;
    }
}
