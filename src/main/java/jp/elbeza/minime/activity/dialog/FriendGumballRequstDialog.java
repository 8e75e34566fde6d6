/*
 * Shows a dialog listing friends' pending help requests, fetched page by page over the
 * waitinghelplist RPC, and lets the user confirm one row or all of them over the confirmhelp RPC.
 * prepare scales the layout and creates the list and empty views, and onAttachedToWindow then
 * fetches the first page, so prepare must run before attachment. The adapter shows a trailing
 * loader row while the server reports more rows, and drawing that row requests the next page.
 * Confirmations remove rows locally, and successful replies update the director's waiting count,
 * which can dismiss the dialog.
 */
package jp.elbeza.minime.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.IAbsoluteActivity;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.fbgacha.FbGachaM;
import jp.elbeza.minime.service.fbgacha.FbGachaThread;
import jp.elbeza.minime.service.planet.PlanetM;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.RmpManager;
import jp.elbeza.minime.view.PortraitView;
import jp.elbeza.minime.view.RecyclableButton;

public class FriendGumballRequstDialog extends AbstractCommonDialog {
	/**
	 * Page size sent as rowcnt on every waitinghelplist request, both the first page and each
	 * later page.
	 */
	public static final int ROWCNT = 20; 
	
	/**
	 * Scale from a 640-pixel-wide design to the real screen: a 720-pixel screen gives 1.125, so a
	 * 610-unit width becomes 686 pixels.
	 */
	private double SCR_WIDTH = 0;
	private FrameLayout fl;
	private ListView lv;
	private ImageView iv;
	private TextView tv;
	private RecyclableButton helpAllbtn;
	private Button btn;
	private Context context;
	private RmpManager rmpManager = null;
	
    private LinearLayout ll;
    private LinearLayout.LayoutParams lllp;
    private RelativeLayout rl;
    private RelativeLayout.LayoutParams rllp;
    private FrameLayout.LayoutParams fllp;
    private RelativeLayout empty;
    private Activity activity;
    /**
     * Running count of confirmations sent from this dialog; fbReqCount minus this value is the
     * remaining count written back to the director.
     */
    private int temConfirmCnt=0;
    /**
     * Snapshot of the director's waiting count taken in the constructor; it is not re-read later.
     */
    private int fbReqCount=0;
    
    private ImageCacheManager cacheManager;
	private WaitingHelpAdapter mAdapter;
	/**
	 * Shared by the adapter, the confirm handlers and the page loader; a full fetch replaces it
	 * and page loads append to it.
	 */
	private FbGachaM.WaitingHelpList waitingList;
	
	/**
	 * Set by getView when it starts a page request and cleared by listPageLoader, so that only one
	 * next-page request is started at a time.
	 */
	private boolean isLoadingNextPage;

	public FriendGumballRequstDialog(Context context) {
		super(context);
		
		this.context = context;

		DebugManager.printLog("debug03", "------------ FriendGumballRequstDialog -----------");
		setContentView(R.layout.pop_friend_gumball_request);
		registerButtons(R.id.i_btn_close);
		setBackbuttonRefButton(R.id.i_btn_close);
		((Button)findViewById(R.id.i_btn_confirm_all)).setOnClickListener(confirmAllListener);
		
		PocketColonyDirector mdir = PocketColonyDirector.getInstance();
        fbReqCount = mdir.getPlanetInfo().fbWaitingCnt;
	}
	
