/*
 * Holds the reply shapes for the mini-mail and user-message calls in MiniMailThread. Mail records
 * come alone or in a paged list. User messages come either as a list of entries, each with nested
 * friend details, or as a paged detail with the friend details beside the entries. The delete and
 * send replies carry a success flag, and the send reply adds mno, ct and dt.
 */
package jp.elbeza.minime.service.minimail;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class MiniMailM extends ColonyBindResultModel {


    /** プライベートシリアル */
    private static final long serialVersionUID = 7819579414499667590L;

    /**
     * ミニメール 一覧クラス
     */
    public static class MailList extends ColonyBindResultModel {

        /** プライベートシリアル */
        private static final long serialVersionUID = -6907063500929493872L;

        /** 表件数指定 */
        public int rowcnt;

        /** 検索開始件数 */
        public long rowno;

        /** メール一覧 */
        public ArrayList<Mail> maillist;

        /** ソート順 */
        public String order;
    }

    /**
     * 　ミニメール詳細クラス
     */
    public static class MailDetail extends ColonyBindResultModel {

        /** プライベートシリアル */
        private static final long serialVersionUID = 6040583481335107014L;

        /** ミニメール詳細 */
        public Mail mail;
    }

    /**
     * 　ミニメール具体情報を取る
     */
    public static class Mail extends ColonyBindResultModel {

        /** プライベートシリアル */
        private static final long serialVersionUID = -1291645761969675968L;

        /** ミニメールID */
        public int mno;

        /** ニックネーム */
        public String nickname;

        /** メール種類 */
        public String friendstatus;

        /** 未読・既読 */
        public String readstatus;

        /** ミニメールのタイトル */
        public String title;

        /** ミニメールの内容 */
        public String content;

        /** 差出しユーザID */
        public int fid;

        /** 受取りユーザID */
        public int tid;

        /** 差出しユーザ星座ID */
        public int starsignid;

        /** 日付情報(登録日，更新日) */
        public long ct;
        
        /** ローディング表示 */
        public boolean ui_loader;
    }

    /**
     * 　ユーザーメッセージ情報，ミニメールデリート情報
     */
    public static class DeleteMiniMailResultData extends ColonyBindResultModel {

        /**プライベートシリアル */
        private static final long serialVersionUID = 4232217678536101225L;

        /** true（処理成功） false（処理失敗） */
        public boolean del;

        /** User message information */
        public MiniMailM.MessageListResultData.Item umsg;

    }

    /**
     * 　ユーザーメッセージ情報消す
     */
    public static class DeleteUserMessage extends ColonyBindResultModel {

        /** プライベートシリアル */
        private static final long serialVersionUID = 7562772578722452948L;

        /** true（処理成功） false（処理失敗） */
        public boolean del;
    }

    /**
     * ユーザーメッセージ一覧
     */
    public static class MessageListResultData extends ColonyBindResultModel {

        /** プライベートシリアル */
        private static final long serialVersionUID = -1771313870078411293L;

        /**
         * One entry of the user-message list; it nests a FriendMsgInfo inside the same entry.
         */
        public static class Item extends ColonyBindResultModel {
            /** プライベートシリアル */
            private static final long serialVersionUID = -7234309475284232477L;

            public long msgno;

            /**
             * ut is a long; execMessageList sends a parameter also named ut.
             */
            public long ut;

            public String lmd;

            public int  nmc;

            public FriendMsgInfo friendmsginfo;

            /**
             * FriendMsgInfo and MessageDetailResultData.FriendInf declare the same six fields but
             * are separate classes, so code that handles both has to copy them field by field.
             */
            public static class FriendMsgInfo  extends ColonyBindResultModel {
                /** プライベートシリアル */
                private static final long serialVersionUID = -8480058511586446602L;
                /**
                 * messageDetail and sendMail in MiniMailThread send a parameter under this same
                 * name.
                 */
                public long mid;


                public String nickname;

                public int startsingid;

                /**
                 * isblock, isfriend and isretired are primitives, so they read false when binding
                 * leaves them unset.
                 */
                public boolean isblock;

                public boolean isfriend;
                public boolean isretired;
            }
        }
        


        /**
         * Filled from the messageList reply; execMessageList is the call that binds into this
         * class.
         */
        List<Item> usermsglist;
        
    }

    /**
     * ユーザーメッセージ詳細
     */
    public static class MessageDetailResultData extends ColonyBindResultModel {

        /** プライベートシリアル */
        private static final long serialVersionUID = -3930602951489261110L;

        /**
         * rowno, order and rowcnt carry the same names as the paging parameters that messageDetail
         * sends.
         */
        public long rowno;

        public String order;

        public int  rowcnt;

        /**
         * Entries in the requested page; each holds mno, ct and dt.
         */
        public List<Item> usermaillist;


        public static class Item extends ColonyBindResultModel {

            /** プライベートシリアル */
            private static final long serialVersionUID = 5862514667321014592L;

            public long mno;

            /**
             * ct is a long while dt is text, so the two hold their value in different forms.
             */
            public long ct;

            public String dt;

        }


        public FriendInf friendinf;

        public static class FriendInf extends ColonyBindResultModel {

            /** プライベートシリアル */
            private static final long serialVersionUID = -5761103035803235732L;

            public long mid;

            public String nickname;

            public int startsingid;

            public boolean isblock;

            public boolean isfriend;

            public boolean isretired;
        }
        
    }

    /**
     * 　ミニメール送信
     */
    public static class SendMailResultData extends ColonyBindResultModel {

        /** プライベートシリアル */
        private static final long serialVersionUID = -323502789987325113L;

        /** true（処理成功） false（処理失敗） */
        public boolean sent;

        /**
         * mno, ct and dt match the fields of MessageDetailResultData.Item, so a send reply carries
         * the same data as one detail entry.
         */
        public long mno;

        public long ct;

        public String dt;

    }


}
