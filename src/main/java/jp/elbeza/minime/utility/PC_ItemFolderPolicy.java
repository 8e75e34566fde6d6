/*
 * Builds relative resource paths for the app's assets: vector body and action files, thumbnails,
 * UI images and background music. Nearly every method starts the path with the language code, read
 * from the PocketColonyDirector singleton on each call, then joins constant directory segments, an
 * optional numbered bucket folder, and a file stem with an extension. The bucket folder comes from
 * folderGroupWithNumber, which rounds an id up to the next multiple of 250. The name-based methods
 * take that id from the text before the first underscore, through folderGroupWithString. The class
 * holds no mutable state: every field is a constant and every method is static, so calls need no
 * particular order.
 */
package jp.elbeza.minime.utility;

import java.util.Locale;

import jp.elbeza.minime.common.PocketColonyDirector;

public class PC_ItemFolderPolicy
{
    private static final String LANG_CODE = "en";

    /**
     * Directory with a trailing slash; nomediaPath puts it under the language folder.
     */
    private static final String NOMEDIAPATH = ".nomedia/";

    private static final String EXT_COLONIAN_BODY_FILE = ".cbf";

    private static final String EXT_COLONIAN_ACTION_FILE = ".caf";

    private static final String EXT_THUMB_IMAGE_FILE = ".png";

    private static final String EXT_2x_THUMB_IMAGE_FILE = "@2x" + EXT_THUMB_IMAGE_FILE;

    private static final String EXT_LUCKYBAG_IMAGE_FILE = "_gacha" + EXT_2x_THUMB_IMAGE_FILE;

    /**
     * Two segments deep, so an item vector path reads "vector/avatar/item/<bucket>/", not a single
     * folder.
     */
    private static final String URI_ITEM = "avatar/item/";

    private static final String URI_ROOM = "room/";

    private static final String URI_PLANET = "planet/";

    private static final String URI_ACTION = "avatar/action/";

    private static final String URI_BODY = "avatar/body/";

    private static final String URI_VECTOR = "vector/";

    private static final String URI_IMAGE = "image/";

    private static final String URI_IMAGE2 = "image2/";

    private static final String POPUP = "popup/";

    private static final String URI_COMPOSE = "compose/";

    private static final String URI_THUMB = "thumb/";

    private static final String URI_GACHA = "gacha/";

    /**
     * Already includes "image/", so it is joined directly after the language code and never
     * combined with URI_IMAGE.
     */
    private static final String URI_SHOP = "image/shop/";

    private static final String URI_SHOP2 = "image2/shop/";

    /**
     * Has no trailing slash, unlike most segments here, so luckybagShopImagePathWithId writes the
     * '/' before the bucket number in its format string.
     */
    private static final String URI_LUCKYBAG_FUKU = "fuku";

    /**
     * Points at the "recipe/" folder; skillImagePathWithName, recipeIconBG and recipeIconDigital
     * build their paths from it.
     */
    private static final String URI_SKILL = "recipe/";

    /**
     * Points at the "dish/" folder, used only by the deprecated objectImagePathWithNameRecipe.
     */
    private static final String URI_RECIPE = "dish/";

    private static final String URI_NPC = "image/npc/";

    private static final String URI_TUTORIAL = "tutorial/";

    private static final String URI_QUEST_TUTORIAL = "questtutorial/";

    private static final String URI_INVITAION = "invitation/";

    private static final String URI_RANKING = "ranking/";

    private static final String URI_QUEST_MEDAL = "quest/medal/";

    private static final String URI_QUEST_MEDAL_GROUP = "quest/medalgroup/";

    private static final String URI_QUEST_CLEAR = "quest/clear/";

    private static final String URI_QUEST_ATTR = "quest/attribute/";

    private static final String URI_QUEST_TICKET = "quest/ticket/";

    private static final String URI_MENU = "common/newmenu/";

    private static final String URI_GACHA_BANNER = "gachashop_bn";

    private static final String URI_SHOP_DONA = "shop/common/";

    private static final String URI_SHOP_NSHOP = "shop/nshop/";

    private static final String URI_SHOP_GACHATICKETSET = "shop/gachaticketset/";

    private static final String URI_TREE = "tree/";

    private static final String URI_TREE_NAME = "_tree";

    private static final String URI_PROFILE = "profile/";

    private static final String URI_CONTEST_ENTRYLIST = "contest/entrylist/";

    private static final String URI_SHOP_DONASHOP = "donashop/";

    /**
     * Same folder as URI_SHOP_DONASHOP but without the trailing slash, so donaShopBannerPngPath
     * returns a directory path that does not end in '/'.
     */
    private static final String URI_SHOP_DONASHOPPATH = "donashop";

    private static final String URI_LOGINBONUS = "loginbonus/";

    private static final String URI_LOGINSTAMP = "loginstamp/";

    private static final String URI_MSG = "msg/";

    private static final String URI_FACEBOOK = "facebook/";

    private static final String URI_ONETOONETALK = "onetoonetalk/";

    private static final String URI_MAIN = "main/";

    private static final String URI_OTHER = "other/";

    /**
     * The slashless form of URI_COMM2, returned by cameraImagePathWithoutName as a directory path.
     */
    private static final String URI_COMM2PATH = URI_IMAGE2 + "common";

