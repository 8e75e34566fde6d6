/*
 * Drives a two-tab quest list screen: the left tab loads quests in progress and the right tab
 * loads recently completed ones. Each load runs a QuestThread request whose listener stores the
 * parsed QuestListActive and posts a fresh QuestListAdapter to the list through runOnUiThread.
 * initList must run before any tab handling: it builds the empty-state view whose logo and text
 * fields the tab and fetch code dereference, then starts the first load by passing the left tab to
 * handleButtons. Tapping a row opens the quest detail screen for a result, and a result code of 2
 * from it closes this screen too.
 */
package jp.elbeza.minime.activity.list;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.adapter.QuestListAdapter;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.sub.QuestDetailActivity;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.quest.QuestM;
import jp.elbeza.minime.service.quest.QuestThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.view.CommonListBodyView;
import jp.elbeza.minime.view.CommonListTopTabView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

public class QuestListHandler extends AbstractBaseListUIHandler {

	/**
	 * Request code that onActivityResult matches to recognise the return from the quest detail
	 * screen.
	 */
	private static int REQ_CODE_QEUST_DEAIL = 100;
	/**
	 * Page size sent as rowcnt; both fetches always ask for the first page, rowno 0.
	 */
	public static final int ROWCNT = 20;
	
	/**
	 * Chooses which of questList's two lists onItemClick reads; each fetch sets it at its start,
	 * before the response arrives.
	 */
	private boolean isCompleteList = false;
	/**
	 * Written by the request callback and read on the UI thread by the adapter and onItemClick;
	 * each successful fetch replaces it whole.
	 */
	private QuestM.QuestListActive questList = null;
	private ImageCacheManager imageCacheManager;

	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams listFllp;
	private ImageView                emptyLogo;     // 内容が無いとき
	private TextView                 emptyTxt;      // 内容が無いとき
	
