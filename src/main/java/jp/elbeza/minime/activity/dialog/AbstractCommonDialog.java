/*
 * Base class for the app's dialogs and a factory that builds them from numeric ids. DID_ ids are
 * offsets from one base and name dialog kinds. createDialog maps an id to a concrete subclass and
 * attaches the listener, and returns null for ids it has no case for. POP_REQ_ codes are request
 * codes in a separate range. A dialog's prepare reads userData and userData2 from a Bundle;
 * registered buttons then dismiss the dialog and hand the click with those two values to the
 * listener. The back key can be routed to one chosen button so that it behaves like a click on it.
 */
package jp.elbeza.minime.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import jp.elbeza.minime.activity.CoverActivity;
import jp.elbeza.minime.utility.ImageCacheManager;

public abstract class AbstractCommonDialog extends Dialog {
    
    private static final String TAG = AbstractCommonDialog.class.getSimpleName();
    /**
     * Dialog ids are DID_BASE plus an offset, e.g. DID_NOTIFICATION = 58760 + 4 = 58764. No two
     * ids share an offset, and offset 3 is not used; a new id needs an unused offset so
     * createDialog's switch stays unambiguous.
     */
    private static final int DID_BASE = 58760;
    
    /**
     * DID_NONE, like DID_LEVEL_UP, DID_EVENT, DID_TUTORIAL_QUEST and several others below, has no
     * case in createDialog, so asking the factory for it returns null.
     */
    public static final int DID_NONE                        = DID_BASE+0;
    public static final int DID_QUEST_DESCRIPTION           = DID_BASE+1;
    public static final int DID_QUEST_COMPLETE              = DID_BASE+2;
    public static final int DID_NOTIFICATION                = DID_BASE+4;
    public static final int DID_HARVEST                     = DID_BASE+5;
    public static final int DID_HUNGRY                      = DID_BASE+6;
    
    public static final int DID_LEVEL_UP                    = DID_BASE+7;
    public static final int DID_PROFILE                     = DID_BASE+8;

    public static final int DID_NPC_NOTIFICATION            = DID_BASE+10;
    
    public static final int DID_TUTORIAL_QUEST              = DID_BASE+11;
    public static final int DID_TUTORIAL_DESCRIPTION        = DID_BASE+12;
    public static final int DID_CAUTION                     = DID_BASE+13;
    public static final int DID_BUY_GACHA                   = DID_BASE+14;

    public static final int DID_RECIPE_INFO                 = DID_BASE+15;
    public static final int DID_FOOD_INFO                   = DID_BASE+16;
    public static final int DID_INGREDIENT_INFO             = DID_BASE+17;
    public static final int DID_SKILL_INFO                  = DID_BASE+18;
    public static final int DID_SKILL_CLEARED_INFO          = DID_BASE+19;
    public static final int DID_RECIPE_BUY_ITEM             = DID_BASE+20;

    public static final int DID_EVENT                       = DID_BASE+9;
    public static final int DID_RECIPE_GOHOME_CONF          = DID_BASE+21;
    public static final int DID_RECIPE_USE_SKILL            = DID_BASE+22;
    public static final int DID_NOTIFICATION_VARIABLE       = DID_BASE+23;

    public static final int DID_RECIPE_GET_CONF                        = DID_BASE+24;
    public static final int DID_RECIPE_SKILL_GET_CONF                  = DID_BASE+25;
    public static final int DID_MAIL_INFO                              = DID_BASE+26;
    public static final int DID_NOTIFICATION_NO_CANCELABLE             = DID_BASE+27;
    
    public static final int DID_HARVEST_COUNT                       = DID_BASE+28;
    public static final int DID_RANKING_DONA_PRESENT                = DID_BASE+29;
    public static final int DID_RANKING_FRIEND_DESC                 = DID_BASE+30;
    public static final int DID_RECIPE_MESSAGE                      = DID_BASE+31;
    public static final int DID_RECEIVED_ALL_DONA                         = DID_BASE+32;
    public static final int DID_NOTIFICATION_RECIPE_LIST_ERROR            = DID_BASE+33;
    public static final int DID_NOTIFICATION_RANKING_LIST_ERROR           = DID_BASE+34;

    public static final int DID_BOARD_DELETED_THREAD         = DID_BASE+35;
    public static final int DID_LUCKYBAG_RESULT = DID_BASE+36;
    public static final int DID_DAILYSHOP_DETAIL = DID_BASE+38;
    public static final int DID_DAILYSHOP_GIFT = DID_BASE+39;
    public static final int DID_NOTIFICATION_LUCKYBAG_LIST_ERROR = DID_BASE+37;

