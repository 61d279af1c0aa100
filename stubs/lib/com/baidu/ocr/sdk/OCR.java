/*
 * Stand-in for Baidu OCR's OCR entry point (com.baidu.ocr.sdk, not served on Maven Central). The
 * real recognition is a Baidu cloud service, which this project cannot reach, so: initAccessToken
 * hands back a local token at once, and recognizeIDCard checks the image file on a worker thread
 * and then always reports onError, which the callers treat as "fill the fields in by hand". Own
 * code.
 */
package com.baidu.ocr.sdk;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;

import java.io.File;

public class OCR {
    private static OCR instance;

    private OCR() {
    }

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) instance = new OCR();
        return instance;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        // Called at once on the caller's thread, without any network request.
        listener.onResult(new AccessToken("local-no-ocr-service"));
    }

    public void recognizeIDCard(final IDCardParams params, final OnResultListener<IDCardResult> listener) {
        new Thread(() -> {
            File image = params.getImageFile();
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            if (image != null && image.isFile()) BitmapFactory.decodeFile(image.getPath(), bounds);
            if (bounds.outWidth <= 0) {
                listener.onError(new OCRError("无法读取身份证图片: " + image));
            } else {
                listener.onError(new OCRError("身份证识别服务不可用，请手动填写"));
            }
        }, "ocr-idcard").start();
    }
}
