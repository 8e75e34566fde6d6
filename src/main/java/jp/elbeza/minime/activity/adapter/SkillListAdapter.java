/*
 * Supplies list rows of skill cells, each row holding four cells. Each item is a list of indexes
 * into skillInfo.datas. getView fills the row's four FrameLayout slots by calling makeSkillItem
 * for each index. Cell sizes scale with screen width: the icon frame is 23% of it and a loaded
 * thumbnail 20%. Mastered skills load a local image through ImageCacheManager, others show a
 * placeholder image with a "get" label or a level requirement, and each visible cell forwards
 * clicks to the activity's skillOnClickListener.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.RecipeActivity;
import jp.elbeza.minime.service.recipe.RecipeM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;

public class SkillListAdapter extends BaseAdapter {
	private final Activity context;
	/**
	 * Each inner list holds one row's skill indexes; getView reads entries 0 to 3, so every added
	 * list needs at least four entries.
	 */
	private List<List> items;
	private LayoutInflater inflater;
	private ImageCacheManager iconImageManager;
	public static final double ICON_SIZE_RATE 			= 0.23;
	public static final double CATEGORY_THUMB_SIZE_RATE = 0.2;
	private RecipeM.SkillPublicList skillInfo = null;
	
	int iconsize;
	int skillthumbsize;
	private RecipeActivity activity = null;
	
	public SkillListAdapter(final Activity context, ImageCacheManager iconImageManager, RecipeM.SkillPublicList skillInfo, RecipeActivity activity) {
		this.context = context;
		items = new ArrayList<List>();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.iconImageManager = iconImageManager;
		// Pixel sizes truncate toward zero: a 720 px wide screen gives 0.23 * 720 = 165.6, so 165
		// px, and a thumbnail of 0.2 * 720 = 144 px.
		iconsize = (int)(ICON_SIZE_RATE * PC_Variables.getDisplayMetrics(context).screenWidth);
		skillthumbsize = (int)(CATEGORY_THUMB_SIZE_RATE * PC_Variables.getDisplayMetrics(context).screenWidth);
		this.skillInfo = skillInfo;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return (items == null || position < 0 || position >= items.size()) ? null
				: items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void add(List<Integer> list) {
		items.add(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.itm_recipe_row, null);
		}

		List<Integer> itemrow = (List<Integer>) getItem(position);
		if (itemrow != null) {
			// The slot ids are taken as four consecutive integers starting at i_lay_recipe_row_1.
			for (int col = 0; col < 4; col++) {
				FrameLayout flay = (FrameLayout) v
						.findViewById(R.id.i_lay_recipe_row_1 + col);
				// A recycled row still holds its previous cells, so each slot is emptied before
				// the new cell goes in.
				flay.removeAllViews();
				int rowid = itemrow.get(col);
				LinearLayout incLayout = makeSkillItem(rowid);
				flay.addView(incLayout);
			}
		}

		return v;
	}

	LinearLayout makeSkillItem(int rowid) {
		LinearLayout incLayout = (LinearLayout) inflater.inflate(R.layout.ico_recipe_skill_item, null);
		
		FrameLayout fl = (FrameLayout)incLayout.findViewById(R.id.i_lay_recipe_skill_icon_bgi);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)fl.getLayoutParams();
		lp.width = iconsize;
		lp.height = iconsize;
		// The top margin is one 48th of the screen width, e.g. 720 / 48 = 15 px.
		lp.setMargins(0, PC_Variables.getDisplayMetrics(context).screenWidth / 48, 0, 0);
		fl.setLayoutParams(lp);
		
		// A negative index marks an empty slot; INVISIBLE keeps its space so the columns stay
		// aligned, and it gets no tag or click listener.
		if(rowid < 0){
			incLayout.setVisibility(View.INVISIBLE);
		}else{
			RecipeM.SkillList row = skillInfo.datas.get(rowid);
			ImageView iv = (ImageView) incLayout.findViewById(R.id.i_img_recipe_skill);
			TextView tv = (TextView)incLayout.findViewById(R.id.i_txt_recipe_skill_level);
			// Text size is width * 0.25 / 160 * 24, i.e. width * 0.0375, so 27 px on a 720 px
			// screen.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(PC_Variables.getDisplayMetrics(context).screenWidth * (0.25 / 160.0) * 24));
			if(row.ismaster){
				String path = PC_ItemFolderPolicy.skillImagePathWithName(row.skillid + "_skill");
				
				if(path != null){
					// Only a successful load resizes the ImageView to skillthumbsize; on failure
					// or cancel it keeps its layout size.
					iconImageManager.findFromLocal(path, iv, new ImageLoadingListener(){

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							LinearLayout.LayoutParams ivlp = (LinearLayout.LayoutParams)view.getLayoutParams();
							ivlp.width = skillthumbsize;
							ivlp.height = skillthumbsize;
							view.setLayoutParams(ivlp);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					
					});
				}
				tv.setVisibility(View.GONE);
			}else{
				// An unlocked but unmastered skill shows the "get" string; a locked one shows its
				// required level, e.g. needlevel 5 gives "Lv.5".
				if (!row.islock) {
					tv.setText(context
							.getString(R.string.l_recipe_skill_get));
				} else {
					tv.setText("Lv." + row.needlevel);
				}
				iv.setImageResource(R.drawable.img_hatena);
				
				// Sizes come from a 640 px design width: at 720 px x_rate is 1.125, giving 72 x
				// 103 px from 64 x 92.
				double x_rate = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
				LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, iv, (int)(64 * x_rate), (int)(92 * x_rate));
			}
	
			tv = (TextView) incLayout.findViewById(R.id.i_txt_recipe_skill_name);
			tv.setText(row.skilltitle);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(PC_Variables.getDisplayMetrics(context).screenWidth * (0.25 / 160.0) * 24));
			
			// The tag has the form tag_recipe_skill-rowid-skillid, e.g. "tag_recipe_skill-3-12"
			// for index 3 and skill id 12.
			incLayout.setTag("tag_recipe_skill" +"-"+rowid+"-"+row.skillid);
			incLayout.setOnClickListener(activity.skillOnClickListener);
		}

		return incLayout;
	}

}
