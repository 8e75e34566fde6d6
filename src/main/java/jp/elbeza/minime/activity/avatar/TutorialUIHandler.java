/*
 * Runs a scripted first-play tutorial over the avatar screen by walking a fixed table of steps.
 * Each step shows a hint, points an animated arrow at a view, opens a dialog, overlays a mock
 * screen, sends a value to the native layer through JNIInterface.set, or fakes a change to the
 * energy and experience bars. The index into the table is the shared state: doNextTutorial
 * advances it and runs one step, and it is called again from taps, dialog and popup callbacks,
 * layer actions, a one-shot timer, posted view messages, or directly by steps that chain on.
 * getView must run before initScreen, and the script starts only once the native layer reports its
 * enter transition finished. The last step, or a confirmed skip, reports completion to the server
 * and on success opens LoadingActivity with the TO_PLANET_MINE destination.
 */
package jp.elbeza.minime.activity.avatar;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.util.TypedValue;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.LoadingActivity;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.sub.ConnectCheckActivity;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import jp.elbeza.minime.common.util.JsonUtil;
import jp.elbeza.minime.service.common.CommonMessageM;
import jp.elbeza.minime.service.user.UserThread;
import jp.elbeza.minime.service.userinfo.AvatarM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.RmpManager;
import jp.elbeza.minime.view.BubbleProgressBar2;
import jp.elbeza.minime.view.BubbleProgressBarMain;
import jp.elbeza.minime.view.ItemThumbView;
import jp.elbeza.minime.view.MenuIcon;
import jp.elbeza.minime.view.NumberDrawingView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

/**
 * Overrides the base handler's screen lifecycle, button, popup and layer-action hooks so that user
 * responses and layer events funnel back into doNextTutorial.
 */
public class TutorialUIHandler extends AbstractBaseUIHandler {
    /**
     * Static, so it outlives any single handler instance. Once true, doNextTutorial returns at
     * once, which keeps a skip from being followed by further steps while finishTutorial runs.
     * initScreenAfterLayerReady clears it for a fresh run.
     */
    private static boolean skippedflg = false;
    /**
     * Dialog kinds. The first three are what a TUTORIAL_DIALOG entry carries in param1 for
     * showTutorialPopup. The last two are stored as the userdata of the skip and retry
     * notification dialogs and matched in handlePopupButtons.
     */
    public static final int TUTORIAL_NORMAL_DIALOG = 0;
    public static final int TUTORIAL_QUEST_START_DIALOG = 1;
    public static final int TUTORIAL_QUEST_COMP_DIALOG = 2;
    public static final int TUTORIAL_QUEST_SKIP_DIALOG = 3;
    public static final int TUTORIAL_QUEST_COMPLETE_RETRY_DIALOG = 4;

    /**
     * Step kinds stored in TutorialScriptData.id and dispatched by the switch in doNextTutorial.
     */
    private static final int TUTORIAL_DIALOG=1;
    private static final int TUTORIAL_SCREEN_NEXT=2;
    private static final int TUTORIAL_SCREEN_ARROW=3;
    private static final int TUTORIAL_SHOW_OTHER_VIEW=4;
    private static final int TUTORIAL_CHANGE_STATUS=5;
    private static final int TUTORIAL_LAYER_ACTION=6;
    //invisible button
    private static final int TUTORIAL_INVISIBLE_BUTTON=7;
    private static final int TUTORIAL_AVATAR_INTERFACE_POPUP=8;
    private static final int TUTORIAL_COMPLETE=10;
    private static final int TUTORIAL_WAIT=11;

    /**
     * Values for param2 of a TUTORIAL_LAYER_ACTION entry. CONTINUE makes doNextTutorial run the
     * following step at once. Any other value leaves the script parked until something else calls
     * doNextTutorial, such as the T_CONTINUE_TUTORIAL layer action or a tap. Several entries write
     * the literal 1, which equals CONTINUE and so also chains on.
     */
    private static final int TUTORIAL_LAYER_ACTION_WAIT = 0;
    private static final int TUTORIAL_LAYER_ACTION_CONTINUE = 1;

    /**
     * Arrow directions passed as param2 of TUTORIAL_SCREEN_ARROW entries. setArrow uses this value
     * to pick the arrow drawable and the corner of the target it anchors to.
     */
    private static final int TUTORIAL_ARROW_LEFT_UP=0;
    private static final int TUTORIAL_ARROW_RIGHT_UP=1;
    private static final int TUTORIAL_ARROW_LEFT_DOWN=2;
    private static final int TUTORIAL_ARROW_RIGHT_DOWN=3;
    /**
     * Hint label. SCREEN_NEXT and SCREEN_ARROW steps fill it, and it is hidden again at the start
     * of every step.
     */
    private TextView i_txt_common_alert;

    /**
     * The next indicator shown with SCREEN_NEXT steps, and the arrow image that setArrow
     * repositions.
     */
    private ImageView i_img_next;
    private ImageView i_img_arrow;
    /**
     * Frame animations of the next and arrow images. nextAnimation is taken once in getView.
     * arrowAnimation is re-read after every setArrow because the image resource changes with the
     * direction. finalizeScreen stops and clears all three.
     */
    private AnimationDrawable arrowAnimation=null;
    private AnimationDrawable nextAnimation=null;
    private AnimationDrawable mizuyariAnimation=null;

    /**
     * Room user's nickname, read when the layer is ready and inserted into the tutorial dialog
     * descriptions.
     */
    private String nickname;
    private LayoutInflater inflator;
    /**
     * Recreated on each initScreen. The overlay builders register background bitmaps with it, so
     * it must exist before any SHOW_OTHER_VIEW step that builds a view.
     */
    private RmpManager rmpManager=null;


    /**
     * Quest content shown by the quest start and quest complete dialogs, built once in getView
     * from string resources with npc 1.
     */
    private CommonMessageM.CommonMessageData tutorialQuestData;

    /**
     * Guards initScreenAfterLayerReady so it runs once per initScreen. It is triggered either
     * directly, when the layer is already ready, or later by ON_ENTER_TRANSITION_DID_FINISH.
     */
    private boolean isInited = false;

    private ImageCacheManager cacheManager;
    /**
     * Ratios of the screen to a 640 by 960 design canvas, set in getView. INVISIBLE_BUTTON and
     * AVATAR_INTERFACE_POPUP steps multiply design coordinates by them. On a 1080 by 1920 screen
     * they are 1.6875 and 2.0.
     */
    private float widthScale;
    private float heightScale;

    /**
     * One-shot daemon timer for TUTORIAL_WAIT steps. It is replaced on each wait and cancelled in
     * finalizeScreen, so a task still scheduled when the screen ends never runs.
     */
    private Timer waitTimer;
    private WaitTimerTask waitTimerTask;

    /**
     * Equals 1/640, so screenWidth * FONT_RATE * n turns a design font size n into pixels. For
     * example, 34 on a 1080-wide screen gives 57.
     */
    public static final double FONT_RATE = 0.0015625;

    /**
     * Screen width over the 640 design width, evaluated when the handler is constructed. The
     * overlay builders and the cherry tree arrow offset scale by it.
     */
    private final double mFactorSW
        = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;

    /**
     * One script step: id is a step kind, and the four params mean different things per kind.
     * DIALOG: param1 dialog type, param2 popup id. SCREEN_NEXT: param1 string. SCREEN_ARROW:
     * param1 string or 0, param2 direction, param3 target view id, param4 text bottom margin.
     * SHOW_OTHER_VIEW: param1 layout or 0. LAYER_ACTION: param1 ALI_SET_ID ordinal, param2
     * continue flag, param3 value sent. CHANGE_STATUS: param1 new energy, param4 experience
     * gained. INVISIBLE_BUTTON: left, top, width, height. AVATAR_INTERFACE_POPUP: param1 dialog
     * ordinal, param2 x, param3 y. WAIT: param2 milliseconds.
     */
    private class TutorialScriptData {
        public int id;
        public int param1;
        public int param2;
        public int param3;
        public int param4;

        public TutorialScriptData(int id, int p1, int p2, int p3, int p4) {
            this.id = id;
            param1 = p1;
            param2 = p2;
            param3 = p3;
            param4 = p4;
        }
    }

