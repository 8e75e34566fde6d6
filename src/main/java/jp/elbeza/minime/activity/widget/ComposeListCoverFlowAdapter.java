/*
 * Feeds the compose recipe list into a Gallery, building one pot card per recipe group. getView
 * inflates a card only when no recycled view is given, and then sizes it once from the screen
 * width in fitLayout. It binds the group's text, NEW badge, colour pot background and up to three
 * category buttons, whose clicks go to a listener on the owning ComposeActivity. The recipe image
 * is read from local storage when present; otherwise it is downloaded and the whole list is
 * refreshed once the download completes.
 */
package jp.elbeza.minime.activity.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.util.List;
import java.util.Locale;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.sub.ComposeActivity;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.composegacha.ComposeGachaM;
import jp.elbeza.minime.utility.FileUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;

public class ComposeListCoverFlowAdapter extends BaseAdapter {

	/** Small View上のFontSize */
	public static final double FONT_RATE = 0.039;

	/**
	 * Shared cache, used both to load saved images from local paths and to download missing ones.
	 */
	private ImageCacheManager iconImageManager;

	//表示ギャラリーのLayputParam
	private Gallery.LayoutParams	mLayoutParams;
	/** 合成レシピリスト */
	private List<ComposeGachaM.ListResultData.Group> mComposeList;
	/** Layout Inflator */
	private LayoutInflater inflater;
	/** アクティビティ */
	private ComposeActivity activity;

