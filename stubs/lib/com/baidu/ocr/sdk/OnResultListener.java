/*
 * Stand-in for Baidu OCR's OnResultListener (com.baidu.ocr.sdk, not served on Maven Central): the
 * callback of an OCR call, with its result or its error.
 */
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

public interface OnResultListener<T> {
    void onResult(T result);

    void onError(OCRError error);
}
