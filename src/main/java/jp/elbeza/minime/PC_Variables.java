/*
 * Central holder for app-wide constants: preference and bundle-argument key strings, dialog
 * request codes, screen-result codes, time spans, length limits, relation and menu identifiers,
 * and enums naming screens and layers. It also has a few helpers that share static state.
 * getLayerId folds each ScreenId into the coarser LayerId. saveDisplayMetrics and
 * getDisplayMetrics persist and restore a MyDisplayMetrics as JSON under one preference key,
 * caching the restored object in the public displayMetrics field. The portrait-matrix getters read
 * displayMetrics.scaledDensity, so displayMetrics must be non-null before any of them is first
 * called. The grayscale filter and the two fixed-size matrices are built once and then returned as
 * shared instances.
 */
package jp.elbeza.minime;

import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import jp.elbeza.minime.common.util.JsonUtil;
import jp.elbeza.minime.utility.ResourcesUtil;

/**
 * Holds only static members and nested types, so everything is referenced as PC_Variables.NAME
 * without an instance.
 */
public class PC_Variables {
	
	// for PrefKey
	public static final String PREF_KEY_S_LOGIN_ID_SOURCE			= "pk_id_source";
	/**
	 * Each key constant is just a string. Two constants with the same value would address the same
	 * stored entry. Changing a value leaves anything already saved under the old string
	 * unreachable, so existing values should be treated as fixed.
	 */
	public static final String PREF_KEY_L_USER_STATUS_CHKTIME		= "pk_user_status_chktime";
	public static final String PREF_KEY_L_LAST_POP_REVIEW			= "pk_last_pop_review";
	public static final String PREF_KEY_L_LAST_FULL_POWER_REVIEW	= "pk_last_full_power_review";
	public static final String PREF_KEY_L_LAST_KAKAO_REGTIME 		= "pk_lkr";
	public static final String PREF_KEY_S_KAKAO_FRIEND_DATA 		= "pk_kfd";
	public static final String PREF_KEY_L_KAKAO_FRIEND_LAST_FETCHED = "pk_kflf";
	public static final String PREF_KEY_I_KAKAO_FRIEND_FETCH_INTERVAL="pk_kffi";
	public static final String PREF_KEY_L_LAST_RESET_PASSWORD 		= "pk_last_reset_password";
	public static final String PREF_KEY_B_IS_REVIEWED				= "pk_is_reviewd";	
	public static final String PREF_KEY_B_PROFILE_EDITED			= "pk_profile_edited";
	public static final String PREF_KEY_B_SET_STARSIGN				= "pk_set_starsign";
	public static final String PREF_KEY_B_REGIST_LATER				= "pk_regist_later";
	public static final String PREF_KEY_B_INIT_DOWNLOAD				= "pk_init_download";	
	public static final String PREF_KEY_MAXIDBYOTHER				= "pk_max_id_by_other";
	public static final String PREF_KEY_MAXIDBYME					= "pk_max_id_by_me";
	public static final String PREF_KEY_MYNEWS_CHKTIME				= "pk_mynews_chktime";
	public static final String PREF_L_DAILY_SYSTIME					= "pref_key_daily_systime";
	public static final String PREF_I_DAILY_ROOM_COUNT				= "pref_key_daily_r_cnt";
	public static final String PREF_I_DAILY_PLANET_COUNT			= "pref_key_daily_p_cnt";
	public static final String PREF_I_DAILY_FASHION_COUNT			= "pref_key_daily_f_cnt";
	public static final String PREF_I_DAILY_ACC_COUNT				= "pref_key_daily_a_cnt";
	public static final String PREF_KEY_S_INVITE_CODE				= "pk_invite_code";
	public static final String PREF_KEY_CONTEST_ENTRY_BTN_PUSHED	= "pk_contest_entry_btn_pushed";
	public static final String PREF_KEY_CONTEST_RANKING_BTN_PUSHED	= "pk_contest_ranking_btn_pushed";
	public static final String PREF_KEY_CONTEST_VOTE_BTN_PUSHED		= "pk_contest_vote_btn_pushed";
	public static final String PREF_KEY_CONTEST_ID					= "pk_contest_id";
	public static final String PREF_KEY_CONTEST_STARTTIME			= "pk_contest_starttime";
	public static final String PREF_KEY_CONTEST_ENTRY_STARTTIME		= "pk_contest_entry_starttime";
	public static final String PREF_KEY_CONTEST_RANKING_STARTTIME	= "pk_contest_ranking_starttime";
	public static final String PREF_KEY_CONTEST_VOTE_STARTTIME		= "pk_contest_vote_starttime";
	public static final String PREF_KEY_CONTEST_ENDTIME				= "pk_contest_endtime";
	public static final String PREF_KEY_RECIPE_ORDER_FOOD			= "pk_recipe_order_food";
	public static final String PREF_KEY_RECIPE_ORDER_INGREDIENT		= "pk_recipe_order_ingredient";
	public static final String PREF_KEY_RECIPE_ORDER_RECIPE			= "pk_recipe_order_recipe";
	
	public static final String PREF_KEY_NOW_MAINTENANCE				= "pk_now_maintenance";
	
	public static final String PREF_KEY_I_EVENT_ID                  = "pk_event_id"; // EVENT ID임. Contest id가 아님.
	
	public static final String PREF_KEY_INTRO_SEEN					= "pk_intro_seen";
	
	public static final String PREF_KEY_LOGINBONUS_GET           = "pk_loginbonus_get";        // 출석보상을 받은 경우
	public static final String PREF_KEY_LOGINBONUS_CHECK_TERM    = "pk_loginbonus_check_turm"; // 출석보상을 받지 않은 경우 체크 주기
	public static final String PREF_KEY_LOGINBONUS_CHECK         = "pk_loginbonus_check";      // 마지막 체크시간
	
	public static final String PREF_KEY_B_NOTIFICATION_COLONIAN_INFO_FLAG = "pk_notification_colonian_info_flag";
	public static final String PREF_KEY_B_NOTIFICATION_GALAXY_TREE_FLAG = "pk_notification_galaxy_tree_flag";	
	
	public static final String PREF_KEY_COMPOSE_USERITEM_WARNING          = "pk_compose_useritem_warning";
	
	public static final String PREF_KEY_FIRST_COMMON_MESSAGE              = "pk_first_common_message";
	
	public static final String PREF_KEY_GOTO_BACKGROUND       = "pk_goto_background";
	public static final String PREF_KEY_B_COPY_TO_SDCARD_DONE = "pk_sdcard_copy";
	
	public static final String GLOBAL_MAP_KEY_DUP_START_LOG           = "gbl_startlog";
	public static final String GLOBAL_MAP_KEY_DUP_VERSION_CHECK       = "gbl_vcheck";
	public static final String GLOBAL_MAP_KEY_DUP_RSC_DOWNLOAD        = "gbl_rsc_dl";
	public static final String GLOBAL_MAP_KEY_DUP_NOTICE_FULL_SVC     = "gbl_noti_full_svc";
	public static final String GLOBAL_MAP_KEY_DUP_NOTICE_ALARM        = "gbl_noti_al";
	
	public static final String PREF_KEY_GACHA_TICKET_NOTICE    = "gacha_ticket_notice";	
	
