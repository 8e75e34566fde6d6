/*
 * Writes a new unread count for one talk-list entry on a background thread. A null Context makes
 * the task do nothing.
 */
package jp.elbeza.minime.activity.onetoonetalk.list.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import jp.elbeza.minime.activity.onetoonetalk.database.table.TalkListTable;

public class UpdateTalkListUnreadCountAsyncTask extends AsyncTask<Context, Void, Void> {

    private static final String TAG = UpdateTalkListUnreadCountAsyncTask.class.getSimpleName();

    private int mMId;

    private int mUnreadCount;

    public UpdateTalkListUnreadCountAsyncTask(int mid, int unreadCount) {
        mMId = mid;
        mUnreadCount = unreadCount;
    }

    @Override
    protected Void doInBackground(Context... params) {

        Context context = params[0];

        if (context != null) {

            TalkListTable talkListTable = new TalkListTable(context);

            // Both values are fixed at construction, so each task instance updates one mid with
            // one count and is run once.
            talkListTable.updateUnreadCountByMid(mMId, mUnreadCount);

        }

        return null;
    }
}
