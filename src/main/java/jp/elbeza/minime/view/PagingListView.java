/*
 * Shows a list of items as horizontally swiped pages, each a grid of rows by cols item views, in a
 * FrameLayout with optional left and right arrow images. A Gallery subclass holds one page per
 * adapter position. Its selection callback shows or hides the arrows, tracks currentPage and
 * reports page changes to the listener. Taps are turned into list indexes from the touch point,
 * the current page and the grid size. They change the adapter's per-item selected flags according
 * to the selection mode, and only when the listener returns true. The adapter builds each page
 * from nested LinearLayouts and leaves item views, and how disabled and selected items look, to
 * subclasses.
 */
package jp.elbeza.minime.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;

public class PagingListView extends FrameLayout
{
	private static final String TAG = PagingListView.class.getSimpleName(); 

	private InnerPagingListView mainListView;
	private PagingListAdapter adapter;
	
	private ImageView left;
	private ImageView right;
	/**
	 * Page index last seen by the gallery's selection callback; tap handling uses it to turn a
	 * grid cell into a list index, and it decides whether onPageChanged fires.
	 */
	private int currentPage;
	
	/**
	 * Receives page changes and approves taps; while it is null, touches are never turned into
	 * selections.
	 */
	private PagingListViewEventListener mPagingListViewEventListener;
	
	public enum SelectionMode
	{
		SINGLE_ONLY,		// 하나만 선택할 수 있다. 선택취소가 안된다.
		SINGLE_OR_NONE,		// 하나만 선택할 수 있다. 같은것을 다시 클릭선택하면 취소된다.
		MULTIPLE_TOGGLE_SELECTION,			// 복수개를 선택할수 있다. 같은것을 다시 클릭선택하면 취소된다.
		/**
		 * Several items can be selected; tapping a selected item again keeps it selected.
		 */
		MULTIPLE_NO_TOGGLE_SELECTION
	}
	/**
	 * Read by the touch handler on each tap, so a change through setSelectionMode takes effect on
	 * the next tap.
	 */
	private SelectionMode mSelectionMode;
	
