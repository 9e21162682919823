/*
 * Stand-in for the Parse client library (com.parse). The real SDK talks to a Parse server that
 * cannot be had here; this keeps only the members the app calls.
 */
package com.parse;

import android.content.Context;

/**
 * The Parse SDK's initialize sets up its client from these keys; here they are ignored.
 */
public class Parse {
    /** Records nothing: there is no server to point at. */
    public static void initialize(Context context, String applicationId, String clientKey) {
    }
}
