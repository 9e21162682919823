/*
 * Stand-in for the Parse client library's com.parse.ParseException.
 */
package com.parse;

/**
 * Exception carrying a numeric error code; this stub defines only CONNECTION_FAILED, whereas the
 * Parse library defines many more codes.
 */
public class ParseException extends Exception {
    public static final int CONNECTION_FAILED = 100;

    private final int code;

    public ParseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
