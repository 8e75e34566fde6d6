/*
 * Builds a talk-list item for a chat partner and stores it on a background thread only if the
 * table has no matching entry. The id, nickname and star sign come from the partner record. The
 * block, friend and retired flags come from the message-list result. A null Context makes the task
 * do nothing.
 */
package jp.elbeza.minime.activity.onetoonetalk.list.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Calendar;

import jp.elbeza.minime.activity.onetoonetalk.database.table.TalkListTable;
import jp.elbeza.minime.service.friend.FriendM;
import jp.elbeza.minime.service.onetoonetalk.OneToOneTalkM;

public class InsertTalkListIfNotExistsTask extends AsyncTask<Context, Void, Void> {

    private static final String TAG = InsertTalkListIfNotExistsTask.class.getSimpleName();

    private FriendM.FriendItem mPartner;

    private OneToOneTalkM.MessageListResultData mMessageListResultData;

    public InsertTalkListIfNotExistsTask(FriendM.FriendItem partner, OneToOneTalkM.MessageListResultData resultData) {
        mPartner = partner;
        mMessageListResultData = resultData;
    }

    @Override
    protected Void doInBackground(Context... params) {

        Context context = params[0];

        if (context != null) {

            OneToOneTalkM.TalkListResultData.Item item = new OneToOneTalkM.TalkListResultData.Item();

            // msgno reuses the partner's mid rather than any message number from the result, so
            // both msgno and friendinfo.mid hold the same value.
            item.msgno = mPartner.mid;
            // The timestamp is the device clock in milliseconds at the moment the task runs, not a
            // value taken from the server result.
            item.ut = Calendar.getInstance().getTimeInMillis();
            item.friendinfo = new OneToOneTalkM.FriendInfo();
            item.friendinfo.mid = mPartner.mid;
            item.friendinfo.nickname = mPartner.nickname;
            item.friendinfo.starsignid = mPartner.starsignid;
            // mMessageListResultData.friendinfo must be non-null here, or these three lines throw
            // on the worker thread.
            item.friendinfo.isblock = mMessageListResultData.friendinfo.isblock;
            item.friendinfo.isfriend = mMessageListResultData.friendinfo.isfriend;
            item.friendinfo.isretired = mMessageListResultData.friendinfo.isretired;

            TalkListTable talkListTable = new TalkListTable(context);

            // insertIfNotExists decides on duplicates itself, so running this task twice for one
            // partner is left to that method to handle.
            talkListTable.insertIfNotExists(item);
        }

        return null;
    }
}
