/*
 * An Android screen that hosts one of several list screens: it picks a handler from the list id in
 * the launch extras and builds its layout from views that handler supplies. onCreate reads the id
 * and list type, puts a vertical layout inside a frame background, and adds either the handler's
 * own header or the shared header inflated from hdr_common. It then builds either a scrolling
 * layout or a list layout from the handler's top, body, bottom and footer views. Pause, resume,
 * destroy, button taps, popups, dialog events, activity results and UI actions go to the handler
 * first, and several fall back to the base activity when the handler declines or is absent. The
 * handler calls back through the list interface for the list view, header buttons, background, RMP
 * manager and refresh completion.
 */
package jp.elbeza.minime.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.activity.list.FriendsListHandler;
import jp.elbeza.minime.activity.list.FriendsListRemodelHandler;
import jp.elbeza.minime.activity.list.FriendsListwithMultipleAdaptersHandler;
import jp.elbeza.minime.activity.list.FriendsOnlyListHandler;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.ServiceLocator;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.RmpManager;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.utility.ViewUnbindHelper;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

/**
 * @Class Name		CommonListActivity.java
 * @Description		共通リスト画面
 */
public class CommonListActivity extends AbstractActivity implements AbstractBaseListUIHandler.ListActivityInterface {
	// ==========================================================
	// Constants.
	// ==========================================================

	/** リストID */
	public static final String BUNDLE_KEY_LIST_ID = "comlistid";
	/** リストタイプ */
	public static final String BUNDLE_KEY_LIST_TYPE = "comlisttype";

    // RMP.
	private RmpManager			rmpManager				= null;

	// ==========================================================
	// Data members.
	// ==========================================================
	/** リストコントロール */
	private PullToRefreshListView pullList;
	/**
	 * The list built by _createListView; for a pull list this is the inner refreshable view. It
	 * stays null for TYPE_NONE_LIST and for the scrolling layout, and is passed to initList as it
	 * is.
	 */
	private ListView			list;
	/**
	 * Created only for FRIENDS_LIST when the list is a plain ListView.
	 */
	private ListView            listSection;

	/**
	 * Both values come from the launch extras: the id selects the handler, and the type selects
	 * which layout and kind of list are built.
	 */
	private AbstractBaseListUIHandler.ListId	listid;
	private AbstractBaseListUIHandler.ListType	listtype;

	/**
	 * Null when onCreate stopped early, so every lifecycle and event method checks it before
	 * delegating.
	 */
	private AbstractBaseListUIHandler 			curHandler;
	private Context 			context 				= null;
    private LinearLayout.LayoutParams lllp				= null;
    private FrameLayout	frmLayoutTitle					= null;

    /**
     * Scale factor from the handler; header sizes are given in design units and multiplied by it,
     * so 90 units at a factor of 1.5 becomes 135 px.
     */
    private double				SCR_WIDTH 				= 0d;
    private Button              btnBack					= null;
    private Button              btnClose				= null;
    private Button              btnSave				 	= null;
    private Button              btnNote				 	= null;

	private ImageView 			ivTitleStringImage 		= null;
	/**
	 * Supplied by the handler for the shared header and recycled in onDestroy.
	 */
	private Bitmap 				btmpTitleStringImage 	= null;
	private View    			commonHeader = null;

	private	FrameLayout 		frmlayoutBg				= null;
	private LinearLayout     	main                    = null;
	private Bundle				extra                   = null;
	/**
	 * Both views are inflated in _fitLayout whatever the list type, but not in the scrolling
	 * layout. They are public, so code outside this class can reach them.
	 */
	public  View				listViewHeader          = null;
	public  View	            fbPart                  = null;

	/**
	 * These four header buttons are found only in _getCommonHeader, so they stay null when the
	 * handler supplies its own header.
	 */
	public Button getHeaderBackButton() {
		return btnBack;
	}

	public Button getHeaderCloseButton() {
		return btnClose;
	}

