/*
 * Backs a two-level expandable board-category list in which each group is a category and its
 * children are sub-categories, with an optional favourites group (catid FAV_CATEGORY_ID) kept at
 * position 0. setData hands in the parent list and a map from group catid to child list. The
 * adapter keeps those lists and later edits them in place when favourites change. Rows are sized
 * from a 640-pixel-wide design through the SCR_WIDTH factor. Star taps call the favourite
 * add/delete RPC on a BbsThread, then update the model and views on the UI thread. Row taps either
 * expand or collapse a group, or open CommonListActivity for the chosen category.
 */
package jp.elbeza.minime.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.BoardActivity;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListId;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListType;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.social.BbsM.CategoryList;
import jp.elbeza.minime.service.social.BbsThread;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.LayoutUtil.LayoutType;

/**
 * 掲示板カテゴリ3段用アダプタクラス
 */
public class BoardThirdListAdapter extends BaseExpandableListAdapter {

	// コンテキスト
	private BoardActivity context = null;
	// インフレーター
	private LayoutInflater inflater = null;
	// 親データリスト
	private List<CategoryList> parentList = new ArrayList<CategoryList>();
	// 子データリスト
	private Map<Integer, ArrayList<CategoryList>> childMap = new HashMap<Integer, ArrayList<CategoryList>>();
	// 画面比率
	private double SCR_WIDTH = 0;
	// お気に入りカテゴリーID
	private Integer FAV_CATEGORY_ID = -1;
	//Layout共通
	private FrameLayout fl = null;
	/**
	 * Scratch references, along with fl, that fitGroupLayout and fitChildLayout overwrite on every
	 * call; they carry no state between rows.
	 */
	private LinearLayout.LayoutParams lllp = null;
	private FrameLayout.LayoutParams fllp = null;
	private ImageView iv = null;
	private TextView tv = null;

