/*
 * The Throwable constructor fixes the code at 0 and uses the cause's toString, class name
 * included, as the message that onFailure receives.
 */
package com.elvano.android.framework.exception;

/**
 * A failed request: the HTTP status of the answer, or 0 when no answer came.
 */
public class HttpException extends Exception {
    private final int exceptionCode;

    public HttpException(int exceptionCode, String msg) {
        super(msg);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause.toString(), cause);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