	public Button getHeaderSaveButton() {
		return btnSave;
	}

	public Button getHeaderNoteButton() {
		return btnNote;
	}

	// ==========================================================
	// Methods for/from Activity(abstract).
	// ==========================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        PocketColonyDirector mine = PocketColonyDirector.getInstance();
        // With no director info, creation stops here, leaving no content view and no handler.
        if (!mine.checkInfoExists()) return;

        extra = getIntent().getExtras();
		// Without extras the list id cannot be read, so the screen closes.
		if (extra == null) {
			finish();
			return;
		}

		// A missing key yields null here; a value of another type makes the cast throw.
		listid = (AbstractBaseListUIHandler.ListId)extra.get(BUNDLE_KEY_LIST_ID);
		listtype = (AbstractBaseListUIHandler.ListType)extra.get(BUNDLE_KEY_LIST_TYPE);

		// RMP.
        rmpManager = new RmpManager(this, getWindow());
		// The factory decides which handler serves this id and gives it this activity; an unknown
		// id yields null and closes the screen.
		curHandler = AbstractBaseListUIHandler.createListUIHandler(listid, this);
		if(curHandler == null) {
			finish();
			return ;
		}

        // レイヤーのリスナ登録
        registerLayerActionListener();
		// When opened with ba_from_block set, the entry animation is suppressed.
		boolean isRefresh = extra.getBoolean("ba_from_block", false);
		if ( isRefresh ) {
			overridePendingTransition(0, 0);// トランジションをなくす
		}

		context = getBaseContext();

		// 共通背景表示
		frmlayoutBg = new FrameLayout(context);
		setContentView(frmlayoutBg);

        main = new LinearLayout(context);
        main.setOrientation(LinearLayout.VERTICAL);
		frmlayoutBg.addView(main, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

		// This must run before any header sizing, because the sizes below are multiplied by it.
		SCR_WIDTH = curHandler.reCalcFactorScreenWidth();

		///////////////////////////////////////////////////
		//ヘッダを追加
		///////////////////////////////////////////////////
		View viewTmp = curHandler.getHeader();
		// A handler-supplied header replaces the shared one and its buttons.
		if(null != viewTmp) {
			main.addView(viewTmp, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// The cast works because getLayoutParams returns the LinearLayout params given to
			// addView just before. Only these three list ids get the 90-unit height.
			if ((listid == AbstractBaseListUIHandler.ListId.SHOPPING_LIST) || (listid == AbstractBaseListUIHandler.ListId.SEND_GIFT_LIST)||(listid == AbstractBaseListUIHandler.ListId.SEND_FREE_GIFT_LIST)) {
				lllp = (LinearLayout.LayoutParams) viewTmp.getLayoutParams();
				lllp.height = (int)(SCR_WIDTH*90f);
				viewTmp.setLayoutParams(lllp);
			}
		} else {
			viewTmp = _getCommonHeader();
			main.addView(viewTmp, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			// Runs after the shared header is added, so the handler can already reach its buttons
			// through the getters.
			curHandler.attachedCommonHeader();
		}

		///////////////////////////////////////////////////
		//リストなし、スクロールあり
		///////////////////////////////////////////////////
		if (listtype == AbstractBaseListUIHandler.ListType.TYPE_NONE_LIST_WITH_SCROLL) {
			_fitLayoutWithScroll();
		}
		///////////////////////////////////////////////////
		//リストあり
		///////////////////////////////////////////////////
		else {
			_fitLayout();
		}
	}

	/**
	 * Builds the list for the current type: a pull-to-refresh wrapper for TYPE_PULL_LIST, an
	 * expandable list, or a plain ListView. It then adds one click listener and transparent
	 * styling to the list that is returned.
	 */
	private ListView _createListView(final Context context) {
		///////////////////////////////////////////////////
		//プルリスト
		///////////////////////////////////////////////////
		ListView _list;
		if (listtype == AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST) {
			pullList = new PullToRefreshListView(context);
			// On a pull, the label gets the current date and time and the handler reloads; the
			// handler ends the spinner through onRefreshComplete.
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
				public void onRefresh() {
					// Update the LastUpdatedLabel
					pullList.setLastUpdatedLabel(DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
					curHandler.onPullListRefresh();
				}
			});
			pullList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
				public void onLastItemVisible() {
					curHandler.onLastItemVisibleListener();
				}
			});
			// The inner ListView is returned, while pullList itself is the view handed to getBody.
			_list = pullList.getRefreshableView();
		}
		///////////////////////////////////////////////////
		//展開できるリスト
		///////////////////////////////////////////////////
		else if (listtype == AbstractBaseListUIHandler.ListType.TYPE_EXPANDABLE_LIST) {
			_list = new ExpandableListView(context);
		}
		///////////////////////////////////////////////////
		//通常リスト
		///////////////////////////////////////////////////
		else {
			_list = new ListView(context);

			if (listid == AbstractBaseListUIHandler.ListId.FRIENDS_LIST) {
				listSection = new ListView(context);
			}
		}