	/**
	 * Takes the concrete BoardActivity rather than a plain Context because the adapter later calls
	 * its showLoading, runOnUiThread and startActivityForResult.
	 */
	public BoardThirdListAdapter(BoardActivity context) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The cast makes the division floating point, giving the ratio of the screen to a
		// 640-pixel design; for example, a 1080-pixel screen gives 1.6875, so a 36-unit star
		// becomes (int) 60.75 = 60 px.
		this.SCR_WIDTH = (double) PC_Variables.getDisplayMetrics(this.context)
				.screenWidth / 640;
	}
	
	/**
	 * リストデータセット
	 */
	public void setData(List<CategoryList> parentList,
			Map<Integer, ArrayList<CategoryList>> childMap) {
		// Stores the caller's list and map themselves, so later favourite changes also alter the
		// caller's data; it does not notify the view, so the caller must call
		// notifyDataSetChanged. The map is expected to hold a list for every group catid,
		// including groups with no children.
		this.parentList = parentList;
		this.childMap = childMap;
	}
	
	@Override
	public CategoryList getChild(int groupPosition, int childPosition) {
		// Finds the child list by the group's catid. It returns null when the map is null or that
		// list is empty, and otherwise indexes into the list.
		return ((null != childMap) && (!childMap.get(parentList.get(groupPosition).catid).isEmpty()) ? childMap
				.get(parentList.get(groupPosition).catid).get(childPosition)
				: null);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, 
			View convertView, ViewGroup parent) {

		// Scaling runs only when a row is first inflated; a recycled row keeps the sizes it was
		// given then.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.itm_board_third_child, parent, false);
			fitChildLayout(convertView);
		}
		
		// The top cap shows on the first child and the bottom cap on the last, so a group with a
		// single child shows both caps around its middle strip.
		if (0 == childPosition) {
			convertView.findViewById(R.id.bg_sublist1_top).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.bg_sublist1_top).setVisibility(View.GONE);
		}
		if (isLastChild) {
			convertView.findViewById(R.id.bg_sublist1_bttm).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.bg_sublist1_bttm).setVisibility(View.GONE);
		}
		
		// The group item is fetched alongside the child even though only the child drives this
		// row's text, count and star.
		final CategoryList parItem = getGroup(groupPosition);
		final CategoryList chiItem = getChild(groupPosition, childPosition);
		
		TextView tvcategory = (TextView) convertView.findViewById(R.id.i_categoryname);
		TextView tvcnt = (TextView) convertView.findViewById(R.id.i_cnt);
		ImageView ivstar = (ImageView) convertView.findViewById(R.id.i_star);
		
		tvcategory.setText(chiItem.cat_name);
		tvcnt.setText(NumberFormat.getNumberInstance().format(chiItem.bbs_cnt));
		// A favourited child's star gets a remove handler and an unfavourited one gets an add
		// handler, so tapping the star always flips the current state.
		if (chiItem.is_fav) {
			ivstar.setBackgroundResource(R.drawable.btn_star_on);
			LayoutUtil.setSize(LayoutType.LINEAR, ivstar, (int)(36 * SCR_WIDTH), (int)(36 * SCR_WIDTH));
			offFav(chiItem, parItem, ivstar);
		} else {
			ivstar.setBackgroundResource(R.drawable.btn_star_off);
			LayoutUtil.setSize(LayoutType.LINEAR, ivstar, (int)(36 * SCR_WIDTH), (int)(36 * SCR_WIDTH));
			onFav(chiItem, ivstar);
		}
		
		//-----------------------------------------------------
		// 遷移
		//-----------------------------------------------------
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click listener is set again on every bind, because a recycled row may last
				// have shown a different category.
				goList(chiItem);
			}
		});
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns the size of the list stored under the group's catid, or 0 when the map is null
		// or that list is empty; an emptied favourites group therefore stays visible but has no
		// children.
		return (null != childMap) && (!childMap.get(parentList.get(groupPosition).catid).isEmpty()) ? childMap
				.get(parentList.get(groupPosition).catid).size()
				: 0;
	}

	@Override
	public CategoryList getGroup(int groupPosition) {
		// Returns null for an empty or null list, in which case getGroupCount reports 0 and the
		// list never asks for a position.
		return ((parentList != null) && (!parentList.isEmpty()) ? parentList
				.get(groupPosition) : null);
	}

	@Override
	public int getGroupCount() {
		return ((parentList != null) && (!parentList.isEmpty()) ? parentList
				.size() : 0);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, ViewGroup parent) {

		// Group rows are scaled once, on inflation, in the same way as child rows.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.itm_board_third_group, parent, false);
			fitGroupLayout(convertView);
		}
		
		// The parent is cast to ExpandableListView so that click handlers can expand and collapse
		// this group themselves.
		final ExpandableListView listView = (ExpandableListView) parent;
		final CategoryList groupItem = getGroup(groupPosition);
		
		ImageView ivcategory = (ImageView) convertView.findViewById(R.id.i_category);
		TextView tvcategory = (TextView) convertView.findViewById(R.id.i_categoryname);
		ImageView ivarraw = (ImageView) convertView.findViewById(R.id.i_arraw);
		View lfav = convertView.findViewById(R.id.l_fav);
		TextView tvcnt = (TextView) convertView.findViewById(R.id.i_cnt);
		ImageView ivstar = (ImageView) convertView.findViewById(R.id.i_star);
		
		tvcategory.setText(groupItem.cat_name);
		
		// Catid FAV_CATEGORY_ID is the favourites group. It always expands, never shows a count
		// or star, and its icon does not change with its state.
		if (groupItem.catid == FAV_CATEGORY_ID) {
			// The favourites group hides the count and star area, uses a fixed star icon, swaps
			// only its arrow with the expanded state, and toggles on tap like any other parent
			// group.
			ivarraw.setVisibility(View.VISIBLE);
			lfav.setVisibility(View.GONE);
			ivcategory.setBackgroundResource(R.drawable.i_img_bbs_star_icon2);
			LayoutUtil.setSize(LayoutType.FRAME, ivcategory, (int)(78 * SCR_WIDTH), (int)(60 * SCR_WIDTH));
			
			// The open and closed arrows swap width and height, 28×22 when open and 22×28 when
			// closed, matching their drawables' orientation.
			if (isExpanded) {
				ivarraw.setBackgroundResource(R.drawable.icn_list_open);
				LayoutUtil.setSize(LayoutType.FRAME, ivarraw, (int)(28 * SCR_WIDTH), (int)(22 * SCR_WIDTH));
			} else {
				ivarraw.setBackgroundResource(R.drawable.icn_list_close);
				LayoutUtil.setSize(LayoutType.FRAME, ivarraw, (int)(22 * SCR_WIDTH), (int)(28 * SCR_WIDTH));
			}
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// isExpanded is the value captured at bind time; expanding or collapsing
					// redraws the row, which installs a new listener holding the new value.
					if (isExpanded) {
						listView.collapseGroup(groupPosition);
					} else {
						listView.expandGroup(groupPosition);
					}
				}
			});
		} else if (groupItem.child_catcnt > 0) {
			// A category that has sub-categories shows a different icon, at a different size, for
			// each state and toggles on tap; it never shows a count or star.
			ivarraw.setVisibility(View.VISIBLE);
			lfav.setVisibility(View.GONE);
			if (isExpanded) {
				ivcategory.setBackgroundResource(R.drawable.i_img_bbs_category_icon3);
				LayoutUtil.setSize(LayoutType.FRAME, ivcategory, (int)(68 * SCR_WIDTH), (int)(48 * SCR_WIDTH));
				
				ivarraw.setBackgroundResource(R.drawable.icn_list_open);
				LayoutUtil.setSize(LayoutType.FRAME, ivarraw, (int)(28 * SCR_WIDTH), (int)(22 * SCR_WIDTH));
			} else {
				ivcategory.setBackgroundResource(R.drawable.i_img_bbs_category_icon1);
				LayoutUtil.setSize(LayoutType.FRAME, ivcategory, (int)(60 * SCR_WIDTH), (int)(52 * SCR_WIDTH));
				
				ivarraw.setBackgroundResource(R.drawable.icn_list_close);
				LayoutUtil.setSize(LayoutType.FRAME, ivarraw, (int)(22 * SCR_WIDTH), (int)(28 * SCR_WIDTH));
			}
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isExpanded) {
						listView.collapseGroup(groupPosition);
					} else {
						listView.expandGroup(groupPosition);
					}
				}
			});
		} else {
			// A leaf category hides the arrow, shows its thread count formatted with the locale's
			// grouping (1234 becomes "1,234" in an English locale) and a star, and opens its
			// thread list when tapped.
			ivarraw.setVisibility(View.GONE);
			lfav.setVisibility(View.VISIBLE);
			ivcategory.setBackgroundResource(R.drawable.i_img_bbs_category_icon2);
			LayoutUtil.setSize(LayoutType.FRAME, ivcategory, (int)(46 * SCR_WIDTH), (int)(54 * SCR_WIDTH));
			tvcnt.setText(NumberFormat.getNumberInstance().format(groupItem.bbs_cnt));
			if (groupItem.is_fav) {
				ivstar.setBackgroundResource(R.drawable.btn_star_on);
				LayoutUtil.setSize(LayoutType.LINEAR, ivstar, (int)(36 * SCR_WIDTH), (int)(36 * SCR_WIDTH));
				// The two-argument offFav is used here because the row's item is the group itself.
				offFav(groupItem, ivstar);
			} else {
				ivstar.setBackgroundResource(R.drawable.btn_star_off);
				LayoutUtil.setSize(LayoutType.LINEAR, ivstar, (int)(36 * SCR_WIDTH), (int)(36 * SCR_WIDTH));
				onFav(groupItem, ivstar);
			}
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goList(groupItem);
				}
			});
		}
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// False because ids are positions, and positions shift when the favourites group is
		// inserted at index 0.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child taps are handled by the listener on the row view, not by the list's child-click
		// path.
		return false;
	}

	/**
	 * お気に入り登録
	 */
	private void onFav(final CategoryList chiItem, final ImageView ivstar) {
		// On a star tap, the handler sends the category id to the add endpoint on a BbsThread and
		// shows the loading indicator.
		ivstar.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				BbsThread thread = new BbsThread("/rpc/social/bbs/favorite/add");
				thread.addParam("catid", chiItem.catid);
				thread.setCompleteListener(new PocketColonyCompleteListener() {
					@Override
					public void onCompleteAction(final JsonResultModel result) {
						// Common response data is processed before the UI update, on whatever
						// thread delivers the completion.
						PocketColonyDirector.getInstance().processCommonData(result);
						// The result is handled through runOnUiThread because it changes views and
						// adapter data.
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (result.success) {
									chiItem.is_fav = true;
									ivstar.setBackgroundResource(R.drawable.btn_star_on);
									LayoutUtil.setSize(LayoutType.LINEAR, ivstar, (int)(36 * SCR_WIDTH), (int)(36 * SCR_WIDTH));
									
									// お気に入りリスト(ID -1)へ追加
									addToFavList(chiItem);
									
									// The redraw makes the new or grown favourites group, and
									// every copy of this item, show the updated star.
									notifyDataSetChanged();
								}
								// The loading indicator is hidden whether or not the request
								// succeeded; on failure nothing else changes.
								context.showLoading(false, "");
							}
						});
					}
				});
				thread.start();
				context.showLoading(true, "");
			}
		});
	}
	

	/**
	 * お気に入り解除
	 */
	private void offFav(final CategoryList childItem, final ImageView ivstar) {
		// On a star tap for a leaf group row, the handler sends the category id to the delete
		// endpoint and, on success, clears every trace of the favourite from the adapter's data.
		ivstar.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				BbsThread thread = new BbsThread("/rpc/social/bbs/favorite/delete");
				thread.addParam("catid", childItem.catid);
				thread.setCompleteListener(new PocketColonyCompleteListener() {
					@Override
					public void onCompleteAction(final JsonResultModel result) {
						PocketColonyDirector.getInstance().processCommonData(result);
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (result.success) {
									childItem.is_fav = false;
									ivstar.setBackgroundResource(R.drawable.btn_star_off);
									LayoutUtil.setSize(LayoutType.LINEAR, ivstar, (int)(36 * SCR_WIDTH), (int)(36 * SCR_WIDTH));
									
									// お気に入りリスト(ID -1)からも削除
									 ArrayList<CategoryList> delList = null;
									 // Every group's child list is scanned. In the favourites
									 // group, matching entries are removed; in any other group, a
									 // matching entry only has its flag cleared. For example,
									 // catid 12 listed under group 3 and under -1 ends up
									 // unflagged under 3 and gone from -1.
									 for (CategoryList parListItem: parentList) {
										 // A fresh removal list per group means removeAll only
										 // ever affects the group being scanned.
										 delList = new ArrayList<CategoryList>();
										 for (CategoryList chiListItem : childMap.get(parListItem.catid)) {
											 if (chiListItem.catid == childItem.catid) {
												if (parListItem.catid == FAV_CATEGORY_ID) {
													childItem.is_fav = false;
													delList.add(chiListItem);
												} else {
													chiListItem.is_fav = false;
												}
											}
										 }
										 // Removal is done after the loop so the list is not
										 // changed while the for-each is iterating over it, which
										 // would throw ConcurrentModificationException.
										 childMap.get(parListItem.catid).removeAll(delList);
									 }
									
									notifyDataSetChanged();
								}
								context.showLoading(false, "");
							}
						});
					}
				});
				thread.start();
				context.showLoading(true, "");
			}
		});
	}
	
	/**
	 * お気に入り解除
	 */
	private void offFav(final CategoryList childItem, final CategoryList parentItem, final ImageView ivstar) {
		// Called from child rows. It sends the same delete request and does the same cleanup
		// across all groups as the two-argument form.
		ivstar.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				BbsThread thread = new BbsThread("/rpc/social/bbs/favorite/delete");
				thread.addParam("catid", childItem.catid);
				thread.setCompleteListener(new PocketColonyCompleteListener() {
					@Override
					public void onCompleteAction(final JsonResultModel result) {
						PocketColonyDirector.getInstance().processCommonData(result);
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (result.success) {
									childItem.is_fav = false;
									ivstar.setBackgroundResource(R.drawable.btn_star_off);
									LayoutUtil.setSize(LayoutType.LINEAR, ivstar, (int)(36 * SCR_WIDTH), (int)(36 * SCR_WIDTH));
									
									// お気に入りリスト(ID -1)からも削除
									 ArrayList<CategoryList> delList = null;
									 for (CategoryList parListItem: parentList) {
										 delList = new ArrayList<CategoryList>();
										 for (CategoryList chiListItem : childMap.get(parListItem.catid)) {
											 if (chiListItem.catid == childItem.catid) {
												if (parListItem.catid == FAV_CATEGORY_ID) {
													childItem.is_fav = false;
													delList.add(chiListItem);
												} else {
													chiListItem.is_fav = false;
												}
											}
										 }
										 childMap.get(parListItem.catid).removeAll(delList);
									 }
									
									notifyDataSetChanged();
								}
								context.showLoading(false, "");
							}
						});
					}
				});
				thread.start();
				context.showLoading(true, "");
			}
		});
	}

	/**
	 * 2次リスト遷移
	 */
	private void goList(CategoryList childItem) {
		// Opens the sub-list screen for the category, passing the list id, the pull-list type and
		// the category object as extras.
		Intent intent = new Intent(context, CommonListActivity.class);
		intent.putExtra("comlistid", ListId.BOARDSUB_LIST);
		intent.putExtra("comlisttype", ListType.TYPE_PULL_LIST);
		intent.putExtra("CATEGORY", childItem);
		// The BOARD_CHANGED request code lets BoardActivity recognise the returning result and
		// react to it.
		context.startActivityForResult(intent, BoardActivity.BOARD_CHANGED);
	}
	
	/**
	 * お気に入り追加
	 */
	private void addToFavList(CategoryList chiItem) {
		// Does nothing when there are no groups. Otherwise it inserts a favourites group at
		// position 0 if one is missing, or appends to the existing one.
		if (parentList != null && !parentList.isEmpty()) {
			if (parentList.get(0).catid != FAV_CATEGORY_ID) {
				// お気に入りカテゴリがなければ追加
				CategoryList favItem = new CategoryList();
				favItem.catid = FAV_CATEGORY_ID;
				favItem.cat_name = context.getString(R.string.l_board_favor_title);
				
				// The new group gets only an id and a localised title, so getGroupView sends it
				// down the favourites branch.
				parentList.add(0, favItem);
				
				ArrayList<CategoryList> childList = new ArrayList<CategoryList>();
				childList.add(chiItem);
				
				childMap.put(FAV_CATEGORY_ID, childList);
			} else if (parentList.get(0).catid == FAV_CATEGORY_ID) {
				if (childMap.containsKey(FAV_CATEGORY_ID)) {
					// The same object is added, not a copy, so its is_fav flag is shared with the
					// entry in its home category; no duplicate check is made.
					childMap.get(FAV_CATEGORY_ID).add(chiItem);
				}
			}
		}
	}
	
	/**
	 * Sizes a group row from design units. The casts to FrameLayout or LinearLayout LayoutParams
	 * depend on each view's parent type in itm_board_third_group.
	 */
	private void fitGroupLayout(View convertView) {
		fl = (FrameLayout) convertView.findViewById(R.id.i_category_lay);
		fllp = (FrameLayout.LayoutParams) fl.getLayoutParams();
		fllp.height = (int) (88 * SCR_WIDTH);
		fl.setLayoutParams(fllp);

		iv = (ImageView) convertView.findViewById(R.id.i_category);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.leftMargin = (int) (9 * SCR_WIDTH);
		iv.setLayoutParams(fllp);

		tv = (TextView) convertView.findViewById(R.id.i_categoryname);
		fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();
		fllp.leftMargin = (int) (97 * SCR_WIDTH);
		fllp.rightMargin = (int) (79 * SCR_WIDTH);
		tv.setLayoutParams(fllp);
		// Text sizes are set in raw pixels so they scale with SCR_WIDTH; for example, 30 units at
		// a factor of 1.125 gives (int) 33.75 = 33 px.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30 * SCR_WIDTH));

		iv = (ImageView) convertView.findViewById(R.id.i_arraw);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int) (22 * SCR_WIDTH);
		fllp.height = (int) (28 * SCR_WIDTH);
		fllp.rightMargin = (int) (19 * SCR_WIDTH);
		iv.setLayoutParams(fllp);

		tv = (TextView) convertView.findViewById(R.id.i_cnt);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.width = (int) (148 * SCR_WIDTH);
		lllp.height = (int) (48 * SCR_WIDTH);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * SCR_WIDTH));

		iv = (ImageView) convertView.findViewById(R.id.i_star);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (36 * SCR_WIDTH);
		lllp.height = (int) (36 * SCR_WIDTH);
		lllp.rightMargin = (int) (19 * SCR_WIDTH);
		iv.setLayoutParams(lllp);
	}
	
	/**
	 * Sizes a child row. The three background strips are 576 units wide inside the 640-unit
	 * design, and the middle strip gets no explicit height.
	 */
	private void fitChildLayout(View convertView) {
		fl = (FrameLayout) convertView.findViewById(R.id.i_category_lay);
		fllp = (FrameLayout.LayoutParams) fl.getLayoutParams();
		fllp.height = (int) (88 * SCR_WIDTH);
		fl.setLayoutParams(fllp);

		iv = (ImageView) convertView.findViewById(R.id.bg_sublist1_top);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (576 * SCR_WIDTH);
		lllp.height = (int) (4 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		iv = (ImageView) convertView.findViewById(R.id.bg_sublist1_mid);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (576 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		iv = (ImageView) convertView.findViewById(R.id.bg_sublist1_bttm);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (576 * SCR_WIDTH);
		lllp.height = (int) (30 * SCR_WIDTH);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) convertView.findViewById(R.id.i_category);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		// The child icon is fixed at 46×54 and inset further than a group icon; the wider 217-unit
		// right margin on the name leaves room for the count and star.
		fllp.leftMargin = (int) (24 * SCR_WIDTH);
		fllp.width = (int) (46 * SCR_WIDTH);
		fllp.height = (int) (54 * SCR_WIDTH);
		iv.setLayoutParams(fllp);

		tv = (TextView) convertView.findViewById(R.id.i_categoryname);
		fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();
		fllp.leftMargin = (int) (97 * SCR_WIDTH);
		fllp.rightMargin = (int) (217 * SCR_WIDTH);
		tv.setLayoutParams(fllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * SCR_WIDTH));

		iv = (ImageView) convertView.findViewById(R.id.i_arraw);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int) (22 * SCR_WIDTH);
		fllp.height = (int) (28 * SCR_WIDTH);
		fllp.rightMargin = (int) (29 * SCR_WIDTH);
		iv.setLayoutParams(fllp);

		tv = (TextView) convertView.findViewById(R.id.i_cnt);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.width = (int) (148 * SCR_WIDTH);
		lllp.height = (int) (48 * SCR_WIDTH);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * SCR_WIDTH));

		iv = (ImageView) convertView.findViewById(R.id.i_star);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (36 * SCR_WIDTH);
		lllp.height = (int) (36 * SCR_WIDTH);
		lllp.rightMargin = (int) (29 * SCR_WIDTH);
		iv.setLayoutParams(lllp);
	}

}
