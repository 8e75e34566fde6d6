/*
 * Holds the result models for billing RPCs. BillThread parses each one with JsonUtil.parseJson
 * from a response's "resultData" string. Every model extends ColonyBindResultModel and declares
 * its own serialVersionUID. The trailing comments show sample JSON keys and values for the fields.
 */
package jp.elbeza.minime.service.bill;

import java.util.List;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * The outer class declares no fields. It only groups the nested models.
 */
public class BillM extends ColonyBindResultModel {
    private static final long serialVersionUID = 3608108348507691922L;

    /**
     * The model for the displaydonalist call. donaList holds one entry per item offered.
     */
    public static class PublicDonaList extends ColonyBindResultModel {
        private static final long serialVersionUID = -7729273725471436666L;
        public int category;
        public String bannerUrl;
        public List<DonaInfo> donaList;
    }

    /**
     * One purchasable entry in PublicDonaList.donaList. In the sample, price is 51.0, donaamt is
     * 170 and bonusamt is 60. productid and donaname identify the entry.
     */
    public static class DonaInfo extends ColonyBindResultModel {
        private static final long serialVersionUID = -8499486921976126716L;
        public String donavaluekind;//": "0",
        public String itemtype; //": "",
        public int itemno;//": 3,
        public double price;//": 51.0,
        public int bonusamt;//": 60,
        public int donaamt;//": 170,
        public String productid;//": "201112feature1",
        public String donaname; //": "ドーナx170",
        public int appid;//": 1000,
        public int tier;//": 0,
        public int bonusrate;//": 4000.0
    }

    /**
     * The model for the donapremium call. It carries banner timing values, an on/off flag and a
     * premium number.
     */
    public static class DonaPremium extends ColonyBindResultModel {
        private static final long serialVersionUID = 6992925365567199768L;
        public long bannerdelay;
        public long bannershowing;
        public int premiumno;
        public boolean banneron;
    }

    /**
     * The model for the startcharge call. data nests an eventInfo that describes the charged item.
     */
    public static class ChargeInfo extends ColonyBindResultModel {
        private static final long serialVersionUID = -1435048984269898016L;
        /**
         mid": 88722
         chargeno": 12
         chargeresult": 0
         appid": 1000
         donapayamt": 1
         donafreeamt": 100
         data": <itemdata>
         */
        public int mid;
        public int chargeno;
        public int chargeresult;
        public int appid;
        public int donapayamt;
        public int donafreeamt;
        /**
         * Parsed as a nested object from the "data" key of the same response.
         */
        public eventInfo data;
    }

    /**
     * Item details carried inside ChargeInfo.data. The sample shows itemtype "ITEM" with itemkind
     * "BGIMAGE".
     */
    public static class eventInfo extends ColonyBindResultModel {
        private static final long serialVersionUID = -8499486494976126716L;
        public String eventid;//": "100",
        public String itemname;// in item
        public int itemno;// ": 3000295,
        public String itemtype;//": "ITEM"
        public String itemkind;//": "BGIMAGE",
        public int cbfchksum;

        public int pngchksum;
    }

    /**
     * The model for the registchargeinfo call. xcno is also a request parameter of BillThread's
     * startCharge and chargefail.
     */
    public static class RegistChargeInfo extends ColonyBindResultModel {
        private static final long serialVersionUID = 8585918891161225322L;
        public String xcno;
        public int fail;
    }

    /**
     * The model for the pending call. It carries only an xcno.
     */
    public static class PendingInfo extends ColonyBindResultModel {
        private static final long serialVersionUID = 1996425618341738909L;
        public String xcno;
    }

    /**
     * The model for the pglist call. It lists one PgInfo per payment gateway.
     */
    public static class PaymentGatewayResult extends ColonyBindResultModel {
        private static final long serialVersionUID = 8585917591161225322L;
        public List<PgInfo> pglist;
    }

    /**
     * One payment gateway: an id, a name, an initial URL, a logo URL and an app id.
     */
    public static class PgInfo extends ColonyBindResultModel {
        private static final long serialVersionUID = -8499486974976126716L;
        public int pgid;
        public String pgname;
        public String initurl;
        public int appid;
        public String logourl;
    }

    /**
     * Parsed by BillThread.verifyPurchase, which returns signedData to its caller.
     */
    public static class VerifyPurchaseResult extends ColonyBindResultModel {
        private static final long serialVersionUID = -7319555629019496531L;
        public String signedData;
    }

}
