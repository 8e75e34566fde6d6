// Stand-in for the Tapjoy SDK TapjoyConnectNotifier.
package com.tapjoy;

public interface TapjoyConnectNotifier {
    void connectSuccess();

    void connectFail();
}
