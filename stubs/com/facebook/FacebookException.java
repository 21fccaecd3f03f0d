// Stand-in for the Facebook SDK: no Facebook here, sharing posts nowhere and reports success.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) { super(message); }
}