	public static final String SCHEME_HOST_VISIT_MINIHOME              = "visit";
	public static final String SCHEME_HOST_OPEN_MINIPROFILE            = "miniprofile";
	public static final String SCHEME_HOST_OPEN_EMOTICON_EDITOR        = "emoticon";
	
	public static final String KAKAO_INTERFACE_KEY_S_NICKNAME         = "KNICK";
	public static final String KAKAO_INTERFACE_KEY_L_KAKAO_ID         = "KID";	
	
	// FB プロフィール画像取得URLを厳選するための変数キー
	public static final String FB_OPTION_THUM = "fb_option_thum";
	public static final String FB_ID          = "fb_id";          // Facebook ID
	public static final String FB_NAME        = "fb_name";        // Facebook NAME
	public static final String PRO_CODE_CLICK_TIME       = "pro_code_t";           // 이전 혹은 지금 눌렀던 타임스탬프
	public static final String PRO_CODE_CLICK_TIME_LIMIT = "pro_code_time_limit";

	public static final String FB_GACHA_HELP_SHOW        = "fb_gacha_help_show";
	public static final String FB_GACHA_SHOW_STATUS     = "fb_gacha_show_status"; //Facebook 가챠 상태 보여주기
	public static final String GACHA_SHOW_STATUS        = "gacha_show_status";    //가챠 상태 보여주기 
	public static final String DONA_HARVEST             = "dona_harvest";         //device에 harvest됐는지 여부 
	public static final String DONA_SHOP_BANNER         = "dona_shop_banner";     //하베스트 도나 배너 프리퍼런스 키값
	public static final String COUNT_SEND_DONA_POPUP    = "count_send_dona";      // 도나 선물 메일확인 팝업 띄운 횟수
    public static final String CASH_SLIDE               = "cash_slide";           // 하트충전시 슬라이드 했는지 여부
	
	/**
	 * Plain integer base sizes. Nothing in this class applies display density to them, so any
	 * scaling is up to the code that reads them.
	 */
	public static final int COMMON_SHOP_GROUP_BASE_WIDTH = 45;
	public static final int COMMON_SHOP_ITEM_BASE_WIDTH = 77;
	public static final int COMMON_ALERT_POPUP_HEIGHT = 162;
	
	/**
	 * Mutable shared counters rather than constants. They stay zero until some caller assigns
	 * them. Any reader that divides by them or sizes a layout from them must allow for that zero.
	 */
	public static int commonShopGroupItems = 0;
	public static int commonShopItemsPerLine = 0;
	
	// 디폴트 아바타 사이즈(64px)
	public static final int DEFAULT_ICON_SIZE = 64;
	
	/**
	 * Each product is evaluated in int arithmetic and only then widened to long. That is fine here
	 * because the largest, 7 days = 604,800,000 ms, is below Integer.MAX_VALUE (2,147,483,647).
	 * The others are 60,000; 3,600,000; 21,600,000 and 86,400,000 ms. A new span such as 30 days
	 * (2,592,000,000) written the same way would overflow before widening unless one operand is
	 * made a long literal.
	 */
	public static final long TIME_L_1_MIN   = 60 * 1000;            // 1분
	public static final long TIME_L_1_HOURS = 60 * 60 * 1000;       // 1시간
	public static final long TIME_L_6_HOURS = 6 * 60 * 60 * 1000;   // 6시간
	public static final long TIME_L_24_HOURS = 24 * 60 * 60 * 1000; // 24시간
	public static final long TIME_L_7_DAYS = 7 * 24 * 60 * 60 * 1000; // 7일
	
	public static final String COLOR_OF_CHEEK     = "ckc";  // Color of cheek
	public static final String COLOR_OF_EYE_BROW  = "eybc";  // Color of eye brow
	public static final String COLOR_OF_MOUTH     = "mtc";  // Color of mouth
	public static final String COLOR_OF_EYE       = "eyec";  // Color of eye
	public static final String COLOR_OF_BODY      = "bodyc";  // Color of body
	
	public static final String BUNDLE_ARG_I_LOADING_TYPE = "ba_loading_type";   // Loading 하면서 세팅할 때 사용하는 key

	// Login ID 타입
	public static final String LOGIN_ID_TYPE_GOOGLE             = "GL";
	public static final String LOGIN_ID_TYPE_NEW_ID_FACEBOOK    = "FB";
	public static final String LOGIN_ID_TYPE_OPENID             = "OP";
	public static final String LOGIN_ID_TYPE_GOID               = "GO";
	public static final String LOGIN_ID_TYPE_NEW_REGISTRED      = "NR";
	public static final String LOGIN_ID_TYPE_POKECOLO           = "PC"; //ポケコロIDの作成
	
	
	
	// To send data to avatar
	public static final String BUNDLE_ARG_O_HANDLER = "ba_hanlder";
	public static final String BUNDLE_ARG_E_SCREEN_ID = "ba_screen_id";

	/**
	 * Single-value command set; CHANGE_UI is its only constant.
	 */
	public enum AvatarCommandId {
		CHANGE_UI
	};

	/**
	 * Fine-grained screen identifiers. Several of them, such as the edit, face and costume
	 * variants of planet and room, map onto one shared LayerId through getLayerId. A new constant
	 * added here also needs a case there, or it maps to LayerId.NONE.
	 */
	public static enum ScreenId {
		NONE,
		PLANET,
		PLANET_EDIT,
		ROOM,
		ROOM_EDIT,
		CHANGE_COSTUME,
		FACE,
		SELECT_COLONIAN,
		PLANT,
		ROOM_FACE,
		ROOM_CHANGE_COSTUME,
		PLANET_FACE,
		PLANET_CHANGE_COSTUME,
		GACHA_SHOP,
		TUTORIAL,
		LUCKYBAG_SHOP,
		CONTEST_ENTRY,
		CONTEST_RESULT,
		CONTEST_ENTRY_LIST,
		COMPOSE_ITEM_SELECT,
		FB_GACHA,
		GALAXY_MAP,
		INTRO,
		FASHION_SHOP,
		CAMERA_OVERLAY,
		
		SCENE_STYLEBOOK,
		SCENE_PLANET_STYLEBOOK,
		SCENE_FACE_INVENTORY,
		SCENE_MARKET,
		
		SCENE_OUTLOOK,
	};
	
	/**
	 * Coarser layer identifiers produced by getLayerId. The friend gacha layer is named
	 * FRIEND_GACHA_SHOP here while the matching screen is FB_GACHA. Screen variants such as
	 * PLANET_EDIT, ROOM_EDIT and PLANT have no layer of their own.
	 */
	public static enum LayerId {
		NONE,
		PLANET,
		ROOM,
		CHANGE_COSTUME,
		FACE,
		SELECT_COLONIAN,
		GACHA_SHOP,
		TUTORIAL,
		LUCKYBAG_SHOP,
		CONTEST_ENTRY, // Jetset
		CONTEST_RESULT, // Jetset
		CONTEST_ENTRY_LIST, // Jetset
		COMPOSE_ITEM_SELECT,
		FRIEND_GACHA_SHOP,
		GALAXY_MAP,
		INTRO,
		FASHION_SHOP,
		CAMERA_OVERLAY,
		
		SCENE_STYLEBOOK,
		SCENE_PLANET_STYLEBOOK,
		SCENE_FACE_INVENTORY,
		SCENE_MARKET,
		SCENE_OUTLOOK,
	}
	
