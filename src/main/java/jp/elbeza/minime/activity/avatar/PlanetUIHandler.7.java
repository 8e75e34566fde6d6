package jp.elbeza.minime.activity.avatar;

import android.view.View;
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
 * Sizes and places the main-screen widgets from fixed design values, scaled to the current screen
 * width.
 */
public class PlanetUIHandler extends AbstractBaseUIHandler {

	private ImageView ivBannerLoginPremium;
	private TextView tvBannerLoginPremium;

	/**
	 * Holds screen width divided by the 640-unit design width. It stays 0 until _fitLayout runs,
	 * so any value scaled with it before then is 0.
	 */
	private float SC_FACTOR = 0f;


	/** レイアウトの調整 */
	private void _fitLayout() {
		// デバイスの画面幅（スクリーン座標）を取得,ここから比例計算で各ui類のサイズ決める
		SC_FACTOR = PC_Variables.getDisplayMetrics(mActivity).screenWidth / 640f;

		// ショップ	クエスト	マップ
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_btn_shop), (int) (10 * SC_FACTOR), -100000, (int) (93f * SC_FACTOR), (int) (103f * SC_FACTOR));
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_btn_quest), (int) (10 * SC_FACTOR), -100000, (int) (93f * SC_FACTOR), (int) (103f * SC_FACTOR));
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_src_map), (int) (10 * SC_FACTOR), -100000, (int) (93f * SC_FACTOR), (int) (103f * SC_FACTOR));

		// The negative left offset pulls the 140-wide container outward. The 130-wide button
		// inside keeps 10 units of slack.
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_src_fashion_fever), (int) (-8 * SC_FACTOR), (int) (8 * SC_FACTOR), (int) (140f * SC_FACTOR), (int) (170f * SC_FACTOR));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_src_fashion_fever), (int) (130f * SC_FACTOR), (int) (170f * SC_FACTOR));
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_src_planet_fever), (int) (-8 * SC_FACTOR), (int) (8 * SC_FACTOR), (int) (140f * SC_FACTOR), (int) (170f * SC_FACTOR));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_src_planet_fever), (int) (130f * SC_FACTOR), (int) (170f * SC_FACTOR));

		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_shop), (int) (85f * SC_FACTOR), (int) (84f * SC_FACTOR));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_quest), (int) (85f * SC_FACTOR), (int) (84f * SC_FACTOR));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_src_map), (int) (85f * SC_FACTOR), (int) (84f * SC_FACTOR));

		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_new_shop), (int) (52f * SC_FACTOR), (int) (52f * SC_FACTOR));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_v3_quest_new_count), (int) (52f * SC_FACTOR), (int) (52f * SC_FACTOR));

		// (int)(0f * SC_FACTOR) is always 0 regardless of screen size.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_badge_wish), -100000, -100000, (int) (0f * SC_FACTOR), -100000, (int) (50f * SC_FACTOR), (int) (53f * SC_FACTOR));

		// ヘッダーバー
		{
			FrameLayout fl = (FrameLayout) findViewById(R.id.i_lay_bar_area);
			fl.setPadding((int) (7 * SC_FACTOR), (int) (4 * SC_FACTOR), (int) (0 * SC_FACTOR), (int) (2 * SC_FACTOR));

			LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_bar_level), (int) (210f * SC_FACTOR), (int) (74f * SC_FACTOR));

			LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_bar_onaka), (int) (196f * SC_FACTOR), (int) (74f * SC_FACTOR));
			LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_bar_dona), (int) (196f * SC_FACTOR), (int) (74f * SC_FACTOR));
			LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_bar_dona), (int) (0 * SC_FACTOR), (int) (0 * SC_FACTOR), (int) (0 * SC_FACTOR), 0);

			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.dona_anim), (int) (6f * SC_FACTOR), (int) (8f * SC_FACTOR), (int) (56f * SC_FACTOR), (int) (46f * SC_FACTOR));

			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_energy_plus),
					(int) (148f * SC_FACTOR), 0, (int) (0f * SC_FACTOR), 0, (int) (66f * SC_FACTOR), (int) (66f * SC_FACTOR));

			LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_dona_plus), (int) (66f * SC_FACTOR), (int) (66f * SC_FACTOR));
			LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_dona_plus), (int) (145f * SC_FACTOR), (int) (0f * SC_FACTOR), (int) (0f * SC_FACTOR), 0);

			// level
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_level_number), (int) (5f * SC_FACTOR), (int) (-3f * SC_FACTOR), (int) (60f * SC_FACTOR), (int) (28f * SC_FACTOR));
			BubbleProgressBarMain bpb = (BubbleProgressBarMain) findViewById(R.id.i_oth_level);
			{
				// The cast assumes the bar's parent is a FrameLayout. Any other parent throws
				// ClassCastException here.
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bpb.getLayoutParams();
				lp.width = (int) (127f * SC_FACTOR);
				lp.height = (int) (29f * SC_FACTOR);
				lp.setMargins((int) (72f * SC_FACTOR), (int) (-2 * SC_FACTOR), 0, 0);
				bpb.setLayoutParams(lp);
				// The bar is told the same scaled width just written to its layout params. Keep
				// the two in step if the width changes.
				bpb.setBarWidth(lp.width);
				bpb.setLeftTextSize(0, (int) (18f * SC_FACTOR));
				bpb.setCenterTextSize(0, (int) (18f * SC_FACTOR));
				bpb.setRightTextSize(0, (int) (18f * SC_FACTOR));
			}
			TextView tv;
			tv = (TextView) findViewById(R.id.i_txt_level_diff);
			// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is raw pixels already scaled by
			// SC_FACTOR. Switching to sp would scale it a second time.
			tv.setTextSize(0, (int) (20f * SC_FACTOR));
			// Change indicators start hidden. Only their text size is prepared here.
			tv.setVisibility(View.GONE);
			tv = (TextView) findViewById(R.id.i_txt_level_max);
			tv.setTextSize(0, (int) (16f * SC_FACTOR));
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_level_max), (int) (74f * SC_FACTOR), (int) (-6f * SC_FACTOR), (int) (125F * SC_FACTOR), (int) (25f * SC_FACTOR));

			// onaka
			bpb = (BubbleProgressBarMain) findViewById(R.id.i_oth_energy_bar);
			{
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bpb.getLayoutParams();
				lp.width = (int) (84f * SC_FACTOR);
				lp.height = (int) (29f * SC_FACTOR);
				lp.setMargins((int) (71f * SC_FACTOR), (int) (-2 * SC_FACTOR), 0, 0);
				bpb.setLayoutParams(lp);
				bpb.setBarWidth(lp.width);
				bpb.setLeftTextSize(0, (int) (18f * SC_FACTOR));
				bpb.setCenterTextSize(0, (int) (18f * SC_FACTOR));
				bpb.setRightTextSize(0, (int) (18f * SC_FACTOR));
			}
			tv = (TextView) findViewById(R.id.i_txt_energy_diff);
			tv.setTextSize(0, (int) (20f * SC_FACTOR));
			tv.setVisibility(View.GONE);
			tv = (TextView) findViewById(R.id.i_txt_energy_max);
			tv.setTextSize(0, (int) (16f * SC_FACTOR));
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_energy_max), (int) (70f * SC_FACTOR), (int) (-6f * SC_FACTOR), (int) (83F * SC_FACTOR), (int) (25f * SC_FACTOR));

			// dona
			tv = (TextView) findViewById(R.id.i_txt_cur_dona);
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, tv, -100000, (int) (-3 * SC_FACTOR), (int) (143f * SC_FACTOR), (int) (30f * SC_FACTOR));
			// A 1-pixel opaque black shadow, offset down and to the right, keeps the currency text
			// readable.
			tv.setShadowLayer(1f, 1f, 1f, 0xFF000000);
			tv.setTextSize(0, (int) (22f * SC_FACTOR));
			tv = (TextView) findViewById(R.id.i_txt_dona_diff);
			tv.setTextSize(0, (int) (24f * SC_FACTOR));
			tv.setVisibility(View.GONE);
		}

		{
			FrameLayout fl = (FrameLayout) findViewById(R.id.i_lay_center);
			fl.setPadding(0, 0, 0, 0);
		}

		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_oth_option_sub_menu), (int) (146f * SC_FACTOR), (int) (590f * SC_FACTOR));

		// ボタン訪問リスト
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist), (int) (77f * SC_FACTOR), (int) (78f * SC_FACTOR));
		// The right-side buttons are 78 units tall, with top margins of 100, 183 and 266. Each
		// step is 83 units, leaving a 5-unit gap between buttons.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist), 0, (int) (100f * SC_FACTOR), (int) (10f * SC_FACTOR), 0);
		// The count badge sits 5 design units above its button (95 against 100).
		LayoutUtil.setPosition(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist_count), -100000, (int) (95f * SC_FACTOR));
		{
			TextView tv = (TextView) findViewById(R.id.i_btn_visitlist_count);
			tv.setShadowLayer(1f, 1f, 1f, 0xFF1D7198);
			tv.setTextSize(0, (int) (22f * SC_FACTOR));
		}
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist_other), (int) (77f * SC_FACTOR), (int) (78f * SC_FACTOR));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist_other), 0, (int) (183f * SC_FACTOR), (int) (10f * SC_FACTOR), 0);
		// Same offset as the first badge: 178 is 5 units above the button's 183 margin.
		LayoutUtil.setPosition(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist_count_other), -100000, (int) (178f * SC_FACTOR));
		{
			TextView tv = (TextView) findViewById(R.id.i_btn_visitlist_count_other);
			tv.setShadowLayer(1f, 1f, 1f, 0xFF1D7198);
			tv.setTextSize(0, (int) (22f * SC_FACTOR));
		}
		// ボタンお知らせ
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_tip), (int) (77f * SC_FACTOR), (int) (78f * SC_FACTOR));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_tip), 0, (int) (266f * SC_FACTOR), (int) (10f * SC_FACTOR), 0);

		// Only the bottom padding is nonzero. It is scaled by mFactorSW from the base handler, not
		// by SC_FACTOR.
		findViewById(R.id.i_lay_right_button_menu).setPadding((int) (0.0 * mFactorSW), (int) (0.0 * mFactorSW), (int) (0.0 * mFactorSW), (int) (235.0 * mFactorSW));

		// ボタンマーケット
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_lay_btn_market),
				-100000, -100000, (int) (5f * SC_FACTOR), (int) (0f * SC_FACTOR), (int) (133f * SC_FACTOR), (int) (150f * SC_FACTOR));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_market), (int) (126f * SC_FACTOR), (int) (145f * SC_FACTOR));
		{
			TextView tv = (TextView) findViewById(R.id.i_txt_market_badge);
			tv.setTextSize(0, (int) (22f * SC_FACTOR));
			tv.setPadding((int) (4f * SC_FACTOR), 0, (int) (4f * SC_FACTOR), (int) (4f * SC_FACTOR));
		}

		// ボタンクリスマス
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_lay_btn_xmas),
				-100000, -100000, (int) (5f * SC_FACTOR), (int) (0f * SC_FACTOR), (int) (133f * SC_FACTOR), (int) (150f * SC_FACTOR));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_xmas), (int) (123f * SC_FACTOR), (int) (127f * SC_FACTOR));

		((TextView) findViewById(R.id.i_img_v3_quest_new_count)).setTextSize(0, (int) (22f * SC_FACTOR));
		((TextView) findViewById(R.id.i_btn_src_map_count)).setTextSize(0, (int) (22f * SC_FACTOR));

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_nona_noti_area),
				-100000, (int) (57f * SC_FACTOR), (int) (88f * SC_FACTOR), -100000, (int) (222f * SC_FACTOR), (int) (90f * SC_FACTOR));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_banner_rookie), (int) (216f * SC_FACTOR), (int) (72f * SC_FACTOR));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_banner_premium), (int) (216f * SC_FACTOR), (int) (72f * SC_FACTOR));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_banner_all), -100000, -100000, -100000, -100000, (int) (77 * SC_FACTOR), (int) (81f * SC_FACTOR));

		// ログインボーナス
        ivBannerLoginPremium = (ImageView) findViewById(R.id.i_img_banner_login_premium);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, ivBannerLoginPremium, (int) (124f * SC_FACTOR), (int) (90f * SC_FACTOR));

        tvBannerLoginPremium = (TextView) findViewById(R.id.i_txt_banner_login_premium);
        // Like the bars, this cast needs a FrameLayout parent. The width and height are set
        // directly instead of through LayoutUtil.
        FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) tvBannerLoginPremium.getLayoutParams();
        lp1.width = (int) (92f * SC_FACTOR);
        lp1.height = (int) (30f * SC_FACTOR);
        lp1.setMargins(0, (int) (44f * SC_FACTOR), (int) (16f * SC_FACTOR), 0);
        tvBannerLoginPremium.setLayoutParams(lp1);

        tvBannerLoginPremium.setTextSize(0, (int) (20f * SC_FACTOR));

        String loginTimeBannerPath = PC_ItemFolderPolicy.loginBonusTimeBalloon();
        // iconImageManager must be assigned before the event icon loads below, which reuse it.
        iconImageManager= ImageCacheManager.getInstance(mActivity);
        // The image is loaded now, but the banner starts hidden. It stays GONE until other code
        // shows it.
        iconImageManager.findFromLocalWithoutCache(loginTimeBannerPath, ivBannerLoginPremium, null);
        ivBannerLoginPremium.setVisibility(View.GONE);

		ImageView iv;

		// ファッション系イベント用
		iv = (ImageView) findViewById(R.id.i_btn_src_fashion_fever);
		String eventPath = PC_ItemFolderPolicy.mainMenuEventIconBg();
		iconImageManager.findFromLocal(eventPath, iv, false);

		// 惑星系イベント用
		iv = (ImageView) findViewById(R.id.i_btn_src_planet_fever);
		String planetEventPath = PC_ItemFolderPolicy.mainMenuPlanetEventIconBg();
		iconImageManager.findFromLocal(planetEventPath, iv, false);
		((FrameLayout)findViewById(R.id.i_lay_scr_aui_main_view)).setVisibility(View.VISIBLE);

		//自己紹介文
        TextView tvProfileComment = (TextView) findViewById(R.id.i_txt_profile_comment);
		// The profile comment is placed by separate width and height factors (640 and 960 design
		// units), but sized by SC_FACTOR. For example, on 1080x1920, factorW = 1.6875 and factorH
		// = 2.0, giving leftMargin 641 and topMargin 800.
		float factorW = PC_Variables.displayMetrics.screenWidth / 640f;
		float factorH = PC_Variables.displayMetrics.screenHeight / 960f;
		FrameLayout.LayoutParams lp;
		lp = (FrameLayout.LayoutParams) tvProfileComment.getLayoutParams();
		lp.leftMargin = (int) (380f * factorW);
		lp.topMargin = (int) (400f * factorH);
		lp.width = (int) (252f * SC_FACTOR);
		lp.height = (int) (184f * SC_FACTOR);
		tvProfileComment.setLayoutParams(lp);
    }

    /**
	 * FBがないユーザに向けて、右メニューを縦にシフトする
	 */
	private void fitRightSideMenuToNoFB() {
		// Computes its own factor rather than reading SC_FACTOR, so the margins are right even if
		// _fitLayout has not run yet. These values repeat the ones set in _fitLayout; change both
		// together.
		float factor = PC_Variables.getDisplayMetrics(mActivity).screenWidth / 640f;
		// right side menu
		// ボタン訪問リスト
		LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist), 0, (int) (100f * factor), (int) (10f * factor), 0);
		LayoutUtil.setPosition(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist_count), -100000, (int) (95f * factor));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist_other), 0, (int) (183f * factor), (int) (10f * factor), 0);
		// ボタンお知らせ
		LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_tip), 0, (int) (266f * factor), (int) (10f * factor), 0);
		LayoutUtil.setPosition(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_visitlist_count_other), -100000, (int) (178f * factor));
	}
}
