/*
 * Unchecked exception that carries an integer error code along with an optional message and cause.
 */
package com.samsung.sdk.notice.util.security;

public class ErrorCodeException extends RuntimeException {
    private int errCode;

    public ErrorCodeException(int errCode) {
        this.errCode = errCode;
    }

    public ErrorCodeException(int errCode, String message, Throwable cause) {
        super(message, cause);
        this.errCode = errCode;
    }

    public ErrorCodeException(int errCode, String message) {
        super(message);
        this.errCode = errCode;
    }

    @Override
    public String toString() {
        // A code of 101 with no message prints only the class name and errCode[101]. The message
        // is appended only when one was given.
        String retval = getClass().getName() + ": errCode[" + errCode + "]";
        String message = getLocalizedMessage();
        if (message != null) {
            retval += ", " + message;
        }
        return retval;
    }
}
