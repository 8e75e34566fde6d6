/*
 * Drives a popup list that either buys the items handed in through the launch bundle
 * (shopping-list mode) or prepares them as gifts (present mode), chosen by the two constructor
 * flags. initList reads the bundle and marks every item checked. It then either shows the list at
 * once or first asks the server for owned counts or giftability through checkItemCount, whose
 * callbacks rebuild the PurchaseAdapter on the UI thread. Row taps toggle ui_checked and refresh
 * the header and footer from nowTotalCost, using the shared fields totalDona, totalCost and
 * totalCnt. The buy button confirms through dialogs whose answers reach handlePopupButtons, which
 * calls buyItems or buyFoods; in present mode it opens the message screen instead, and passes that
 * screen's result back up before finishing.
 */
package jp.elbeza.minime.activity.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AbsoluteActivity;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.DonaShopActivity;
import jp.elbeza.minime.activity.adapter.PurchaseAdapter;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.CautionDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.common.ChkHavingResultData;
import jp.elbeza.minime.service.common.CommonItemM;
import jp.elbeza.minime.service.food.FoodThread;
import jp.elbeza.minime.service.planet.PlanetThread;
import jp.elbeza.minime.service.present.PresentM;
import jp.elbeza.minime.service.present.PresentThread;
import jp.elbeza.minime.service.room.RoomThread;
import jp.elbeza.minime.service.useritem.UserItemThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.data.DownloadM;

/**
 * Supplies the title, header, body and footer views plus click and result handling for the base
 * list handler; mFactorSW, mRmpManager and the mBtnHeader buttons used below are inherited, since
 * they are not declared here.
 */
public class ShoppingListHandler extends AbstractBaseListUIHandler {
    public static final double FONT_RATE = 0.039;

    /**
     * Intent extra key under which handleButtons passes mPreviousListId to the gift message
     * screen.
     */
    public static final String BUNDLE_KEY_PREVIOUS_LIST_ID = "bundle_key_previous_list_id";

    /**
     * Bundle key read in initList; when the key is absent the value defaults to true, so the gift
     * caution dialog is shown after the present check.
     */
    public static final String BUNDLE_KEY_SHOULD_POP_UP_PRESENT = "bundle_key_should_pop_up_present";

    /**
     * Items passed in under ba_shopping_list. The adapter, the totals, every server request and
     * the result intent all use this same list object, so checks, counts and prices set here
     * travel with it to the next screen.
     */
    private ArrayList<CommonItemM> shoppingList;

    /**
     * Item category from the bundle. It selects the service (user item, room, planet) for count
     * checks, gift checks and purchases, and for ROOM_ITEM_PLANT it makes count a purchase
     * quantity that multiplies the price.
     */
    private PC_Variables.ITEM_TYPE buyItemType;
    private ImageCacheManager iconImageManager;

    /**
     * Item kind for gift checks; stays null until initList, which falls back to USER_ITEM when the
     * bundle has no ba_item_kind entry.
     */
    private PresentThread.ItemKind itemkind = null;

    // レシピ
    private boolean isFood;
    /**
     * The saved-cooking, saved-ingredient and after-cook flags choose the PresentThread item kind
     * in getCheckPresentableThread, and they are forwarded unchanged to the message screen.
     */
    private boolean isSavedCooking;
    private boolean isSavedIngredient;
    private boolean isAfterCook;
    /**
     * isHelper, recipe_id, makecount, cookpoint_willget and isRecipeGet are only read from the
     * bundle here and passed on to the message screen.
     */
    private boolean isHelper;
    private int recipe_id;
    private int makecount;
    private int cookpoint_willget;
    private boolean isRecipeGet;
    /**
     * When set, initList marks every item presentyn "Y" before any server check runs.
     */
    private boolean isTreePresent;

    /**
     * Mode switch fixed at construction: true buys the items, false sends them as a gift.
     */
    private boolean isShoppingList;
    /**
     * Free gift mode; a free present list keeps each item's own price instead of the delivery fee.
     */
    private boolean isFree;

    /**
     * True when the list was opened from a shop: gift requests use BUY_AND_PRESENT, items with no
     * held copies stay checked, and taps are allowed regardless of count.
     */
    private boolean inShop;

    /**
     * totalDona is the balance read from PocketColonyDirector; totalCost is the sum of checked
     * items as last computed by nowTotalCost.
     */
    private int totalDona;
    private int totalCost;

    /**
     * Number of checked rows shown in the shopping-list header; it starts at the list size and
     * moves by one with each toggle in onItemClick.
     */
    private int totalCnt;
    private TextView txtItemCnt;

    /**
     * Delivery fee taken from the present info response; in a paid gift list outside a shop it
     * replaces the price of each giftable item.
     */
    private int mDeliveryFee;

    /**
     * Row index and row view saved when the seed-count dialog opens, so the confirm handler in
     * handlePopupButtons can update that row's count label.
     */
    private int position;
    private View view;

    /**
     * Adapter rebuilt each time a download-complete action arrives in onRequestUiAction.
     */
    private PurchaseAdapter dAdapter;
    private boolean mShouldPopUpPresent;

    /*
     * モードによって表示が変わる画面なのでどのリストから来たかによってデータを変える
     */
    private ListId mPreviousListId;

    /**
     * Maps the two flags to the list id passed on to the message screen: shopping and not free
     * gives SHOPPING_LIST, gift and not free gives SEND_GIFT_LIST, and any free case, including
     * shopping plus free, gives SEND_FREE_GIFT_LIST.
     */
    public ShoppingListHandler(boolean isShoppingItem, boolean isFree) {
        this.isShoppingList = isShoppingItem;
        this.isFree = isFree;

        if (isShoppingItem && !isFree) {
            mPreviousListId = ListId.SHOPPING_LIST;
        } else if (!isShoppingItem && !isFree) {
            mPreviousListId = ListId.SEND_GIFT_LIST;
        } else {
            mPreviousListId = ListId.SEND_FREE_GIFT_LIST;
        }
    }