    public static final int DID_LOGINBONUSSTAMP                = DID_BASE+40;
    public static final int DID_LOGINBONUS_RESULT            = DID_BASE+41;
    public static final int DID_LOGINBONUS_RETRY                        = DID_BASE+42;
    public static final int DID_COMPOSE_COLLECTION             = DID_BASE+43;
    public static final int DID_COMPOSE_RESULT                     = DID_BASE+44;
    public static final int DID_BUY_SEED                        = DID_BASE+45;
    public static final int DID_INVITE_REVIEW                        = DID_BASE+46;
    public static final int DID_WEB_BROWSER                        = DID_BASE+47;
    public static final int DID_NOTI_VALID_NO_CANCELABLE = DID_BASE+48;
    public static final int DID_GACHA_RESULT= DID_BASE+49;
    public static final int DID_FR_GUMBALL_REQEUST= DID_BASE+50;
    public static final int DID_FB_GACHA_HELP= DID_BASE+51;
    public static final int DID_GACHA_FB_RESULT= DID_BASE+52;
    public static final int DID_LOGINBONUS_SPECIAL_RESULT= DID_BASE+53;
    public static final int DID_LOGINBONUS= DID_BASE+54;

    public static final int DID_NOTIFICATION_NEW_RECIPE= DID_BASE+55;
    public static final int DID_NOTIFICATION_NEW_SKILL= DID_BASE+56;
    public static final int DID_REVIEW_NOTICE= DID_BASE+57;
    public static final int DID_FULLSCREEN_NOTIFICATION= DID_BASE+58;

    public static final int DID_KAKAO_LOGIN_DIALOG= DID_BASE+59;
    public static final int DID_KAKAO_CONFIRM_UPLOAD_DIALOG= DID_BASE+60;
    public static final int DID_REGIST_NOTICE= DID_BASE+61;
    
    
    // for pop req id...
    private static final int POP_REQ_BASE           = 48760;
    public static final int POP_REQ_BLOCK_USER      = POP_REQ_BASE+1;
    public static final int POP_REQ_REMOVE_BLOCK    = POP_REQ_BASE+2;
    public static final int POP_REQ_BLOCK_MODIFY_CONFIRMED    = POP_REQ_BASE+3;
    public static final int POP_REQ_FRIEND_MODIFY_CONFIRMED    = POP_REQ_BASE+4;
    public static final int POP_REQ_UNBLOCK_MODIFY_CONFIRMED    = POP_REQ_BASE+5;
    public static final int POP_REQ_REFRESH_LIST    = POP_REQ_BASE+6;
    public static final int POP_REQ_REMOVE_BLOCK_SET    = POP_REQ_BASE+7;

    public static final int POP_REQ_GACHA_CONFIRMED    = POP_REQ_BASE+8;
    public static final int POP_REQ_BLOCK_MODIFY_CONFIRMED_AVATAR    = POP_REQ_BASE+10;

    public static final int POP_REQ_REMOVE_COMMENT    = POP_REQ_BASE+9;
    public static final int POP_REQ_REPORT_COMMENT    = POP_REQ_BASE+11;



    /**
     * prepare reads only DATA_KEY_USER_DATA, as an int, and DATA_KEY_USER_DATA2, as any object.
     */
    public static final String DATA_KEY_USER_DATA = "userdata";
    public static final String DATA_KEY_USER_DATA2 = "userdata2";
    public static final String DATA_KEY_O_CONTENT = "content";
    public static final String DATA_KEY_BBS_TYPE= "bbstype";
    public static final String DATA_KEY_I_ID= "id";
    public static final String DATA_KEY_I_LEVEL= "level";
    
    /**
     * Null means the back key gets the default Dialog behaviour; otherwise it holds the id of the
     * view whose click the back key replays.
     */
    private Integer mBackbuttonRefButtonId = null;

    /**
     * Filled lazily in onAttachedToWindow, so it is null until the dialog is attached to a window.
     */
    protected ImageCacheManager cacheManager;
    
    public interface OnCommonDialogListener {
        public enum DialogEvent {
            FRIEND_FOLLOW, FRIEND_FOLLOW_CANCEL, INNER_LINK, CLOSE_DONA_STAGE
        };
        
        /**
         * requestCode receives the dialog's userData and userdata its userData2, as set by
         * prepare.
         */
        void onButtonClick(View v, int requestCode, Object userdata);
        void onDialogEvent(DialogEvent ev, int userdata, Object data);
    }