	@Override
	public void prepare(Bundle data) {
		super.prepare(data);
		DebugManager.printLog("debug03", "------------ FriendGumballRequstDialog prepare -----------");
		// Dividing by 640.0 keeps the factor fractional; an int division here would truncate it,
		// for example to 1 on a 1080-pixel screen.
		SCR_WIDTH =  PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth /640.0;
		cacheManager = ImageCacheManager.getInstance(getOwnerActivity());
		fitDialogSize();
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		DebugManager.printLog("debug03", "------------ FriendGumballRequstDialog onAttachedToWindow -----------");
		helpAllbtn = (RecyclableButton)findViewById(R.id.i_btn_confirm_all);
		helpAllbtn.setBackground(0,R.drawable.btn_offer_all_help_off, R.drawable.btn_offer_all_help,R.drawable.btn_offer_all_help_off);
		// The button stays hidden until CheckHelpAllBtn finds rows in waitingList.
		helpAllbtn.setVisibility(View.GONE);
		CheckHelpAllBtn();
		// Releases any manager left from an earlier attachment before a new one loads the
		// background bitmap.
		if (rmpManager != null) {
			rmpManager.clear();
			rmpManager = null;
		}

		activity = getOwnerActivity();
		rmpManager = new RmpManager(context,getWindow());
		rmpManager.addBackgroundBitmap(R.id.i_lay_pop_bg, R.drawable.bg_helpme);
		
		//fetch friend help:
		fetchWaitingHelp(0,null,true);
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Frees the background bitmap resources when the window goes away; the next attachment
		// creates a new manager.
		if (rmpManager != null) {
			rmpManager.clear();
			rmpManager = null;
		}
	}
	

