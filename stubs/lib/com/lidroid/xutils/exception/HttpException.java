package com.lidroid.xutils.exception;

/** Stand-in for xUtils 2 HttpException: a failed request. */
public class HttpException extends Exception {

    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException(String detailMessage) {
        super(detailMessage);
    }
}
