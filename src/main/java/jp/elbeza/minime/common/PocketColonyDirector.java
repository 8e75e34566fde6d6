/*
 * Keeps one process-wide session object that screens and services read and write through
 * getInstance, plus JSON helpers that share a single Jackson mapper. Each server reply is meant to
 * pass through processCommonData, which refreshes currency, level, stomach, user info and
 * clientdata and adds new server messages to a queue that is stored after every change. Screens
 * walk that queue by calling startProcessingCommonMessage, then getNext* repeatedly, and call
 * pullCommonMessage to remove the message they just handled. Network timeouts and server paths are
 * derived from the unauthenticated startup data, so they fall back to defaults or null until
 * setStartUpNoAuth has run.
 */
package jp.elbeza.minime.common;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tapjoy.TapjoyConnect;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.LoadingActivity;
import jp.elbeza.minime.activity.dialog.ProfileDialog;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import jp.elbeza.minime.service.common.AmountVo;
import jp.elbeza.minime.service.common.CommonMessageM;
import jp.elbeza.minime.service.common.MoveLinkM;
import jp.elbeza.minime.service.common.StomachVo;
import jp.elbeza.minime.service.common.UserInfoVo;
import jp.elbeza.minime.service.common.UserLevelVo;
import jp.elbeza.minime.service.planet.PlanetM;
import jp.elbeza.minime.service.plant.PlantM;
import jp.elbeza.minime.service.present.PresentM;
import jp.elbeza.minime.service.recipe.RecipeM;
import jp.elbeza.minime.service.room.RoomM;
import jp.elbeza.minime.service.startup.DonaPremiumM;
import jp.elbeza.minime.service.startup.NetworkTimeout;
import jp.elbeza.minime.service.startup.StartUpAuthM;
import jp.elbeza.minime.service.startup.StartUpNoAuthM;
import jp.elbeza.minime.service.startup.VersionInfoM;
import jp.elbeza.minime.service.userinfo.AvatarM;
import jp.elbeza.minime.service.userinfo.ProfileM;
import jp.elbeza.minime.service.userinfo.UserInfoThread;
import jp.elbeza.minime.utility.BadgeUtil;
import jp.elbeza.minime.utility.ResourcesUtil;

/**
 * Client-side game state of the session, the server message queue and the JSON helpers of
 * the native bridge. The login id, mid, server token, invite info and BBS post times are kept
 * in the preferences so that they survive a restart; the message queue is kept through
 * CommonMessageStorage.
 */
public class PocketColonyDirector {

	private static final String TAG = PocketColonyDirector.class.getSimpleName();

	/**
	 * Preference keys for the values that must survive clearInstance and a process restart; the
	 * constructor reads the login id and mid back.
	 */
	private static final String PREF_LOGIN_ID = "pk_login_id";
	private static final String PREF_MY_MID = "pk_my_mid";
	private static final String PREF_AFF_CODE = "pk_aff_code";
	private static final String PREF_AFF_EXTRA = "pk_aff_extra";
	/**
	 * Prefix only: the category id is appended, so catid 3 gives the key "pk_bbs_post_time_3", one
	 * stored time per category.
	 */
	private static final String PREF_BBS_POST_TIME = "pk_bbs_post_time_";

	/**
	 * Message codes matched against CommonMessageM.code: getLoginBonusMessage looks for the first,
	 * and getNextCommonMessageWithoutQuestStart skips the second.
	 */
	private static final String CODE_LOGIN_BONUS = "P_8100";
	private static final String CODE_QUEST_START = "P_8001";
	/**
	 * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, compared against the millisecond regtime of each
	 * message.
	 */
	private static final long SEVEN_DAYS = 7L * 24 * 60 * 60 * 1000;

	/** connect / read timeout (ms) when the startup data gives none */
	private static final int DEFAULT_TIMEOUT_MS = 30000;
	private static final int MAX_TOTAL_CONNECTIONS = 10;

	/**
	 * Shared by every JSON helper; because unknown properties are not fatal, fields a model class
	 * does not declare are ignored when binding instead of making the whole parse fail.
	 */
	private static final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * Lazily created by getInstance and dropped by clearInstance; both are synchronized on the
	 * class.
	 */
	private static PocketColonyDirector instance;

	public enum PLACE_TYPE {
		PLACE_TYPE_GALAXY, PLACE_TYPE_PLANET, PLACE_TYPE_ROOM
	}

	public enum GALAXY_SHOP_TARGET {
		TARGET_NONE, TARGET_TYPE_PLANET_SHOP, TARGET_TYPE_ROOM_SHOP, TARGET_TYPE_SEED_SHOP
	}

	public enum MARKET_TARGET {
		TARGET_NONE, TARGET_TYPE_PLANET_SHOP, TARGET_TYPE_ROOM_SHOP, TARGET_TYPE_PLANET_EDIT, TARGET_TYPE_ROOM_EDIT
	}

	/** sign-up wizard data */
	public static class Registration implements Serializable {
		private static final long serialVersionUID = 4101750871635590124L;

		public String lid;
		public String email;
		public String nickname;
		public String fbname;
		public String FBSvrToken;
		public boolean linkFB;
		/**
		 * -1 marks "no set chosen yet", as opposed to set 0.
		 */
		public int setno = -1;
		public String invitecode;
		public Date birthDate;
		public String birthdayFormattedStr;
		public int starSignid;
	}

	public Registration registInfo = new Registration();
	public StartUpAuthM startUpAuth;
	public boolean mainMenuOpened;
	public boolean isFromKakao;
	public boolean isNowInnerLink;
	/** pending in-app link moves; null clears them */
	public LinkedList<MoveLinkM> innerLinkMove;
	public int mineTodayVisitorCount;

