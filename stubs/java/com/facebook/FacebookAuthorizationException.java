// Stand-in for the Facebook SDK 3.x FacebookAuthorizationException (the stand-in's login never fails).
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
