// Stand-in for the Facebook SDK 3.x SessionState: the states the Session stand-in goes through.
package com.facebook;

public enum SessionState {
    CREATED, CREATED_TOKEN_LOADED, OPENED, OPENED_TOKEN_UPDATED, CLOSED;

    public boolean isOpened() {
        return this == OPENED || this == OPENED_TOKEN_UPDATED;
    }
}
