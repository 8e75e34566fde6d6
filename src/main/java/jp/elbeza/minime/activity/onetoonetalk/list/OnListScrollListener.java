/*
 * Turns the list's repeated onScroll callbacks into direction events and forwards each one to the
 * listener given at construction. It does this by comparing each first-visible position with the
 * one from the previous call. A rising index is reported as SCROLL_DOWN and a falling one as
 * SCROLL_UP. onScrollStateChanged is ignored, so "idle" only means the first visible item did not
 * change, not that the list has stopped.
 */
package jp.elbeza.minime.activity.onetoonetalk.list;

import android.widget.AbsListView;

import jp.elbeza.minime.DebugManager;

public class OnListScrollListener implements AbsListView.OnScrollListener
{

    private static final String TAG = OnListScrollListener.class.getSimpleName();

    public interface OnListScrollDerectionDetectLIstener
    {
        public void onScrollUp(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount);

        public void onScrollDown(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount);

        public void onScrollIdle(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount);
    }

    private int mCurrentFirstVisibleItem = 0;
    /**
     * Position seen on the previous onScroll call; it starts at 0, so a first call at a nonzero
     * position is reported as a scroll down.
     */
    private int mPreviouseFirstVisibleItem = 0;
    private OnListScrollDerectionDetectLIstener mOnListScrollDerectionDetectLIstener;

    public static final int SCROLL_IDLE = 0;
    public static final int SCROLL_UP = 1;
    public static final int SCROLL_DOWN = 2;

    public OnListScrollListener(OnListScrollDerectionDetectLIstener mOnListScrollDerectionDetectLIstener)
    {
        this.mOnListScrollDerectionDetectLIstener = mOnListScrollDerectionDetectLIstener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount)
    {
        // onScroll fires many times while the same item stays first, so most calls during a slow
        // scroll land in SCROLL_IDLE; the listener is called without a null check, so the
        // constructor argument must be non-null.
        int scrollState = detectScrollDirection(firstVisibleItem);

        switch (scrollState) {
            case SCROLL_IDLE:
                mOnListScrollDerectionDetectLIstener.onScrollIdle(view, firstVisibleItem,
                        visibleItemCount, totalItemCount);
                break;
            case SCROLL_UP:
                DebugManager.printLog(TAG, "SCROLL_UP");
                mOnListScrollDerectionDetectLIstener.onScrollUp(view, firstVisibleItem,
                        visibleItemCount, totalItemCount);
                break;
            case SCROLL_DOWN:
                DebugManager.printLog(TAG, "SCROLL_DOWN");
                mOnListScrollDerectionDetectLIstener.onScrollDown(view, firstVisibleItem,
                        visibleItemCount, totalItemCount);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the position recorded by the last onScroll call, or 0 before any call.
     */
    public int getCurrentItemPosition()
    {
        return mCurrentFirstVisibleItem;
    }

    private int detectScrollDirection(int firstVisibleItem)
    {

        // Example: previous 3, now 5 gives diff 2 and SCROLL_DOWN; previous 5, now 4 gives -1 and
        // SCROLL_UP.
        int diff = firstVisibleItem - mPreviouseFirstVisibleItem;
        mPreviouseFirstVisibleItem = firstVisibleItem;
        mCurrentFirstVisibleItem = firstVisibleItem;
        // return 0 if the first visible item is unchanged, otherwise 1 scroll up or 2 scroll down
        return diff == 0 ? SCROLL_IDLE : diff > 0 ? SCROLL_DOWN : SCROLL_UP;
    }
}
