// Stand-in for the Tapjoy SDK TapjoyOffersNotifier.
package com.tapjoy;

public interface TapjoyOffersNotifier {
    void getOffersResponse();

    void getOffersResponseFailed(String error);
}
