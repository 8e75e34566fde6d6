package jp.elbeza.minime.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.minime.R;
import jp.elbeza.minime.service.info.InfoM;

/**
 * FAQ rows: the question, and below it the answer while the item's ui_visible flag is set. The
 * owner toggles the flag and calls notifyDataSetChanged.
 */
public class FAQAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<InfoM.Faq> faqList;

	public FAQAdapter(Context context, ArrayList<InfoM.Faq> faqList) {
		this.inflater = LayoutInflater.from(context);
		this.faqList = faqList;
	}

	@Override
	public int getCount() {
		return faqList == null ? 0 : faqList.size();
	}

	@Override
	public InfoM.Faq getItem(int position) {
		return faqList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.itm_faq, parent, false);
		}
		InfoM.Faq item = getItem(position);
		((TextView) convertView.findViewById(R.id.i_txt_question)).setText(item.title);
		TextView answer = (TextView) convertView.findViewById(R.id.i_txt_answer);
		// Rows are recycled, so the answer is set or hidden on every call.
		if (item.ui_visible) {
			answer.setText(item.detail);
			answer.setVisibility(View.VISIBLE);
		} else {
			answer.setVisibility(View.GONE);
		}
		return convertView;
	}
}
