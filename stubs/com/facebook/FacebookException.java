// Stand-in for the Facebook sign-in/sharing service: the error it reports.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