    /**
     * Returns null for an unknown id, so callers must check before using the result.
     * DID_NOTIFICATION and DID_NOTIFICATION_NO_CANCELABLE both build a NotificationDialog, and the
     * factory passes nothing else that tells them apart.
     */
    public static AbstractCommonDialog createDialog(Context context, int did, OnCommonDialogListener listener) {
        AbstractCommonDialog dialog;
        switch(did) {
            case DID_QUEST_DESCRIPTION: {
                dialog = new QuestDescDialog(context);
            } break;
            case DID_QUEST_COMPLETE: {
                dialog = new QuestCompleteDialog(context);
            } break;
            case DID_NOTIFICATION: {
                dialog = new NotificationDialog(context);
            } break;
            case DID_HARVEST: {
                dialog = new HarvestDialog(context);
            } break;
            case DID_HUNGRY: {
                dialog = new HungryDialog(context);
            } break;
            case DID_PROFILE: {
                dialog = new ProfileDialog(context);
            } break;
            case DID_NPC_NOTIFICATION: {
                dialog = new NpcNotificationDialog(context);
            } break;
            case DID_TUTORIAL_DESCRIPTION: {
                dialog = new TutorialDescriptionDialog(context);
            } break;
            case DID_CAUTION: {
                dialog = new CautionDialog(context);
            } break;
            case DID_BUY_GACHA: {
                dialog = new BuyGachaDialog(context);
            } break;
            case DID_RECIPE_INFO: {
                dialog = new RecipeDialog(context);
            } break;
            case DID_FOOD_INFO: {
                dialog = new RecipeFoodStockDialog(context);
            } break;
            case DID_INGREDIENT_INFO: {
                dialog = new IngredientDialog(context);
            } break;
            case DID_SKILL_INFO: {
                dialog = new SkillDialog(context);
            } break;
            case DID_SKILL_CLEARED_INFO: {
                dialog = new SkillClearedDialog(context);
            } break;
            case DID_RECIPE_BUY_ITEM: {
                dialog = new RecipeItemBuyDialog(context);
            } break;
            case DID_NOTIFICATION_VARIABLE: {
                dialog = new NotificationVariableDialog(context);
            } break;
            case DID_MAIL_INFO: {
                dialog = new MailInfoDialog(context);
            } break;
            case DID_NOTIFICATION_NO_CANCELABLE: {
                dialog = new NotificationDialog(context);
            } break;
            case DID_HARVEST_COUNT: {
                dialog = new HarvestCountDialog(context);
            } break;
            case DID_RANKING_FRIEND_DESC: {
                dialog = new FriendRankingDescDialog(context);
            } break;
            case DID_LUCKYBAG_RESULT: {
            	dialog = new LuckyBagResultDialog(context);
            } break;
            case DID_DAILYSHOP_DETAIL: {
                dialog = new DailyShopDetailDialog(context);
        } break;
            case DID_DAILYSHOP_GIFT: {
                dialog = new DailyShopGiftDialog(context);
            } break;
            case DID_LOGINBONUSSTAMP:{
                dialog = new LoginStampDialog(context);
            } break;
            case DID_LOGINBONUS_RESULT:{
                dialog = new LoginBonusResultDialog(context);
            } break;
            case DID_COMPOSE_COLLECTION:{
            	dialog = new ComposeCollectionDialog(context);
        	} break;
            case DID_COMPOSE_RESULT:{
            	dialog = new ComposeResultDialog(context);
        	} break;
            case DID_BUY_SEED:{
            	dialog = new BuySeedDialog(context);
            } break;
            case DID_INVITE_REVIEW:{
            	dialog = new InviteReviewDialog(context);
            } break;
            case DID_WEB_BROWSER:{
            	dialog = new WebBrowserDialog(context);
            } break;
            case DID_NOTI_VALID_NO_CANCELABLE:{
            	dialog = new ValidInviteNotificationDialog(context);
            } break;
            case DID_GACHA_RESULT:{
            	dialog = new GachaResultDialog(context);
            } break;
            case DID_FR_GUMBALL_REQEUST:{
            	dialog = new FriendGumballRequstDialog(context);
            } break;
            case DID_FB_GACHA_HELP:{
            	dialog = new FbGachaHelpDialog(context);
            } break;
            case DID_GACHA_FB_RESULT:{
            	dialog = new GachaFbResultDialog(context);
            } break;
            case DID_LOGINBONUS_SPECIAL_RESULT:{
            	dialog = new LoginBonusSpecialResultDialog(context);
            } break;
            case DID_LOGINBONUS:{
            	dialog = new LoginBonusDialog(context);
            } break;
            case DID_REVIEW_NOTICE:{
            	dialog = new ReviewDialog(context);
            } break;
            case DID_FULLSCREEN_NOTIFICATION:{
            	dialog = new FullScreenNotificationDialog(context);
            } break;
            case DID_KAKAO_LOGIN_DIALOG:{
            	dialog = new KakaoLoginDialog(context);
            } break;
            case DID_KAKAO_CONFIRM_UPLOAD_DIALOG:{
            	dialog = new KakaoConfirmUploadDialog(context);
            } break;
            case DID_REGIST_NOTICE:{
            	dialog = new RegiDialog(context);
            } break;
            default:
                return null;
        }
        // The listener is set only after the subclass constructor has run, so no constructor can
        // call it.
        dialog.mOnCommonDialogListener = listener;
        return dialog;
    }
    
