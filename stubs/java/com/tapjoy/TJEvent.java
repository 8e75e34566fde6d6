// Stand-in for the Tapjoy SDK TJEvent: an event is accepted and comes back with no content.
package com.tapjoy;

import android.content.Context;

public class TJEvent {
    private final TJEventCallback callback;

    public TJEvent(Context context, String eventName, String eventValue, TJEventCallback callback) {
        this.callback = callback;
    }

    public void enableAutoPresent(boolean autoPresent) {
    }

    public void send() {
        callback.sendEventCompleted(this, false);
    }

    public void showContent() {
    }
}