	/**
	 * 合成レシピデータアダプタ
	 * @param c  Context
	 * @param f_width ギャラリーの横幅
	 * @param f_height ギャラリーの縦幅
	 * @param iconImageManager イメージキャッシュマネージャ
	 */
	public ComposeListCoverFlowAdapter(Context c, int f_width, int f_height, ImageCacheManager iconImageManager, List<ComposeGachaM.ListResultData.Group> composeList, ComposeActivity a )
	{
		//共通Variable初期化
		this.iconImageManager = iconImageManager;

		// Every card gets the same fixed width and height passed in by the caller.
		mLayoutParams = new Gallery.LayoutParams(f_width, f_height);
		mComposeList = composeList;
		activity = a;

	    inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * A null list counts as empty, so the Gallery asks for no cards at all.
	 */
	@Override
	public int getCount() {
		//Pot数
		return mComposeList == null ? 0 : mComposeList.size();
	}

	/**
	 * getItem and getItemId both return the position; the group data itself is reached through
	 * mComposeList or the button tags.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Widgetレイアウトの作成
		if ( null == convertView ){ //高速化のため、一度生成したViewは使い回す
			// fitLayout runs only here, for a freshly inflated card; recycled cards keep the sizes
			// already applied.
			convertView = inflater.inflate(R.layout.cmp_compose_pot_select, parent, false); //Pot選択ViewをInflate
			convertView.setLayoutParams(mLayoutParams);

			//各Padding設定
			convertView = fitLayout( convertView );
		}

		// Everything below runs on every call, so each bound field of a recycled card is
		// overwritten for the new position.
		ComposeGachaM.ListResultData.Group item = mComposeList.get(position);

		//----- Compose Content -----
		setComposeContentImage( item.cggno, convertView );

		//テキスト
		TextView tv = (TextView)convertView.findViewById(R.id.i_txt_pot_desc);
		tv.setText(item.detail);


		//背景Pot設定
		ImageView iv = (ImageView)convertView.findViewById(R.id.i_img_pot);

		// The pot background is picked by offsetting from img_composition_blankpot01: colorno 1
		// uses that drawable and colorno 3 the ID two above it. This relies on those drawables
		// having consecutive resource IDs.
		if ( item.isNew() ) {
			//NEW表示
			((ImageView)convertView.findViewById(R.id.i_img_new)).setVisibility(View.VISIBLE);
		} else {
			//NEW非表示
			((ImageView)convertView.findViewById(R.id.i_img_new)).setVisibility(View.GONE);
		}

		// 色番号に対応するPot背景（drawableリソースIDからの連番）
		iv.setImageResource( (R.drawable.img_composition_blankpot01 + item.colorno - 1) );

		//----- ボタン : アイテムカテゴリ種別のNone非表示 -----
		FrameLayout fl_btn_fashion = (FrameLayout)convertView.findViewById(R.id.i_lay_btn_fashion);
		FrameLayout fl_btn_room = (FrameLayout)convertView.findViewById(R.id.i_lay_btn_room);
		FrameLayout fl_btn_planet = (FrameLayout)convertView.findViewById(R.id.i_lay_btn_planet);

		TextView tv_price_fashion = (TextView)convertView.findViewById(R.id.i_txt_price_fashion);
		TextView tv_price_room    = (TextView)convertView.findViewById(R.id.i_txt_price_room);
		TextView tv_price_planet  = (TextView)convertView.findViewById(R.id.i_txt_price_planet);

		// All three buttons are hidden first because a recycled card may still show buttons from
		// its previous group; the loop then re-shows only the categories this group has.
		fl_btn_fashion.setVisibility(View.GONE);
		fl_btn_room.setVisibility(View.GONE);
		fl_btn_planet.setVisibility(View.GONE);
		//----- Compose Data -----
		for (ComposeGachaM.ListResultData.Item data : item.cglist) {

			// The price is shown as its plain String.valueOf text, with no formatting.
			String tmpStr = String.valueOf( data.price );
			FrameLayout fl;

			//----- FL選定 -----
			if ( data.isFasionItem() )
			{
				fl = fl_btn_fashion;
				tv_price_fashion.setText(tmpStr);
			}
			else if ( data.isRoomItem() )
			{
				fl = fl_btn_room;
				tv_price_room.setText(tmpStr);
			}
			else if ( data.isPlanetItem() )
			{
				fl = fl_btn_planet;
				tv_price_planet.setText(tmpStr);
			}
			else
			{
				//未知のカテゴリはボタンを表示しない
				DebugManager.printError("-------------- unknown cgtype : " + data.itemkind + " -------------" );
				// continue skips the visibility, tag and listener setup below, so a button for an
				// unknown kind stays hidden.
				continue;
			}

			// If a group has two items of the same category, the later one overwrites the earlier
			// one's price text and tags on that button.
			fl.setVisibility(View.VISIBLE);
			// The item and its group number ride on the button as tags so the shared listener
			// receives them through the clicked view.
			fl.setTag( R.string.tag_compose_data, data );
			//cggno
			fl.setTag( R.string.tag_compose_cggid, item.cggno );
			fl.setOnClickListener( activity.potCatOnClickListener );

		}
		//----------

		return convertView;
	}

	//-----------------------------------------------------------------

	/**
	 * 合成レシピ画像を設定する
	 */
	public void setComposeContentImage( int cggid, View v ){

		// group comes from PC_ItemFolderPolicy and is used only as a folder segment in the
		// download URL.
		int group = PC_ItemFolderPolicy.folderGroupWithNumber(cggid);

		String fname = "cgg_contents";
		// For cggid 12 the name becomes "12_cgg_contents", the base of both the local file name
		// and the URL's file name.
		fname = String.format(Locale.US, "%d_%s", cggid, fname);

		String outPath = PC_ItemFolderPolicy.composeContentsImagePathWithoutName(fname);
		// Creates the folder under the download resource directory ahead of time, so the later
		// save has somewhere to write.
		File checkDir = new File(FileUtil.getDownloadRscDir() + outPath);
		if( !checkDir.exists() )
			checkDir.mkdirs();
		outPath = PC_ItemFolderPolicy.composeImagePathWithName(fname);
		File file = new File(FileUtil.getDownloadRscDir() + outPath);
		// While the file is absent, the image view is cleared so a recycled card does not keep
		// another recipe's picture, and a download is started.
		if( !file.exists() )
		{
			((ImageView)v.findViewById(R.id.i_img_pot_content)).setImageDrawable(null);
			//画像がない場合はダウンロードする
			String url = String.format(Locale.US, "%s/PocketColony/images/gacha/compose/group/%d/%s@2x.png", PocketColonyDirector.getInstance().getServerResourcePath(), group, fname);
			// The URL requests the @2x.png file. When saving completes, notifyDataSetChanged makes
			// getView run again and re-check the file. A failed download is ignored: the image
			// stays blank and the next getView starts the download again.
			this.iconImageManager.downloadAndSaveFromUrl( url, PC_ItemFolderPolicy.composeContentsImagePathWithName(fname), new ImageCacheManager.OnImageDownloadingListener() {	// 保存
				@Override
				public void onDownLoadComplete(String imageUri, View view, Bitmap loadedImage)
				{
					ComposeListCoverFlowAdapter.this.notifyDataSetChanged();     //画像をセットする
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason)
				{
				}
			});
		} else {
	        ImageView iv = (ImageView)v.findViewById(R.id.i_img_pot_content);
	        this.iconImageManager.findFromLocal( outPath, iv, false );
		}
	}


	/**
	 * Small/Large Long時の画面Holderの大きさに合わせて、Paddingを調整する
	 * @param v Inflate後のItem
	 * @return レイアウト調整後のItem
	 */
	private View fitLayout( View v )
	{
		// All sizes below are fractions of the screen width in pixels, truncated by the int casts.
		// For a 720 px screen, the bubble is 546 x 145 with a 21 px top margin and 28 px side
		// padding.
		int x_px = PC_Variables.getDisplayMetrics( null ).screenWidth;

		//----- フキダシレイアウト -----
		FrameLayout fl = (FrameLayout)v.findViewById(R.id.i_lay_pot_text);

		FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams)fl.getLayoutParams();
		fllp.width = (int) (x_px * 0.7597);
		fllp.height = (int) (x_px * 0.2015);
		fllp.setMargins(0, (int) (x_px * 0.03), 0, 0);
		fl.setLayoutParams(fllp);

		fl.setPadding((int) (x_px * 0.04), 0, (int) (x_px * 0.04), 0);

		//----- フキダシ内テキスト -----
		TextView tv = (TextView)v.findViewById(R.id.i_txt_pot_desc);
	    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 0.95));

		//----- 合成レシピImage -----
        ImageView iv;
        iv = (ImageView)v.findViewById(R.id.i_img_pot_content);

        FrameLayout.LayoutParams isizlp = (FrameLayout.LayoutParams)iv.getLayoutParams();
		// The recipe image, NEW badge and pot background all get the same 0.625 x 0.6563 size so
		// they stack exactly; 720 px gives 450 x 472.
		isizlp.width = (int) (x_px * 0.625);
		isizlp.height = (int) (x_px * 0.6563);

        iv.setLayoutParams(isizlp);

       	//----- NEW -----
        iv = (ImageView)v.findViewById(R.id.i_img_new);

        isizlp = (FrameLayout.LayoutParams)iv.getLayoutParams();
		isizlp.width = (int) (x_px * 0.625);
		isizlp.height = (int) (x_px * 0.6563);

        iv.setLayoutParams(isizlp);

        //----- 種別(色)BG -----
        iv = (ImageView)v.findViewById(R.id.i_img_pot);

        isizlp = (FrameLayout.LayoutParams)iv.getLayoutParams();
		isizlp.width = (int) (x_px * 0.625);
		isizlp.height = (int) (x_px * 0.6563);

        iv.setLayoutParams(isizlp);

		//----- カテゴリ別Button -----
        LinearLayout ll = (LinearLayout)v.findViewById(R.id.i_lay_pot_category_btns);

        FrameLayout.LayoutParams llsizlp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        // The bottom margin keeps the button row off the card's lower edge, which is 21 px at 720
        // px.
        llsizlp.setMargins(0, 0, 0, (int) (x_px * 0.03) );

        ll.setLayoutParams(llsizlp);

		//----- Room -----
		FrameLayout fl_btn_room = (FrameLayout)v.findViewById(R.id.i_lay_btn_room);
        LinearLayout.LayoutParams rsizlp = (LinearLayout.LayoutParams)fl_btn_room.getLayoutParams();
        // Each category button is 0.2375 x 0.2719 of the width with 0.01 side margins, which is
        // 171 x 195 px with 7 px margins at 720 px. The same numbers repeat for planet and
        // fashion.
        rsizlp.width  = (int) (x_px * 0.2375);
        rsizlp.height = (int) (x_px * 0.2719);
        rsizlp.setMargins( (int) (x_px * 0.01), 0, (int) (x_px * 0.01), 0 );
        fl_btn_room.setLayoutParams(rsizlp);

        //----- Room - Price -----
        TextView tv_price = (TextView)v.findViewById(R.id.i_txt_price_room);
        // Price text uses 0.039, the same rate as FONT_RATE but without the 0.95 factor. That is
        // 28 px at 720 px, with 14 px left and bottom margins.
        tv_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * 0.039 * 1.0));

        FrameLayout.LayoutParams flsizlp = (FrameLayout.LayoutParams)tv_price.getLayoutParams();
        flsizlp.setMargins( (int) (x_px * 0.02), 0, 0, (int) (x_px * 0.02) );
        tv_price.setLayoutParams(flsizlp);

		//----- Planet -----
        FrameLayout fl_btn_planet = (FrameLayout)v.findViewById(R.id.i_lay_btn_planet);

        LinearLayout.LayoutParams psizlp = (LinearLayout.LayoutParams)fl_btn_planet.getLayoutParams();
        psizlp.width  = (int) (x_px * 0.2375);
        psizlp.height = (int) (x_px * 0.2719);
        psizlp.setMargins( (int) (x_px * 0.01), 0, (int) (x_px * 0.01), 0 );
        fl_btn_planet.setLayoutParams(psizlp);

        //----- Planet - Price -----
        tv_price = (TextView)v.findViewById(R.id.i_txt_price_planet);
        tv_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * 0.039 * 1.0));

        flsizlp = (FrameLayout.LayoutParams)tv_price.getLayoutParams();
        flsizlp.setMargins( (int) (x_px * 0.02), 0, 0, (int) (x_px * 0.02) );
        tv_price.setLayoutParams(flsizlp);


		//----- Fashion -----
        FrameLayout fl_btn_fashion = (FrameLayout)v.findViewById(R.id.i_lay_btn_fashion);

        LinearLayout.LayoutParams fsizlp = (LinearLayout.LayoutParams)fl_btn_fashion.getLayoutParams();
        fsizlp.width  = (int) (x_px * 0.2375);
        fsizlp.height = (int) (x_px * 0.2719);
        fsizlp.setMargins( (int) (x_px * 0.01), 0, (int) (x_px * 0.01), 0 );
        fl_btn_fashion.setLayoutParams(fsizlp);

        //----- Fashion - Price -----
        tv_price = (TextView)v.findViewById(R.id.i_txt_price_fashion);
        tv_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * 0.039 * 1.0));

        flsizlp = (FrameLayout.LayoutParams)tv_price.getLayoutParams();
        flsizlp.setMargins( (int) (x_px * 0.02), 0, 0, (int) (x_px * 0.02) );

        tv_price.setLayoutParams(flsizlp);

		//----------

		return v;
	}


}
