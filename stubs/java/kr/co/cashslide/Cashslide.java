// Stand-in for the Cashslide SDK: the first-launch report is accepted and dropped.
package kr.co.cashslide;

import android.content.Context;

public class Cashslide {
    public Cashslide(Context context, String key) {
    }

    public void appFirstLaunched() {
    }
}
