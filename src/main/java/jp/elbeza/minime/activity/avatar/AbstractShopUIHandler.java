/*
 * Runs the shared screen logic for item screens that switch between a normal mode and a shop mode,
 * leaving item-specific work to the abstract hooks. getView inflates and sizes the layout once and
 * wires the CommonShopList action, present and delete buttons. initScreen reads the mode and
 * screen id from the bundle, resets the cart total, runs the matching mode hook, then setGroupList
 * and initList, and starts a one-second timer that arms the back button. Button, popup and
 * activity-result handlers send each choice to hooks such as doAction, doExit, onCancelChanges and
 * clearShoppingList. Purchases and gifts are confirmed in CommonListActivity, and the lists it
 * returns are applied in onActivityResult. inShopMode and shoppingTotalDona are shared with
 * subclasses, and toggleShopMode flips the mode through the shop list animation callback.
 */
package jp.elbeza.minime.activity.avatar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.DonaShopActivity;
import jp.elbeza.minime.activity.GeneralShopActivity;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.dialog.NotificationVariableDialog;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.common.CommonItemM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.CommonShopList;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

public abstract class AbstractShopUIHandler extends AbstractBaseUIHandler
{
	/**
	 * Text size as a fraction of screen width; fitLayout also multiplies by 0.9, so a 720 px wide
	 * screen gives (int)(720 * 0.039 * 0.9) = (int)25.27 = 25 px.
	 */
	public static final double	FONT_RATE	= 0.039;

	/**
	 * True while the screen is in shop mode; set from "ba_shop_mode" in initScreen and flipped by
	 * toggleShopMode; decides whether the action button buys or applies.
	 */
	protected boolean		inShopMode = false;
	/**
	 * Not assigned in this class; when true, the list-change callback skips setGroupList and the
	 * mode hooks, and shop-type choices are ignored.
	 */
	protected boolean		onDonaShop;
	/**
	 * Set from "ba_screen_id" in initScreen; while this or isLuckyBag is true, the Dona total box
	 * is neither shown nor animated.
	 */
	public boolean			isGacha = false;
	public boolean			isLuckyBag = false;
	private boolean			isImage =false;
	/**
	 * Looked up again on every getView call, since that step sits outside the inflate-once block.
	 */
	protected CommonShopList	commonShopList;

	protected interface ShopListEventListener
	{
		void onChange();
	}

	// ###############################################################################################################################
	// ###########################                                 COMMON                                     ##################         
	// ###############################################################################################################################