		_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A click sound plays for every item tap before the handler sees it.
				SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);

				// プルリストは先頭にヘッダ行があるため位置をずらす
				if (listtype == AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST) {
					// The pull list's own header row sits at position 0, so a tap on position 1
					// reaches the handler as 0.
					curHandler.onItemClick(parent, view, position - 1, id);
				} else {
					curHandler.onItemClick(parent, view, position, id);
				}
			}
		});
		// A zero colour hint, selector and divider make the list draw no highlight, separator or
		// fading edge of its own.
		_list.setCacheColorHint(0);
		_list.setFadingEdgeLength(0);
		_list.setVerticalFadingEdgeEnabled(false);
		_list.setSelector(new ColorDrawable(0));
		_list.setDivider(new ColorDrawable(0));
		_list.setDividerHeight(0);

		return _list;
	}

	///////////////////////////////////////////////////
	//Layout作成：　スクロールあり
	///////////////////////////////////////////////////
	private void _fitLayoutWithScroll() {
		// Layout with no list: one vertical column inside a ScrollView holds the top, body, bottom
		// and footer, in that order, skipping any that are null.
		ScrollView scroll = new ScrollView(context);
		main.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout scroll2 = new LinearLayout(context);
		scroll2.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(scroll2, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

		View viewTmp = curHandler.getTop();
		if(null != viewTmp) {
			scroll2.addView(viewTmp, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		// No list exists in this layout, so the body is built with null.
		viewTmp = curHandler.getBody(null);
		if(null != viewTmp) {
			scroll2.addView(viewTmp, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		viewTmp = curHandler.getBottom();
		if(null != viewTmp) {
			scroll2.addView(viewTmp, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		viewTmp = curHandler.getFooter();
		if(null != viewTmp) {
			scroll2.addView(viewTmp, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		// list is still null here, because this path never creates one.
		curHandler.initList(list, extra);
	}

	///////////////////////////////////////////////////
	//Layout作成：　リストあり
	///////////////////////////////////////////////////
	private void _fitLayout() {
		///////////////////////////////////////////////////
		//TOP情報
		///////////////////////////////////////////////////
        View viewTmp = curHandler.getTop();
        if(null != viewTmp) {
			main.addView(viewTmp, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

		///////////////////////////////////////////////////
		//リスト
		///////////////////////////////////////////////////
		if (listtype != AbstractBaseListUIHandler.ListType.TYPE_NONE_LIST) {
			list = _createListView(context);
		}

		LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
		listViewHeader = layoutinflater.inflate(R.layout.friends_listview_header, null);
		fbPart = layoutinflater.inflate(R.layout.ftr_connect_fb_part, null);

		///////////////////////////////////////////////////
		//Body情報
		///////////////////////////////////////////////////
		viewTmp = curHandler.getBody((listtype==AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST)?pullList:list);
		if(null != viewTmp) {
			// Zero height with weight 1 makes the body fill the space left between the top views
			// and the bottom and footer views.
			main.addView(viewTmp, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1));
		} else {
			// With no body from the handler, the list itself is framed and given the full
			// remaining height.
			if (listtype != AbstractBaseListUIHandler.ListType.TYPE_NONE_LIST) {
				// リスト
				FrameLayout.LayoutParams 	fllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
				FrameLayout 				fl = new FrameLayout(this);

				list.setSelector(new ColorDrawable(0));
				list.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
				double scrWidthPx = getResources().getDisplayMetrics().widthPixels;
				// These sizes use the real pixel width rather than SCR_WIDTH. For a 1080 px width
				// the divider is 6 px and the left, top, right and bottom margins are 45, 21, 45
				// and 82 px.
				list.setDividerHeight((int)(scrWidthPx * 0.0063));

				fllp.setMargins((int)(scrWidthPx * 0.0422), (int)(scrWidthPx * 0.0203), (int)(scrWidthPx * 0.0422), (int)(scrWidthPx * 0.0766));

				fl.addView(list, fllp);

				main.addView(fl, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1));
			}
		}

		///////////////////////////////////////////////////
		//Bottom情報
		///////////////////////////////////////////////////
		viewTmp = curHandler.getBottom();
		if(null != viewTmp) {
			main.addView(viewTmp, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		///////////////////////////////////////////////////
		//Footer情報
		///////////////////////////////////////////////////
		viewTmp = curHandler.getFooter();
		if(null != viewTmp) {
			main.addView(viewTmp, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		// initList runs only after every view has been added to main.
		curHandler.initList(list, extra);
	}

    /**
     * Inflates the shared header and sizes its parts from SCR_WIDTH: a title frame 122 units high,
     * and a title image scaled from the handler's bitmap size. The back and note buttons get the
     * same position and size, 70 by 74 units. The close and save buttons share margins and a
     * 78-unit height, but close is 72 units wide and save is 122.
     */
    private View _getCommonHeader() {
        LinearLayout header = (LinearLayout)((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.hdr_common, null);

		frmLayoutTitle = (FrameLayout) header.findViewById(R.id.i_lay_title);
		lllp = (LinearLayout.LayoutParams) frmLayoutTitle.getLayoutParams();
		lllp.height = (int) (SCR_WIDTH * 122.0f);
		frmLayoutTitle.setLayoutParams(lllp);

		btmpTitleStringImage = curHandler.getTitleBitmap();
		if (btmpTitleStringImage != null) {
			ivTitleStringImage = (ImageView) header.findViewById(R.id.i_common_title);
			// The old image is cleared before the handler's bitmap is set.
			ivTitleStringImage.setImageDrawable(null);
			ivTitleStringImage.setImageBitmap(null);
			ivTitleStringImage.setImageBitmap(btmpTitleStringImage);

			int bitmapTitleHeight =  btmpTitleStringImage.getHeight();
			int bitmapTitleWidth  =  btmpTitleStringImage.getWidth();

			// The title image size follows the bitmap: a 200 by 40 bitmap at a factor of 0.5 is
			// drawn at 100 by 20 px.
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, ivTitleStringImage,
					LayoutUtil.NONE_PARAM, (int) (SCR_WIDTH * (10.0f)),
					(int)(SCR_WIDTH * (bitmapTitleWidth)), (int)(SCR_WIDTH * (bitmapTitleHeight)));
		}

        btnBack			= (Button) header.findViewById(R.id.i_btn_back_header);//戻るボタン(左：アイコン有り)
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btnBack, (int) (SCR_WIDTH * (18.0f)), (int) (SCR_WIDTH * (10.0f)), (int) (SCR_WIDTH * (70.0f)), (int) (SCR_WIDTH * (74.0f)));

        btnNote			= (Button) header.findViewById(R.id.i_btn_note_header);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btnNote, (int) (SCR_WIDTH * (18.0f)), (int) (SCR_WIDTH * (10.0f)), (int) (SCR_WIDTH * (70.0f)), (int) (SCR_WIDTH * (74.0f)));

        btnClose		= (Button) header.findViewById(R.id.i_btn_close_header);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, btnClose, LayoutUtil.NONE_PARAM,
	               			  							  (int) (SCR_WIDTH * (10)),
	               			  		(int) (SCR_WIDTH * (18)), LayoutUtil.NONE_PARAM,
	               			  		(int) (SCR_WIDTH * (72)), (int) (SCR_WIDTH * (78)));
		btnSave			= (Button) header.findViewById(R.id.i_btn_save_header);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, btnSave, LayoutUtil.NONE_PARAM,
											                          (int) (SCR_WIDTH * (10)),
					   				    (int) (SCR_WIDTH * (18)), LayoutUtil.NONE_PARAM,
					   				    (int) (SCR_WIDTH * (122)), (int) (SCR_WIDTH * (78)));

        return header;
    }
	/**
	 * ポーズ
	 */
	@Override
	protected void onPause() {
		// The handler pauses before the base activity does.
		if(curHandler != null) {
			curHandler.onPause();
		}

		super.onPause();
	}

	/**
	 * 再開
	 */
	@Override
	protected void onResume() {
		if(curHandler != null) {
			// Each resume refreshes the handler's data, registers the layer listener again and
			// connects the web socket, all before super.onResume.
			curHandler.notifyDataSetChanged();
			curHandler.onResume();
		}

        // レイヤーのリスナ登録
        registerLayerActionListener();
        ServiceLocator.getInstance().connectWebSocket();

		super.onResume();
	}

	/**
	 * アクティビティ終了。
	 */
	@Override
	protected void onDestroy() {
		if(curHandler != null) {
			// The handler is finalized first, then the RMP manager, the title bitmap and the view
			// tree are released.
			curHandler.finalizeScreen();
		}

		// RMP.
		if (rmpManager != null) {
			rmpManager.clear();
			rmpManager = null;
		}

		if (btmpTitleStringImage != null) {
            if (commonHeader != null) {
                ImageView iv = (ImageView) commonHeader.findViewById(R.id.i_common_title);
                if (iv != null) {
                    iv.setImageBitmap(null);
                    iv.setImageDrawable(null);
                }
            }
			// After recycle the bitmap can no longer be drawn, so this must come last in its
			// block.
			btmpTitleStringImage.recycle();
			btmpTitleStringImage = null;
        }

		ViewUnbindHelper.unbindReferences(frmlayoutBg);

		super.onDestroy();
	}

	/**
	 * クローズ処理
	 */
	@Override
	public void onClose(View v) {
		// Only these four friends-list handlers get their own close step; every other handler goes
		// straight to the base close.
		if(curHandler instanceof FriendsListHandler) {
			((FriendsListHandler) curHandler).onClose();
		} else if(curHandler instanceof FriendsListRemodelHandler) {
			((FriendsListRemodelHandler) curHandler).onClose();
		} else if(curHandler instanceof FriendsOnlyListHandler) {
			((FriendsOnlyListHandler) curHandler).onClose();
		} else if (curHandler instanceof FriendsListwithMultipleAdaptersHandler) {
			((FriendsListwithMultipleAdaptersHandler) curHandler).onClose();
		}

		super.onClose(v);
	}

	@Override
	public void handleButtons(View v) {
		if (curHandler != null) {
			// The back, close and save header buttons are offered to the handler first; a true
			// result means the handler consumed the tap, so the method returns.
			switch (v.getId()) {
				case R.id.i_btn_back_header:
					// An unconsumed back tap closes and finishes the screen, then still falls
					// through to the handler's and base button handling.
					if( ! curHandler.onBackPressed() ) {
						onClose(null);
						finish();
						break ;
					}
					return ;
				case R.id.i_btn_close_header:
					// An unconsumed close tap runs onClose but does not call finish here.
					if( ! curHandler.onClosePressed() ) {
						onClose(null);
						break ;
					}
					return ;
				case R.id.i_btn_save_header:
					if( curHandler.onSavePressed() ) {
						return ;
					}
					break ;
				default:
					break ;
			}

			curHandler.handleButtons(v);
		}

		super.handleButtons(v);
	}

	@Override
	public ListView getListView() {
		// Returns null when the layout has no list.
		return list;
	}

	public PullToRefreshListView getPullListView() {
		return pullList;
	}

	@Override
	public void setBackgroundColor(int color) {
		// Colours main, the vertical layout that holds the header and body, rather than the frame
		// behind it.
		main.setBackgroundColor(color);
	}

	public void setPullListLoadingTextColor(int color) {
		// pullList is set only for TYPE_PULL_LIST, so this and onRefreshComplete depend on that
		// type.
		pullList.setLoadingTextColor(color);
	}

	/**
	 * バックボタン処理
	 */
	@Override
	public void onBackPressed() {
		// The system back key goes to the handler first; when it is not consumed, the screen
		// closes through onClose instead of super.onBackPressed.
		if(curHandler != null) {
			if (!curHandler.onBackPressed()) {
				onClose(null);
			}
		} else {
			onClose(null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugManager.printLog("CommonListActivity.onActivityResult~~~");
		// 指定ユーザの惑星へ移動
		if (resultCode == PC_Variables.RES_CODE_OPEN_PLANET) {
			// A planet-open result moves to that user's planet whatever the handler does; a
			// missing user id is read as 0.
			loadToMoveToPlanet(data.getIntExtra("ba_userid", 0), data.getStringExtra("ba_nickname"));
		}

		if (curHandler != null) {
			// The base activity sees the result only when the handler returns false or there is no
			// handler.
			if (!curHandler.onActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * ポップアップボタン押下処理
	 */
	@Override
	protected void handlePopupButtons(View v, int btnId, Object dialog) {
		if(curHandler != null) {
			// Same pattern as results: base handling only when the handler declines or is absent.
			if(!curHandler.handlePopupButtons(v, btnId, dialog)) {
				super.handlePopupButtons(v, btnId, dialog);
			}
		} else {
			super.handlePopupButtons(v, btnId, dialog);
		}
	}

	/**
	 * ダイアログイベント処理
	 */
	@Override
	protected void handleDialogEvent(AbstractCommonDialog.OnCommonDialogListener.DialogEvent eventId, int btnId, Object dialog) {
		if(curHandler != null) {
			// Dialog events have no base fallback, so they are dropped when there is no handler.
			curHandler.handleDialogEvent(eventId, btnId, dialog);
		}
	}

	/**
	 * リスト引っ張り更新完了
	 */
	@Override
	public void onRefreshComplete() {
		pullList.onRefreshComplete();
	}

	/**
	 * アクティビティクローズ（インターフェース経由で使用＝＞汎用処理用）
	 */
	@Override
	public void closeActivity() {
		// Lets handlers close the screen through the interface, using the same path as the back
		// and close buttons.
		onClose(null);
	}

	/**
	 * ユーザポイント更新ＵＩ
	 */
	@Override
	public void updateUserPointUI() {
		if(curHandler != null) {
			// Both the handler and the base activity always update the point display.
			curHandler.updateUserPointUI();
		}
		super.updateUserPointUI();
	}

	@Override
	public FrameLayout getBackground() {
		return (frmlayoutBg);
	}

	@Override
	public RmpManager getRmpManager() {
		return (rmpManager);
	}

	@Override
	public void onRequestUiAction(final ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... params) {
		if(curHandler != null) {
			// The handler sees the action first, and the base activity always sees it after.
			curHandler.onRequestUiAction(actionId, params);
		}

        super.onRequestUiAction(actionId, params);
	}

	@Override
	protected void onStart() {
	    super.onStart();
	    // The analytics session uses the key held by the director and is ended in onStop.
	    FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}

}
