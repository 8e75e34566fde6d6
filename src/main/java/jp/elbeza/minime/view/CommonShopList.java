/*
 * Builds a vertical shop panel from top to bottom: an inflated top menu, a tinted pane with a
 * paging list and a group list, one or two paging lists chosen by a styleable flag, and an
 * inflated bottom menu. The action, present and delete-coordination buttons share one handler. It
 * plays a click sound and passes the view id to a registered listener. A posted runnable sizes the
 * buttons and the status text as fractions of the screen width. It is posted again when the action
 * button background changes. The panel can also show a status message that rises, fades in and
 * later fades out, play a down-and-up slide that calls back at its midpoint, and hand out cached
 * lists of placeholder items.
 */
package jp.elbeza.minime.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.adapter.ShopItemsAdapter;
import jp.elbeza.minime.utility.SoundEffectManager;

/**
 * Minime共通ショップリスト
 */
public class CommonShopList extends LinearLayout {

    /**
     * The status text size is screen width × 0.039 × 0.9 px, so a width of 1080 gives 37.9, which
     * is cast to 37.
     */
    private static final double FONT_RATE = 0.039;

    /**
     * 単一リスト指定の属性インデックス
     */
    private final int ATTR_IS_SINGLE = 0;

    /**購入*/
    public static final int ACTION_BUY = 1;
    /**登録する*/
    public static final int ACTION_SAVE = 2;
    /**着けてみる*/
    public static final int ACTION_UERU = 3;

    /**
     * Decides the action button width rule in relayout. The default 0 matches no case, so the
     * width from the layout XML is kept.
     */
    private int actionMode = 0;

    /**
     * ボタン類のイベントリスナ
     */
    public static interface OnButtonClickListener {
        /**
         * ボタンをクリックした時のコールバック。
         *
         * @param id ID
         */
        public void onButtonClicked(int id);
    }

    /**
     * ショップリスト表示のアニメーション状態変化コールバック
     */
    public static interface ShopListAnimateListener {
        /**
         * 表示の内容が入れ替わったタイミングで呼ばれます。
         */
        public void onChange();
    }

    /**
     * 上側/シングルのリストビュー
     */
    private PagingListView top;
    /**
     * 下側のリストビュー
     */
    private PagingListView bottom;

    /**
     * グループのリストビュー
     */
    private PagingListView group;

    /**ドネーション重ね着けの注意 */
    private TextView donaSubWarning;

    /**
     * ボタンのイベントを処理する人です。
     */
    private OnButtonClickListener mOnButtonClickListener;
    /**
     * Cache indexed by line × itemsPerLine − 1, with length 2 × itemsPerLine, so only line values
     * 1 and 2 fit inside the array.
     */
    private ArrayList<ShopItemsAdapter.ShopItemsListVo>[] loadingList;