	public static enum FoodAction {
		EAT,
		MAKE,
		RECIPEGET,		// 아이템칸이 있고,먹기/한번더 만들기 표시 되어야하는 레시피 획득
		SKILLGET,
		RECIPEGETNOANIMATION, // 아이템칸이 없고, 먹기/한번더 만들기 가 표시 안되는.
		SKILLGETNOANIMATION,
	};
	
	/**
	 * Item category enum. This class only declares it and never uses it.
	 */
	public static enum ITEM_TYPE {
		USER_ITEM,
		PLANET_ITEM,
		PLANET_TREE_HARVEST,
		ROOM_ITEM_INTERIOR,
		ROOM_ITEM_OTHER,
		ROOM_ITEM_PLANT,
	};
	
	/**
	 * Converts a screen to the layer that hosts it through an exhaustive-style switch that assigns
	 * into a local preset to NONE. Screens with no case, which today is only ScreenId.NONE,
	 * therefore return LayerId.NONE instead of failing. Many-to-one mappings mean the result
	 * cannot be turned back into the original screen.
	 */
	public static LayerId getLayerId(ScreenId screenId) {
		LayerId layerId = LayerId.NONE;
		// Switching on a null enum throws NullPointerException, so callers must pass a non-null
		// ScreenId. There is no null-to-NONE fallback.
		switch(screenId) {
			case PLANET:
				layerId = LayerId.PLANET;
				break;
			// Editing the planet happens on the planet layer itself; PLANET_EDIT and PLANET both
			// yield LayerId.PLANET.
			case PLANET_EDIT:
				layerId = LayerId.PLANET;
				break;
			// Face and costume screens reached from the planet reuse the shared FACE and
			// CHANGE_COSTUME layers. The room variants below do the same, so PLANET_FACE,
			// ROOM_FACE and FACE all return LayerId.FACE.
			case PLANET_FACE:
				layerId = LayerId.FACE;
				break;
			case PLANET_CHANGE_COSTUME:
				layerId = LayerId.CHANGE_COSTUME;
				break;
			case ROOM:
				layerId = LayerId.ROOM;
				break;
			case ROOM_EDIT:
				layerId = LayerId.ROOM;
				break;
			case ROOM_FACE:
				layerId = LayerId.FACE;
				break;
			case ROOM_CHANGE_COSTUME:
				layerId = LayerId.CHANGE_COSTUME;
				break;
			// PLANT has no layer of its own and is hosted on the room layer, like ROOM and
			// ROOM_EDIT.
			case PLANT:
				layerId = LayerId.ROOM;
				break;
			case CHANGE_COSTUME:
				layerId = LayerId.CHANGE_COSTUME;
				break;
			case FACE:
				layerId = LayerId.FACE;
				break;
			case SELECT_COLONIAN:
				layerId = LayerId.SELECT_COLONIAN;
				break;
			case GACHA_SHOP:
				layerId = LayerId.GACHA_SHOP;
				break;
			case TUTORIAL:
				layerId = LayerId.TUTORIAL;
				break;
			case LUCKYBAG_SHOP:
				layerId = LayerId.LUCKYBAG_SHOP;
				break;
			case CONTEST_ENTRY:
				layerId = LayerId.CONTEST_ENTRY;
				break;
			case CONTEST_RESULT:
				layerId = LayerId.CONTEST_RESULT;
				break;
			case CONTEST_ENTRY_LIST:
				layerId = LayerId.CONTEST_ENTRY_LIST;
				break;
			case COMPOSE_ITEM_SELECT:
				layerId = LayerId.COMPOSE_ITEM_SELECT;
				break;
			// The only case where the screen and layer names differ: FB_GACHA maps to
			// FRIEND_GACHA_SHOP.
			case FB_GACHA:
				layerId = LayerId.FRIEND_GACHA_SHOP;
				break;
			case GALAXY_MAP:
				layerId = LayerId.GALAXY_MAP;
				break;
			case INTRO:
				layerId = LayerId.INTRO;
				break;
			case FASHION_SHOP:
				layerId = LayerId.FASHION_SHOP;
				break;
			case CAMERA_OVERLAY:
				layerId = LayerId.CAMERA_OVERLAY;
				break;
			case SCENE_STYLEBOOK:
				layerId = LayerId.SCENE_STYLEBOOK;
				break;
			case SCENE_PLANET_STYLEBOOK:
				layerId = LayerId.SCENE_PLANET_STYLEBOOK;
				break;
			case SCENE_FACE_INVENTORY:
				layerId = LayerId.SCENE_FACE_INVENTORY;
				break;
			case SCENE_MARKET:
				layerId = LayerId.SCENE_MARKET;
				break;
			case SCENE_OUTLOOK:
				layerId = LayerId.SCENE_OUTLOOK;
				break;
		}
		
		// Falls through to the preset NONE for any screen without a case. For example,
		// getLayerId(ScreenId.NONE) returns LayerId.NONE.
		return layerId;
	}
	
	/**
	 * Small result codes, each value used once (2 to 18, with 1 and 8 unused). They sit far below
	 * REQ_CODE_BASE, so they cannot clash numerically with the REQ_CODE family.
	 * RES_CODE_BUY_TICKET_SUCCESS (9) and REQ_CODE_BUY_TICKET_SUCCESS (37770) are different
	 * numbers.
	 */
	public static final int RES_CODE_CHANGE_UI   = 2;  // Layer 이동
	public static final int RES_CODE_OPEN_PLANET = 3;  // 행성 화면 열기
	public static final int RES_CODE_OPEN_ROOM   = 4;  // 방화면 화면 열기
	public static final int RES_CODE_OPEN_SHOP   = 5;  // 상점 화면 열기
	public static final int RES_CODE_OPEN_DONA_SHOP = 7;  // 도나샵 화면 열기	
	public static final int RES_CODE_OPEN_GACHA_SHOP = 6; // 가챠샵 화면 열기
	public static final int RES_CODE_OPEN_FB_GACHA = 11; // FB 가챠 화면 열기
	public static final int RES_CODE_OPEN_SHOP_FROM_COMPOSE = 10; // Compose에서 상점 화면 열기
	public static final int RES_CODE_REQUEST_HARVEST_DONUT = 12;   // 도넛 수확 서버 요청
	public static final int RES_CODE_REQUEST_WATER_DONUT = 13;     // 도넛 물주기 서버 요청
	
	public static final int RES_CODE_COMMON_MENU_TIP= 14;          // 공용메뉴 TIP 팝업의 요청
	public static final int RES_CODE_COMMON_MENU_INTRO= 15;        // 공용메뉴 스타트 팝업의 요청
	
	public static final int RES_CODE_OPEN_PLANETROOM = 16;
	public static final int RES_CODE_OPEN_SEED = 17;  // 씨앗 메타 화면 열기
	public static final int RES_CODE_BUY_TICKET_SUCCESS = 9;
	
	public static final int RES_CODE_INNER_LINK = 18;
	
	// Pair Key
	public static final String BUNDLE_ARG_O_AFTER_TREE_PRESENT = "ba_tree_present";			// 나무 안에 들어있는 선물 (Object : DailyServerObject.TreePresent)
	
	

	
	/**
	 * DisplayMetrics extended with three extra pixel values so one object carries both platform
	 * metrics and app-measured sizes. Instances of it are what saveDisplayMetrics serialises and
	 * getDisplayMetrics restores.
	 */
	public static class MyDisplayMetrics extends DisplayMetrics {
		public int screenWidth;
		public int screenHeight;
		public int statusBarHeight;		
	}; 
	
