// Stand-in for the Tapjoy SDK TJEventRequest.
package com.tapjoy;

public class TJEventRequest {
    public int type;
    public String identifier;
    public int quantity;
}
