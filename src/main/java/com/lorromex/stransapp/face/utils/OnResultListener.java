package com.lorromex.stransapp.face.utils;

import com.lorromex.stransapp.face.exception.FaceError;

/** The answer of a face service call, given on the main thread. */
public interface OnResultListener<T> {
    void onResult(T result);

    /**
     * Called instead of onResult when a call fails; never both for one call.
     */
    void onError(FaceError error);
}
