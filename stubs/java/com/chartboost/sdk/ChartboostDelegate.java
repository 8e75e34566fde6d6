// Stand-in for the Chartboost SDK ChartboostDelegate.
package com.chartboost.sdk;

public abstract class ChartboostDelegate {
    public void didInitialize() {
    }
}
