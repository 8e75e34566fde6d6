/*
 * Shop menu screen: it lays out a grid of shop tiles scaled from a 640-unit-wide design, shows the
 * dona balance, and sends each tap either to a sub-activity or back to the caller as a result with
 * a screen id. onCreate branches on the director's galaxy shop target. With TARGET_NONE it builds
 * the full screen and asks the server for tile visibility and badges through checkNewInfo; with a
 * planet, room or seed target it resets the target and replays a tap on the matching tile. Taps
 * that need the user's own room or planet open a yes/no dialog, and the answer comes back through
 * handlePopupButtons, which may set a new target and close. onClose reads the click flags and that
 * target to decide whether to move the user to their planet or room, then clears the flags and
 * pops the shop BGM pushed in onCreate.
 */
package jp.elbeza.minime.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyOffersNotifier;
import com.tapjoy.TapjoyViewNotifier;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.sub.ComposeActivity;
import jp.elbeza.minime.activity.sub.DailyShopActivity;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.ServiceLocator;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.bill.BillThread;
import jp.elbeza.minime.service.common.AmountVo;
import jp.elbeza.minime.service.common.BadgeM;
import jp.elbeza.minime.service.info.InfoThread;
import jp.elbeza.minime.utility.BadgeUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.RmpManager;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.utility.ViewUnbindHelper;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

/**
 * Also acts as its own Tapjoy offers notifier through offersNotifier; its two offer callbacks
 * below only log.
 */
public class GeneralShopActivity extends AbstractActivity implements TapjoyOffersNotifier {

    public static final double FONT_RATE = 0.039;

	/**
	 * Checked first in onClose and cleared at the end of every onClose, together with the click
	 * flags.
	 */
	private boolean isFromCompose = false;

	/**
	 * Comes from the ba_from_room extra and is false when there are no extras. It switches the
	 * middle tile between interior (room) and colony (planet) behavior: its icon, its ribbon, its
	 * dialogs and the screen id it returns.
	 */
	private boolean isFromRoom;
    /**
     * Snapshot taken once in onCreate; handleButtons uses it, while execButton asks the director
     * again on each call.
     */
    private boolean isMyRoom;

	/**
	 * Holds 9, the same number used as a literal for the dona shop request, in onActivityResult,
	 * and as the ticket shop result code checked there.
	 */
	private final int REQUEST_CODE_FOR_TICKET = 9;
	/**
	 * Command replayed through execButton after the shop info request succeeds. It starts empty,
	 * but becomes null when extras exist without ba_s_next_command; TextUtils.isEmpty in
	 * checkNewInfo accepts that null.
	 */
	private String nextCommand = "";

    /**
     * Reset to false at the start of successCheckNewTag, where together they decide btn_3_3
     * visibility; on_luckybag also gates hiding the lucky bag tile after a ticket shop result.
     */
    private boolean on_luckybag = false;
    private boolean on_ticketevent = false;

    /**
     * One-shot click flags: handleButtons or handlePopupButtons set them just before calling
     * onClose, which reads them to pick where to move and then clears them all.
     */
    private boolean galaxyBtnClick = false;
    private boolean planetBtnClick = false;
    private boolean seedBtnClick = false;
    /**
     * True only after onCreate pushed the shop BGM, so onClose pops it at most once for each push.
     */
    private boolean bgmPushed = false;

	/**
	 * Owns the drawables bound in loadBitmap; loadBitmap clears any previous instance before
	 * replacing it, and onDestroy releases it.
	 */
	private RmpManager rmpManager = null;
	/**
	 * Passed to Tapjoy showOffers; because it is this activity, the getOffersResponse callbacks
	 * below receive the outcome.
	 */
	private TapjoyOffersNotifier offersNotifier = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view is set before the early return, so even when setup stops there,
        // onResume and onDestroy still find the views they look up.
        this.setContentView(R.layout.scr_act_general_shop);

        FlurryAgent.logEvent(getString(R.string.f_show_shophome));

        DebugManager.printLog("----------- onCreate --------------");

        // Without a server resource path the rest of setup is skipped: no images, no badge
        // request, no BGM push, and imageManager stays null.
        if (PocketColonyDirector.getInstance().getServerResourcePath() == null) {
			return;
		}

        // Images and layout sizing are built only when no galaxy shop target is pending; with a
        // target, the end of onCreate replays a tile tap instead of showing the full menu.
        if(PocketColonyDirector.getInstance().getGalaxyShopTarget()==PocketColonyDirector.GALAXY_SHOP_TARGET.TARGET_NONE)
            loadBitmap();
        // Must be set before the dona button images below are loaded through it.
        imageManager = ImageCacheManager.getInstance(this);

        if(PocketColonyDirector.getInstance().getGalaxyShopTarget()==PocketColonyDirector.GALAXY_SHOP_TARGET.TARGET_NONE) {
            this.fitLayout();
            this.setBackgroundAssetFilename(this.findViewById(R.id.i_view_bg),
                    PC_ItemFolderPolicy.getImagePathEarnDona("bgi_shop_back"));
        }

        // 去ってきた場所
        isFromRoom = false;
        Bundle param = this.getIntent().getExtras();
        if (param != null) {
            isFromRoom = param.getBoolean("ba_from_room");
            nextCommand = param.getString("ba_s_next_command");
        }

        // set shop mode
        PocketColonyDirector.getInstance().setNowShopMode(true);

        isMyRoom = PocketColonyDirector.getInstance().isMyRoom();

		ImageView[] rib = new ImageView[]{
                (ImageView) this.findViewById(R.id.i_img_ribbon_1_1), //Fashion
                (ImageView) this.findViewById(R.id.i_img_ribbon_1_2), //Interior or Colony
                (ImageView) this.findViewById(R.id.i_img_ribbon_1_3), //Plant
                (ImageView) this.findViewById(R.id.i_img_ribbon_2_1), //Gacha
                (ImageView) this.findViewById(R.id.i_img_ribbon_2_2), //Fb gacha
                (ImageView) this.findViewById(R.id.i_img_ribbon_2_3), //Compose
                (ImageView) this.findViewById(R.id.i_img_ribbon_3_1) //Lucky
        };

        // Opened from a room, the middle tile shows the interior icon instead of the colony icon
        // listed in loadBitmap.
        if(isFromRoom){
            ImageView shopInterior = (ImageView)findViewById(R.id.i_img_btn_1_2);
            shopInterior.setImageResource(R.drawable.ico_shop_interior);
        }