    /**
     * Run strictly in order from index 0 with no branching, so inserting or removing an entry
     * shifts everything after it. Enum ordinals are stored rather than enum values, so reordering
     * ALI_SET_ID or ALSL_DIALOG_ID changes what a step does. A step's param3 also decides which
     * tap advances it, since handleButtons compares the tapped view id to param3. INVISIBLE_BUTTON
     * coordinates are in the 640 by 960 design space, and an AVATAR_INTERFACE_POPUP y counts up
     * from the bottom of that space.
     */
    private final TutorialScriptData[] tutorialScript = {
            new TutorialScriptData(TUTORIAL_DIALOG, TUTORIAL_NORMAL_DIALOG, 0, 0, 0),

            new TutorialScriptData(TUTORIAL_SCREEN_NEXT, R.string.m_screen_pop_text_01, 0, 0, 0),
            new TutorialScriptData(TUTORIAL_SCREEN_ARROW, R.string.m_screen_pop_text_02, TUTORIAL_ARROW_LEFT_UP, R.id.i_btn_shop, 0),

            new TutorialScriptData(TUTORIAL_SHOW_OTHER_VIEW, R.layout.scr_act_general_shop, 0, 0, 0),
            new TutorialScriptData(TUTORIAL_SCREEN_ARROW, 0, TUTORIAL_ARROW_RIGHT_UP, R.id.i_lay_btn_1_2, 0),
            new TutorialScriptData(TUTORIAL_SHOW_OTHER_VIEW, 0, 0, 0, 0),

            new TutorialScriptData(TUTORIAL_LAYER_ACTION, ColonyInterfaceDef.ALI_SET_ID.T_CHANGE_POS.ordinal(), 1, 1, 0),
            new TutorialScriptData(TUTORIAL_SHOW_OTHER_VIEW, R.layout.oth_tutorial_buy_tree, 0, 0, 0),
            new TutorialScriptData(TUTORIAL_SCREEN_ARROW, R.string.m_screen_pop_text_03, TUTORIAL_ARROW_LEFT_UP, R.id.i_lay_btn_cherry_tree, 0),
            new TutorialScriptData(TUTORIAL_SCREEN_ARROW, 0, TUTORIAL_ARROW_LEFT_DOWN, R.id.i_btn_action, 0),
            //10
            new TutorialScriptData(TUTORIAL_SHOW_OTHER_VIEW, 0, 0, 0, 0),
            new TutorialScriptData(TUTORIAL_SHOW_OTHER_VIEW, R.layout.oth_tutorial_buy_tree_2, 0, 0, 0),
            new TutorialScriptData(TUTORIAL_SCREEN_ARROW, R.string.m_screen_pop_text_04, TUTORIAL_ARROW_RIGHT_DOWN, R.id.i_btn_buy, 250),
            new TutorialScriptData(TUTORIAL_LAYER_ACTION, ColonyInterfaceDef.ALI_SET_ID.T_PLANT_TREE.ordinal(), 1, 0, 0),
            new TutorialScriptData(TUTORIAL_INVISIBLE_BUTTON, 165, 165, 120, 90),
            //15
            new TutorialScriptData(TUTORIAL_SHOW_OTHER_VIEW, 0, 0, 0, 0),

            new TutorialScriptData(TUTORIAL_SCREEN_NEXT, R.string.m_screen_pop_text_05, 0, 0, 0),
            new TutorialScriptData(TUTORIAL_LAYER_ACTION, ColonyInterfaceDef.ALI_SET_ID.T_QUEST_START.ordinal(), 0, 0, 0),
            new TutorialScriptData(TUTORIAL_DIALOG, TUTORIAL_QUEST_START_DIALOG, 0, 0, 0),
            new TutorialScriptData(TUTORIAL_LAYER_ACTION, ColonyInterfaceDef.ALI_SET_ID.SET_T_SHOW_WATER_BALLOON.ordinal(), 1, 0, 0),
            new TutorialScriptData(TUTORIAL_SCREEN_ARROW, 0, TUTORIAL_ARROW_RIGHT_UP, R.id.i_btn_invisible_button, 0),
            new TutorialScriptData(TUTORIAL_LAYER_ACTION, ColonyInterfaceDef.ALI_SET_ID.SET_T_HIDE_WATER_BALLOON.ordinal(),1, 0, 0),

            new TutorialScriptData(TUTORIAL_LAYER_ACTION , ColonyInterfaceDef.ALI_SET_ID.T_GIVE_WATER.ordinal(),0, 0, 0),
            new TutorialScriptData(TUTORIAL_CHANGE_STATUS, 30, TUTORIAL_LAYER_ACTION_CONTINUE, 1, 1),

            new TutorialScriptData(TUTORIAL_LAYER_ACTION, ColonyInterfaceDef.ALI_SET_ID.T_MEDAL_RECEIVED.ordinal() , TUTORIAL_LAYER_ACTION_CONTINUE, 1, 0),
            new TutorialScriptData(TUTORIAL_SCREEN_NEXT, R.string.m_screen_pop_text_07, 0, 0, 0),
            new TutorialScriptData(TUTORIAL_SCREEN_NEXT, R.string.m_screen_pop_text_08, 0, 0, 0),
            new TutorialScriptData(TUTORIAL_DIALOG, TUTORIAL_NORMAL_DIALOG, 1, 0, 0),
            new TutorialScriptData(TUTORIAL_WAIT, 0, 400, 0, 0),


            new TutorialScriptData(TUTORIAL_DIALOG, TUTORIAL_NORMAL_DIALOG, 2, 0, 0),
            new TutorialScriptData(TUTORIAL_SCREEN_ARROW, 0, TUTORIAL_ARROW_LEFT_DOWN, R.id.i_btn_main_menu1, 0),
            new TutorialScriptData(TUTORIAL_SCREEN_ARROW, 0, TUTORIAL_ARROW_LEFT_DOWN, R.id.i_btn_sub_menu2, 0),

            new TutorialScriptData(TUTORIAL_LAYER_ACTION, ColonyInterfaceDef.ALI_SET_ID.T_CHANGE_TO_NPC_PLANET.ordinal() , 1, 0, 0),
            new TutorialScriptData(TUTORIAL_SCREEN_NEXT, R.string.m_screen_pop_text_09, 0, 0, 0),
            new TutorialScriptData(TUTORIAL_DIALOG, TUTORIAL_NORMAL_DIALOG, 3, 0, 0),
            new TutorialScriptData(TUTORIAL_INVISIBLE_BUTTON, 185, 115, 120, 160),
            new TutorialScriptData(TUTORIAL_LAYER_ACTION, ColonyInterfaceDef.ALI_SET_ID.SET_T_SHOW_WATER_BALLOON.ordinal(), 1, 0, 0),
            new TutorialScriptData(TUTORIAL_SCREEN_ARROW, R.string.m_screen_pop_text_10, TUTORIAL_ARROW_RIGHT_UP, R.id.i_btn_invisible_button, 0),
            new TutorialScriptData(TUTORIAL_LAYER_ACTION, ColonyInterfaceDef.ALI_SET_ID.SET_T_HIDE_WATER_BALLOON.ordinal(),1 , 0, 0),
            new TutorialScriptData(TUTORIAL_LAYER_ACTION , ColonyInterfaceDef.ALI_SET_ID.T_GIVE_WATER.ordinal(),0, 0, 0),
            new TutorialScriptData(TUTORIAL_CHANGE_STATUS, 20, TUTORIAL_LAYER_ACTION_CONTINUE, 2, 6),
            new TutorialScriptData(TUTORIAL_LAYER_ACTION, ColonyInterfaceDef.ALI_SET_ID.T_MEDAL_RECEIVED.ordinal() , TUTORIAL_LAYER_ACTION_CONTINUE, 2, 0),
            new TutorialScriptData(TUTORIAL_SCREEN_NEXT, R.string.m_screen_pop_text_11, 0, 0, 0),
            new TutorialScriptData(TUTORIAL_DIALOG, TUTORIAL_NORMAL_DIALOG, 4, 0, 0),
            new TutorialScriptData(TUTORIAL_INVISIBLE_BUTTON, 333, 549, 100, 153),
            new TutorialScriptData(TUTORIAL_SCREEN_ARROW, 0, 0, R.id.i_btn_invisible_button, 0),
            new TutorialScriptData(TUTORIAL_LAYER_ACTION, ColonyInterfaceDef.ALI_SET_ID.T_CHANGE_TO_NPC_ROOM.ordinal() , 1, 0, 0),

            new TutorialScriptData(TUTORIAL_SCREEN_NEXT, R.string.m_screen_pop_text_12, 0, 0, 0),
            new TutorialScriptData(TUTORIAL_INVISIBLE_BUTTON, 240, 200, 100, 100),

            new TutorialScriptData(TUTORIAL_LAYER_ACTION, ColonyInterfaceDef.ALI_SET_ID.SET_T_SHOW_ROOM_TOUCH.ordinal(), 1, 0, 0),
            new TutorialScriptData(TUTORIAL_SCREEN_ARROW, 0, TUTORIAL_ARROW_LEFT_DOWN, R.id.i_btn_invisible_button, 0),
            new TutorialScriptData(TUTORIAL_LAYER_ACTION, ColonyInterfaceDef.ALI_SET_ID.SET_T_HIDE_ROOM_TOUCH.ordinal(), 1, 0, 0),
            new TutorialScriptData(TUTORIAL_LAYER_ACTION , ColonyInterfaceDef.ALI_SET_ID.T_TOUCH.ordinal(),0, 0, 0),
            new TutorialScriptData(TUTORIAL_CHANGE_STATUS, 10, TUTORIAL_LAYER_ACTION_CONTINUE, 3, 6),

            new TutorialScriptData(TUTORIAL_LAYER_ACTION, ColonyInterfaceDef.ALI_SET_ID.T_MEDAL_RECEIVED.ordinal() , TUTORIAL_LAYER_ACTION_CONTINUE, 3, 0),
            new TutorialScriptData(TUTORIAL_SCREEN_NEXT, R.string.m_screen_pop_text_13, 0, 0, 0),
            new TutorialScriptData(TUTORIAL_DIALOG, TUTORIAL_NORMAL_DIALOG, 5, 0, 0),
            new TutorialScriptData(TUTORIAL_LAYER_ACTION, ColonyInterfaceDef.ALI_SET_ID.T_CHANGE_TO_NPC_BATHROOM.ordinal() , 1, 0, 0),
            new TutorialScriptData(TUTORIAL_LAYER_ACTION, ColonyInterfaceDef.ALI_SET_ID.T_WANT_TOILET.ordinal(),1, 0, 0),
            new TutorialScriptData(TUTORIAL_SCREEN_NEXT, R.string.m_screen_pop_text_14, 0, 0, 0),
            new TutorialScriptData(TUTORIAL_INVISIBLE_BUTTON, 411, 186, 108, 130),

            new TutorialScriptData(TUTORIAL_SCREEN_ARROW, 0, TUTORIAL_ARROW_RIGHT_DOWN, R.id.i_btn_invisible_button, 0),
            new TutorialScriptData(TUTORIAL_LAYER_ACTION, ColonyInterfaceDef.ALI_SET_ID.T_USE_BATHROOM.ordinal(), 0, 0, 0),

            new TutorialScriptData(TUTORIAL_CHANGE_STATUS, 0, TUTORIAL_LAYER_ACTION_CONTINUE, 4, 6),
            new TutorialScriptData(TUTORIAL_LAYER_ACTION, ColonyInterfaceDef.ALI_SET_ID.T_MEDAL_RECEIVED.ordinal() , TUTORIAL_LAYER_ACTION_CONTINUE, 4, 0),
            new TutorialScriptData(TUTORIAL_SCREEN_NEXT, R.string.m_screen_pop_text_15, 0, 0, 0),
            new TutorialScriptData(TUTORIAL_LAYER_ACTION, ColonyInterfaceDef.ALI_SET_ID.T_SHOW_HUNGRY.ordinal(), 1, 0, 0),

            new TutorialScriptData(TUTORIAL_SCREEN_NEXT, R.string.m_screen_pop_text_16, 0, 0, 0),
            new TutorialScriptData(TUTORIAL_SCREEN_NEXT, R.string.m_screen_pop_text_17, 0, 0, 0),
            new TutorialScriptData(TUTORIAL_INVISIBLE_BUTTON, 411, 186, 113, 118),
            new TutorialScriptData(TUTORIAL_SCREEN_ARROW, 0, TUTORIAL_ARROW_RIGHT_DOWN, R.id.i_btn_invisible_button, 0),
            new TutorialScriptData(TUTORIAL_SHOW_OTHER_VIEW, R.layout.oth_tutorial_hungry, 0, 0, 0),

            new TutorialScriptData(TUTORIAL_SCREEN_ARROW, R.string.m_screen_pop_text_18, TUTORIAL_ARROW_RIGHT_UP, R.id.i_btn_heal_with_dona, 0),
            new TutorialScriptData(TUTORIAL_SHOW_OTHER_VIEW, 0, 0, 0, 0),

            new TutorialScriptData(TUTORIAL_CHANGE_STATUS, 100, TUTORIAL_LAYER_ACTION_CONTINUE, 5, 0),
            new TutorialScriptData(TUTORIAL_LAYER_ACTION, ColonyInterfaceDef.ALI_SET_ID.T_HIDE_HUNGRY.ordinal(), 0, 0, 0),

            new TutorialScriptData(TUTORIAL_DIALOG, TUTORIAL_NORMAL_DIALOG, 6, 0, 0),
            new TutorialScriptData(TUTORIAL_SCREEN_ARROW, 0, TUTORIAL_ARROW_LEFT_DOWN, R.id.i_btn_main_menu1, 0),
            new TutorialScriptData(TUTORIAL_SCREEN_ARROW, 0, TUTORIAL_ARROW_LEFT_DOWN, R.id.i_btn_sub_menu1, 0),

            new TutorialScriptData(TUTORIAL_LAYER_ACTION, ColonyInterfaceDef.ALI_SET_ID.T_CHANGE_TO_MY_PLANET.ordinal() , 1, 0, 0),
            new TutorialScriptData(TUTORIAL_SCREEN_NEXT, R.string.m_screen_pop_text_19, 0, 0, 0),
            new TutorialScriptData(TUTORIAL_INVISIBLE_BUTTON, 174, 295, 125, 178),
            new TutorialScriptData(TUTORIAL_SCREEN_ARROW, 0, TUTORIAL_ARROW_RIGHT_DOWN, R.id.i_btn_invisible_button, 0),
            new TutorialScriptData(TUTORIAL_AVATAR_INTERFACE_POPUP, JNIInterface.ALSL_DIALOG_ID.PLANET_HARVEST_TREE.ordinal(), 206,295,0),
            new TutorialScriptData(TUTORIAL_SCREEN_ARROW, 0, TUTORIAL_ARROW_RIGHT_UP, R.id.i_btn_ai_menu0, 0),
            new TutorialScriptData(TUTORIAL_LAYER_ACTION, ColonyInterfaceDef.ALI_SET_ID.T_HARVEST.ordinal(), 0, 0, 0),
            new TutorialScriptData(TUTORIAL_DIALOG, TUTORIAL_QUEST_COMP_DIALOG, 0, 0, 0),

            new TutorialScriptData(TUTORIAL_COMPLETE, 0, 0, 0, 0),
    };