	/**
	 * Target icon view sizes in density-independent units. They are multiplied by scaledDensity
	 * before use, then divided by DEFAULT_ICON_SIZE to get the bitmap scale factor.
	 */
	private static final int DEFAULT_BIG_ICON_VIEW_SIZE   = 45;
	private static final int DEFAULT_SMALL_ICON_VIEW_SIZE = 35;
	/**
	 * Lazily built caches for the two fixed-size mirrored matrices. Once created they are never
	 * rebuilt, so a later change to displayMetrics does not affect them.
	 */
	private static Matrix largePortraitMatrix;
	private static Matrix smallPortraitMatrix;
	/**
	 * Process-wide metrics cache. It is filled by getDisplayMetrics from the saved preference, or
	 * by direct assignment since it is public. It stays null until one of those happens, and every
	 * portrait-matrix getter dereferences it.
	 */
	public static MyDisplayMetrics displayMetrics;
	
	/**
	 * Persists the metrics as JSON under the preference key that getDisplayMetrics reads. A null
	 * argument is ignored. It does not update the displayMetrics field itself, so an already
	 * cached object keeps being returned until that field is changed.
	 */
	public static void saveDisplayMetrics(MyDisplayMetrics metrics) {
		if(null != metrics) {
			try {
				String jsonData = JsonUtil.makeJson(metrics);				
				ResourcesUtil.saveStringPreference("pc_dp_metrics", jsonData);				
			} catch(Exception e) {
				// Serialisation or storage failures are only printed. The call returns normally
				// and the previously stored value, if any, stays in place.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the cached metrics, loading them from the saved JSON on first demand. The activity
	 * argument plays no part in the result. When nothing valid has been saved the method returns
	 * null, and callers must handle that.
	 */
	public static MyDisplayMetrics getDisplayMetrics(Activity activity) {		
		if(null == displayMetrics) {
			// 오브젝트 파싱
			MyDisplayMetrics result = null;
			try {
				String jsonData = ResourcesUtil.loadStringPreference("pc_dp_metrics");
				// A missing preference or malformed JSON either throws, and is printed and
				// swallowed, or yields null. Either way result stays null.
				result = (MyDisplayMetrics) JsonUtil.parseJson(jsonData, MyDisplayMetrics.class);
			} catch(Exception e) {
				e.printStackTrace();
			}						
			// Only a non-null parse result is cached. A failed load leaves displayMetrics null, so
			// the next call tries to read the preference again instead of keeping the failure.
			if(null != result) {				
				displayMetrics = result;				
			} 			
		}		
		return displayMetrics;
	}
	
	// 좌우 반전 후 아이콘 뷰 크기에 맞춰 축소하는 Matrix
	public static Matrix getBigProtraitMatrix() {
		// Builds once a matrix that mirrors a DEFAULT_ICON_SIZE (64 px) bitmap left to right and
		// scales it into the big icon view. Each caller gets the same Matrix object, so mutating
		// the returned matrix changes it for every later caller.
		if(null == largePortraitMatrix) {
			largePortraitMatrix = new Matrix();
			
			// Worked example: with scaledDensity 2.0 the view is 45 × 2 = 90 px, so the scale is
			// 90 / 64 = 1.40625. scaledDensity also includes the user's font-size setting, so a
			// larger system font enlarges the icon too.
			float scaleRatioX = (DEFAULT_BIG_ICON_VIEW_SIZE * PC_Variables.displayMetrics.scaledDensity) / ((float)DEFAULT_ICON_SIZE);
			// A negative X scale flips the image across x = 0, moving its content to the range
			// −width..0. The post-translation by the full view width (90 px in the example above)
			// then shifts it back into 0..width. Reversing the two steps would place the image
			// outside the view.
			largePortraitMatrix.setScale(-scaleRatioX, scaleRatioX);
			largePortraitMatrix.postTranslate(DEFAULT_BIG_ICON_VIEW_SIZE * PC_Variables.displayMetrics.scaledDensity, 0);
		}
		return largePortraitMatrix;
	}
	
	public static Matrix getSmallProtraitMatrix() {
		// Same mirror-and-fit construction as the big matrix, with the 35-unit view. For example,
		// at scaledDensity 2.0 the view is 70 px, the scale is 70 / 64 = 1.09375 and the shift is
		// 70 px. It is cached and shared the same way.
		if(null == smallPortraitMatrix) {
			smallPortraitMatrix = new Matrix();
			
			float scaleRatioX = (DEFAULT_SMALL_ICON_VIEW_SIZE * PC_Variables.displayMetrics.scaledDensity) / ((float)DEFAULT_ICON_SIZE);
			smallPortraitMatrix.setScale(-scaleRatioX, scaleRatioX);
			smallPortraitMatrix.postTranslate(DEFAULT_SMALL_ICON_VIEW_SIZE * PC_Variables.displayMetrics.scaledDensity, 0);
		}
		return smallPortraitMatrix;
	}
	
	/**
	 * Uncached variant for an arbitrary target size: a fresh Matrix on every call, so the caller
	 * may modify it freely. targetSize is in the same units as the fixed sizes and is multiplied
	 * by scaledDensity. For example, 64 at density 1.0 gives scale −1/1 and a 64 px shift, a pure
	 * mirror. A targetSize of zero gives a zero scale, which collapses the image.
	 */
	public static Matrix getCustomProtraitMatrix(int targetSize) {
		Matrix matrix = new Matrix();
		
		float scaleRatioX = (targetSize * PC_Variables.displayMetrics.scaledDensity) / ((float)DEFAULT_ICON_SIZE);
		matrix.setScale(-scaleRatioX, scaleRatioX);
		matrix.postTranslate(targetSize * PC_Variables.displayMetrics.scaledDensity, 0);
		
		return matrix;
	}
	
	// -------------------------------------------------------------
	// ----- Grayscale filter
	// -------------------------------------------------------------
	private static ColorMatrixColorFilter grayscaleFilter;
	
	/**
	 * Lazily creates one grayscale color filter and returns that same instance on every call, so
	 * it can be attached to many views or paints without reallocation.
	 */
	public static ColorMatrixColorFilter getGrayFilter() {
		if(null == grayscaleFilter) {
			ColorMatrix colorMatrix = new ColorMatrix();
			// Saturation 0 makes the ColorMatrix convert each color to its luminance, leaving
			// alpha unchanged, which renders content in shades of gray.
			colorMatrix.setSaturation(0);
			grayscaleFilter = new ColorMatrixColorFilter(colorMatrix); 		
		}
		return grayscaleFilter;
	}
	
	/**
	 * Short part-name codes for facial parts. These strings are matched as identifiers, so their
	 * exact spelling and case matter.
	 */
	public static final String NAME_OF_EYE         = "EYE";         // 눈의 Parts Name
	public static final String NAME_OF_MOUTH       = "MT";          // 입의 Parts Name
	public static final String NAME_OF_FACE        = "F";           // 제일 하위의 얼굴 Parts Name
	public static final String NAME_OF_NOSE        = "NS";          // 코의 Parts Name
	public static final String NAME_OF_CHEEK       = "CK";          // 기타의 Parts Name
	public static final String NAME_OF_EYE_BROW    = "EYB";         // 눈썹의 Parts Name
	
	/**
	 * Image category names. IMG_FACE's value differs from its name, so use the constant rather
	 * than a literal.
	 */
	public static final String IMG_FACE = "none";
	public static final String IMG_BBS_BIG = "body";
	public static final String IMG_BBS_SMALL = "body_thumb";
	public static final String IMG_PROFILE = "profile";
	public static final String IMG_SCREENSHOT = "screenshot";
	public static final String BR_PUSH_RECIEVE = "br_push_r";

	/**
	 * Bundle and intent extra keys. Sender and receiver must use the same constant, and no two
	 * constants meant for different data should share a value, since a later put with the same key
	 * replaces the earlier one.
	 */
	public static final String BUNDLE_ARG_I_MINIHOME_START_TYPE   = "ba_stat_type";     // 미니홈 최상위 진입시 최상위 진입 구분
	public static final String BUNDLE_ARG_B_IN_SHOP_MODE          = "ba_shop_mode";     // 상점 서브 메뉴에서 상점메뉴를 눌렀을 시 전체상점 보기인지구분
	public static final String BUNDLE_ARG_O_INNER_LINK            = "ba_inner_link";    // 이노머링크 객체
	public static final String BUNDLE_ARG_O_COMPOSE_DATA          = "ba_compose_data"; // 조합된 콜로니언 데이터
	public static final String BUNDLE_ARG_O_COMPOSE_USER_ITEM     = "ba_compose_user_item"; // 구매할 콜로니언 데이터
	public static final String BUNDLE_ARG_I_COMPOSE_CGGID         = "ba_compose_cggid";// 조합 코스튬그룹ID
	public static final String BUNDLE_ARG_I_COMPOSE_FULLGAUGE     = "ba_compose_fullgauge";// 하트 풀게이지 금액
	public static final String BUNDLE_ARG_O_GACHA_THUMB           = "ba_gacha_thumb";   // 확률 정보
	public static final String BUNDLE_ARG_I_GACHA_NO              = "ba_gacha_no";      // 가챠 번호
	public static final String BUNDLE_ARG_MTNC_MSG                = "ba_mtnc_msg";      // 서버 점검 메세지
	public static final String BUNDLE_ARG_S_NEXT_COMMNAD          = "ba_s_next_command"; // 외부 앱이나 푸쉬에서 들어온 커맨드
	public static final String BUNDLE_ARG_O_RANKING               = "ba_ranking_object"; // 랭킹 정보
	public static final String BUNDLE_ARG_S_CALL_TO_COVER         = "ba_to_cover";
	public static final String BUNDLE_ARG_S_CALL_FROM_QUEST       = "ba_from_quest_object"; //퀘스트 object
	public static final String BUNDLE_ARG_B_AFTER_COOK            = "ba_after_cook"; // 요리 실행 후 진입
	public static final String BUNDLE_ARG_B_RECIPE_GET_FLG        = "ba_recipe_get_flg"; // 레시피 획득 여부
	public static final String BUNDLE_ARG_I_GET_RECIPE_POINT      = "ba_get_recipe_point";
	public static final String BUNDLE_ARG_E_COOK_POINT_WILLGET    = "ba_food_cook_point_willget";
	public static final String BUNDLE_ARG_O_SHOPPING_LIST         = "ba_shopping_list";
	public static final String BUNDLE_ARG_O_GIFT_LIST             = "ba_gift_list";
	public static final String BUNDLE_ARG_S_FOOD_INGREDIENT       = "ba_food_from";  // 요리 재료
	public static final String BUNDLE_ARG_B_SHAREFOOD_MODE        = "ba_food_from";
	public static final String BUNDLE_ARG_B_SHREFOOD_FLAG         = "ba_food_shareflag";
	public static final String BUNDLE_ARG_S_FOOD_NAME             = "ba_food_name";
	public static final String BUNDLE_ARG_B_SAVED_COOKING         = "ba_saved_cooking";
	public static final String BUNDLE_ARG_B_SAVED_INGREDIENT      = "ba_saved_ingredient";
	public static final String BUNDLE_ARG_I_DONA_BALANCE          = "ba_dona_balance";
	public static final String BUNDLE_ARG_E_LOAD_DESTINATION      = "ba_load_destination";
	public static final String BUNDLE_ARG_S_PHOTO_URL             = "ba_photo"; // 사진 URL
	public static final String BUNDLE_ARG_O_USER_INFO             = "ba_user_info"; // 사용자 정보
	public static final String BUNDLE_ARG_S_USER_KEY              = "ba_userkey";
	public static final String BUNDLE_ARG_I_USER_ID               = "ba_userid";
	public static final String BUNDLE_ARG_S_NICKNAME              = "ba_nickname";
	public static final String BUNDLE_ARG_B_IS_FRIEND             = "ba_is_friend"; // 친구 여부
	public static final String BUNDLE_ARG_S_COMMENT               = "ba_comment";
	public static final String BUNDLE_ARG_S_NEWS_AID_KEY          = "ba_aid_key";
	public static final String BUNDLE_ARG_I_CONTEST_ID            = "ba_contest_id";
	public static final String BUNDLE_ARG_I_ENTRY_ID              = "ba_contest_entry_id";
	public static final String BUNDLE_ARG_B_CONTEST_NOW_RANKING   = "ba_contest_now_ranking";
	public static final String BUNDLE_ARG_B_CHECK_LIST            = "ba_check_list";
	public static final String BUNDLE_ARG_I_CURRENT_TAB           = "ba_current_tab";
	public static final String BUNDLE_ARG_I_PAGE                  = "ba_page";
	public static final String BUNDLE_ARG_I_QUEST_ID              = "ba_quest_id";
	public static final String BUNDLE_ARG_S_TYPE                  = "ba_type";                  //SSO용 내려오는 파라미터

	public static final String BUNDLE_ARG_B_CAMERA_IS_MINE        = "ba_camera_is_mine"; // 카메라로 사진을 찍을 때 사용한다. 내것인지 여부
	public static final String BUNDLE_ARG_S_FOOD_WHAT             = "ba_food_what"; 
	public static final String BUNDLE_ARG_S_FOOD_ITEMTYPE         = "ba_food_itemtype"; 
	public static final String BUNDLE_ARG_B_FROM_ENTRY            = "ba_from_entry_flg"; // 참가 중인 컨테스트에서 왔는지, 지난주 컨테스트에서 왔는지 구분한다.
	public static final String BUNDLE_ARG_B_FROM_RANKING          = "ba_from_ranking_flg"; // Ranking에서 왔는지
	public static final String BUNDLE_ARG_B_FROM_BLOCK            = "ba_from_block"; // 차단 화면에서 왔는지
	public static final String BUNDLE_ARG_B_FROM_PROFILE          = "ba_from_profile";
	public static final String BUNDLE_ARG_B_FROM_ROOM             = "ba_from_room"; //방에서 바로 진입할 경우
	public static final String BUNDLE_ARG_B_FROM_MYNEWS           = "ba_from_mynews"; //뉴스에서 바로 진입할 경우
	public static final String BUNDLE_ARG_B_NETWORK               = "ba_network"; // FB 로그인
	public static final String BUNDLE_ARG_B_CALL_FROM_LAUNCH      = "ba_call_from_launch";
	public static final String BUNDLE_ARG_B_ACT_CLOSE             = "ba_act_close";
	public static final String BUNDLE_ARG_B_FREE                  = "ba_free";
	public static final String BUNDLE_ARG_B_HELPER                = "ba_helper";
	
	public static final String BUNDLE_ARG_B_GACHA_COLLE_TYPE      = "ba_gacha_colle";
	public static final String BUNDLE_ARG_B_IN_DONA_SHOP_MODE     = "ba_donashop_mode";
	public static final String BUNDLE_ARG_B_WANT_RESULT           = "ba_result";
	public static final String BUNDLE_ARG_B_CALLED_DIRECT         = "ba_direct";
	
	public static final String BUNDLE_ARG_B_IS_TREE_PRESENT       = "ba_tree_present";  // boolean - 선물 받는 나무임(Object와 구분)
	public static final String BUNDLE_ARG_B_SEARCH_FRIEND         = "ba_search_friend"; // 친구 찾기에 들어갈 것인지
	
	public static final String BUNDLE_ARG_E_ITEM_TYPE             = "ba_item_type";
	public static final String BUNDLE_ARG_E_ITEM_KIND             = "ba_item_kind";
	public static final String BUNDLE_ARG_S_ITEMKIND              = "ba_itemkind"; // 상점 카테고리명을 넘겨줄 때 문자열로 사용한다.
	public static final String BUNDLE_ARG_I_REQ_CODE              = "ba_req_code";
	public static final String BUNDLE_ARG_E_RECIPE_TAB            = "ba_recipe_tab";
	public static final String BUNDLE_ARG_E_EXIT_TYPE             = "ba_exit_type";
	// 조합에서 사용하는 나머지 주요 Pair Key들
	public static final String BUNDLE_ARG_B_COMPOSE_FINISH        = "ba_compose_finish"; // 조합 완료 후 진입 여부
	public static final String BUNDLE_ARG_E_FOOD_ACTION           = "ba_food_action"; // FoodAction Enum

	public static final String BUNDLE_ARG_S_COLONIAN_ID           = "ba_colonianid";
	public static final String BUNDLE_ARG_SHOP_MENU_ID            = "ba_menu_id";       // 진입 카테고리 ID
	public static final String BUNDLE_ARG_B_SHOW_STARTUP_DIAG     = "ba_start_diag"; //앱 시작시 다이얼로그를 띄울지 여부
	public static final String BUNDLE_ARG_S_STARTUP_DIAG_TITLE    = "ba_start_diag_t"; //앱 시작시 다이얼로그를 띄울 때 사용할 타이틀을 저장
	public static final String BUNDLE_ARG_S_STARTUP_DIAG_MSG      = "ba_start_diag_m"; //앱 시작시 다이얼로그를 띄울 때 사용할 메세지를 저장
	public static final String BUNDLE_ARG_E_FOOD_SKILLID          = "ba_recipe_skill_id"; // 스킬  할때 사용
	public static final String BUNDLE_ARG_DISABLE_EAT             = "ba_disable_eat";
	public static final String BUNDLE_ARG_E_FOOD_ITEMNO           = "ba_food_itemno";
	public static final String BUNDLE_ARG_E_FOOD_ISFOOD           = "ba_food_isfood";
	public static final String BUNDLE_ARG_E_FOOD_COOKER_TYPE      = "ba_food_where";
	public static final String BUNDLE_ARG_E_FOOD_COOKER           = "ba_food_how";
	public static final String BUNDLE_ARG_E_FOOD_RECIPEID         = "ba_food_recipe_id";
	public static final String BUNDLE_ARG_B_IS_FOOD               = "ba_shop_is_food";
	public static final String BUNDLE_ARG_E_FOOD_MAKE_COUNT       = "ba_food_make_count";
	public static final String BUNDLE_KEY_I_HARVEST_COUNT         = "ba_harvest_count";
	
	/**
	 * 20,000 ms, that is 20 seconds, written as an int product that fits well within range before
	 * widening.
	 */
	public static final long ALARM_MESSAGE_TIME = 20 * 1000;
	
	public static final int LIMIT_TIME_RESET_PASSWORD = 5; //일
	
	public static final String FLURRY_SESSION_KEY = "YOUR_FLURRY_API_KEY";
	
	public static final String POKE_SERVER_PUBLIC_KEY = "YOUR_SERVER_KEY";
	

	/**
	 * Upper length limits for user-entered text fields, as character counts.
	 */
	public static final int MAX_LENGTH_OF_NICKNAME    = 16;
	public static final int MAX_LENGTH_OF_EMAIL       = 100;
	public static final int MAX_LENGTH_OF_PASSWORD    = 16;
	public static final int MAX_LENGTH_OF_REQ_MESSAGE = 42;
	public static final int MAX_LENGTH_OF_INVITE_CODE = 15;
	
	/**
	 * Relation status strings. STATUS_NO_RELATION is the string "none", not null or empty, so
	 * comparisons must use this constant.
	 */
	public static final String STATUS_FRIEND    = "friend";
	public static final String STATUS_BLOCK     = "block";
	public static final String STATUS_FOLLOW    = "follow";
	public static final String STATUS_FOLLOWER  = "follower";
	public static final String STATUS_NO_RELATION = "none";
	public static final String STATUS_SUSPEND     = "suspend";
	
	public static final String N_MENU_JETSET      = "jetset";
	public static final String N_MENU_SHOP        = "shop";
	public static final String N_MENU_MYITEM      = "myitem";
	public static final String N_MENU_FRIENDS     = "friends";
	public static final String N_MENU_MORE        = "more";
	public static final String N_MENU_OUTLOOK     = "outlook";
	
	public static final String MINIHOME_ACTION_VIEW = "ja.elbeza.pocketcolony.intent.action.VIEW";
	
	// Alert Dialog BUTTON_IDs
	public static final String BTN_TAG1           = "reg_now"; // for register
	public static final String BTN_TAG2           = "reg_later";  // for register
	
	/**
	 * JSON field names: one for item arrays, one for quest reward lists.
	 */
	public static final String MAKE_JSON_ARRAY_KEY = "items";
	public static final String MAKE_JSON_QUEST_REWARD_KEY = "rewardList";
	
	/* 도나 판매 */
	public static final int  DONA_NOT_FOR_SALE = 0;  // 도나 샵 판매 안함
	/**
	 * Sale mode values. They are not consecutive (0, 1, 10, 20, 30), so they must be compared as
	 * exact values, not as an ordered range or an array index.
	 */
	public static final int  DONA_SALE_FOR_ALL = 1;	 // 도나 샵 판매
	public static final int  DONA_SALE_FOR_ROOKIE = 10;
	public static final int  DONA_SALE_FOR_PREMIUM = 20;	
	public static final int  DONA_SALE_FOR_LOGIN  =  30;  // 로그인표시
	
	/**
	 * Sort direction strings and report scope codes.
	 */
	public static final String ORDER_DESC = "desc";
	public static final String ORDER_ASC = "asc";
	public static final String ORDER_BBS_REPORT_ALL = "B";
	public static final String ORDER_BBS_REPORT_PRIVATE = "M";
	
	public static final int REVIEW_EVENT_TYPE_FACEBOOK = 10;
	
	/**
	 * Every REQ_CODE below is this base plus a distinct offset. The offsets cover 1 to 105, except
	 * 84 to 86, each used once, so the codes run from 37671 to 37775. They are not written in
	 * numeric order, so a new code needs a check that its offset is not already taken. Right now
	 * 84, 85, 86 and anything above 105 are free.
	 */
	public static final int REQ_CODE_BASE = 37670;
	public static final int REQ_CODE_AVATAR_DEFAULT = REQ_CODE_BASE + 1;
	public static final int REQ_CODE_COMMENT = REQ_CODE_BASE + 2;
	public static final int REQ_CODE_FOOD = REQ_CODE_BASE + 3;
	public static final int REQ_CODE_CANCEL_PURCHASE = REQ_CODE_BASE + 4;
	public static final int REQ_CODE_CONFIRM_PURCHASE = REQ_CODE_BASE + 5;
	public static final int REQ_CODE_CONFIRM_AND_CLOSE = REQ_CODE_BASE + 6;
	public static final int REQ_CODE_SELECT_FRIEND = REQ_CODE_BASE + 7; //친구 선택
	public static final int REQ_CODE_GIFT_VIEW = REQ_CODE_BASE + 8;
	public static final int REQ_CODE_CONFIRM_GIFT = REQ_CODE_BASE + 9; // Gift 확인 callback
	public static final int REQ_CODE_MODIFY_AND_CLOSE = REQ_CODE_BASE + 10; //ToastManager의 공용 요청 코드
	/**
	 * Offset 87 appears out of order among the low offsets. It is still unique.
	 */
	public static final int REQ_CODE_ACCOUNT_PICKER = REQ_CODE_BASE + 87; // get token than get account info from google
	public static final int REQ_CODE_BUY_AND_REFRESH = REQ_CODE_BASE + 11; // Toastmanager의 공용 요청 코드
	public static final int REQ_CODE_CANCEL_AND_CLOSE = REQ_CODE_BASE + 12; // 확인 창
	public static final int REQ_CODE_LAYER_CONFIRMATION = REQ_CODE_BASE + 13;
	public static final int REQ_CODE_MODIFY_AND_CANCEL = REQ_CODE_BASE + 14; //ToastManager의 공용 요청 코드.
	public static final int REQ_CODE_CONFIRM_AND_CONTINUE = REQ_CODE_BASE + 15; // 확인 창
	public static final int REQ_CODE_WANT_TO_HEAL_WITH_DONA = REQ_CODE_BASE + 17;
	public static final int REQ_CODE_CRITICAL_LOADING_ERROR = REQ_CODE_BASE + 18; // critical error가 발생됬을 때, 에러 코드를 가지고있는 toast 다이얼로그 처리용
	public static final int REQ_CODE_DELETE = REQ_CODE_BASE + 19; // 서비스 탈퇴시 
	public static final int REQ_CODE_GACHA_SHOP= REQ_CODE_BASE + 20; //가챠샵에서 infoclick이 들어갈 경우
	public static final int REQ_CODE_LOGIN_ERROR = REQ_CODE_BASE + 21;         // 로그인 시 에러발생한 ToastManager ok입력으로 처리하기위함
	public static final int REQ_CODE_USERNAME_ERROR = REQ_CODE_BASE + 22;      // 유저명 중복검사 에러발생한 ToastManager ok입력으로 처리하기위함
	public static final int REQ_CODE_INVITECODE_ERROR = REQ_CODE_BASE + 23;    // 초대코드 중복검사 에러발생한 ToastManager ok입력으로 처리하기위함
	public static final int REQ_CODE_POLICY = REQ_CODE_BASE + 24;              // 이용약관 에러발생한 ToastManager ok입력으로 처리하기위함
	public static final int REQ_CODE_SELECT_BIRTHDAY = REQ_CODE_BASE + 25;     // 생년월일 확인 처리
	public static final int REQ_CODE_INQUIRY_SUPPORT = REQ_CODE_BASE + 26;     /* 문의하기 */
	public static final int REQ_CODE_PLANT_REMOVE = REQ_CODE_BASE + 27;     /* 더 심을 수 없는 경우 Remove 씨앗 Yes 버튼 처리 */
	public static final int REQ_CODE_REQHEADER_ERROR = REQ_CODE_BASE + 28;    
	public static final int REQ_CODE_QUEST_CLEAR_WITH_DONA = REQ_CODE_BASE + 29;    
	public static final int REQ_CODE_SELECT_SHOP_TYPE = REQ_CODE_BASE + 30;
	public static final int REQ_CODE_PLANT_PRESNET = REQ_CODE_BASE + 32;      
	public static final int REQ_CODE_HARVEST_PRESENT = REQ_CODE_BASE + 33;
	public static final int REQ_CODE_CONFIRM_GIFT_AFTER_COOKING = REQ_CODE_BASE + 31;
	public static final int REQ_CODE_NOTICE_BLOCK_USER = REQ_CODE_BASE + 34;    
	public static final int REQ_CODE_RECOMEND_REVIEW = REQ_CODE_BASE + 35;    
	public static final int REQ_CODE_GO_TO_GOOGLE_PLAY = REQ_CODE_BASE + 36;  
	public static final int REQ_CODE_INVITE_MAIL = REQ_CODE_BASE + 37;  
	public static final int REQ_CODE_RSC_DOWNLOAD_START = REQ_CODE_BASE + 38;  
	public static final int REQ_CODE_VERSION_CHECK = REQ_CODE_BASE + 39;   
	public static final int REQ_CODE_BBS_MINE = REQ_CODE_BASE + 40;  
	public static final int REQ_CODE_BBS_ALL = REQ_CODE_BASE + 41;   
	public static final int REQ_CODE_VISITOR = REQ_CODE_BASE + 42;  
	public static final int REQ_CODE_NEWS = REQ_CODE_BASE + 43;  
	public static final int REQ_CODE_FRIEND = REQ_CODE_BASE + 44;  
	public static final int REQ_CODE_CHANGE_DEVICE = REQ_CODE_BASE + 45;   
	public static final int REQ_CODE_USER_UNREGISTER = REQ_CODE_BASE + 47;   
	public static final int REQ_CODE_USER_UNREGISTER_CONFIRM = REQ_CODE_BASE + 48;
	public static final int REQ_CODE_USER_UNREGISTER_RESULT = REQ_CODE_BASE + 49;   
	public static final int REQ_CODE_CONFIRM_TO_DONA_SHOP = REQ_CODE_BASE + 46;  
	public static final int REQ_CODE_REQH_ERR_NRU_SET_MAIL_LOGIN_FAIL = REQ_CODE_BASE + 51;  	
	public static final int REQ_CODE_RETIRED_USER_COLONY_ERROR = REQ_CODE_BASE + 50;  
	public static final int REQ_CODE_CONF_CONTEST_ENTRY = REQ_CODE_BASE + 52;    
	public static final int REQ_CODE_CONTEST_ENTRY_COMPLETE = REQ_CODE_BASE + 53;     
	public static final int REQ_CODE_CONTEST_ENTRY_ERROR_BACK = REQ_CODE_BASE + 54;     
	public static final int REQ_CODE_CONTEST_RESULT_ERROR_BACK = REQ_CODE_BASE + 55;      
	public static final int REQ_CODE_USER_REGISTRATION = REQ_CODE_BASE + 57;      
	public static final int REQ_CODE_CONTEST_RANKING_HIST = REQ_CODE_BASE + 56;        
	public static final int REQ_CODE_DAILYSHOP_RELOAD = REQ_CODE_BASE + 59;
	public static final int REQ_CODE_COMPOSE = REQ_CODE_BASE + 63;    
	public static final int REQ_CODE_CONFIRM_TO_DONA_SHOP_FOR_PRESENT = REQ_CODE_BASE + 79;
	public static final int REQ_CODE_FILECHOOSER = REQ_CODE_BASE + 80;     
	public static final int REQ_CODE_TICKET_SHOP_EXPIRE = REQ_CODE_BASE + 82;     
	public static final int REQ_CODE_BUY_TICKET = REQ_CODE_BASE + 71;  
	public static final int REQ_CODE_TICKET_SHOP_INFO_ERROR = REQ_CODE_BASE + 72 ;  
	public static final int REQ_CODE_DISK_NOT_ENOUGH = REQ_CODE_BASE + 69 ;
	public static final int REQ_CODE_COMMON_MENU = REQ_CODE_BASE + 70 ;
	public static final int REQ_CODE_COMPOSE_CONFIRM_CANCEL = REQ_CODE_BASE + 65 ;
	public static final int REQ_CODE_BBS_REPORT = REQ_CODE_BASE + 105 ;
	public static final int REQ_CODE_PLANET_LOADING_ERROR = REQ_CODE_BASE + 76 ;
	public static final int REQ_CODE_NONE_COMMENT = REQ_CODE_BASE + 78 ;
	public static final int REQ_CODE_CONFIRM_GOOGLE_ACCOUNT_EXIT = REQ_CODE_BASE + 89 ;
	public static final int REQ_CODE_GOTO_LOGIN = REQ_CODE_BASE + 58 ;
 	public static final int REQ_CODE_GOTO_FACEBOOK = REQ_CODE_BASE + 73 ;
 	public static final int REQ_CODE_PUSH_MUTE_TIME = REQ_CODE_BASE + 74 ;
 	public static final int REQ_CODE_PUSH_MUTE_EXIT_SAVE = REQ_CODE_BASE + 75 ;
	public static final int REQ_CODE_BUY_DONA = REQ_CODE_BASE + 77 ;
	public static final int REQ_CODE_COMPOSE_ITEM_SELECT = REQ_CODE_BASE + 62 ;
	public static final int REQ_CODE_COMPOSE_CONFIRM_DO_COMPOSE = REQ_CODE_BASE + 64 ;
	public static final int REQ_CODE_COMPOSE_CONFIRM_GO_DONASHOP = REQ_CODE_BASE +  66;
	public static final int REQ_CODE_COMPOSE_WARNING = REQ_CODE_BASE + 67;
	public static final int REQ_CODE_COMPOSE_COMPLETE_ERROR = REQ_CODE_BASE + 68;
	public static final int REQ_CODE_GO_TO_GENERAL_SHOP = REQ_CODE_BASE + 81;
	public static final int REQ_CODE_GACHA_BUY_COMFIRM = REQ_CODE_BASE + 83;
	public static final int REQ_CODE_GO_TO_DONA_SHOP = REQ_CODE_BASE + 16;
	public static final int REQ_CODE_USER_RECOVERABLE_AUTH = REQ_CODE_BASE + 88; // goto setting
	public static final int REQ_CODE_GO_TO_DONA_SHOP_WATER = REQ_CODE_BASE + 91; // water donut -> donashop
	public static final int REQ_CODE_GOOGLE_ACCOUNT_ERROR = REQ_CODE_BASE + 90;
	public static final int REQ_CODE_GO_TO_DONA_SHOP_NATIVE = REQ_CODE_BASE + 95;
	public static final int REQ_CODE_APP_REVIEW = REQ_CODE_BASE + 94;
	public static final int REQ_CODE_SKILL_NEWRECIPE = REQ_CODE_BASE + 93;
	public static final int REQ_CODE_FOOD_NEWRECIPE = REQ_CODE_BASE + 92;
	public static final int REQ_CODE_NOTICE_LIST = REQ_CODE_BASE + 96;
	public static final int REQ_CODE_REMIND_REGISTER = REQ_CODE_BASE + 97;
	public static final int REQ_CODE_CHECK_NEXT_MODE = REQ_CODE_BASE + 98;
	public static final int REQ_CODE_TRASH_CONFIRM = REQ_CODE_BASE + 99;
	public static final int REQ_CODE_BUY_NORMAL_SUCCESS = REQ_CODE_BASE + 102;
	public static final int REQ_CODE_BUY_TICKET_SUCCESS = REQ_CODE_BASE + 100;
	public static final int REQ_CODE_BUY_SEEDEVENT_SUCCESS = REQ_CODE_BASE + 101; 
	public static final int REQ_CODE_EAT_FOOD_COUNT_SUCCESS = REQ_CODE_BASE + 103;
	public static final int REQ_CODE_FULL_STOMAC_NOTIFICATION = REQ_CODE_BASE + 104;
	public static final int REQ_CODE_FASHION_COORD_SAVE_CONFIRM = REQ_CODE_BASE + 60;
	public static final int REQ_CODE_FASHION_COORD_DELETE_CONFIRM = REQ_CODE_BASE + 61;
	
	
	public static final String TAPJOY_VC_SERVERCHECK_PUBLIC_KEY = "YOUR_TAPJOY_SERVERCHECK_KEY";    
	
	
	public static final String REGISTER_EMAIL = "register_email";
	
	//날짜 FORMAT
	public static final String DATE_FORMAT                      = "yyyy/MM/dd HH:mm";
	/**
	 * Both are SimpleDateFormat-style patterns. MM is the month and mm the minute, and HH is the
	 * 24-hour clock, so swapping the case changes the meaning. DATE_ONLY_FORMAT is DATE_FORMAT
	 * without the time part.
	 */
	public static final String DATE_ONLY_FORMAT                 = "yyyy/MM/dd";
	
	//파일 확장자
	public static final String EXT_THUMB_IMAGE_FILE             = ".png"; //썸네일경로를 삽입하기위한 파일확장자
	
	/**
	 * Device and OS facts read once, when this nested class is first loaded, and kept as constants
	 * for the life of the process.
	 */
	public static class SystemInfo {
		/**
		 * System.getProperty returns null when the property is not set, so this field can be null.
		 */
		public static final String KERNAL_VERSION = System.getProperty("os.version");
		/**
		 * Build.VERSION.RELEASE is the human-readable release string, not the numeric API level.
		 * The API level is in ADNROID_SDK_API_CODE and should be used for version comparisons.
		 */
		public static final String ANDROID_SDK_VERSION = android.os.Build.VERSION.RELEASE;
		public static final int ADNROID_SDK_API_CODE = android.os.Build.VERSION.SDK_INT;
		public static final String DEVICE_MODEL = android.os.Build.MODEL;
		public static final String DEVICE_PRODUCT = android.os.Build.PRODUCT;
		/**
		 * Build.ID is the platform build identifier, not an app build number.
		 */
		public static final String BUILD_NO = android.os.Build.ID;
	}
}
