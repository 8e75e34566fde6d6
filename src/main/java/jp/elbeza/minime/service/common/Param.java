/*
 * Defines the string keys for request parameter names as public static final constants, so callers
 * share one spelling per key instead of repeating literals. The class holds nothing but these
 * constants: no state, no methods. Keys are compared exactly, so case matters: medalGroupid and
 * deviceToken keep their capitals and FB is upper case. Several constants share one value, so
 * either name gives the same key.
 */
package jp.elbeza.minime.service.common;

/**
 * Only static constants live here, so constructing an instance gives nothing to work with.
 */
public class Param {

    public static final String LANG = "lang";
    public static final String ACCESSTOKEN = "access_token";
    public static final String CODE = "code";
    public static final String MESSAGE = "message";
    /**
     * FBGACHA_MIDS and MIDS both resolve to mids, so a value stored under one name is read back
     * under the other.
     */
    public static final String FBGACHA_MIDS = "mids";
    public static final String FBGACHA_PKS = "pks";
    public static final String CATID = "catid";
    public static final String LISTTYPE = "listtype";
    public static final String SZ = "sz";
    /**
     * The value keeps a capital G; an all-lower-case medalgroupid would not match this key.
     */
    public static final String MEDALGROUPID ="medalGroupid";
    public static final String VERSION ="version";
    public static final String LOGFILE ="logfile";
    public static final String USERDATA ="userdata";
    public static final String COUNT ="count";
    public static final String MID ="mid";
    public static final String TEXT ="text";
    public static final String REVIEWID ="reviewid";
    public static final String ITEMNO ="itemno";
    public static final String CV ="cv";
    public static final String UT = "ut";
    public static final String ORDERBYVALUE ="orderbyvalue";
    public static final String CNT ="cnt";
    public static final String OMID ="omid";
    public static final String ERRDESC ="errdesc";
    public static final String ERRCODE ="errcode";
    public static final String STATUS ="status";
    public static final String CNO ="cno";
    public static final String OWNERMID ="ownermid";
    public static final String BAGID ="bagid";
    public static final String P ="p";
    /**
     * P01 to P14 form a zero-padded two-digit series after the p prefix, so item 5 takes the key
     * p05, not p5.
     */
    public static final String P01 ="p01";
    public static final String P02 ="p02";
    public static final String P03 ="p03";
    public static final String P04 ="p04";
    public static final String P05 ="p05";
    public static final String P06 ="p06";
    public static final String P07 ="p07";
    public static final String P08 ="p08";
    public static final String P09 ="p09";
    public static final String P10 ="p10";
    public static final String P11 ="p11";
    public static final String P12 ="p12";
    public static final String P13 ="p13";
    public static final String P14 ="p14";
    public static final String FB ="FB";
    public static final String BIRTHDAY ="birthday";
    public static final String STARSIGNID ="starsignid";
    public static final String XCNO ="xcno";
    /**
     * ComposeGachaThread writes this key cgno as a literal, as it does cggno, ownermid, itemkind,
     * items, rowcnt and rowno, so changing one of those values here does not change those
     * requests.
     */
    public static final String CGNO ="cgno";
    public static final String GRIDX ="gridx";
    public static final String GRIDY ="gridy";
    public static final String GRIDZ ="gridz";
    public static final String SEQLIST ="seqlist";
    /**
     * FBIDSRC further down has the same value, idsrc.
     */
    public static final String IDSRC ="idsrc";
    public static final String PASSWD ="passwd";
    public static final String ORDER ="order";
    public static final String ROWNO ="rowno";
    public static final String ROWCNT ="rowcnt";
    public static final String ITEMTYPE ="itemtype";
    public static final String SEARCHWORD = "searchword";
    public static final String NICKNAME = "nickname";
    public static final String INVITATIONCODE = "invitationcode";
    /**
     * Mixed case is part of the key, as with medalGroupid.
     */
    public static final String DEVICETOKEN = "deviceToken";
    public static final String SKILLID = "skillid";
    /**
     * The constant name is longer than its value, which is the short key seq.
     */
    public static final String SEQUENCE = "seq";
    public static final String RECIPEID = "recipeid";
    public static final String REVIEW = "review";
    public static final String ORDERBY = "orderby";
    public static final String RECOMMENDYN = "recommendyn";
    public static final String RECEIVEDTIME = "receivedtime";
    public static final String SIGNATURE = "signature";
    public static final String DESC = "desc";
    public static final String MNO = "mno";
    public static final String ITEMKIND = "itemkind";
    public static final String DEVICEID = "deviceid";
    public static final String EMAIL = "email";
    public static final String CATEGORYID="categoryid";
    public static final String CATEGORY="category";
    public static final String CGGNO = "cggno";
    public static final String GACHANO = "gachano";
    public static final String ISLST = "islst";
    public static final String ORDERTYPE = "ordertype";
    public static final String SEARCH_TYPE = "search_type";
    /**
     * SEARCH_WORD's value search_word keeps its underscore, unlike SEARCHWORD's searchword, so the
     * two are separate keys.
     */
    public static final String SEARCH_WORD = "search_word";
    public static final String ITEMNOLIST = "itemnolist";
    public static final String FBOPEN = "fpopen";
    public static final String AFFCODE="affcode";
    public static final String AFFEXTRA="affextra";
    /**
     * SHOPITEMS has the same value, items.
     */
    public static final String ITEMS = "items";
    public static final String ITEMLIST = "itemlist";
    public static final String PRESENTTYPE = "presenttype";
    public static final String FBIDSRC = "idsrc";
    public static final String SHOPID = "shopid";
    /**
     * FBLOGINID and LOGINID are the same key, loginid.
     */
    public static final String FBLOGINID = "loginid";
    public static final String LOGINID = "loginid";
    public static final String DONANO = "donano";
    public static final String DONACOST = "donacost";
    public static final String FBFRIENDSLIST = "fbfriendslist";
    public static final String FROMMID = "frommid";
    public static final String UREASON = "ureason";
    public static final String FBID = "fbid";
    public static final String CONTENT = "content";
    public static final String FREEROWNO = "freerowno";
    public static final String PUSHNGSTART ="pushngstart";
    public static final String PUSHNGEND ="pushngend";
    public static final String FRIENDUSERID = "frienduserid";
    public static final String BLOCKUSERID = "blockuserid";
    public static final String TARGETMID = "targetmid";
    public static final String FACEITEMS = "faceitems";
    public static final String ISCHANGEMAIL = "ischangemail";
    public static final String THUMBPATH="thumbpath";
    public static final String PHOTOPATH="photopath";
    public static final String QUESTID = "questid";
    public static final String COOKERITEMNO = "cookeritemno";
    public static final String FBOPENID = "openid";
    public static final String TNO = "tno";
    public static final String SVNNO = "svnno";
    public static final String MYCODE="mycode";
    public static final String FBNAME = "fbname";
    public static final String PROFILE = "profile";
    public static final String COORDSEQ ="coordseq";
    public static final String COORDISEQ ="coordiseq";
    public static final String SHOPITEMS = "items";
    public static final String SETNO="setno";
    public static final String COOKPNT = "cookpnt";
    public static final String TOUSERID = "touserid";
    public static final String ORDERID = "orderid";
    /**
     * Same value as FBGACHA_MIDS.
     */
    public static final String MIDS = "mids";
    public static final String MSGNO = "msgno";
    public static final String UCID = "ucid";
    public static final String SIGNEDDATA = "signeddata";
    public static final String PRICE = "price";
    public static final String PW = "pw";

}