    protected OnCommonDialogListener mOnCommonDialogListener;
    
    public AbstractCommonDialog(Context context) {
        super(context);
        // Android requires window features to be requested before content is set, so this happens
        // in the constructor, before any subclass sets its layout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable of 0 is fully transparent, so only the dialog's own layout is visible.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }
    
    protected String getString(int resid) {
        return getContext().getResources().getString(resid);
    }
    protected String getString(int resid, Object... formatArgs) {
        return getContext().getResources().getString(resid, formatArgs);
    }
    
    /**
     * Defaults to 0, and userData2 to null, when prepare gets no bundle or the keys are missing
     * (Bundle.getInt returns 0 for a missing key).
     */
    protected int userData;
    protected Object userData2 = null;
    
    /**
     * The content view must already be set: an id not found in it makes findViewById return null,
     * and setOnClickListener then throws a NullPointerException.
     */
    protected void registerButtons(int... buttonIds) {
        for (int buttonId : buttonIds) {
            findViewById(buttonId).setOnClickListener(clickListener);
        }
    }
    
    protected void setBackbuttonRefButton(Integer backbuttonRefButtonId) {
        mBackbuttonRefButtonId = backbuttonRefButtonId;
    }
    
    public void prepare(Bundle data) {
        if(data != null) {
            // With a null bundle the values from the previous prepare are kept, which matters when
            // one dialog object is prepared again.
            userData = data.getInt(DATA_KEY_USER_DATA);
            userData2 = data.get(DATA_KEY_USER_DATA2);
        }
        // Touches outside never dismiss the dialog, whatever the bundle holds.
        this.setCanceledOnTouchOutside(false);
    }
    
    /**
     * Default handler that reports nothing handled; subclasses may override it.
     */
    public boolean handlePopupButtons(View v, int userData, Object userData2) {
        return false;
    }
    
    public void finalize(){        
        
    }
    
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The dialog is dismissed before the listener runs, so the listener sees it already
            // closed and may open another dialog.
            AbstractCommonDialog.this.dismiss();
            if(mOnCommonDialogListener != null) {
                mOnCommonDialogListener.onButtonClick(v, userData, userData2);
            }
        }
    };
    
    @Override
    public void onAttachedToWindow() {
        // Created only once, on the first attach, from the owner activity.
        if(cacheManager == null) {
            cacheManager = ImageCacheManager.getInstance(this.getOwnerActivity());
        }
        super.onAttachedToWindow();
    }
    
    /**
     * Does the same as a registered button click, for views that call it themselves instead of
     * using registerButtons.
     */
    public void onCloseProc(View v) {
        AbstractCommonDialog.this.dismiss();
        if(mOnCommonDialogListener != null) {
            mOnCommonDialogListener.onButtonClick(v, userData, userData2);
        }
    }
    
    public void doRestart() {
        // Started from the dialog's context; the dialog itself is not dismissed here.
        Intent intent = new Intent(getContext(), CoverActivity.class);
        getContext().startActivity(intent);
    }
    
    @Override
    public void onBackPressed() {
        // With no reference button, back uses Dialog's own handling.
        if(mBackbuttonRefButtonId == null) {
            super.onBackPressed();
        } else {
            View v = this.findViewById(mBackbuttonRefButtonId);
            // A missing or disabled reference view makes back do nothing; an enabled one is
            // treated as a click, which dismisses the dialog and notifies the listener.
            if(v != null && v.isEnabled()) {
                clickListener.onClick(v);
            }            
        }
    }
}