	@Override
	public View getView()
	{
		// The layout is inflated and fitted only on the first call; later calls reuse mMyScreen
		// but still fetch the image cache and re-register the list listener.
		if (mMyScreen == null)
		{
			mMyScreen = LayoutInflater.from(mActivity).inflate(getLayoutId(), null);
			//---------------------------------------------------------------------
			fitLayout();
			//---------------------------------------------------------------------
		}

		iconImageManager = ImageCacheManager.getInstance(mActivity);

		commonShopList = (CommonShopList) findViewById(R.id.i_btn_shop_list);
		commonShopList.setButtonClickListener(new CommonShopList.OnButtonClickListener()
		{

			@Override
			public void onButtonClicked(int buttonId)
			{
				// In shop mode the action button starts a purchase; otherwise it applies the
				// current selection.
				if (buttonId == R.id.i_btn_action)
				{
					if (inShopMode)
					{
						// A cart total above the director's total Dona stops the purchase, e.g.
						// cart 500 against 300 shows the dialog, whose positive button opens
						// DonaShopActivity through REQ_CODE_GO_TO_DONA_SHOP.
						if (shoppingTotalDona > PocketColonyDirector.getInstance().getTotalDona())
						{
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_not_enough_dona),
										getString(R.string.m_not_enough_dona), 2, PC_Variables.REQ_CODE_GO_TO_DONA_SHOP));
						}
						else
						{
							CommonItemM.CommonItemList shoppingList = getPurchaseList();
							// Only a null list blocks this; an empty list still opens the
							// confirmation screen, unlike the present branch, which also needs a
							// nonzero size.
							if (shoppingList != null)
							{
								// The confirmation list's result comes back in onActivityResult
								// under REQ_CODE_CONFIRM_PURCHASE.
								Intent listIntent = new Intent(getBaseContext(), CommonListActivity.class);
								listIntent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SHOPPING_LIST);
								listIntent.putExtra("ba_shopping_list", shoppingList);
								listIntent.putExtra("ba_check_list", needToCheckShopInventory());
								DebugManager.printLog("getBuyItemType() : " + getBuyItemType());
								listIntent.putExtra("ba_item_type", getBuyItemType());
								listIntent.putExtra("ba_shop_mode", inShopMode);

								startActivityForResult(listIntent, PC_Variables.REQ_CODE_CONFIRM_PURCHASE);
							}
						}
						
					}
					else
					{
						// Outside shop mode, interior items are passed to the native layer with
						// the director's network timeouts instead of calling doAction.
						if (getBuyItemType() == PC_Variables.ITEM_TYPE.ROOM_ITEM_INTERIOR)
						{
							JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_ROOM_EDIT_INVENTORY.value(), "", PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(), PocketColonyDirector.getInstance().getNetworkTimeoutMS());
						}
						else
						{
							// With modification support and nothing changed, a notice is shown and
							// doAction is skipped; doAction(false) means the coordinate is not
							// saved.
							if (supportModification() && !hasDataChanged())
							{
								Bundle data = NotificationDialog.makeBundle(getTitle(), getString(R.string.m_no_modification));
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
							}
							else
							{
								doAction(false);
							}
						}
					}
					
				}
				else if (buttonId == R.id.i_btn_present)
				{
					// Logs one analytics event per item type; any other type logs nothing but
					// still continues to the gift flow.
					if (getBuyItemType() == PC_Variables.ITEM_TYPE.USER_ITEM)
					{
						FlurryAgent.logEvent(getString(R.string.f_tap_fashion_present));
					}
					else if (getBuyItemType() == PC_Variables.ITEM_TYPE.ROOM_ITEM_INTERIOR)
					{
						FlurryAgent.logEvent(getString(R.string.f_tap_interior_present));
					}
					else if (getBuyItemType() == PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT)
					{
						FlurryAgent.logEvent(getString(R.string.f_tap_petitplant_present));
					}
					else if (getBuyItemType() == PC_Variables.ITEM_TYPE.PLANET_ITEM)
					{
						FlurryAgent.logEvent(getString(R.string.f_tap_colony_present));
					}

					CommonItemM.CommonItemList shoppingList = getPurchaseList();
					if ((shoppingList != null) && (shoppingList.size() != 0))
					{
						Intent giveGiftIntent = new Intent(getBaseContext(), CommonListActivity.class);
						giveGiftIntent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SEND_GIFT_LIST);
						giveGiftIntent.putExtra("ba_shopping_list", shoppingList);
						// The presentable check is requested only outside shop mode; in shop mode
						// false is always sent.
						giveGiftIntent.putExtra("ba_check_list", !inShopMode ? needToCheckPresentable() : false);
						giveGiftIntent.putExtra("ba_item_type", getBuyItemType());
						giveGiftIntent.putExtra("ba_shop_mode", inShopMode);

						startActivityForResult(giveGiftIntent, PC_Variables.REQ_CODE_CONFIRM_GIFT);
					}
				}
				else if (buttonId == R.id.i_btn_delete_coordination)
				{
					// With delIndex at 0 the button does nothing;
					// REQ_CODE_FASHION_COORD_DELETE_CONFIRM has no branch in handlePopupButtons
					// here, so its answer falls to the superclass.
					if (delIndex != 0)
					{
						Bundle data = NotificationDialog.makeBundle(getString(R.string.l_item_coord_remove_title), getString(R.string.m_item_coord_remove), 2, PC_Variables.REQ_CODE_FASHION_COORD_DELETE_CONFIRM);
						showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
					}
				}
			}
		});

		return mMyScreen;
	}

	// Back presses are ignored until the timer has fired once after initScreen
	private boolean	backButtonTimerFlg	= false;
	/**
	 * Created only in initScreen when null, and cancelled and set back to null by the task once it
	 * fires.
	 */
	private Timer	onBackbuttonTimer;

	/**
	 * Subclasses set this; 0 leaves the delete-coordination button without effect.
	 */
	protected int	delIndex			= 0;

	@Override
	public void initScreen(Bundle data)
	{
		DebugManager.printLog("----------- abstractShopUIHandler initScreen -----------");

		// Each init resets the flags so values from an earlier screen do not carry over; clearing
		// backButtonTimerFlg disarms back until the timer fires.
		inShopMode = false;
		isGacha = false;
		isLuckyBag = false;
		backButtonTimerFlg = false;
		Object sid = null;

		if (data != null)
		{
			// Bundle.getBoolean yields false when the key is missing, so a bundle without it opens
			// in normal mode.
			inShopMode = data.getBoolean("ba_shop_mode");
			sid = data.get("ba_screen_id");
			
			DebugManager.printLog("debug02", " 6666 SHOPUI : init: inShopMode:  " +inShopMode);
			DebugManager.printLog("debug02", " 6666 SHOPUI : init: sid\t\t:  " +String.valueOf(sid));
		}

		// Reset before the labels are drawn, so shop mode starts by showing a total of 0.
		shoppingTotalDona = 0;

		((TextView) findViewById(R.id.i_txt_cur_dona)).setText(PocketColonyDirector.getInstance().getTotalDona() + "");

		if (sid != null)
		{
			// The id is cast to ScreenId; any other type here throws ClassCastException.
			if (((PC_Variables.ScreenId) sid) == PC_Variables.ScreenId.GACHA_SHOP)
			{
				isGacha = true;
			}
			else if (((PC_Variables.ScreenId) sid) == PC_Variables.ScreenId.LUCKYBAG_SHOP)
			{
				isLuckyBag = true;
			}
		}

		if (inShopMode)
		{
			// Gacha and lucky-bag screens never show the Dona total box.
			if (!isGacha && !isLuckyBag)
			{
				findViewById(R.id.i_lay_dona).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.i_txt_total_dona)).setText(shoppingTotalDona + "");
			}
			// Shop mode pushes the shop BGM and normal mode pops one, through the two overridable
			// hooks.
			onChaningToShopMode();
		}
		else
		{
			onChaningToNormalMode();
		}

		// The subclass hooks run after the flags and mode hook, so they read this screen's
		// inShopMode, isGacha and isLuckyBag.
		setGroupList();

		initList();

		// If an earlier timer has not fired yet, no new one is made; the pending task still sets
		// the flag that was just cleared.
		if (onBackbuttonTimer == null)
		{
			onBackbuttonTimer = new Timer(true);
			onBackbuttonTimerTask = new OnBackbuttonTimerTask();

			// A daemon timer that fires once after 1000 ms; the task posts back through its
			// Handler to arm the back button.
			onBackbuttonTimer.schedule(onBackbuttonTimerTask, 1000);
		}

		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);

	}

	/**
	 * Left empty; the back-button timer stops itself after firing.
	 */
	@Override
	public void finalizeScreen()
	{
	}

	@Override
	public boolean onBackPressed()
	{
		// Always true, so back is consumed even while it is ignored before the timer fires or
		// under the UI disabler.
		boolean result = true;

		if (backButtonTimerFlg)
		{
			// Acts only when there is no uiDisabler or it is GONE.
			if ((mActivity.uiDisabler == null) || (mActivity.uiDisabler.getVisibility() == View.GONE))
			{
				// A pending cart asks for confirmation; the positive answer, under
				// REQ_CODE_CANCEL_AND_CLOSE, runs onCancelChanges and doExit and opens
				// GeneralShopActivity.
				if (!isShoppingListEmpty())
				{
					Bundle data = NotificationDialog.makeBundle(getString(R.string.l_want_to_cancel_purchase), 
							getString(R.string.m_want_to_cancel_purchase), 2, PC_Variables.REQ_CODE_CANCEL_AND_CLOSE);
					data.putBoolean("buttonColors", true);
					showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
				}
				else
				{
					// Interior screens send back to the native layer rather than exiting here.
					if (getBuyItemType() == PC_Variables.ITEM_TYPE.ROOM_ITEM_INTERIOR)
					{
						JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_ROOM_EDIT_BACK_PRESS.value(), "", PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(), PocketColonyDirector.getInstance().getNetworkTimeoutMS());
					}
					else if (supportModification() && hasDataChanged())
					{
						Bundle data = NotificationVariableDialog.makeBundle(getString(R.string.l_want_to_keep_modification),
							getString(R.string.m_want_to_keep_modification));
						// The tags pair with these names by index and are matched in
						// handlePopupButtons: "save_exit" calls doAction(true), "dont_save_exit"
						// discards and exits, and "exit" does nothing.
						String[] buttonnames =
						{
							getString(R.string.l_save_and_close), getString(R.string.l_dont_save_and_close), getString(R.string.l_cancel)
						};
						String[] buttontags =
						{
							"save_exit", "dont_save_exit", "exit"
						};
						data.putStringArray("buttonNames", buttonnames);
						data.putStringArray("buttonTags", buttontags);
						data.putInt("userdata", PC_Variables.REQ_CODE_MODIFY_AND_CLOSE);
						// Index 2, so the device back key inside the dialog acts as the "exit"
						// (cancel) button.
						data.putInt("backbuttonIndex", buttontags.length - 1);
						showDialog(AbstractCommonDialog.DID_NOTIFICATION_VARIABLE, data);
					}
					else
					{
						// After exit, shop mode returns to GeneralShopActivity and marks the
						// director as being in shop mode.
						doExit();

						if (inShopMode)
						{
							PocketColonyDirector.getInstance().setNowShopMode(true);
							Intent intent = new Intent(mActivity, GeneralShopActivity.class);
							// True only when the director's place type is the room.
							intent.putExtra("ba_from_room", (PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM ? true : false));
							startActivity(intent);
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Timer runs tasks on its own thread; the no-argument Handler is bound to the Looper of the
	 * thread that builds the task, which is the initScreen thread, so the flag and cleanup run
	 * there.
	 */
	private class OnBackbuttonTimerTask extends TimerTask
	{
		private Handler handler;

		public OnBackbuttonTimerTask()
		{
			super();

			handler = new Handler();
		}

		public void run()
		{
			handler.post(new Runnable()
			{

				public void run()
				{
					backButtonTimerFlg = true;

					// Drops the finished timer so the next initScreen can schedule a fresh one.
					if (onBackbuttonTimer != null)
					{
						onBackbuttonTimerTask = null;

						onBackbuttonTimer.cancel();
						onBackbuttonTimer = null;
					}
				}
			});
		}
	}

	@Override
	public boolean handleButtons(View view)
	{
		boolean result = true;

		// SINGLE_TOP with CLEAR_TOP reuses an existing DonaShopActivity in the task and clears
		// activities above it, instead of stacking a new copy.
		if (view.getId() == R.id.i_btn_dona_plus)
		{
			Intent intent = new Intent(mActivity, DonaShopActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			FlurryAgent.logEvent(getString(R.string.f_tap_etcdonaplus));

			// The inherited countdown timer is stopped and dropped when leaving for the Dona shop.
			if (countdownTimer != null)
			{
				countdownTimer.cancel();
				countdownTimer = null;
			}
		}
		else if (view.getId() == R.id.i_btn_shop)
		{
			if (getBuyItemType() == PC_Variables.ITEM_TYPE.PLANET_ITEM)
			{
				FlurryAgent.logEvent(getString(R.string.f_tap_invcolonyshop));
			}
			else if (getBuyItemType() == PC_Variables.ITEM_TYPE.USER_ITEM)
			{
				FlurryAgent.logEvent(getString(R.string.f_tap_invdressedshop));
			}
			else if (getBuyItemType() == PC_Variables.ITEM_TYPE.ROOM_ITEM_INTERIOR)
			{
				FlurryAgent.logEvent(getString(R.string.f_tap_invinteriorshop));
			}

			// When the startup menu setting disables the shop, an alert is shown and false is
			// returned.
			if (!PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.shop)
			{
				showMenuAlert();
				result = false;
			}
			else
			{
				// Plant screens show the seed-shop message; all others show the general-shop one.
				int bodymsgid = R.string.m_move_general_shop;
				if(getBuyItemType() == PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT)
				{
					bodymsgid = R.string.m_move_seed_shop;
				}
				Bundle data = NotificationDialog.makeBundle("", getString(bodymsgid), 2, PC_Variables.REQ_CODE_GO_TO_GENERAL_SHOP);
				// Order is No then Yes; the positive answer is handled under
				// REQ_CODE_GO_TO_GENERAL_SHOP.
				data.putStringArray("buttonNames", new String[]
				{
						getString(R.string.l_no), getString(R.string.l_yes), });
				showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
			}
		}
		else if (view.getId() == R.id.i_btn_close)
		{
			// The close button takes the same path as the back key, timer guard included.
			onBackPressed();
		}
		else
		{
			result = super.handleButtons(view);
		}

		return result;
	}

	@Override
	public boolean handlePopupButtons(View view, int id, Object userData)
	{
		boolean result = true;

		// The subclass discards its shop state first, then toggleShopMode(true) flips back to
		// normal mode and clears the cart.
		if (id == PC_Variables.REQ_CODE_CANCEL_PURCHASE)
		{
			if (view.getId() == R.id.i_btn_positive)
			{
				onCancelShopMode();
				toggleShopMode(true);
			}
		}
		else if (id == PC_Variables.REQ_CODE_CANCEL_AND_CLOSE)
		{
			if (view.getId() == R.id.i_btn_positive)
			{
				onCancelChanges();
				doExit();

				PocketColonyDirector.getInstance().setNowShopMode(true);
				Intent intent = new Intent(mActivity, GeneralShopActivity.class);
				intent.putExtra("ba_from_room", (PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM ? true : false));
				startActivity(intent);
			}
		}
		else if (id == PC_Variables.REQ_CODE_MODIFY_AND_CLOSE)
		{
			// Only tagged buttons reach here; a null tag would throw on equals.
			String tag = (String) view.getTag();
			if (tag.equals("save_exit"))
			{
				doAction(true);
			}
			else if (tag.equals("dont_save_exit"))
			{
				onCancelChanges();
				doExit();
			}
		}
		else if (id == PC_Variables.REQ_CODE_MODIFY_AND_CANCEL)
		{
			if (view.getId() == R.id.i_btn_positive)
			{
				doAction(true);
			}
		}
		else if (id == PC_Variables.REQ_CODE_GO_TO_DONA_SHOP)
		{
			if (view.getId() == R.id.i_btn_positive)
			{
				Intent intent = new Intent(mActivity, DonaShopActivity.class);
				startActivity(intent);
			}
		}
		else if (id == PC_Variables.REQ_CODE_SELECT_SHOP_TYPE)
		{
			String tag = (String) view.getTag();
			
			// Shop-type choices are ignored while onDonaShop is set or the screen is already in
			// shop mode.
			if (!onDonaShop && !inShopMode)
			{
				if (tag.equals("shop_normal"))
				{
					toggleShopMode(true);
				}
				else if (tag.equals("shop_gacha"))
				{
					// Unsaved modifications are discarded before leaving for the gacha screen.
					if (supportModification() && hasDataChanged())
					{
						onCancelChanges();
					}

					// Planet screens go through onBackPressed, interior screens through doExit,
					// before pushing the gacha screen; other types replace the current UI.
					if (getBuyItemType() == PC_Variables.ITEM_TYPE.PLANET_ITEM)
					{
						onBackPressed();
						pushUserInterface(PC_Variables.ScreenId.GACHA_SHOP);
					}
					else if (getBuyItemType() == PC_Variables.ITEM_TYPE.ROOM_ITEM_INTERIOR)
					{
						doExit();
						pushUserInterface(PC_Variables.ScreenId.GACHA_SHOP);
					}
					else
					{
						replaceUserInterface(PC_Variables.ScreenId.GACHA_SHOP);
					}
				
				}
				else if (tag.equals("shop_cancel"))
				{
				}
			}

		}
		else if (id == PC_Variables.REQ_CODE_GO_TO_GENERAL_SHOP)
		{
			if (view.getId() == R.id.i_btn_positive)
			{
				PocketColonyDirector.getInstance().setNowShopMode(true);
				onCancelChanges();
				doExit();
				Intent intent = new Intent(mActivity, GeneralShopActivity.class);
				intent.putExtra("ba_from_room", (PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM ? true : false));
				startActivity(intent);
			}
			// The only handled branch that also calls the superclass, whatever button was pressed;
			// its value becomes the result.
			result = super.handlePopupButtons(view, id, userData);
		}
		else
		{
			result = super.handlePopupButtons(view, id, userData);
		}

		return result;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		boolean handled = false;

		// handled is true for any result code; the list is applied and the cart cleared only on
		// RESULT_OK.
		if (requestCode == PC_Variables.REQ_CODE_CONFIRM_PURCHASE)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				ArrayList<CommonItemM> newItems = null;

				if (data != null)
				{
					// Stays null when no data came back, and the subclass receives that null.
					newItems = (ArrayList<CommonItemM>) data.getSerializableExtra("ba_shopping_list");
				}

				applyShoppingListToAppliedList(newItems);

				clearShoppingList();

				// The cart total is reset and both labels redrawn, with the current label showing
				// the director's updated total.
				shoppingTotalDona = 0;
				((TextView) findViewById(R.id.i_txt_total_dona)).setText(shoppingTotalDona + "");
				((TextView) findViewById(R.id.i_txt_cur_dona)).setText(PocketColonyDirector.getInstance().getTotalDona() + "");
			}
			handled = true;
		}
		else if (requestCode == PC_Variables.REQ_CODE_CONFIRM_GIFT)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// Pending state is discarded by mode before the gift list is applied.
				if (inShopMode)
				{
					onCancelShopMode();
				}
				else
				{
					onCancelChanges();
				}

				ArrayList<CommonItemM> newGiftList = null;

				if (data != null)
				{
					newGiftList = (ArrayList<CommonItemM>) data.getSerializableExtra("ba_gift_list");
				}

				DebugManager.printObject(newGiftList, new String[] { "onActivityResult's giftList : " });

				applyGiftListToOwnedList(newGiftList);

				((TextView) findViewById(R.id.i_txt_cur_dona)).setText(PocketColonyDirector.getInstance().getTotalDona() + "");

				clearShoppingList();

				shoppingTotalDona = 0;
				((TextView) findViewById(R.id.i_txt_total_dona)).setText(shoppingTotalDona + "");

			}
			handled = true;
		}
		else
		{
			// Other request codes are left to the superclass.
			handled = super.onActivityResult(requestCode, resultCode, data);
		}

		return handled;
	}

	private void showDonaShopBackButton(boolean visible)
	{
		final Button i_btn_dona_shop_back = (Button) findViewById(R.id.i_btn_dona_shop_back);
		final Button i_btn_gacha_collection = (Button) findViewById(R.id.i_btn_gacha_collection);

		if (i_btn_dona_shop_back != null)
		{
			TranslateAnimation ta;

			if (visible)
			{
				i_btn_dona_shop_back.setVisibility(View.VISIBLE);
				
				if(isGacha)
				{
					if(i_btn_gacha_collection != null)
					{
						i_btn_gacha_collection.setVisibility(View.GONE);
					}
				}

				ta = new TranslateAnimation(TranslateAnimation.ABSOLUTE, i_btn_dona_shop_back.getWidth(), TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
						TranslateAnimation.ABSOLUTE, 0);
			}
			else
			{
				ta = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, i_btn_dona_shop_back.getWidth(), TranslateAnimation.ABSOLUTE, 0,
						TranslateAnimation.ABSOLUTE, 0);

				ta.setAnimationListener(new Animation.AnimationListener()
				{

					@Override
					public void onAnimationStart(Animation animation)
					{
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						i_btn_dona_shop_back.setVisibility(View.GONE);
						
						if(isGacha)
						{
							if(i_btn_gacha_collection != null)
							{
								i_btn_gacha_collection.setVisibility(View.VISIBLE);
							}
						}
					}
				});
			}

			ta.setDuration(300);
			i_btn_dona_shop_back.startAnimation(ta);
		}
	}

	/**
	 * load true flips the mode and clears the cart; load false re-runs the animation for the
	 * current mode without clearing.
	 */
	protected void toggleShopMode(boolean load)
	{
		if (load)
		{
			inShopMode = !inShopMode;
		}

		animateShoppingDonaBox(inShopMode);

		if (!inShopMode)
		{
			// Leaving shop mode always zeroes the cart total, so re-entering starts at 0.
			shoppingTotalDona = 0;
		}

		if (load)
		{
			clearShoppingList();
		}

		// After the list animation, forNormalShopChange refreshes groups and mode hooks.
		commonShopList.animateShopListDownUp(forNormalShopChange);
	}

	protected int		shoppingTotalDona;
	protected boolean		mCanPressGotoShopButton;

	/**
	 * Clears the list text, then, unless onDonaShop, reloads groups and runs the mode hook; it
	 * then always forwards to the subclass listener, which must not be null.
	 */
	private CommonShopList.ShopListAnimateListener forNormalShopChange = new CommonShopList.ShopListAnimateListener()
	{
		@Override
		public void onChange()
		{
			commonShopList.setDisplayText("");
			if (!onDonaShop)
			{
				setGroupList();
				if (inShopMode)
				{
					onChaningToShopMode();
				}
				else
				{
					onChaningToNormalMode();
				}
			}
			getShopListEventListener().onChange();
		}
	};

	/**
	 * Slides the box in from its own width to 0, e.g. a 227 px box starts 227 px right of its
	 * place.
	 */
	private void animateShoppingDonaBox(boolean visible)
	{
		if (!isGacha && !isLuckyBag)
		{

			final View i_lay_dona = findViewById(R.id.i_lay_dona);

			if (i_lay_dona != null)
			{
				if (visible)
				{
					((TextView) findViewById(R.id.i_txt_total_dona)).setText(shoppingTotalDona + "");

					i_lay_dona.setVisibility(View.VISIBLE);
					TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.ABSOLUTE, i_lay_dona.getWidth(), TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE,
							0, TranslateAnimation.ABSOLUTE, 0);
					ta.setDuration(3300);
					i_lay_dona.startAnimation(ta);
				}
				else
				{
					// Hiding animates only a visible box; GONE is set when the slide-out ends.
					if (i_lay_dona.getVisibility() == View.VISIBLE)
					{
						TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, i_lay_dona.getWidth(),
								TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0);
						ta.setDuration(300);

						ta.setAnimationListener(new Animation.AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation)
							{
							}

							@Override
							public void onAnimationRepeat(Animation animation)
							{
							}

							@Override
							public void onAnimationEnd(Animation animation)
							{
								i_lay_dona.setVisibility(View.GONE);
							}
						});

						i_lay_dona.startAnimation(ta);
					}
				}
			}
		}
	}

	@Override
	public void updateUserPointUI()
	{
		// The label may be absent from a layout, so it is checked for null.
		final TextView i_txt_cur_dona = (TextView) findViewById(R.id.i_txt_cur_dona);
		if (i_txt_cur_dona != null)
		{
			i_txt_cur_dona.setText(PocketColonyDirector.getInstance().getTotalDona() + "");
		}
	}

	/**
	 * Each switch into shop mode pushes the shop BGM; the normal-mode hook pops one.
	 */
	protected void onChaningToShopMode()
	{
		SoundEffectManager.getInstance().pushBgm(SoundEffectManager.BGM_ID_SHOP);
	}

	protected void onChaningToNormalMode()
	{
		SoundEffectManager.getInstance().popBgm();
	}

	// ###############################################################################################################################
	// ###########################                                 CUSTOMIZED for SUB                               #######################
	// ###############################################################################################################################

	protected abstract boolean supportShopMode();

	protected abstract boolean supportModification();

	protected abstract int getLayoutId();

	protected abstract void setGroupList();

	protected abstract CommonShopList.ShopListAnimateListener getShopListEventListener();

	/**
	 * Drives analytics events, interior routing to the native layer, and the "ba_item_type" extra.
	 */
	protected abstract PC_Variables.ITEM_TYPE getBuyItemType();

	/**
	 * Null suppresses both the purchase and gift screens.
	 */
	protected abstract CommonItemM.CommonItemList getPurchaseList();

	protected abstract void onCancelShopMode();

	protected abstract void onCancelChanges();

	protected abstract boolean needToCheckShopInventory();

	protected abstract boolean needToCheckPresentable();

	/**
	 * Decides whether back asks to cancel a pending purchase.
	 */
	protected abstract boolean isShoppingListEmpty();

	protected abstract void doExit();

	/**
	 * The action button passes false; both save-and-exit paths pass true.
	 */
	protected abstract void doAction(boolean saveCoordinate);

	protected abstract String getTitle();

	protected abstract void clearShoppingList();

	/**
	 * May receive null when the confirmation screen returned no data.
	 */
	protected abstract void applyShoppingListToAppliedList(ArrayList<CommonItemM> newItems);

	protected abstract void applyGiftListToOwnedList(ArrayList<CommonItemM> giftList);

	protected abstract boolean hasDataChanged();

	protected abstract void initList();

	// ###############################################################################################################################
	// ###########################                              CUSTOMIZED FOR INDIVIDUAL                            #######################
	// ###############################################################################################################################
	
	private OnBackbuttonTimerTask onBackbuttonTimerTask	= null;
	
	/**
	 * Sizes views as fractions of screen width; at 720 px the Dona box is 218 x 81 with a 13 px
	 * right margin. Views cast without a null check must exist and sit in the expected parent
	 * layouts, and the shop name image is sized and then hidden.
	 */
	public void fitLayout()
	{
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
		LinearLayout ll = (LinearLayout) findViewById(R.id.i_lay_bgi_dona_box);
		FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.setMargins(0, 0, (int) (x_px * 0.0188), 0);
		fllp.width = (int) (x_px * 0.3031);
		fllp.height = (int) (x_px * 0.1125);
		ll.setLayoutParams(fllp);
		TextView tv = (TextView) findViewById(R.id.i_txt_cur_dona);
		// This label is scaled by mFactorSW rather than by raw screen width.
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, tv, LayoutUtil.NONE_PARAM, (int) (mFactorSW * -3), (int) (mFactorSW * 143), (int) (mFactorSW * 30));
		
		tv.setShadowLayer(1, 1, 1, Color.BLACK);
		tv.setTextColor(Color.parseColor("#FFFFFF"));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 22));

		Button btn = (Button) findViewById(R.id.i_btn_dona_plus);
		LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
		lllp.width = (int) (x_px * 0.1031);
		lllp.height = (int) (x_px * 0.1031);
		btn.setLayoutParams(lllp);

		Button btn1 = (Button) findViewById(R.id.i_btn_shop);
		if (btn1 != null)
		{
			FrameLayout.LayoutParams fllp1 = (FrameLayout.LayoutParams) btn1.getLayoutParams();
			fllp1.width = (int) (x_px * 0.1280);
			fllp1.height = (int) (x_px * 0.1340);
			btn1.setLayoutParams(fllp1);
		}

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.i_lay_dona);
		if (rl != null)
		{
			FrameLayout.LayoutParams fllp1 = (FrameLayout.LayoutParams) rl.getLayoutParams();
			fllp1.width = (int) (x_px * 0.3156);
			fllp1.height = (int) (x_px * 0.0625);
			rl.setLayoutParams(fllp1);
		}

		TextView tv1 = (TextView) findViewById(R.id.i_txt_total_dona);
		if (tv1 != null)
		{
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 0.9));
		}

		Button btn2 = (Button) findViewById(R.id.i_btn_dona_shop_back);
		if (btn2 != null)
		{
			ViewGroup.LayoutParams vglp = btn2.getLayoutParams();
			vglp.width = (int) (x_px * 0.2422);
			vglp.height = (int) (x_px * 0.1047);
			btn2.setLayoutParams(vglp);
			btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 0.9));
		}
		Button btn3 = (Button) findViewById(R.id.i_btn_close);
		LinearLayout.LayoutParams lllp1 = (LinearLayout.LayoutParams) btn3.getLayoutParams();
		lllp1.width = (int) (x_px * 0.1093);
		lllp1.height = (int) (x_px * 0.1156);
		lllp1.leftMargin = (int) (x_px * 0.0234);
		btn3.setPadding((int) (x_px * 0.0100), 0, (int) (x_px * 0.0100), 0);
		btn3.setLayoutParams(lllp1);

		ImageView iv = (ImageView) findViewById(R.id.i_img_shop_name);
		LinearLayout.LayoutParams lllp2 = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp2.width = (int) (x_px * 0.3750);
		lllp2.height = (int) (x_px * 0.0810);
		iv.setLayoutParams(lllp2);
		iv.setVisibility(View.GONE);
				
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_to_costume), LayoutUtil.NONE_PARAM, (int) (mFactorSW * 330), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int) (mFactorSW * 84), (int) (mFactorSW * 92));
	}
	
	@Override
	public void onResume() 
	{
		// Redraws the current total whenever the screen resumes, so a change made while another
		// activity was in front is shown.
		super.onResume();
		((TextView) findViewById(R.id.i_txt_cur_dona)).setText(PocketColonyDirector.getInstance().getTotalDona() + "");
	}
}
