// Stand-in for the Tapjoy SDK TJError.
package com.tapjoy;

public class TJError {
    public int code;
    public String message;
}