	/**
	 * Cleared when a tab switch starts and set again in the fetch callbacks, so taps during a load
	 * are ignored.
	 */
	private boolean canChangeTab = true;
	private View curTabButton = null;
	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards result code 2 from the detail screen as this screen's own result and closes it;
		// any other result is left to the caller.
		if (requestCode == REQ_CODE_QEUST_DEAIL && resultCode == 2) {
			this.setResult(resultCode, data);
			finish();			
			return true;
		}
		return false;
	}



	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_quest);
	}	
	
	@Override
	public View getHeader() {
		return null;
	}

	@Override
	public View getTop() {
		
		// Assumes the host activity is a CommonListActivity; only the close button stays visible
		// in its header.
		final CommonListActivity cla = (CommonListActivity)getActivity();
		cla.getHeaderCloseButton().setVisibility(View.VISIBLE);
		cla.getHeaderBackButton().setVisibility(View.GONE);
		cla.getHeaderSaveButton().setVisibility(View.GONE);
			
		final CommonListTopTabView top = new CommonListTopTabView(getActivity(), ListId.QUEST_LIST);
		top.setLeftTabTextById(R.string.l_try);
		top.setRightTabTextById(R.string.l_lately_complte);
		return top;
	}

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public View getBody(View list) {
		
		// mRmpManager is passed through unchanged to the body view.
		CommonListBodyView body = new CommonListBodyView(getActivity(), ListId.QUEST_LIST, mRmpManager);

		body.setBgTopVisibility(View.GONE);
		
		if(list != null){
			((ListView)list).setSelector(new ColorDrawable(0x00000000));
			((ListView)list).setDivider( getResources().getDrawable(R.drawable.divider_pop_list));
			((ListView)list).setDividerHeight((int)(mFactorSW * 4));
			
			// Margins scale with mFactorSW and are truncated by the int cast: with mFactorSW 1.5
			// they become 40, 19, 40 and 73 pixels.
			listFllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT);
			listFllp.setMargins((int)(mFactorSW * 27), (int)(mFactorSW * 13),
								(int)(mFactorSW * 27), (int)(mFactorSW * 49));
			body.addView(list, listFllp);
		}
		
		return body;
	}

	@Override
	public View getFooter() {
		return null;
	}

	@Override
	public void initList(final ListView list, final Bundle args) {
		imageCacheManager = ImageCacheManager.getInstance(getActivity());

		setBackgroundColor(0xFFFFE383);	//背景色
        
        // ListView が空の場合に表示するViewを設定
        RelativeLayout    empty    = (RelativeLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.emp_icon_text,null);
        // Starts hidden; ListView shows it only once an adapter reports no rows.
        empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        empty.setVisibility(View.GONE);        
        // Must run before handleButtons below, because it assigns emptyLogo and emptyTxt, which
        // selctedTabButton uses.
        fitLayoutEmptyView(empty);            // レイアウトをアダプトさせる
        
        ((ViewGroup) list.getParent()).addView(empty);
        // The empty view is added to the list's parent, so the list must already be attached to a
        // parent here.
        list.setEmptyView(empty);

		// タブ
        handleButtons(findViewById(R.id.i_btn_tab_left));
	}

	@Override
	public void finalizeScreen() {
		
	}

	@Override
	public boolean handleButtons(View button) {
		
		// A tap on the tab already shown does nothing. A tap during a load is dropped without
		// updating curTabButton, so the same tab can be tapped again afterwards.
		if(curTabButton != button) {
			if (canChangeTab) {
				canChangeTab = false;
				selctedTabButton(button.getId(), true);
				
				if(button.getId() == R.id.i_btn_tab_left) {
					
					// try
					fetchQuestList(true);
				}
				else if(button.getId() == R.id.i_btn_tab_right) {
					
					// lately complete
					fetchCompleteQuestList(true);				
				}
				curTabButton = button;
			}
		}
		return true;
		
	}


	/**
	 * タブボタンの選択状態更新	
	 * @param btnid
	 * @param tf
	 */
	public void selctedTabButton(final int btnid, final boolean tf) {
		// Picks the empty message for the chosen tab but keeps it invisible, so it does not show
		// while the new data is loading; the fetch callbacks reveal it.
		if (btnid == R.id.i_btn_tab_left) {
			findViewById(R.id.i_btn_tab_left).setSelected(tf);
			findViewById(R.id.i_btn_tab_right).setSelected(tf ? false : true);
			emptyTxt.setText(R.string.i_list_emp_quest_target);
			emptyLogo.setVisibility(View.INVISIBLE);
            emptyTxt.setVisibility(View.INVISIBLE);
		} else if (btnid == R.id.i_btn_tab_right) {
			findViewById(R.id.i_btn_tab_left).setSelected(tf ? false : true);
			findViewById(R.id.i_btn_tab_right).setSelected(tf);
			emptyTxt.setText(R.string.i_list_emp_quest_done);
			emptyLogo.setVisibility(View.INVISIBLE);
            emptyTxt.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		QuestM.Quest quest;
		// The size check rejects out-of-range positions: with 3 rows, position 3 fails because 3 <
		// 4, and the tap is ignored.
		if(!isCompleteList){
			// 受注中
			if(questList == null || questList.activeList == null || questList.activeList.size() < position + 1)
				return;
			
			quest = questList.activeList.get(position);
			
			// Only in-progress quests get a read flag; the adapter is refreshed so the row redraws
			// at once.
			if(!quest.read) {
				quest.read = true;
				notifyDataSetChanged();
			}
		}
		else{
			// 達成済
			if(questList == null || questList.completeList == null || questList.completeList.size() < position + 1)
				return;
			
			quest = questList.completeList.get(position);
		}
		
		Intent intent = new Intent(getBaseContext(), QuestDetailActivity.class);
		// The detail screen receives the quest id under the key ba_quest_id.
		intent.putExtra("ba_quest_id", quest.questid);
		startActivityForResult(intent, REQ_CODE_QEUST_DEAIL);
	}	
	
	public void fetchQuestList(final boolean showLoading) {
		isCompleteList = false;
		
		QuestThread req = new QuestThread("/rpc/quest/userquestlist");
		req.addParam("rowcnt", ROWCNT);
		req.addParam("rowno", 0);
		req.addParam("order", "desc");
		req.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				
				// UI updates are posted with runOnUiThread, not made directly in this listener.
				if (result.success) {
					// success

					questList = (QuestM.QuestListActive) result.getResultData();
					if (questList != null && questList.activeList != null) {
						// A positive rowno marks further pages. The placeholder row counts toward
						// the list size, so 20 quests become 21 rows, the last drawn as a loader.
						if(questList.rowno > 0) {// ページングがある場合
							// 一番下にローダー表示用のカラを追加
							QuestM.Quest m = new QuestM.Quest();
							m.ui_loader = true;
							questList.activeList.add(m);
						}
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {

                            //リストが空の時の表示を有効にする
                            emptyLogo.setVisibility(View.VISIBLE);
                            // Reveals the empty view hidden by selctedTabButton; it only appears
                            // if the new adapter has no rows.
                            emptyTxt.setVisibility(View.VISIBLE);

                            // The false flag tells the adapter it is showing the in-progress list.
                            setNewListData(new QuestListAdapter(getActivity(),
									QuestListHandler.this,
									imageCacheManager,
									questList, false));

							showLoading(false, null);
							
							canChangeTab = true;
						}
					});
					
				} else {

					// On failure, the loading indicator, the tab lock and the error dialog are all
					// handled only when showLoading was requested; the dialog has an empty title.
					if(showLoading) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								showLoading(false, null);
								canChangeTab = true;

								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							}
						});
					}
				}
			}
		});	
		
		// The request starts before the loading state is prepared below, so the callback's
		// showLoading(false) may run first if the reply is fast.
		req.start();
		
		if(showLoading)
			prepareToReceiveNewListData(getString(R.string.m_quest_loading_questlist));//データブロック取得
	}
	
	
	public void fetchCompleteQuestList(final boolean showLoading) {
		isCompleteList = true;
		
		// Same flow as fetchQuestList, but against the completed-quest endpoint, reading
		// completeList and passing true to the adapter.
		QuestThread req = new QuestThread("/rpc/quest/userquestlist/completed");
		req.addParam("rowcnt", ROWCNT);
		req.addParam("rowno", 0);
		req.addParam("order", "desc");
		req.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				
				if (result.success) {
					// success

					questList = (QuestM.QuestListActive) result.getResultData();
					// Only completeList gets the loader placeholder here; activeList is left as
					// received.
					if (questList != null && questList.completeList != null) {
						if(questList.rowno > 0) {// ページングがある場合
							// 一番下にローダー表示用のカラを追加
							QuestM.Quest m = new QuestM.Quest();
							m.ui_loader = true;
							questList.completeList.add(m);
						}
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {

                            //リストが空の時の表示を有効にする
                            emptyLogo.setVisibility(View.VISIBLE);
                            emptyTxt.setVisibility(View.VISIBLE);

                            setNewListData(new QuestListAdapter(getActivity(),
									QuestListHandler.this,
									imageCacheManager,
									questList, true));

							showLoading(false, null);
							
							canChangeTab = true;
						}
					});
					
				} else {

					// As in fetchQuestList, nothing is reset on failure unless showLoading is
					// true.
					if(showLoading) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								showLoading(false, null);
								canChangeTab = true;

								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							}
						});
					}
				}
			}
		});	
		
		req.start();
		
		if(showLoading)
			prepareToReceiveNewListData(getString(R.string.m_quest_loading_questlist));//データブロック取得
	}	
	
	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... args) {

	}
	
	/**
	 * 内容が0件の場合のViewレイアウト調整
	 */
	void fitLayoutEmptyView(View empty) {	 		    
	    // Sizes are scaled pixel values: with mFactorSW 2 the logo becomes 430 by 432 pixels.
	    emptyLogo = (ImageView) empty.findViewById(R.id.img_cryingboy);
        lllp = (LinearLayout.LayoutParams) emptyLogo.getLayoutParams();
        lllp.width =  (int) (215 * mFactorSW);
        lllp.height = (int) (216 * mFactorSW);
        emptyLogo.setLayoutParams(lllp);

        emptyTxt = (TextView) empty.findViewById(R.id.i_txt_message);
        lllp = (LinearLayout.LayoutParams) emptyTxt.getLayoutParams();
        lllp.setMargins( (int) (40 * mFactorSW), (int) (40 * mFactorSW),
                         (int) (40 * mFactorSW), (int) (0 * mFactorSW));
        emptyTxt.setLayoutParams(lllp);
        // The text size is given in raw pixels, so 26 * mFactorSW is applied directly without
        // density scaling.
        emptyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * mFactorSW));
	}

}
