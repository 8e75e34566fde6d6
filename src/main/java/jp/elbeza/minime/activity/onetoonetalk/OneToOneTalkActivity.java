/*
 * Hosts the one-to-one talk screen: a header with edit, cancel, back and close buttons sits above
 * one list container, and the fragment in that container is swapped between the talk thread list,
 * the friend picker and a message list. The fragments report what they show through the listener
 * callbacks this activity implements, and those callbacks decide which header buttons are visible.
 * Edit and cancel are passed to listeners as local broadcasts, and close sends
 * ACTION_CLOSE_ACTIVITY before finishing. Both the hardware back key and the header back button
 * pop the whole fragment back stack down to its first entry. When the director reports that no
 * info exists, onCreate sends the user to CoverActivity and sets up nothing else.
 */
package jp.elbeza.minime.activity.onetoonetalk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.CoverActivity;
import jp.elbeza.minime.activity.IAbsoluteActivity;
import jp.elbeza.minime.activity.onetoonetalk.list.MessageListFragment;
import jp.elbeza.minime.activity.onetoonetalk.list.PoketomoListFragment;
import jp.elbeza.minime.activity.onetoonetalk.list.TalkListAdapter;
import jp.elbeza.minime.activity.onetoonetalk.list.TalkListFragment;
import jp.elbeza.minime.activity.sub.ConnectCheckActivity;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.friend.FriendM;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.utility.Util;

