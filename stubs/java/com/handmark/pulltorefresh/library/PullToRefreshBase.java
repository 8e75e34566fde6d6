// Stand-in for the PullToRefresh library 1.x PullToRefreshBase: the listener types and modes of a pull-to-refresh view.
package com.handmark.pulltorefresh.library;

public final class PullToRefreshBase {

    public enum Mode {
        PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private PullToRefreshBase() {
    }
}
