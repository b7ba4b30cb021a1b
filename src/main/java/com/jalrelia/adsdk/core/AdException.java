package com.jalrelia.adsdk.core;

/**
 * Wraps a failure for AdListener.onAdError. The error code is the HTTP code when the cause's
 * message is a number (as DefaultHttpRequest reports it), else -1.
 */
public class AdException extends Exception {
    private int errorCode = -1;
    private final String errorMsg;

    public AdException(Exception e) {
        super(e);
        errorMsg = e == null ? null : e.getMessage();
        if (errorMsg != null) {
            try {
                errorCode = Integer.parseInt(errorMsg.trim());
            } catch (NumberFormatException ignored) {
            }
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