	/**
	 * With a null listener, the default callback replaces waitingList and builds a new adapter;
	 * with listPageLoader, the results are appended to the current list instead. rowno 0 asks for
	 * the first page, and later pages pass the rowno returned by the server.
	 */
	private void fetchWaitingHelp(long rowno,PocketColonyCompleteListener listener,boolean showLoading){
		final IAbsoluteActivity mActivity = (IAbsoluteActivity)getOwnerActivity();
		
		FbGachaThread thread = new FbGachaThread("/rpc/fbgacha/waitinghelplist");
		thread.addParam("rowcnt", ROWCNT);
		thread.addParam("rowno", rowno);
		if(listener != null){
			thread.setCompleteListener(listener);
		}else{
			thread.setCompleteListener(new PocketColonyCompleteListener(){
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					// Moves the list, button and dialog changes onto the UI thread.
					getOwnerActivity().runOnUiThread(new Runnable(){
						@Override
						public void run() {
								mActivity.showLoading(false,null);
								DebugManager.printLog("debug03"," fetchWaitingHelp Done.");
								if (result.success) {
									DebugManager.printLog("debug03"," fetchWaitingHelp Done: success");

									waitingList = (FbGachaM.WaitingHelpList)result.getResultData();
									// A successful reply without data is treated as an empty list,
									// so the adapter and button checks still have a list to read.
									if(waitingList==null){
										waitingList = new FbGachaM.WaitingHelpList();
										waitingList.fblist = new ArrayList<FbGachaM.FbList>();
									}
									DebugManager.printLog("debug03"," fetchWaitingHelp Done: size :"+waitingList.fblist.size());
									//LISTLOADER LIST.
									if(waitingList != null && waitingList.fblist != null && waitingList.rowno>0){
										FbGachaM.FbList blankModel = new FbGachaM.FbList();
										blankModel.ui_loader = true;
										waitingList.fblist.add(blankModel);
									}
									mAdapter = new WaitingHelpAdapter();
									lv.setAdapter(mAdapter);
									// 全てのHelpボタンを使えるようにするかを設定
									CheckHelpAllBtn();
									// The loader row counts toward getCount, so the empty text
									// appears only when there are neither rows nor a loader.
									empty.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
								}else if (!getOwnerActivity().isFinishing()){
									getOwnerActivity().showDialog(DID_NOTIFICATION,
											NotificationDialog.makeBundle("" ,ErrorMessageUtil.makeErrorMessage(result)));
								}
						}
					});
					
				}
				
			});
		}
		thread.start();
		if(showLoading){
			// The overlay is shown after the request starts and is hidden by the default callback;
			// page loads pass false and show no overlay.
			mActivity.showLoading(true, "");
		}
	}
	/**
	 * A null or empty list sends no mids and sets temConfirmCnt to fbReqCount, which is the
	 * confirm-all case. Callers remove the rows locally right after calling this method. Success
	 * only refreshes the adapter, and failure rolls the count back and reloads the first page.
	 */
	public void confirmHelp(ArrayList<Integer> confirmList, boolean showLoading){
		final IAbsoluteActivity mActivity = (IAbsoluteActivity)getOwnerActivity();
	
		FbGachaThread thread = new FbGachaThread("/rpc/fbgacha/confirmhelp");
		final int prevConfirmCnt = temConfirmCnt;
		if(confirmList != null && confirmList.size() > 0){
			thread.addParam("mids", confirmList);
			temConfirmCnt = temConfirmCnt + confirmList.size();
		}else{
			temConfirmCnt = fbReqCount;
		}
		// Amount this request added, used for the rollback: prev 2 plus one id gives 3, so 1;
		// confirm-all with fbReqCount 5 and prev 3 gives 2.
		final int addedConfirmCnt = temConfirmCnt - prevConfirmCnt;

		thread.setCompleteListener(new PocketColonyCompleteListener(){
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				getOwnerActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
							mActivity.showLoading(false,null);
							DebugManager.printLog("debug03"," fetchWaitingHelp Done.");
							if (result.success) {
								DebugManager.printLog("debug03"," fetchWaitingHelp Done: success");
							
								// Redraws the list to match the rows the caller already removed.
								mAdapter.notifyDataSetChanged();
								
								updatePocketColonyDirectorInfo();
							}else if (!getOwnerActivity().isFinishing()){
								// Restores the count and reloads the list, bringing back the rows
								// removed for this request.
								temConfirmCnt -= addedConfirmCnt;
								fetchWaitingHelp(0,null,false);
								getOwnerActivity().showDialog(DID_NOTIFICATION,
										NotificationDialog.makeBundle("" ,ErrorMessageUtil.makeErrorMessage(result)));
								}
						}
						});
							
					}
		});
	
		thread.start();
		if(showLoading){
			mActivity.showLoading(true, "");
		}
	}

	/**
	 * Writes the remaining count into the planet info. For example, with fbReqCount 3 and two
	 * single confirmations, 1 is written; after confirm-all temConfirmCnt equals fbReqCount, so 0
	 * is written and the dialog closes.
	 */
	private void updatePocketColonyDirectorInfo(){
		PocketColonyDirector mdir = PocketColonyDirector.getInstance();
		PlanetM plantM = mdir.getPlanetInfo();
		plantM.fbWaitingCnt = fbReqCount - temConfirmCnt;
		mdir.setPlanetInfo(plantM);
		// Only an exact zero triggers the saved notice and the dismissal.
		if(fbReqCount - temConfirmCnt == 0){
			Bundle data = NotificationDialog.makeBundle(getString(R.string.l_modification_saved) , getString(R.string.m_help_all) , 1, 215);
			// Uses the activity captured in onAttachedToWindow, because this dialog is dismissed
			// on the next line.
			activity.showDialog(DID_NOTIFICATION, data);
			dismiss();
		}
	}
	
	private View.OnClickListener confirmAllListener = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			DebugManager.printLog("debug03"," click  confrimHelpAll.");
			confirmHelpAll();
		}
	};
	
	/**
	 * Sends the confirm-all request, then clears the local list at once; the success callback
	 * refreshes the adapter. waitingList is dereferenced here without a check, and the button is
	 * made visible only when waitingList has rows.
	 */
	public void confirmHelpAll(){		
		ArrayList<Integer> confirmList =new ArrayList<Integer>();
		confirmHelp(confirmList,true);
		waitingList.fblist.clear();
	}
	
	/**
	 * 全てのHelpボタンを使えるようにするかを設定
	 */
	private void CheckHelpAllBtn() {
		// The trailing loader placeholder counts as a row for this check.
		if (waitingList != null && waitingList.fblist != null
				&& waitingList.fblist.size() > 0) {
			helpAllbtn.setVisibility(View.VISIBLE);
			helpAllbtn.setEnabled(true);
		} else {
			helpAllbtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sizes each view in 640-wide design units times SCR_WIDTH: the dialog is 610x846 units, which
	 * is 686x951 pixels at a scale of 1.125. Each FrameLayout.LayoutParams fetched into fllp is
	 * changed and then set back on its own view.
	 */
	private void fitDialogSize() {
		fl = (FrameLayout)findViewById(R.id.i_lay_pop_friend_request);
		ViewGroup.LayoutParams lp = fl.getLayoutParams();
		lp.width = (int) (SCR_WIDTH * 610);
		lp.height = (int) (SCR_WIDTH * 846);
		fl.setLayoutParams(lp);
		
		iv = (ImageView)findViewById(R.id.i_lay_pop_bg);
		fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
		fllp.width = (int) (SCR_WIDTH * 600);
		fllp.height = (int) (SCR_WIDTH * 836);
		fllp.leftMargin = (int) (SCR_WIDTH * 1);
		fllp.topMargin = (int) (SCR_WIDTH * 10);
		iv.setLayoutParams(fllp);
		
		tv = (TextView)findViewById(R.id.i_txt_friend_request);
		fllp = (FrameLayout.LayoutParams)tv.getLayoutParams();
		fllp.width = (int) (SCR_WIDTH * 535);
		fllp.height = (int) (SCR_WIDTH * 70);
		fllp.leftMargin = (int) (SCR_WIDTH * 32);
		fllp.topMargin = (int) (SCR_WIDTH * 60);
		tv.setLayoutParams(fllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 36));
		tv.setText(R.string.friend_gumball_title);
		
		lv = (ListView)findViewById(R.id.i_lay_friend_request);
		fllp = (FrameLayout.LayoutParams)lv.getLayoutParams();
		fllp.width = (int) (SCR_WIDTH * 534);
		fllp.height = (int) (SCR_WIDTH * 530);
		fllp.leftMargin = (int) (SCR_WIDTH * 33);
		fllp.topMargin = (int) (SCR_WIDTH * 154);
		lv.setLayoutParams(fllp);
		//リスト選択時の色を消す
		lv.setSelector(new ColorDrawable(0x00000000));

		// The divider height is scaled so that it keeps its design size of 4 units.
		lv.setDivider(context.getResources().getDrawable(R.drawable.divider_pop_list));
		lv.setDividerHeight((int) (SCR_WIDTH * 4));
		
		
		// empty list text
		if(empty != null) ((ViewGroup)lv.getParent()).removeView(empty);
		// Any empty view left from an earlier run has been removed, so repeated prepare calls do
		// not stack copies. The new one is added to the list's parent with the list's own size and
		// margins, so it covers exactly the list area.
		empty = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.emp_text,null);
		empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		empty.setVisibility(View.GONE);
		tv = (TextView)empty.findViewById(R.id.i_txt_message);
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.setMargins((int) (SCR_WIDTH * 40), (int) (SCR_WIDTH * 40), (int) (SCR_WIDTH * 40), 0);;
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 26));
		tv.setText(R.string.m_common_load_fail_1);
		
		// ListView also switches this view by adapter count; the fetch callback sets its
		// visibility explicitly as well.
		lv.setEmptyView(empty);
		((ViewGroup)lv.getParent()).addView(empty, new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams)fllp));
		
		btn = (Button)findViewById(R.id.i_btn_confirm_all);
		fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
		fllp.width = (int) (SCR_WIDTH * 416);
		fllp.height = (int) (SCR_WIDTH * 90);;
		fllp.leftMargin = (int) (SCR_WIDTH * 92);
		fllp.topMargin = (int) (SCR_WIDTH * 707);
		btn.setLayoutParams(fllp);
		
		btn = (Button)findViewById(R.id.i_btn_close);
		fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
		fllp.width = (int) (SCR_WIDTH * 72);
		fllp.height = (int) (SCR_WIDTH * 78);
		btn.setLayoutParams(fllp);	
	}
	
	
	/********************WaitingHelpAdapter/itm_fbgacha_list************/

	public class WaitingHelpAdapter extends BaseAdapter {

	    /*
	     * リストに表示するアイテムは、FbListクラスのオブジェクトのArrayListです。
	     */
	    private LayoutInflater inflater;
	    /**
	     * Handles each next-page reply: it clears the in-flight flag, drops the trailing loader,
	     * appends the new rows and adds a new loader when rowno is still positive. On a failed
	     * reply the loader is removed and no rows are added, so no further page is requested.
	     */
	    private PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener(){
	
	        public void onCompleteAction(final JsonResultModel result) {
	            getOwnerActivity().runOnUiThread(new Runnable(){
	            public void run() {
	            //LISTLOADER FOR LIST.
	            synchronized(FriendGumballRequstDialog.this){
	                isLoadingNextPage = false;
	                DebugManager.printLog("debug03"," isLoadingNextPage false");
	            }
	            // Drops the trailing loader row. The list may have been cleared meanwhile, so the
	            // last entry is checked first.
	            if(!waitingList.fblist.isEmpty() && waitingList.fblist.get(waitingList.fblist.size()-1).ui_loader){
	                waitingList.fblist.remove(waitingList.fblist.size()-1);
	            }
	
	            if(result.success){
	                DebugManager.printLog("debug03"," reload success");
	               FbGachaM.WaitingHelpList newWaitingList = (FbGachaM.WaitingHelpList)result.getResultData();
	                if((newWaitingList!=null)){
	                    // Stores the offset the server returned; loadNextPage sends it on the next
	                    // request.
	                    waitingList.rowno = newWaitingList.rowno;
	                    if(newWaitingList.fblist != null && newWaitingList.fblist.size()>0){
	                        waitingList.fblist.addAll(newWaitingList.fblist);
	                    }
	                    // The same rule as the first page: a positive rowno re-adds the
	                    // placeholder that keeps paging going.
	                    if(waitingList != null && waitingList.fblist != null && newWaitingList.rowno>0L){
	                        FbGachaM.FbList blankModel = new FbGachaM.FbList();
	                        blankModel.ui_loader = true;
	                        waitingList.fblist.add(blankModel);
	                    }
	                }
	            }
	
	            getOwnerActivity().runOnUiThread(new Runnable(){
	                public void run() {
	                    if(mAdapter!=null){
	                        mAdapter.notifyDataSetChanged();
	                    }
	                    DebugManager.printLog("debug03"," refresh data");
	                }
	            });
	            }
	            });
	        }
	    };
	
	    public WaitingHelpAdapter() {
	        //LAYOUT INFRATER.
	        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	
	    @Override
	    public int getCount() {
	        // The count includes the loader placeholder when one is present.
	        return (waitingList == null || waitingList.fblist == null || waitingList.fblist.size() == 0)?0: waitingList.fblist.size();
	    }
	
	    @Override
	    public FbGachaM.FbList getItem(int position) {
	        return (waitingList == null || waitingList.fblist == null || waitingList.fblist.size() == 0)?null: waitingList.fblist.get(position);
	    }
	
	    @Override
	    public long getItemId(int position) {
	        // The position serves as the id, since rows carry no stable id here.
	        return (waitingList == null || waitingList.fblist == null || waitingList.fblist.size() == 0)?0: position;
	    }
	
	    /**
	     * Reuses convertView when given and scales only newly inflated rows. A loader row shows
	     * the loading layout and starts at most one page request; a data row binds the portrait,
	     * the nickname and a confirm handler.
	     */
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        View rowView = convertView;
	        FbGachaM.FbList item;
	        item = getItem(position);
	        //BIND ROW DATA.
	        if (rowView == null) {
	        	rowView = inflater.inflate(R.layout.itm_fbgacha_list, parent, false);
	        	fitGetViewLayout(rowView);
	        }
	        //LISTLOADER LIST.
	        if(item.ui_loader){
	            synchronized(this){
	                rowView.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
	                rowView.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);

	                //SEE IF LOADING NEXT PAGE.
	                if(isLoadingNextPage){
	                    // A page request is already in flight, so redrawing the loader row must
	                    // not send a duplicate request.
	                    return rowView;
	                }else{
	                    isLoadingNextPage = true;
	                }
	            }
	            // Runs outside the synchronized block; the flag is already set, so other redraws
	            // return early.
	            loadNextPage();
	        }else{
	            //SHOW TEXT
	            rowView.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
	            rowView.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);

	            //Profile Image
	            PortraitView imgProfile = ((PortraitView)rowView.findViewById(R.id.i_img_profile)); 
	            // Loads the friend's profile picture for fbid at the "normal" size through the
	            // image cache into the portrait's image view.
	            cacheManager.getFromUrl(ProfileImgUtil.getProfilePicFBUrl(item.fbid,"normal"), 
	            						imgProfile.getPortraitImageView());
	            imgProfile.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
	
	            //ネームユーザー				
	            ((TextView)rowView.findViewById(R.id.i_txt_nickname)).setText(item.fbname);

	            DebugManager.printLog("debug03","----item id :"+position +" item name: "+item.fbname);
	            // The listener is set on every bind because rows are recycled; each one captures
	            // the item shown at bind time.
	            rowView.findViewById(R.id.i_btn_confirm_help).setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                    DebugManager.printLog("debug03","----item clicked-----------");
	                    ArrayList<Integer> confirmList =new ArrayList<Integer>();
	                    confirmList.add(item.mid);
	                    // The request goes out first and the row is removed locally right after;
	                    // the success callback redraws the list, and failure reloads it from the
	                    // first page.
	                    confirmHelp(confirmList,true);
	                    waitingList.fblist.remove(item);
	                }
	            });
	        }
	        return rowView;
	    }
		/**
		 * Scales one row using design units: for example, a row height of 109 at a scale of 1.5
		 * gives 163 pixels. It is called only when a row view is first inflated.
		 */
		public void fitGetViewLayout(View rowView) {
        	
        	final int HEADER_HEIGHT = 109;
        	final int MARGIN = 10;
        	final int MENU_WIDTH = 74;
        	final int MENU_HEIGHT = 76;
        	final int TEXT_SIZE = 28;

        	ll = (LinearLayout)rowView.findViewById(R.id.i_lay_data);
        	fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        	fllp.height = (int) (SCR_WIDTH * HEADER_HEIGHT);
        	ll.setLayoutParams(fllp);
        	
            //PORTRAIT
            PortraitView imgProfile = ((PortraitView)rowView.findViewById(R.id.i_img_profile));     	
            lllp = (LinearLayout.LayoutParams)imgProfile.getLayoutParams();
            lllp.width = (int) (SCR_WIDTH * 86);
            lllp.height = (int) (SCR_WIDTH * 86);
            lllp.leftMargin = (int) (SCR_WIDTH * MARGIN);
            imgProfile.setLayoutParams(lllp);
            
            //NICKNAME
            tv = (TextView)rowView.findViewById(R.id.i_txt_nickname);
            lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
            lllp.height = (int) (SCR_WIDTH * HEADER_HEIGHT);
            lllp.leftMargin = (int) (SCR_WIDTH * MARGIN);
            tv.setLayoutParams(lllp);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * TEXT_SIZE));     
            
            //HELP BUTTON
            iv = (ImageView)rowView.findViewById(R.id.i_btn_confirm_help);
            lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
            lllp.width = (int) (SCR_WIDTH * MENU_WIDTH);
            lllp.height = (int) (SCR_WIDTH * MENU_HEIGHT);
            lllp.rightMargin = (int) (SCR_WIDTH * MARGIN);
            iv.setLayoutParams(lllp);
	
	        //LOADING MODULE
			ll = (LinearLayout)rowView.findViewById(R.id.i_lay_loading);
	        fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
	        // The loading layout uses the data row's height, so switching between the two layouts
	        // does not change the row height.
	        fllp.height = (int) (SCR_WIDTH * HEADER_HEIGHT);
	        fllp.setMargins((int) (SCR_WIDTH * MARGIN), 0, (int) (SCR_WIDTH * MARGIN), 0);
	        ll.setLayoutParams(fllp);
    	}
	    
	    /**
	     * Requests the page after the stored rowno, sending the reply to listPageLoader, with no
	     * loading overlay.
	     */
	    void loadNextPage() {
            fetchWaitingHelp(waitingList.rowno, listPageLoader, false);
	    }
	}
}
