/*
 * Holds the reply shapes for the one-to-one talk RPCs. Each nested class is the result type that
 * OneToOneTalkThread passes to postRpcData for one endpoint, and its public fields hold the
 * reply's values. Talk list items and message list replies each carry a FriendInfo for the other
 * party. Flags arrive as strings, and the is* helpers turn them into booleans by comparing them
 * with YES.
 */
package jp.elbeza.minime.service.onetoonetalk;

import android.text.TextUtils;

import java.util.List;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class OneToOneTalkM extends ColonyBindResultModel {
    private static final String TAG = OneToOneTalkM.class.getSimpleName();
    private static final long serialVersionUID = 6681568447165149749L;

    /**
     * These are the flag values compared against reply strings. The comparison is case-sensitive,
     * so "y" does not count as YES.
     */
    public static final String YES = "Y";
    public static final String NO = "N";

    public static class TalkListResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = 5736594653736416621L;

        public List<Item> usermsglist;

        public static class Item extends ColonyBindResultModel {
            private static final long serialVersionUID = -1245572347444058231L;

            public FriendInfo friendinfo;
            public long msgno;
            public String lmd;
            public long ut;
            public boolean du = false;
            public boolean eu = false;
            public int nmc;
        }
    }

    public static class MessageListResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = 7074616415269199266L;

        /**
         * These are the values the order field is compared against. Only ORDER_ASC is tested, by
         * isOrderAsc.
         */
        public static final String ORDER_ASC = "asc";
        public static final String ORDER_DESC = "desc";

        public FriendInfo friendinfo;
        public long rowno;
        public int rowcnt;
        public List<Item> usermaillist;
        public String order;

        /**
         * TextUtils.equals treats null as unequal to "asc", so a missing order returns false here,
         * as do "desc" and "ASC".
         */
        public boolean isOrderAsc() {
            return TextUtils.equals(ORDER_ASC, order);
        }

        public static class Item extends ColonyBindResultModel {
            private static final long serialVersionUID = 7799319805856986936L;

            public long mno;
            public String dt;
            public boolean du = false;
            public long mid;
            public boolean eu = false;
            public long ct;
            public String ln = "";
        }
    }
    public static class DeleteTalkResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = 4383601064293900905L;

        public String isdel;
        /**
         * Returns true only for exactly "Y"; null, "N" or any other value gives false.
         */
        public boolean isDel() {
            return TextUtils.equals(YES, isdel);
        }
    }
    public static class DeleteMessageResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = 5620874227798497075L;

        public long ut;
        public long msgno;
        public String lmd;
        public String isdel;
        public boolean isDel() {
            return TextUtils.equals(YES, isdel);
        }
    }
    public static class SendMessageResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = -2419889298785546582L;

        public String issent;
        public long ct;
        public String dt;
        public long mno;
        /**
         * As with isDel, only an exact "Y" in issent counts, and null gives false instead of
         * throwing.
         */
        public boolean isSent() {
            return TextUtils.equals(YES, issent);
        }
    }
    public static class FriendInfo extends ColonyBindResultModel {
        private static final long serialVersionUID = 7660823082628979457L;

        public long mid;
        public String isfriend;
        public String nickname;
        public String isretired;
        public int starsignid;
        public String isblock;
        public String fbfriend;
        public String fbid;
        public String fbname;

        /**
         * Each of these checks compares one string field with YES through TextUtils.equals, so a
         * null field yields false rather than an exception.
         */
        public boolean isFriend() {
            return TextUtils.equals(isfriend, YES);
        }
        public boolean isRetired() {
            return TextUtils.equals(isretired, YES);
        }
        public boolean isBlock() {
            return TextUtils.equals(isblock, YES);
        }

        /**
         * Unlike the other flags, fbfriend is compared with "1", not YES. The isEmpty check makes
         * a null or empty value return false before equals is reached.
         */
        public boolean isFbFriend() {
            return !TextUtils.isEmpty(fbfriend) && fbfriend.equals("1");
        }
    }

}
