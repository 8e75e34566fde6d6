// Stand-in for the PullToRefresh library 1.x PullToRefreshListView: a ListView that refreshes when pulled past its top (or bottom).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends LinearLayout {

    private final ListView listView;
    private final LinearLayout header;
    private final TextView label;
    private final TextView subLabel;
    private final float threshold;
    private PullToRefreshBase.Mode mode = PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH;
    private PullToRefreshBase.OnRefreshListener refreshListener;
    private PullToRefreshBase.OnLastItemVisibleListener lastItemListener;
    private boolean refreshing;
    private boolean lastItemReported;
    private float startY;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = 60 * getResources().getDisplayMetrics().density;
        header = new LinearLayout(context);
        header.setOrientation(VERTICAL);
        header.setVisibility(GONE);
        label = new TextView(context);
        // The label reads the same at every stage, while the library switches between pull,
        // release and refreshing labels as the drag goes on.
        label.setText("Loading...");
        header.addView(label);
        subLabel = new TextView(context);
        subLabel.setVisibility(GONE);
        header.addView(subLabel);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // the list sits in a frame, so that an empty view can be laid over it in its parent
        FrameLayout frame = new FrameLayout(context);
        listView = new ListView(context);
        frame.addView(listView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                boolean atEnd = total > 0 && first + visible >= total;
                if (atEnd && !lastItemReported && lastItemListener != null) {
                    lastItemListener.onLastItemVisible();
                }
                lastItemReported = atEnd;
            }
        });
    }

    public ListView getRefreshableView() {
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLastItemVisibleListener(PullToRefreshBase.OnLastItemVisibleListener listener) {
        lastItemListener = listener;
    }

    public void setLastUpdatedLabel(CharSequence text) {
        subLabel.setText(text);
        subLabel.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public void setLoadingTextColor(int color) {
        label.setTextColor(color);
        subLabel.setTextColor(color);
    }

    /** Pull-up mode shows the loading label below the list. */
    public void setMode(PullToRefreshBase.Mode mode) {
        this.mode = mode;
        removeView(header);
        addView(header, mode == PullToRefreshBase.Mode.PULL_UP_TO_REFRESH ? getChildCount() : 0);
    }

    public void onRefreshComplete() {
        refreshing = false;
        // The header is hidden at once here, where the library scrolls its header back with an
        // animation.
        header.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startY = event.getY();
        }
        return event.getAction() == MotionEvent.ACTION_MOVE && isPulled(event.getY() - startY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            startY = event.getY();
        } else if (action == MotionEvent.ACTION_UP && isPulled(event.getY() - startY)) {
            refreshing = true;
            // The header shows only after release and does not follow the finger during the drag,
            // unlike the library's header, which is pulled into view.
            header.setVisibility(VISIBLE);
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        }
        return true;
    }

    /** A pull counts when it goes past the threshold from the list's end that the mode names. */
    private boolean isPulled(float dy) {
        if (refreshing) {
            return false;
        }
        int count = listView.getChildCount();
        if (mode == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH) {
            return dy > threshold && (count == 0
                    || (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0));
        }
        View last = count == 0 ? null : listView.getChildAt(count - 1);
        return -dy > threshold && (last == null || (listView.getLastVisiblePosition() == listView.getCount() - 1
                && last.getBottom() <= listView.getHeight()));
    }
}