    @Override
    public Bitmap getTitleBitmap() {
        // Decodes a new bitmap on each call; shopping mode and present mode use different title
        // images.
        return isShoppingList ? BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_shoppinglist) : BitmapFactory.decodeResource(
                getResources(), R.drawable.bgi_title_present);
    }

    @Override
    public View getTop() {
        FrameLayout top;
        // Only the shopping header has the item count text, so txtItemCnt is assigned only here.
        // initList and onItemClick write to it in shopping mode, so this must run before they do.
        if (isShoppingList) {
            top = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_shopping_list, null);
            txtItemCnt = (TextView) top.findViewById(R.id.i_txt_item_total_count);
        } else {
            top = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_common_list, null);
        }

        return fitTopLayout(top);
    }

    @Override
    public View getBody(View list) {
        // Back and save header buttons are hidden in both modes; only the present list shows the
        // note button, which opens the gift caution dialog in handleButtons.
        mBtnHeaderBack.setVisibility(View.INVISIBLE);
        mBtnHeaderSave.setVisibility(View.INVISIBLE);
        if (!isShoppingList) {
            mBtnHeaderNote.setVisibility(View.VISIBLE);
        }

        FrameLayout body = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_common_list, null);

        FrameLayout list_body = (FrameLayout) body.findViewById(R.id.bg_popuplist_mid);
        // The list view supplied by the base class is placed inside the middle frame of the common
        // body layout.
        list_body.addView(list);

        return fitBodyLayout(body);
    }

    @Override
    public void onResume() {

        try {
            // Rereads the balance on each resume, so returning from the Dona shop shows the new
            // amount, then recomputes the footer totals. Any exception here is caught and ignored,
            // including the one nowTotalCost raises if no list was loaded.
            totalDona = PocketColonyDirector.getInstance().getTotalDona();
            ((TextView) findViewById(R.id.i_txt_cur_dona)).setText(totalDona + "");

            updateCurrentDonaBalance();
        } catch (Exception e) {

        }

    }

    @Override
    public View getBottom() {
        return null;
    }

    @Override
    public View getHeader() {
        return null;
    }

    @Override
    public View getFooter() {
        FrameLayout footer;

        // The shopping footer holds the total and the buy button; the present footer adds the
        // current and remaining balance texts, all sized in fitFooterLayout.
        if (isShoppingList) {
            footer = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_shopping_list, null);
        } else {
            footer = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_present_list, null);
        }

        return fitFooterLayout(footer);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initList(ListView list, Bundle bundle) {
        // Sets up the list and loads all state from the launch bundle; the adapter is set here or
        // later by a server callback.
        iconImageManager = ImageCacheManager.getInstance(getActivity());

        setBackgroundColor(0xffffe383);

        list.setSelector(new ColorDrawable(Color.TRANSPARENT));
        list.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
        // Divider height scales with mFactorSW, e.g. a factor of 1.5 gives 6 pixels.
        list.setDividerHeight((int) (4.0 * mFactorSW));

        // The balance is read before the bundle so that updateCurrentDonaBalance below can compute
        // the remaining amount.
        totalDona = PocketColonyDirector.getInstance().getTotalDona();
        ((TextView) findViewById(R.id.i_txt_cur_dona)).setText(totalDona + "");

        // With no bundle nothing is loaded, the list stays without an adapter and shoppingList
        // stays null.
        if (bundle != null) {
            buyItemType = (PC_Variables.ITEM_TYPE) bundle.get("ba_item_type");
            inShop = bundle.getBoolean("ba_shop_mode", false);

            isFood = Boolean.valueOf(bundle.getBoolean("ba_shop_is_food", false));// フードショップのとき
            isSavedCooking = Boolean.valueOf(bundle.getBoolean("ba_saved_cooking", false));// 保存済み料理のとき
            isSavedIngredient = Boolean.valueOf(bundle.getBoolean("ba_saved_ingredient", false));// 保存済み食材のとき
            recipe_id = Integer.valueOf(bundle.getInt("ba_food_recipe_id", 0));// レシピ
                                                                                // ID
            isAfterCook = Boolean.valueOf(bundle.getBoolean("ba_after_cook", false));// 料理後
            isHelper = bundle.getBoolean("ba_helper", false);// お助けモード
            makecount = Integer.valueOf(bundle.getInt("ba_food_make_count", 0));// 作った数
            cookpoint_willget = Integer.valueOf(bundle.getInt("ba_food_cook_point_willget", 0));
            isRecipeGet = bundle.getBoolean("ba_recipe_get_flg", false);
            isTreePresent = bundle.getBoolean("ba_tree_present", false);

            // The list arrives as a Serializable ArrayList; the unchecked cast assumes CommonItemM
            // elements.
            shoppingList = (ArrayList<CommonItemM>) bundle.get("ba_shopping_list");

            // Defaults to true, so the caution popup is shown unless the caller turns it off.
            mShouldPopUpPresent = bundle.getBoolean(BUNDLE_KEY_SHOULD_POP_UP_PRESENT, true);

            if (bundle.containsKey("ba_item_kind")) {
                itemkind = (PresentThread.ItemKind) bundle.get("ba_item_kind");
            } else {
                itemkind = PresentThread.ItemKind.USER_ITEM;
            }

            if (shoppingList != null) {
                // Every item starts checked. Plant items are reset to a count of one because their
                // count is a purchase quantity, and tree presents are marked giftable before the
                // server is asked.
                for (CommonItemM item : shoppingList) {
                    item.ui_checked = true;

                    if (buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT) {
                        item.count = 1;
                    }
                    if (isTreePresent) {
                        item.presentyn = "Y";
                    }
                }

                // Totals are computed now with every item checked, before a server check can
                // uncheck some of them.
                updateCurrentDonaBalance();

                // ba_check_list asks for a server round trip before the adapter is set; otherwise
                // the adapter is built at once from the bundle data.
                boolean isCheckList = bundle.getBoolean("ba_check_list", false);
                if (isCheckList) {
                    checkItemCount();
                } else {
                    PurchaseAdapter adapter = new PurchaseAdapter(this, shoppingList, isShoppingList, buyItemType, iconImageManager);
                    adapter.setInShop(inShop);
                    list.setAdapter(adapter);
                }
            }

            // The header count starts at the full list size because every item was just checked;
            // this reads shoppingList outside the null check above.
            if (isShoppingList) {
                totalCnt = shoppingList.size();
                txtItemCnt.setText(getString(R.string.m_item_total_count, totalCnt));
            }
        }
    }

    /**
     * Recomputes totalCost and writes it to the total text. In present mode it also shows balance
     * minus cost, which can go below zero, e.g. a balance of 100 and a cost of 150 shows -50. If
     * the total view is not found, nothing is written.
     */
    private void updateCurrentDonaBalance() {
        totalCost = nowTotalCost();

        TextView tv = (TextView) findViewById(R.id.i_txt_total);
        if (tv != null) {
            tv.setText(totalCost + "");
            if (!isShoppingList) {
                ((TextView) findViewById(R.id.i_txt_remaining_dona)).setText("" + (totalDona - totalCost));
            }
        }
    }

    /**
     * Sums the prices of checked items. Plant items multiply price by count, so two seeds at 30
     * add 60; other types add the price once and skip gumball items. It iterates shoppingList, so
     * the list must be loaded.
     */
    private int nowTotalCost() {
        int total = 0;
        if (buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT) {
            for (CommonItemM item : shoppingList) {
                if (item.ui_checked) {
                    total += (item.price * item.count);
                }
            }
        } else {
            for (CommonItemM item : shoppingList) {
                if (item.ui_checked && !item.isGumball) {
                    total += item.price;
                }
            }
        }

        return total;
    }

    /**
     * Chooses the PresentThread request from buyItemType, inShop and the cooking flags, and sends
     * every item number, checked or not. Types outside the listed ones send no request and only
     * show the caution dialog, so the listener is not called for them.
     */
    private void getCheckPresentableThread(PocketColonyCompleteListener listener) {
        List<Integer> itemNoList = retrieveItemNumber();

        if (buyItemType == PC_Variables.ITEM_TYPE.USER_ITEM) {
            // In a shop, user items use BUY_AND_PRESENT; outside a shop they are split by itemkind
            // into face parts, sent as (itemno, itemtype) pairs through infoFaceParts, and
            // ordinary items.
            if (inShop) {

                PresentThread.info(itemNoList, PresentThread.PresentType.BUY_AND_PRESENT, PresentThread.ItemKind.USER_ITEM, listener);
            }
            else if (itemkind.equals(PresentThread.ItemKind.FACE_PART))
            {
            		List<PresentM.faceItem> itemList = retrieveFaceItem();
                PresentThread.infoFaceParts(itemList, PresentThread.PresentType.MY_ITEM, itemkind, listener);
            } else {
                PresentThread.info(itemNoList, PresentThread.PresentType.MY_ITEM, PresentThread.ItemKind.USER_ITEM, listener);
            }
        } else if (buyItemType == PC_Variables.ITEM_TYPE.PLANET_TREE_HARVEST) {
            // Harvested tree items always use the TREE type with the ingredient kind, in or out of
            // a shop.
            PresentThread.info(itemNoList, PresentThread.PresentType.TREE, PresentThread.ItemKind.FOOD_INGREDIENT, listener);
        } else if (buyItemType == PC_Variables.ITEM_TYPE.PLANET_ITEM) {
            if (inShop) {
                PresentThread.info(itemNoList, PresentThread.PresentType.BUY_AND_PRESENT, PresentThread.ItemKind.PLANET, listener);
            } else {
                PresentThread.info(itemNoList, PresentThread.PresentType.MY_ITEM, PresentThread.ItemKind.PLANET, listener);
            }
        } else if (buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_INTERIOR || buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_OTHER) {
            // Room items: saved dishes come first, then saved ingredients, then items after
            // cooking, which count as dishes. Outside a shop the after-cook case uses PresentType
            // COOK instead of MY_ITEM.
            if (inShop) {
				if (isSavedCooking) {
					PresentThread.info(itemNoList, PresentThread.PresentType.BUY_AND_PRESENT, PresentThread.ItemKind.DISH_FOOD, listener);
				} else if (isSavedIngredient) {
					PresentThread.info(itemNoList, PresentThread.PresentType.BUY_AND_PRESENT, PresentThread.ItemKind.FOOD_INGREDIENT, listener);
				} else {
					// 料理後の場合
					if (isAfterCook) {
						PresentThread.info(itemNoList, PresentThread.PresentType.BUY_AND_PRESENT, PresentThread.ItemKind.DISH_FOOD, listener);
					} else {
						PresentThread.info(itemNoList, PresentThread.PresentType.BUY_AND_PRESENT, PresentThread.ItemKind.ROOM, listener);
					}
				}
            } else {
				if (isSavedCooking) {
					PresentThread.info(itemNoList, PresentThread.PresentType.MY_ITEM, PresentThread.ItemKind.DISH_FOOD, listener);
				} else if (isSavedIngredient) {
					PresentThread.info(itemNoList, PresentThread.PresentType.MY_ITEM, PresentThread.ItemKind.FOOD_INGREDIENT, listener);
				} else {
					if (isAfterCook) {
						PresentThread.info(itemNoList, PresentThread.PresentType.COOK, PresentThread.ItemKind.DISH_FOOD, listener);
					} else {
						PresentThread.info(itemNoList, PresentThread.PresentType.MY_ITEM, PresentThread.ItemKind.ROOM, listener);
					}
				}
            }
        } else {
            // Other item types get no server call; only the caution dialog is shown, and only when
            // mShouldPopUpPresent is set.
            if (mShouldPopUpPresent) {
                showDialog(AbstractCommonDialog.DID_CAUTION,
                        CautionDialog.makeBundle(getString(R.string.l_gift_warning), getString(R.string.m_gift_warning,
                                PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.dona_cost.present_fee)));
            }
        }
    }

    /**
     * Shopping mode asks the server how many of each item are already held; present mode asks
     * whether each item may be given and how many are held. Both callbacks hand their work to
     * runOnUiThread because they change views and the adapter.
     */
    private void checkItemCount() {
        List<Integer> itemNoList = retrieveItemNumber();
        if (isShoppingList) // ショッピングリストの場合はサーバに今の所持数のチェックをお願いする
        {
            PocketColonyListener listener = new PocketColonyListener((AbsoluteActivity) getActivity(), false) {
                @Override
                protected void onComplete(final JsonResultModel result, final Object obj) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showLoading(false, null);

                            if (result.isSuccess() && obj != null) {
                                ChkHavingResultData countList = (ChkHavingResultData) obj;

                                if (countList.itemlist != null) {
                                    // Each item is matched to the first server entry with the same
                                    // file name from buildFileName. An item of type hair is
                                    // compared under thair, and its count is replaced by the
                                    // server count; items with no match keep their count.
                                    for (CommonItemM item : shoppingList) {
                                        for (ChkHavingResultData.Item counter : countList.itemlist) {
                                            String itemFName = item.buildFileName();
                                            if (TextUtils.equals(item.itemtype, "hair")) {
                                                itemFName = itemFName.replace("hair", "thair"); // thair に変換して照合
                                            }

                                            String counterFName = counter.buildFileName();
                                            if (TextUtils.equals(itemFName, counterFName)) {
                                                item.count = counter.cnt;
                                                break;
                                            }
                                        }
                                    }

                                    // A new adapter, with inShop forced to true, replaces the list
                                    // data.
                                    PurchaseAdapter adapter = new PurchaseAdapter(getActivity(), shoppingList, isShoppingList, buyItemType,
                                            iconImageManager);
                                    adapter.setInShop(true);
                                    setNewListData(adapter);
                                }
                            } else {
                                // A failed request or a null result object shows the load-failure
                                // notice; a success whose itemlist is null changes nothing.
                                Bundle data = NotificationDialog.makeBundle(
                                        getString(R.string.l_loading_data_fail),
                                        getString(R.string.m_loading_data_fail));

                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
                            }
                        }
                    });

                }
            };

            // Only user, planet and interior room items have a count check; for any other type no
            // request is sent, so the callback above never runs.
            if (buyItemType == PC_Variables.ITEM_TYPE.USER_ITEM) {
                UserItemThread.shopChkHaving(itemNoList, listener);
            } else if (buyItemType == PC_Variables.ITEM_TYPE.PLANET_ITEM) {
                PlanetThread.shopChkHaving(itemNoList, listener);
            } else if (buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_INTERIOR) {
                RoomThread.shopChkhaving(itemNoList, listener);
            }
        } else {
            // プレゼント可否と所持数をチェックし、プレゼントできないものは非活性に
            getCheckPresentableThread(new PocketColonyListener((AbsoluteActivity) getActivity(), false) {
                @Override
                protected void onComplete(final JsonResultModel result, final Object obj) {

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            if (result.isSuccess() && obj != null) {
                                PresentM.InfoResultData countList = (PresentM.InfoResultData) obj;
                                // The fee is stored before the per-item loop because it becomes
                                // the price of giftable items below.
                                mDeliveryFee = countList.deliveryfee;

                                // 所持数チェック
                                if (countList.datas == null) {
                                    // No item data: the list is shown as it is through the same
                                    // download-complete action that builds the adapter.
                                    onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ON_DOWNLOAD_WITH_KEY_COMPLETE, "", -1);
                                } else {
									// Set when any returned entry for user items has type thair;
									// it sends the flow to download those images before the list
									// is built.
									boolean isTHair = false;
									for (PresentM.InfoResultData.Item counter : countList.datas) {
										boolean isCounterItemTypeTHair = TextUtils.equals(counter.itemtype, "thair");
										if (buyItemType == PC_Variables.ITEM_TYPE.USER_ITEM && isCounterItemTypeTHair) {
											isTHair = true;
										}

										// Every item is compared with every returned entry; a
										// thair entry is compared under the hair type so it
										// matches the item's file name.
										for (CommonItemM item : shoppingList) {
											String actualCounterItemType;
											if (isCounterItemTypeTHair) {
												actualCounterItemType = "hair";
											} else {
												actualCounterItemType = counter.itemtype;
											}
											// Locale.US keeps the number format stable; the key
											// joins the number and type with an underscore, e.g.
											// 12 and hair gives 12_hair.
											String counterFName = String.format(Locale.US, "%s_%s", counter.itemno, actualCounterItemType);
											if (TextUtils.equals(counterFName, item.buildFileName())) {
												item.presentyn = counter.presentyn;

												// Items the server marks as not giftable are
												// unchecked, so they drop out of the total and the
												// gift.
												if (!item.isPresent()) {
													item.ui_checked = false;
												} else {
													// item.count takes the entry's count before the
													// decrement, so a second item matching the same
													// entry sees one less, e.g. an entry count of 2
													// gives the first match 2 and a second match 1.
													item.count = counter.count--;

													// Held items stay checked, and in a paid gift
													// outside a shop their price becomes the delivery
													// fee. Items with no held copies are unchecked only
													// outside a shop; in a shop they keep their check.
													if (item.count > 0) {
														item.ui_checked = true;
														// プレゼント料金設定
														if (!inShop && !isFree) {
															item.price = mDeliveryFee;
														}
													} else {
														if (!inShop) {
															item.ui_checked = false;
														}
													}
												}
											}
										}
										// Totals are refreshed after each returned entry, inside
										// the outer loop.
										updateCurrentDonaBalance();
									}

									// Without thair entries the caution dialog is shown if
									// enabled, and the list is built at once through
									// onRequestUiAction.
									if (!isTHair) {
										if (mShouldPopUpPresent) {
											String title = getString(R.string.l_gift_warning);
											String message = getString(R.string.m_gift_warning, PocketColonyDirector.getInstance()
											        .getStartUpNoAuth().activityparams.dona_cost.present_fee);

											Bundle args = CautionDialog.makeBundle(title, message);
											showDialog(AbstractCommonDialog.DID_CAUTION, args);
										}

										onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ON_DOWNLOAD_WITH_KEY_COMPLETE, "", -1);
									} else {
										// thair の画像をダウンロード
										DownloadM downloadM = new DownloadM();
										ArrayList<DownloadM.Item> m = new ArrayList<DownloadM.Item>();
										for (PresentM.InfoResultData.Item counter : countList.datas) {
											if (counter.itemtype.equals("thair")) {
												DownloadM.Item info = new DownloadM.Item();
												info.key = counter.buildKeyWithPng("A", "T");
												info.chksum = counter.pngchksum;
												m.add(info);
											}
										}
										downloadM.items = m;

										JNIInterface.nDownloadWithKey(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_WITH_KEY_START.value(),
										        PocketColonyDirector.getInstance().makeStringWithObjValue(downloadM), 1);

										if (mShouldPopUpPresent) {
											String title = getString(R.string.l_gift_warning);
											String message = getString(R.string.m_gift_warning, PocketColonyDirector.getInstance()
											        .getStartUpNoAuth().activityparams.dona_cost.present_fee);

											Bundle args = CautionDialog.makeBundle(title, message);
											showDialog(AbstractCommonDialog.DID_CAUTION, args);
										}
									}

								}

							} else {
                                // ErrorMessageUtil builds the message from the result, with the
                                // load-failure text passed as its default.
                                String message = ErrorMessageUtil.makeErrorMessage(result, getString(R.string.m_loading_data_fail));
                                Bundle data = NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail), message);

                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
                            }
                        }
                    });
                }

            });
        }
    }

    /**
     * Each tag pairs with a dialog built in handleButtons. REQ_CODE_CONFIRM_PURCHASE is the
     * purchase confirmation, REQ_CODE_CONFIRM_TO_DONA_SHOP is a short balance on a shopping list,
     * and REQ_CODE_CONFIRM_TO_DONA_SHOP_FOR_PRESENT is a short balance on a present list.
     */
    @Override
    public boolean handlePopupButtons(View v, int tag, Object obj) {
        // Each branch matches a dialog tag and button id; anything else falls through to the base
        // class.
        boolean handled = false;
        // Positive answer to the purchase confirm: food shop items go to buyFoods, all others to
        // buyItems.
        if (tag == PC_Variables.REQ_CODE_CONFIRM_PURCHASE && v.getId() == R.id.i_btn_positive) {
            handled = true;

            if (isFood) {
                buyFoods();
            } else {
                buyItems();
            }
        } else if (tag == PC_Variables.REQ_CODE_CONFIRM_TO_DONA_SHOP && v.getId() == R.id.i_btn_positive) {
            handled = true;

            // Logs an analytics event through FlurryAgent before opening the Dona shop; the
            // present-list variant below opens it without logging.
            FlurryAgent.logEvent(getString(R.string.f_tap_etcdonaplus));

            Intent intent = new Intent(getBaseContext(), DonaShopActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a Dona shop already in the task instead of stacking
            // a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, PC_Variables.REQ_CODE_BUY_DONA);
        } else if (isShoppingList && buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT && v.getId() == R.id.i_btn_confirm) {
            // 種の個数変更後に行と合計の表示を更新
            CommonItemM item = shoppingList.get(position);
            ((TextView) view.findViewById(R.id.i_txt_item_total_count)).setText(String.valueOf(item.count));

            // Counts the checked rows directly rather than using totalCnt. The price comes from
            // nowTotalCost with the new seed count, e.g. three seeds at 20 show 60. position and
            // view must have been saved by onItemClick when the seed dialog opened.
            int cnt = 0;
            int price = nowTotalCost();
            for (CommonItemM citem : shoppingList) {
                if (citem.ui_checked) {
                    cnt++;
                }
            }
            txtItemCnt.setText(getString(R.string.m_item_total_count, cnt));
            ((TextView) findViewById(R.id.i_txt_total)).setText("" + price);

            // The base handler still receives the press, and its return value becomes the result.
            handled = super.handlePopupButtons(v, tag, obj);
        } else if (tag == PC_Variables.REQ_CODE_CONFIRM_TO_DONA_SHOP_FOR_PRESENT && v.getId() == R.id.i_btn_positive) {
            handled = true;

            Intent intent = new Intent(getBaseContext(), DonaShopActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, PC_Variables.REQ_CODE_BUY_DONA);
        } else {
            handled = super.handlePopupButtons(v, tag, obj);
        }

        return handled;
    }

    /**
     * アイテム購入
     */
    private void buyItems() {
        // Sends only checked item numbers, with plant items repeated per count, and shows a
        // loading indicator that the callback clears.
        List<Integer> itemNoList = retrieveSelectedItemNumber();

        showLoading(true, getString(R.string.m_purchasing));

        PocketColonyCompleteListener listener = new PocketColonyListener((AbsoluteActivity) getActivity(), false) {
            @Override
            protected void onComplete(final JsonResultModel result, final Object obj) {
                DebugManager.printLog("buy result? " + result.isSuccess() + ", " + result.getMessage());

                runOnUiThread(new Runnable() {
                    public void run() {
                        showLoading(false, "");

                        if (!result.isSuccess()) {
                            String errorMessgae = ErrorMessageUtil.makeErrorMessage(result);
                            Bundle args = NotificationDialog.makeBundle("", errorMessgae);

                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, args);
                        } else {
                            // On success the list goes back as the result extra and the screen
                            // closes; on failure the screen stays open and shows the error.
                            Intent intent = new Intent();
                            intent.putExtra("ba_shopping_list", shoppingList);
                            setResult(Activity.RESULT_OK, intent);

                            onBackPressed();
                        }
                    }
                });
            }
        };

        // Interior, other and plant room items all go through RoomThread; user and planet items
        // each have their own service.
        if (buyItemType == PC_Variables.ITEM_TYPE.USER_ITEM) {
            UserItemThread.shopBuy(itemNoList, listener);
        } else if (buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_INTERIOR || buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_OTHER || buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT) {
            RoomThread.shopBuy(itemNoList, listener);
        } else if (buyItemType == PC_Variables.ITEM_TYPE.PLANET_ITEM) {
            PlanetThread.shopBuy(itemNoList, listener);
        }
    }

    /**
     * 食材今日の品購入
     */
    private void buyFoods() {

        // Food shop purchases always go through FoodThread, whatever buyItemType is.
        showLoading(true, getString(R.string.m_purchasing));

        List<Integer> itemNoList = retrieveSelectedItemNumber();
        FoodThread.shopBuy(itemNoList, new PocketColonyListener((AbsoluteActivity) getActivity(), false) {
            @Override
            protected void onComplete(final JsonResultModel result, final Object obj) {
                DebugManager.printLog("buy result? " + result.isSuccess() + ", " + result.getMessage());
                runOnUiThread(new Runnable() {
                    public void run() {

                        showLoading(false, "");

                        if (!result.isSuccess()) {
                            String message = ErrorMessageUtil.makeErrorMessage(result);
                            Bundle args = NotificationDialog.makeBundle("", message);

                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, args);
                        } else {

                            Intent intent = new Intent();
                            intent.putExtra("ba_shopping_list", shoppingList);
                            setResult(Activity.RESULT_OK);
                            setResult(Activity.RESULT_OK, intent);
                            onBackPressed();
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean handleButtons(View v) {
        // Returns true for the buy, close and Dona plus buttons; the note button opens its dialog
        // but returns false.
        boolean handled = false;
        int resID = v.getId();

        if (resID == R.id.i_btn_buy) {
            handled = true;
            if (isShoppingList) {
                Bundle data;

                // An empty or zero-cost selection shows a notice with no follow-up. Otherwise the
                // balance chooses between the Dona shop prompt and the purchase confirm, dialogs
                // tagged with request codes that come back to handlePopupButtons.
                if (!isOkToProceed()) {
                    data = NotificationDialog.makeBundle(getString(R.string.l_no_item_to_buy), getString(R.string.m_no_item_to_buy));
                } else {
                    // A purchase needs a balance at least equal to the cost: a balance of 100 with
                    // a cost of 100 goes to the confirm, with a cost of 101 to the shop prompt.
                    if (totalDona < nowTotalCost()) {
                        data = NotificationDialog.makeBundle(getString(R.string.l_confirm_purchase),
                                getString(R.string.m_purchase_dona_not_enough), 2,
                                PC_Variables.REQ_CODE_CONFIRM_TO_DONA_SHOP);
                    } else {
                        data = NotificationDialog.makeBundle(getString(R.string.l_confirm_purchase), getString(R.string.m_want_to_purchase),
                                2, PC_Variables.REQ_CODE_CONFIRM_PURCHASE);
                    }
                }

                showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
            } else // プレゼントリスト
            {
                if (!isOkToProceed()) {
                    Bundle data = NotificationDialog.makeBundle(getString(R.string.l_present), getString(R.string.m_no_item_to_buy));
                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
                } else {
                    // Gifts follow the same rule, e.g. a balance of 50 and a total of 60 gives -10
                    // and offers the Dona shop.
                    if (totalDona - nowTotalCost() < 0) {
                        Bundle data = NotificationDialog.makeBundle(getString(R.string.l_not_enough_dona), getString(R.string.m_not_enough_dona),
                                2, PC_Variables.REQ_CODE_CONFIRM_TO_DONA_SHOP_FOR_PRESENT);
                        showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
                    } else {
                        // メッセージ画面を開く。結果次第ではこっちも終わる.
                        Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
                        // The bundle values read in initList are forwarded, except
                        // ba_shop_is_food, ba_check_list, ba_item_kind and the popup flag, plus
                        // the free flag and the current list with its checks, counts and prices.
                        intent.putExtra(BUNDLE_KEY_PREVIOUS_LIST_ID, mPreviousListId);
                        intent.putExtra("comlistid", ListId.PRESENT_MSG);
                        intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);

                        intent.putExtra("ba_free", isFree);
                        intent.putExtra("ba_shopping_list", shoppingList);
                        intent.putExtra("ba_shop_mode", inShop);
                        intent.putExtra("ba_item_type", buyItemType);
                        intent.putExtra("ba_saved_cooking", isSavedCooking);
                        intent.putExtra("ba_saved_ingredient", isSavedIngredient);
                        intent.putExtra("ba_food_recipe_id", recipe_id);
                        intent.putExtra("ba_after_cook", isAfterCook);
                        intent.putExtra("ba_helper", isHelper);
                        intent.putExtra("ba_food_make_count", makecount);
                        intent.putExtra("ba_food_cook_point_willget", cookpoint_willget);
                        intent.putExtra("ba_recipe_get_flg", isRecipeGet);
                        intent.putExtra("ba_tree_present", isTreePresent);

                        // Its result comes back to onActivityResult under REQ_CODE_CONFIRM_GIFT.
                        startActivityForResult(intent, PC_Variables.REQ_CODE_CONFIRM_GIFT);
                    }
                }
            }
        } else if (resID == R.id.i_btn_close_all) {
            // Closes without a result through onBackPressed.
            handled = true;
            onBackPressed();
        } else if (resID == R.id.i_btn_note_header) {
            // 注意事項
            showDialog(AbstractCommonDialog.DID_CAUTION,
                    CautionDialog.makeBundle(getString(R.string.l_gift_warning), getString(R.string.m_gift_warning, PocketColonyDirector
                            .getInstance().getStartUpNoAuth().activityparams.dona_cost.present_fee)));
        } else if (resID == R.id.i_btn_dona_plus) {// マイドナプラス
            handled = true;
            // Opens the Dona shop with a plain startActivity, so no result comes back here;
            // onResume refreshes the balance on return.
            Intent intent = new Intent(getBaseContext(), DonaShopActivity.class);
            startActivity(intent);
        }

        return handled;
    }

    @Override
    public boolean onClosePressed() {
        // In the food shop the list goes back with RESULT_CANCELED before closing, and the close
        // counts as handled; in other modes the caller handles it.
        if (isFood) {
            Intent intent = new Intent();
            intent.putExtra("ba_shopping_list", shoppingList);
            setResult(Activity.RESULT_CANCELED);
            setResult(Activity.RESULT_CANCELED, intent);
            onBackPressed();
            return true;
        } else {
            return false;
        }

    }

    /**
     * Needs at least one checked item and a non-zero total, unless every item in the list is free.
     * E.g. one checked item at 0 beside an unchecked item at 50 gives a total of 0 and not all
     * free, so it is refused.
     */
    private boolean isOkToProceed() {
        boolean ok = false;

        for (CommonItemM item : shoppingList) {
            if (item.ui_checked) {
                ok = true;
                break;
            }
        }

        if (nowTotalCost() == 0 && !EveryFree()) {
            // 選んでるアイテムが全部無料なら無条件でok
            ok = false;
        }

        return ok;
    }

    /**
     * Looks at all items, checked or not; an empty list counts as all free.
     */
    public boolean EveryFree() {
        for (CommonItemM item : shoppingList) {
            if (item.price > 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> listview, View view, int position, long id) {
        // Taps act only in a shop, or when the item is held and giftable; even in a shop, an item
        // whose presentyn is set but not giftable is ignored.
        CommonItemM item = shoppingList.get(position);

        if (inShop || item.count >= 1) {
            if (inShop || item.isPresent()) {
                if (TextUtils.isEmpty(item.presentyn) || item.isPresent()) {
                    // Compares the row id with the plus-seed view's id, so the adapter must report
                    // that id for a plus tap. The seed dialog then opens and the row is saved for
                    // handlePopupButtons.
                    if (id == view.findViewById(R.id.i_img_plus_seed_count).getId()) {
                        Bundle data = new Bundle();
                        data.putSerializable("seedItem", item);
                        showDialog(AbstractCommonDialog.DID_BUY_SEED, data);
                        this.view = view;
                        this.position = position;
                    } else {
                        // Flips the check, refreshes the totals, and enables the buy button while
                        // at least one item stays checked.
                        item.ui_checked = !item.ui_checked;

                        totalCost = nowTotalCost();

                        view.findViewById(R.id.i_btn_check).setSelected(item.ui_checked);
                        ((TextView) findViewById(R.id.i_txt_total)).setText(totalCost + "");

                        if (!isShoppingList) {
                            ((TextView) findViewById(R.id.i_txt_remaining_dona)).setText("" + (totalDona - totalCost));
                        } else {
                            // totalCnt moves by one with each toggle, e.g. five checked rows
                            // become four when one is unchecked.
                            if (item.ui_checked) {
                                txtItemCnt.setText(getString(R.string.m_item_total_count, ++totalCnt));
                            } else {
                                txtItemCnt.setText(getString(R.string.m_item_total_count, --totalCnt));
                            }
                        }
                        if (shoppingList != null) {
                            boolean ok = false;

                            for (CommonItemM check : shoppingList) {
                                if (check.ui_checked) {
                                    ok = true;
                                    break;
                                }
                            }

                            findViewById(R.id.i_btn_buy).setEnabled(ok);
                        } else {
                            findViewById(R.id.i_btn_buy).setEnabled(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void finalizeScreen() {

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        // A result of RESULT_OK or code 7 from the message screen is passed up unchanged and this
        // screen closes too; any other result goes to the base class.
        if (requestCode == PC_Variables.REQ_CODE_CONFIRM_GIFT && (resultCode == Activity.RESULT_OK || resultCode == 7)) {
            handled = true;
            setResult(resultCode, data);
            onBackPressed();
        } else {
            handled = super.onActivityResult(requestCode, resultCode, data);
        }

        return handled;
    }

    @Override
    public boolean onBackPressed() {
        // Close paths end here: finish with the exit animation instead of the default transition,
        // always reporting handled.
        finish();
        overridePendingTransition(0, R.anim.ani_exit);
        return true;
    }

    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionID, Object... obj) {
        // Builds a new adapter from the current list state, with the checks, counts and prices set
        // by the present check, and swaps it in; other actions are ignored.
        switch (actionID) {
            case ON_DOWNLOAD_WITH_KEY_COMPLETE: {
                dAdapter = new PurchaseAdapter(getActivity(), shoppingList, isShoppingList, buyItemType, iconImageManager);
                dAdapter.setInShop(inShop);
                setNewListData(dAdapter);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Sizes header pieces in base pixels times mFactorSW, e.g. with a factor of 2 the plus button
     * is 132 by 132. The shopping header also sizes the balance bar, balance text and count badge;
     * both headers size the three top frame pieces.
     */
    private View fitTopLayout(View top) {
        if (isShoppingList) {
            LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, top.findViewById(R.id.i_lay_bar_dona), (int) (196 * mFactorSW), (int) (74 * mFactorSW));
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, top.findViewById(R.id.i_lay_bar_dona), (int) (0 * mFactorSW), (int) (0 * mFactorSW),
                    (int) (0 * mFactorSW), 0);

            LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, top.findViewById(R.id.i_btn_dona_plus), (int) (66 * mFactorSW), (int) (66 * mFactorSW));
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, top.findViewById(R.id.i_btn_dona_plus), (int) (145 * mFactorSW), (int) (0 * mFactorSW),
                    (int) (0 * mFactorSW), 0);

            TextView tv = (TextView) top.findViewById(R.id.i_txt_cur_dona);
            LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, tv, LayoutUtil.NONE_PARAM, 0 - (int) (3 * mFactorSW), (int) (143 * mFactorSW),
                    (int) (30 * mFactorSW));
            tv.setShadowLayer(1, 1, 1, Color.BLACK);
            tv.setTextColor(Color.parseColor("#FFFFFF"));
            // Sizes are in raw pixels, so text scales with the same factor as the layout: 22 base
            // pixels at a factor of 1.5 is 33.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22 * mFactorSW));

            TextView tv1 = (TextView) top.findViewById(R.id.i_txt_item_total_count);
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, tv1, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int) (10 * mFactorSW),
                    LayoutUtil.NONE_PARAM, (int) (268 * mFactorSW), (int) (44 * mFactorSW));
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (23 * mFactorSW));

            mRmpManager.addBackgroundBitmap(tv1, R.drawable.bgi_item_total_count);

            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, top.findViewById(R.id.bg_popuplist), (int) (15 * mFactorSW), 0, (int) (15 * mFactorSW), 0);
            ImageView iv = (ImageView) top.findViewById(R.id.bg_popuplist_mr_sub);
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, iv, (int) (22 * mFactorSW), LayoutUtil.NONE_PARAM);
            mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mr);

            ImageView iv1 = (ImageView) top.findViewById(R.id.bg_popuplist_ml_sub);
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, iv1, (int) (22 * mFactorSW), LayoutUtil.NONE_PARAM);
            mRmpManager.addBackgroundBitmap(iv1, R.drawable.bg_popuplist_ml);

        } else {
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, top.findViewById(R.id.bg_popuplist_top), (int) (15 * mFactorSW), 0, (int) (15 * mFactorSW), 0);
        }

        ImageView iv = (ImageView) top.findViewById(R.id.bg_popuplist_lt);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, iv, (int) (22 * mFactorSW), (int) (22 * mFactorSW));
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_lt);

        ImageView iv1 = (ImageView) top.findViewById(R.id.bg_popuplist_mt);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, iv1, LayoutUtil.NONE_PARAM, (int) (22 * mFactorSW));
        mRmpManager.addBackgroundBitmap(iv1, R.drawable.bg_popuplist_mt);

        ImageView iv2 = (ImageView) top.findViewById(R.id.bg_popuplist_rt);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, iv2, (int) (22 * mFactorSW), (int) (22 * mFactorSW));
        mRmpManager.addBackgroundBitmap(iv2, R.drawable.bg_popuplist_rt);

        return top;
    }

    /**
     * The 15-pixel side margins and 22-pixel side borders use the same base values as the header
     * and footer frame pieces.
     */
    private View fitBodyLayout(View body) {
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, body.findViewById(R.id.bg_popuplist_middle), (int) (15 * mFactorSW), LayoutUtil.NONE_PARAM,
                (int) (15 * mFactorSW), LayoutUtil.NONE_PARAM);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, body.findViewById(R.id.bg_popuplist_ml), (int) (22 * mFactorSW), LayoutUtil.NONE_PARAM);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, body.findViewById(R.id.bg_popuplist_mr), (int) (22 * mFactorSW), LayoutUtil.NONE_PARAM);
        return body;
    }

    /**
     * The bottom frame row is 46 base pixels tall. The shopping footer sizes the total and the buy
     * button; the present footer gives each of its three texts (balance, total, remaining) 286 by
     * 38 with matching padding.
     */
    private View fitFooterLayout(View footer) {
        LayoutUtil
                .setMargin(LayoutUtil.LayoutType.FRAME, footer.findViewById(R.id.bg_popuplist_bottom), (int) (15 * mFactorSW), LayoutUtil.NONE_PARAM,
                        (int) (15 * mFactorSW), (int) (15 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, footer.findViewById(R.id.bg_popuplist_ml_btm), (int) (22 * mFactorSW), LayoutUtil.NONE_PARAM);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, footer.findViewById(R.id.bg_popuplist_mr_btm), (int) (22 * mFactorSW), LayoutUtil.NONE_PARAM);

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, footer.findViewById(R.id.bg_popuplist_lb), (int) (22 * mFactorSW), (int) (46 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, footer.findViewById(R.id.bg_popuplist_mb), LayoutUtil.NONE_PARAM, (int) (46 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, footer.findViewById(R.id.bg_popuplist_rb), (int) (22 * mFactorSW), (int) (46 * mFactorSW));

        if (isShoppingList) {
            LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, footer.findViewById(R.id.i_txt_total), (int) (10 * mFactorSW), LayoutUtil.NONE_PARAM,
                    (int) (336 * mFactorSW), (int) (80 * mFactorSW));
            footer.findViewById(R.id.i_txt_total).setPadding(0, 0, (int) (55 * mFactorSW), 0);
            ((TextView) footer.findViewById(R.id.i_txt_total)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));

            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, footer.findViewById(R.id.i_btn_buy), (int) (10 * mFactorSW), LayoutUtil.NONE_PARAM,
                    (int) (10 * mFactorSW), LayoutUtil.NONE_PARAM, (int) (208 * mFactorSW), (int) (84 * mFactorSW));

        } else {
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, footer.findViewById(R.id.i_txt_cur_dona), (int) (286 * mFactorSW), (int) (38 * mFactorSW));
            LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, footer.findViewById(R.id.i_txt_cur_dona), (int) (10 * mFactorSW), LayoutUtil.NONE_PARAM);
            footer.findViewById(R.id.i_txt_cur_dona).setPadding(0, 0, (int) (50 * mFactorSW), 0);
            ((TextView) footer.findViewById(R.id.i_txt_cur_dona)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * mFactorSW));

            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, footer.findViewById(R.id.i_txt_total), (int) (286 * mFactorSW), (int) (38 * mFactorSW));
            LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, footer.findViewById(R.id.i_txt_total), (int) (10 * mFactorSW), LayoutUtil.NONE_PARAM);
            footer.findViewById(R.id.i_txt_total).setPadding(0, 0, (int) (50 * mFactorSW), 0);
            ((TextView) footer.findViewById(R.id.i_txt_total)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * mFactorSW));

            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, footer.findViewById(R.id.i_txt_remaining_dona), (int) (286 * mFactorSW), (int) (38 * mFactorSW));
            LayoutUtil
                    .setPosition(LayoutUtil.LayoutType.LINEAR, footer.findViewById(R.id.i_txt_remaining_dona), (int) (10 * mFactorSW), LayoutUtil.NONE_PARAM);
            footer.findViewById(R.id.i_txt_remaining_dona).setPadding(0, 0, (int) (50 * mFactorSW), 0);
            ((TextView) footer.findViewById(R.id.i_txt_remaining_dona)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * mFactorSW));

            LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, footer.findViewById(R.id.i_btn_buy), (int) (256 * mFactorSW), (int) (126 * mFactorSW));
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, footer.findViewById(R.id.i_btn_buy), 0, 0, (int) (10 * mFactorSW), 0);
        }

        return footer;
    }

    /**
     * Returns every item's number in list order, checked or not, for the count and gift checks.
     */
    private List<Integer> retrieveItemNumber() {
        List<Integer> itemNoList = new ArrayList<Integer>();
        for (CommonItemM item : shoppingList) {
            itemNoList.add(Integer.valueOf(item.itemno));
        }

        return itemNoList;
    }

	/**
	 * Same as above for face parts, pairing each item's number with its type.
	 */
	private List<PresentM.faceItem> retrieveFaceItem() {
		List<PresentM.faceItem> itemList = new ArrayList<PresentM.faceItem>();
		for (CommonItemM item : shoppingList) {
		    PresentM.faceItem parts = new PresentM.faceItem(item.itemno, item.itemtype);
		    itemList.add(parts);
		}

		return itemList;
	}

	/**
	 * Only checked items are included, and a plant item is repeated once per count, so two of item
	 * 5 and one of item 9 give [5, 5, 9]. buyItemType must be set, since equals is called on it.
	 */
	private List<Integer> retrieveSelectedItemNumber() {
        List<Integer> itemNoList = new ArrayList<Integer>();

        for (CommonItemM item : shoppingList) {
            if (item.ui_checked) {
                if (buyItemType.equals(PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT)) {
                    for (int i = 0; i < item.count; i++) {
                        itemNoList.add(Integer.valueOf(item.itemno));
                    }
                } else {
                    itemNoList.add(Integer.valueOf(item.itemno));
                }
            }
        }

        return itemNoList;
    }
}
