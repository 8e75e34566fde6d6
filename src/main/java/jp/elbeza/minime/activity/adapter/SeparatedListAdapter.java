/*
 * Maps one flat list position onto a section. Each section takes its adapter's count plus one
 * header row. getItem, getItemViewType and getView all walk the sections, subtracting each
 * section's size until the position falls inside one. View types are numbered so that a header is
 * 0 and each section's own types follow those of the sections before it, so recycled views stay
 * within one adapter's layouts. addSection does not call notifyDataSetChanged, so sections are
 * meant to be added before the list shows this adapter.
 */
package jp.elbeza.minime.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.minime.R;

/**
 * Joins several adapters into one list. Each section starts with a header row showing its title
 * (layout list_header), followed by the rows of its adapter.
 */
public class SeparatedListAdapter extends BaseAdapter {

	private static final int TYPE_SECTION_HEADER = 0;

	private final LayoutInflater inflater;
	private final ArrayList<String> headers = new ArrayList<String>();
	private final ArrayList<Adapter> sections = new ArrayList<Adapter>();

	public SeparatedListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void addSection(String header, Adapter adapter) {
		headers.add(header);
		sections.add(adapter);
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections) {
			// The +1 is the section's header row, so an empty section still gives one row.
			total += adapter.getCount() + 1;
		}
		return total;
	}

	/** The header title for a header row, else the item of the section's adapter. */
	@Override
	public Object getItem(int position) {
		for (int i = 0; i < sections.size(); i++) {
			int size = sections.get(i).getCount() + 1;
			if (position == 0) {
				return headers.get(i);
			}
			// Position 0 of a section is its header, so the section's item index is one less than
			// the position.
			if (position < size) {
				return sections.get(i).getItem(position - 1);
			}
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Starts at 1 for the single header type that all sections share.
		int total = 1;
		for (Adapter adapter : sections) {
			total += adapter.getViewTypeCount();
		}
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 1;
		for (Adapter adapter : sections) {
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return TYPE_SECTION_HEADER;
			}
			if (position < size) {
				int childType = adapter.getItemViewType(position - 1);
				// Example: section A has 3 items and 1 type, section B has 2 items and 2 types.
				// Position 5 skips A's 4 rows, leaving position 1 in B with a type offset of 2. If
				// B's item 0 has its type 1, the result is 3. A negative child type such as
				// IGNORE_ITEM_VIEW_TYPE is passed through unshifted.
				return childType < 0 ? childType : type + childType;
			}
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Child types are shifted by at least 1, so only headers have type 0 and every header row
		// is unclickable.
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < sections.size(); i++) {
			Adapter adapter = sections.get(i);
			int size = adapter.getCount() + 1;
			if (position == 0) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.list_header, parent, false);
				}
				((TextView) convertView.findViewById(R.id.list_header_title)).setText(headers.get(i));
				return convertView;
			}
			if (position < size) {
				// ListView recycles by view type, so convertView here came from a row of the same
				// type and thus from this section's adapter.
				return adapter.getView(position - 1, convertView, parent);
			}
			position -= size;
		}
		return null;
	}
}
