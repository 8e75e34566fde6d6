/*
 * Changes the margins and size on a view's existing layout params, with NONE_PARAM meaning "leave
 * this field as it is". Every public helper passes its arguments into setMarginAndSize. That
 * method casts getLayoutParams() to the class chosen by LayoutType, so the type must match the
 * class the view's params really are. VIEWGROUP changes only width and height.
 */
package jp.elbeza.minime.utility;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

public class LayoutUtil {
	/**
	 * Sentinel for "unchanged". Real negative values such as MATCH_PARENT (-1) and WRAP_CONTENT
	 * (-2) are still applied. Only the exact value -100000 cannot be set through these helpers.
	 */
	public static final int NONE_PARAM = -100000;

	/**
	 * Selects which LayoutParams subclass setMarginAndSize casts to. It should match the parent
	 * container of the view being changed.
	 */
	public enum LayoutType {
		FRAME, LINEAR, RELATIVE, TABLE, VIEWGROUP, ;
	}

	/**
	 * Position here means the left and top margins. The right and bottom margins and the size stay
	 * as they were.
	 */
	public static void setPosition(LayoutType type, View view, int left, int top) {
		setMarginAndSize(type, view, left, top, NONE_PARAM, NONE_PARAM, NONE_PARAM, NONE_PARAM);
	}

	public static void setSize(LayoutType type, View view, int width, int height) {
		setMarginAndSize(type, view, NONE_PARAM, NONE_PARAM, NONE_PARAM, NONE_PARAM, width, height);
	}

	public static void setWidth(LayoutType type, View view, int width) {
		setMarginAndSize(type, view, NONE_PARAM, NONE_PARAM, NONE_PARAM, NONE_PARAM, width, NONE_PARAM);
	}

	public static void setHeight(LayoutType type, View view, int height) {
		setMarginAndSize(type, view, NONE_PARAM, NONE_PARAM, NONE_PARAM, NONE_PARAM, NONE_PARAM, height);
	}

	public static void setMargin(LayoutType type, View view, int left, int top, int right, int bottom) {
		setMarginAndSize(type, view, left, top, right, bottom, NONE_PARAM, NONE_PARAM);
	}

	/**
	 * The four Rect fields are used as four separate margins, not as bounds; for example,
	 * rect.right becomes the right margin.
	 */
	public static void setMargin(LayoutType type, View view, Rect rect) {
		setMarginAndSize(type, view, rect.left, rect.top, rect.right, rect.bottom, NONE_PARAM, NONE_PARAM);
	}

	public static void setPositionAndSize(LayoutType type, View view, int left, int top, int width, int height) {
		setMarginAndSize(type, view, left, top, NONE_PARAM, NONE_PARAM, width, height);
	}

	/**
	 * A null view is silently ignored. A view whose getLayoutParams() returns null throws
	 * NullPointerException. A LayoutType that does not match the params class throws
	 * ClassCastException.
	 */
	public static void setMarginAndSize(LayoutType type, View view, int left, int top, int right, int bottom, int width, int height) {
		if (view == null) return;
		if (type == LayoutType.LINEAR) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
			if (left != NONE_PARAM) lp.leftMargin = left;
			if (top != NONE_PARAM) lp.topMargin = top;
			if (right != NONE_PARAM) lp.rightMargin = right;
			if (bottom != NONE_PARAM) lp.bottomMargin = bottom;
			if (width != NONE_PARAM) lp.width = width;
			if (height != NONE_PARAM) lp.height = height;
			// Setting the changed params back onto the view makes it request a new layout, so the
			// change is applied.
			view.setLayoutParams(lp);
		} else if (type == LayoutType.FRAME) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
			if (left != NONE_PARAM) lp.leftMargin = left;
			if (top != NONE_PARAM) lp.topMargin = top;
			if (right != NONE_PARAM) lp.rightMargin = right;
			if (bottom != NONE_PARAM) lp.bottomMargin = bottom;
			if (width != NONE_PARAM) lp.width = width;
			if (height != NONE_PARAM) lp.height = height;
			view.setLayoutParams(lp);
		} else if (type == LayoutType.RELATIVE) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
			if (left != NONE_PARAM) lp.leftMargin = left;
			if (top != NONE_PARAM) lp.topMargin = top;
			if (right != NONE_PARAM) lp.rightMargin = right;
			if (bottom != NONE_PARAM) lp.bottomMargin = bottom;
			if (width != NONE_PARAM) lp.width = width;
			if (height != NONE_PARAM) lp.height = height;
			view.setLayoutParams(lp);
		} else if (type == LayoutType.TABLE) {
			TableLayout.LayoutParams lp = (TableLayout.LayoutParams) view.getLayoutParams();
			if (left != NONE_PARAM) lp.leftMargin = left;
			if (top != NONE_PARAM) lp.topMargin = top;
			if (right != NONE_PARAM) lp.rightMargin = right;
			if (bottom != NONE_PARAM) lp.bottomMargin = bottom;
			if (width != NONE_PARAM) lp.width = width;
			if (height != NONE_PARAM) lp.height = height;
			view.setLayoutParams(lp);
		} else if (type == LayoutType.VIEWGROUP) {
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			if (width != NONE_PARAM) lp.width = width;
			if (height != NONE_PARAM) lp.height = height;
			view.setLayoutParams(lp);
		}
	}
}