	private Context context;
	private StartUpNoAuthM startUpNoAuth;
	private boolean forceUpdate;
	private Bundle startupBundle;

	private int myMid;
	private String loginid;
	private String myUserKey;
	private boolean isNewRegistUser;
	private String userType;

	private PLACE_TYPE placeType;
	private int roomMid;
	private boolean isMoving;
	private boolean isPopScene;
	private boolean nowShopMode;
	private GALAXY_SHOP_TARGET galaxyShopTarget = GALAXY_SHOP_TARGET.TARGET_NONE;
	private MARKET_TARGET markettTarget = MARKET_TARGET.TARGET_NONE;
	private int currentTab;
	private int currentFriendTab;
	private boolean onLoadComplete;
	private boolean isNowBusy;
	private boolean isClosingItemShop;
	private boolean hideProfilePokecam;

	private PlanetM planetInfo;
	private RoomM roomInfo;
	private PlantM plantInfo;
	private boolean canHarvest;
	private boolean canWatering;
	private PlantM.Crop plantCropObj;
	private String seedEventUserData = "";
	private DonaPremiumM donaPremium;
	private boolean isShowBanner;
	private long bannerShowingTime;
	private int canquestcnt;

	private ProfileM myUserProfile;
	private ProfileM roomUserProfile;
	private ProfileM profileModel;
	private int profileMid;
	private ProfileDialog.UserColonianIdSet colonianSet;
	private AvatarM myColonianInfo;
	private UserInfoVo userInfo = new UserInfoVo();

	private AmountVo amount = new AmountVo();
	private int totalDona;
	/** null until a reply's common data brings them (the planet screen restarts the app without them) */
	private UserLevelVo userLevel;
	private StomachVo stomach;
	private String clientdata;
	private long systemTime;
	private long bindedClientTime;
	private long serverTime;
	private long serverTimeStamp;
	private int gachaCount;

	private ArrayList<CommonMessageM> messages = new ArrayList<CommonMessageM>();
	/**
	 * Index into messages of the next message getNextCommonMessage will return; removals below it
	 * decrement it so the walk neither skips nor repeats a message.
	 */
	private int messageCursor;
	/**
	 * The message most recently returned by getNextCommonMessage; pullCommonMessage removes it and
	 * then clears it, so a second pull without a new getNext does nothing.
	 */
	private CommonMessageM lastMessage;
	private CommonMessageM.CommonMessageData loginBonus;
	private boolean ifLoginBounsDismiss;

	/**
	 * Defaults: one item per make, and -1 meaning no skill, recipe or cooker selected yet.
	 */
	private int makecount = 1;
	private int skillid = -1;
	private int recipeid = -1;
	private int cookeritemno = -1;
	private int foodEatCount;
	private String foodname;
	private boolean recipegetflg;
	private RecipeM.RecipeList selectingRecipe;
	private int recipePoint;
	private PresentM.PresentItem presentBackInfo;
	private String presentCheckTime;
	private List arrayListObject;
	private String kakaoShareStr = "";
	private int kakaoShareType;

	/**
	 * Reading preferences needs the service locator to be ready; without it loginid stays null,
	 * myMid 0 and the message list empty. A stored message list replaces the empty one only when
	 * it is non-null, and any read failure leaves the empty list.
	 */
	private PocketColonyDirector() {
		if (CommonServiceLocator.getInstance() != null) {
			loginid = ResourcesUtil.loadStringPreference(PREF_LOGIN_ID);
			myMid = ResourcesUtil.loadIntPreference(PREF_MY_MID);
			try {
				ArrayList<CommonMessageM> saved = CommonMessageStorage.getInstance().getCommonMessageList();
				if (saved != null) messages = saved;
			} catch (Exception e) {
				// no stored messages yet
			}
		}
	}

	/**
	 * Lazy singleton; synchronized so two threads calling first cannot build two instances and
	 * lose state written to the losing one.
	 */
	public static synchronized PocketColonyDirector getInstance() {
		if (instance == null) {
			instance = new PocketColonyDirector();
		}
		return instance;
	}

	/**
	 * The next getInstance builds a fresh object from preferences; everything kept only in fields
	 * (profiles, planet, amounts, cursor, flags) is lost.
	 */
	public static synchronized void clearInstance() {
		instance = null;
	}

	// ---------------------------------------------------------------- lifecycle, startup data

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Falls back to the application object when setContext has not been called, so resource and
	 * connectivity lookups still work before any screen registers itself.
	 */
	private Context appContext() {
		return context != null ? context : ServiceLocator.getInstance().getApplication();
	}

	public boolean checkInfoExists() {
		return startUpNoAuth != null;
	}

	public void setStartUpNoAuth(StartUpNoAuthM startUpNoAuth) {
		this.startUpNoAuth = startUpNoAuth;
	}

	public StartUpNoAuthM getStartUpNoAuth() {
		return startUpNoAuth;
	}

	public void setStartUpAuth(StartUpAuthM startUpAuth) {
		this.startUpAuth = startUpAuth;
	}

	public StartUpAuthM getStartUpAuth() {
		return startUpAuth;
	}

	/** the server hosts as the startup data gives them (bare host[:port][/prefix]) */
	public VersionInfoM modifyConnectUrl(VersionInfoM versioninfo) {
		return versioninfo;
	}

	private VersionInfoM versionInfo() {
		return startUpNoAuth == null ? null : startUpNoAuth.versioninfo;
	}

	/**
	 * The startup data holds bare hosts, so the scheme is prepended here; each path getter returns
	 * null until startup data with that URL exists.
	 */
	public String getServerResourcePath() {
		VersionInfoM v = versionInfo();
		return (v == null || v.resourceUrl == null) ? null : "http://" + v.resourceUrl;
	}