    /**
     * NPC shown for each popup id, indexed by param2 of NORMAL dialog entries. Ids 0 to 6 are
     * used: 3 to 5 map to npc 10 and the rest to npc 1.
     */
    private final int[] popNpcId = {
            1,
            1,
            1,
            10,
            10,
            10,
            1,
    };

    /**
     * Index of the entry last executed, or -1 before the first. doNextTutorial increments it
     * before reading. The COMPLETE step steps it back by one when offline so the same entry can
     * run again.
     */
    private int currentTutorialIndex = -1;

    /**
     * Inflates the tutorial layout on the first call only and returns the cached view afterwards.
     * The references captured here are used by _fitLayout and by every step, so this must run
     * before initScreen.
     */
    @Override
    public View getView() {
        if(mMyScreen == null){
            inflator = LayoutInflater.from(mActivity);
            mMyScreen = inflator.inflate(R.layout.scr_aui_tutorial2, null);

            i_txt_common_alert = (TextView)mMyScreen.findViewById(R.id.i_txt_message);
            i_img_next = (ImageView)mMyScreen.findViewById(R.id.i_img_next);
            // Setting the animation resource makes getDrawable return an AnimationDrawable, which
            // the steps start and stop.
            i_img_next.setImageResource(R.drawable.ani_tutorial_next);
            nextAnimation = (AnimationDrawable)i_img_next.getDrawable();

            i_img_arrow = (ImageView)mMyScreen.findViewById(R.id.i_img_arrow);

            ((MenuIcon)mMyScreen.findViewById(R.id.i_btn_main_menu1)).setOnClickListener(forMenuButton);
            ((MenuIcon)mMyScreen.findViewById(R.id.i_btn_sub_menu1)).setOnClickListener(forMenuButton);
            ((MenuIcon)mMyScreen.findViewById(R.id.i_btn_sub_menu2)).setOnClickListener(forMenuButton);

            tutorialQuestData = new CommonMessageM.CommonMessageData();
            tutorialQuestData.title = getString(R.string.m_pop_quest_title);
            tutorialQuestData.startMsg = getString(R.string.m_pop_quest_startMsg);
            tutorialQuestData.completeMsg = getString(R.string.m_pop_quest_completeMsg);
            tutorialQuestData.npcid = 1;
            tutorialQuestData.npcname = getString(R.string.l_npc_name_01);

            widthScale = PC_Variables.displayMetrics.screenWidth / 640f;
            heightScale = PC_Variables.displayMetrics.screenHeight / 960f;

            DebugManager.printLog("-------- screenHeight = "+ PC_Variables.displayMetrics.screenHeight+"-----------");
            DebugManager.printLog("---------heightScale = "+heightScale +"   640 ---------");

        }
        return mMyScreen;
    }