    private static final String URI_COMM2 = URI_IMAGE2 + "common/";

    private static final String URI_PROFILE_VIEW = "profileview/";

    private final static String URI_MENUMAIN = "menumain/";

    private final static String URI_PROFILE_NAME = "_profile";

    private final static String URI_SEEDEVENT = "seedevent/";

    private final static String URI_MAINTENANCE = "maintenance/";

    private final static String URI_LOGIN = "login/";

    /**
     * The face part tags (F, EYB, EYE, CK, NS, MT) are appended after the id and an underscore,
     * e.g. id 12 with this tag gives the stem "12_F".
     */
    private final static String TAG_FACE = "F";

    private final static String TAG_EYEBROW = "EYB";

    private final static String TAG_EYE = "EYE";

    private final static String TAG_CHEEK = "CK";

    private final static String TAG_NOSE = "NS";

    private final static String TAG_MOUTH = "MT";

    /**
     * Parses a textual id and delegates to folderGroupWithNumber. Any parse failure, including
     * null, an empty string or surrounding spaces, leaves folder at 0, which maps to bucket 250. A
     * leading sign is accepted, so "-5" also lands in 250, and "0012" parses to 12, which is
     * bucket 250.
     */
    public static int folderGroupWithString(String num) {
        int folder = 0;
        try {
            // Integer.parseInt throws NumberFormatException for null as well as for malformed
            // text, so the catch below covers both cases.
            folder = Integer.parseInt(num);
        } catch (Exception e){}
        return folderGroupWithNumber(folder);
    }

    /**
     * Maps an id to the upper bound of its block of 250: ids 1 to 250 go to 250, ids 251 to 500 go
     * to 500, and so on. Zero and negative ids are all sent to the first bucket, 250.
     */
    public static int folderGroupWithNumber(int num)
    {
        // Without this guard, integer division would place 0 in bucket 250 and -300 in bucket 0,
        // so non-positive ids would scatter across folders.
        if (num <= 0) return 250;

        // Worked values: 1 gives (0/250+1)*250=250, 250 gives (249/250+1)*250=250, 251 gives
        // (250/250+1)*250=500, and 1234 gives (4+1)*250=1250. For ids above 2147483500 the product
        // exceeds the int range and wraps negative.
        return (((num - 1) / 250) + 1) * 250;
    }

    /**
     * Builds the vector body-file path for an avatar item named "<id>_<rest>". The name must
     * contain '_'; the text before it selects the bucket folder, and the full name becomes the
     * file stem.
     */
    public static String itemPathWithName(String name)
    {
        // indexOf returns -1 when there is no underscore; substring(0, -1) then throws
        // StringIndexOutOfBoundsException. A null name throws NullPointerException here.
        int pos = name.indexOf('_');

        // A name starting with '_' gives an empty prefix, which fails to parse and falls into
        // bucket 250.
        int num = PC_ItemFolderPolicy.folderGroupWithString(name.substring(0, pos));

        // Example: "1234_A" gives the prefix 1234, bucket 1250, and
        // "<lang>/vector/avatar/item/1250/1234_A.cbf". Locale.US keeps the %d bucket in ASCII
        // digits whatever the device locale.
        return String.format(Locale.US, "%s/%s%s%d/%s%s",
                            PocketColonyDirector.getInstance().getResLangCode(),
                            URI_VECTOR, URI_ITEM, num, name, EXT_COLONIAN_BODY_FILE);
    }

    /**
     * Same underscore-prefix bucketing as itemPathWithName, but under the "vector/room/" folder.
     */
    public static String objectPathWithName(String name)
    {

        int pos = name.indexOf('_');

        int num = PC_ItemFolderPolicy.folderGroupWithString(name.substring(0, pos));

        return String.format(Locale.US, "%s/%s%s%d/%s%s",
                            PocketColonyDirector.getInstance().getResLangCode(),
                            URI_VECTOR, URI_ROOM, num, name, EXT_COLONIAN_BODY_FILE);
    }

    /**
     * Same underscore-prefix bucketing as itemPathWithName, but under the "vector/planet/" folder.
     */
    public static String planetPathWithName(String name)
    {

        int pos = name.indexOf('_');

        int num = PC_ItemFolderPolicy.folderGroupWithString(name.substring(0, pos));

        return String.format(Locale.US, "%s/%s%s%d/%s%s",
                            PocketColonyDirector.getInstance().getResLangCode(),
                            URI_VECTOR, URI_PLANET, num, name, EXT_COLONIAN_BODY_FILE);
    }

