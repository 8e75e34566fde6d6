/*
 * Deletes one talk-list row on a background thread, then sends a local broadcast that receivers
 * can pick up by matching the action string. The caller gives the id to the constructor and the
 * Context through execute. A null Context skips both the delete and the broadcast.
 */
package jp.elbeza.minime.activity.onetoonetalk.list.asynctask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import jp.elbeza.minime.activity.onetoonetalk.database.table.TalkListTable;

public class DeleteTalkListAsyncTask extends AsyncTask<Context, Void, Void> {

    private static final String TAG = DeleteTalkListAsyncTask.class.getSimpleName();

    public static final String ACTION_DELETE_TALK_LIST_COMPLETE = "action_delete_talk_list_complete";

    private long mMsgid;

    public DeleteTalkListAsyncTask(long msgid) {
        mMsgid = msgid;
    }

    @Override
    protected Void doInBackground(Context... params) {

        Context context = params[0];

        if (context != null) {

            TalkListTable talListTable = new TalkListTable(context);
            // This runs on the worker thread, so the completion broadcast below is sent only after
            // the delete call has returned.
            talListTable.delete(mMsgid);

            Intent intent = new Intent(ACTION_DELETE_TALK_LIST_COMPLETE);

            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            localBroadcastManager.sendBroadcast(intent);

        }

        return null;
    }
}
