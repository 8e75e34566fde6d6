/*
 * Builds a talk-list item from the current row of a cursor over the talk list table, so stored
 * rows come back as the same item type the table's insert methods accept. Integer flag columns
 * become the "Y"/"N" strings the friend info holds. The du and eu columns are read only when the
 * cursor has them.
 */
package jp.elbeza.minime.activity.onetoonetalk.database.table;

import android.database.Cursor;

import jp.elbeza.minime.service.onetoonetalk.OneToOneTalkM;

public class TalkListRow extends OneToOneTalkM.TalkListResultData.Item {

    private static final String TAG  = TalkListRow.class.getSimpleName();

    /**
     * Local row key from the _id column; the inherited item fields carry the rest of the stored
     * data.
     */
    public long id;

    /**
     * Generate TalkListRow object from Cursor object.
     */
    public static TalkListRow generateFromCursor(Cursor cursor) {
        // Indexes are looked up by name, so column order does not matter. Every column except du
        // and eu must be present, since a missing one gives index -1 to the getters below, and the
        // cursor must already be on a row.
        int idColumnIndex = cursor.getColumnIndex(TalkListTable.Column.ID.getName());
        int msgidColumnIndex = cursor.getColumnIndex(TalkListTable.Column.MSGID.getName());
        int midColumnIndex = cursor.getColumnIndex(TalkListTable.Column.MID.getName());
        int nicknameColumnIndex = cursor.getColumnIndex(TalkListTable.Column.NICKNAME.getName());
        int staridColumnIndex = cursor.getColumnIndex(TalkListTable.Column.STARID.getName());
        int detailColumnIndex = cursor.getColumnIndex(TalkListTable.Column.DETAIL.getName());
        int isfriendColumnIndex = cursor.getColumnIndex(TalkListTable.Column.ISFRIEND.getName());
        int msgcntColumnIndex = cursor.getColumnIndex(TalkListTable.Column.MSGCNT.getName());
        int ctimeColumnIndex = cursor.getColumnIndex(TalkListTable.Column.CTIME.getName());
        int isResignedColumnIndex = cursor.getColumnIndex(TalkListTable.Column.IS_RESIGNED.getName());
        int isBlockedColumnIndex = cursor.getColumnIndex(TalkListTable.Column.IS_BLOCKED.getName());
        int fbidColumnIndex = cursor.getColumnIndex(TalkListTable.Column.FBID.getName());
        int duColumnIndex = cursor.getColumnIndex(TalkListTable.Column.DU.getName());
        int euColumnIndex = cursor.getColumnIndex(TalkListTable.Column.EU.getName());

        TalkListRow row = new TalkListRow() ;
        // The inherited friendinfo starts out unset here, so it needs a new FriendInfo before the
        // assignments below.
        row.friendinfo = new OneToOneTalkM.FriendInfo();

        row.id = cursor.getLong(idColumnIndex) ;
        row.msgno = cursor.getLong(msgidColumnIndex) ;
        row.friendinfo.mid = cursor.getLong(midColumnIndex) ;
        row.friendinfo.nickname = cursor.getString(nicknameColumnIndex) ;
        row.friendinfo.starsignid = cursor.getInt(staridColumnIndex) ;
        row.lmd = cursor.getString(detailColumnIndex) ;
        // Only a stored 1 maps to "Y"; 0 or any other number gives "N".
        row.friendinfo.isfriend = cursor.getInt(isfriendColumnIndex) == 1 ? "Y" : "N" ;
        row.nmc = cursor.getInt(msgcntColumnIndex) ;
        row.ut =cursor.getLong(ctimeColumnIndex) ;
        row.friendinfo.isblock = cursor.getInt(isBlockedColumnIndex) == 1 ? "Y" : "N";
        row.friendinfo.isretired = cursor.getInt(isResignedColumnIndex) == 1 ? "Y" : "N";
        row.friendinfo.fbid = cursor.getString(fbidColumnIndex);
        // Tables made before these columns existed lack them; then du and eu keep whatever value
        // the new object starts with.
        if(duColumnIndex != -1)
            row.du =  (cursor.getInt(duColumnIndex) != 0 );

        if(euColumnIndex != -1)
            row.eu =  cursor.getInt(euColumnIndex) != 0 ;

        return row ;
    }

}
