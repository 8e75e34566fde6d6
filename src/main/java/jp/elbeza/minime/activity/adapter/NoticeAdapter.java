/*
 * Shows a list of notices, each with a title, start time, NPC icon and "new" badge. A new row is
 * inflated, scaled by fitLayout to screen width / 640, and its child views are stored in a
 * ViewHolder set as the row's tag. Recycled rows reuse that holder instead of searching for views
 * again. Item ids come from each notice's infoseq.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.service.info.InfoM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.ResourcesUtil;

public class NoticeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<InfoM.Info> infoList;
	private Activity activity;
	private ImageCacheManager cacheManager;
	
	// TODO フォーマットはDBあたりでもらってもいいかも
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	
	/**
	 * Holds the child views found when a row is first inflated, so a recycled row can skip
	 * findViewById.
	 */
	class ViewHolder {
		View laySubject;
		TextView txtSubject;
		TextView txtDate;
		ImageView imgNpc;
		ImageView imgNew;
		ViewHolder viewHolder;
	}
	
	public NoticeAdapter(Activity activity, ArrayList<InfoM.Info> infoList, ImageCacheManager cacheManager) {
		this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.infoList = infoList;
		this.activity = activity;
		this.cacheManager = cacheManager;
	}

	@Override
	public int getCount() {
		return (infoList == null) ? 0 : infoList.size();
	}

	@Override
	public Object getItem(int position) {
		return (infoList == null) ? 0 : infoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the notice's infoseq rather than its position.
		return (infoList == null) ? 0 : infoList.get(position).infoseq;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
			// With a null parent, layout attributes on the row's root element are not applied.
			convertView = inflater.inflate(R.layout.itm_notice_list, null);
			convertView = fitLayout(convertView);
			viewHolder = new ViewHolder();
			viewHolder.laySubject = convertView.findViewById(R.id.i_lay_subject);
			viewHolder.txtSubject = (TextView)convertView.findViewById(R.id.i_txt_subject);
			viewHolder.txtDate = (TextView)convertView.findViewById(R.id.i_txt_date);
			viewHolder.imgNpc = (ImageView)convertView.findViewById(R.id.i_img_npc);
			viewHolder.imgNew = (ImageView)convertView.findViewById(R.id.i_img_new);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// セット
		InfoM.Info info = (InfoM.Info)getItem(position);
		viewHolder.txtSubject.setText(info.title);
		viewHolder.txtDate.setText(sdf.format(info.starttime));
		// NPC icons are found by offset from ico_npc_rect_00. If the id at that offset names
		// another resource or none, the NPC thumbnail is loaded from local storage instead.
		if(ResourcesUtil.isNpcRectIcon(activity.getResources(), R.drawable.ico_npc_rect_00 + info.npcid)){
			viewHolder.imgNpc.setImageResource(R.drawable.ico_npc_rect_00 + info.npcid);
		}else{
			cacheManager.findFromLocal(PC_ItemFolderPolicy.getNpcThumbnailPathWithFileName(info.npcid), viewHolder.imgNpc, false);
		}
		
		if(info.is_new){
			// The badge is set visible or gone every time so a recycled row does not keep the
			// previous notice's state.
			viewHolder.imgNew.setVisibility(View.VISIBLE);
		}else{
			viewHolder.imgNew.setVisibility(View.GONE);
		}
		return (convertView);
	}
	
	private View fitLayout(View convertView) {
		// The factor scales 640-based design pixels; on a 720 px screen it is 1.125, so the 110 px
		// NPC icon becomes 123 px.
		double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, convertView.findViewById(R.id.i_img_npc), (int)(110*mFactorSW), (int)(110*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, convertView.findViewById(R.id.i_img_new), (int)(50*mFactorSW), (int)(50*mFactorSW));
		((TextView)convertView.findViewById(R.id.i_txt_date)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(22 * mFactorSW));
		((TextView)convertView.findViewById(R.id.i_txt_subject)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));
		// Only the second and fourth margin arguments are scaled (10 design px); the others are
		// passed as LayoutUtil.NONE_PARAM.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, convertView.findViewById(R.id.i_lay_txt), LayoutUtil.NONE_PARAM, (int)(10 * mFactorSW), LayoutUtil.NONE_PARAM, (int)(10 * mFactorSW));
		return convertView;
	}

}
