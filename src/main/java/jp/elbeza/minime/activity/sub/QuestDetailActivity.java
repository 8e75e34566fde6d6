/*
 * Shows the details of one quest, picked by the quest id the starting intent carries. The screen
 * loads the quest from the server in the background. It then starts a native download of the
 * quest's reward list and fills the views only when the native layer reports
 * ON_QUEST_DOWNLOAD_COMPLETE. Every view is sized in code from a 640-pixel-wide design, scaled by
 * the screen width. The user can switch between the conditions and rewards lists, open a
 * condition's hint, or clear the quest with dona after a confirm dialog. A successful clear
 * finishes this screen and broadcasts "activity_finish".
 */
package jp.elbeza.minime.activity.sub;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.Locale;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.DonaShopActivity;
import jp.elbeza.minime.activity.adapter.QuestDetailAdapter;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.quest.QuestM;
import jp.elbeza.minime.service.quest.QuestThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

/**
 * Button clicks arrive through the overridden handleButtons and dialog button presses through
 * handlePopupButtons, both routed by view id. Native events arrive through onRequestUiAction.
 */
public class QuestDetailActivity extends AbstractSubActivity
{
    /**
     * Scratch references reused by fitBGLayout and fitLayout; each holds only the last view or
     * params fitted and carries no state between calls.
     */
    private Button btn;
    private FrameLayout fl;
    private LinearLayout ll;
    private ImageView iv;
    private TextView tv;
    private RelativeLayout rl;

    private LinearLayout.LayoutParams lllp;
    private FrameLayout.LayoutParams fllp, listFllp;
    private RelativeLayout.LayoutParams rllp;
    private ListView lv;

    private ListView i_lst_main_list;
    private ImageCacheManager imageCacheManager;

    /**
     * Null until the userquest request succeeds; fillInQuestData, fillSubDetailList and the hint
     * and dona button handlers all dereference it, so they rely on that request having completed.
     */
    private QuestM.QuestDetail questData;

    /**
     * Scale factor from the 640-wide design to real pixels, e.g. a 1080-pixel-wide screen gives
     * 1080 / 640.0 = 1.6875.
     */
    private double SCR_WIDTH = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra yields the default -1, so any negative id closes the screen before any
        // layout or request is made.
        int questId = getIntent().getIntExtra("ba_quest_id", -1);
        if(questId < 0) finish();
        else
        {
            imageCacheManager = ImageCacheManager.getInstance(this);

            setContentView(R.layout.scr_act_quest_detail);

            //Fit layout
            SCR_WIDTH = PC_Variables.getDisplayMetrics(this).screenWidth / 640.0;

            // Both fit methods call findViewById, so they must run after setContentView. They also
            // need SCR_WIDTH set first, or every size would scale to 0.
            fitBGLayout();
            fitLayout();

            // Kept in a field so fillSubDetailList can swap adapters without looking the list up
            // again.
            i_lst_main_list = (ListView)findViewById(R.id.i_lst_main_list);

            //add event
            registerLayerActionListener();

            // The request is sent last, after the layout is fitted and the listeners are
            // registered, so the result lands on a fully built screen.
            fetchQuestDetail(questId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Starts an analytics session with the shared session key; onStop ends it, so the two
        // calls stay paired with the activity's visible lifetime.
        FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    private void fetchQuestDetail(int questId)
    {
        // Posts the quest id to the userquest endpoint on a worker thread; the listener below runs
        // when the reply arrives.
        QuestThread t = new QuestThread("/rpc/quest/userquest");
        t.addParam("questid", questId);
        t.setCompleteListener(new PocketColonyCompleteListener()
        {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                // Hides the loading overlay for both outcomes; on success the next step is the
                // native download.
                showLoading(false, null);

                if (result.success) {
                    // The result payload is cast straight to QuestDetail, so this endpoint must
                    // return that type on success.
                    questData = (QuestM.QuestDetail) result.getResultData();

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run() {
                            // Hands the reward list, serialized under the key "rewardList", to the
                            // native layer. The views are filled later, when the native side sends
                            // ON_QUEST_DOWNLOAD_COMPLETE to onRequestUiAction.
                            JNIInterface.nDownloadQuest(ColonyInterfaceDef.ALI_SET_ID.SET_QUEST_DOWNLOAD_START.value(), PocketColonyDirector.getInstance().makeStringWithArrayValue(questData.rewardList, "rewardList"));
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The failure dialog is skipped if the activity is already finishing,
                            // since a dialog cannot be shown on a closing window.
                            if(!isFinishing()) showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                        }
                    });
                }
            }
        });
        t.start();