		// Tiles declared disabled in the layout are greyed (gray filter, alpha 127 of 255) and
		// then enabled again, because a disabled view receives no clicks. disableButtonListener
		// then answers the tap; it shows a dialog only for the middle and seed tiles and returns
		// for the others.
		if(PocketColonyDirector.getInstance().getGalaxyShopTarget()== PocketColonyDirector.GALAXY_SHOP_TARGET.TARGET_NONE) {
            if (!this.findViewById(R.id.i_lay_btn_1_1).isEnabled()) {
                ImageView menu_img = (ImageView)this.findViewById(R.id.i_img_btn_1_1);
                menu_img.setColorFilter(PC_Variables.getGrayFilter());
                menu_img.setAlpha(127);
                this.findViewById(R.id.i_lay_btn_1_1).setEnabled(true);
                this.findViewById(R.id.i_lay_btn_1_1).setOnClickListener(disableButtonListener);
            }
            if (!this.findViewById(R.id.i_lay_btn_1_2).isEnabled()) {
                ImageView menu_img = (ImageView)this.findViewById(R.id.i_img_btn_1_2);
                menu_img.setColorFilter(PC_Variables.getGrayFilter());
                menu_img.setAlpha(127);
                this.findViewById(R.id.i_lay_btn_1_2).setEnabled(true);
                this.findViewById(R.id.i_lay_btn_1_2).setOnClickListener(disableButtonListener);
            }
            if (!this.findViewById(R.id.i_lay_btn_1_3).isEnabled()) {
                ImageView menu_img = (ImageView)this.findViewById(R.id.i_img_btn_1_3);
                menu_img.setColorFilter(PC_Variables.getGrayFilter());
                menu_img.setAlpha(127);
                this.findViewById(R.id.i_lay_btn_1_3).setEnabled(true);
                this.findViewById(R.id.i_lay_btn_1_3).setOnClickListener(disableButtonListener);
            }
            if (!this.findViewById(R.id.i_lay_btn_2_1).isEnabled()) {
                ImageView menu_img = (ImageView)this.findViewById(R.id.i_img_btn_2_1);
                menu_img.setColorFilter(PC_Variables.getGrayFilter());
                menu_img.setAlpha(127);
                this.findViewById(R.id.i_lay_btn_2_1).setEnabled(true);
                this.findViewById(R.id.i_lay_btn_2_1).setOnClickListener(disableButtonListener);
            }
            if (!this.findViewById(R.id.i_lay_btn_2_2).isEnabled()) {
                ImageView menu_img = (ImageView)this.findViewById(R.id.i_img_btn_2_2);
                menu_img.setColorFilter(PC_Variables.getGrayFilter());
                menu_img.setAlpha(127);
                this.findViewById(R.id.i_lay_btn_2_2).setEnabled(true);
                this.findViewById(R.id.i_lay_btn_2_2).setOnClickListener(disableButtonListener);
            }
            if (!this.findViewById(R.id.i_lay_btn_2_3).isEnabled()) {
                ImageView menu_img = (ImageView)this.findViewById(R.id.i_img_btn_2_3);
                menu_img.setColorFilter(PC_Variables.getGrayFilter());
                menu_img.setAlpha(127);
                this.findViewById(R.id.i_lay_btn_2_3).setEnabled(true);
                this.findViewById(R.id.i_lay_btn_2_3).setOnClickListener(disableButtonListener);
            }

			// Compose starts hidden but keeps its slot, and successCheckNewTag shows it again when
			// the server enables S_COMP; the lucky bag tile is removed from the layout.
			FrameLayout f = (FrameLayout) this.findViewById(R.id.i_lay_btn_2_3);
			f.setVisibility(View.INVISIBLE);

			FrameLayout l = (FrameLayout) this.findViewById(R.id.i_lay_btn_3_1);
			l.setVisibility(View.GONE);

            // BGM
            SoundEffectManager.getInstance().pushBgm(SoundEffectManager.BGM_ID_SHOP);
            bgmPushed = true;

            // The banner comes from the server image path rather than local assets, and its frame
            // is shown only once a load succeeds, so a missing banner leaves no empty frame.
            ImageView gachabanner_img = (ImageView) this.findViewById(R.id.i_img_gacha_banner);

            String fname = "shop_gachashop_bn@2x.png";
            final String url = PocketColonyDirector.getInstance().getServerImgPath() + "/PocketColony/gacha/" + fname;
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(url, gachabanner_img,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            // gachaBannerFrame was assigned by fitLayout, which runs earlier on
                            // this same TARGET_NONE path, so it is set by the time these callbacks
                            // fire.
                            gachaBannerFrame.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            gachaBannerFrame.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });

            DebugManager.printLog("debug03", "gacha shop url : " + url);

            ImageView donaImg = (ImageView) this.findViewById(R.id.i_btn_dona_shop);
            ImageView eventImg = (ImageView) this.findViewById(R.id.i_btn_dona_free);

            String donaImagePath, eventImagePath;

