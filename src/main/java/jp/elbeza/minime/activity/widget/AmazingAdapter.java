package jp.elbeza.minime.activity.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Base of a sectioned list adapter: the subclass builds each row in getAmazingView, and the row
 * shows its section header when it is the first row of its section.
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = getAmazingView(position, convertView, parent);
		int section = getSectionForPosition(position);
		bindSectionHeader(view, position, section >= 0 && getPositionForSection(section) == position);
		return view;
	}

	/** Called when the next page of rows should be loaded; page counts from 1. */
	protected abstract void onNextPageRequested(int page);

	/** Shows or hides the header part of a row. */
	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	/** Builds the row for a position, as getView would. */
	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	/** Fills a pinned header for the section of the given position; alpha is 0 to 255. */
	public abstract void configurePinnedHeader(View header, int position, int alpha);
}
