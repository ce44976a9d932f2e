package com.jalnetec.app.util;

/**
 * An application error with a numeric code, raised by the object named as its source (readers use
 * 0 for a wrong root element, 1 for a bad attribute, 2 for a fileset failure).
 */
public class NimAppException extends Exception {

    private int errorCode;

    public NimAppException(int errorCode, Object source) {
        this(errorCode, source, null);
    }

    public NimAppException(int errorCode, Object source, Throwable cause) {
        super(source.getClass().getSimpleName() + " error " + errorCode
                + (cause == null ? "" : ": " + cause.getMessage()), cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