	public PagingListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		SelectionMode selectionMode = SelectionMode.SINGLE_ONLY;
		Drawable ldrawable = null;
		Drawable rdrawable = null;
		TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.PagingListView);
		
		if ( attrArray != null )
		{
			// The attribute value is used as an ordinal into SelectionMode, so its values must
			// follow the declaration order; 0 or a missing attribute gives SINGLE_ONLY.
			selectionMode = SelectionMode.values()[attrArray.getInt(R.styleable.PagingListView_selectionMode, 0)];
			ldrawable = attrArray.getDrawable(R.styleable.PagingListView_ldrawable);
			rdrawable = attrArray.getDrawable(R.styleable.PagingListView_rdrawable);
		}
		
		init(context, selectionMode, ldrawable, rdrawable);
		attrArray.recycle();
	}
	
	public PagingListView(Context context, SelectionMode selectionMode, Drawable ldrawable, Drawable rdrawable)
	{
		super(context);
	
		init(context, selectionMode, ldrawable, rdrawable);
	}
	
	public PagingListView(Context context)
	{
		super(context);
			
		Resources r = context.getResources();
		// Without attributes the shop arrow drawables are used, so both arrows are created.
		init(context, SelectionMode.SINGLE_ONLY, r.getDrawable(R.drawable.ico_shop_arrow_left), r.getDrawable(R.drawable.ico_shop_arrow_right));
	}
	
	/**
	 * An arrow is created only for a non-null drawable, so left and right may stay null, and the
	 * selection callback checks them before use.
	 */
	private void init(Context context, SelectionMode selectionMode, Drawable ldrawable, Drawable rdrawable)
	{
		mainListView = new InnerPagingListView(context);
		addView(mainListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));	
		
		mSelectionMode = selectionMode;
		
		if ( ldrawable != null )
		{
			left = new ImageView(context);
			left.setImageDrawable(ldrawable);
			LayoutParams flp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			flp.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
			addView(left, flp);
			// Arrows start hidden and appear only once the gallery reports a selected page.
			left.setVisibility(View.GONE);
		}
		
		if ( rdrawable != null )
		{
			right = new ImageView(context);
			right.setImageDrawable(rdrawable);
			LayoutParams flp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			flp.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
			addView(right, flp);
			right.setVisibility(View.GONE);
		}
		
		currentPage = 0;
		
		// Each gallery position is one page, so the selected position is the current page.
		mainListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				if ( adapter != null )
				{
					if ( left != null )
					{
						// With 3 pages, position 0 hides the left arrow, position 2 hides the
						// right arrow, and position 1 shows both.
						if ( position == 0 )
							left.setVisibility(View.GONE);
						else
							left.setVisibility(View.VISIBLE);
					}
					
					int pages = adapter.getCount();
					if ( right != null )
					{
						if ( position == pages-1 )
							right.setVisibility(View.GONE);
						else
							right.setVisibility(View.VISIBLE);
					}
					
					// currentPage starts at 0, so selecting page 0 first, or selecting the same
					// page again, reports no page change.
					if ( currentPage != position )
					{
						currentPage = position;
						if ( mPagingListViewEventListener != null )
						{
							mPagingListViewEventListener.onPageChanged(position, adapter.getRows(), adapter.getCols());
						}
					}
				}
				
			}});
		
	}
	
	public void setListener(PagingListViewEventListener l)
	{
		mPagingListViewEventListener = l;
	}
	
	/**
	 * The adapter must be non-null here because its page width is read right away.
	 */
	public void setAdapter(PagingListAdapter adapter)
	{
		this.adapter = adapter;
		mainListView.setAdapter(adapter);
		
		// 가운데 맞춤을 위한 놈.
		mainListView.setSpacing(((PC_Variables.displayMetrics.screenWidth-adapter.getPageViewWidth())/2)+2);
	}
	
	public BaseAdapter getAdapter()
	{
		return adapter;
	}
	
	/**
	 * 아이템을 선택한다.
	 */
	public void setItemSelected(int index, boolean selected)
	{
		if ( adapter != null )
			adapter.setSelected( index, selected );
	}
	
	public void disableItem(int index)
	{
		if ( adapter != null )
		{
			ArrayList<PagingListItemVo> list = (ArrayList) adapter.getList();
			if ( list != null && index < list.size() )
			{
				PagingListItemVo vo = list.get(index);
			}
		}
	}
	
	public void setSelectionMode( SelectionMode mode )
	{
		mSelectionMode = mode;
	}
	
	/**
	 * The index is a gallery position, which is a page, not an item index.
	 */
	public void setSelectionFromTop(int index)
	{
		mainListView.setSelection(index);
	}
	
	/**
	 * Adds a selection without clearing the others, whatever the selection mode.
	 */
	public void setSelected(int index)
	{
		if ( adapter != null )
			adapter.setSelected(index, true);
	}
	
	/**
	 * With refresh false the flags are cleared but the views are not redrawn until the adapter is
	 * next notified.
	 */
	public void clearSelection(boolean refresh)
	{
		if ( adapter != null )
			adapter.clearSelection(refresh);
	}
	
	/**
	 * 선택된 아이템 count 를 리턴합니다.
	 */
	public int getSelectedItemCount()
	{
		return adapter == null ? 0 : adapter.getSelectedItemCount();
	}

	/**
	 * Gallery that moves at most one page per fling and maps taps to item indexes.
	 */
	private class InnerPagingListView extends Gallery
	{
		/**
		 * 2% of screen width, e.g. (int)(480*0.02) = 9 px; a larger move between events cancels
		 * the tap.
		 */
		private int move_threshold = (int) (PC_Variables.displayMetrics.screenWidth*0.02);
		private float lastX;
		private float lastY;
		private boolean ready;
		
		public InnerPagingListView( Context context )
		{
			super( context );
			setFadingEdgeLength(0); 
		}
		
		public InnerPagingListView( Context context, AttributeSet attrs )
		{
			super( context, attrs );
			setFadingEdgeLength(0);
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// 플링 한 번에 한 페이지만 넘긴다.
			int kEvent = 0;
			// The fling becomes one D-pad key press, so the gallery moves exactly one position; a
			// finger moving right goes to the previous page.
			if(e2.getX()>e1.getX())
			{
			    kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
			}
			else
			{
				kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
			}
			onKeyDown(kEvent, null);
			return false;
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent ev)
		{
			if ( mPagingListViewEventListener != null )
			{
				int action = ev.getAction() & MotionEvent.ACTION_MASK;
				if ( action == MotionEvent.ACTION_DOWN )
				{
					// A press starts a possible tap.
					ready = true;
				}
				else if ( action == MotionEvent.ACTION_MOVE )
				{
					// The comparison is with the previous event's point, not the press point, so a
					// slow drag whose every step stays under the threshold still ends as a tap.
					if ( Math.abs(ev.getX()-lastX) > move_threshold || Math.abs(ev.getY()-lastY) > move_threshold )
						ready = false;
				}
				else if ( action == MotionEvent.ACTION_UP )
				{
					if ( ready )
					{
						int width = adapter.getPageViewWidth();
						int height = getHeight();
						
						int rows = adapter.getRows();
						int cols = adapter.getCols();
					
						// The page is centred, so its left edge is half the spare width in.
						int offset = (getWidth()-width)/2;
						
						// e.g. height 300, 2 rows, a 400 px page in a 480 px view with 4 cols:
						// offset 40; a tap at (250, 200) gives row 200/150 = 1 and col 210/100 =
						// 2, and on page 1 the index is 1*8 + 4*1 + 2 = 14.
						int touchRow = (int) (ev.getY()/( height/rows ));
						int touchCol = (int) ((ev.getX()-offset)/ (width/cols));
					
						int index = (currentPage * (rows*cols) ) + (cols*touchRow + touchCol);
					
						// Taps outside the page's columns are consumed without changing any
						// selection.
						if ( touchCol < 0 || touchCol >= cols ) return true;
						DebugManager.printLog("debug05","777777777 isitemdiaable :"+adapter.isItemDisabled(index));
						
						// Indexes past the list end count as disabled, so empty cells are ignored
						// as well.
						if ( adapter.isItemDisabled(index) ) return true;
						
						// In each mode the listener is first given the intended new state, and the
						// adapter changes only if it returns true.
						switch( mSelectionMode )
						{
							case SINGLE_ONLY :
							{
								if ( mPagingListViewEventListener.onItemSelected(currentPage, index, true) )
        						{
             						// Clearing without a refresh and then setting notifies only
             						// once, so the old and new selection redraw together.
             						adapter.clearSelection(false);
             						adapter.setSelected(index, true);
        						}
								break;
							}
							case SINGLE_OR_NONE :
							{
								boolean selected = adapter.isItemSelected(index);
								if ( mPagingListViewEventListener.onItemSelected(currentPage, index, !selected) )
								{
									adapter.clearSelection(false);
									// Tapping the selected item clears everything and then sets it
									// to false, which leaves nothing selected.
									adapter.setSelected(index, !selected);
								}
								break;
							}
							case MULTIPLE_TOGGLE_SELECTION :
							{
								boolean selected = adapter.isItemSelected(index);
								if ( mPagingListViewEventListener.onItemSelected(currentPage, index, !selected) )
								{
									adapter.setSelected(index, !selected);
								}
								break;
							}
							case MULTIPLE_NO_TOGGLE_SELECTION :
							{
								if ( mPagingListViewEventListener.onItemSelected(currentPage, index, true) )
        						{
             						adapter.setSelected(index, true);
        						}
								break;
							}
						}
						
						
					}
				}
				
				
				
				// Recorded on every action, so the next MOVE is measured from the latest point.
				lastX = ev.getX();
				lastY = ev.getY();
			}
			
			// The event always reaches Gallery, so scrolling and flings keep working.
			return super.onTouchEvent(ev);
		}
		
		private View getTouchedView(int row, int col)
		{
			LinearLayout main = (LinearLayout) getChildAt(0);
			if ( main != null )
			{
				LinearLayout sub = (LinearLayout) main.getChildAt(row);
				if ( sub != null )
				{
					return sub.getChildAt(col);
				}
			}
			
			return null;
		}
	}
	
	public interface PagingListViewEventListener
	{
		public void onPageChanged( int pageIndex, int rows, int cols );
		/**
		 * The return value decides whether the view applies the selection change to the adapter.
		 */
		public boolean onItemSelected( int page, int index, boolean selected );
	}
	
	/**
	 * Per-item state in the adapter's list; it is read when pages are drawn and when taps are
	 * handled.
	 */
	public static class PagingListItemVo
	{
		public Object userdata;
		public boolean selected;
		public boolean disabled;
	}
	
	/**
	 * Each adapter position is one page of rows*cols list items, so getCount counts pages, not
	 * items.
	 */
	public static abstract class PagingListAdapter extends BaseAdapter
	{
		private Context context;
		private List<PagingListItemVo> list;
		private int rows;
		private int cols;
		private int pages;
		
		public PagingListAdapter( Context context, List list, int rows, int cols )
		{
			super();
			
			this.context = context;
			this.list = list;
			this.rows = rows;
			this.cols = cols;
			
			this.pages = 0;
			
			// e.g. 10 items in a 2x4 grid give ceil(10/8) = 2 pages; a null or empty list still
			// gives one page, so an empty grid is shown.
			if ( list != null )
				pages = (int) Math.ceil((double)list.size()/rows/cols);
			
			if ( pages <= 0 )
				pages = 1;
		}
		
		@Override
		final public int getCount()
		{
			return pages;
		}

		@Override
		final public Object getItem(int position)
		{
			return null;
		}

		@Override
		final public long getItemId(int position)
		{
			return position;
		}
		
		public List getList()
		{
			return list;
		}
		
		public int getRows()
		{
			return rows;
		}
		
		public int getCols()
		{
			return cols;
		}
		
		public boolean isItemDisabled(int index)
		{
			
			// Missing or null entries count as disabled, which makes taps on empty cells do
			// nothing.
			return ( list != null && index < list.size() && list.get(index) != null ) 
						? list.get(index).disabled : true;
		}
		
		public boolean isItemSelected(int index)
		{
			return ( list != null && index < list.size() && list.get(index) != null ) 
					? list.get(index).selected : false;
		}
		
		public void setSelected(int index, boolean selected)
		{
			// e.g. with items 3 and 4 disabled, index 3 sets item 5; a null entry or the list end
			// stops the search and nothing changes.
			if ( list != null && index < list.size() && list.get(index) != null )
			{
				// 비활성 아이템은 건너뛰고 다음 아이템을 선택한다.
				while(list.get(index).disabled) if ( ++index >= list.size() || list.get(index) == null ) return;
				list.get(index).selected = selected;
				notifyDataSetChanged();
			}
		}
		
		public void clearSelection(boolean refresh)
		{
			if ( list != null )
			{
				for ( PagingListItemVo vo : list )
				{
					if(  vo != null )
						vo.selected = false;
				}
				
				// Passing false lets a caller clear the flags and set a new one with a single
				// redraw.
				if ( refresh ) 
					notifyDataSetChanged();
			}
		}
		
		public int getSelectedItemCount()
		{
			int count = 0;
			
			if ( list != null )
			{
				for ( PagingListItemVo vo : list )
				{
					if ( vo != null && vo.selected )
						count++;
				}
			}
			
			return count;
		}
		
		@Override
		final public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled page keeps its row and cell views, which are reused and filled again.
			if ( convertView == null )
			{
				LinearLayout main = new LinearLayout(context);
				main.setOrientation(LinearLayout.VERTICAL);
				convertView = main;
			}
			
			LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			slp.gravity = Gravity.CENTER_HORIZONTAL;
			
			LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ilp.gravity = Gravity.CENTER_VERTICAL;
			
			LinearLayout main = (LinearLayout) convertView;
			// First list index on this page; e.g. page 2 of a 2x4 grid starts at 16.
			int index = rows*cols*position;
			
			for ( int r=0; r<rows; r++ )
			{
				LinearLayout sub = (LinearLayout) main.getChildAt(r);
				if ( sub == null )
				{
					sub =  new LinearLayout(context);
					sub.setOrientation(LinearLayout.HORIZONTAL);
					main.addView(sub, slp);
				}
				
				for ( int c=0; c<cols; c++, index++ )
				{
					View item = sub.getChildAt(c);
					
					// With a null list every cell counts as empty.
					boolean empty = true;
					if ( list != null )
					{
						if ( index >= list.size() )
							empty = true;
						else
							empty = false;
					}
					
					// New cells come from getItemView or getItemEmptyView; a reused cell is passed
					// to getItemView only when it has an item.
					if ( item == null )
					{
						if ( !empty )
							item = getItemView(index, null);
						else
							item = getItemEmptyView(index, null);
						
						sub.addView(item, ilp);
					}
					else
					{
						if ( !empty )
							getItemView(index, item);
					}
					
					if ( !empty )
					{
						PagingListItemVo vo = list.get(index);
						if ( vo != null )
						{
							// The selected look is applied only to enabled items, so
							// displayItemDisabled alone styles a disabled item.
							displayItemDisabled( item, vo.disabled, index );
							if ( !vo.disabled )
								displayItemSelected(item, vo.selected, index);
						}
					}
				}
			}
			
			return convertView;
		}
		
		public abstract void displayItemDisabled( View view, boolean disabled, int index );
		public abstract void displayItemSelected( View view, boolean selected, int index );
		public abstract View getItemView( int index, View convertView );
		public abstract View getItemEmptyView( int index, View convertView );
		public abstract int getItemViewWidth();
		
		protected Context getContext()
		{
			return context;
		}
		
		/**
		 * Used for centring, gallery spacing and tap columns; e.g. 4 cols of 100 px give 400.
		 */
		public int getPageViewWidth()
		{
			return getItemViewWidth() * cols;
		}
		
		/**
		 * pages is otherwise set only in the constructor, so this must be called after the list
		 * size changes.
		 */
		public void reCalculatePageNum()
		{
			if ( list != null )
				pages = (int) Math.ceil((double)list.size()/rows/cols);
		}
	}
}
