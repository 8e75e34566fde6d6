package jp.elbeza.minime.service.setting;

import android.text.TextUtils;

import java.util.ArrayList;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * Setting 응답 모델
 */
public class SettingM extends ColonyBindResultModel {

    private static final long serialVersionUID = -5879434147902569283L;
    private static final String TAG = SettingM.class.getSimpleName();

    /**
     * 마이프로필 응답 데이터 모델
     */
    public static class MyProfileResultData extends ColonyBindResultModel {

        private static final long serialVersionUID = 361924196895109428L;

        /**
         * 추천 YN 값 - Y
         */
        public static final String RECOMMEND_YN_Y = "Y";

        /**
         * 추천 YN 값 - N
         */
        public static final String RECOMMEND_YN_N = "N";

        /**
         * 회원 ID
         */
        public int mid;

        /**
         * 별명
         */
        public String nickname;

        /**
         * 프로필
         */
        public String profile;

        /**
         * 별자리 ID
         */
        public int starsignid;

        /**
         * 별자리 명
         */
        public String starsignname;

        /**
         * 추천 YN
         */
        public String recommendyn;

        /**
         * 추천 권한 유무 반환
         *
         * @return boolean
         */
        public boolean hasPermitionToRecommend() {
            if (TextUtils.equals(recommendyn, RECOMMEND_YN_Y)) {
                return true;
            }
            return false;
        }
    }

    /**
     * 계정설정 응답 데이터 모델
     */
    public static class AcountInfoResultData extends ColonyBindResultModel {

        private static final long serialVersionUID = 1631111474339675248L;
        /**
         * 포코 Id
         */
        public static final String ID_SOURCE_PC = "PC";
        /**
         * 구글 + Id
         */
        public static final String ID_SOURCE_GL = "GL";
        /**
         * NR Identifier
         */
        public static final String ID_SOURCE_NR = "NR";
        /**
         * 회원 ID
         */
        public int mid;
        /**
         * An authentication token which can be used to authenticate the
         * subsequent API calls.
         */
        public String rtoken;

        /**
         * A unique identifier for the user that the user uses to login.
         */
        public String loginid;

        /**
         * Determines whether the user is allowed to change the loginid from inside
         * the client.
         */
        public boolean changeaccount;

        /**
         * Determines where the user has registered an account for ex. PC, GL, NR
         */
        public String idsource;

        /**
         * Determines whether an account has been set or not.
         *
         * @return Boolean True if the account has been set and "PC" Id is
         * found, False otherwise.
         */
        public boolean hasAccountSet() {
            return TextUtils.equals(idsource, ID_SOURCE_PC);
        }

        /**
         * Determines whether the Google plus account has been set or not.
         *
         * @return Boolean True if Google plus Identifier Id is found, False
         * otherwise.
         */
        public boolean hasGoogleAccountSet() {

            return TextUtils.equals(idsource, ID_SOURCE_GL);

        }
    }

    public static class FBOptionsInfoResultData extends ColonyBindResultModel {

        private static final long serialVersionUID = 2404771886549055968L;

        /**
         * true이면 페이스북 공개설정
         */
        public boolean fpopen;

        /**
         * PC:포코 ID 인증, FB:페이스북 ID 인증, GL:구글플러스 ID인증, 계정이 없을 때 초기화시 NUll
         */
        public String idsource;
    }

    /**
     * 방명록 응답 데이터 모델
     */
    public static class VisitMessageResultData extends ColonyBindResultModel {

        private static final long serialVersionUID = 2404771886349055968L;

        /**
         * 메시지
         */
        public String message;
    }

    /**
     * 푸시 공지 설정 응답 데이터 모델
     */
    public static class PushNoticeResultData extends ColonyBindResultModel {

        private static final long serialVersionUID = -5387589591974530584L;

        public static class Data extends ColonyBindResultModel {

            private static final long serialVersionUID = 6235447236470305948L;

            /**
             * 푸시 금지 시작 시간
             */
            public String pushngstart;

            /**
             * 푸시 금지 종료 시간
             */
            public String pushngend;

            public boolean p01;

            public boolean p02;

            public boolean p03;

            public boolean p04;

            public boolean p05;

            @Deprecated
            public boolean p06;

            public boolean p07;

            public boolean p08;

            @Deprecated
            public boolean p09;

            public boolean p10;

            public boolean p11;

            public boolean p12;

            public boolean p13;

            public boolean p14;
        }

        /**
         * 데이터 객체
         */
        public Data data;

    }

    /**
     * 보상결과 데이터 모델 {@link Item}
     */
    public static class CodePromoResultData extends ColonyBindResultModel {

        private static final long serialVersionUID = 2404731886549055968L;

        /**
         * 리워드 성공 여부
         */
        public boolean rewardSuccess;

        /**
         * 리워드 유형
         */
        public ArrayList<String> rewardType;

        /**
         * 리워드 아이템 목록
         */
        public ArrayList<Item> items;

        /**
         * 코드 상품 제한시간
         */
        public int limitsecs;

        public int dona;

        /**
         * 컨텍스트 메시지
         */
        public String message;
    }

    /**
     * 코드 아이템 보상
     */
    public static class Item extends ColonyBindResultModel {

        private static final long serialVersionUID = -2438291064575031431L;

        /**
         * 아이템 유형
         */
        public String tp;

        /**
         * 아이템번호
         */
        public int itemno;

        /**
         * 아이템수량
         */
        public int cnt;

        /**
         * 상품명
         */
        public String name;
    }

}
