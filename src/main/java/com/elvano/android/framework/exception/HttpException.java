package com.elvano.android.framework.exception;

/**
 * A failed HTTP request: the status code the server answered, or 0 when there was no answer.
 */
public class HttpException extends Exception {
    private int exceptionCode;

    public HttpException() {
    }

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
