package com.lorromex.stransapp.face.exception;

/**
 * A refusal or failure of a face service call: the service's error code and message, or one of
 * the client's own codes below for a call that did not get an answer.
 */
public class FaceError extends Exception {
    /** The service knows no face under the uid asked for. */
    public static final int USER_NOT_FOUND = 216611;
    /** The group holds no registered face. */
    public static final int NO_USER_IN_GROUP = 216618;
    /** The picture file could not be read. */
    public static final int IMAGE_READ_ERROR = 10001;
    /** The service could not be reached or answered with an HTTP error. */
    public static final int NETWORK_REQUEST_ERROR = 10000;
    /** The service's answer was not the JSON expected. */
    public static final int JSON_PARSE_ERROR = 11000;

    private final int errorCode;
    private final String errorMessage;

    public FaceError(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, null);
    }

    public FaceError(int errorCode, String errorMessage, Throwable cause) {
        // The exception message joins code and text, so code 10000 with message m reads "10000:
        // m"; getErrorMessage returns the text alone.
        super(errorCode + ": " + errorMessage, cause);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