        // The overlay is shown after the thread starts; the listener hides it again when the reply
        // arrives.
        showLoading(true, getString(R.string.m_quest_loading_questdetail));
    }

    /**
     * Fills the header, the dona clear button, the difficulty icon, the title and the time row
     * from questData, then shows the conditions list. A difficulty above 4 is reset to 0 before it
     * is added to ico_rank_0, so the icon offset stays within 0 to 4 for non-negative values.
     */
    private void fillInQuestData()
    {
        // The NPC icon id is computed as ico_npc_rect_00 plus npcid. When ResourcesUtil says that
        // id is an NPC rect icon, the bundled drawable is used; otherwise the NPC thumbnail is
        // loaded from local storage through the image cache.
        if(ResourcesUtil.isNpcRectIcon(getResources(), R.drawable.ico_npc_rect_00 + questData.npcid))
        {
            ((ImageView)findViewById(R.id.i_img_npc)).setImageResource(R.drawable.ico_npc_rect_00 + questData.npcid);
        }
        else
        {
            final ImageView thumbView = (ImageView)findViewById(R.id.i_img_npc);
            imageCacheManager.findFromLocal(PC_ItemFolderPolicy.getNpcThumbnailPathWithFileName(questData.npcid), thumbView, false);
        }

        ((TextView)findViewById(R.id.i_txt_npc_name)).setText(questData.npcNickname); //nickname

        //dona
        FrameLayout fl_dona_clear = (FrameLayout)findViewById(R.id.fl_buttom);
        Button i_btn_dona_clear = (Button)findViewById(R.id.i_btn_dona_clear);
        TextView i_txt_btn_dona_clear = (TextView)findViewById(R.id.i_txt_btn_dona_clear);

        // The "A" and "L" branches do the same thing: the dona clear row is shown with its price
        // only when donaClearValue is positive. A value of 0 or below hides the row and disables
        // the button.
        if(questData.status.equals("A"))
        {
            if(questData.donaClearValue > 0)
            {
                fl_dona_clear.setVisibility(View.VISIBLE);
                i_txt_btn_dona_clear.setText(questData.donaClearValue + "");
            }
            else
            {
                fl_dona_clear.setVisibility(View.GONE);
                i_btn_dona_clear.setEnabled(false);
                i_txt_btn_dona_clear.setText("");
            }
        }
        else if(questData.status.equals("L"))
        {
            if(questData.donaClearValue > 0)
            {
                fl_dona_clear.setVisibility(View.VISIBLE);
                i_txt_btn_dona_clear.setText(questData.donaClearValue + "");
            }
            else
            {
                fl_dona_clear.setVisibility(View.GONE);
                i_btn_dona_clear.setEnabled(false);
                i_txt_btn_dona_clear.setText("");
            }
        }
        else if(questData.status.equals("C"))
        {
            // Status "C" always hides the dona clear row. Its time row is made invisible here and
            // then set to GONE by the time check below, because that check also excludes "C".
            findViewById(R.id.i_lay_time).setVisibility(View.INVISIBLE);

            fl_dona_clear.setVisibility(View.GONE);
            i_btn_dona_clear.setEnabled(false);
            i_txt_btn_dona_clear.setText("");
        }

        //difficulty
        if(questData.difficulty > 4) questData.difficulty = 0;
        ((ImageView)findViewById(R.id.i_img_quest_difficulty)).setBackgroundResource(R.drawable.ico_rank_0 + questData.difficulty);
        ((ImageView)findViewById(R.id.i_img_quest_difficulty)).setVisibility(View.VISIBLE);

        ((TextView)findViewById(R.id.i_txt_description)).setText(questData.title);

        // 남은 시간
        if(!questData.status.equals("C") && questData.endtime > 0)
        {
            // The time row is shown only when the status is not "C" and endtime is positive. Any
            // other case, including an endtime of 0, falls to the GONE branch.
            findViewById(R.id.i_lay_time).setVisibility(View.VISIBLE);

            ((TextView)findViewById(R.id.i_txt_time_till)).setText(DateFormat.format(getString(R.string.f_date_till), questData.endtime));

            // Remaining time is truncated to whole units of PC_Variables.TIME_L_1_MIN. If endtime
            // has already passed, the difference and both values below come out zero or negative.
            long diffInMinutes = (questData.endtime - System.currentTimeMillis()) / PC_Variables.TIME_L_1_MIN;
            // Worked example: a diffInMinutes of 150 gives 150 / 60 = 2 hours and 150 % 60 = 30
            // minutes for the f_time_left format.
            int hoursLeft = (int)(diffInMinutes / 60);
            int minutesLeft = (int)(diffInMinutes % 60);

            ((TextView)findViewById(R.id.i_txt_time_left)).setText(getString(R.string.f_time_left, hoursLeft, minutesLeft));
        }
        else
        {
            findViewById(R.id.i_lay_time).setVisibility(View.GONE);
        }

        // The conditions tab is selected by default, matching the initial tab state that fitLayout
        // sets.
        fillSubDetailList(true);
    }

    /**
     * Also called by the two tab buttons: true shows the conditions list, false shows the rewards
     * list.
     */
    public void fillSubDetailList(boolean todo)
    {
        // The tabs are kept mutually exclusive, so exactly one shows as selected.
        findViewById(R.id.i_btn_tab_left).setSelected(todo);    //조건
        findViewById(R.id.i_btn_tab_right).setSelected(!todo);  //보상

        // A new adapter is built on every tab switch rather than reusing one; the same questData
        // and image cache are passed each time.
        i_lst_main_list.setAdapter(new QuestDetailAdapter(this, questData, todo, imageCacheManager));
    }

    @Override
    public void handleButtons(View button)
    {
        super.handleButtons(button);

        if(button.getId() == R.id.i_btn_quest_hint)
        {
            // The hint button's tag must hold an Integer index into conditionList; that index
            // selects which condition's hint is shown.
            Integer position = (Integer)button.getTag();
            QuestM.condition condition = questData.conditionList.get(position);
            final String hint = condition.hint;

            DebugManager.printLog(String.format(Locale.getDefault(), "quest hint[%d] : %s", position, hint));
            // Shows the hint in a notification dialog under the l_hint title, passing 1 as an
            // extra argument to makeBundle.
            if(!isFinishing()) showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_hint), hint, 1));
        }
        else if(button.getId() == R.id.i_btn_tab_left)
        {
            fillSubDetailList(true);
        }
        else if(button.getId() == R.id.i_btn_tab_right)
        {
            fillSubDetailList(false);
        }
        else if(button.getId() == R.id.i_btn_close_detail)
        {
            finish();
            // Applied right after finish so the exit uses the slide transition instead of the
            // default one.
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        else if(button.getId() == R.id.i_btn_dona_clear)
        {
            // The price is compared with the user's total dona. Only a strictly larger price leads
            // to the shortage dialog; e.g. a price of 50 with a total of 50 goes to the confirm
            // dialog.
            if(questData.donaClearValue > PocketColonyDirector.getInstance().getTotalDona())
            {
                // Two-button dialog tagged with REQ_CODE_GO_TO_DONA_SHOP, so that
                // handlePopupButtons can open the shop when the confirm button is pressed.
                Bundle arg = NotificationDialog.makeBundle(getString(R.string.l_notice), getString(R.string.m_dona_shortage), 2, PC_Variables.REQ_CODE_GO_TO_DONA_SHOP);
                String[] buttonNames = {getString(R.string.l_cancel), getString(R.string.l_confirm_2)};
                arg.putStringArray("buttonNames", buttonNames);
                if(!isFinishing()) showDialog(AbstractCommonDialog.DID_NOTIFICATION, arg);
            }
            else
            {
                // Confirm dialog that shows the price and is tagged with
                // REQ_CODE_QUEST_CLEAR_WITH_DONA; the clear request is sent only after the user
                // presses the positive button.
                Bundle arg = NotificationDialog.makeBundle(getString(R.string.l_quest_clear_with_dona), getString(R.string.f_quest_clear_with_dona, questData.donaClearValue), 2, PC_Variables.REQ_CODE_QUEST_CLEAR_WITH_DONA);
                String[] buttonNames = {getString(R.string.l_cancel), getString(R.string.l_confirm_2)};
                arg.putStringArray("buttonNames", buttonNames);
                if(!isFinishing()) showDialog(AbstractCommonDialog.DID_NOTIFICATION, arg);
            }
        }
    }

    @Override
    protected void handlePopupButtons(View button, int dialogType, Object dialogData)
    {
        // Presses are routed by the request code stored in the dialog bundle. Only i_btn_positive
        // acts; every other button, or any other code, does nothing here.
        if(dialogType == PC_Variables.REQ_CODE_GO_TO_DONA_SHOP && button.getId() == R.id.i_btn_positive)
        {
            Intent intent = new Intent(this, DonaShopActivity.class);
            startActivity(intent);
            // This screen is closed after the dona shop is launched, so returning from the shop
            // does not land on this screen again.
            finish();
        }
        else if(dialogType == PC_Variables.REQ_CODE_QUEST_CLEAR_WITH_DONA && button.getId() == R.id.i_btn_positive)
        {
            clearQuestWithDona();
        }
    }

    private void clearQuestWithDona()
    {
        // Sends the current quest id to the donaclear endpoint on a worker thread.
        QuestThread t = new QuestThread("/rpc/quest/donaclear");
        t.addParam("questid", questData.questid);
        t.setCompleteListener(new PocketColonyCompleteListener()
        {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The listener runs off the UI thread, so the overlay is hidden and the
                        // result handled inside runOnUiThread.
                        showLoading(false, "");

                        if (result.isSuccess())
                        {
                            // The shared reply data is processed before finishing, so that
                            // processCommonData sees the result before this screen closes.
                            PocketColonyDirector.getInstance().processCommonData(result);

                            finish();

                            // Broadcasts "activity_finish" after this screen finishes, letting any
                            // receivers registered for that action close as well.
                            sendBroadcast(new Intent("activity_finish"));
                        } else {
                            // Already running on the UI thread here, so the nested runOnUiThread
                            // runs its body at once. It shows the error unless the activity is
                            // finishing.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(!isFinishing()) showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                                }
                            });
                        }
                    }
                });
            }
        });
        t.start();

        showLoading(true, "");
    }

    @Override
    protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... args) {
        // Only ON_QUEST_DOWNLOAD_COMPLETE is handled here: it hides the overlay and fills the
        // screen. Every action, including this one, is then passed on to the parent.
        switch (action) {
            case ON_QUEST_DOWNLOAD_COMPLETE:
                showLoading(false, "");
                fillInQuestData();
                break;
            default:
                break;
        }

        super.onRequestUiAction(action, args);
    }

    /**
     * Fits the title bar, the two close buttons and the nine-piece list background frame. The
     * corners are 22 by 22 design pixels, the bottom pieces are 46 high, and the edges stretch in
     * the other direction.
     */
    void fitBGLayout()
    {
        //		TOP
        fl = (FrameLayout)findViewById(R.id.i_lay_title);
        lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
        // A 120-pixel design height; on a 1080-wide screen this is (int)(1.6875 * 120) = 202
        // pixels.
        lllp.height = (int) ( SCR_WIDTH * 120);
        fl.setLayoutParams(lllp);

        // The title image's own bitmap size is scaled by SCR_WIDTH, so it keeps the proportions of
        // the 640-wide design.
        BitmapDrawable img = (BitmapDrawable)getResources().getDrawable(R.drawable.bgi_title_quest);
        if(img != null)
        {
            iv = (ImageView)findViewById(R.id.metal_header_title);
            iv.setImageDrawable(img);
            Bitmap bmp = img.getBitmap();
            int height = bmp.getHeight();
            int width = bmp.getWidth();
            // Sets the image's top to 10 design pixels and leaves the other position untouched
            // with NONE_PARAM.
            LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, iv, LayoutUtil.NONE_PARAM, (int) (SCR_WIDTH * 10),
                    (int) (SCR_WIDTH * width), (int) (SCR_WIDTH * height));
        }

        btn = (Button) findViewById(R.id.i_btn_close_detail);
        fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
        // Close button is 70 by 74 design pixels; at a scale of 1.6875 the width becomes
        // (int)118.125 = 118 pixels.
        fllp.width = (int) ( SCR_WIDTH * 70  );
        fllp.height = (int) ( SCR_WIDTH * 74  );
        fllp.leftMargin = (int) ( SCR_WIDTH * 18 );
        fllp.topMargin = (int) ( SCR_WIDTH * 10  );
        btn.setLayoutParams(fllp);

        btn = (Button) findViewById(R.id.i_btn_close_all);
        fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
        fllp.width = (int) ( SCR_WIDTH * 72  );
        fllp.height = (int) ( SCR_WIDTH * 78  );
        fllp.leftMargin = (int) ( SCR_WIDTH * 552 );
        fllp.topMargin = (int) ( SCR_WIDTH * 10 );
        btn.setLayoutParams(fllp);

        //		BODY
        ll = (LinearLayout)findViewById(R.id.bg_popuplist);

        // 15-pixel side and bottom margins with no top margin, so the body sits directly under the
        // title bar.
        fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        fllp.setMargins(
                (int)(SCR_WIDTH *  15), 0,
                (int)(SCR_WIDTH *  15), (int)(SCR_WIDTH *  15));
        ll.setLayoutParams(fllp);

        // The corner pieces get both a width and a height; the middle top and bottom pieces get
        // only a height, and the middle sides get only a width, so they can stretch.
        iv = (ImageView)findViewById(R.id.bg_popuplist_lt);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int)( SCR_WIDTH * 22 );
        lllp.height = (int)( SCR_WIDTH * 22  );
        iv.setLayoutParams(lllp);

        iv = (ImageView)findViewById(R.id.bg_popuplist_mt);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.height = (int)( SCR_WIDTH * 22 );
        iv.setLayoutParams(lllp);

        iv = (ImageView)findViewById(R.id.bg_popuplist_rt);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int)( SCR_WIDTH * 22 );
        lllp.height = (int)( SCR_WIDTH * 22  );
        iv.setLayoutParams(lllp);

        iv = (ImageView)findViewById(R.id.bg_popuplist_ml);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int)( SCR_WIDTH * 22 );
        iv.setLayoutParams(lllp);

        iv = (ImageView)findViewById(R.id.bg_popuplist_mr);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int)( SCR_WIDTH * 22 );
        iv.setLayoutParams(lllp);

        iv = (ImageView)findViewById(R.id.bg_popuplist_lb);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int)( SCR_WIDTH * 22 );
        lllp.height = (int)( SCR_WIDTH * 46 );
        iv.setLayoutParams(lllp);

        iv = (ImageView)findViewById(R.id.bg_popuplist_mb);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.height = (int)( SCR_WIDTH * 46 );
        iv.setLayoutParams(lllp);

        iv = (ImageView)findViewById(R.id.bg_popuplist_rb);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int)( SCR_WIDTH * 22 );
        lllp.height = (int)( SCR_WIDTH * 46  );
        iv.setLayoutParams(lllp);
    }

    /**
     * Fits the quest header (NPC icon, name, difficulty, title and time row), the two tabs, the
     * list area and the dona clear button. Every size and margin is a 640-wide design value times
     * SCR_WIDTH, truncated to int.
     */
    void fitLayout()
    {
        // 상단
        fl = (FrameLayout)findViewById(R.id.i_title_detail);
        lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
        // The header block is 284 design pixels tall; the NPC icon (margin 111 + height 166 = 277)
        // fits inside it.
        lllp.height = (int) ( SCR_WIDTH * 284 );
        fl.setLayoutParams(lllp);

        iv = (ImageView)findViewById(R.id.bg_top_questnaiyo);
        fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
        fllp.width = (int)( SCR_WIDTH * 560 );
        fllp.height = (int) ( SCR_WIDTH * 68 );
        fllp.setMargins((int)( SCR_WIDTH * 40 ),(int)( SCR_WIDTH * 22 ),0,0);
        iv.setLayoutParams(fllp);

        tv = (TextView)findViewById(R.id.top_questnaiyo_txt);
        fllp = (FrameLayout.LayoutParams)tv.getLayoutParams();
        fllp.width = (int)( SCR_WIDTH * 560 );
        fllp.height = (int) ( SCR_WIDTH * 68 );
        fllp.setMargins((int)( SCR_WIDTH * 40 ),(int)( SCR_WIDTH * 22 ),0,0);
        tv.setLayoutParams(fllp);
        // Text sizes are given in raw pixels so that they scale by the same factor as the views,
        // not by the device's font density.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ( SCR_WIDTH * 34 ));

        iv = (ImageView)findViewById(R.id.i_img_npc);
        fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
        fllp.width = (int)( SCR_WIDTH * 166 );
        fllp.height = (int) ( SCR_WIDTH * 166 );
        fllp.setMargins((int)( SCR_WIDTH * 40 ),(int)( SCR_WIDTH * 111 ),0,0);
        iv.setLayoutParams(fllp);

        iv = (ImageView)findViewById(R.id.bg_quest_name);
        fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
        fllp.width = (int)( SCR_WIDTH * 230 );
        fllp.height = (int) ( SCR_WIDTH * 40 );
        fllp.setMargins((int)( SCR_WIDTH * 252 ),(int)( SCR_WIDTH * 111 ),0,0);
        iv.setLayoutParams(fllp);

        iv = (ImageView)findViewById(R.id.i_img_quest_difficulty);
        fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
        fllp.width = (int)( SCR_WIDTH * 44 );
        fllp.height = (int) ( SCR_WIDTH * 42 );
        fllp.setMargins((int)( SCR_WIDTH * 240 ),(int)( SCR_WIDTH * 111 ),0,0);
        iv.setLayoutParams(fllp);

        tv = (TextView)findViewById(R.id.i_txt_npc_name);
        fllp = (FrameLayout.LayoutParams)tv.getLayoutParams();
        fllp.width= (int)( SCR_WIDTH * 192 );
        fllp.height= (int)( SCR_WIDTH * 40 );
        fllp.setMargins((int)( SCR_WIDTH * 290 ),(int)( SCR_WIDTH * 111 ),0,0);
        tv.setLayoutParams(fllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ( SCR_WIDTH * 30 ));

        tv = (TextView)findViewById(R.id.i_txt_description);
        fllp = (FrameLayout.LayoutParams)tv.getLayoutParams();
        fllp.width = (int)( SCR_WIDTH * 338  );
        fllp.height = (int) ( SCR_WIDTH * 67  );
        fllp.setMargins((int)( SCR_WIDTH * 244 ),(int)( SCR_WIDTH * 163 ),0,0);
        tv.setLayoutParams(fllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ( SCR_WIDTH * 28  ));

        ll = (LinearLayout)findViewById(R.id.i_lay_time);
        fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        fllp.width = (int)( SCR_WIDTH * 338  );
        fllp.height = (int) ( SCR_WIDTH * 38 );
        fllp.setMargins((int)( SCR_WIDTH * 240 ),(int)( SCR_WIDTH * 240 ),0,0);
        ll.setLayoutParams(fllp);

        tv = (TextView)findViewById(R.id.i_txt_time_till);
        lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
        lllp.width = (int)( SCR_WIDTH * 138 );
        lllp.height = (int)( SCR_WIDTH * 38 );
        lllp.leftMargin = (int)( SCR_WIDTH * 35 );
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ( SCR_WIDTH * 18 ));

        tv = (TextView)findViewById(R.id.i_txt_time_left);
        lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
        lllp.width = (int)( SCR_WIDTH * 157 );
        lllp.height = (int)( SCR_WIDTH * 38 );
        lllp.leftMargin = (int)( SCR_WIDTH * 10 );
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ( SCR_WIDTH * 18 ));

        fl = (FrameLayout)findViewById(R.id.fl_listview);
        lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
        lllp.topMargin = (int) ( SCR_WIDTH * 23 );
        fl.setLayoutParams(lllp);

        btn = (Button)findViewById(R.id.i_btn_tab_left);
        lllp = (LinearLayout.LayoutParams)btn.getLayoutParams();
        lllp.width = (int)( SCR_WIDTH * 284 );
        lllp.height = (int)( SCR_WIDTH * 126 );
        lllp.leftMargin = (int)( SCR_WIDTH * 40  );
        btn.setLayoutParams(lllp);
        // Starts with the left (conditions) tab selected, matching fillInQuestData's first call of
        // fillSubDetailList(true).
        btn.setSelected(true);

        btn = (Button)findViewById(R.id.i_btn_tab_right);
        lllp = (LinearLayout.LayoutParams)btn.getLayoutParams();
        lllp.width = (int)( SCR_WIDTH * 276 );
        lllp.height = (int)( SCR_WIDTH * 126 );
        lllp.rightMargin = (int)( SCR_WIDTH * 40 );
        btn.setLayoutParams(lllp);
        btn.setSelected(false);

        // Bottom padding reserves 60 design pixels under the list area.
        findViewById(R.id.bg_popuplist_2).setPadding(0, 0, 0, (int)(SCR_WIDTH *  60));

        ll = (LinearLayout)findViewById(R.id.fl_listview_bg);
        fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        fllp.leftMargin = (int)( SCR_WIDTH * 40 );
        fllp.rightMargin = (int)( SCR_WIDTH * 40 );
        fllp.topMargin = (int)( SCR_WIDTH * 126 );
        ll.setLayoutParams(fllp);

        iv = (ImageView)findViewById(R.id.i_img_listview_bg_bottom);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.height = (int)( SCR_WIDTH * 26 );
        iv.setLayoutParams(lllp);

        lv = (ListView)findViewById(R.id.i_lst_main_list);
        fllp = (FrameLayout.LayoutParams)lv.getLayoutParams();
        fllp.leftMargin = (int)( SCR_WIDTH * 50 );
        fllp.rightMargin = (int)( SCR_WIDTH * 50 );
        fllp.topMargin = (int)( SCR_WIDTH * 110 );
        lv.setLayoutParams(fllp);

        // A transparent cache hint and no fading edge keep the list's background showing through
        // while it scrolls.
        lv.setCacheColorHint(0);
        lv.setFadingEdgeLength(0);
        lv.setVerticalFadingEdgeEnabled(false);
        // A transparent selector and divider hide the default row highlight and lines; the divider
        // keeps only its height, 6 design pixels, as spacing.
        lv.setSelector(new ColorDrawable(0));
        lv.setDivider(new ColorDrawable(0));
        lv.setDividerHeight((int)( SCR_WIDTH * 6 ));


        btn = (Button) findViewById(R.id.i_btn_dona_clear);
        fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
        fllp.width = (int) ( SCR_WIDTH * 346  );
        fllp.height = (int) ( SCR_WIDTH * 116  );
        fllp.topMargin = (int) ( SCR_WIDTH * 14 );
        fllp.leftMargin = (int) ( SCR_WIDTH * 148 );
        fllp.bottomMargin = (int) ( SCR_WIDTH * 5 );
        btn.setLayoutParams(fllp);

        tv = (TextView)findViewById(R.id.i_txt_btn_dona_clear);
        fllp = (FrameLayout.LayoutParams)tv.getLayoutParams();
        fllp.width = (int) ( SCR_WIDTH * 185  );
        fllp.height = (int) ( SCR_WIDTH * 53  );
        // The price label starts at 280 design pixels, inside the button's span of 148 to 494, so
        // the price text draws over the button.
        fllp.leftMargin = (int) ( SCR_WIDTH * 280 );
        fllp.topMargin = (int) ( SCR_WIDTH * 45 );
        fllp.bottomMargin = (int) ( SCR_WIDTH * 5 );
        tv.setLayoutParams(fllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ( SCR_WIDTH * 34 ));

    }
}
