package jp.elbeza.minime.activity.avatar;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.view.BubbleProgressBarMain;

/**
 * Sizes the room screen's widgets from a 640-pixel-wide design. Each design value is multiplied by
 * the ratio of the real screen width to 640, so the layout keeps its proportions on any width.
 */
public class RoomUIHandler extends AbstractBaseUIHandler {

    private ImageView ivBannerLoginPremium;
    private TextView tvBannerLoginPremium;

    /**
     * Stays 0 until _fitLayout runs. Any size computed from it before then comes out as 0.
     */
    private float SC_FACTOR = 0.0f;

    /**
     * 画面のサイズに合わせてレイアウトを変更する
     */
    private void _fitLayout() {
        // For example, a 1080-pixel-wide screen gives 1080 / 640 = 1.6875, so a 93-unit width
        // becomes (int) 156.9 = 156. The int casts drop fractions, and negatives move toward zero:
        // -8 becomes -13, not -14.
        SC_FACTOR = PC_Variables.getDisplayMetrics(mActivity).screenWidth / 640.0f;

        //左上のショップ、クエスト、図鑑ボタン
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_btn_shop), (int) (SC_FACTOR * 10f), -100000, (int) (SC_FACTOR * 93f), (int) (SC_FACTOR * 103f));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_btn_quest), (int) (SC_FACTOR * 10f), -100000, (int) (SC_FACTOR * 93f), (int) (SC_FACTOR * 103f));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_src_map), (int) (SC_FACTOR * 10f), -100000, (int) (SC_FACTOR * 93f), (int) (SC_FACTOR * 103f));
        // The negative x offset lets the 140-wide event container reach past its left edge. The
        // 130-wide button inside it is sized on the next line.
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_src_fashion_fever), (int) (SC_FACTOR * -8f), (int) (SC_FACTOR * 8f), (int) (SC_FACTOR * 140f), (int) (SC_FACTOR * 170f));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_src_fashion_fever), (int) (SC_FACTOR * 130f), (int) (SC_FACTOR * 170f));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_src_planet_fever), (int) (SC_FACTOR * -8f), (int) (SC_FACTOR * 8f), (int) (SC_FACTOR * 140f), (int) (SC_FACTOR * 170f));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_src_planet_fever), (int) (SC_FACTOR * 130f), (int) (SC_FACTOR * 170f));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_shop), (int) (SC_FACTOR * 85f), (int) (SC_FACTOR * 84f));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_quest), (int) (SC_FACTOR * 85f), (int) (SC_FACTOR * 84f));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_src_map), (int) (SC_FACTOR * 85f), (int) (SC_FACTOR * 84f));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_new_shop), (int) (SC_FACTOR * 52f), (int) (SC_FACTOR * 52f));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_v3_quest_new_count), (int) (SC_FACTOR * 52f), (int) (SC_FACTOR * 52f));

        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.dona_anim), (int) (SC_FACTOR * 6f), (int) (SC_FACTOR * 8f), (int) (SC_FACTOR * 56f), (int) (SC_FACTOR * 46f));


        // -- お知らせ  --//
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,
                findViewById(R.id.i_badge_wish),
                -100000,
                -100000,
                (int) (SC_FACTOR * 0f),
                -100000,
                (int) (SC_FACTOR * 50f),
                (int) (SC_FACTOR * 53f));


        // -- Lvドナ気力バー  --//
        FrameLayout fl = (FrameLayout) findViewById(R.id.i_lay_bar_area);
        fl.setPadding((int) (SC_FACTOR * 7f), (int) (SC_FACTOR * 4f), (int) (SC_FACTOR * 0f), (int) (SC_FACTOR * 2f));

        // The bar backgrounds are sized here. The bars themselves and their labels are placed
        // inside them further down, using offsets in the same design units.
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_bar_level), (int) (SC_FACTOR * 210f), (int) (SC_FACTOR * 74f));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_bar_onaka), (int) (SC_FACTOR * 196f), (int) (SC_FACTOR * 74f));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_bar_dona), (int) (SC_FACTOR * 196f), (int) (SC_FACTOR * 74f));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_bar_dona), (int) (SC_FACTOR * 0f), (int) (SC_FACTOR * 0f), (int) (SC_FACTOR * 0f), 0);


        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.dona_anim), (int) (SC_FACTOR * 6f), (int) (SC_FACTOR * 8f), (int) (SC_FACTOR * 56f), (int) (SC_FACTOR * 46f));
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_energy_plus), (int) (SC_FACTOR * 148f), 0, (int) (SC_FACTOR * 0f), 0, (int) (SC_FACTOR * 66f), (int) (SC_FACTOR * 66f));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_dona_plus), (int) (SC_FACTOR * 66f), (int) (SC_FACTOR * 66f));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_dona_plus), (int) (SC_FACTOR * 145f), (int) (SC_FACTOR * 0f), (int) (SC_FACTOR * 0f), 0);

        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_level_number), (int) (SC_FACTOR * 5f), (int) (SC_FACTOR * -3f), (int) (SC_FACTOR * 60f), (int) (SC_FACTOR * 28f));

        BubbleProgressBarMain levelBar = (BubbleProgressBarMain) findViewById(R.id.i_oth_level);
        // This cast holds only while the level bar's parent is a FrameLayout. Any other parent
        // throws ClassCastException.
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) levelBar.getLayoutParams();
        flp.width = (int) (SC_FACTOR * 127f);
        flp.height = (int) (SC_FACTOR * 29f);
        flp.setMargins((int) (SC_FACTOR * 72f), (int) (SC_FACTOR * -2f), 0, 0);
        levelBar.setLayoutParams(flp);
        // The bar is given the same scaled width as its layout params, so the drawn fill matches
        // the view's width.
        levelBar.setBarWidth(flp.width);

        // サイズを変更
        levelBar.setLeftTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 18f));
        levelBar.setCenterTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 18f));
        levelBar.setRightTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 18f));

        TextView levelDiffTv = (TextView) findViewById(R.id.i_txt_level_diff);
        // COMPLEX_UNIT_PX sets raw pixels. Text therefore scales with screen width, the same way
        // the views do.
        levelDiffTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 20f));
        // The change indicators start hidden. Only their text size is prepared here.
        levelDiffTv.setVisibility(ViewGroup.GONE);

        TextView levelMaxTv = (TextView) findViewById(R.id.i_txt_level_max);
        levelMaxTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 16f));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_level_max), (int) (SC_FACTOR * 74f), (int) (SC_FACTOR * -6f), (int) (SC_FACTOR * 125f), (int) (SC_FACTOR * 25f));


        BubbleProgressBarMain energyBar = (BubbleProgressBarMain) findViewById(R.id.i_oth_energy_bar);
        // This cast has the same FrameLayout-parent requirement as the level bar. The bar width is
        // again copied from the params.
        FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) energyBar.getLayoutParams();
        fllp.width = (int) (SC_FACTOR * 84f);
        fllp.height = (int) (SC_FACTOR * 29f);
        fllp.setMargins((int) (SC_FACTOR * 71f), (int) (SC_FACTOR * -2f), 0, 0);
        energyBar.setLayoutParams(fllp);
        energyBar.setBarWidth(fllp.width);

        // サイズを変更
        energyBar.setLeftTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 18f));
        energyBar.setCenterTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 18f));
        energyBar.setRightTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 18f));

        TextView energyDiffTv = (TextView) findViewById(R.id.i_txt_energy_diff);
        energyDiffTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 20f));
        energyDiffTv.setVisibility(ViewGroup.GONE);

        TextView energyMaxTv = (TextView) findViewById(R.id.i_txt_energy_max);
        energyMaxTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 16f));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_energy_max), (int) (SC_FACTOR * 70f), (int) (SC_FACTOR * -6f), (int) (SC_FACTOR * 83f), (int) (SC_FACTOR * 25f));

        TextView donaTv = (TextView) findViewById(R.id.i_txt_cur_dona);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, donaTv, -100000, (int) (SC_FACTOR * -3f), (int) (SC_FACTOR * 143f), (int) (SC_FACTOR * 30f));
        // The dona text gets a 1-pixel black shadow with a 1-pixel offset.
        donaTv.setShadowLayer(1, 1, 1, Color.BLACK);
        donaTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 22f));

        TextView donaDiffTv = (TextView) findViewById(R.id.i_txt_dona_diff);
        donaDiffTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 24f));
        donaDiffTv.setVisibility(ViewGroup.GONE);


        //トップレベルのボタンレイアウト
        FrameLayout lay_center = (FrameLayout) findViewById(R.id.i_lay_center);
        lay_center.setPadding(0, 0, 0, 0);

        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_oth_option_sub_menu), (int) (SC_FACTOR * 146f), (int) (SC_FACTOR * 590f));
        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist), (int) (SC_FACTOR * 77f), (int) (SC_FACTOR * 78f));
        // The right-side buttons stack at top margins of 100, 183 and 266. Each step is 83 units,
        // which leaves a 5-unit gap between the 78-unit-tall buttons.
        LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist), 0, (int) (SC_FACTOR * 100f), (int) (SC_FACTOR * 10f), 0);
        // Each count badge sits 5 units above its button's top: 95 against 100, and 178 against
        // 183.
        LayoutUtil.setPosition(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist_count), -100000, (int) (SC_FACTOR * 95f));

        TextView visitCountTv = (TextView) findViewById(R.id.i_btn_visitlist_count);
        // The shadow colour is ARGB with alpha 0xff, so it is fully opaque.
        visitCountTv.setShadowLayer(1, 1, 1, 0xff1d7198);
        visitCountTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 22f));

        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist_other), (int) (SC_FACTOR * 77f), (int) (SC_FACTOR * 78f));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist_other), 0, (int) (SC_FACTOR * 183f), (int) (SC_FACTOR * 10f), 0);
        LayoutUtil.setPosition(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist_count_other), -100000, (int) (SC_FACTOR * 178f));

        TextView visitCountOtherTv = (TextView) findViewById(R.id.i_btn_visitlist_count_other);
        visitCountOtherTv.setShadowLayer(1, 1, 1, 0xff1d7198);
        visitCountOtherTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 22f));

        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_tip), (int) (SC_FACTOR * 77f), (int) (SC_FACTOR * 78f));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_tip), 0, (int) (SC_FACTOR * 266f), (int) (SC_FACTOR * 10f), 0);


        // Only this padding is scaled by mFactorSW instead of SC_FACTOR. Changing SC_FACTOR does
        // not move it.
        findViewById(R.id.i_lay_right_button_menu).setPadding((int) (mFactorSW * 0.0), (int) (mFactorSW * 0.0), (int) (mFactorSW * 0.0), (int) (mFactorSW * 235.0));

        //マライア
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_lay_btn_market), -100000, -100000, (int) (SC_FACTOR * 5f), (int) (SC_FACTOR * 0f), (int) (SC_FACTOR * 133f), (int) (SC_FACTOR * 150f));
        // The 126 x 145 button sits inside the 133 x 150 container set on the previous call.
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_market), (int) (SC_FACTOR * 126f), (int) (SC_FACTOR * 145f));

        TextView marketTv = (TextView) findViewById(R.id.i_txt_market_badge);
        marketTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 22f));
        marketTv.setPadding((int) (SC_FACTOR * 4f), 0, (int) (SC_FACTOR * 4f), (int) (SC_FACTOR * 4f));

        //クエストの新着表示
        TextView questTv = (TextView) findViewById(R.id.i_img_v3_quest_new_count);
        questTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 22f));

        // クリスマスイベントボタン
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_lay_btn_xmas), -100000, -100000, (int) (SC_FACTOR * 5f), (int) (SC_FACTOR * 0f), (int) (SC_FACTOR * 133f), (int) (SC_FACTOR * 150f));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_xmas), (int) (SC_FACTOR * 123f), (int) (SC_FACTOR * 127f));

        TextView mapMarkCountTv = (TextView) findViewById(R.id.i_btn_src_map_count);
        mapMarkCountTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 22f));

        // ナナナお知らせ
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_nona_noti_area), -100000, (int) (SC_FACTOR * 57f), (int) (SC_FACTOR * 88f), -100000, (int) (SC_FACTOR * 222f), (int) (SC_FACTOR * 90f));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_banner_rookie), (int) (SC_FACTOR * 216f), (int) (SC_FACTOR * 72f));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_banner_premium), (int) (SC_FACTOR * 216f), (int) (SC_FACTOR * 72f));

        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_banner_all), -100000, -100000, -100000, -100000, (int) (SC_FACTOR * 77f), (int) (SC_FACTOR * 81f));

        ivBannerLoginPremium = (ImageView) findViewById(R.id.i_img_banner_login_premium);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, ivBannerLoginPremium, (int) (SC_FACTOR * 124f), (int) (SC_FACTOR * 90f));
        tvBannerLoginPremium = (TextView) findViewById(R.id.i_txt_banner_login_premium);
        FrameLayout.LayoutParams fllpBannerLoginPremium = (FrameLayout.LayoutParams) tvBannerLoginPremium.getLayoutParams();
        fllpBannerLoginPremium.width = (int) (SC_FACTOR * 92f);
        fllpBannerLoginPremium.height = (int) (SC_FACTOR * 30f);
        fllpBannerLoginPremium.setMargins(0, (int) (SC_FACTOR * 44f), (int) (SC_FACTOR * 16f), 0);
        tvBannerLoginPremium.setLayoutParams(fllpBannerLoginPremium);
        // The int literal 20 is promoted to float, so this matches the other size calls.
        tvBannerLoginPremium.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * 20));

        String backUrl = PC_ItemFolderPolicy.loginBonusTimeBalloon();
        // iconImageManager must be assigned here, before the two event-icon loads below use it.
        iconImageManager = ImageCacheManager.getInstance(mActivity);
        iconImageManager.findFromLocalWithoutCache(backUrl, ivBannerLoginPremium, null);
        // The balloon image is loaded, but the view starts GONE.
        ivBannerLoginPremium.setVisibility(View.GONE);

        ImageView mebius3Iv = (ImageView) findViewById(R.id.i_btn_src_fashion_fever);
        String fashionMebiusEventImgPath = PC_ItemFolderPolicy.mainMenuEventIconBg();
        iconImageManager.findFromLocal(fashionMebiusEventImgPath, mebius3Iv, false);

        ImageView planetFeverIv = (ImageView) findViewById(R.id.i_btn_src_planet_fever);
        String planetFeverEventImgPath = PC_ItemFolderPolicy.mainMenuPlanetEventIconBg();
        iconImageManager.findFromLocal(planetFeverEventImgPath, planetFeverIv, false);

        FrameLayout mainView = (FrameLayout) findViewById(R.id.i_lay_scr_aui_main_view);
        // The main view is made visible only after every size above is applied, so it first
        // appears already scaled.
        mainView.setVisibility(View.VISIBLE);
    }


    /**
     * Re-applies the right-side button margins and badge positions with the same design values as
     * _fitLayout. It computes its own scale, so it works whether or not _fitLayout has set
     * SC_FACTOR. Keep both places' numbers in step.
     */
    private void fitRightSideMenuToNoFB() {
        float scale = PC_Variables.getDisplayMetrics(mActivity).screenWidth / 640.0f;
        // Multiplication order does not change the result: 100 x scale equals SC_FACTOR x 100 for
        // the same screen width.
        LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist), 0, (int) (100f * scale), (int) (scale * 10f), 0);
        LayoutUtil.setPosition(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist_count), -100000, (int) (95f * scale));

        LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist_other), 0, (int) (183f * scale), (int) (scale * 10f), 0);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_tip), 0, (int) (266f * scale), (int) (scale * 10f), 0);
        LayoutUtil.setPosition(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist_count_other), -100000, (int) (178f * scale));
    }
}