	public String getServerImgPath() {
		VersionInfoM v = versionInfo();
		return (v == null || v.imageUrl == null) ? null : "http://" + v.imageUrl;
	}

	public String getServerUploadPath() {
		VersionInfoM v = versionInfo();
		return (v == null || v.uploadUrl == null) ? null : "http://" + v.uploadUrl;
	}

	/** scheme and host[:port] of the upload server, without its path */
	public String getServerUploadDomain() {
		VersionInfoM v = versionInfo();
		if (v == null || v.uploadUrl == null) return null;
		int slash = v.uploadUrl.indexOf('/');
		return "http://" + (slash < 0 ? v.uploadUrl : v.uploadUrl.substring(0, slash));
	}

	/** the startup timeouts for the current connection type (wifi, fast or slow mobile) */
	private NetworkTimeout.SocketTimeout currentTimeout() {
		// Chooses wifi, slow mobile (the 2G subtypes listed) or fast mobile (every other mobile
		// subtype); other network types or no active network leave t null. A failure while asking
		// for the network type is logged and also leaves t null, so the result falls back to
		// nt.defaults, which may itself be null.
		if (startUpNoAuth == null || startUpNoAuth.networktimeout == null) return null;
		NetworkTimeout nt = startUpNoAuth.networktimeout;
		NetworkTimeout.SocketTimeout t = null;
		try {
			ConnectivityManager cm = (ConnectivityManager) appContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI) {
				t = nt.wifi;
			} else if (ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE) {
				switch (ni.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					t = nt.low;
					break;
				default:
					t = nt.high;
				}
			}
		} catch (Exception e) {
			DebugManager.printError(TAG, "network type", e);
		}
		return t != null ? t : nt.defaults;
	}

	public int getNetworkTimeoutMS() {
		NetworkTimeout.SocketTimeout t = currentTimeout();
		// A missing entry or a non-positive value both fall back to 30000 ms; a send of 0
		// therefore means the default, not "no timeout".
		return (t == null || t.send <= 0) ? DEFAULT_TIMEOUT_MS : t.send;
	}

	public int getNetworkSoTimeoutMS() {
		NetworkTimeout.SocketTimeout t = currentTimeout();
		return (t == null || t.socket <= 0) ? DEFAULT_TIMEOUT_MS : t.socket;
	}

	public int getNetworkMaxTotalConnections() {
		return MAX_TOTAL_CONNECTIONS;
	}

	public String getResLangCode() {
		String lang = appContext().getString(R.string.RES_LANG_CODE);
		// An empty language resource falls back to "en".
		return TextUtils.isEmpty(lang) ? "en" : lang;
	}

	public String getFlurrySessionKey() {
		return appContext().getString(R.string.FLURRY_SESSION_KEY);
	}

	public String getAppid() {
		return appContext().getString(R.string.APPID);
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	/** extras of the first LoadingActivity start */
	public void makeStartupBundle(Intent launchIntent, Context ctx, boolean istutorialfinish) {
		Bundle b = new Bundle();
		b.putInt("ba_loading_type", LoadingActivity.LOADING_TYPE_INIT);
		b.putSerializable("ba_load_destination", istutorialfinish
				? LoadingActivity.LOAD_DESTINATION.TO_PLANET_MINE : LoadingActivity.LOAD_DESTINATION.TO_TUTORIAL);
		b.putSerializable("ba_exit_type", LoadingActivity.EXIT_TYPE.NEW_START);
		b.putInt("ba_userkey", myMid);
		startupBundle = b;
	}

	public Bundle getStartupBundle() {
		return startupBundle;
	}

	public void clearStartupBundle() {
		startupBundle = null;
	}

	public void saveInviteInfo(String affcode, String affextra) {
		ResourcesUtil.saveStringPreference(PREF_AFF_CODE, affcode);
		ResourcesUtil.saveStringPreference(PREF_AFF_EXTRA, affextra);
	}

	/**
	 * Returns null when no invite code was ever saved, so callers can tell "no invite" from an
	 * invite with no extra data.
	 */
	public Map<String, String> loadInviteInfo() {
		String affcode = ResourcesUtil.loadStringPreference(PREF_AFF_CODE);
		if (affcode == null) return null;
		Map<String, String> map = new HashMap<String, String>();
		map.put("affcode", affcode);
		map.put("affextra", ResourcesUtil.loadStringPreference(PREF_AFF_EXTRA, ""));
		return map;
	}

	public void removeInviteInfo() {
		ResourcesUtil.removePreference(PREF_AFF_CODE);
		ResourcesUtil.removePreference(PREF_AFF_EXTRA);
	}

	// ---------------------------------------------------------------- identity and login

	public int getMyMid() {
		return myMid;
	}

	/**
	 * Persisted at once, so the id survives clearInstance and restarts.
	 */
	public void setMyMid(int myMid) {
		this.myMid = myMid;
		ResourcesUtil.saveIntPreference(PREF_MY_MID, myMid);
	}

	public boolean isMyId(int mid) {
		return mid == myMid;
	}

	public String getLoginid() {
		return loginid;
	}

	public void setLoginid(String loginid) {
		this.loginid = loginid;
		ResourcesUtil.saveStringPreference(PREF_LOGIN_ID, loginid);
	}

	/** session credentials after login, sign-up or an account change */
	public void bindLoginInfo(String serverToken, int mid, String loginid) {
		setMyMid(mid);
		setLoginid(loginid);
		ResourcesUtil.saveStringPreference(CommonServiceLocator.PREF_SERVER_TOKEN, serverToken);
	}

	public void setMyUserKey(String userKey) {
		this.myUserKey = userKey;
	}

	public void initializeRegistrationInfo() {
		registInfo = new Registration();
	}

	public void setIsNewRegistUser(boolean isNewRegistUser) {
		this.isNewRegistUser = isNewRegistUser;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public long getBbsPostTime(int catid) {
		return ResourcesUtil.loadLongPreference(PREF_BBS_POST_TIME + catid);
	}

	public void setBbsPostTime(int catid, long time) {
		ResourcesUtil.saveLongPreference(PREF_BBS_POST_TIME + catid, time);
	}

	// ---------------------------------------------------------------- location and UI mode

	public PLACE_TYPE getPlaceType() {
		return placeType;
	}

	public void setPlaceType(PLACE_TYPE placeType) {
		this.placeType = placeType;
	}

	public int getRoomMid() {
		return roomMid;
	}

	public void setRoomMid(int roomMid) {
		this.roomMid = roomMid;
	}

	/**
	 * True when the shown room belongs to the logged-in user; with roomMid and myMid both still 0
	 * this is also true.
	 */
	public boolean isMyRoom() {
		return roomMid == myMid;
	}

	public void setIsMoving(boolean isMoving) {
		this.isMoving = isMoving;
	}

	public boolean getIsMoving() {
		return isMoving;
	}

	public void setIsPopScene(boolean isPopScene) {
		this.isPopScene = isPopScene;
	}

	public boolean isPopScene() {
		return isPopScene;
	}

	public void setNowShopMode(boolean nowShopMode) {
		this.nowShopMode = nowShopMode;
	}

	public boolean getNowShopMode() {
		return nowShopMode;
	}

	public GALAXY_SHOP_TARGET getGalaxyShopTarget() {
		return galaxyShopTarget;
	}

	public void setGalaxyShopTarget(GALAXY_SHOP_TARGET galaxyShopTarget) {
		this.galaxyShopTarget = galaxyShopTarget;
	}

	public MARKET_TARGET getMarkettTarget() {
		return markettTarget;
	}

	public void setMarkettTarget(MARKET_TARGET markettTarget) {
		this.markettTarget = markettTarget;
	}

	/**
	 * Appends to the end of the queue, creating it on first use; popMoveLink takes steps from the
	 * front in insertion order.
	 */
	public void addMoveLink(String moveType, int p) {
		if (innerLinkMove == null) innerLinkMove = new LinkedList<MoveLinkM>();
		MoveLinkM m = new MoveLinkM();
		m.moveType = moveType;
		m.p = p;
		innerLinkMove.add(m);
	}

	/**
	 * the link's next step to take; steps already done go by: warpto (no branch takes it) and the
	 * planet of the shown place when its room follows. A planet that has landed takes the step after.
	 */
	public MoveLinkM popMoveLink() {
		// Example: with roomMid 7 and queue [warpto, planetmid 7, roomid 3], warpto and the
		// planetmid are skipped and roomid 3 is returned; with [planetmid 7] alone the planetmid
		// is returned because nothing follows it. A planetmid whose p differs from roomMid stops
		// the loop.
		MoveLinkM m = (innerLinkMove == null) ? null : innerLinkMove.poll();
		while (m != null && ("warpto".equals(m.moveType)
				|| "planetmid".equals(m.moveType) && m.p == roomMid && !innerLinkMove.isEmpty())) {
			m = innerLinkMove.poll();
		}
		return m;
	}

	public void setCurrentTab(int currentTab) {
		this.currentTab = currentTab;
	}

	public int getCurrentTab() {
		return currentTab;
	}

	public void setCurrentFriendTab(int viewId) {
		this.currentFriendTab = viewId;
	}

	public int getCurrentFriendTab() {
		return currentFriendTab;
	}

	public void setOnLoadComplete(boolean onLoadComplete) {
		this.onLoadComplete = onLoadComplete;
	}

	public void setIsNowBusy(boolean isNowBusy) {
		this.isNowBusy = isNowBusy;
	}

	public void setIsClosingItemShop(boolean isClosingItemShop) {
		this.isClosingItemShop = isClosingItemShop;
	}

	public void setHideProfilePokecam(boolean hideProfilePokecam) {
		this.hideProfilePokecam = hideProfilePokecam;
	}

	public boolean isHideProfilePokecam() {
		return hideProfilePokecam;
	}

	// ---------------------------------------------------------------- planet, room, plant, premium

	public PlanetM getPlanetInfo() {
		return planetInfo;
	}

	/** also makes the planet owner's profile (targetPlanetInfo) the room user's profile, and keeps its badge */
	public void setPlanetInfo(PlanetM planetInfo) {
		// Passing null clears the planet but leaves the room user's profile and badge as they
		// were.
		this.planetInfo = planetInfo;
		if (planetInfo != null && planetInfo.badge != null) BadgeUtil.getInstance().setBadgeInfo(planetInfo.badge);
		PlanetM.TargetPlanetInfo target = planetInfo == null ? null : planetInfo.targetPlanetInfo;
		if (target != null) {
			// The existing profile object is reused when it is for the same mid, so fields not
			// copied from targetPlanetInfo are kept; a different mid starts from an empty
			// ProfileM.
			ProfileM p = roomUserProfile != null && roomUserProfile.mid == target.mid ? roomUserProfile : new ProfileM();
			p.mid = target.mid;
			p.nickname = target.nickname;
			p.profile = target.profile;
			p.invitecode = target.invitecode;
			p.starsignid = target.starsignid;
			roomUserProfile = p;
			// Fills the user's own profile only when none is cached yet, so a fuller profile
			// fetched earlier is not replaced by this partial one.
			if (target.mid == myMid && myUserProfile == null) myUserProfile = p;
		}
	}

	public RoomM getRoomInfo() {
		return roomInfo;
	}

	public void setRoomInfo(RoomM roomInfo) {
		this.roomInfo = roomInfo;
	}

	public PlantM getPlantInfo() {
		return plantInfo;
	}

	public void setPlantInfo(PlantM plantInfo) {
		this.plantInfo = plantInfo;
	}

	public boolean getCanHarvest() {
		return canHarvest;
	}

	public void setCanHarvest(boolean canHarvest) {
		this.canHarvest = canHarvest;
	}

	public boolean getCanWatering() {
		return canWatering;
	}

	public void setCanWatering(boolean canWatering) {
		this.canWatering = canWatering;
	}

	/** records the watering in the loaded planet, which the planet screen reads back */
	public void setPlanetCanWatering(boolean iswatered) {
		// Only writes into an already loaded planet; with no planet or target info loaded the call
		// does nothing.
		if (planetInfo != null && planetInfo.targetPlanetInfo != null) {
			planetInfo.targetPlanetInfo.canwater = !iswatered;
		}
	}

	public PlantM.Crop getPlantCropObj() {
		return plantCropObj;
	}

	public void setPlantCropObj(PlantM.Crop plantCropObj) {
		this.plantCropObj = plantCropObj;
	}

	public String getSeedEventUserData() {
		return seedEventUserData;
	}

	public void setSeedEventUserData(String seedEventUserData) {
		this.seedEventUserData = seedEventUserData;
	}

	public DonaPremiumM getDonaPremium() {
		return donaPremium;
	}

	public void setDonaPremium(DonaPremiumM donaPremium) {
		this.donaPremium = donaPremium;
	}

	public boolean getIsShowBanner() {
		return isShowBanner;
	}

	public void setIsShowBanner(boolean isShowBanner) {
		this.isShowBanner = isShowBanner;
	}

	public long getBannerShowingTime() {
		return bannerShowingTime;
	}

	public void setBannerShowingTime(long bannerShowingTime) {
		this.bannerShowingTime = bannerShowingTime;
	}

	public int getCanquestcnt() {
		return canquestcnt;
	}

	public void setCanquestcnt(int canquestcnt) {
		this.canquestcnt = canquestcnt;
	}

	/** data for the galaxy map: {"data":{"mid","level","starareaver"}} */
	public String galaxyJsonData() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("mid", myMid);
		// Level and star-area version fall back to 1 when no reply or startup data has provided
		// them yet.
		data.put("level", userLevel == null ? 1 : userLevel.getUserColonianLevel());
		data.put("starareaver", startUpNoAuth == null ? 1 : startUpNoAuth.starareaver);
		return makeStringWithObjValue(data);
	}

	// ---------------------------------------------------------------- profiles and colonian

	public ProfileM getMyUserProfile() {
		return myUserProfile;
	}

	public ProfileM getRoomUserProfile() {
		return roomUserProfile;
	}

	/**
	 * The mid tells whether the profile is also the user's own; a profile for myMid updates both
	 * cached references to the same object.
	 */
	public void setRoomUserProfile(int mid, ProfileM profile) {
		this.roomUserProfile = profile;
		if (mid == myMid) myUserProfile = profile;
	}

	public ProfileM getProfileModel() {
		return profileModel;
	}

	public void setProfileModel(ProfileM profileModel) {
		this.profileModel = profileModel;
	}

	public int getProfileMid() {
		return profileMid;
	}

	public void setProfileMid(int profileMid) {
		this.profileMid = profileMid;
	}

	public ProfileDialog.UserColonianIdSet getColonianSet() {
		return colonianSet;
	}

	public void setColonianSet(ProfileDialog.UserColonianIdSet colonianSet) {
		this.colonianSet = colonianSet;
	}

	public void fetchRoomUserProfileData(int mid, PocketColonyCompleteListener listener) {
		UserInfoThread.profile(mid, listener);
	}

	public void fetchMyUserProfileData(final PocketColonyCompleteListener listener) {
		// Caches the reply as the user's profile only on success with a ProfileM payload; the
		// caller's listener is notified in every case, including failure.
		UserInfoThread.profile(myMid, new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(JsonResultModel result) {
				if (result.isSuccess() && result.getResultData() instanceof ProfileM) {
					myUserProfile = (ProfileM) result.getResultData();
				}
				if (listener != null) listener.onCompleteAction(result);
			}
		});
	}

	public AvatarM getMyColonianInfo() {
		return myColonianInfo;
	}

	public void setColonianInfo(int mid, AvatarM avatar) {
		// Avatars of other users are ignored; only the logged-in user's colonian is cached.
		if (mid == myMid) myColonianInfo = avatar;
	}

	public void changeColonianFace(ArrayList<AvatarM.Face> faces) {
		if (myColonianInfo != null) myColonianInfo.facepartslist = faces;
	}

	/**
	 * Applies the face editor's choices: facial maps a part type to "itemno_itemtype", colors maps
	 * bodyc/eyec/eybc/mtc/ckc to the color index of F/EYE/EYB/MT/CK.
	 */
	public void changeColonianInfo(HashMap<String, String> facial, HashMap<String, Integer> colors) {
		// facial and colors must be non-null; nothing happens while no colonian is cached.
		if (myColonianInfo == null) return;
		if (myColonianInfo.facepartslist == null) myColonianInfo.facepartslist = new ArrayList<AvatarM.Face>();
		for (Map.Entry<String, String> e : facial.entrySet()) {
			AvatarM.Face face = null;
			// The inner loop does not break, so when several faces share a type the last one is
			// updated.
			for (AvatarM.Face f : myColonianInfo.facepartslist) {
				if (e.getKey().equals(f.itemtype)) face = f;
			}
			if (face == null) {
				face = new AvatarM.Face();
				face.itemtype = e.getKey();
				myColonianInfo.facepartslist.add(face);
			}
			// Only the number before the first underscore is kept: "12_3" sets itemno 12. A value
			// that does not start with digits makes parseInt throw and stops the update part-way.
			face.itemno = Integer.parseInt(e.getValue().split("_")[0]);
		}
		for (AvatarM.Face f : myColonianInfo.facepartslist) {
			// Maps each face type to its color key; types outside F, EYE, EYB, MT and CK, and keys
			// absent from colors, keep their current color index.
			String key = "F".equals(f.itemtype) ? "bodyc" : "EYE".equals(f.itemtype) ? "eyec"
					: "EYB".equals(f.itemtype) ? "eybc" : "MT".equals(f.itemtype) ? "mtc"
					: "CK".equals(f.itemtype) ? "ckc" : null;
			if (key != null && colors.get(key) != null) f.coloridx = colors.get(key);
		}
	}

	public void setColonianName(String nickname) {
		if (myUserProfile != null) myUserProfile.nickname = nickname;
		userInfo.setNickname(nickname);
	}

	public UserInfoVo getUserInfo() {
		return userInfo;
	}

	// ---------------------------------------------------------------- currency, level, time

	public AmountVo getAmount() {
		return amount;
	}

	public void setAmount(AmountVo amount) {
		// A reply without amount data leaves the old amount and total in place.
		if (amount == null) return;
		this.amount = amount;
		// The total is the sum of the paid and free parts: 30 paid and 20 free give 50.
		// setTotalDona can override it until the next setAmount.
		this.totalDona = amount.getDonapayamt() + amount.getDonafreeamt();
	}

	public int getTotalDona() {
		return totalDona;
	}

	public void setTotalDona(int totalDona) {
		this.totalDona = totalDona;
	}

	public UserLevelVo getUserLevel() {
		return userLevel;
	}

	public StomachVo getStomach() {
		return stomach;
	}

	public String getClientdata() {
		return clientdata;
	}

	/** server time in epoch seconds */
	public long getSystemTime() {
		return systemTime;
	}

	public void setSystemTime(long systemTime) {
		this.systemTime = systemTime;
		// The server sends seconds; the millisecond copy and the device time of arrival are kept
		// together so getSysTime can advance the server clock locally.
		this.serverTime = systemTime * 1000;
		this.serverTimeStamp = System.currentTimeMillis();
	}

	/** device time in epoch seconds when the server time was set */
	public long getBindedClientTime() {
		return bindedClientTime;
	}

	public void setBindedClientTime(long bindedClientTime) {
		this.bindedClientTime = bindedClientTime;
	}

	/** server time in ms as last received */
	public long getServerTime() {
		return serverTime;
	}

	/** device time in ms when getServerTime was received */
	public long getServerTimeStamp() {
		return serverTimeStamp;
	}

	/** now on the server, in ms */
	public long getSysTime() {
		long now = System.currentTimeMillis();
		// Adds device time elapsed since the last server time: server 1,000,000 ms received at
		// device 5,000 ms, now 8,000 ms, gives 1,003,000. Before any server time arrives the
		// device clock is returned unchanged.
		return serverTime == 0 ? now : serverTime + (now - serverTimeStamp);
	}

	public int getGachaCount() {
		return gachaCount;
	}

	public void setGachaCount(int gachaCount) {
		this.gachaCount = gachaCount;
	}

	// ---------------------------------------------------------------- common data and messages

	/**
	 * Takes the common data of a reply: amount, level, stomach, user info, clientdata and new
	 * server messages.
	 */
	public void processCommonData(JsonResultModel result) {
		// Each part is replaced only when the reply carries it, so a reply without level or
		// stomach keeps the previous values.
		if (result == null) return;
		setAmount(result.getAmount());
		if (result.getUserLevel() != null) userLevel = result.getUserLevel();
		if (result.getStomach() != null) stomach = result.getStomach();
		if (result.getUserInfo() != null) userInfo = result.getUserInfo();
		if (result.getClientdata() != null) clientdata = result.getClientdata();
		List<CommonMessageM> received = result.getMessages();
		if (received != null && !received.isEmpty()) {
			// Locks the same monitor as the synchronized queue methods so a batch is not merged
			// while a screen is walking or pulling messages; the whole batch is saved once.
			synchronized (this) {
				for (CommonMessageM m : received) {
					if (indexOfMessage(m) < 0) messages.add(m);
				}
				saveMessages();
			}
		}
	}

	private int indexOfMessage(CommonMessageM m) {
		for (int i = 0; i < messages.size(); i++) {
			CommonMessageM o = messages.get(i);
			// Two messages match when they are the same object or share a positive msid; messages
			// with msid 0 or less match only by identity, so equal copies of them can be added
			// twice.
			if (o == m || (m.msid > 0 && o.msid == m.msid)) return i;
		}
		return -1;
	}

	/**
	 * A failed save is only logged; the in-memory queue stays as it is and is written again at the
	 * next change.
	 */
	private void saveMessages() {
		try {
			CommonMessageStorage.getInstance().saveCommonMessageList(messages);
		} catch (Exception e) {
			DebugManager.printError(TAG, "saveCommonMessageList", e);
		}
	}

	public synchronized void setCommonMessage(CommonMessageM message) {
		// A zero regtime is stamped with the current time so the 7-day pruning counts from
		// insertion.
		if (message.regtime == 0) message.regtime = System.currentTimeMillis();
		messages.add(message);
		saveMessages();
	}

	public synchronized boolean hasCommonMessage(String code) {
		for (CommonMessageM m : messages) {
			if (code.equals(m.code)) return true;
		}
		return false;
	}

	/** drops the messages older than 7 days */
	public synchronized void checkCommonMessageAll() {
		long now = System.currentTimeMillis();
		boolean changed = false;
		// Walks backward so each removal does not shift the messages still to be checked. Removing
		// index 1 while the cursor is 3 moves the cursor to 2, so the walk continues at the same
		// message.
		for (int i = messages.size() - 1; i >= 0; i--) {
			if (now - messages.get(i).regtime > SEVEN_DAYS) {
				messages.remove(i);
				if (i < messageCursor) messageCursor--;
				changed = true;
			}
		}
		if (changed) saveMessages();
	}

	public synchronized CommonMessageM getLoginBonusMessage() {
		for (CommonMessageM m : messages) {
			if (CODE_LOGIN_BONUS.equals(m.code)) return m;
		}
		return null;
	}

	/**
	 * Removes only the first login bonus message; further ones with the same code stay queued.
	 */
	public synchronized void pullCommonMessageLogin() {
		CommonMessageM m = getLoginBonusMessage();
		if (m != null) {
			messages.remove(m);
			saveMessages();
		}
	}

	public void setLoginBonus(CommonMessageM.CommonMessageData loginBonus) {
		this.loginBonus = loginBonus;
	}

	public CommonMessageM.CommonMessageData getLoginBonus() {
		return loginBonus;
	}

	/** 10: login bonus with a bonus id (dialog 58814), 11: stamp card (dialog 58800) */
	public int getLoginStampType() {
		// 0 means no login bonus is set.
		if (loginBonus == null) return 0;
		return loginBonus.bonusid > 0 ? 10 : 11;
	}

	public synchronized boolean startProcessingCommonMessage() {
		// Restarts the walk at the first message and forgets the last returned one, so a pull
		// before the next getNext does nothing.
		messageCursor = 0;
		lastMessage = null;
		return !messages.isEmpty();
	}

	public synchronized CommonMessageM getNextCommonMessage() {
		if (messageCursor >= messages.size()) return null;
		lastMessage = messages.get(messageCursor++);
		return lastMessage;
	}

	public synchronized CommonMessageM getNextCommonMessageWithoutQuestStart() {
		CommonMessageM m;
		// Quest-start messages are passed over but stay in the queue, since only pullCommonMessage
		// removes anything.
		while ((m = getNextCommonMessage()) != null && CODE_QUEST_START.equals(m.code)) {
		}
		return m;
	}

	/** removes the message last returned by getNext* */
	public synchronized void pullCommonMessage() {
		if (lastMessage == null) return;
		// The message is searched again because other calls may have changed the list since it was
		// returned.
		int i = indexOfMessage(lastMessage);
		if (i >= 0) {
			messages.remove(i);
			// After getNext the cursor sits one past the returned message: with [A, B, C], getNext
			// returns A and the cursor is 1; pulling A removes index 0 and sets the cursor to 0,
			// so the next call returns B.
			if (i < messageCursor) messageCursor--;
			saveMessages();
		}
		lastMessage = null;
	}

	public void setIfLoginBounsDismiss(boolean ifLoginBounsDismiss) {
		this.ifLoginBounsDismiss = ifLoginBounsDismiss;
	}

	public boolean isIfLoginBounsDismiss() {
		return ifLoginBounsDismiss;
	}

	// ---------------------------------------------------------------- transient screen state

	public void setMakecount(int makecount) {
		this.makecount = makecount;
	}

	public int getMakecount() {
		return makecount;
	}

	public void setSkillid(int skillid) {
		this.skillid = skillid;
	}

	public int getSkillid() {
		return skillid;
	}

	public void setRecipeid(int recipeid) {
		this.recipeid = recipeid;
	}

	public int getRecipeid() {
		return recipeid;
	}

	public void setCookeritemno(int cookeritemno) {
		this.cookeritemno = cookeritemno;
	}

	public int getCookeritemno() {
		return cookeritemno;
	}

	public void setFoodEatCount(int foodEatCount) {
		this.foodEatCount = foodEatCount;
	}

	public int getFoodEatCount() {
		return foodEatCount;
	}

	public void setFoodname(String foodname) {
		this.foodname = foodname;
	}

	public String getFoodname() {
		return foodname;
	}

	public void setRecipegetflg(boolean recipegetflg) {
		this.recipegetflg = recipegetflg;
	}

	public boolean getRecipegetflg() {
		return recipegetflg;
	}

	public void setSelectingRecipe(RecipeM.RecipeList selectingRecipe) {
		this.selectingRecipe = selectingRecipe;
	}

	public RecipeM.RecipeList getSelectingRecipe() {
		return selectingRecipe;
	}

	public void setRecipePoint(int recipePoint) {
		this.recipePoint = recipePoint;
	}

	public int getRecipePoint() {
		return recipePoint;
	}

	public void setPresentBackInfo(PresentM.PresentItem presentBackInfo) {
		this.presentBackInfo = presentBackInfo;
	}

	public PresentM.PresentItem getPresentBackInfo() {
		return presentBackInfo;
	}

	public void setPresentCheckTime(String presentCheckTime) {
		this.presentCheckTime = presentCheckTime;
	}

	public String getPresentCheckTime() {
		return presentCheckTime;
	}

	public void setArrayListObject(List arrayListObject) {
		this.arrayListObject = arrayListObject;
	}

	public List getArrayListObject() {
		return arrayListObject;
	}

	public void setKakaoShareStr(String kakaoShareStr) {
		this.kakaoShareStr = kakaoShareStr;
	}

	public String getKakaoShareStr() {
		return kakaoShareStr;
	}

	public void setKakaoShareType(int kakaoShareType) {
		this.kakaoShareType = kakaoShareType;
	}

	public int getKakaoShareType() {
		return kakaoShareType;
	}

	public void tapjoySetUserInfo() {
		// Reports the mid as the Tapjoy user id; while myMid is still 0 that is the id sent.
		TapjoyConnect.getTapjoyConnectInstance().setUserID(String.valueOf(myMid));
	}

	// ---------------------------------------------------------------- JSON for the native bridge

	private static String toJson(Object o) {
		// Every make* helper goes through here, so any of them returns null when serialization
		// fails; the error is only logged.
		try {
			return mapper.writeValueAsString(o);
		} catch (Exception e) {
			DebugManager.printError(TAG, "toJson", e);
			return null;
		}
	}

	private static String wrapData(Object o) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("data", o);
		return toJson(m);
	}

	private static String wrapSingle(String key, Object value) {
		Map<String, Object> inner = new HashMap<String, Object>();
		inner.put(key, value);
		return wrapData(inner);
	}

	/** {"data":obj} */
	public String makeStringWithObjValue(Object obj) {
		return wrapData(obj);
	}

	/** obj without a wrapper */
	public String makeStringWithObjValueNoData(Object obj) {
		return toJson(obj);
	}

	/** {"data":{fields of a, then of b}} */
	public String makeStringWithObjValues(Object a, Object b) {
		// Later fields win: a {"x":1,"y":2} merged with b {"y":3} gives {"data":{"x":1,"y":3}}. An
		// argument that does not serialize to a JSON object, such as a list or null, adds nothing.
		ObjectNode merged = mapper.createObjectNode();
		JsonNode na = mapper.valueToTree(a);
		JsonNode nb = mapper.valueToTree(b);
		if (na instanceof ObjectNode) merged.setAll((ObjectNode) na);
		if (nb instanceof ObjectNode) merged.setAll((ObjectNode) nb);
		return wrapData(merged);
	}

	/** results that carry their own data member: the object's JSON as is */
	public String makeStringWithObjNew(Object obj) {
		return toJson(obj);
	}

	/** {"data":{key:[...]}} */
	public String makeStringWithArrayValue(Object list, String key) {
		// Wraps twice: a list under key "items" becomes {"data":{"items":[...]}}.
		return wrapSingle(key, list);
	}

	/** {"data":obj} */
	public String makeStringWithArrayValue(Object obj) {
		return wrapData(obj);
	}

	/**
	 * Each scalar helper uses a fixed key under data, e.g. 5 becomes {"data":{"intVal":5}}.
	 */
	public String makeStringWithIntValue(long value) {
		return wrapSingle("intVal", value);
	}

	public String makeStringWithBoolValue(boolean value) {
		return wrapSingle("boolVal", value);
	}

	public String makeStringWithStringValue(String value) {
		return wrapSingle("strVal", value);
	}

	public String makeStringWithSuccessKeyBoolValue(boolean value) {
		return wrapSingle("success", value);
	}

	/** json.data, or null */
	public JSONObject getJSONObjectFromDataJson(String json) {
		try {
			// Any failure, including invalid JSON, a missing or non-object data member, or a null
			// string, returns null without logging.
			return new JSONObject(json).getJSONObject("data");
		} catch (Exception e) {
			return null;
		}
	}

	/** json.data bound to cls, or null */
	public <T> T getObjectFromDataJson(String json, Class<T> cls) {
		try {
			// Any parse or binding failure is logged and returns null.
			return mapper.treeToValue(mapper.readTree(json).get("data"), cls);
		} catch (Exception e) {
			DebugManager.printError(TAG, "getObjectFromDataJson", e);
			return null;
		}
	}

	/** json.data[key] bound to cls, or null */
	public <T> T getObjectFromDataJson(String json, String key, Class<T> cls) {
		try {
			// A missing data member makes the inner get fail, which is caught, logged and returned
			// as null like any other failure.
			return mapper.treeToValue(mapper.readTree(json).get("data").get(key), cls);
		} catch (Exception e) {
			DebugManager.printError(TAG, "getObjectFromDataJson", e);
			return null;
		}
	}

	/** the whole json bound to cls, or null */
	public Object getObjectFromJson(String json, Class cls) {
		try {
			// Binds the whole document, not its data member; failures are logged and return null.
			return mapper.readValue(json, cls);
		} catch (Exception e) {
			DebugManager.printError(TAG, "getObjectFromJson", e);
			return null;
		}
	}

	public Object getTargetKeyObjectFromDataJson(String json, String key, Class cls) {
		return getObjectFromDataJson(json, key, cls);
	}

	/** the value of key at the top level, else inside data; null when absent */
	private static Object targetValue(String json, String key) {
		// A top-level key wins over the same key inside data, and a JSON null is treated as absent
		// at both levels. Invalid JSON is logged and returns null.
		try {
			JSONObject o = new JSONObject(json);
			if (o.has(key) && !o.isNull(key)) return o.get(key);
			JSONObject data = o.optJSONObject("data");
			if (data != null && data.has(key) && !data.isNull(key)) return data.get(key);
		} catch (Exception e) {
			DebugManager.printError(TAG, "targetValue", e);
		}
		return null;
	}

	public String getTargetKeyStringFromJson(String json, String key) {
		Object v = targetValue(json, key);
		// Numbers and booleans come back as their text, e.g. 5 becomes "5".
		return v == null ? null : String.valueOf(v);
	}

	public int getTargetKeyIntFromJson(String json, String key) {
		Object v = targetValue(json, key);
		try {
			// An absent key and a value that is not an integer both yield 0: "1.5" gives 0, so 0
			// cannot be told apart from a real zero.
			return v == null ? 0 : Integer.parseInt(String.valueOf(v));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public long getTargetKeyLongFromJson(String json, String key) {
		Object v = targetValue(json, key);
		try {
			// Same fallback as the int form: absent or non-integer text gives 0.
			return v == null ? 0 : Long.parseLong(String.valueOf(v));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