    /**
     * The three menu icons route clicks through handleButtons. A menu tap therefore advances the
     * script only when it is the current step's target; any other tap does nothing.
     */
    private View.OnClickListener forMenuButton=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DebugManager.printLog("what the fuck?");
            handleButtons(v);
        }
    };

    // Advances the script once the posted view change has been applied
    private Runnable continueTutorial = new Runnable() {
        @Override
        public void run() {
            doNextTutorial();
        }
    };

    /**
     * Prepares the screen on each entry: sizes it, then starts the script now if the native layer
     * has already finished its enter transition, or later from onRequestUiAction. isInited is
     * cleared first so that exactly one of those two paths runs initScreenAfterLayerReady.
     */
    @Override
    public void initScreen(Bundle args) {
        DebugManager.printLog("------------ initScreen -------------");

        isInited = false;

        registerLayerActionListener();
        _fitLayout();

        if (mActivity.isReadyLayer && !isInited) {
            isInited = true;
            initScreenAfterLayerReady();
        }

        // Any earlier RmpManager is cleared and dropped before a new one is created for this
        // window.
        if (rmpManager != null) {
            rmpManager.clear();
            rmpManager = null;
        }

        // The script's opening entry is a dialog. So no overlay builder needs rmpManager before
        // this line creates it, even when the script already started above.
        rmpManager = new RmpManager(getBaseContext(), mActivity.getWindow());
    }

    /**
     * Starts a run once the layer is ready. It sets the mock status bars to their starting values,
     * resets the index and skip flag, and runs the first step. It then sends the colonian model
     * data to the layer and flags the user as newly registered.
     */
    private void initScreenAfterLayerReady() {
        DebugManager.printLog("------------ initScreenAfterLayerReady -------------");

        PocketColonyDirector.getInstance().setCanWatering(true);
        nickname = PocketColonyDirector.getInstance().getRoomUserProfile().nickname;
        cacheManager = ImageCacheManager.getInstance(mActivity);

        // Mock starting stats that CHANGE_STATUS steps move from: energy 40 of 100, experience 0
        // of 26 (the label shows 26 remaining), level 1 and 0 dona.
        BubbleProgressBarMain i_oth_energy_bar = (BubbleProgressBarMain)findViewById(R.id.i_oth_energy_bar);
        i_oth_energy_bar.setRightText("40/100");
        i_oth_energy_bar.setMax(100);
        i_oth_energy_bar.setProgress(40);

        BubbleProgressBarMain i_oth_level = (BubbleProgressBarMain)findViewById(R.id.i_oth_level);
        i_oth_level.setLeftText(getString(R.string.f_exp_rest_tutorial, 26));
        i_oth_level.setMax(26);
        i_oth_level.setProgress(0);

        ((NumberDrawingView)findViewById(R.id.i_oth_level_number)).setDrawText("1");

        ((TextView)findViewById(R.id.i_txt_cur_dona)).setText("0");

        // Reset before doNextTutorial so its first call lands on entry 0. Clearing the static skip
        // flag lets a new run proceed after an earlier skip.
        currentTutorialIndex = -1;
        skippedflg = false;
        doNextTutorial();

        // The avatar info is wrapped as a JSON object under data and handed to the layer as
        // SC_MODEL_DATA. If serialisation throws, the trace is printed and the unchanged param is
        // sent anyway.
        AvatarM cim = PocketColonyDirector.getInstance().getMyColonianInfo();
        String param = "";
        try {
            param = "{\"data\":"+JsonUtil.makeJson(cim)+"}";
        } catch (Exception e) {
            e.printStackTrace();
        }
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SC_MODEL_DATA.value(), param);

        PocketColonyDirector.getInstance().setIsNewRegistUser(true);

        FlurryAgent.logEvent(getString(R.string.f_tutorial_start));
    }

    /**
     * Stops all three frame animations and cancels the wait timer, nulling each reference.
     */
    @Override
    public void finalizeScreen() {
        if(nextAnimation != null){
            nextAnimation.stop();
            nextAnimation = null;
        }

        if(arrowAnimation != null){
            arrowAnimation.stop();
            arrowAnimation = null;
        }

        if(mizuyariAnimation != null){
            mizuyariAnimation.stop();
            mizuyariAnimation = null;
        }

        if (waitTimer != null) {
            waitTimer.cancel();
            waitTimer = null;
            waitTimerTask = null;
        }
    }

    public void onBackClick(View view) {

    }

    @Override
    public void reloadData() {

    }

    /**
     * Back is consumed with no other effect while the step after the avatar interface popup is
     * current. The check looks one entry behind because the popup step posts continueTutorial, so
     * by the time the user can press back the index has moved to the arrow step that follows it.
     * In every other state the base class decides.
     */
    @Override
    public boolean onBackPressed() {
        boolean result = true;
        if (currentTutorialIndex > 0
                && tutorialScript[currentTutorialIndex - 1].id == TUTORIAL_AVATAR_INTERFACE_POPUP) {
            result = true;
        } else {
            result = super.onBackPressed();
        }
        return result;
    }

    /**
     * The skip button asks for confirmation after a network check. Any other tap advances the
     * script only when it matches the current step: either i_btn_next on a SCREEN_NEXT step, or
     * the view id in param3, which SCREEN_ARROW entries use for their target. Non-matching taps
     * are swallowed, and true is returned in every case.
     */
    @Override
    public boolean handleButtons(View button) {
        int buttonId = button.getId();

        if (buttonId == R.id.i_btn_tutorial_skip) {
            // When offline, checkNetworkStatus opens the connection check screen and no dialog
            // appears.
            if (checkNetworkStatus()) {
                // Two-button confirmation. Its userdata, TUTORIAL_QUEST_SKIP_DIALOG, is the value
                // handlePopupButtons checks for.
                Bundle data = NotificationDialog.makeBundle(
                        getString(R.string.l_tutorial_skip_conf),
                        getString(R.string.m_tutorial_skip_conf),
                        2);
                data.putStringArray("buttonNames", new String[]{
                        getString(R.string.l_cancel),
                        getString(R.string.l_tutorial_skip_ok)
                });
                data.putInt("userdata", TUTORIAL_QUEST_SKIP_DIALOG);
                data.putBoolean("buttonColors", true);
                showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
            }

        } else if (currentTutorialIndex >= 0
                && ((tutorialScript[currentTutorialIndex].id == TUTORIAL_SCREEN_NEXT && buttonId == R.id.i_btn_next)
                || buttonId == tutorialScript[currentTutorialIndex].param3)) {

            // Before advancing, the tapped target is left in the state the next step expects. The
            // cherry tree thumbnail shows as selected, and the invisible hit area is removed until
            // an INVISIBLE_BUTTON step shows it again. The main menu opens the sub menu row that
            // the following arrow points into, and a sub menu tap closes that row.
            if (buttonId == R.id.i_lay_btn_cherry_tree) {
                button.setSelected(true);
            } else if (buttonId == R.id.i_btn_invisible_button) {
                button.setVisibility(View.GONE);
            } else if (buttonId == R.id.i_btn_main_menu1) {
                DebugManager.printLog("------------ i_lay_sub_menu visible --------------");

                findViewById(R.id.i_lay_sub_menu).setVisibility(View.VISIBLE);
                findViewById(R.id.i_img_menu_arrow).setVisibility(View.VISIBLE);
            } else if (buttonId == R.id.i_btn_sub_menu1
                    || buttonId == R.id.i_btn_sub_menu2) {
                DebugManager.printLog("------------ i_lay_sub_menu invisible --------------");

                findViewById(R.id.i_lay_sub_menu).setVisibility(View.INVISIBLE);
                findViewById(R.id.i_img_menu_arrow).setVisibility(View.INVISIBLE);
            }
            // Runs the next entry immediately, so the view changes above are already in place when
            // it measures or shows anything.
            doNextTutorial();
        }

        return true;
    }

    /**
     * Returns false and starts ConnectCheckActivity in a new task when CommonServiceLocator
     * reports no connection. Callers then skip their action.
     */
    public boolean checkNetworkStatus() {
        boolean result = true;
        CommonServiceLocator comm = CommonServiceLocator.getInstance();

        if(!comm.isNetworkConnected()) {
            Intent intent = new Intent(getBaseContext(), ConnectCheckActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            result = false;
        }
        return result;
    }

    /**
     * Handles every dialog this screen opens. which is matched against the skip and retry values
     * stored as userdata in those dialogs' bundles. For any other value, as with the NPC, quest
     * start and quest complete dialogs, any button press advances the script. On the skip dialog
     * only the positive button acts: it sets the skip flag before finishTutorial so no further
     * step runs, while cancel leaves the current step on screen.
     */
    @Override
    public boolean handlePopupButtons(View button, int which, Object userData) {
        if (which == TUTORIAL_QUEST_SKIP_DIALOG) {
            if (button.getId() == R.id.i_btn_positive) {
                skippedflg = true;
                finishTutorial("N");
                FlurryAgent.logEvent(getString(R.string.f_tutorial_skip));
            }
        } else if(which == TUTORIAL_QUEST_COMPLETE_RETRY_DIALOG) {
            // Any press on the retry notice sends the finish request again.
            finishTutorial("Y");
        } else {
            doNextTutorial();
        }

        return true;
    }

    /**
     * Only button index 0 of the avatar interface popup advances the script; other indices are
     * accepted with no effect. In the script's harvest popup, index 0 is the first button added,
     * harvest.
     */
    @Override
    public boolean onAvatarInterfacePopup(JNIInterface.ALSL_DIALOG_ID dialogId, int buttonIdx, Object data) {
        if (buttonIdx == 0) {
            doNextTutorial();
        }
        return true;
    }

    /**
     * Two layer actions are handled here. The enter transition finishing marks the layer ready
     * and, if initScreen has not already done so, starts the script. T_CONTINUE_TUTORIAL advances
     * the script, which is the resume path for LAYER_ACTION steps that do not chain on. Everything
     * else goes to the base class.
     */
    @Override
    protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... args) {
        if (actionId == ColonyInterfaceDef.ALSL_ACTION_ID.ON_ENTER_TRANSITION_DID_FINISH) {
            DebugManager.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH Tutorial ---------------");
            mActivity.isReadyLayer = true;
            if (!isInited) {
                isInited = true;
                initScreenAfterLayerReady();
            }

        } else if (actionId == ColonyInterfaceDef.ALSL_ACTION_ID.T_CONTINUE_TUTORIAL) {
            doNextTutorial();

        } else {
            super.onRequestUiAction(actionId, args);
        }
    }

    /**
     * Timer callback for TUTORIAL_WAIT. run executes on the Timer's background thread, so it only
     * posts doNextTutorial to the Handler. That Handler was created when doNextTutorial built the
     * task, so it is bound to that thread's Looper.
     */
    private class WaitTimerTask extends TimerTask {
        private Handler handler = new Handler();

        @Override
        public void run() {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    doNextTutorial();
                }
            });
        }
    }

    /**
     * Builds the dialog bundle for a TUTORIAL_DIALOG step and shows it. The script resumes from
     * handlePopupButtons once the user answers. curPopId is used only for NORMAL dialogs.
     */
    private void showTutorialPopup(int type, int curPopId) {
        int id = AbstractCommonDialog.DID_NONE;
        Bundle data = new Bundle();

        if (type == TUTORIAL_NORMAL_DIALOG) {

            // Title, description and NPC name are found by adding an offset to the first resource
            // id, which counts on those string ids being consecutive. For example, popup id 3
            // reads the fourth title and description, and through popNpcId it gets npc 10 and the
            // name at l_npc_name_01 + 9.
            data.putString("title", getString(R.string.l_tutorial_pop_title_0 + curPopId));

            // Popup 5 fills its description with the constellation name (star sign id counted from
            // 1) and the nickname. The other popups pass the nickname for both format arguments.
            if (curPopId == 5) {
                String starSignedName = getString(R.string.l_constellation_name_01 + PocketColonyDirector.getInstance().getUserInfo().getStarSignid() - 1);
                data.putString("desciption", getString(R.string.f_tutorial_pop_desc_0 + curPopId, starSignedName, nickname));
            } else {
                data.putString("desciption", getString(R.string.f_tutorial_pop_desc_0 + curPopId, nickname, nickname));
            }

            data.putInt("npcid", popNpcId[curPopId]);
            data.putString("npcname", getString(R.string.l_npc_name_01 + popNpcId[curPopId] - 1));

            id = AbstractCommonDialog.DID_NPC_NOTIFICATION;
        } else if (type == TUTORIAL_QUEST_START_DIALOG) {

            // The layer is told to show its UI before the quest description dialog opens.
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.T_SHOW_UI.value(), "");
            data.putSerializable("content", tutorialQuestData);

            id = AbstractCommonDialog.DID_QUEST_DESCRIPTION;
        } else if (type == TUTORIAL_QUEST_COMP_DIALOG) {
            data.putSerializable("content", tutorialQuestData);
            id = AbstractCommonDialog.DID_QUEST_COMPLETE;
        }
        // If type matches none of the three kinds, id stays DID_NONE and that is what showDialog
        // receives.
        showDialog(id, data);
    }

    /**
     * Places the animated arrow so its tip sits at a corner of the target view. It reads the
     * target's global visible rect and sets FrameLayout margins measured from the screen edges
     * named by the gravity. margin_px, 20 design pixels, pulls the arrow that far back over the
     * target; on a 1080-wide screen it is 33. Each case shifts the rect's y values by
     * statusBarHeight.
     */
    private void setArrow(int type, int targetViewId, int margin) {
        Rect buttonRect = new Rect();
        double x_rate = PC_Variables.getDisplayMetrics(null).screenWidth/640f;
        int margin_px = (int)(20*x_rate);
        // With no target id the rect stays at zero, so the arrow is positioned from the screen
        // edges alone.
        if (targetViewId > 0) {
            View button = mActivity.findViewById(targetViewId);
            button.getGlobalVisibleRect(buttonRect);
            DebugManager.printLog("rect? "+buttonRect.left+", "+buttonRect.top+", "+buttonRect.right+", "+buttonRect.bottom+";");
        }
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)i_img_arrow.getLayoutParams();
        switch (type) {
            // Puts the arrow below and right of the target, pointing up-left. Example on a
            // 1080-wide screen with a 72 px status bar and a target ending at right 300, bottom
            // 500: leftMargin 267, topMargin 395.
            case TUTORIAL_ARROW_LEFT_UP:
                i_img_arrow.setImageResource(R.drawable.ani_arrow_left_up);

                flp.gravity = Gravity.LEFT | Gravity.TOP;
                flp.leftMargin = buttonRect.right - margin_px;
                flp.rightMargin = 0;
                flp.topMargin = buttonRect.bottom - PC_Variables.displayMetrics.statusBarHeight - margin_px;
                flp.bottomMargin = 0;

                break;

            // Puts the arrow below and left of the target. Its right edge is placed at the
            // target's left plus margin_px, measured from the right screen edge. For the ai_menu0
            // target the arrow moves a further margin_px left and down.
            case TUTORIAL_ARROW_RIGHT_UP:
                i_img_arrow.setImageResource(R.drawable.ani_arrow_right_up);

                flp.gravity = Gravity.RIGHT | Gravity.TOP;
                flp.leftMargin = 0;
                flp.rightMargin = PC_Variables.displayMetrics.screenWidth - buttonRect.left - margin_px;
                flp.topMargin = buttonRect.bottom - PC_Variables.displayMetrics.statusBarHeight - margin_px;
                flp.bottomMargin = 0;
                if (targetViewId==R.id.i_btn_ai_menu0) {
                    flp.rightMargin += margin_px;
                    flp.topMargin += margin_px;

                }
                break;

            // Puts the arrow above and right of the target, with bottomMargin = screenHeight - top
            // + statusBarHeight - margin_px. For the cherry tree thumbnail it moves an extra 20
            // design px left and 30 down.
            case TUTORIAL_ARROW_LEFT_DOWN:
                i_img_arrow.setImageResource(R.drawable.ani_arrow_left_down);
                flp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                flp.rightMargin = 0;
                flp.topMargin = 0;

                if (targetViewId == R.id.i_lay_btn_cherry_tree) {
                    flp.leftMargin = buttonRect.right - (int) (20 * mFactorSW) - margin_px;
                    flp.bottomMargin = PC_Variables.displayMetrics.screenHeight - buttonRect.top + PC_Variables.displayMetrics.statusBarHeight - (int)(30*mFactorSW) - margin_px;

                } else {
                    flp.leftMargin = buttonRect.right - margin_px;
                    flp.bottomMargin = PC_Variables.displayMetrics.screenHeight - buttonRect.top + PC_Variables.displayMetrics.statusBarHeight - margin_px;
                }

                break;

            // Puts the arrow above and left of the target, combining the right margin of RIGHT_UP
            // with the bottom margin of LEFT_DOWN.
            case TUTORIAL_ARROW_RIGHT_DOWN:
                i_img_arrow.setImageResource(R.drawable.ani_arrow_right_down);

                flp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                flp.leftMargin = 0;
                flp.rightMargin = PC_Variables.displayMetrics.screenWidth - buttonRect.left - margin_px;
                flp.topMargin = 0;
                flp.bottomMargin = PC_Variables.displayMetrics.screenHeight - buttonRect.top + PC_Variables.displayMetrics.statusBarHeight - margin_px;
                break;
        }

        i_img_arrow.setVisibility(View.VISIBLE);

        i_img_arrow.setLayoutParams(flp);
        // Read after setImageResource so the animation matches the chosen direction.
        // doNextTutorial starts it.
        arrowAnimation = (AnimationDrawable)i_img_arrow.getDrawable();
    }

    /**
     * Built on first use and shared by both labels. Each label slides 20 px down into place while
     * fading in over 300 ms, then fades out for 300 ms starting at 900 ms. So a label shows for
     * about 1.2 s before the end listener hides both labels.
     */
    private AnimationSet riseAndDisappear = null;
    /**
     * Shows signed change labels beside the energy and experience bars. Negative energy gets white
     * text on the minus background; positive energy gets black text on the plus background and a +
     * prefix, so going from 40 to 30 shows -10. Experience is labelled and animated only when
     * positive. A zero difference leaves its label as it was.
     */
    private void animateDifference(final int energyDiff, int expDiff) {
        final TextView energy = (TextView)findViewById(R.id.i_txt_energy_diff);
        final TextView level = (TextView)findViewById(R.id.i_txt_level_diff);

        if (riseAndDisappear == null) {
            riseAndDisappear = new AnimationSet(false);

            TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -20, Animation.ABSOLUTE, 0);
            ta.setDuration(300);
            riseAndDisappear.addAnimation(ta);

            AlphaAnimation aa = new AlphaAnimation(0, 1);
            aa.setDuration(300);
            riseAndDisappear.addAnimation(aa);

            AlphaAnimation aa1 = new AlphaAnimation(1, 0);
            aa1.setDuration(300);
            aa1.setStartOffset(900);
            aa1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    energy.setVisibility(View.GONE);
                    level.setVisibility(View.GONE);
                }
            });
            riseAndDisappear.addAnimation(aa1);
        }
        if (energyDiff != 0) {
            energy.setVisibility(View.VISIBLE);
            if (energyDiff < 0) {
                energy.setBackgroundResource(R.drawable.bgi_diff_minus_x);
                energy.setTextColor(0xffffffff);
            } else {
                energy.setBackgroundResource(R.drawable.bgi_diff_plus_x);
                energy.setTextColor(0xff000000);
            }
            if (energyDiff > 0) {
                energy.setText("+" + energyDiff);
            } else {
                energy.setText("" + energyDiff);
            }
            energy.startAnimation(riseAndDisappear);
        }
        if (expDiff != 0) {
            level.setVisibility(View.VISIBLE);
            if (expDiff < 0) {
                level.setBackgroundResource(R.drawable.bgi_diff_minus_x);
                level.setTextColor(0xffffffff);
            } else {
                level.setBackgroundResource(R.drawable.bgi_diff_plus_x);
                level.setTextColor(0xff000000);
            }
            if (expDiff > 0) {
                level.setText("+" + expDiff);
                level.startAnimation(riseAndDisappear);
            }
        }
    }

    /**
     * Core of the script: advances the index and executes that entry. A step either waits for an
     * outside trigger (tap, dialog answer, popup button, timer, layer action), chains by calling
     * this method again directly, or posts continueTutorial to run the next step from a later UI
     * message. Past the end of the table, or after a skip, it does nothing.
     */
    private void doNextTutorial() {
        if (skippedflg) {
            return;
        }

        currentTutorialIndex ++;

        if (currentTutorialIndex < tutorialScript.length) {
            TutorialScriptData data = tutorialScript[currentTutorialIndex];

            // hide all tutorial assets
            i_txt_common_alert.setVisibility(View.GONE);
            i_img_next.setVisibility(View.GONE);
            i_img_arrow.setVisibility(View.GONE);

            // Animations from the previous step are stopped so only the current step's indicator
            // runs.
            if(nextAnimation != null){
                nextAnimation.stop();
            }

            if(arrowAnimation != null){
                arrowAnimation.stop();
            }

            switch (data.id) {
                // param1 holds an ALI_SET_ID ordinal; it is mapped back to its value and sent with
                // param3 as a string. Example: the T_CHANGE_POS entry sends "1", and because its
                // param2 of 1 equals CONTINUE, the overlay step after it runs at once.
                // T_GIVE_WATER has param2 0 and waits.
                case TUTORIAL_LAYER_ACTION:
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.values()[data.param1].value(),
                            data.param3 + "");
                    if (data.param2 == TUTORIAL_LAYER_ACTION_CONTINUE) doNextTutorial();
                    break;
                // Cancels any earlier wait so only one task is ever pending. It then schedules the
                // advance after param2 ms (400 in the script) on a daemon timer.
                case TUTORIAL_WAIT:
                    if (waitTimer != null) {
                        waitTimer.cancel();
                        waitTimer = null;
                    }
                    waitTimer = new Timer(true);
                    waitTimerTask = new WaitTimerTask();
                    waitTimer.schedule(waitTimerTask, data.param2);

                    break;

                case TUTORIAL_DIALOG:
                    showTutorialPopup(data.param1, data.param2);
                    break;

                // Shows hint text with the next indicator; only a tap on i_btn_next moves on. The
                // bottom margin is param4 scaled by scaledDensity, and every SCREEN_NEXT entry
                // uses 0.
                case TUTORIAL_SCREEN_NEXT:
                    i_txt_common_alert.setText(data.param1);
                    i_txt_common_alert.setVisibility(View.VISIBLE);

                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)i_txt_common_alert.getLayoutParams();
                    lp.bottomMargin = (int)(data.param4* PC_Variables.displayMetrics.scaledDensity);
                    i_txt_common_alert.setLayoutParams(lp);

                    i_img_next.setVisibility(View.VISIBLE);
                    if(nextAnimation != null){
                        nextAnimation.start();
                    }
                    break;

                // Text is optional: with param1 at 0 the hint stays hidden and only the arrow
                // shows. Here the text's bottom margin is param4 in design pixels; for example,
                // the buy step's 250 becomes 421 on a 1080-wide screen.
                case TUTORIAL_SCREEN_ARROW:
                    if (data.param1 != 0) {
                        i_txt_common_alert.setText(data.param1);
                        i_txt_common_alert.setVisibility(View.VISIBLE);

                        lp = (LinearLayout.LayoutParams)i_txt_common_alert.getLayoutParams();
                        lp.bottomMargin = (int)(data.param4* PC_Variables.getDisplayMetrics(null).screenWidth/640f);
                        i_txt_common_alert.setLayoutParams(lp);
                    }
                    setArrow(data.param2, data.param3, data.param4);
                    if(arrowAnimation != null){
                        arrowAnimation.start();
                    }
                    break;

                // param1 of 0 clears the overlay container, closing the mock screen. Otherwise a
                // known layout is built by its helper, and any other layout is inflated plainly.
                // continueTutorial is posted rather than called, so the next step runs from a
                // later UI message; that step is usually an arrow measuring a view inside the new
                // overlay.
                case TUTORIAL_SHOW_OTHER_VIEW:
                    FrameLayout i_lay_for_other_view = (FrameLayout)findViewById(R.id.i_lay_for_other_view);
                    View v;
                    if(data.param1 == 0) {
                        v = null;
                        i_lay_for_other_view.removeAllViews();

                    } else {
                        if(data.param1 == R.layout.oth_tutorial_buy_tree) {
                            v = getOthTutorialBuyTree();

                        } else if(data.param1 == R.layout.oth_tutorial_buy_tree_2) {
                            v = getOthTutorialBuyTree2();

                            FlurryAgent.logEvent(getString(R.string.f_tutorial5));
                        } else if(data.param1 == R.layout.scr_act_general_shop){
                             v = getActGeneralShop();
                        } else if(data.param1 == R.layout.oth_tutorial_hungry){
                            v = getOthTutorialHungry();

                            FlurryAgent.logEvent(getString(R.string.f_tutorial10));
                        } else {
                            v = inflator.inflate(data.param1, null);
                        }
                        if(v != null){
                              i_lay_for_other_view.addView(v);
                        }
                    }
                    i_lay_for_other_view.post(continueTutorial);

                    break;

                // Fakes a stat change: energy jumps to param1 out of 100, param4 is added to
                // experience out of 26, the differences are animated, and the next step runs at
                // once. Traced through the script, assuming the bars report back the values set:
                // energy goes 40 to 30, 20, 10, 0, then 100; experience goes 0 to 1, 7, 13, 19,
                // 19. The remaining-count label therefore shows 25, 19, 13, 7, 7.
                case TUTORIAL_CHANGE_STATUS:
                    BubbleProgressBarMain i_oth_energy_bar = (BubbleProgressBarMain)findViewById(R.id.i_oth_energy_bar);

                    int prevEnergy = i_oth_energy_bar.getProgress();

                    i_oth_energy_bar.setRightText(data.param1 + "/100");
                    i_oth_energy_bar.setMax(100);
                    i_oth_energy_bar.setProgress(data.param1);

                    BubbleProgressBarMain i_oth_level = (BubbleProgressBarMain)findViewById(R.id.i_oth_level);

                    int prevExp = i_oth_level.getProgress();
                    int totalExp = prevExp + data.param4;

                    i_oth_level.setLeftText(getString(R.string.f_exp_rest_tutorial, 26 - totalExp));
                    i_oth_level.setMax(26);
                    i_oth_level.setProgress(totalExp);

                    animateDifference(data.param1 - prevEnergy, data.param4);
                    doNextTutorial();

                    break;
                // Shows the hidden hit area and moves it to a rectangle given in 640 by 960 design
                // units. Example on 1080 by 1920: (165, 165, 120, 90) becomes left 278, top 330,
                // width 202, height 180. A later SCREEN_ARROW entry targets this view, and
                // handleButtons hides it again when tapped.
                case TUTORIAL_INVISIBLE_BUTTON:
                    Button i_btn_invisible_button = (Button)findViewById(R.id.i_btn_invisible_button);
                    i_btn_invisible_button.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)i_btn_invisible_button.getLayoutParams();
                    flp.leftMargin = (int)(data.param1*widthScale);
                    flp.topMargin = (int)(data.param2*heightScale);
                    flp.width = (int)(data.param3*widthScale);
                    flp.height = (int)(data.param4*heightScale);
                    i_btn_invisible_button.setLayoutParams(flp);
                    i_btn_invisible_button.post(continueTutorial);
                    break;
                // Opens the layer's avatar interface popup at a design-space point whose y is
                // measured from the bottom, hence 960 minus param3. Example on 1080 by 1920: (206,
                // 295) opens at x 347, y 1330.
                case TUTORIAL_AVATAR_INTERFACE_POPUP:
                    int tutX = (int)(data.param2*widthScale);
                    int tutY = (int)((960-data.param3)*heightScale);
                    ArrayList<MenuIcon.MenuIconData> buttonList = new ArrayList<MenuIcon.MenuIconData>();
                        // param1 is an ALSL_DIALOG_ID ordinal. PLANET_GROWING_TREE gets a single
                        // water button, PLANET_HARVEST_TREE gets a harvest button plus a disabled
                        // present button, and any other id gets an empty list.
                        JNIInterface.ALSL_DIALOG_ID dialogId = JNIInterface.ALSL_DIALOG_ID.values()[data.param1];
                        switch (dialogId) {
                            case PLANET_GROWING_TREE:
                                buttonList.add(
                                        new MenuIcon.MenuIconData(
                                                R.drawable.btn_ip_tree_water_x,
                                                getString(R.string.l_water_plant)));
                                break;

                            case PLANET_HARVEST_TREE:
                                buttonList.add(
                                        new MenuIcon.MenuIconData(
                                                R.drawable.btn_ip_plant_comp_harvest_x,
                                                getString(R.string.l_harvest)));
                                MenuIcon.MenuIconData menuIcon
                                        = new MenuIcon.MenuIconData(R.drawable.btn_ip_common_present_x,
                                        getString(R.string.l_present));
                                menuIcon.disabled = true;
                                buttonList.add(menuIcon);
                                break;
                        }
                    mActivity.showAvatarInterfacePopup(dialogId, tutX, tutY,
                            buttonList, null, false);

                    // Posted so that the arrow targeting i_btn_ai_menu0 is measured from a later
                    // UI message rather than inside this call.
                    i_txt_common_alert.post(continueTutorial);
                    break;

                // When offline, the index steps back so the next doNextTutorial call runs this
                // entry again instead of passing the end of the table. Meanwhile the connection
                // check screen opens.
                case TUTORIAL_COMPLETE:
                    if(checkNetworkStatus()) {
                        finishTutorial("N");
                    } else {
                        currentTutorialIndex --;
                        break;
                    }
                    break;
            }
        }
    }


    /**
     * Shows the loading indicator and sends the tutorial finish request on a UserThread. The
     * completion listener passes the result to processCommonData and then acts on the UI thread.
     * On success it marks the tutorial finished in the start-up auth data and opens
     * LoadingActivity. On failure it shows a network error with a single retry button, whose
     * userdata routes back here through handlePopupButtons.
     */
    private void finishTutorial(final String retryflg) {
        DebugManager.printLog("-------!!! finishTutorial ------------------");
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.SHOW_LOADING, "");
        UserThread t = new UserThread("/rpc/usr/tutorial/finish");
        t.setCompleteListener(new PocketColonyCompleteListener() {

            @Override
            public void onCompleteAction(final JsonResultModel result) {
                PocketColonyDirector.getInstance().processCommonData(result);
                if (result.success) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Intent intent = new Intent(getBaseContext(), LoadingActivity.class);
                            intent.putExtra("ba_loading_type", LoadingActivity.LOADING_TYPE_INIT);
                            intent.putExtra("ba_userkey", PocketColonyDirector.getInstance().getMyMid());
                            intent.putExtra("ba_load_destination", LoadingActivity.LOAD_DESTINATION.TO_PLANET_MINE);
                            intent.putExtra("ba_exit_type", LoadingActivity.EXIT_TYPE.COME_BACK);

                            PocketColonyDirector.getInstance().getStartUpAuth().istutorialfinish = true;

                            startActivity(intent);
                            onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING, "");
                            FlurryAgent.logEvent(getString(R.string.f_tutorial_end));

                        }

                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bundle data = NotificationDialog.makeBundle(
                                  getString(R.string.l_network_error),
                                  getString(R.string.m_tutorial_complete_error));
                            data.putStringArray("buttonNames", new String[]{getString(R.string.l_retry)});
                            data.putInt("userdata", TUTORIAL_QUEST_COMPLETE_RETRY_DIALOG);

                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
                        }
                    });
                }

            }
        });

        t.start();
    }

    @Override
    public void onResume() {
        registerLayerActionListener();
        super.onResume();
    }


    /**
     * Sizes the fixed parts of the tutorial screen from 640-wide design measurements multiplied by
     * screenWidth/640. On a 1080-wide screen, the 100 by 118 shop button area becomes 168 by 199.
     * It also hides the three diff labels that animateDifference shows on demand, and uses
     * i_txt_common_alert, so getView must already have run.
     */
    private void _fitLayout() {

        float SC_FACTOR = PC_Variables.getDisplayMetrics(mActivity).screenWidth / 640f;

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
                findViewById(R.id.i_lay_btn_shop), (int)(100 * SC_FACTOR), (int)(118 * SC_FACTOR));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
                findViewById(R.id.i_lay_btn_quest), (int)(118 * SC_FACTOR), (int)(116 * SC_FACTOR));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,
                findViewById(R.id.i_btn_shop), (int)(92 * SC_FACTOR), (int)(108 * SC_FACTOR));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,
                findViewById(R.id.i_btn_quest), (int)(118 * SC_FACTOR), (int)(100 * SC_FACTOR));

        FrameLayout fl = (FrameLayout)findViewById(R.id.i_lay_bar_area);
        fl.setPadding((int)(10 * SC_FACTOR), (int)(13 * SC_FACTOR), (int)(10 * SC_FACTOR), 0);

        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,
                findViewById(R.id.i_lay_bar_level), (int)(190 * SC_FACTOR), (int)(72 * SC_FACTOR));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,
                findViewById(R.id.i_lay_bar_onaka), (int)(224 * SC_FACTOR), (int)(72 * SC_FACTOR));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
                findViewById(R.id.i_lay_bar_dona), (int)(206 * SC_FACTOR), (int)(72 * SC_FACTOR));
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,
                findViewById(R.id.i_btn_energy_plus),
                0, 0, (int)(12 * SC_FACTOR), 0,
                (int)(58 * SC_FACTOR), (int)(66 * SC_FACTOR));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,
                findViewById(R.id.i_btn_dona_plus), (int)(58 * SC_FACTOR), (int)(66 * SC_FACTOR));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,
                findViewById(R.id.i_lay_level_number),
                (int)(5 * SC_FACTOR), (int)(10 * SC_FACTOR),
                (int)(60 * SC_FACTOR), (int)(28 * SC_FACTOR));

        BubbleProgressBarMain bar = (BubbleProgressBarMain)findViewById(R.id.i_oth_level);
        FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams)bar.getLayoutParams();
        fllp.width = (int)(102 * SC_FACTOR);
        fllp.height = (int)(29 * SC_FACTOR);
        fllp.setMargins((int)(17 * SC_FACTOR), (int)(-5 * SC_FACTOR), 0, 0);
        bar.setLayoutParams(fllp);
        bar.setBarWidth(fllp.width);
        bar.setLeftTextSize(0, (int)(18 * SC_FACTOR));

        TextView tv = (TextView)findViewById(R.id.i_txt_level_diff);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20 * SC_FACTOR));
        tv.setVisibility(View.GONE);

        BubbleProgressBarMain bar1 = (BubbleProgressBarMain)findViewById(R.id.i_oth_energy_bar);
        FrameLayout.LayoutParams fllp1 = (FrameLayout.LayoutParams)bar1.getLayoutParams();
        fllp1.width = (int)(100 * SC_FACTOR);
        fllp1.height = (int)(29 * SC_FACTOR);
        fllp1.setMargins((int)(-2 * SC_FACTOR), (int)(-5 * SC_FACTOR), 0, 0);
        bar1.setLayoutParams(fllp1);
        bar1.setBarWidth(fllp1.width);
        bar1.setLeftTextSize(0, (int)(18 * SC_FACTOR));
        bar1.setRightTextSize(0, (int)(18 * SC_FACTOR));

        tv = (TextView)findViewById(R.id.i_txt_energy_diff);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20 * SC_FACTOR));
        tv.setVisibility(View.GONE);

        tv = (TextView)findViewById(R.id.i_txt_cur_dona);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,
                tv, LayoutUtil.NONE_PARAM, (int)(-6 * SC_FACTOR),
                (int)(76 * SC_FACTOR), (int)(30 * SC_FACTOR));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * SC_FACTOR));

        tv = (TextView)findViewById(R.id.i_txt_dona_diff);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * SC_FACTOR));
        tv.setVisibility(View.GONE);

        FrameLayout fl1 = (FrameLayout)findViewById(R.id.i_lay_center);
        fl1.setPadding((int)(10 * SC_FACTOR), 0, 0, 0);

        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME,
                findViewById(R.id.i_lay_main_menu),
                (int)(12 * SC_FACTOR), 0,
                (int)(4 * SC_FACTOR), 0);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,
                findViewById(R.id.i_lay_sub_menu),
                0, 0, 0, (int)(144 * SC_FACTOR),
                (int)(590 * SC_FACTOR), (int)(132 * SC_FACTOR)
        );
        LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR,
                findViewById(R.id.i_btn_sub_menu1),
                (int)(6.6f * SC_FACTOR), 0
        );

        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,
                findViewById(R.id.i_img_menu_arrow),
                (int)(54 * SC_FACTOR), 0, 0, (int)(120 * SC_FACTOR),
                (int)(52 * SC_FACTOR), (int)(40 * SC_FACTOR)
        );

        // The menu container is invalidated through runOnUiThread so it redraws with the new
        // sizes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.i_lay_menu).invalidate();
            }
        });

        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_next), (int) (136 * SC_FACTOR), (int) (100 * SC_FACTOR));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_arrow), (int) (100 * SC_FACTOR), (int) (100 * SC_FACTOR));
        // The hint label spans the full 640 design width and is 162 high. Each hint step later
        // overwrites its bottom margin.
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_txt_message), (int) (640 * SC_FACTOR), (int) (162 * SC_FACTOR));
        i_txt_common_alert.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (25 * SC_FACTOR));

        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,
                findViewById(R.id.i_btn_tutorial_skip), (int)(142 * SC_FACTOR), (int)(62 * SC_FACTOR));

        tv = (TextView)findViewById(R.id.i_txt_avatar_name);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, tv, (int)(424 * SC_FACTOR), (int)(58 * SC_FACTOR));
    }

    /**
     * Builds the mock item shop page for the tree purchase step. Background bitmaps go through
     * rmpManager, and sizes scale by mFactorSW. The arrow steps that follow target
     * i_lay_btn_cherry_tree and i_btn_action inside this view.
     */
    private View getOthTutorialBuyTree() {

        View v= inflator.inflate(R.layout.oth_tutorial_buy_tree, null);

        rmpManager.addBackgroundBitmap(v.findViewById(R.id.i_img_off_01), R.drawable.btn_shop_star1_off);
        rmpManager.addBackgroundBitmap(v.findViewById(R.id.i_img_off_02), R.drawable.btn_shop_star2_on);
        rmpManager.addBackgroundBitmap(v.findViewById(R.id.i_img_off_03), R.drawable.btn_shop_star3_off);
        rmpManager.addBackgroundBitmap(v.findViewById(R.id.i_img_off_04), R.drawable.btn_shop_star4_off);
        rmpManager.addBackgroundBitmap(v.findViewById(R.id.i_img_off_05), R.drawable.btn_shop_star5_off);
        rmpManager.addBackgroundBitmap(v.findViewById(R.id.i_img_off_06), R.drawable.btn_shop_star6_off);

        rmpManager.addBackgroundBitmap(v.findViewById(R.id.i_img_thumb_cherry_tree), R.drawable.oth_tutorial_cherry_tree);
        rmpManager.addBackgroundBitmap(v.findViewById(R.id.i_lay_btn_cherry_tree), R.drawable.bgi_thumbnail_selection);



        int i;
        // Walks the six star images by id range, which counts on i_img_off_01 to i_img_off_06
        // having consecutive ids. Each image becomes 90 by 62 design px.
        for(i = R.id.i_img_off_01; i<=R.id.i_img_off_06; i++) {
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
                    v.findViewById(i),(int)(mFactorSW*90), (int)(mFactorSW*62));
        }

        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,
                v.findViewById(R.id.i_img_thumb_cherry_tree), (int)(mFactorSW*144), (int)(mFactorSW*126));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,
                v.findViewById(R.id.i_lay_btn_cherry_tree), (int)(mFactorSW*154), (int)(mFactorSW*136));

        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,
                v.findViewById(R.id.i_btn_action), (int)(mFactorSW*308), (int)(mFactorSW*90));

        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,
                v.findViewById(R.id.i_btn_present),
                (int)(mFactorSW*12),LayoutUtil.NONE_PARAM,LayoutUtil.NONE_PARAM,LayoutUtil.NONE_PARAM,
                (int)(mFactorSW*124), (int)(mFactorSW*90));

        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,
                v.findViewById(R.id.i_btn_rollback),
                LayoutUtil.NONE_PARAM,LayoutUtil.NONE_PARAM, (int)(mFactorSW*12),LayoutUtil.NONE_PARAM,
                (int)(mFactorSW*124), (int)(mFactorSW*90));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
                v.findViewById(R.id.i_lay_item_box), LayoutUtil.NONE_PARAM, (int)(mFactorSW*320));

        v.findViewById(R.id.i_lay_buttons).setPadding(0,0,0,(int)(mFactorSW*15));
        v.findViewById(R.id.i_lay_btn_cherry_tree).setPadding((int)(mFactorSW*5),(int)(mFactorSW*5),0,0);

        return v;
    }

    /**
     * Builds the mock shopping list confirmation for the buy step; the following arrow targets
     * i_btn_buy. The cherry thumbnail is loaded from local item storage through cacheManager,
     * which is set when the layer becomes ready. The popup frame is assembled from twelve
     * background pieces with 22 design px edges and a 46 px high bottom row.
     */
    private View getOthTutorialBuyTree2() {
        View v= inflator.inflate(R.layout.oth_tutorial_buy_tree_2, null);

        rmpManager.addBackgroundBitmap(v.findViewById(R.id.i_lay_header), R.drawable.bgi_list_header_quest);
        rmpManager.addBackgroundBitmap(v.findViewById(R.id.i_img_title), R.drawable.bgi_title_shoppinglist);

        rmpManager.addBackgroundBitmap(v.findViewById(R.id.i_lay_bgi_dona_box), R.drawable.bgi_dona_box);

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
                v.findViewById(R.id.i_lay_header), LayoutUtil.NONE_PARAM, (int)(mFactorSW*122));

        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,
                v.findViewById(R.id.i_img_title), LayoutUtil.NONE_PARAM, (int)(mFactorSW*5),
                LayoutUtil.NONE_PARAM,LayoutUtil.NONE_PARAM,
                (int)(mFactorSW*380), (int)(mFactorSW*68));

        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,
                v.findViewById(R.id.i_btn_tutorial_skip),
                (int)(mFactorSW*142), (int)(mFactorSW*62));

        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,
                v.findViewById(R.id.i_lay_bgi_dona_box),(int)(mFactorSW*15),
                LayoutUtil.NONE_PARAM,(int)(mFactorSW*194), (int)(mFactorSW*72));

        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR,
                v.findViewById(R.id.i_txt_cur_dona),LayoutUtil.NONE_PARAM,LayoutUtil.NONE_PARAM,
                (int)(mFactorSW*5), LayoutUtil.NONE_PARAM);

        ((TextView)v.findViewById(R.id.i_txt_cur_dona)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW*25));

        v.findViewById(R.id.i_txt_total).setPadding(0,0,0,(int)(mFactorSW*9));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
                v.findViewById(R.id.i_btn_dona_plus),(int)(mFactorSW*58), (int)(mFactorSW*66));

        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,
                v.findViewById(R.id.i_txt_item_total_count_01),
                LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM,(int)(mFactorSW*15),LayoutUtil.NONE_PARAM,
                (int)(mFactorSW*268), (int)(mFactorSW*44));

        ((TextView)v.findViewById(R.id.i_txt_item_total_count_01)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 24));

        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,
                v.findViewById(R.id.i_img_close),LayoutUtil.NONE_PARAM,
                (int)(mFactorSW*10), LayoutUtil.NONE_PARAM,LayoutUtil.NONE_PARAM,
                (int)(mFactorSW*72), (int)(mFactorSW*78));

        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR,
                v.findViewById(R.id.bg_popuplist_top),
                (int)(mFactorSW*15),0,(int)(mFactorSW*15),0);

        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR,
                v.findViewById(R.id.bg_popuplist_top_sub),
                (int)(mFactorSW*15),0,(int)(mFactorSW*15),0);

        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME,
                v.findViewById(R.id.bg_popuplist),
                (int)(mFactorSW*15),0,(int)(mFactorSW*15),0);

        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME,
                v.findViewById(R.id.bg_popuplist_bottom),
                (int)(mFactorSW*15), LayoutUtil.NONE_PARAM, (int)(mFactorSW*15),(int)(mFactorSW*15));

        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR,
                v.findViewById(R.id.bg_popuplist_middle),
                (int)(mFactorSW*15), LayoutUtil.NONE_PARAM, (int)(mFactorSW*15),(int)(mFactorSW*40));

        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.i_txt_total),
                LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM,
                (int)(mFactorSW*336), (int)(mFactorSW*80));

        v.findViewById(R.id.i_txt_total).setPadding(0,0,(int) (mFactorSW*55),0);

        ((TextView)v.findViewById(R.id.i_txt_total)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW*24));

        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.i_btn_buy),
                LayoutUtil.NONE_PARAM,LayoutUtil.NONE_PARAM,LayoutUtil.NONE_PARAM,LayoutUtil.NONE_PARAM,
                (int)(mFactorSW*208), (int)(mFactorSW*84));


        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
                v.findViewById(R.id.i_img_cherry),
                (int)(mFactorSW*154), (int)(mFactorSW*136));
        // The item name is passed as it stands to planetImagePathWithName, and the thumbnail
        // view's inner ImageView receives the image.
        cacheManager.findFromLocal(
                PC_ItemFolderPolicy.planetImagePathWithName("29_tree"),
                ((ItemThumbView)(v.findViewById(R.id.i_img_cherry))).getThumbImageView(), true, true, 0, 0);

        ((TextView)v.findViewById(R.id.i_txt_item_name)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(mFactorSW*28));

        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.i_txt_item_total_count_02),
                (int)(mFactorSW*116), (int)(mFactorSW*38));
        ((TextView)v.findViewById(R.id.i_txt_item_total_count_02)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(mFactorSW*25));
        v.findViewById(R.id.i_txt_item_total_count_02).setPadding(0,0,(int)(mFactorSW*20),0);

        ((TextView)v.findViewById(R.id.i_txt_purchase_price)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(mFactorSW*25));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
                v.findViewById(R.id.i_btn_check), (int)(mFactorSW*46), (int)(mFactorSW*46));


        rmpManager.addBackgroundBitmap(v.findViewById(R.id.bg_popuplist_lt),
                R.drawable.bg_popuplist_lt);
        rmpManager.addBackgroundBitmap(v.findViewById(R.id.bg_popuplist_mt),
                R.drawable.bg_popuplist_mt);
        rmpManager.addBackgroundBitmap(v.findViewById(R.id.bg_popuplist_rt),
                R.drawable.bg_popuplist_rt);
        rmpManager.addBackgroundBitmap(v.findViewById(R.id.bg_popuplist_ml),
                R.drawable.bg_popuplist_ml);
        rmpManager.addBackgroundBitmap(v.findViewById(R.id.bg_popuplist_mr),
                R.drawable.bg_popuplist_mr);
        rmpManager.addBackgroundBitmap(v.findViewById(R.id.bg_popuplist_ml_sub),
                R.drawable.bg_popuplist_ml);
        rmpManager.addBackgroundBitmap(v.findViewById(R.id.bg_popuplist_mr_sub),
                R.drawable.bg_popuplist_mr);
        rmpManager.addBackgroundBitmap(v.findViewById(R.id.bg_popuplist_ml_btm),
                R.drawable.bg_popuplist_ml);
        rmpManager.addBackgroundBitmap(v.findViewById(R.id.bg_popuplist_mr_btm),
                R.drawable.bg_popuplist_mr);
        rmpManager.addBackgroundBitmap(v.findViewById(R.id.bg_popuplist_lb),
                R.drawable.bg_popuplist_lb);
        rmpManager.addBackgroundBitmap(v.findViewById(R.id.bg_popuplist_mb),
                R.drawable.bg_popuplist_mb);
        rmpManager.addBackgroundBitmap(v.findViewById(R.id.bg_popuplist_rb),
                R.drawable.bg_popuplist_rb);

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
                v.findViewById(R.id.bg_popuplist_lt),
                (int)(mFactorSW*22), (int)(mFactorSW*22));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
                v.findViewById(R.id.bg_popuplist_mt),
                LayoutUtil.NONE_PARAM, (int)(mFactorSW*22));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
                v.findViewById(R.id.bg_popuplist_rt),
                (int)(mFactorSW*22),(int)(mFactorSW*22));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
                v.findViewById(R.id.bg_popuplist_ml),
                (int)(mFactorSW*22), LayoutUtil.NONE_PARAM);

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
                v.findViewById(R.id.bg_popuplist_mr),
                (int)(mFactorSW*22), LayoutUtil.NONE_PARAM);

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
                v.findViewById(R.id.bg_popuplist_ml_sub),
                (int)(mFactorSW*22), LayoutUtil.NONE_PARAM);

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
                v.findViewById(R.id.bg_popuplist_mr_sub),
                (int)(mFactorSW*22), LayoutUtil.NONE_PARAM);

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
                v.findViewById(R.id.bg_popuplist_ml_btm),
                (int)(mFactorSW*22), LayoutUtil.NONE_PARAM);

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
                v.findViewById(R.id.bg_popuplist_mr_btm),
                (int)(mFactorSW*22), LayoutUtil.NONE_PARAM);

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
                v.findViewById(R.id.bg_popuplist_lb),
                (int)(mFactorSW*22),(int)(mFactorSW*46));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
                v.findViewById(R.id.bg_popuplist_mb),
                LayoutUtil.NONE_PARAM, (int)(mFactorSW*46));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
                v.findViewById(R.id.bg_popuplist_rb),
                (int)(mFactorSW*22),(int)(mFactorSW*46));


        return v;
    }

    /**
     * Builds a mock general shop, with every size taken as a fraction of screen width. The rates
     * 0.2875 and 0.3313 correspond to 184 by 212 design px item tiles, which become 310 by 357 on
     * a 1080-wide screen. The dona box shows 50. The next arrow step targets i_lay_btn_1_2 inside
     * this view.
     */
    private View getActGeneralShop(){
        View v= inflator.inflate(R.layout.scr_act_general_shop, null);
        int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
        final double g_ITEM_WIDTH_RATE = 0.2875;
        final double g_ITEM_HEIGHT_RATE = 0.3313;
        final double g_TAG_WIDTH_RATE = 0.1188;
        final double g_TAG_HEIGHT_RATE= 0.0813;

        // The shop background comes from the earn-dona image folder via
        // setBackgroundAssetFilename, not through rmpManager.
        setBackgroundAssetFilename(v.findViewById(R.id.i_view_bg), PC_ItemFolderPolicy.getImagePathEarnDona("bgi_shop_back"));

        Button btn = (Button) v.findViewById(R.id.i_btn_goback);
        FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
        fllp.width = (int)(x_px*0.0938);
        fllp.height = (int)(x_px*0.1);
        btn.setLayoutParams(fllp);
        // The back button is disabled. The script closes this mock shop itself with a
        // SHOW_OTHER_VIEW step whose param1 is 0.
        btn.setEnabled(false);

        double x_factor = x_px/640f;
        rmpManager.addBackgroundBitmap(v.findViewById(R.id.i_lay_bgi_dona_box), R.drawable.bgi_dona_box );
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,
                v.findViewById(R.id.i_lay_bgi_dona_box),
                (int)(15 * x_factor), LayoutUtil.NONE_PARAM,
                (int)(194 * x_factor), (int)(72 * x_factor));
        TextView tv = (TextView)v.findViewById(R.id.i_txt_cur_dona);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, tv,
                LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM,
                (int)(5 * x_factor), LayoutUtil.NONE_PARAM);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(23 * x_factor));
        tv.setText("50");
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
                v.findViewById(R.id.i_btn_dona_plus), (int)(58 * x_factor), (int)(66 * x_factor));


        ImageView iv = (ImageView)v.findViewById(R.id.i_img_btn_1_1);
        rmpManager.addBackgroundBitmap( iv, R.drawable.ico_shop_fashion );
        FrameLayout.LayoutParams fllp1 = (FrameLayout.LayoutParams)iv.getLayoutParams();
        fllp1.width = (int)(x_px*g_ITEM_WIDTH_RATE);
        fllp1.height = (int)(x_px*g_ITEM_HEIGHT_RATE);
        iv.setLayoutParams(fllp1);

        iv = (ImageView)v.findViewById(R.id.i_img_ribbon_1_1);
        rmpManager.addBackgroundBitmap( iv, R.drawable.img_shop_new );
        fllp1 = (FrameLayout.LayoutParams)iv.getLayoutParams();
        fllp1.width = (int)(x_px*g_TAG_WIDTH_RATE);
        fllp1.height = (int)(x_px*g_TAG_HEIGHT_RATE);
        fllp1.setMargins((int)(x_px*0.02), 0, 0, 0);
        iv.setLayoutParams(fllp1);

        iv = (ImageView)v.findViewById(R.id.i_img_btn_1_2);
        rmpManager.addBackgroundBitmap( iv, R.drawable.ico_shop_colony );
        fllp1 = (FrameLayout.LayoutParams)iv.getLayoutParams();
        fllp1.width = (int)(x_px*g_ITEM_WIDTH_RATE);
        fllp1.height = (int)(x_px*g_ITEM_HEIGHT_RATE);
        iv.setLayoutParams(fllp1);

        iv = (ImageView)v.findViewById(R.id.i_img_ribbon_1_2);
        rmpManager.addBackgroundBitmap( iv, R.drawable.img_shop_new );
        fllp1 = (FrameLayout.LayoutParams)iv.getLayoutParams();
        fllp1.width = (int)(x_px*g_TAG_WIDTH_RATE);
        fllp1.height = (int)(x_px*g_TAG_HEIGHT_RATE);
        fllp1.setMargins((int)(x_px*0.02), 0, 0, 0);
        iv.setLayoutParams(fllp1);


        iv = (ImageView)v.findViewById(R.id.i_img_btn_1_3);
        rmpManager.addBackgroundBitmap( iv, R.drawable.ico_shop_puti );
        fllp1 = (FrameLayout.LayoutParams)iv.getLayoutParams();
        fllp1.width = (int)(x_px*g_ITEM_WIDTH_RATE);
        fllp1.height = (int)(x_px*g_ITEM_HEIGHT_RATE);
        iv.setLayoutParams(fllp1);

        iv = (ImageView)v.findViewById(R.id.i_img_ribbon_1_3);
        rmpManager.addBackgroundBitmap( iv, R.drawable.img_shop_new );
        fllp1 = (FrameLayout.LayoutParams)iv.getLayoutParams();
        fllp1.width = (int)(x_px*g_TAG_WIDTH_RATE);
        fllp1.height = (int)(x_px*g_TAG_HEIGHT_RATE);
        fllp1.setMargins((int)(x_px*0.02), 0, 0, 0);
        iv.setLayoutParams(fllp1);


        // The gacha tile gets its icon and size only when the start-up menu settings enable
        // gachalist. Its ribbon is sized either way, and the tile's visibility is left unchanged.
        if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.gachalist) {
            iv = (ImageView)v.findViewById(R.id.i_img_btn_2_1);
            rmpManager.addBackgroundBitmap( iv, R.drawable.ico_shop_gacha );
            fllp1 = (FrameLayout.LayoutParams)iv.getLayoutParams();
            fllp1.width = (int)(x_px*g_ITEM_WIDTH_RATE);
            fllp1.height = (int)(x_px*g_ITEM_HEIGHT_RATE);
            iv.setLayoutParams(fllp1);
        }
        iv = (ImageView)v.findViewById(R.id.i_img_ribbon_2_1);
        rmpManager.addBackgroundBitmap( iv, R.drawable.img_shop_new );
        fllp1 = (FrameLayout.LayoutParams)iv.getLayoutParams();
        fllp1.width = (int)(x_px*g_TAG_WIDTH_RATE);
        fllp1.height = (int)(x_px*g_TAG_HEIGHT_RATE);
        fllp1.setMargins((int)(x_px*0.02), 0, 0, 0);
        iv.setLayoutParams(fllp1);

        iv = (ImageView)v.findViewById(R.id.i_img_btn_2_2);
        rmpManager.addBackgroundBitmap( iv, R.drawable.ico_shop_kimagure );
        fllp1 = (FrameLayout.LayoutParams)iv.getLayoutParams();
        fllp1.width = (int)(x_px*g_ITEM_WIDTH_RATE);
        fllp1.height = (int)(x_px*g_ITEM_HEIGHT_RATE);
        iv.setLayoutParams(fllp1);
        // Tiles 2_2, 2_3 and 3_1 and their ribbons are sized and then hidden, as is the bottom
        // button row.
        iv.setVisibility(View.GONE);
        iv = (ImageView)v.findViewById(R.id.i_img_ribbon_2_2);
        rmpManager.addBackgroundBitmap( iv, R.drawable.img_shop_new );
        fllp1 = (FrameLayout.LayoutParams)iv.getLayoutParams();
        fllp1.width = (int)(x_px*g_TAG_WIDTH_RATE);
        fllp1.height = (int)(x_px*g_TAG_HEIGHT_RATE);
        fllp1.setMargins((int)(x_px*0.02), 0, 0, 0);
        iv.setLayoutParams(fllp1);
        iv.setVisibility(View.GONE);

        iv = (ImageView)v.findViewById(R.id.i_img_btn_2_3);
        rmpManager.addBackgroundBitmap( iv, R.drawable.ico_shop_gousei );
        fllp1 = (FrameLayout.LayoutParams)iv.getLayoutParams();
        fllp1.width = (int)(x_px*g_ITEM_WIDTH_RATE);
        fllp1.height = (int)(x_px*g_ITEM_HEIGHT_RATE);
        iv.setLayoutParams(fllp1);
        iv.setVisibility(View.GONE);

        iv = (ImageView)v.findViewById(R.id.i_img_ribbon_2_3);
        rmpManager.addBackgroundBitmap( iv, R.drawable.img_shop_new );
        fllp1 = (FrameLayout.LayoutParams)iv.getLayoutParams();
        fllp1.width = (int)(x_px*g_TAG_WIDTH_RATE);
        fllp1.height = (int)(x_px*g_TAG_HEIGHT_RATE);
        fllp1.setMargins((int)(x_px*0.02), 0, 0, 0);
        iv.setLayoutParams(fllp1);
        iv.setVisibility(View.GONE);

        iv = (ImageView)v.findViewById(R.id.i_img_btn_3_1);
        fllp1 = (FrameLayout.LayoutParams)iv.getLayoutParams();
        fllp1.width = (int)(x_px*g_ITEM_WIDTH_RATE);
        fllp1.height = (int)(x_px*g_ITEM_HEIGHT_RATE);
        iv.setLayoutParams(fllp1);
        iv.setVisibility(View.GONE);
        iv = (ImageView)v.findViewById(R.id.i_img_ribbon_3_1);
        fllp1 = (FrameLayout.LayoutParams)iv.getLayoutParams();
        fllp1.width = (int)(x_px*g_TAG_WIDTH_RATE);
        fllp1.height = (int)(x_px*g_TAG_HEIGHT_RATE);
        fllp1.setMargins((int)(x_px*0.02), 0, 0, 0);
        iv.setLayoutParams(fllp1);
        iv.setVisibility(View.GONE);


        LinearLayout ll = (LinearLayout)v.findViewById(R.id.i_lay_bottom_btn);
        ll.setVisibility(View.GONE);


        return v;
    }

    /**
     * Builds the mock hunger recovery popup, with sizes as fractions of screen width and fonts
     * scaled via FONT_RATE. The arrow step after it targets i_btn_heal_with_dona in this view.
     * Example on a 1080-wide screen: the panel is 1036 by 867 and the title font is 57 px.
     */
    private View getOthTutorialHungry(){
        View v= inflator.inflate(R.layout.oth_tutorial_hungry, null);
        int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;

        FrameLayout fl = (FrameLayout)v.findViewById(R.id.i_lay_pop_hungry);
        FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams)fl.getLayoutParams();
        fllp.width = (int)( 0.9595 * x_px );
        fllp.height = (int)( 0.8031 * x_px );
        fl.setLayoutParams(fllp);
        Button btn = (Button)v.findViewById(R.id.i_btn_close);
        FrameLayout.LayoutParams fllp1 = (FrameLayout.LayoutParams)btn.getLayoutParams();
        fllp1.width = (int)(x_px*0.1125);
        fllp1.height = (int)(x_px*0.1219);
        btn.setLayoutParams(fllp1);
        ImageView iv = (ImageView)v.findViewById(R.id.i_img_bg);
        rmpManager.addBackgroundBitmap( v.findViewById(R.id.i_img_bg), R.drawable.bgi_cure_onaka );
        FrameLayout.LayoutParams fllp2 = (FrameLayout.LayoutParams)iv.getLayoutParams();
        fllp2.width = (int)(x_px*0.9219);
        fllp2.height = (int)(x_px*0.7750);
        iv.setLayoutParams(fllp2);

        FrameLayout fl1 = (FrameLayout)v.findViewById(R.id.i_lay_content);
        FrameLayout.LayoutParams fllp3 = (FrameLayout.LayoutParams)fl1.getLayoutParams();
        fllp3.setMargins((int)(x_px*0.0188), (int)(x_px*0.0281), (int)(x_px*0.0188), 0);
        fl1.setLayoutParams(fllp3);

        TextView tv = (TextView)v.findViewById(R.id.i_txt_title);
        FrameLayout.LayoutParams fllp4 = (FrameLayout.LayoutParams)tv.getLayoutParams();
        fllp4.setMargins( 0, (int)(x_px*0.0430), 0, 0);
        tv.setLayoutParams(fllp4);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px*FONT_RATE*34) );

        LinearLayout ll = (LinearLayout)v.findViewById(R.id.i_lay_energy_bar_area);
        FrameLayout.LayoutParams fllp5 = (FrameLayout.LayoutParams)ll.getLayoutParams();
        fllp5.setMargins(0, (int)(x_px*0.1938), 0, 0);
        ll.setLayoutParams(fllp5);

        iv = (ImageView)v.findViewById(R.id.i_img_knife);
        rmpManager.addBackgroundBitmap( v.findViewById(R.id.i_img_knife), R.drawable.img_knife );
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int)(x_px*0.1156);
        lllp.height = (int)(x_px*0.1125);
        iv.setLayoutParams(lllp);

        ll = (LinearLayout)v.findViewById(R.id.i_lay_energy_bar);
        LinearLayout.LayoutParams lllp1 = (LinearLayout.LayoutParams)ll.getLayoutParams();
        lllp1.setMargins((int)(x_px*0.0100), (int)(x_px*0.0200), 0, 0);
        ll.setLayoutParams(lllp1);

        BubbleProgressBar2 bar = (BubbleProgressBar2)v.findViewById(R.id.i_oth_energy_bar);
        lllp = (LinearLayout.LayoutParams)bar.getLayoutParams();
        lllp.width = (int)(x_px*0.5581);
        lllp.height = (int)(x_px*0.0542);
        bar.setLayoutParams(lllp);
        bar.setBarWidth(lllp.width);

        ll = (LinearLayout)v.findViewById(R.id.i_lay_regenerate_rest);
        FrameLayout.LayoutParams fllp6 = (FrameLayout.LayoutParams)ll.getLayoutParams();
        fllp6.setMargins((int)(x_px*0.0100), 0, 0, 0);
        ll.setLayoutParams(fllp6);

        TextView tv1 = (TextView)v.findViewById(R.id.i_txt_rest_time_label);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px*FONT_RATE*22) );
        tv1 = (TextView)v.findViewById(R.id.i_txt_rest_time);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px*FONT_RATE*22) );

        tv1 = (TextView)v.findViewById(R.id.i_txt_stomach);
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)tv1.getLayoutParams();
        flp.setMargins( 0, 0, (int)(x_px*0.0100), 0);
        tv1.setLayoutParams(flp);

        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px*FONT_RATE*22) );

        RelativeLayout rl = (RelativeLayout)v.findViewById(R.id.i_lay_cure_by_dona);
        lllp = (LinearLayout.LayoutParams)rl.getLayoutParams();
        lllp.height = (int)(x_px*0.1800);
        rl.setLayoutParams(lllp);
        rl.setPadding((int)(x_px*0.0700), 0, (int)(x_px*0.0700), 0);

        iv = (ImageView)v.findViewById(R.id.i_img_cure_dona);
        rmpManager.addBackgroundBitmap( v.findViewById(R.id.i_img_cure_dona), R.drawable.img_cure_dona );
        RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams)iv.getLayoutParams();
        rllp.width = (int)(x_px*0.1375);
        rllp.height = (int)(x_px*0.1406);
        iv.setLayoutParams(rllp);

        tv1 = (TextView)v.findViewById(R.id.i_txt_with_dona);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px*FONT_RATE*24) );

        btn = (Button)v.findViewById(R.id.i_btn_heal_with_dona);
        rllp = (RelativeLayout.LayoutParams)btn.getLayoutParams();
        rllp.width = (int)(x_px*0.2344);
        rllp.height = (int)(x_px*0.1281);
        btn.setLayoutParams(rllp);

        rl = (RelativeLayout)v.findViewById(R.id.i_lay_cure_by_food);
        lllp = (LinearLayout.LayoutParams)rl.getLayoutParams();
        lllp.height = (int)(x_px*0.1800);
        rl.setLayoutParams(lllp);
        rl.setPadding((int)(x_px*0.0700), 0, (int)(x_px*0.0700), 0);

        iv = (ImageView)v.findViewById(R.id.i_img_cure_food);
        rmpManager.addBackgroundBitmap( v.findViewById(R.id.i_img_cure_food), R.drawable.img_cure_food );
        rllp = (RelativeLayout.LayoutParams)iv.getLayoutParams();
        rllp.width = (int)(x_px*0.1375);
        rllp.height = (int)(x_px*0.1406);
        iv.setLayoutParams(rllp);

        tv1 = (TextView)v.findViewById(R.id.i_txt_cure_by_food);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px*FONT_RATE*24) );

        btn = (Button)v.findViewById(R.id.i_btn_food);
        rllp = (RelativeLayout.LayoutParams)btn.getLayoutParams();
        rllp.width = (int)(x_px*0.2344);
        rllp.height = (int)(x_px*0.1281);
        btn.setLayoutParams(rllp);

        LinearLayout ll1 = (LinearLayout)v.findViewById(R.id.i_lay_menulist);
        FrameLayout.LayoutParams fllp7 = (FrameLayout.LayoutParams)ll1.getLayoutParams();
        fllp7.width = FrameLayout.LayoutParams.FILL_PARENT;
        fllp7.setMargins(0, (int)(x_px*0.3500), 0, 0);
        ll1.setLayoutParams(fllp7);

        return v;
    }
}
