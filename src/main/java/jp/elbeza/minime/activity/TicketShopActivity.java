/*
 * Shows one ticket offer as a dimmed popup and sells it through in-app billing. onCreate fetches
 * the offer list and fills the popup from its first item. In parallel, billing setup records the
 * purchases the store reports as owned and retries their charge. A buy tap sets BillingUtility's
 * billing flag, registers the charge to get an xcno, then launches the store purchase with a
 * payload built from the item number and xcno. The result goes back through onActivityResult to
 * the helper's purchase listener, which consumes the purchase and then charges it or logs the
 * failure.
 */
package jp.elbeza.minime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.List;
import java.util.Locale;
import java.util.Random;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.CautionDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.service.bill.BillM;
import jp.elbeza.minime.service.bill.BillThread;
import jp.elbeza.minime.service.bill.util.IABConsts;
import jp.elbeza.minime.service.bill.util.IabHelper;
import jp.elbeza.minime.service.bill.util.IabResult;
import jp.elbeza.minime.service.bill.util.Inventory;
import jp.elbeza.minime.service.bill.util.Purchase;
import jp.elbeza.minime.service.gacha.GachaM;
import jp.elbeza.minime.service.gacha.GachaThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.billing.BillingUtility;

/**
 * 티켓 상점 액티비티
 * 
 */
public class TicketShopActivity extends AbstractActivity {

	/**
	 * Obtained in onCreate; setData uses it to load the ticket background image from local storage
	 * into the popup.
	 */
	ImageCacheManager iconImageManager;

	/**
	 * Holds the offer list from the last successful fetch. It stays null until then, so buy taps
	 * do nothing before the data arrives.
	 */
	private GachaM.TicketShopListResultData ticketModel;
	/**
	 * Equals 1/640, the same reference width that fitLayout divides the screen width by.
	 */
	public static final double FONT_RATE			= 0.0015625;


	/**
	 * Set to the product id just before the purchase flow is launched.
	 */
	private String 	purchasingSKU;
	/**
	 * The charge id returned by the server registration. Failure logs send it when the store gives
	 * back no usable purchase.
	 */
	private String	purchasedXcno;

	/**
	 * Nulled in onDestroy. The setup, inventory and purchase callbacks check it first, so a
	 * callback arriving after teardown does nothing.
	 */
	private IabHelper mIABHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A fresh LayoutParams replaces the window attributes with a dim amount of 0.8 behind the
		// window, so the shop appears as a popup over the previous screen.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.flags  = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.8f;
		getWindow().setAttributes(lp);

		setContentView(R.layout.scr_act_ticket_shop);
		this.fitLayout();

		mIABHelper = new IabHelper(this);
		mIABHelper.enableDebugLogging(true);