    /**
     * Action paths use no bucket folder and end in ".caf". Only %s arguments are formatted, so the
     * default locale cannot change the output.
     */
    public static String actionPathWithName(String name)
    {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                            PocketColonyDirector.getInstance().getResLangCode(),
                            URI_VECTOR, URI_ACTION, name, EXT_COLONIAN_ACTION_FILE);
    }

    /**
     * Uses the same action folder as actionPathWithName, but with the body-file extension ".cbf".
     */
    public static String effectPathWithName(String name)
    {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                            PocketColonyDirector.getInstance().getResLangCode(),
                            URI_VECTOR, URI_ACTION, name, EXT_COLONIAN_BODY_FILE);
    }

    /**
     * Unbucketed body-file path; the name goes directly under "vector/avatar/body/".
     */
    public static String bodyPathWithName(String name)
    {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                            PocketColonyDirector.getInstance().getResLangCode(),
                            URI_VECTOR, URI_BODY, name, EXT_COLONIAN_BODY_FILE);
    }

    /**
     * Produces exactly the same string as bodyPathWithName for the same name.
     */
    public static String layerPathWithName(String name)
    {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                            PocketColonyDirector.getInstance().getResLangCode(),
                            URI_VECTOR, URI_BODY, name, EXT_COLONIAN_BODY_FILE);
    }

    /**
     * Face part paths bucket by the numeric id and name the file "<id>_<tag>.cbf". The eyebrow,
     * eye, cheek, nose and mouth methods below follow the same pattern with their own tags.
     */
    public static String facePathWithId(int faceid)
    {

        int num = PC_ItemFolderPolicy.folderGroupWithNumber(faceid);

        // Example: faceid 300 falls in bucket 500, giving
        // "<lang>/vector/avatar/body/500/300_F.cbf".
        return String.format(Locale.US, "%s/%s%s%d/%d_%s%s",
                            PocketColonyDirector.getInstance().getResLangCode(),
                            URI_VECTOR, URI_BODY, num, faceid, TAG_FACE, EXT_COLONIAN_BODY_FILE);
    }

    public static String eyebrowPathWithId(int eybid)
    {

        int num = PC_ItemFolderPolicy.folderGroupWithNumber(eybid);

        return String.format(Locale.US, "%s/%s%s%d/%d_%s%s",
                            PocketColonyDirector.getInstance().getResLangCode(),
                            URI_VECTOR, URI_BODY, num, eybid, TAG_EYEBROW, EXT_COLONIAN_BODY_FILE);
    }

    public static String eyePathWithId(int eyeid)
    {

        int num = PC_ItemFolderPolicy.folderGroupWithNumber(eyeid);

        return String.format(Locale.US, "%s/%s%s%d/%d_%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_VECTOR, URI_BODY, num, eyeid, TAG_EYE, EXT_COLONIAN_BODY_FILE);
    }

    /**
     * String variant of eyePathWithId; the name replaces the numeric id in the file stem.
     */
    public static String eyePathWithString(String name)
    {
        // The bucket is fixed at folderGroupWithNumber(0), which is 250, so the name never selects
        // the folder. For example, "abc" gives "<lang>/vector/avatar/body/250/abc_EYE.cbf".
        int num = PC_ItemFolderPolicy.folderGroupWithNumber(0);
        return String.format(Locale.US, "%s/%s%s%d/%s_%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_VECTOR, URI_BODY, num, name, TAG_EYE, EXT_COLONIAN_BODY_FILE);
    }

    public static String cheekPathWithId(int cheekid)
    {

        int num = PC_ItemFolderPolicy.folderGroupWithNumber(cheekid);

        return String.format(Locale.US, "%s/%s%s%d/%d_%s%s",
                            PocketColonyDirector.getInstance().getResLangCode(),
                            URI_VECTOR, URI_BODY, num, cheekid, TAG_CHEEK, EXT_COLONIAN_BODY_FILE);
    }

    public static String nosePathWithId(int noseid)
    {
        int num = PC_ItemFolderPolicy.folderGroupWithNumber(noseid);

        return String.format(Locale.US, "%s/%s%s%d/%d_%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_VECTOR, URI_BODY, num, noseid, TAG_NOSE, EXT_COLONIAN_BODY_FILE);
    }

    public static String mouthPathWithId(int mouthid)
    {

        int num = PC_ItemFolderPolicy.folderGroupWithNumber(mouthid);

        return String.format(Locale.US, "%s/%s%s%d/%d_%s%s",
                            PocketColonyDirector.getInstance().getResLangCode(),
                            URI_VECTOR, URI_BODY, num, mouthid, TAG_MOUTH, EXT_COLONIAN_BODY_FILE);
    }

    /**
     * Like eyePathWithString, this always uses bucket 250 and appends the "_MT" tag after the
     * given name.
     */
    public static String mouthPathWithString(String name)
    {
        int num = PC_ItemFolderPolicy.folderGroupWithNumber(0);

        return String.format(Locale.US, "%s/%s%s%d/%s_%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_VECTOR, URI_BODY, num, name, TAG_MOUTH, EXT_COLONIAN_BODY_FILE);
    }

    public static String otherImagePathWithName(String name) {
        int pos = name.indexOf('_');

        int num = PC_ItemFolderPolicy.folderGroupWithString(name.substring(0, pos));

        return String.format(Locale.US, "%s/%s%s%d/%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_THUMB, URI_OTHER, num, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    /**
     * Builds the same kind of path as otherImagePathWithName from separate parts: the bucket comes
     * from itemno and the stem is "<itemno>_<itemtype>".
     */
    public static String otherImagePathWithNoType(int itemno, String itemtype) {

        int num = PC_ItemFolderPolicy.folderGroupWithNumber(itemno);

        return String.format(Locale.US, "%s/%s%s%d/%d_%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_THUMB, URI_OTHER, num, itemno, itemtype, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String DonaShopDonaImg(int itemno, int tier) {
        int num = PC_ItemFolderPolicy.folderGroupWithNumber(itemno);

        return String.format(Locale.US, "%s/%s%s%d/%d%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_THUMB, URI_OTHER, num, tier, "_dona_tier", EXT_2x_THUMB_IMAGE_FILE);
    }
    
    /**
     * Item thumbnail under "thumb/avatar/item/<bucket>/". It applies the underscore-prefix rule
     * and throws when the name has no '_'.
     */
    public static String itemImagePathWithName(String name)
    {
        int pos = name.indexOf('_');

        int num = PC_ItemFolderPolicy.folderGroupWithString(name.substring(0, pos));

        return String.format(Locale.US, "%s/%s%s%d/%s%s",
                            PocketColonyDirector.getInstance().getResLangCode(),
                            URI_THUMB, URI_ITEM, num, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    /**
     * Face part thumbnail under "thumb/avatar/body/"; it returns the same string as
     * FacePartPathWithName.
     */
    public static String itemFacePartPathWithName(String name)
    {
        int pos = name.indexOf('_');

        int num = PC_ItemFolderPolicy.folderGroupWithString(name.substring(0, pos));

        return String.format(Locale.US, "%s/%s%s%d/%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_THUMB, URI_BODY, num, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    /**
     * Room object thumbnail, bucketed by the text before the first '_'. getPathByBtype still
     * reaches this overload for type "R".
     */
    @Deprecated
    public static String objectImagePathWithName(String name)
    {
        int pos = name.indexOf('_');

        int num = PC_ItemFolderPolicy.folderGroupWithString(name.substring(0, pos));

        return String.format(Locale.US, "%s/%s%s%d/%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_THUMB, URI_ROOM, num, name, EXT_2x_THUMB_IMAGE_FILE);
    }
    /**
     * Thumbnail under "thumb/dish/", bucketed by the name prefix; getPathByBtype reaches it for
     * type "F".
     */
    @Deprecated
    public static String objectImagePathWithNameRecipe(String name)
    {
        int pos = name.indexOf('_');

        int num = PC_ItemFolderPolicy.folderGroupWithString(name.substring(0, pos));

        return String.format(Locale.US, "%s/%s%s%d/%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_THUMB, URI_RECIPE, num, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String objectImagePathWithName(int itemno, String itemtype)
    {
        int num = PC_ItemFolderPolicy.folderGroupWithNumber(itemno);

        return String.format(Locale.US, "%s/%s%s%d/%d_%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_THUMB, URI_ROOM, num, itemno, itemtype, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String fbProfilePathWithName(String name) {

        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_SHOP, URI_GACHA, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    /**
     * Gacha shop image, bucketed by the name prefix, under "image/shop/gacha/<bucket>/".
     */
    public static String gachaShopImagePathWithName(String name)
    {
        int pos = name.indexOf('_');

        int num = PC_ItemFolderPolicy.folderGroupWithString(name.substring(0, pos));

        return String.format(Locale.US, "%s/%s%s%d/%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_SHOP, URI_GACHA, num, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    /**
     * Returns only the bucket directory for the name, with no trailing slash. For example, "260_x"
     * gives "<lang>/image/shop/gacha/500". The name itself does not appear in the result.
     */
    public static String gachaShopImagePathWithoutName(String name)
    {
        int pos = name.indexOf('_');

        int num = PC_ItemFolderPolicy.folderGroupWithString(name.substring(0, pos));

        return String.format(Locale.US, "%s/%s%s%d",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_SHOP, URI_GACHA, num);
    }

    public static String cameraImagePathWithName(String name)
    {
        return String.format(Locale.getDefault(), "%s/%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_COMM2, name, EXT_THUMB_IMAGE_FILE);
    }

    /**
     * Directory that cameraImagePathWithName writes into, without the trailing slash.
     */
    public static String cameraImagePathWithoutName()
    {
        return String.format(Locale.getDefault(), "%s/%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_COMM2PATH);
    }

    /**
     * Produces the same string as composeContentsImagePathWithName for the same input.
     */
    public static String composeImagePathWithName(String name)
    {
        int pos = name.indexOf('_');

        int num = PC_ItemFolderPolicy.folderGroupWithString(name.substring(0, pos));

        return String.format(Locale.US, "%s/%s%s%d/%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_SHOP, URI_COMPOSE, num, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    /**
     * Returns only the compose bucket directory, without a trailing slash; it matches
     * composeContentsImagePathWithoutName.
     */
    public static String composeImagePathWithoutName(String name)
    {
        int pos = name.indexOf('_');

        int num = PC_ItemFolderPolicy.folderGroupWithString(name.substring(0, pos));

        return String.format(Locale.US, "%s/%s%s%d",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_SHOP, URI_COMPOSE, num);
    }

    public static String composeContentsImagePathWithName(String name)
    {
        int pos = name.indexOf('_');

        int num = PC_ItemFolderPolicy.folderGroupWithString(name.substring(0, pos));

        return String.format(Locale.US, "%s/%s%s%d/%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_SHOP, URI_COMPOSE, num, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String composeContentsImagePathWithoutName(String name)
    {
        int pos = name.indexOf('_');

        int num = PC_ItemFolderPolicy.folderGroupWithString(name.substring(0, pos));

        return String.format(Locale.US, "%s/%s%s%d",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_SHOP, URI_COMPOSE, num);
    }

    /**
     * Gacha list thumbnail: the same bucketing as gachaShopImagePathWithName, but under
     * "thumb/gacha/" instead of "image/shop/gacha/".
     */
    public static String gachaShopListThumbImagePathWithName(String name)
    {
        int pos = name.indexOf('_');

        int num = PC_ItemFolderPolicy.folderGroupWithString(name.substring(0, pos));

        return String.format(Locale.US, "%s/%s%s%d/%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_THUMB, URI_GACHA, num, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String gachaBannerImagePathWithName()
    {
        return String.format(Locale.getDefault(), "%s/%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_GACHA, URI_GACHA_BANNER, EXT_2x_THUMB_IMAGE_FILE);
    }
    
    /**
     * The caller supplies the complete file name, including any extension, because nothing is
     * appended after it.
     */
    public static String gachaImagePathWithFullName(String name)
    {
        return String.format(Locale.getDefault(), "%s/%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_GACHA, name);
    }

    public static String luckybagShopImagePathWithId(int bagid)
    {
        int num = PC_ItemFolderPolicy.folderGroupWithNumber(bagid);

        return String.format(Locale.US, "%s/%s%s/%d/%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_THUMB, URI_LUCKYBAG_FUKU, num, bagid, EXT_LUCKYBAG_IMAGE_FILE);
    }

    /**
     * Planet thumbnail, bucketed by the name prefix; getPathByBtype uses it for type "P".
     */
    public static String planetImagePathWithName(String name)
    {
        int pos = name.indexOf('_');

        int num = PC_ItemFolderPolicy.folderGroupWithString(name.substring(0, pos));

        return String.format(Locale.US, "%s/%s%s%d/%s%s",
                            PocketColonyDirector.getInstance().getResLangCode(),
                            URI_THUMB, URI_PLANET, num, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String FacePartPathWithName(String name)
    {
        int pos = name.indexOf('_');

        int num = PC_ItemFolderPolicy.folderGroupWithString(name.substring(0, pos));

        return String.format(Locale.US, "%s/%s%s%d/%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_THUMB, URI_BODY, num, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    /**
     * Unbucketed action thumbnail; emoticonImagePathWithId builds the same shape from a generated
     * stem.
     */
    public static String actionImagePathWithName(String name)
    {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                            PocketColonyDirector.getInstance().getResLangCode(),
                            URI_THUMB, URI_ACTION, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String bodyImagePathWithName(String name)
    {
        // Unlike the indexOf pattern, split does not throw when there is no '_'; the whole name
        // becomes parts[0]. Here the prefix must be numeric, because parseInt throws
        // NumberFormatException instead of falling back to 250. An empty name also throws.
        String[] parts = name.split("_");
        String lastID = parts[0];
        int num = PC_ItemFolderPolicy.folderGroupWithNumber(Integer.parseInt(lastID));

        return String.format(Locale.US, "%s/%s%s%d/%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_THUMB, URI_BODY, num, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    /**
     * Unbucketed counterpart of bodyImagePathWithName: the name sits directly under
     * "thumb/avatar/body/".
     */
    public static String layerImagePathWithName(String name)
    {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_THUMB, URI_BODY, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String faceImagePathWithId(int faceid)
    {
        int num = PC_ItemFolderPolicy.folderGroupWithNumber(faceid);

        return String.format(Locale.US, "%s/%s%s%d/%d_%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_THUMB, URI_BODY, num, faceid, TAG_FACE, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String eyebrowImagePathWithId(int eybid)
    {
        int num = PC_ItemFolderPolicy.folderGroupWithNumber(eybid);

        return String.format(Locale.US, "%s/%s%s%d/%d_%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_THUMB, URI_BODY, num, eybid, TAG_EYEBROW, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String eyeImagePathWithId(int eyeid)
    {
        int num = PC_ItemFolderPolicy.folderGroupWithNumber(eyeid);

        return String.format(Locale.US, "%s/%s%s%d/%d_%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_THUMB, URI_BODY, num, eyeid, TAG_EYE, EXT_2x_THUMB_IMAGE_FILE);
    }
    
    /**
     * Always uses bucket 250, like eyePathWithString; the name is not parsed.
     */
    public static String eyeImagePathWithString(String name)
    {
        int num = PC_ItemFolderPolicy.folderGroupWithNumber(0);

        return String.format(Locale.US, "%s/%s%s%d/%s_%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_THUMB, URI_BODY, num, name, TAG_EYE, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String cheekImagePathWithId(int cheekid)
    {
        int num = PC_ItemFolderPolicy.folderGroupWithNumber(cheekid);

        return String.format(Locale.US, "%s/%s%s%d/%d_%s%s",
                            PocketColonyDirector.getInstance().getResLangCode(),
                            URI_THUMB, URI_BODY, num, cheekid,  TAG_CHEEK, EXT_2x_THUMB_IMAGE_FILE);
    }
    
    public static String noseImagePathWithId(int noseid)
    {
        int num = PC_ItemFolderPolicy.folderGroupWithNumber(noseid);

        return String.format(Locale.US, "%s/%s%s%d/%d_%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_THUMB, URI_BODY, num, noseid, TAG_NOSE, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String mouthImagePathWithId(int mouthid)
    {
        int num = PC_ItemFolderPolicy.folderGroupWithNumber(mouthid);

        return String.format(Locale.US, "%s/%s%s%d/%d_%s%s",
                            PocketColonyDirector.getInstance().getResLangCode(),
                            URI_THUMB, URI_BODY, num, mouthid, TAG_MOUTH, EXT_2x_THUMB_IMAGE_FILE);
    }

    /**
     * Unlike mouthPathWithString, this takes the bucket from the name's numeric prefix. A name
     * whose first '_'-separated part is not an integer throws NumberFormatException instead of
     * falling back to 250.
     */
    public static String mouthImagePathWithString(String name)
    {
        String[] parts = name.split("_");
        String lastID = parts[0];
        // Example: "40_smile" gives bucket 250 and the stem "40_smile_MT".
        int num = PC_ItemFolderPolicy.folderGroupWithNumber(Integer.parseInt(lastID));

        return String.format(Locale.US, "%s/%s%s%d/%s_%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_THUMB, URI_BODY, num, name, TAG_MOUTH, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String emoticonImagePathWithId(int id)
    {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_THUMB, URI_ACTION, emoticonNameWithId(id), EXT_2x_THUMB_IMAGE_FILE);
    }

    /**
     * Locale.US keeps the id digits ASCII, so the stem matches the stored file names on every
     * device.
     */
    public static String emoticonNameWithId(int id)
    {
        return String.format(Locale.US, "STM_%d", id);
    }

    public static String questMedalImageWithId(int id){
        return questMedalImageWithId(String.valueOf(id));
    }
    
    public static String questMedalImageWithId(String id)
    {
        return String.format(Locale.getDefault(), "%s/%s%s%s_m%s",
                            PocketColonyDirector.getInstance().getResLangCode(),
                            URI_THUMB, URI_QUEST_MEDAL, id, EXT_2x_THUMB_IMAGE_FILE);
    }

    /**
     * The String overload appends "_mg" after the id inside "thumb/quest/medalgroup/".
     */
    public static String questMedalGroupImageWithId(int id){
        return questMedalGroupImageWithId(String.valueOf(id));
    }

    public static String questMedalGroupImageWithId(String id)
    {
        return String.format(Locale.getDefault(), "%s/%s%s%s_mg%s",
                            PocketColonyDirector.getInstance().getResLangCode(),
                            URI_THUMB, URI_QUEST_MEDAL_GROUP, id, EXT_2x_THUMB_IMAGE_FILE);
    }

    /**
     * Quest image stems put a fixed suffix after the id: "_qc" here, "_at" for attributes and
     * "_gt" for tickets. None of them uses a bucket folder.
     */
    public static String questClearImageWithId(int id)
    {
        return String.format(Locale.US, "%s/%s%s%d_qc%s",
                            PocketColonyDirector.getInstance().getResLangCode(),
                            URI_THUMB, URI_QUEST_CLEAR, id, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String questAttributeImageWithId(int id)
    {
        return String.format(Locale.US, "%s/%s%s%d_at%s",
                            PocketColonyDirector.getInstance().getResLangCode(),
                            URI_THUMB, URI_QUEST_ATTR, id, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String questGachaTicketImageWithId(int id)
    {
        return String.format(Locale.US, "%s/%s%s%d_gt%s",
                            PocketColonyDirector.getInstance().getResLangCode(),
                            URI_THUMB, URI_QUEST_TICKET, id, EXT_2x_THUMB_IMAGE_FILE);
    }
    
    /**
     * Skill thumbnails are bucketed by the name prefix under "thumb/recipe/". The int bucket goes
     * through %s, and therefore Integer.toString, so the default locale does not alter its digits.
     */
    public static String skillImagePathWithName(String name) {
        int pos = name.indexOf('_');

        int num = PC_ItemFolderPolicy.folderGroupWithString(name.substring(0, pos));

        return String.format(Locale.getDefault(), "%s/%s%s%s/%s%s",
                            PocketColonyDirector.getInstance().getResLangCode(),
                            URI_THUMB, URI_SKILL, num, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    /**
     * Prefixes an arbitrary relative URI with the language code and adds nothing else.
     */
    public static String resourcePathWithURI(String uri)
    {   
        return String.format(Locale.getDefault(), "%s/%s",
                            PocketColonyDirector.getInstance().getResLangCode(),
                            uri);          
    }      

    /**
     * Chooses the thumbnail builder from an exact, case-sensitive type code: "R" room, "P" planet,
     * "A" item, "F" dish, "FP" face part. Any other code returns null, and a null type throws
     * NullPointerException at the first equals.
     */
    public static String getPathByBtype(String type , String fname)
    {   

    	return  type.equals("R")? objectImagePathWithName(fname): type.equals("P")? planetImagePathWithName(fname):
    			type.equals("A")? itemImagePathWithName(fname): type.equals("F")? objectImagePathWithNameRecipe(fname):
                type.equals("FP")? itemFacePartPathWithName(fname):null;

    }

    /**
     * The file name is used as given, with no extension added.
     */
    public static String getMessgePathWithFileName(String fname)
    {
        return String.format(Locale.getDefault(), "%s/%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_MSG,fname);
    }

    public static String getNpcThumbnailPathWithFileName(int id)
    {
        return String.format(Locale.US, "%s/%s%d_npc%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_NPC, id, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String imagePathOnRoomWithFileName(String name)
    {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_IMAGE, URI_ROOM, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathTutorial(String name)
    {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_IMAGE, URI_TUTORIAL, "tutorial_", name, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathQuestTutorialWithFileName(String name)
    {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_IMAGE, URI_QUEST_TUTORIAL, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    /**
     * Login and maintenance images live under "image2/", not "image/".
     */
    public static String getImagePathLoginWithFileName(String name) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_IMAGE2, URI_LOGIN, name, EXT_2x_THUMB_IMAGE_FILE);
    }
    
    public static String getImagePathMaintenanceWithFileName(String name) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_IMAGE2, URI_MAINTENANCE, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathInvitaion(String name)
    {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_IMAGE, URI_INVITAION, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathRanking(String name)
    {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_IMAGE, POPUP, URI_RANKING, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathMainMenu(String name) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_IMAGE, URI_MENU, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathDonaCampaign(String name) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_IMAGE, URI_SHOP_DONA, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathEarnDona(String name) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_IMAGE, URI_SHOP_NSHOP, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathTree(String name) {
        int num = PC_ItemFolderPolicy.folderGroupWithString(name);
        return String.format(Locale.US, "%s/%s%s%d/%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_THUMB, URI_TREE, num, name, URI_TREE_NAME, EXT_2x_THUMB_IMAGE_FILE);
    }

    /**
     * Returns the bucket directory for a member id with a trailing slash. The caller appends the
     * file name, for example one from getImagePathUserThumb.
     */
    public static String getImagePathProfile(String mid) {
        int num = PC_ItemFolderPolicy.folderGroupWithString(mid);
        return String.format(Locale.US, "%s/%s%s%d/",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_THUMB, URI_PROFILE, num);
    }

    /**
     * Returns only a file name, with no language or folder: mid 123 and suffix "s" give
     * "123_s.png", and an empty suffix gives "123.png". A null suffix is not equal to "", so it is
     * concatenated as "_null".
     */
    public static String getImagePathUserThumb(int mid, String suffix) {
        int num = PC_ItemFolderPolicy.folderGroupWithNumber(mid);

        if(!"".equals(suffix)){
            suffix = '_' + suffix;
        }
        return String.format(Locale.US, "%d%s%s", mid, suffix, EXT_THUMB_IMAGE_FILE);
    }

    public static String getImagePathContestTitle(String name) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_IMAGE, URI_CONTEST_ENTRYLIST, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathDonaShopBanner(String name) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_SHOP2, URI_SHOP_DONASHOP, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathDonaShopBtn(int name_id) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_SHOP2, URI_SHOP_DONASHOP, "btn_th_", name_id, EXT_2x_THUMB_IMAGE_FILE);
    }
    
    public static String getImagePathLoginBonusBG(int bonusid)
    {
    	return String.format(	Locale.getDefault(),
    						"%s/%s%s%s%s%s",
    						PocketColonyDirector.getInstance().getResLangCode(),
    						URI_IMAGE,
    						URI_LOGINBONUS,
    						"bg_card_",
    						bonusid,
    						EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathLoginStampBG(int dsid)
    {
    	return String.format(	Locale.getDefault(),
    						"%s/%s%s%s%s%s",
    						PocketColonyDirector.getInstance().getResLangCode(),
    						URI_IMAGE2,
    						URI_LOGINSTAMP,
    						"bg_card_",
    						dsid,
    						EXT_2x_THUMB_IMAGE_FILE);
    }

    /**
     * bgimg is the complete file name; no extension is appended.
     */
    public static String getImagePathLoginStampBGIMG(String bgimg)
    {
    	return String.format(	Locale.getDefault(),
    						"%s/%s%s%s",
    						PocketColonyDirector.getInstance().getResLangCode(),
    						URI_IMAGE2,
    						URI_LOGINSTAMP,
    						bgimg);
    }
    
    public static String getImagePathTicketSetShopBG(int tickettype) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_IMAGE, URI_SHOP_GACHATICKETSET, "popup_gachakenset_", tickettype, EXT_2x_THUMB_IMAGE_FILE);
    }

    /**
     * Unlike the other builders, this path starts with '/' and points at "image/profile/", while
     * getImagePathProfile(String) uses the bucketed "thumb/profile/" folder.
     */
    public static String getImagePathProfile() {
        return String.format("/%s/%s%s", PocketColonyDirector.getInstance().getResLangCode(), URI_IMAGE, URI_PROFILE);
    }
    
    public static String getImagePathFBBanner(String name) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_SHOP2, URI_SHOP_DONASHOP, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathAccFBBanner(String name) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_IMAGE2, URI_FACEBOOK, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getFBSreenshotWithFileName(String name)
    {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_IMAGE2, URI_FACEBOOK, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathCoordinateQueenStart(String name)
    {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_IMAGE2, URI_ONETOONETALK, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String loginBonusDona(int count) {
        return String.format(Locale.US, "%s/%s%s%d%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_IMAGE2, URI_LOGINSTAMP, count, "_donut", EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String loginBonusGachaTicket(int count) {
        return String.format(Locale.US, "%s/%s%s%d%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_IMAGE2, URI_LOGINSTAMP, count, "_ticket", EXT_2x_THUMB_IMAGE_FILE);
    }
    
    public static String loginBonusChanceSticker(String itemkind) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_IMAGE2, URI_LOGINSTAMP, itemkind, "_chance_sticker", EXT_2x_THUMB_IMAGE_FILE);
    }
    
    public static String loginBonusItemCover() {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_IMAGE2, URI_LOGINSTAMP, "cover_item", EXT_2x_THUMB_IMAGE_FILE);
    }
    
    public static String loginBonusStampCover() {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_IMAGE2, URI_LOGINSTAMP, "login_stamp", EXT_2x_THUMB_IMAGE_FILE);
    }
    
    public static String loginBonusTimeBalloon() {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_IMAGE2, URI_LOGINSTAMP, "time_balloon", EXT_2x_THUMB_IMAGE_FILE);
    }
    
    public static String loginBonusShopBanner() {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_SHOP2, URI_SHOP_DONASHOP, "donashop_banna_dailystamp", EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String loginBonusStampResultImg(String itemkind) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_IMAGE2, URI_LOGINSTAMP, itemkind, "_inner_double_chance", EXT_2x_THUMB_IMAGE_FILE);
    }

    /**
     * Directory of the dona shop images without a trailing slash; donaShopBannerPng adds "/" and a
     * file inside it.
     */
    public static String donaShopBannerPngPath() {
        return String.format(Locale.getDefault(), "%s/%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_SHOP2, URI_SHOP_DONASHOPPATH);
    }

    public static String donaShopBannerPng() {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_SHOP2, URI_SHOP_DONASHOP, "shop_top_banner", EXT_THUMB_IMAGE_FILE);
    }

    public static String mainMenuEventIconBg() {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_IMAGE2, URI_MAIN, URI_MENUMAIN,
                "btn_coordi_event_main_icon", EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String mainMenuPlanetEventIconBg() {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_IMAGE2, URI_MAIN, URI_MENUMAIN,
                "btn_planet_fever_main_icon", EXT_2x_THUMB_IMAGE_FILE);
    }

    /**
     * The file name is used as given, so the caller must include the extension.
     */
    public static String mainMenuXmasEventIconBg(String fileName) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_IMAGE2, URI_MAIN, URI_MENUMAIN, fileName);
    }

    public static String profileBtnPath(String name) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_COMM2, URI_PROFILE_VIEW, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String recipeIconBG() {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_IMAGE2, URI_SKILL, "food_heart", EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String recipeIconDigital(String digi) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_IMAGE2, URI_SKILL, "font/", digi, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String nomediaPath() {
        return String.format(Locale.getDefault(), "%s/%s", PocketColonyDirector.getInstance().getResLangCode(), NOMEDIAPATH);
    }

    public static String premiumRookieBalloon(int premiumrate) {
        return String.format(Locale.US, "%s/%s%s%s%s%d%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_IMAGE2, URI_MAIN, URI_MENUMAIN, "icon_dona_status_",
                premiumrate, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String donaShopBg(String bgId) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_SHOP2, URI_SHOP_DONASHOP, "bg_donutshop_", bgId, EXT_2x_THUMB_IMAGE_FILE);
    }

    /**
     * Same rate-to-file pattern as premiumRookieBalloon, but with the "icon_plus_" stem in the
     * dona shop folder.
     */
    public static String DonaShopBalloon(int premiumrate) {
        return String.format(Locale.US, "%s/%s%s%s%d%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_SHOP2, URI_SHOP_DONASHOP, "icon_plus_",
                premiumrate, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String donaShopCloseBtn() {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_SHOP2, URI_SHOP_DONASHOP, "btn_x_pink", EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String donaShopImgBg() {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_SHOP2, URI_SHOP_DONASHOP, "bg_column", EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String donaShopCostBg() {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_SHOP2, URI_SHOP_DONASHOP, "btn_buy_donut", EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String donaShopCostIcoBg(String kind) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_SHOP2, URI_SHOP_DONASHOP, "icon_value_", kind, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String seedEventBtn(String eventid) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s%s%s",
                PocketColonyDirector.getInstance().getResLangCode(),
                URI_IMAGE2, URI_ROOM, URI_SEEDEVENT, "popup_seedevent_", eventid, EXT_2x_THUMB_IMAGE_FILE);
    }

    /**
     * Sound paths have no language prefix: id "a" gives "sounds/BGM/room/a.mp3", and
     * assetPlanetSoundUri uses "planet/" instead.
     */
    public static String assetRoomSoundUri(String id)
    {
        return String.format("%s%s%s%s", "sounds/BGM/", URI_ROOM, id, ".mp3");
    }
    
    public static String assetPlanetSoundUri(String id)
    {
        return String.format("%s%s%s%s", "sounds/BGM/", URI_PLANET, id, ".mp3");
    }
}