public class OneToOneTalkActivity extends FragmentActivity implements View.OnClickListener,
        TalkListFragment.OnStartTalkButtonClickListener,
        PoketomoListFragment.OnStartOneToOneTalkButtonClickListener,
        TalkListFragment.OnTalkThreadItemClickListener,
        TalkListFragment.OnTalkListEnterListener,
        TalkListFragment.OnLoadTalkListCompleteListener,
        MessageListFragment.OnMessageListEnterListener, IAbsoluteActivity
{
    private static final String TAG = OneToOneTalkActivity.class.getCanonicalName();

    /**
     * Extra key under which newIntent stores the FriendItem; onCreate reads it back on first
     * creation to open that partner's message list directly.
     */
    private static final String BUNDLE_PARAM_USER = "bundle_param_user";

    /**
     * Action sent through LocalBroadcastManager by onCloseButtonClick just before this activity
     * finishes.
     */
    public static final String ACTION_CLOSE_ACTIVITY = OneToOneTalkActivity.class.getCanonicalName()+".ACTION_CLOSE_ACTIVITY";

    /**
     * Required by IAbsoluteActivity; like the other empty overrides below, it does nothing on this
     * screen.
     */
    @Override
    public void loadToMoveToPlanetGalaxy(int targetUserId, String fullName) {
    }
    /**
     * [簡易説明]
     *  1対1TalkActivity生成
     */
    public static Intent newIntent(Context context) {
        final Intent intent = new Intent(context, OneToOneTalkActivity.class);
        // With CLEAR_TOP, an instance already in the task is brought forward and the activities
        // above it are cleared, instead of a second talk screen being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * [簡易説明]
     *  1対1TalkActivity生成
     *  ※このメソッドとnewIntent(Context context)の違いはFriendItemを渡すだけです。
     */
    public static Intent newIntent(Context context, FriendM.FriendItem user)
    {
        final Intent intent = newIntent(context);
        // The item goes in as a Serializable extra, matching the getSerializableExtra cast in
        // onCreate.
        intent.putExtra(BUNDLE_PARAM_USER, user);
        return intent;
    }



    // -------- Operation --------//
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // On this path setContentView is never called and the button fields stay null, so only the
        // lifecycle methods that do not touch them run afterwards.
        if (!PocketColonyDirector.getInstance().checkInfoExists()) {
            Intent intent = new Intent(this, CoverActivity.class);
            startActivity(intent);
            finish();
        } else {

            setContentView(R.layout.activity_onetoone_talk);
            FlurryAgent.logEvent(getString(R.string.f_show_sns1on1));

            findViewById(R.id.close_button).setOnClickListener(this);
            // fitLayout looks views up by id, so it must run after setContentView.
            fitLayout();
            //---------------------------------------------------------------------------------
            // initialize header buttons
            //---------------------------------------------------------------------------------
            // edit button
            mEditButton = (ImageButton) findViewById(R.id.edit_button);
            // when talk list does not exist, edit button should not be editable.
            mEditButton.setVisibility(View.INVISIBLE);
            // All three header buttons start hidden; onLoadTalkListComplete and the enter
            // callbacks reveal the right ones once the fragment knows its state.
            mEditButton.setOnClickListener(this);

            // cancel button
            mCancelButton = (ImageButton) findViewById(R.id.cancel_button);
            mCancelButton.setVisibility(View.INVISIBLE);
            mCancelButton.setOnClickListener(this);

            // back button
            mBackButton = (ImageButton) findViewById(R.id.back_button);
            mBackButton.setVisibility(View.INVISIBLE);
            mBackButton.setOnClickListener(this);

            //---------------------------------------------------------------------------------
            // set up talk list fragment
            //---------------------------------------------------------------------------------

            final FragmentManager fm = getSupportFragmentManager();
            // talk list fragment instance
            Fragment listFragment = fm.findFragmentByTag(TalkListFragment.FRAGMENT_TAG);
            // After recreation the fragment manager restores the tagged fragment itself. It is
            // therefore looked up first and added only when savedInstanceState is null, so no
            // second talk list is stacked on the restored one.
            if (listFragment == null)
                listFragment = TalkListFragment.getInstance();

            // talk list add to fragment
            if (savedInstanceState == null) {
                final FragmentTransaction tran = fm.beginTransaction();
                tran.replace(R.id.list_container, listFragment, TalkListFragment.FRAGMENT_TAG);
                tran.commit();
            }

            //---------------------------------------------------------------------------------
            // start talk thread
            //---------------------------------------------------------------------------------

            final Intent intent = getIntent();
            // Checked only on first creation, so a rotation does not push another message list on
            // top of the restored back stack.
            if (savedInstanceState == null && intent.hasExtra(BUNDLE_PARAM_USER)) {
                FriendM.FriendItem friendItem = (FriendM.FriendItem)intent.getSerializableExtra(BUNDLE_PARAM_USER);
                if (friendItem != null)
                    moveToTalkRoom(friendItem);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        final AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The system stream is muted only while this activity is resumed and unmuted here, so the
        // mute does not outlast the visible screen; background music is paused alongside.
        mgr.setStreamMute(AudioManager.STREAM_SYSTEM, false);

        SoundEffectManager.getInstance().pauseBgm();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Network status is checked on every resume unless this instance is a
        // ConnectCheckActivity.
        if (!ConnectCheckActivity.class.isInstance(this)) {
            Util.checkNetworkStatus(this);
        }

        final AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mgr.setStreamMute(AudioManager.STREAM_SYSTEM, true);
        SoundEffectManager.getInstance().resumeBgm();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Runs only when returning from the stopped state, not on the first start.
        Util.checkMaintenance(this, null);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // SharedPreferencesから1対1トークスレッドの最終更新日時を削除
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = pref.edit();
        // Drops the last-update time that TalkListFragment keeps under this key, so the next time
        // the screen opens there is no stored value left over from this session.
        editor.remove(TalkListFragment.PREF_KEY_LAST_UT);
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        final FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            // Popping inclusively from the first entry removes every entry at once. Example: talk
            // list → friend picker → message list leaves 2 entries, and one back press returns
            // straight to the talk list.
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(0);
            int id = entry.getId();
            fm.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            // With an empty back stack the default handling finishes the activity; unlike the
            // close button, no ACTION_CLOSE_ACTIVITY broadcast is sent.
            super.onBackPressed();
        }
    }

    // ------------------------------//
    // Events / Lifecycle
    // ------------------------------//

    // -------- View.OnClickListener implementation --------//
    @Override
    public void onClick(View v) {
        final SoundEffectManager sfxMgr = SoundEffectManager.getInstance();
        // The click sound plays before dispatch, so it is heard even for an id that matches no
        // case.
        sfxMgr.playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
        final int btnId = v.getId();
        switch (btnId) {
        // edit button
        case R.id.edit_button:
            onEditButtonClick();
            break;
            // cancel button
        case R.id.cancel_button:
            onCancelButtonClick();
            break;
            // back button
        case R.id.back_button:
            onBackButtonClick();
            break;
            // exit button
        case R.id.close_button:
            onCloseButtonClick();
            break;
        }
    }

    // ************************************************************************** //
    // TalkListFragment.OnStartTalkButtonClickListener implementation start
    // ************************************************************************** //
    @Override
    public void onStartTalkButtonClick() {
        mCancelButton.setVisibility(View.INVISIBLE);
        mEditButton.setVisibility(View.INVISIBLE);
        // Only back is visible while the friend picker is shown; edit and cancel apply to the talk
        // list alone.
        mBackButton.setVisibility(View.VISIBLE);

        final FragmentManager fm = getSupportFragmentManager();
        final Fragment poketomoListFragment = PoketomoListFragment.newInstance();
        final FragmentTransaction tran = fm.beginTransaction();
        // The transaction goes on the back stack, so back returns from the picker to the talk
        // list.
        tran.addToBackStack(null);
        tran.replace(R.id.list_container, poketomoListFragment);
        tran.commit();
    }

    // ************************************************************************** //
    // PoketomoListFragment.OnStartOneToOneTalkButtonClickListener implementation
    // start
    // ************************************************************************** //
    @Override
    public void onStartOneToOneTalkButtonClickListener(FriendM.FriendItem selectedPartner)
    {
        moveToTalkRoom(selectedPartner);
    }

    // ************************************************************************** //
    // TalkListFragment.OnTalkThreadItemClickListener implementation start
    // ************************************************************************** //
    @Override
    public void onTalkThreadItemClickListener(FriendM.FriendItem selectedUser, int unreadCount) {
        moveToTalkRoom(selectedUser, unreadCount);
    }

    /* Talk List Event Callback */
    @Override
    public void onTalkListEnter() {
        // Any exception is printed and swallowed, so it never propagates back into the calling
        // fragment.
        try {
            mCancelButton.setVisibility(View.INVISIBLE);
            mEditButton.setVisibility(View.INVISIBLE);
            mBackButton.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageListEnterListener() {
        try {
            mCancelButton.setVisibility(View.INVISIBLE);
            mEditButton.setVisibility(View.INVISIBLE);
            mBackButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onLoadTalkListComplete(int count, TalkListAdapter.Mode editMode) {
        // Edit mode shows cancel and hides edit, and normal mode does the reverse. An empty list
        // hides both afterwards: for example, count 0 in EDIT mode first shows cancel, then hides
        // it again.
        mBackButton.setVisibility(View.INVISIBLE);
        if (editMode == TalkListAdapter.Mode.EDIT) {
            mEditButton.setVisibility(View.INVISIBLE);
            mCancelButton.setVisibility(View.VISIBLE);
        } else {
            mEditButton.setVisibility(View.VISIBLE);
            mCancelButton.setVisibility(View.INVISIBLE);
        }

        if (count == 0) {
            mEditButton.setVisibility(View.INVISIBLE);
            mCancelButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * [簡易説明] 選択した相手とのメッセージ一覧画面へ移動します。
     * [引数]
     *  selectedUser : アイテムクリック時のアイテム情報。
     *  unreadCount : 未読メッセージ数
     */
    private void moveToTalkRoom(FriendM.FriendItem selectedUser, int unreadCount) {
        // Every entry into a message list is logged, whether it comes from the thread list, the
        // picker or the launch intent.
        FlurryAgent.logEvent(getString(R.string.f_show_sns1on1talkview));

        // 戻るボタンを表示
        mCancelButton.setVisibility(View.INVISIBLE);
        mEditButton.setVisibility(View.INVISIBLE);
        mBackButton.setVisibility(View.VISIBLE);

        final FragmentManager fm = getSupportFragmentManager();
        final Fragment messageListFragment = MessageListFragment.newInstance(selectedUser, unreadCount);

        final FragmentTransaction tran = fm.beginTransaction();
        // The entry name is the message list tag, but back handling pops by the id of entry 0, so
        // the name plays no part in returning.
        tran.addToBackStack(MessageListFragment.FRAGMENT_TAG);
        tran.replace(R.id.list_container, messageListFragment, MessageListFragment.FRAGMENT_TAG);
        tran.commit();
    }

    private void moveToTalkRoom(FriendM.FriendItem selectedUser) {
        // Entries from the picker or the launch intent carry no unread count, so 0 is passed.
        moveToTalkRoom(selectedUser, 0);
    }

    @Override
    public void checkCommonMessage() {
    }

    @Override
    public void updateUserPointUI() {
    }

    @Override
    public void showLoading(boolean arg0, String arg1) {
    }

    @Override
    public void loadToMoveToRoom(int targetUserId, String fullName) {
    }

    @Override
    public void onDismissCommonDialog() {
    }

    @Override
    public void fetchAndOpenProfileDialog(int targetUserId, boolean visitRoomFlg) {
    }

    @Override
    public void onDismissDialog() {
    }

    // ------------------------------//
    // Utility
    // ------------------------------//

    /**
     * [簡易説明] 閉じるボタンを押す時の動作。
     */
    private void onCloseButtonClick() {
        // The broadcast is sent before finish(), so receivers hear about the close while this
        // activity still exists.
        final Intent backPressIntent = new Intent(ACTION_CLOSE_ACTIVITY);
        final LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(this);
        mgr.sendBroadcast(backPressIntent);
        finish();
    }

    /**
     * [簡易説明] 編集ボタンを押す時の動作。
     */
    private void onEditButtonClick() {
        // Receivers must register for this exact action string; the header then switches to show
        // cancel in place of edit.
        final Intent editIntent = new Intent("action_edit_button_click");
        final LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(this);
        mgr.sendBroadcast(editIntent);
        mEditButton.setVisibility(View.INVISIBLE);
        mCancelButton.setVisibility(View.VISIBLE);
    }

    /**
     * [簡易説明] キャンセルボタンを押す時の動作。
     */
    private void onCancelButtonClick() {
        // Mirror of onEditButtonClick: broadcasts the cancel action and puts the header back to
        // showing edit.
        final Intent cancelIntent = new Intent("action_cancel_button_click");
        final LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(this);
        mgr.sendBroadcast(cancelIntent);
        mEditButton.setVisibility(View.VISIBLE);
        mCancelButton.setVisibility(View.INVISIBLE);
    }

    /**
     * [簡易説明] 戻るボタンを押す時の動作。バックスタックを最初のエントリまで戻します。
     */
    private void onBackButtonClick() {
        final FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(0);
            int id = entry.getId();
            // Same popping rule as onBackPressed, so the header button and the hardware key both
            // land on the talk list.
            fm.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            // Reached only with an empty back stack, where this pop has nothing to remove, so the
            // activity stays open.
            fm.popBackStack();
        }
    }

    @Override
    public void loadToMoveToPlanet(int targetUserId, String fullName) {
    }

    @Override
    public void loadToMoveToPlanetRandom() {
    }

    /**
     * The header buttons are assigned only on the onCreate path where info exists; the callbacks
     * above change their visibility.
     */
    private ImageButton mEditButton;
    private ImageButton mCancelButton;
    private ImageButton mBackButton;

    private ImageView iv;

    private void fitLayout() {
        // screen width based scaling
        if( PC_Variables.getDisplayMetrics(null) != null){
            // Layout numbers are in a 640-unit-wide design space scaled to the real screen width.
            // Example: a 1080 px wide screen gives 1.6875, so the 122 header becomes 205 after int
            // truncation, and the close button at 552 with width 72 ends at 624, about 1053 px.
            double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;

            LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.l_header), (int) (122 * mFactorSW));
            LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.edit_button), (int) (15 * mFactorSW),(int) (18 * mFactorSW),(int) (120 * mFactorSW),(int) (78 * mFactorSW));
            LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.cancel_button), (int) (15 * mFactorSW),(int) (18 * mFactorSW),(int) (120 * mFactorSW),(int) (78 * mFactorSW));
            LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.back_button), (int) (15 * mFactorSW),(int) (20 * mFactorSW),(int) (70 * mFactorSW),(int) (74 * mFactorSW));
            LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.close_button), (int) (552 * mFactorSW),(int) (10 * mFactorSW),(int) (72 * mFactorSW),(int) (78 * mFactorSW));

            // The title view gets the bitmap's own pixel size times the factor, so it keeps its
            // aspect ratio; its x position is left as NONE_PARAM.
            BitmapDrawable img = (BitmapDrawable) getResources().getDrawable(R.drawable.onetoone_title_1to1);
            Bitmap bmp;
            int height;
            int width;
            if(img!= null){
                iv = (ImageView) findViewById(R.id.title);
                iv.setImageDrawable(img);
                bmp = img.getBitmap();
                height = bmp.getHeight();
                width = bmp.getWidth();
                LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, iv, LayoutUtil.NONE_PARAM,(int) (10 * mFactorSW), (int) (width * mFactorSW),(int) (height * mFactorSW));
            }

            LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.l_content), (int) (15 * mFactorSW), LayoutUtil.NONE_PARAM, (int) (15 * mFactorSW), (int) (15 * mFactorSW));

            // Sets the pieces of the frame around the list: 22 units thick on the top and sides
            // and 46 at the bottom, with NONE_PARAM leaving the stretched dimension of each edge
            // piece untouched.
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_list_lt), (int) (22 * mFactorSW), (int) (22 * mFactorSW));
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_list_mt), LayoutUtil.NONE_PARAM, (int) (22 * mFactorSW));
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_list_rt), (int) (22 * mFactorSW), (int) (22 * mFactorSW));
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_list_ml), (int) (22 * mFactorSW), LayoutUtil.NONE_PARAM);
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_list_mr), (int) (22 * mFactorSW), LayoutUtil.NONE_PARAM);
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_list_lb), (int) (22 * mFactorSW), (int) (46 * mFactorSW));
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_list_mb), LayoutUtil.NONE_PARAM, (int) (46 * mFactorSW));
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_list_rb), (int) (22 * mFactorSW), (int) (46 * mFactorSW));
        }
    }

}
