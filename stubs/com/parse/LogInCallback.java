/*
 * Stand-in for the Parse client library's com.parse.LogInCallback.
 */
package com.parse;

public interface LogInCallback {
    void done(ParseUser user, ParseException e);
}