            // adv1 decides whether the free-dona button is shown; when it is hidden, the buy
            // button loads its _l image instead. The free button's image path is the same in both
            // branches.
            if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.adv1){
                eventImg.setVisibility(View.VISIBLE);
                donaImagePath = PC_ItemFolderPolicy.getImagePathEarnDona("btn_buymoredonuts");
                eventImagePath = PC_ItemFolderPolicy.getImagePathEarnDona("btn_getfreedonuts");
            }else{
                eventImg.setVisibility(View.GONE);
                donaImagePath = PC_ItemFolderPolicy.getImagePathEarnDona("btn_buymoredonuts_l");
                eventImagePath = PC_ItemFolderPolicy.getImagePathEarnDona("btn_getfreedonuts");
            }

            // The listener only resizes the view, once the bitmap has loaded and its real size is
            // known; a failed load leaves the layout size.
            imageManager.findFromLocalWithoutCache(donaImagePath, donaImg,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // Sizes are taken in 640-unit design space: on a 1080 px wide screen a
                            // 300x100 bitmap becomes 1080*300/640 = 506 by 1080*100/640 = 168 px,
                            // truncated by the int cast.
                            float w = bitmap.getWidth();
                            float h = bitmap.getHeight();

                            LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams)donaImg.getLayoutParams();

                            lllp.width = (int)(PC_Variables.getDisplayMetrics(null).screenWidth * (w / 640.0f));
                            lllp.height = (int)(PC_Variables.getDisplayMetrics(null).screenWidth * (h / 640.0f));

                            donaImg.setLayoutParams(lllp);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });

            // The free image is loaded only when adv1 is on, because the view is GONE otherwise.
            if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.adv1){
                imageManager.findFromLocalWithoutCache(eventImagePath, eventImg,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // w and h are ints, but dividing by 640.0f keeps the ratio
                                // fractional.
                                int w = bitmap.getWidth();
                                int h = bitmap.getHeight();

                                LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams)eventImg.getLayoutParams();

                                lllp.width = (int)(PC_Variables.getDisplayMetrics(null).screenWidth * (w / 640.0f));
                                lllp.height = (int)(PC_Variables.getDisplayMetrics(null).screenWidth * (h / 640.0f));

                                // Images taller than 258 units get a negative left margin equal to
                                // the overflow: h=300 gives left=-42, which is -70 px at 1080 px
                                // width. Shorter images get 15 units, which is 25 px at 1080 px.
                                int left = h > 258 ? (258 - h) : 15;
                                lllp.leftMargin = (int)(PC_Variables.getDisplayMetrics(null).screenWidth * (left / 640.0f));

                                eventImg.setLayoutParams(lllp);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
            }

            // The gacha visibility saved by successCheckNewTag on an earlier visit is applied now,
            // before checkNewInfo replies; if the key was never saved, the layout's own visibility
            // is kept.
            if(ResourcesUtil.isContainPreference("gacha_show_status")){
                if(ResourcesUtil.loadBoolPreference("gacha_show_status")){
                    FrameLayout g = (FrameLayout) this.findViewById(R.id.i_lay_btn_2_1);
                    g.setVisibility(View.VISIBLE);
                }else{
                    FrameLayout g = (FrameLayout) this.findViewById(R.id.i_lay_btn_2_1);
                    g.setVisibility(View.INVISIBLE);
                }
            }

            // Same restore as above, for the FB gacha tile.
            if(ResourcesUtil.isContainPreference("fb_gacha_show_status")){
                if(ResourcesUtil.loadBoolPreference("fb_gacha_show_status")){
                    FrameLayout g = (FrameLayout) this.findViewById(R.id.i_lay_btn_2_2);
                    g.setVisibility(View.VISIBLE);
                }else{
                    FrameLayout g = (FrameLayout) this.findViewById(R.id.i_lay_btn_2_2);
                    g.setVisibility(View.INVISIBLE);
                }
            }

            // Shows the balance the director already holds without any request; a server reload
            // happens only in fetchDona, after the offer wall closes.
            updateDona();
        }

		if(PocketColonyDirector.getInstance().getGalaxyShopTarget()== PocketColonyDirector.GALAXY_SHOP_TARGET.TARGET_NONE) {
            DebugManager.printLog("debug02", "6666 getGalaxyShopTarget():"+PocketColonyDirector.getInstance().getGalaxyShopTarget());
            DebugManager.printLog("debug02", "6666 checkNewInfo():");
            // checkNewInfo shows a loading indicator until the shop info reply arrives; its
            // success path applies badges and may replay nextCommand.
            checkNewInfo();

            // Resets the free-dona button to full opacity; a tap on it dims it to 125.
            ImageView notice = (ImageView) this.findViewById(R.id.i_btn_dona_free);
            notice.setAlpha(255);
        }

        // The pending target is reset to NONE before handleButtons runs, so that call sees no
        // target; the middle tile from the galaxy may set PLANET_SHOP again and close. ROOM_SHOP
        // and PLANET_SHOP both replay the middle tile, because isFromRoom decides between room and
        // planet there.
        if(PocketColonyDirector.getInstance().getGalaxyShopTarget() == PocketColonyDirector.GALAXY_SHOP_TARGET.TARGET_TYPE_PLANET_SHOP){
            PocketColonyDirector.getInstance().setGalaxyShopTarget(PocketColonyDirector.GALAXY_SHOP_TARGET.TARGET_NONE);
            handleButtons(this.findViewById(R.id.i_lay_btn_1_2));
        }else if(PocketColonyDirector.getInstance().getGalaxyShopTarget() == PocketColonyDirector.GALAXY_SHOP_TARGET.TARGET_TYPE_ROOM_SHOP){
            PocketColonyDirector.getInstance().setGalaxyShopTarget(PocketColonyDirector.GALAXY_SHOP_TARGET.TARGET_NONE);
            handleButtons(this.findViewById(R.id.i_lay_btn_1_2));
        }else if(PocketColonyDirector.getInstance().getGalaxyShopTarget() == PocketColonyDirector.GALAXY_SHOP_TARGET.TARGET_TYPE_SEED_SHOP){
            PocketColonyDirector.getInstance().setGalaxyShopTarget(PocketColonyDirector.GALAXY_SHOP_TARGET.TARGET_NONE);
            handleButtons(this.findViewById(R.id.i_lay_btn_1_3));
        }

        DebugManager.printLog("debug04", "7777777  generalshop done");
    }

	/**
	 * ドーナツ枚数表示を更新するメソッド
	 */
	private void updateDona() {
        TextView tvCurDona = (TextView) this.findViewById(R.id.i_txt_cur_dona);
        // findViewById returns null when the counter isn't in the view tree, so the update is
        // simply skipped. A total of 120 is shown as the text "120".
        if (tvCurDona != null) {
            tvCurDona.setText((PocketColonyDirector.getInstance().getTotalDona()) + "");
        }
	}

	/**
	 * 新着タグを設定するメソッド
	 *
	 * @param model サーババッヂモデル
	 */
	public void successCheckNewTag(BadgeM model) {
        // row3flg starts false and, after the loop, decides whether the gacha banner is shown.
        boolean row3flg = false;
		// The local badge flags decide ribbon visibility; the server list decides tile visibility.
		BadgeM tag = BadgeUtil.getInstance().getBadgeInfo();

        on_luckybag = false;
        on_ticketevent = false;

		// Each entry names one menu: useyn "Y" shows its frame, and any other value hides it as
		// INVISIBLE, so the grid keeps its slot. Unknown version ids match no case and are
		// ignored; version_id and useyn must be non-null for the switch and equals calls.
		for (BadgeM.VersionList info : model.versionList) {
			switch (info.version_id) {
                case "S_FASHION":
                    if (info.useyn.equals("Y")) {
                        FrameLayout g = (FrameLayout) this.findViewById(R.id.i_lay_btn_1_1);
                        g.setVisibility(View.VISIBLE);
                    } else {
                        FrameLayout g = (FrameLayout) this.findViewById(R.id.i_lay_btn_1_1);
                        g.setVisibility(View.INVISIBLE);
                    }
                    this.findViewById(R.id.i_img_ribbon_1_1)
                            .setVisibility(tag.fashionFlag ? View.VISIBLE : View.GONE);
                    break;
                // S_COLONY and S_INTERIOR both set the middle frame, so when both are listed the
                // later entry decides its visibility; each sets the ribbon only in its own mode
                // (planet or room).
                case "S_COLONY":
                    if (info.useyn.equals("Y")) {
                        FrameLayout g = (FrameLayout) this.findViewById(R.id.i_lay_btn_1_2);
                        g.setVisibility(View.VISIBLE);
                    } else {
                        FrameLayout g = (FrameLayout) this.findViewById(R.id.i_lay_btn_1_2);
                        g.setVisibility(View.INVISIBLE);
                    }
                    if(!isFromRoom)
                        this.findViewById(R.id.i_img_ribbon_1_2)
                                .setVisibility(tag.colonyFlag ? View.VISIBLE : View.GONE);
                    break;
                case "S_INTERIOR":
                    if (info.useyn.equals("Y")) {
                        FrameLayout g = (FrameLayout) this.findViewById(R.id.i_lay_btn_1_2);
                        g.setVisibility(View.VISIBLE);
                    } else {
                        FrameLayout g = (FrameLayout) this.findViewById(R.id.i_lay_btn_1_2);
                        g.setVisibility(View.INVISIBLE);
                    }
                    if(isFromRoom)
                        this.findViewById(R.id.i_img_ribbon_1_2)
                                .setVisibility(tag.interiorFlag ? View.VISIBLE : View.GONE);
                    break;
				case "S_PLANT":
					if (info.useyn.equals("Y")) {
                        FrameLayout g = (FrameLayout) this.findViewById(R.id.i_lay_btn_1_3);
						g.setVisibility(View.VISIBLE);
					} else {
						FrameLayout g = (FrameLayout) this.findViewById(R.id.i_lay_btn_1_3);
						g.setVisibility(View.INVISIBLE);
					}
                    this.findViewById(R.id.i_img_ribbon_1_3)
                            .setVisibility(tag.plantFlag ? View.VISIBLE : View.GONE);
					break;
				case "S_GACHA":
					if (info.useyn.equals("Y")) {
						FrameLayout g = (FrameLayout) this.findViewById(R.id.i_lay_btn_2_1);
						g.setVisibility(View.VISIBLE);

                        // Saved so the next onCreate can restore this visibility before the server
                        // answers.
                        ResourcesUtil.saveBoolPreference("gacha_show_status", true);

					} else {
						{
							FrameLayout g = (FrameLayout) this.findViewById(R.id.i_lay_btn_2_1);
							g.setVisibility(View.INVISIBLE);
						}

                        ResourcesUtil.saveBoolPreference("gacha_show_status", false);
					}
                    this.findViewById(R.id.i_img_ribbon_2_1)
                            .setVisibility(tag.gachaFlag ? View.VISIBLE : View.GONE);
					break;
                case "S_FBGACHA":
                    if (info.useyn.equals("Y")) {
                        FrameLayout g = (FrameLayout) this.findViewById(R.id.i_lay_btn_2_2);
                        g.setVisibility(View.VISIBLE);

                        // Same persistence for the FB gacha tile, read back in onCreate under
                        // fb_gacha_show_status.
                        ResourcesUtil.saveBoolPreference("fb_gacha_show_status", true);
                    } else {
                        FrameLayout g = (FrameLayout) this.findViewById(R.id.i_lay_btn_2_2);
                        g.setVisibility(View.INVISIBLE);

                        ResourcesUtil.saveBoolPreference("fb_gacha_show_status", false);

                    }
                    this.findViewById(R.id.i_img_ribbon_2_2).setVisibility(tag.fbgacha ? View.VISIBLE : View.GONE);
                    break;
				case "S_COMP":
					if (info.useyn.equals("Y")) {
						FrameLayout g = (FrameLayout) this.findViewById(R.id.i_lay_btn_2_3);
						g.setVisibility(View.VISIBLE);
					} else {
						FrameLayout g = (FrameLayout) this.findViewById(R.id.i_lay_btn_2_3);
						g.setVisibility(View.INVISIBLE);
					}
                    this.findViewById(R.id.i_img_ribbon_2_3)
                            .setVisibility(tag.compFlag ? View.VISIBLE : View.GONE);
					break;
				// The lucky bag frame is GONE whichever value useyn has; a disabled lucky bag also
				// clears a set luckyFlag and saves the badge.
				case "S_LUCKY":
					if (info.useyn.equals("Y")) {
						FrameLayout g = (FrameLayout) this.findViewById(R.id.i_lay_btn_3_1);
                        g.setVisibility(View.GONE);
                        row3flg = false;
                        on_luckybag = false;
					} else {
						FrameLayout l = (FrameLayout) this.findViewById(R.id.i_lay_btn_3_1);
                        l.setVisibility(View.GONE);

                        BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
                        if(badge.luckyFlag){
                            badge.luckyFlag = false;
                            BadgeUtil.getInstance().saveBadgeInfo(badge);
                        }
					}

                    this.findViewById(R.id.i_img_ribbon_3_1).setVisibility(tag.luckyFlag ? View.VISIBLE : View.GONE);
					break;
				// The ticket frame is GONE in both cases, and the startup gticket flag is cleared
				// whenever startup auth data exists.
				case "S_GTICKET":
					if (info.useyn.equals("Y")) {
						FrameLayout g = (FrameLayout) this.findViewById(R.id.i_lay_btn_3_0);
						g.setVisibility(View.GONE);

                        row3flg = false;
                        on_ticketevent = false;

						if (PocketColonyDirector.getInstance().getStartUpAuth() != null) {
							PocketColonyDirector.getInstance().getStartUpAuth().gticket = false;
						}
					} else {
						FrameLayout g = (FrameLayout) this.findViewById(R.id.i_lay_btn_3_0);
						g.setVisibility(View.GONE);

						if (PocketColonyDirector.getInstance().getStartUpAuth() != null) {
							PocketColonyDirector.getInstance().getStartUpAuth().gticket = false;
						}
					}

					break;
			}
		}

        // The banner and btn_3_3 visibility follow the flags as the loop left them.
        if ( row3flg )
            ((FrameLayout) this.findViewById(R.id.i_lay_gacha_banner)).setVisibility(View.GONE);
        else
            ((FrameLayout) this.findViewById(R.id.i_lay_gacha_banner)).setVisibility(View.VISIBLE);

        if ( on_luckybag && on_ticketevent)
            ((FrameLayout) this.findViewById(R.id.i_lay_btn_3_3)).setVisibility(View.GONE);
        else
            ((FrameLayout) this.findViewById(R.id.i_lay_btn_3_3)).setVisibility(View.VISIBLE);
	}

	/**
	 * サブ機能の新着タグを削除するメソッド
	 */
	public void subCheckNewTag() {
		// Hides the three top-row ribbons whatever isFromRoom is; the stored badge flags are not
		// changed.
		this.findViewById(R.id.i_img_ribbon_1_1).setVisibility(View.GONE);
        if(isFromRoom)
            this.findViewById(R.id.i_img_ribbon_1_2).setVisibility(View.GONE);
        else
            this.findViewById(R.id.i_img_ribbon_1_2).setVisibility(View.GONE);
		this.findViewById(R.id.i_img_ribbon_1_3).setVisibility(View.GONE);
	}

    /**
     * ポップアップダイアログのボタンダン処理をする
     *
     * @param button   ボタンVIEW
     * @param popupId  ダイアログID（ダイアログから渡されたデータ）
	 * @param userData ユーザーデータ
     */
    @Override
    protected void handlePopupButtons(View button, int popupId, Object userData) {
    	// Ids 3 and 4 are the frag values used by disableButtonListener: a yes to 4 moves to the
    	// user's own room, a yes to 3 to the user's own planet.
    	if(popupId == 4){
            if (button.getId() == R.id.i_btn_positive) {
                // Shop mode is turned off before the move, and the room profile is set to the
                // user's own key and profile so the room loads with them.
                PocketColonyDirector.getInstance().setNowShopMode(false);
                PocketColonyDirector.getInstance().setRoomUserProfile(
                        PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance().getMyUserProfile());
                this.loadToMoveToRoom(
                        PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance().getMyUserProfile().nickname);
            } else {
            	// On no, userData (the dialog name) picks the title by comparing texts. When it
            	// matches none of the three, as with the seed tile's l_buy_seed_and_plant name,
            	// title stays empty and the generic seed-and-plant text with the _02 message is
            	// used. userData must be non-null.
            	String title = "";
            	
            	if(userData.equals(getString(R.string.l_seed))){
                    title = getString(R.string.l_buy_seed);
                } else if(userData.equals(getString(R.string.l_buy_item))){
                    title = getString(R.string.l_buy_item);
                } else if(userData.equals(getString(R.string.l_interior_item))){
                	title = getString(R.string.l_interior_item);
                }

    				final String f_title = title;
            	// どうすれば、購入できるか説明する
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
                            Bundle data;
                            if(f_title.equals("")){
                                String g_title = getString(R.string.l_buy_seed_and_plant);
                                data = NotificationDialog.makeBundle(g_title, getString(R.string.f_can_only_buy_in_room_02, g_title), 1);
                            }else{
                                data = NotificationDialog.makeBundle(f_title, getString(R.string.f_can_only_buy_in_room, f_title), 1);
                            }
                            if (!isFinishing()) {
								GeneralShopActivity.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
							}
						}
					});
            }
        }else if(popupId == 3){
			if (button.getId() == R.id.i_btn_positive) {
                PocketColonyDirector.getInstance().setNowShopMode(false);
                this.loadToMoveToPlanet(
                        PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance().getMyUserProfile().nickname);
            } else {
            	String title;

            	// Anything other than seed or ingredient falls back to the generic item title; the
            	// message is formatted with userData itself.
            	if(userData.equals(getString(R.string.l_seed))){
                    title = getString(R.string.l_buy_seed);
                }else if(userData.equals(getString(R.string.l_food_ingredient))){
                    title = getString(R.string.l_buy_ingredient);
                }else{
                    title = getString(R.string.l_buy_item);
                }

				final String f_title = title;
            	// どうすれば、購入できるか説明する
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Bundle data = NotificationDialog.makeBundle(f_title, getString(R.string.f_can_only_buy_in_planet, userData), 1);
							if (!isFinishing()) {
								GeneralShopActivity.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
							}
						}
					});
            }
		}else {
            // Id 16 comes from the middle tile outside the user's own place. Yes records ROOM_SHOP
            // or PLANET_SHOP according to isFromRoom; onClose then moves home when planetBtnClick
            // is set, which handleButtons does before showing the dialog. No falls through to the
            // base handler.
            if(popupId == 16) {
                if (button.getId() == R.id.i_btn_positive) {
                    if (isFromRoom) {
                        PocketColonyDirector.getInstance()
                                .setGalaxyShopTarget(PocketColonyDirector.GALAXY_SHOP_TARGET.TARGET_TYPE_ROOM_SHOP);
                    } else {
                        PocketColonyDirector.getInstance()
                                .setGalaxyShopTarget(PocketColonyDirector.GALAXY_SHOP_TARGET.TARGET_TYPE_PLANET_SHOP);
                    }
                    this.onClose(null);
                    return;
                }
            }else if(popupId == 17 && button.getId() == R.id.i_btn_positive){
                PocketColonyDirector.getInstance().setGalaxyShopTarget(PocketColonyDirector.GALAXY_SHOP_TARGET.TARGET_TYPE_SEED_SHOP);
                seedBtnClick = true;
                this.onClose(null);
                return;
            }
			super.handlePopupButtons(button, popupId, userData);
		}
	}

    /**
     * バッジ情報を保存する
     *
     * @param badge バッジ情報
     */
	private void saveBadgeInfo(BadgeM badge){
        // Failures are printed and swallowed, so a tap still goes on to its screen even when the
        // badge can't be stored.
        try {
            BadgeUtil.getInstance().saveBadgeInfo(badge);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * ボタンのハンドラ
	 *
	 * @param button 押したボタン
	 */
	@Override
	public void handleButtons(View button) {
		// The badge is read once. Each branch clears only its own flag, and saves only when that
		// flag was set, so no write happens when nothing changed.
		BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
		// Branches that close the shop add a ba_screen_id here; ba_shop_mode stays true for item
		// shops and is set to false for gacha, FB gacha and lucky bag.
		Intent data = new Intent();
		data.putExtra("ba_shop_mode", true);

		if (button.getId() == R.id.i_lay_btn_1_1) {
			FlurryAgent.logEvent(getString(R.string.f_tap_shopfashion));
			if(isFromRoom) {

                data.putExtra("ba_screen_id", PC_Variables.ScreenId.FASHION_SHOP);
            }else{

                data.putExtra("ba_screen_id", PC_Variables.ScreenId.FASHION_SHOP);
            }

            if(badge.fashionFlag){
                badge.fashionFlag = false;
                saveBadgeInfo(badge);
            }
		} else if (button.getId() == R.id.i_lay_btn_1_2) {
            FlurryAgent.logEvent(getString(R.string.f_tap_shopinterior));

            PocketColonyDirector.PLACE_TYPE placeType = PocketColonyDirector.getInstance().getPlaceType();
            // From the galaxy the middle button cannot edit in place. When the shop menu setting
            // is on, it closes with a planet-shop target so onClose moves to the user's planet.
            // galaxyBtnClick is set only when the setting is on. Otherwise nothing else happens.
            if (placeType == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_GALAXY) {
                DebugManager.printLog("debug03", "66666 from galaxy");
                if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.shop) {
                    galaxyBtnClick = true;
                    PocketColonyDirector.getInstance().setGalaxyShopTarget(PocketColonyDirector.GALAXY_SHOP_TARGET.TARGET_TYPE_PLANET_SHOP);
                    this.onClose(null);
                }
                return;
            } else {
                String title = null;
                String name = null;
                String message = null;
                int popupId = 0;

                // Set before the own-place check, so a yes to dialog 16 lets onClose move the user
                // home.
                planetBtnClick = true;


                // Outside the user's own room or planet the item can't be edited here, so a yes/no
                // dialog with id 16 asks to move; its title stays null.
                if(!isMyRoom){

                    if(isFromRoom){

                        name = getString(R.string.l_interior_item);
                        popupId = 16;
                        message = getString(R.string.f_move_to_buy_room, name);

                    }else{

                        name = getString(R.string.l_planet_item);
                        popupId = 16;
                        message = getString(R.string.f_move_to_buy_colony, name);
                    }

                    Bundle dialogData = NotificationDialog.makeBundle(title, message,
                            2,
                            popupId,
                            name);
                    dialogData.putStringArray("buttonNames",
                            new String[]{getString(R.string.l_no), getString(R.string.l_yes)});
                    if (!isFinishing()) {
                        this.showDialog(AbstractCommonDialog.DID_NOTIFICATION_NO_CANCELABLE, dialogData);
                    }

                    return;
                }


                // In the user's own place, room mode returns ROOM_EDIT and planet mode returns
                // PLANET_EDIT, each clearing its own badge flag.
                if(isFromRoom){

                    data.putExtra("ba_screen_id", PC_Variables.ScreenId.ROOM_EDIT);
                    if(badge.interiorFlag){
                        badge.interiorFlag = false;
                        saveBadgeInfo(badge);
                    }

                }else{

                    data.putExtra("ba_screen_id", PC_Variables.ScreenId.PLANET_EDIT);
                    if(badge.colonyFlag){
                        badge.colonyFlag = false;
                        saveBadgeInfo(badge);
                    }
                }
            }
		} else if (button.getId() == R.id.i_lay_btn_1_3) {
            // Plants open only in the user's own room entered from a room; if any of the three
            // conditions fails, the seed dialog (id 17) shows instead. For example, the user's own
            // room with isFromRoom false still gets the dialog.
            if(PocketColonyDirector.getInstance().getPlaceType() != PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM
                    || !isMyRoom
                    || !isFromRoom){

                String title = null;
                String name = getString(R.string.l_miniplant);
                String message = getString(R.string.m_move_to_buy_seed);
                int popupId = 17;

                Bundle dialogData = NotificationDialog.makeBundle(title, message,
                        2,
                        popupId,
                        name);
                dialogData.putStringArray("buttonNames",
                        new String[]{getString(R.string.l_no), getString(R.string.l_yes)});
                if (!isFinishing()) {
                    this.showDialog(AbstractCommonDialog.DID_NOTIFICATION_NO_CANCELABLE, dialogData);
                }

                return;
            }

            FlurryAgent.logEvent(getString(R.string.f_tap_shoppetitplant));

            data.putExtra("ba_screen_id", PC_Variables.ScreenId.PLANT);

            // The native side is told to open the plant screen before the shop returns PLANT, so
            // the setting is in place when the caller switches screens.
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_OPEN_SCREEN.value(),
                    "{\"data\":{\"scroll\":1}}");

            if(badge.plantFlag){
                badge.plantFlag = false;
                saveBadgeInfo(badge);
            }

		} else if (button.getId() == R.id.i_lay_btn_2_1 ||
                    button.getId() == R.id.i_lay_gacha_banner) {

            // The tile and the banner lead to the same screen and differ only in the analytics
            // event.
            if(button.getId() == R.id.i_lay_btn_2_1)
                FlurryAgent.logEvent(getString(R.string.f_tap_shopgacha));
            else
                FlurryAgent.logEvent(getString(R.string.f_tap_shopgachabanner));

			data.putExtra("ba_screen_id", PC_Variables.ScreenId.GACHA_SHOP);
            data.putExtra("ba_shop_mode", false);

            if(badge.gachaFlag){
                badge.gachaFlag = false;
                saveBadgeInfo(badge);
            }
		} else if (button.getId() == R.id.i_lay_btn_2_2) { // FB Gacha

            if(button.getId() == R.id.i_lay_btn_2_2)
                FlurryAgent.logEvent(getString(R.string.f_tap_shopgacha));
            else
                FlurryAgent.logEvent(getString(R.string.f_tap_shopgachabanner));

            data.putExtra("ba_screen_id", PC_Variables.ScreenId.FB_GACHA);
            data.putExtra("ba_shop_mode", false);

            if(badge.fbgacha){
                badge.fbgacha = false;
                saveBadgeInfo(badge);
            }

        }
        else if (button.getId() == R.id.i_btn_dona_shop || button.getId() == R.id.i_btn_dona_plus) {
            if(button.getId() == R.id.i_btn_dona_plus)
                FlurryAgent.logEvent(getString(R.string.f_tap_etcdonaplus));
            else
                FlurryAgent.logEvent(getString(R.string.f_tap_shopdonabanner));

            ImageView donashopNotice = (ImageView) this.findViewById(R.id.i_btn_dona_shop);
            donashopNotice.setAlpha(125);

            Intent intent = new Intent(this, DonaShopActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.startActivityForResult(intent, 9);
            return;
        } else if (button.getId() == R.id.i_btn_dona_free) {

            FlurryAgent.logEvent(getString(R.string.f_tap_shopdonagetbanner));

            ImageView donashopNotice = (ImageView) this.findViewById(R.id.i_btn_dona_free);
            donashopNotice.setAlpha(125);

            // Any exception from the offer wall is printed and ignored, and the shop stays open
            // either way; the wall opens only when ServiceLocator reports Tapjoy available.
            try {
                if (ServiceLocator.getInstance().isTapjoyIsAvailable()) {
                    // initialize tapjoy
                    PocketColonyDirector.getInstance().tapjoySetUserInfo();

                    // set view notifier (handles the offer wall closing)
                    TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(new viewNotifier());
                    // show offer wall
                    TapjoyConnect.getTapjoyConnectInstance().showOffers(offersNotifier);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
		} else if (button.getId() == R.id.i_lay_btn_2_2) { // Kimagure

            FlurryAgent.logEvent(getString(R.string.f_tap_shopkimagure));

			Intent intent = new Intent(this, DailyShopActivity.class);
			this.startActivity(intent);

            if(badge.dailyFlag) {
                badge.dailyFlag = false;
                saveBadgeInfo(badge);
            }

			return;
		} else if (button.getId() == R.id.i_lay_btn_3_1) {

			// Falls through to close with LUCKYBAG_SHOP, with shop mode false like the gacha
			// branches.
			data.putExtra("ba_screen_id", PC_Variables.ScreenId.LUCKYBAG_SHOP);
            data.putExtra("ba_shop_mode", false);

            if(badge.luckyFlag) {
                badge.luckyFlag = false;
                saveBadgeInfo(badge);
            }
		} else if (button.getId() == R.id.i_lay_btn_2_3) { // 合成

            FlurryAgent.logEvent(getString(R.string.f_tap_shoppot));

			// Compose opens on top without a result, so the shop stays open underneath it.
			Intent intent = new Intent(this, ComposeActivity.class);
			this.startActivity(intent);

            if(badge.compFlag) {
                badge.compFlag = false;
                saveBadgeInfo(badge);
            }

			return;

		} else if (button.getId() == R.id.i_lay_btn_3_0) {
			// Request 37741 is handled in onActivityResult, where result code 9 swaps the ticket
			// tile for btn_3_3.
			Intent intent = new Intent(this, TicketShopActivity.class);
			this.startActivityForResult(intent, 37741);

            if(badge.gticketFlag) {
                badge.gticketFlag = false;
                saveBadgeInfo(badge);
            }

			return;
		} else {
			// Views with no case here do nothing and leave the result untouched.
			return;
		}

		// Only branches that fall through here return result RES_CODE_CHANGE_UI with a screen id and close the
		// shop. Branches that start their own activity return early and keep the shop open.
		this.setResult(PC_Variables.RES_CODE_CHANGE_UI, data);
		this.onClose(null);
	}


	/**
	 * ドーナツ残高照会
	 */
	private void fetchDona() {

		// Asks the bill service for the balance on a background thread. On success with a non-null
		// payload, the AmountVo is stored in the director and the counter is refreshed on the UI
		// thread; on failure the old value stays on screen.
		BillThread t = new BillThread("/rpc/bill/dona/myDonaBalance");
		t.setCompleteListener(new PocketColonyListener(this, false) {
			@Override
			protected void onComplete(JsonResultModel result, Object obj) {
				if (result.success && obj != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AmountVo amount = (AmountVo) obj;
							PocketColonyDirector.getInstance().setAmount(amount);
							updateDona();
						}
					});
				}
			}
		});
		t.start();
	}

	@Override
	public void getOffersResponse() {
		DebugManager.printLog("----------- Tapjoy getOffersResponse success -----------");
	}

	@Override
	public void getOffersResponseFailed(String arg0) {
		DebugManager.printLog("----------- Tapjoy getOffersResponse error and close. -----------");
	}

	/**
	 * TAPJOYのオファーウォール画面をクローズした場合
	 *
	 */
	class viewNotifier implements TapjoyViewNotifier {
		public void viewDidClose(int arg0) {
			DebugManager.printLog("----------- Tapjoy viewDidClose closed reload from donalist ----------- " + arg0);
			// reload dona count
			fetchDona();

		}

		public void viewDidOpen(int arg0) {
		}

		public void viewWillClose(int arg0) {
		}

		public void viewWillOpen(int arg0) {
		}
	}

    @Override
    public void onBackPressed() {
        // Back leaves shop mode and then closes through onClose; super.onBackPressed is not
        // called, so onClose alone decides where to go.
        PocketColonyDirector.getInstance().setNowShopMode(false);
        this.onClose(null);
    }

	/**
	 * Same as the system back, for a view click.
	 */
	public void onBackClick(View view) {
        PocketColonyDirector.getInstance().setNowShopMode(false);
        this.onClose(null);
    }

	/**
	 * 画面を閉じる場合
	 *
	 * @param view 画面のview
	 */
	@Override
	public void onClose(View view) {
		// coming from Compose: move back to the current room or planet

        if (isFromCompose &&
                PocketColonyDirector.getInstance().getPlaceType() != PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_GALAXY) {
            if(PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_PLANET) {
                this.loadToMoveToPlanet(
                        PocketColonyDirector.getInstance().getRoomMid(), "");
            }else{
                this.loadToMoveToRoom(
                        PocketColonyDirector.getInstance().getRoomMid(), "");
            }
        }else if(galaxyBtnClick &&
                PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_GALAXY){
            this.loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(),
                    PocketColonyDirector.getInstance().getMyUserProfile().nickname);
        }else if(planetBtnClick &&
                PocketColonyDirector.getInstance().getGalaxyShopTarget() == PocketColonyDirector.GALAXY_SHOP_TARGET.TARGET_TYPE_PLANET_SHOP){
            this.loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(),
                    PocketColonyDirector.getInstance().getMyUserProfile().nickname);
        }else if(planetBtnClick &&
                PocketColonyDirector.getInstance().getGalaxyShopTarget() == PocketColonyDirector.GALAXY_SHOP_TARGET.TARGET_TYPE_ROOM_SHOP){
            this.loadToMoveToRoom(PocketColonyDirector.getInstance().getMyMid(),
                    PocketColonyDirector.getInstance().getMyUserProfile().nickname);
        }else if(seedBtnClick &&
                PocketColonyDirector.getInstance().getGalaxyShopTarget() == PocketColonyDirector.GALAXY_SHOP_TARGET.TARGET_TYPE_SEED_SHOP){
            this.loadToMoveToRoom(PocketColonyDirector.getInstance().getMyMid(),
                    PocketColonyDirector.getInstance().getMyUserProfile().nickname);
            seedBtnClick = false;
        }else {
            super.onClose(null);
		}

        // Clearing after the branch means a later close, such as back, takes the base path unless
        // a flag is set again.
        galaxyBtnClick = false;
        planetBtnClick = false;
        seedBtnClick = false;
        isFromCompose = false;

        // The BGM is popped only if pushBgm(SoundEffectManager.BGM_ID_SHOP) in onCreate ran, which happens only on the
        // TARGET_NONE path.
        if (bgmPushed) {
            bgmPushed = false;
            SoundEffectManager.getInstance().popBgm();
        }
	}

	/**
	 * 復帰する場合に実行するメソッド
	 */
	@Override
	public void onResume() {
		super.onResume();

        // Reconnects the web socket each time the shop comes back to the front.
        ServiceLocator.getInstance().connectWebSocket();

        // Undoes the 125 alpha set when a dona button was tapped.
        ImageView donashopNotice = (ImageView) this.findViewById(R.id.i_btn_dona_shop);
        donashopNotice.setAlpha(255);
        ImageView notice = (ImageView) this.findViewById(R.id.i_btn_dona_free);
        notice.setAlpha(255);
	}

	private void checkNewInfo() {
		// Sends the shop info request on a background thread and shows loading after start; the
		// hide can't run first, because the reply is posted to the UI thread, which is still
		// running this method.
		InfoThread t = new InfoThread("/rpc/info/shopinfo");
		t.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				if (result.success) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
                            showLoading(false, "");
                            GeneralShopActivity.this.successCheckNewTag((BadgeM) result.getResultData());
                            // The replay runs after the badges are applied, so tile visibility is
                            // already set. Commands longer than 2 characters run, such as "room"
                            // (4) or "planet" (6).
                            if (!TextUtils.isEmpty(nextCommand) && nextCommand.length() > 2) {
                                execButton(nextCommand, null);
                            }
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
                            showLoading(false, "");
						}
					});
				}
			}
		});
		t.start();
        showLoading(true, "");
	}

	@Override
	protected void onDestroy() {
		// Bitmaps are released before super.onDestroy: first the RmpManager, then the background
		// image and the view tree's references.
		if (rmpManager != null) {
			rmpManager.clear();
			rmpManager = null;
		}
		ViewUnbindHelper.recycleBitmapFromBackground(this, R.id.i_view_bg);
		ViewUnbindHelper.unbindReferences(this, R.id.i_lay_background);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The Flurry session runs from onStart to onStop, using the key held by the director.
		FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

    /**
     * 返事需るActivityを処理するメソッド
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugManager.printLog("----------- onActivityResult requestCode="+requestCode+" -----------");

        // Request 9 (dona shop) only redisplays the director's balance and doesn't fetch a new
        // one.
        if (requestCode == 9) {
            updateDona();
        } else if (requestCode == 37741) {
            // The ticket shop acts only on result code 9: the ticket tile is hidden, btn_3_3 shown
            // and gticket cleared; unless on_luckybag is set, the lucky bag tile is hidden and the
            // gacha banner shown.
            if(resultCode == 9){
                FrameLayout l = (FrameLayout) this.findViewById(R.id.i_lay_btn_3_0);
                l.setVisibility(View.GONE);
                l = (FrameLayout) this.findViewById(R.id.i_lay_btn_3_3);
                l.setVisibility(View.VISIBLE);

                if (PocketColonyDirector.getInstance().getStartUpAuth() != null) {
                    PocketColonyDirector.getInstance().getStartUpAuth().gticket = false;
                }
                if(!on_luckybag){
                    l = (FrameLayout) this.findViewById(R.id.i_lay_btn_3_1);
                    l.setVisibility(View.GONE);
                    ((FrameLayout) this.findViewById(R.id.i_lay_gacha_banner)).setVisibility(View.VISIBLE);
                }
            }
        }

        // The base handler still runs for every request.
        super.onActivityResult(requestCode, resultCode, data);
    }


	/**
	 * 画像データを読み込むメソッド
	 */
	private void loadBitmap() {
		// Any earlier manager is cleared first, so repeated calls don't keep old bitmaps.
		if (rmpManager != null) {
			rmpManager.clear();
			rmpManager = null;
		}
		rmpManager = new RmpManager(this, this.getWindow());

		// Each row pairs a view id with the drawable bound to it.
		int[][] srcBitmaps = new int[][]{
				{R.id.i_img_btn_1_1, R.drawable.shop_icon_fashion},
				{R.id.i_img_ribbon_1_1, R.drawable.img_shop_new},
                {R.id.i_img_btn_1_2, R.drawable.ico_shop_colony},
                {R.id.i_img_ribbon_1_2, R.drawable.img_shop_new},
				{R.id.i_img_btn_1_3, R.drawable.ico_shop_puti},
				{R.id.i_img_ribbon_1_3, R.drawable.img_shop_new},

				{R.id.i_img_btn_2_1, R.drawable.ico_shop_gacha},
                {R.id.i_img_ribbon_2_1, R.drawable.img_shop_new},
                {R.id.i_img_ribbon_2_2, R.drawable.img_shop_new},
                {R.id.i_img_btn_2_3, R.drawable.ico_shop_gousei},
                {R.id.i_img_ribbon_2_3, R.drawable.img_shop_new},
                {R.id.i_img_btn_3_0, R.drawable.ico_shop_ticketset},

				{R.id.i_img_btn_3_1, R.drawable.ico_shop_ticketset},
				{R.id.i_img_ribbon_3_1, R.drawable.img_shop_gentei},
		};
		rmpManager.addSrcBitmaps(srcBitmaps);

        // These two drawables are set as view backgrounds rather than image sources.
        rmpManager.addBackgroundBitmap(R.id.i_lay_bgi_dona_box, R.drawable.bgi_main_dona_waku);

        // gacha banner frame
        rmpManager.addBackgroundBitmap(R.id.i_img_gacha_banner_frame,
                R.drawable.bgi_shop_gacha_banner);
	}

    /**
     * Assigned in fitLayout and read by the banner loader's callbacks in onCreate, so fitLayout
     * must run before that load starts.
     */
    private ImageView gachaBannerFrame;

    /**
     * Obtained in onCreate after the resource path check; used to load the dona button images from
     * local files.
     */
    private ImageCacheManager imageManager;

	/**
	 * レイアウトを調整するメソッド
	 */
	private void fitLayout() {
		// Every size is scaled from a 640-unit design width: x_factor is the screen width divided
		// by 640. At 720 px it is 1.125, so the 70x74 back button becomes 78x83 px, truncated.
		final int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
		final double x_factor = x_px / 640.0f;

		// back button
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_goback),
                (int) (70.0 * x_factor), (int) (74.0 * x_factor));

		// bar dona
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_bar_dona),
                (int) (196.0 * x_factor), (int) (74.0 * x_factor));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_bar_dona),
                (int) (0.0 * x_factor), (int) (0.0 * x_factor),
                (int) (0.0 * x_factor), 0);


		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_dona_plus),
                (int) (66.0 * x_factor), (int) (66.0 * x_factor));


		// The plus button sits 145 units in, which is 163 px at 720 px width.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_dona_plus),
                (int) (145.0 * x_factor), (int) (0.0 * x_factor),
                (int) (0.0 * x_factor), 0);


        TextView tv = (TextView) this.findViewById(R.id.i_txt_cur_dona);

        // The counter keeps its layout left (NONE_PARAM), sits 3 units up and takes 143x30 units;
        // its font is 22 units (24 px at 720 px width) with a 1 px opaque black shadow.
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, tv,
                LayoutUtil.NONE_PARAM, (int) (-3.0 * x_factor),
                (int) (143.0 * x_factor), (int) (30.0 * x_factor));

        tv.setShadowLayer(1, 1, 1, 0xff000000);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22.0 * x_factor));

        //Button btn_fashion
        ImageView iv = (ImageView) this.findViewById(R.id.i_img_btn_1_1);
        // The tiles use raw width fractions instead of x_factor: 0.2875 and 0.3313 are about
        // 184/640 and 212/640, matching the 184x212 ticket tile below. At 720 px they give 207x238
        // px.
        FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
        fllp.width = (int)(x_px * 0.2875);
        fllp.height = (int)(x_px * 0.3313);
        iv.setLayoutParams(fllp);

        ImageView ivRib = (ImageView) this.findViewById(R.id.i_img_ribbon_1_1);
        FrameLayout.LayoutParams fllpRib = (FrameLayout.LayoutParams)ivRib.getLayoutParams();
        // Ribbons are about 76x52 units (0.1188 and 0.0813 of the width), inset 0.02 of the width
        // from the left; at 720 px that is 85x58 px with a 14 px inset.
        fllpRib.width = (int)(x_px * 0.1188);
        fllpRib.height = (int)(x_px * 0.0813);
        fllpRib.setMargins((int)(x_px * 0.02), 0, 0 ,0);
        ivRib.setLayoutParams(fllpRib);

        //Button btn_colony
        ImageView iv2 = (ImageView) this.findViewById(R.id.i_img_btn_1_2);
        FrameLayout.LayoutParams fllp2 = (FrameLayout.LayoutParams)iv2.getLayoutParams();
        fllp2.width = (int)(x_px * 0.2875);
        fllp2.height = (int)(x_px * 0.3313);
        iv2.setLayoutParams(fllp2);

        ImageView ivRib2 = (ImageView) this.findViewById(R.id.i_img_ribbon_1_2);
        FrameLayout.LayoutParams fllpRib2 = (FrameLayout.LayoutParams)ivRib2.getLayoutParams();
        fllpRib2.width = (int)(x_px * 0.1188);
        fllpRib2.height = (int)(x_px * 0.0813);
        fllpRib2.setMargins((int)(x_px * 0.02), 0, 0 ,0);
        ivRib2.setLayoutParams(fllpRib2);

        //Button btn_put
        ImageView iv3 = (ImageView) this.findViewById(R.id.i_img_btn_1_3);
        FrameLayout.LayoutParams fllp3 = (FrameLayout.LayoutParams)iv3.getLayoutParams();
        fllp3.width = (int)(x_px * 0.2875);
        fllp3.height = (int)(x_px * 0.3313);
        iv3.setLayoutParams(fllp3);

        ImageView ivRib3 = (ImageView) this.findViewById(R.id.i_img_ribbon_1_3);
        FrameLayout.LayoutParams fllpRib3 = (FrameLayout.LayoutParams)ivRib3.getLayoutParams();
        fllpRib3.width = (int)(x_px * 0.1188);
        fllpRib3.height = (int)(x_px * 0.0813);
        fllpRib3.setMargins((int)(x_px * 0.02), 0, 0 ,0);
        ivRib3.setLayoutParams(fllpRib3);

        //Button btn_gacha
        ImageView iv4 = (ImageView) this.findViewById(R.id.i_img_btn_2_1);
        FrameLayout.LayoutParams fllp4 = (FrameLayout.LayoutParams)iv4.getLayoutParams();
        fllp4.width = (int)(x_px * 0.2875);
        fllp4.height = (int)(x_px * 0.3313);
        iv4.setLayoutParams(fllp4);

        ImageView ivRib4 = (ImageView) this.findViewById(R.id.i_img_ribbon_2_1);
        FrameLayout.LayoutParams fllpRib4 = (FrameLayout.LayoutParams)ivRib4.getLayoutParams();
        fllpRib4.width = (int)(x_px * 0.1188);
        fllpRib4.height = (int)(x_px * 0.0813);
        fllpRib4.setMargins((int)(x_px * 0.02), 0, 0 ,0);
        ivRib4.setLayoutParams(fllpRib4);

        //Button btn_fb_gacha
        ImageView iv5 = (ImageView) this.findViewById(R.id.i_img_btn_2_2);
        FrameLayout.LayoutParams fllp5 = (FrameLayout.LayoutParams)iv5.getLayoutParams();
        fllp5.width = (int)(x_px * 0.2875);
        fllp5.height = (int)(x_px * 0.3313);
        iv5.setLayoutParams(fllp5);

        ImageView ivRib5 = (ImageView) this.findViewById(R.id.i_img_ribbon_2_2);
        FrameLayout.LayoutParams fllpRib5 = (FrameLayout.LayoutParams)ivRib5.getLayoutParams();
        fllpRib5.width = (int)(x_px * 0.1188);
        fllpRib5.height = (int)(x_px * 0.0813);
        fllpRib5.setMargins((int)(x_px * 0.02), 0, 0 ,0);
        ivRib5.setLayoutParams(fllpRib5);

        //Button btn_compose
        ImageView iv6 = (ImageView) this.findViewById(R.id.i_img_btn_2_3);
        FrameLayout.LayoutParams fllp6 = (FrameLayout.LayoutParams)iv6.getLayoutParams();
        fllp6.width = (int)(x_px * 0.2875);
        fllp6.height = (int)(x_px * 0.3313);
        iv6.setLayoutParams(fllp6);

        ImageView ivRib6 = (ImageView) this.findViewById(R.id.i_img_ribbon_2_3);
        FrameLayout.LayoutParams fllpRib6 = (FrameLayout.LayoutParams)ivRib6.getLayoutParams();
        fllpRib6.width = (int)(x_px * 0.1188);
        fllpRib6.height = (int)(x_px * 0.0813);
        fllpRib6.setMargins((int)(x_px * 0.02), 0, 0 ,0);
        ivRib6.setLayoutParams(fllpRib6);

        //Button btn_ticket_event
        ImageView iv7 = (ImageView) this.findViewById(R.id.i_img_btn_3_1);
        FrameLayout.LayoutParams fllp7 = (FrameLayout.LayoutParams)iv7.getLayoutParams();
        fllp7.width = (int)(x_px * 0.2875);
        fllp7.height = (int)(x_px * 0.3313);
        iv7.setLayoutParams(fllp7);

        ImageView ivRib7 = (ImageView) this.findViewById(R.id.i_img_ribbon_3_1);
        FrameLayout.LayoutParams fllpRib7 = (FrameLayout.LayoutParams)ivRib7.getLayoutParams();
        fllpRib7.width = (int)(x_px * 0.1188);
        fllpRib7.height = (int)(x_px * 0.0813);
        fllpRib7.setMargins((int)(x_px * 0.02), 0, 0 ,0);
        ivRib7.setLayoutParams(fllpRib7);

        // The ticket tile uses x_factor directly, at 184x212 units.
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_btn_3_0),
                (int)  (184.0 * x_factor), (int)  (212.0 * x_factor));


        // The banner frame is about 548x162 units; the banner inside it is a little smaller, about
        // 529x131, and moved down 0.015 of the width (10 px at 720 px).
        gachaBannerFrame = (ImageView) this.findViewById(R.id.i_img_gacha_banner_frame);
        FrameLayout.LayoutParams fllp8 = (FrameLayout.LayoutParams)gachaBannerFrame.getLayoutParams();
        fllp8.width = (int)(x_px * 0.8563);
        fllp8.height = (int)(x_px * 0.2531);
        gachaBannerFrame.setLayoutParams(fllp8);

        ImageView iv8 = (ImageView) this.findViewById(R.id.i_img_gacha_banner);
        FrameLayout.LayoutParams fllp9 = (FrameLayout.LayoutParams)iv8.getLayoutParams();
        fllp9.width = (int)(x_px * 0.8266);
        fllp9.height = (int)(x_px * 0.2047);
        fllp9.setMargins(0, (int)(x_px * 0.015), 0, 0);
        iv8.setLayoutParams(fllp9);
	}

    /**
     * Answers taps on tiles that were disabled in the layout. frag becomes the dialog id that
     * handlePopupButtons branches on: 3 leads to the user's planet, 4 to the user's room. In the
     * galaxy the middle tile always uses 3; elsewhere isFromRoom chooses 4 (interior) or 3
     * (planet). The seed tile always uses 4, and other views return without a dialog.
     */
    private View.OnClickListener disableButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String title;
            String name;
            String message;
            int frag;

            if(v.getId() == R.id.i_lay_btn_1_2){
                // interior button

                if (PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_GALAXY) {
                    name = getString(R.string.l_planet_item);
                    frag = 3;
                    message = getString(R.string.f_move_to_buy_colony, name);
                }else {
                    if (isFromRoom) {

                        name = getString(R.string.l_interior_item);
                        frag = 4;
                        message = getString(R.string.f_move_to_buy_room, name);

                    } else {

                        name = getString(R.string.l_planet_item);
                        frag = 3;
                        message = getString(R.string.f_move_to_buy_colony, name);
                    }
                }

                title = getString(R.string.l_buy_item);

            }else if(v.getId() == R.id.i_lay_btn_1_3){
                // seed button

                frag = 4;
                title = getString(R.string.l_buy_seed);
                message = getString(R.string.m_move_to_buy_seed);

                name = getString(R.string.l_buy_seed_and_plant);
            }else{
                return;
            }

            // The dialog name is the item label that handlePopupButtons later compares to pick its
            // title.
            Bundle data = NotificationDialog.makeBundle(title, message, 2,
                    frag, name);

            // The button labels are set as no, then yes.
            if(frag == 4) {
                data.putStringArray("buttonNames",
                        new String[]{getString(R.string.l_no), getString(R.string.l_yes)});
            }else{
                data.putStringArray("buttonNames",
                        new String[]{getString(R.string.l_no), getString(R.string.l_yes)});
            }

            if (!isFinishing()) {
                GeneralShopActivity.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION_NO_CANCELABLE, data);
            }
        }
    };

    /**
     * Replays the ba_s_next_command command once the shop info has loaded. "room" and "planet"
     * mirror the middle tile but read isMyRoom from the director at call time instead of the
     * cached field. Outside the user's own place both show dialog 16, with text chosen by
     * isFromRoom.
     */
    private void execButton(String versionId, View v){

        Intent data = new Intent();
        data.putExtra("ba_shop_mode", true);

        switch (versionId) {
            case "room":
                FlurryAgent.logEvent(getString(R.string.f_tap_shopinterior));

                // In the user's own place, "room" from the planet returns result RES_CODE_OPEN_ROOM with the user
                // key so the caller switches to the room. From anywhere else it returns the
                // ROOM_EDIT screen.
                if (PocketColonyDirector.getInstance().isMyRoom()) {

                    if(PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_PLANET){
                        data.putExtra("ba_userkey", PocketColonyDirector.getInstance().getMyMid());
                        this.setResult(PC_Variables.RES_CODE_OPEN_ROOM, data);
                        this.onClose(null);
                        return;
                    }

                    // The user's own room reached anywhere other than the planet, for example
                    // already in the room, returns ROOM_EDIT and closes through the shared tail
                    // below.
                    data.putExtra("ba_screen_id", PC_Variables.ScreenId.ROOM_EDIT);
                } else {
                    String title = null;
                    String name = null;
                    String message = null;
                    int popupId = 0;
                    if (isFromRoom) {

                        name = getString(R.string.l_interior_item);
                        popupId = 16;
                        message = getString(R.string.f_move_to_buy_room, name);

                    } else {

                        name = getString(R.string.l_planet_item);
                        popupId = 16;
                        message = getString(R.string.f_move_to_buy_colony, name);
                    }
                    Bundle dialogData = NotificationDialog.makeBundle(title, message,
                            2,
                            popupId,
                            name);
                    dialogData.putStringArray("buttonNames",
                            new String[]{getString(R.string.l_no), getString(R.string.l_yes)});
                    if (!isFinishing()) {
                        this.showDialog(AbstractCommonDialog.DID_NOTIFICATION_NO_CANCELABLE, dialogData);
                    }

                    return;
                }
                break;
            case "planet":
                if (PocketColonyDirector.getInstance().isMyRoom()) {

                    // "planet" from inside the user's own room returns result RES_CODE_OPEN_PLANET with the user key.
                    // Otherwise it returns PLANET_EDIT.
                    if(PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM){
                        data.putExtra("ba_userkey", PocketColonyDirector.getInstance().getMyMid());
                        this.setResult(PC_Variables.RES_CODE_OPEN_PLANET, data);
                        this.onClose(null);
                        return;
                    }

                    // The user's own place anywhere other than the room returns PLANET_EDIT
                    // through the shared tail.
                    data.putExtra("ba_screen_id", PC_Variables.ScreenId.PLANET_EDIT);
                } else {
                    String title = null;
                    String name = null;
                    String message = null;
                    int popupId = 0;
                    // The dialog text depends on isFromRoom and not on the command, so "planet"
                    // from a room still offers interior items.
                    if (isFromRoom) {

                        name = getString(R.string.l_interior_item);
                        popupId = 16;
                        message = getString(R.string.f_move_to_buy_room, name);

                    } else {

                        name = getString(R.string.l_planet_item);
                        popupId = 16;
                        message = getString(R.string.f_move_to_buy_colony, name);
                    }
                    Bundle dialogData = NotificationDialog.makeBundle(title, message,
                            2,
                            popupId,
                            name);
                    dialogData.putStringArray("buttonNames",
                            new String[]{getString(R.string.l_no), getString(R.string.l_yes)});
                    if (!isFinishing()) {
                        this.showDialog(AbstractCommonDialog.DID_NOTIFICATION_NO_CANCELABLE, dialogData);
                    }

                    return;
                }
                break;
            // An unknown command still closes the shop with result RES_CODE_CHANGE_UI and only the shop-mode extra.
            default:
                break;
        }

        this.setResult(PC_Variables.RES_CODE_CHANGE_UI, data);
        this.onClose(null);
    }
}
