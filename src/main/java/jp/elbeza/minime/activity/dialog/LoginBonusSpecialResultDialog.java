/*
 * Shows a single-image login-bonus result and sends the user to DonaShopActivity on confirm.
 * Layout is sized at construction against a 640px reference width via mFactorSW. prepare wires the
 * button only when the Bundle carries content and closes at once otherwise. The result image is
 * chosen from the first reward's kind and loaded when the window attaches. Every close goes
 * through dismissAndMark, which sets the director's dismiss flag.
 */
package jp.elbeza.minime.activity.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.DonaShopActivity;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.common.CommonMessageM;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.RmpManager;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.RecyclableButton;

public class LoginBonusSpecialResultDialog extends AbstractCommonDialog
{
	public static final double FONT_RATE = 0.039;
	/**
	 * Bundle key under which prepare expects a serializable CommonMessageData.
	 */
	public static final String DATA_KEY_O_CONTENT = "content";
	CommonMessageM.CommonMessageData loginBonus;
	private View.OnClickListener confirmClickListener;
	private RmpManager rmpManager = null;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Looked up and sized in fitLayout, then filled in onAttachedToWindow.
	 */
	private ImageView imgResult;
	private RecyclableButton btnConfirm;
	
	// scale factor relative to a 640px-wide reference layout
	private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;

	public LoginBonusSpecialResultDialog(Context context)
	{
		super(context);
		this.context = context;
		setContentView(R.layout.pop_loginbonus_spec_result);
		
		fitLayout();
	}
	
	@Override
	public void prepare(Bundle data)
	{
		if( data != null ){
			super.prepare(data);
			
			loginBonus = (CommonMessageM.CommonMessageData) data.getSerializable(DATA_KEY_O_CONTENT);
			// Missing content still closes through dismissAndMark, so the flag is set, and the
			// button gets no listener.
			if( loginBonus == null ){
				dismissAndMark();
			}else{
				((Button)findViewById(R.id.i_btn_confirm)).setOnClickListener(
						confirmClickListener = new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								DebugManager.printLog("---------- onClickConfirm --------");
								SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
								// CLEAR_TOP with SINGLE_TOP brings an existing shop activity in
								// the task to the front and finishes those above it, instead of
								// stacking a new one.
								PocketColonyDirector.getInstance().pullCommonMessage();
								Intent intent = new Intent(getOwnerActivity(), DonaShopActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								getOwnerActivity().startActivity(intent);
								dismissAndMark();
							}
						});
			}
		}
	}
	
	@Override public void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		if( rmpManager != null ){
			rmpManager.clear();
			rmpManager = null;
		}
	}
	
	@Override public void onAttachedToWindow(){
		super.onAttachedToWindow();
		if( rmpManager != null ){
			rmpManager.clear();
			rmpManager = null;
		}
		// Any earlier manager is cleared first, so only one holds bitmaps at a time.
		rmpManager = new RmpManager(context,getWindow());
		rmpManager.addBackgroundBitmap(R.id.i_lay_pop_loginbonus, R.drawable.bg_double_chance);

		// The result image and sound need a non-empty reward list with a non-null first entry;
		// otherwise only the background is set.
		if( loginBonus != null && loginBonus.rewards != null && !loginBonus.rewards.isEmpty() && loginBonus.rewards.get(0) != null ){
			final String resultPath = PC_ItemFolderPolicy.loginBonusStampResultImg(
					loginBonus.rewards.get(0).itemkind );
			cacheManager.findFromLocal(resultPath, imgResult, false);
			SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_LOGINBONUS_GET);
		}
	}
	
	private void fitLayout()
	{
		FrameLayout fl = (FrameLayout)findViewById(R.id.i_lay_pop_loginbonus);
		ViewGroup.LayoutParams vglp = fl.getLayoutParams();
		// With a 1080px screen the factor is 1.6875, giving 776x907 for the frame.
		vglp.width  = (int)(mFactorSW * 460);
		vglp.height = (int)(mFactorSW * 538);
		fl.setLayoutParams(vglp);
		
		imgResult = (ImageView)findViewById(R.id.i_img_result);
		FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams)imgResult.getLayoutParams();
		fllp.width = (int)(mFactorSW * 400);
		fllp.height = (int)(mFactorSW * 312);
		fllp.setMargins(0, (int)(mFactorSW * 83), 0, 0);
		imgResult.setLayoutParams(fllp);
			
		btnConfirm = (RecyclableButton)findViewById(R.id.i_btn_confirm);
		// At factor 1.6875 this gives a bottom margin of 67 and a 590x153 button.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, btnConfirm, 0, 0, 0, (int)(mFactorSW * 40),
				(int)(mFactorSW * 350), (int)(mFactorSW * 91));
		btnConfirm.setBackground(0, R.drawable.btn_donut_shop,R.drawable.btn_donut_shop,R.drawable.btn_donut_shop);
	}
	
	@Override
	public void onBackPressed()
	{
		// Back closes without opening the shop, but still sets the flag.
		dismissAndMark();
	}

	/**
	 * The one close path here: the director flag is set before the dialog is dismissed.
	 */
	private void dismissAndMark()
	{
		PocketColonyDirector.getInstance().setIfLoginBounsDismiss(true);
		dismiss();
	}
}