		// Setup is asynchronous. Only after it succeeds is the helper handed to BillingUtility and
		// an inventory query started with retry on, so purchases still owned from earlier sessions
		// get their charge retried.
		mIABHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result)
			{
				BillingUtility.makeFile("billing / Setup finished.");

				if(mIABHelper == null)
				{
					return;
				}
				else if(!result.isSuccess())
				{
					BillingUtility.makeFile("billing / Problem setting up in-app billing: " + result);

					// The error dialog is skipped while the activity is finishing, because its
					// window may already be going away.
					if(!isFinishing())
						showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_error),"Problem setting up in-app billing:\n" + result.getMessage()));
					return;
				}
				if(mIABHelper != null)
				{
					BillingUtility.iabHelper = mIABHelper;
					BillingUtility.makeFile("billing / Setup successful. Querying inventory.");
					mIABHelper.queryInventoryAsync(getInventoryFinishListener(true));
				}
			}
		});

		iconImageManager 	= ImageCacheManager.getInstance(this);

		// The offer fetch starts at once and does not wait for billing setup.
		fetchTicketData();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		// Pairs with onEndSession in onStop, so the analytics session covers only the time the
		// screen is visible.
		FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(mIABHelper != null)
		{
			try
			{
				// dispose can throw IllegalArgumentException; it is caught and printed so the
				// helper is still nulled afterwards.
				mIABHelper.dispose();
			}catch (IllegalArgumentException ex)
			{
				ex.printStackTrace();
			}
			mIABHelper = null;
		}
	}


	@Override
	public void handleButtons(View v)
	{
		if(v.getId() == R.id.i_btn_close)
		{
			finish();
		}
		else if(v.getId() == R.id.i_btn_buy)
		{
			// Only the first offer in the list is ever bought. The guard ignores taps before a
			// successful fetch or when the list is empty.
			if(ticketModel != null && ticketModel.ticketEventItem != null && ticketModel.ticketEventItem.size() > 0)
			{
				buyTicketAction(ticketModel.ticketEventItem.get(0).productid, ticketModel.ticketEventItem.get(0).itemno);
			}
		}
		else if(v.getId() == R.id.i_btn_caution)
		{
			if(!isFinishing())
				showDialog(AbstractCommonDialog.DID_CAUTION, CautionDialog.makeBundle(getString(R.string.l_gacha_ticket_title),getString(R.string.m_buy_ticket_caution)));
		}
	}

	@Override
	public void handlePopupButtons(View v, int type, Object param)
	{
		DebugManager.printLog("------------- handlePopupButtons userData = " + type + " ------------");
		// 37752 is the tag fetchTicketData attaches to its failure notification, so closing that
		// dialog closes the shop; type 37742 closes it as well.
		if(type == 37742)
		{
			finish();
		}
		else if (type == 37752)
		{
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		DebugManager.printLog("AvatarActivity onActivityResult, "  		+ requestCode + ", " + resultCode);

		// Pass on the activity result to the helper for handling
		if(mIABHelper == null || !mIABHelper.handleActivityResult(requestCode, resultCode, data))
		{
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
		else
		{
			BillingUtility.makeFile("billing / onActivityResult handled by IABUtil.");
		}
	}





	@Override
	public void closeActivity(int resultCode)
	{
		// On resultCode 28777 the caller gets result code 9. Any other code finishes without
		// setting a result, which leaves Android's default RESULT_CANCELED.
		if (resultCode == 28777)
		{
			DebugManager.printLog("---------------- BILLING SUCCESS------------------");
			setResult(9);
		}
		finish();
	}


	private void fetchTicketData()
	{
		// The popup stays hidden until setData fills it, so an incomplete offer is never shown.
		findViewById(R.id.i_lay_pop_ticket_shop).setVisibility(View.GONE);

		// The listener hands its work to runOnUiThread, so view, field and dialog updates happen
		// on the UI thread whichever thread delivers the result.
		GachaThread.ticketShopList(new PocketColonyListener(this, false)
		{
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if(result.isSuccess() && (obj != null))
						{
							showLoading(false, "");
							ticketModel = (GachaM.TicketShopListResultData) obj;
							// setData runs only when the first item has both a display name and a
							// product id. Otherwise loading is hidden but the popup stays
							// invisible.
							if ((ticketModel.ticketEventItem != null) && !ticketModel.ticketEventItem.isEmpty()
									&& (ticketModel.ticketEventItem.get(0).disp != null)&&
									(ticketModel.ticketEventItem.get(0).productid != null))
								setData(ticketModel);
						}
						else
						{
							// Error code 1052 clears the gticket flag on the startup auth data,
							// but only when that data exists.
							if(result.getEcode() == 1052 && PocketColonyDirector.getInstance().getStartUpAuth() != null)
							{
								PocketColonyDirector.getInstance().getStartUpAuth().gticket = false;
							}

							showLoading(false, "");
							if(!isFinishing())
							{
								Bundle bundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1,
								37752);
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
							}

						}
					}
				});
			}
		});
		showLoading(true, "");
	}

	private void setData(GachaM.TicketShopListResultData ticket)
	{
		ImageView iv_bg = (ImageView)findViewById(R.id.i_img_bg);
		// A tickettype of 0 or below keeps the background defined in the layout.
		if (ticket.ticketEventItem.get(0).tickettype > 0)
		{
			String path = PC_ItemFolderPolicy.getImagePathTicketSetShopBG(ticket.ticketEventItem.get(0).tickettype);
			iconImageManager.findFromLocal(path,iv_bg,false);
		}

		((TextView)findViewById(R.id.i_txt_name)).setText(ticket.ticketEventItem.get(0).disp);
		((TextView)findViewById(R.id.i_txt_price)).setText(getString(R.string.l_price_yen, ticket.ticketEventItem.get(0).price));
		findViewById(R.id.i_lay_pop_ticket_shop).setVisibility(View.VISIBLE);
	}

	// ProductID를 받아와서 구매에 성공하면 grant
	public void buyTicketAction(String productid, int itemno)
	{
		// The check and the set of the billing flag happen under one lock. A second tap while a
		// purchase is in progress returns at once, without showing loading.
		synchronized(this)
		{
			if(BillingUtility.isBilling())
			{
				return;
			}
			else
			{
				BillingUtility.setBilling(true);
			}
		}

		showLoading(true, "");

		// 빌링정보 요청 및 구매쓰레드 시작
		getClientTxID(itemno, productid);
	}



	private void getClientTxID(final int itemno, final String productid)
	{
		// First the charge is registered on the server, with the item number sent as donano. The
		// xcno it returns links the store purchase to that registration.
		BillThread billThread = new BillThread("/rpc/bill/registchargeinfo");
		billThread.addParam("donano", itemno);
		billThread.setCompleteListener(new PocketColonyListener(this, false)
		{
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if(result.isSuccess() && (obj != null))
						{
							BillM.RegistChargeInfo registChargeInfo = (BillM.RegistChargeInfo) obj;
							String xcno =  registChargeInfo.xcno;

							String debugMsg = "billing / xcno : " + xcno;
							BillingUtility.makeFile(debugMsg);

							// The field is stored before the empty check, so a null or empty xcno
							// also replaces the previous value.
							purchasedXcno  = xcno;

							// With no xcno, the billing flag is released so the user can tap buy
							// again.
							if((xcno == null) || ("".equals(xcno)))
							{
								showLoading(false, "");
								BillingUtility.setBilling(false);
								if(!isFinishing())
									showDialog(28770, NotificationDialog.makeBundle(getString(R.string.l_buy_dona), getString(R.string.m_buy_dona_fail_with_google)));
							}
							else
							{
								BillingUtility.makeFile(String.format(Locale.getDefault(), "billing / buyDonaAction [productid : %s, itemno :  %d]", productid, itemno));

								purchasingSKU = productid;
								// The request code is a random value from 0 to 32767; the helper
								// matches it in handleActivityResult.
								int reqcode = new Random().nextInt(32768);
								// The developer payload joins item number and xcno; for example,
								// item 12 with xcno X1 gives 12_X1.
								mIABHelper.launchPurchaseFlow(TicketShopActivity.this, purchasingSKU, reqcode, mPurchaseFinishedListener, itemno + "_" + xcno);
							}
						}
						else
						{
							// On a registration failure only loading is hidden and the server's
							// error message is shown.
							showLoading(false, "");
							if(!isFinishing())
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
						}
					}
				});
			}
		});
		billThread.start();
	}


	/**
	 * Built when the activity is constructed, with retry off. It records owned purchases but never
	 * calls retryDonaChargeAction.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = getInventoryFinishListener(false);
	
	// 인벤토리 조회 결과로 미소비 구매를 등록하고, doRetry면 충전을 재시도함
		public IabHelper.QueryInventoryFinishedListener getInventoryFinishListener(final boolean doRetry)
		{
			return new IabHelper.QueryInventoryFinishedListener()
			{
				@Override
				public void onQueryInventoryFinished(IabResult result, Inventory inventory)
				{
					
					BillingUtility.makeFile("billing / Query inventory finished.");
					
					// Have we been disposed of in the meantime? If so, quit.
					if(mIABHelper == null)
					{
						return;
					}

					// Is it a failure?
					if(result.isFailure())
					{
						BillingUtility.makeFile("billing / Failed to query inventory: " + result);
						return;
					}

					BillingUtility.makeFile("billing / Query inventory was successful.");
					// Each owned inapp purchase is marked as a store retry and added to
					// BillingUtility's list only if it is not already there, so repeated queries
					// add no duplicates.
					List<String> allPurchases = inventory.getAllOwnedSkus("inapp");


						for(String p : allPurchases)
						{
							Purchase purchase = inventory.getPurchase(p);

							if(purchase == null)
							{
								continue;
							}

							BillingUtility.makeFile(DebugManager.printObject(purchase, "billing / We have not cosumed dona. Consuming it  : "), false);
							purchase.setGoogleRetry(true);
							if(!BillingUtility.havePurchasedDona(purchase))
							{
								BillingUtility.addPurchasedDona(purchase);
							}
						}
					

					// Retry needs the flag and at least one owned SKU. For example, the setup
					// query finding two leftover purchases records both and then retries.
					if(doRetry && (allPurchases != null) && !allPurchases.isEmpty())
						BillingUtility.retryDonaChargeAction(TicketShopActivity.this);

					BillingUtility.makeFile("billing/Initial inventory query finished; enabling main UI.");
				}
			};
		}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		{	
			BillingUtility.makeFile("billing/Purchase finished: " + result + ", purchase: " + purchase);

			// When the helper is gone, nothing is consumed, charged or logged.
			if(mIABHelper == null)
			{
			}
			else
			{
				// Consumption is requested for any non-null purchase before the result is checked,
				// so it happens on failure results too.
				if(purchase != null)
				{
					BillingUtility.makeFile("billing/Consume purchasing finished: " + purchase.getDeveloperPayload() );
					mIABHelper.consumeAsync(purchase, BillingUtility.mConsumeFinishedListener); 
				}
				
				if(result.isFailure()) 
				{
					BillingUtility.makeFile("billing/Error purchasing: " + result);
					// Response 5 releases the billing flag and writes a configuration hint. It
					// shows no dialog and sends no fail log.
					if(result.getResponse() == 5) 
					{
						showLoading(false, "");
						BillingUtility.setBilling(false);
						BillingUtility.makeFile("CHECK BILLING ENV - MANIFEST OR SIGNED OR BUNDLE KEY");
					}
					else if(result.getResponse() == -1003 || result.getResponse() == -1011) 
					{
						// For -1003 and -1011, the fail log's second and last codes are both the
						// converted response.
						BillingUtility.sendBillFailLog(TicketShopActivity.this, purchasedXcno, BillingUtility.convertAndroidMarketReusltCode(result.getResponse())
								, BillingUtility.convertAndroidMarketReusltCodeToMsg(result.getResponse()), BillingUtility.convertAndroidMarketReusltCode(result.getResponse()));
					}
					else
					{
						// Response 1 skips the dialog but still reaches the fail log below.
						if(result.getResponse() != 1)
						{
							// Responses 3, 4 and 5 pick offsets 0, 1 and 2 from f_buy_dona_error_1.
							// Anything else uses 3; e.g. response 7 gives 4, clamped to 3.
							int msgGap = result.getResponse() - 3;
							if(msgGap < 0 || msgGap >= 3)
							{
								msgGap = 3;
							}
							
							if(!isFinishing())
								showDialog(AbstractCommonDialog.DID_NOTIFICATION_NO_CANCELABLE, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.f_buy_dona_error_1 + msgGap, BillingUtility.convertAndroidMarketReusltCode(result.getResponse()))));

							// 이미 소유한 아이템(7)인 경우 미소비 구매를 찾아서 소비함.
							if (result.getResponse() == 7)
							{
								// Unlike the setup query, this pass also consumes every owned
								// purchase through cosnumeChargedDona after recording it.
								mIABHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener()
								{
									@Override
									public void onQueryInventoryFinished(IabResult result2,	Inventory inv)
									{
										// Have we been disposed of in the meantime? If so, quit.
										if(mIABHelper == null)
										{
										}
										// Is it a failure?
										else if(result2.isFailure())
										{
											BillingUtility.makeFile("billing / Failed to query inventory: " + result2);
											return;
										}
										else
										{
											BillingUtility.makeFile("billing / Query inventory was successful.");
											List<String> allPurchases = inv.getAllOwnedSkus("inapp");
											
												for(String p : allPurchases)
												{
													Purchase purchase2 = inv.getPurchase(p);
			
													if(purchase2 == null)
													{
														continue;
													}
													
													BillingUtility.makeFile(DebugManager.printObject(purchase2, true, new String[]{"billing / We have not cosumed dona. Consuming it  : "}), false);
													purchase2.setGoogleRetry(true);
													if(!BillingUtility.havePurchasedDona(purchase2))
													{
														BillingUtility.addPurchasedDona(purchase2);
													}
													BillingUtility.cosnumeChargedDona(purchase2);
												}
											
										}
									}
								});
							}
						}
						// Every failure except response 5 and the -1003/-1011 pair ends here, with
						// a fixed last code of 30030.
						BillingUtility.sendBillFailLog(TicketShopActivity.this, purchasedXcno, BillingUtility.convertAndroidMarketReusltCode(result.getResponse())
								, BillingUtility.convertAndroidMarketReusltCodeToMsg(result.getResponse()), 30030);
					}
				}
				else 
				{
					BillingUtility.makeFile("billing/Purchase from google successful.");

					if(purchase != null) 
					{
						BillingUtility.makeFile(DebugManager.printObject(purchase, "billing / Purchase is dona. Starting request to elbeza : "), false);
						// A purchase is charged only if its state is PURCHASED and its payload
						// verifies. A PURCHASED purchase that fails verification is consumed and
						// kept pending through pendingDonaCharge. Any other state is consumed and
						// logged as a failure, using the payload as the id.
						IABConsts.PurchaseState purchaseState = IABConsts.PurchaseState.valueOf(purchase.getPurchaseState());
						if(purchaseState == IABConsts.PurchaseState.PURCHASED) 
						{
							if(BillingUtility.verifyDeveloperPayload(purchase))
							{
								BillingUtility.chargeDonaAction(TicketShopActivity.this, purchase, purchase.getOrderId());
							}
							else 
							{
								BillingUtility.cosnumeChargedDona(purchase);
								BillingUtility.pendingDonaCharge(TicketShopActivity.this, purchase);
							}
						}
						else
						{
							BillingUtility.cosnumeChargedDona(purchase);
							BillingUtility.sendBillFailLog(TicketShopActivity.this, purchase.getDeveloperPayload(), BillingUtility.convertAndroidMarketPurchaseState(purchaseState)
									, BillingUtility.convertAndroidMarketPurchaseStateToMsg(purchaseState), BillingUtility.convertAndroidMarketPurchaseState(purchaseState));
						}
					} 
					else 
					{
						// A success result with no purchase object is reported with the stored
						// xcno and code 30030.
						BillingUtility.makeFile("billing / Purchase is null. Starting request fail to elbeza");
						BillingUtility.sendBillFailLog(TicketShopActivity.this, purchasedXcno, BillingUtility.convertAndroidMarketReusltCode(result.getResponse())
						, BillingUtility.convertAndroidMarketReusltCodeToMsg(result.getResponse()), 30030);
					}
				}
			}
		}
	};

	/**
	 * layout size settings
	 */
	private void fitLayout()
	{
		// 이미지로 만들어지는 화면 사이즈 가져오기
		final double x_rate			= (PC_Variables.getDisplayMetrics(null).screenWidth/640f);
		// Dividing by 640f keeps the fraction. At 1080 px wide, x_rate is 1.6875, so this layout
		// becomes 864 by 1053 px, while an int division would floor the rate to 1.
		LayoutUtil.setSize(LayoutUtil.LayoutType.VIEWGROUP	,findViewById(R.id.i_lay_pop_ticket_shop)			,(int)(512	* x_rate)	,(int)(624	 * x_rate));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME		,findViewById(R.id.i_lay_pop)						,(int)(488 	* x_rate)	,(int)(606  * x_rate));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME		,findViewById(R.id.i_img_bg)						,(int)(488 	* x_rate)	,(int)(606  * x_rate));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME		,findViewById(R.id.i_btn_close)						,(int)(72 	* x_rate)	,(int)(78	 * x_rate));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME	,findViewById(R.id.i_btn_caution)	,(int)(20 	* x_rate) 	,(int)(20	 * x_rate)		,LayoutUtil.NONE_PARAM	,LayoutUtil.NONE_PARAM	,(int)(70 * x_rate)	,(int)(74	 * x_rate));

		TextView nameText 					= (TextView)findViewById(R.id.i_txt_name);
		// Text size is set in raw pixels scaled from a base of 24: 40.5 truncates to 40 px at 1080
		// px wide.
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24	 * x_rate));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME,nameText							,LayoutUtil.NONE_PARAM	,LayoutUtil.NONE_PARAM	,LayoutUtil.NONE_PARAM	,(int)(190	* x_rate));
		TextView priceText 					= (TextView)findViewById(R.id.i_txt_price);
		priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24	 * x_rate));
		// Name and price get different scaled margins, 190 and 164 units, on the same side, so at
		// 1080 px they differ by 320 minus 276, or 44 px.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME,priceText							,LayoutUtil.NONE_PARAM	,LayoutUtil.NONE_PARAM	,LayoutUtil.NONE_PARAM	,(int)(164	* x_rate));

		// The buy button is 278 by 80 units, 469 by 135 px on a 1080 px wide screen, with a
		// 50-unit margin on one side.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME	,findViewById(R.id.i_btn_buy)			,LayoutUtil.NONE_PARAM	,LayoutUtil.NONE_PARAM	,LayoutUtil.NONE_PARAM	,(int)(50	 * x_rate)	,(int)(278	* x_rate)	,(int)(80		 * x_rate));

	}


}
