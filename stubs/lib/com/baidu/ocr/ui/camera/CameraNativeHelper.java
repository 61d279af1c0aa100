/*
 * Stand-in for Baidu OCR's CameraNativeHelper (com.baidu.ocr.ui, not served on Maven Central). The
 * real one frees a native image-quality library; this project's CameraActivity loads none, so
 * there is nothing to release.
 */
package com.baidu.ocr.ui.camera;

public class CameraNativeHelper {
    private CameraNativeHelper() {
    }

    public static void release() {
    }
}
