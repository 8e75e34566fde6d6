// Stand-in for the Tapjoy SDK TJEventCallback.
package com.tapjoy;

/**
 * Event callbacks; the TJEvent stub calls only sendEventCompleted.
 */
public interface TJEventCallback {
    void sendEventCompleted(TJEvent event, boolean contentAvailable);

    void sendEventFail(TJEvent event, TJError error);

    void contentDidShow(TJEvent event);

    void contentDidDisappear(TJEvent event);

    void didRequestAction(TJEvent event, TJEventRequest request);

    void contentIsReady(TJEvent event, int status);
}
