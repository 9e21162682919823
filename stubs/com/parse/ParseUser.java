/*
 * Stand-in for the Parse client library's com.parse.ParseUser. The sign-in is the app's purchase
 * check and its server is not to be had, so every sign-in is refused and no user is ever current,
 * unless a test's own call sets one with setCurrentUserForTesting. Nothing in the app calls it.
 */
package com.parse;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds the current user only in a static field, so it is lost with the process, unlike Parse,
 * which keeps it on disk; sign-in ignores both credentials.
 */
public class ParseUser {
    private static ParseUser currentUser;

    public static ParseUser getCurrentUser() {
        return currentUser;
    }

    /** For tests only: signs a user in (or out, with null) without the purchase check. */
    public static void setCurrentUserForTesting(ParseUser user) {
        currentUser = user;
    }

    /** Refuses on the main thread, as the real call answers there: no user and an exception. */
    public static void logInInBackground(String username, String password, final LogInCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(null, new ParseException(ParseException.CONNECTION_FAILED,
                        "No sign-in server is reachable; the sign-in is refused."));
            }
        });
    }
}