    /**
     * Children stack vertically in the order they are added: top menu, list pane, single or double
     * list, bottom menu.
     */
    public CommonShopList(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Index 0 of the styleable is the single-list flag. When it is absent the panel is built
        // in two-list mode.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CommonShopList);
        boolean isSingle = false;
        if (ta != null) {
            isSingle = ta.getBoolean(ATTR_IS_SINGLE, false);
        }

        setOrientation(VERTICAL);

        // Inflated with a null parent, so its sizing comes only from lp_top_menu.
        final View top_menu = LayoutInflater.from(context).inflate(R.layout.cmp_common_shop_top_menu, null);
        final LayoutParams lp_top_menu = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(top_menu, lp_top_menu);

        final LinearLayout list_base_pane = new LinearLayout(context);
        final int padding_size = 0;
        // scaledDensity × 1.2, truncated to an int, so a scaledDensity of 3.0 gives 3.6 and then 3
        // px.
        final int padding_bottom = (int) (padding_size + (PC_Variables.displayMetrics.scaledDensity * 1.2f));
        list_base_pane.setPadding(padding_size, padding_size, padding_size, padding_bottom);
        DebugManager.printLog("debug03", "top pad " + padding_size);
        DebugManager.printLog("debug03", "btn pad " + padding_bottom);

        list_base_pane.setBackgroundColor(Color.parseColor("#F2E0D2"));
        list_base_pane.setOrientation(VERTICAL);

        final PagingListView top_list = new PagingListView(context);
        final LayoutParams lp_top_list = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        list_base_pane.addView(top_list, lp_top_list);

        FrameLayout group_pane = new FrameLayout(context);
        LayoutParams lp_group_area = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Top and bottom margins use the same truncated scaledDensity × 1.2 as the pane's bottom
        // padding.
        lp_group_area.topMargin = (int) (padding_size + (PC_Variables.displayMetrics.scaledDensity * 1.2f));
        lp_group_area.bottomMargin = (int) (padding_size + (PC_Variables.displayMetrics.scaledDensity * 1.2f));
        list_base_pane.addView(group_pane, lp_group_area);

        // Kept in a field so that getGroupListView can return it.
        group = new PagingListView(context);
        FrameLayout.LayoutParams lp_group = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        group_pane.addView(group, lp_group);

        // 対象リストは単一リストと2つ並びを選択可能
        final LayoutParams lp_center = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        addView(list_base_pane, lp_center);
        // In single mode only top is assigned, so bottom stays null and getBottomListView returns
        // null.
        if (isSingle) {
            addView(getSingleList(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else {
            addView(getDoubleList(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Both menus must be attached before the findViewById calls below, because those lookups
        // search this view's children.
        final View bottom_menu = LayoutInflater.from(context).inflate(R.layout.cmp_common_shop_bottom_menu, null);

        final LayoutParams lp_bottom_menu = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(bottom_menu, lp_bottom_menu);

        // These three buttons share buttonClicker. setActionClickListener can later replace the
        // handler on the action button only.
        findViewById(R.id.i_btn_action).setOnClickListener(buttonClicker);
        findViewById(R.id.i_btn_present).setOnClickListener(buttonClicker);
        findViewById(R.id.i_btn_delete_coordination).setOnClickListener(buttonClicker);

        // ボタンとテキストのサイズ調整
        post(relayout);

        // Returns the TypedArray to the framework once isSingle has been read.
        ta.recycle();
    }

    /**
     * 単一リストオブジェクト取得
     */
    private View getSingleList(final Context context) {
        // Creates only top and places it on a white pane.
        LinearLayout list_area = new LinearLayout(context);
        int padding_size = 0;
        list_area.setPadding(padding_size, padding_size, padding_size, padding_size);
        list_area.setBackgroundResource(R.color.c_ffffff);
        list_area.setOrientation(VERTICAL);
        top = new PagingListView(context);

        final LayoutParams lp_top = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        list_area.addView(top, lp_top);
        return list_area;
    }

    /**
     * ２つ並びリストを取得
     */
    private View getDoubleList(final Context context) {
        // Places top and then bottom vertically inside an inner layout, which sits inside the
        // white outer pane.
        final LinearLayout list_area = new LinearLayout(context);
        final int padding_size = 0;
        list_area.setPadding(padding_size, padding_size, padding_size, padding_size);
        list_area.setBackgroundResource(R.color.c_ffffff);
        list_area.setOrientation(VERTICAL);

        final LinearLayout list_area2 = new LinearLayout(context);
        list_area2.setOrientation(VERTICAL);
        list_area.addView(list_area2, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        top = new PagingListView(context);
        final LayoutParams lp_top = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        list_area2.addView(top, lp_top);

        bottom = new PagingListView(context);
        final LayoutParams lp_bottom = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        list_area2.addView(bottom, lp_bottom);

        return list_area;
    }

    /**
     * 上位のリストビューを取得
     */
    public PagingListView getTopListView() {
        return top;
    }

    /**
     * 下側のリストビューを返します。
     */
    public PagingListView getBottomListView() {
        // Returns null when the panel was built in single mode.
        return bottom;
    }

    public PagingListView getGroupListView() {
        return group;
    }

    /**
     * アクションボタンの背景に別の画像を設定します。
     *
     * @param id ドローブルのID
     */
    public void setActionButtonBackground(final int id) {
        ((Button) findViewById(R.id.i_btn_action)).setBackgroundResource(id);
        // ボタンとテキストのサイズ調整
        post(relayout);
    }

    /**
     * ボタン表示用のテキストにアイコン画像を表示します。
     *
     * @param resId
     */
    public void setDisplayTextIcon(final int resId) {

    }


    /**
     * ボタン表示用のテキストを設定します。
     *
     * @param message
     */
    public void setDisplayText(final String message) {
        // A null or empty message is ignored, and the text view keeps whatever state it had.
        if (!TextUtils.isEmpty(message)) {
            // The animation set is built once and reused for each later message. Passing false
            // lets each child keep its own interpolator.
            if (riseAndDisappear == null) {
                riseAndDisappear = new AnimationSet(false);
                // Type 0 is Animation.ABSOLUTE. The text moves from 20 px below its place up to
                // its place over 300 ms.
                TranslateAnimation slideAnimation = new TranslateAnimation(0, 0f, 0, 0f, 0, 20f, 0, 0f);
                slideAnimation.setDuration(300);
                riseAndDisappear.addAnimation(slideAnimation);

                // Runs at the same time as the slide, so the text rises while it fades in.
                AlphaAnimation fadeInAnimation = new AlphaAnimation(0f, 1f);
                fadeInAnimation.setDuration(300);
                riseAndDisappear.addAnimation(fadeInAnimation);

                AlphaAnimation fadeOutAnimation = new AlphaAnimation(1f, 0f);
                fadeOutAnimation.setDuration(300);
                // The fade-out starts 2000 ms after the set starts and ends at 2300 ms. When it
                // reports its end, the text view is set to GONE.
                fadeOutAnimation.setStartOffset(2000);
                fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(final Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(final Animation animation) {
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        ((TextView) findViewById(R.id.i_txt_disp)).setVisibility(View.GONE);
                    }
                });
                riseAndDisappear.addAnimation(fadeOutAnimation);
            }
            ((TextView) findViewById(R.id.i_txt_disp)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.i_txt_disp)).setText("  " + message);
            ((TextView) findViewById(R.id.i_txt_disp)).startAnimation(riseAndDisappear);
        }
    }

    /**
     * Stays null until the first non-empty message reaches setDisplayText(String).
     */
    private AnimationSet riseAndDisappear = null;

    /**
     * ボタン表示用のテキストを設定します。
     *
     * @param resId
     */
    public void setDisplayText(final int resId) {
        ((TextView) findViewById(R.id.i_txt_disp)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.i_txt_disp)).setText(resId);
    }

    /**
     * 指定したボタンを隠します。
     *
     * @param id
     */
    public void hideButton(final int id) {
        // Only a VISIBLE view is changed. It becomes INVISIBLE and keeps its space, and a GONE
        // view stays GONE.
        final View v = findViewById(id);
        if (v != null && v.getVisibility() == View.VISIBLE) {
            v.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 指定したボタンを隠します。
     *
     * @param id
     */
    public void hideButtonCompletely(final int id) {
        // GONE removes the view from the layout, so the views around it move into its space.
        final View v = findViewById(id);
        if (v != null) {
            v.setVisibility(View.GONE);
        }

    }

    /**
     * 指定したボタンを表示します。
     *
     * @param id
     */
    public void showButton(final int id) {
        final View v = findViewById(id);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 指定したボタンの背景のアルファ値を変更します。
     *
     * @param id
     * @param alpha
     */
    @SuppressWarnings("deprecation")
    public void setAlphaButton(final int id, final int alpha) {
        // mutate gives this view its own drawable state, so other views using the same resource
        // keep their alpha, which ranges from 0 to 255. The view is VISIBLE after this call even
        // if it was hidden before.
        final View v = findViewById(id);
        if (v != null) {
            hideButton(id);
            v.getBackground().mutate().setAlpha(alpha);
            showButton(id);

        }
    }

    /**
     * ボタンのイベントリスナを設定します。
     */
    public void setButtonClickListener(final OnButtonClickListener l) {
        // Null is allowed. Clicks on the shared buttons then only play the sound.
        mOnButtonClickListener = l;
    }

    private final OnClickListener buttonClicker = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            // タッチ音を鳴らす。
            SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);

            // The listener receives the clicked view's id, so it tells the buttons apart by id.
            if (mOnButtonClickListener != null) {
                mOnButtonClickListener.onButtonClicked(v.getId());
            }
        }
    };

    /**
     * Each button's parent must be a FrameLayout, because its layout params are cast to
     * FrameLayout.LayoutParams. For example, w = 720 makes the action button 346 × 101 px with 7
     * px vertical margins.
     */
    private final Runnable relayout = new Runnable() {

        @Override
        public void run() {
            // 画面幅に合わせてボタンとテキストのサイズを調整する

            final int w = PC_Variables.getDisplayMetrics(null).screenWidth;
            FrameLayout.LayoutParams lp;
            Button btn = (Button) findViewById(R.id.i_btn_action);
            lp = (FrameLayout.LayoutParams) btn.getLayoutParams();

            // All three action modes give the same width, w × 0.4812. Any other mode leaves the
            // width as it is.
            switch(actionMode){
                case ACTION_BUY:
                case ACTION_SAVE:
                    lp.width = (int) (PC_Variables.getDisplayMetrics(null).screenWidth * 0.4812);
                    break;
                case ACTION_UERU:
                    lp.width = (int) (PC_Variables.getDisplayMetrics(null).screenWidth * 0.4812);
                    break;
            }

            lp.height = (int) (PC_Variables.getDisplayMetrics(null).screenWidth * 0.1406);
            lp.setMargins(0, (int) (w * 0.01), 0, (int) (w * 0.01));
            btn.setLayoutParams(lp);

            // The shop button at w = 720 is 207 × 76 px with 10 px right and bottom margins.
            btn = (Button) findViewById(R.id.i_btn_shop);
            lp = (FrameLayout.LayoutParams) btn.getLayoutParams();
            lp.width = (int) (w * 0.2875);
            lp.height = (int) (w * 0.1062);
            lp.setMargins(0, 0, (int) (w * 0.015), (int) (w * 0.015));
            btn.setLayoutParams(lp);

            // The remaining small buttons share the size w × 0.1937 by w × 0.1406 and differ only
            // in their margins.
            btn = (Button) findViewById(R.id.i_btn_present);
            lp = (FrameLayout.LayoutParams) btn.getLayoutParams();
            lp.width = (int) (w * 0.1937);
            lp.height = (int) (w * 0.1406);
            lp.setMargins((int) (w * 0.02), (int) (w * 0.01), (int) (w * 0.005), (int) (w * 0.01));
            btn.setLayoutParams(lp);

            btn = (Button) findViewById(R.id.i_btn_delete_coordination);
            lp = (FrameLayout.LayoutParams) btn.getLayoutParams();
            lp.width = (int) (w * 0.1937);
            lp.height = (int) (w * 0.1406);
            lp.setMargins((int) (w * 0.02), (int) (w * 0.01), (int) (w * 0.01), (int) (w * 0.01));
            btn.setLayoutParams(lp);

            btn = (Button) findViewById(R.id.i_btn_gacha_collection);
            lp = (FrameLayout.LayoutParams) btn.getLayoutParams();
            lp.width = (int) (w * 0.1937);
            lp.height = (int) (w * 0.1406);
            lp.setMargins((int) (w * 0.02), (int) (w * 0.01), (int) (w * 0.01), (int) (w * 0.01));
            btn.setLayoutParams(lp);

            btn = (Button) findViewById(R.id.i_btn_reset);
            lp = (FrameLayout.LayoutParams) btn.getLayoutParams();
            lp.width = (int) (w * 0.1937);
            lp.height = (int) (w * 0.1406);
            lp.setMargins((int) (w * 0.01), (int) (w * 0.01), (int) (w * 0.02), (int) (w * 0.01));
            btn.setLayoutParams(lp);

            btn = (Button) findViewById(R.id.i_btn_rollback);
            lp = (FrameLayout.LayoutParams) btn.getLayoutParams();
            lp.width = (int) (w * 0.1937);
            lp.height = (int) (w * 0.1406);
            lp.setMargins((int) (w * 0.01), (int) (w * 0.01), (int) (w * 0.02), (int) (w * 0.01));
            btn.setLayoutParams(lp);

            final TextView txt = (TextView) findViewById(R.id.i_txt_disp);
            // COMPLEX_UNIT_PX makes the size exact pixels, so the text scales with the screen
            // width and not with the font-scale setting.
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (PC_Variables.getDisplayMetrics(null).screenWidth * FONT_RATE * 0.9));

            lp = (FrameLayout.LayoutParams) txt.getLayoutParams();
            lp.width = (int) (w * 0.5718);
            lp.height = (int) (w * 0.0625);
            lp.setMargins((int) (w * 0.02), 0, 0, 0);
            txt.setLayoutParams(lp);
        }
    };

    public ArrayList<ShopItemsAdapter.ShopItemsListVo> getLoadingList(final int line) {
        if (loadingList == null) {
            loadingList = new ArrayList[PC_Variables.commonShopItemsPerLine * 2];
        }
        final int index = line * PC_Variables.commonShopItemsPerLine - 1;
        if (loadingList[index] == null) {
            loadingList[index] = new ArrayList<ShopItemsAdapter.ShopItemsListVo>();
            for (int i = 0; i < line * PC_Variables.commonShopItemsPerLine; i++) {
                loadingList[index].add(new ShopItemsAdapter.ShopItemsListVo());
            }
        }
        return loadingList[index];
    }

    /**
     * Null puts back the shared handler, with its sound and listener. Any other listener replaces
     * it, so the click sound plays only if that listener plays it.
     */
    public void setActionClickListener(final View.OnClickListener l) {
        if (l == null) {
            findViewById(R.id.i_btn_action).setOnClickListener(buttonClicker);
        } else {
            findViewById(R.id.i_btn_action).setOnClickListener(l);
        }
    }

    /**
     * Slides the whole panel down by its current height and back, in two 300 ms legs. The reversed
     * repeat fires onAnimationRepeat once at the lowest point, where onChange lets callers swap
     * the contents before they slide back up. If the panel has no height yet, nothing moves.
     */
    public void animateShopListDownUp(final ShopListAnimateListener event) {

        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,
                0f, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, getHeight());
        animation.setDuration(300);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                event.onChange();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        startAnimation(animation);

    }

    // 購入エリア内のドネーション重ね着け警告
    public void showBuyDonaWarning(boolean isShow) {

        if (isShow) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) donaSubWarning.getLayoutParams();
            // Integer division, so a panel 1001 px wide gives 4004 / 5, which is 800 px.
            lp.width = (getWidth() * 4) / 5;
            donaSubWarning.setLayoutParams(lp);
            donaSubWarning.setVisibility(View.VISIBLE);
        } else {
            donaSubWarning.setVisibility(View.GONE);
        }

    }
    /**
     * Read only when relayout runs, so a new mode changes the button width at the next relayout,
     * for example after setActionButtonBackground.
     */
    public void setActionMode(int mode){
        actionMode = mode;
    }
}
