/*
 * Shows a paged friend list in a ListView using rows that also carry a harvest icon, with each
 * row's sizes scaled from a 640-pixel-wide design. Paging works through a trailing placeholder
 * entry whose ui_loader is true. Binding that placeholder shows the loading layout and calls
 * loadNextPage once, guarded by isLoadingNextPage. listPageLoader removes the placeholder, appends
 * the page, adds a new placeholder while rowno is above zero, and notifies either this adapter or
 * an outer SeparatedListAdapter. The six-argument constructor also lets freshly inflated rows get
 * a pink background.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AbsoluteActivity;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.util.FbUtil;
import jp.elbeza.minime.service.friend.FriendM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.PortraitView;

public abstract class BaseFriendsSearchListAdapter extends BaseAdapter 
{
    protected LayoutInflater inflater;
    protected Activity activity;
    protected ImageCacheManager cacheManager;
    /**
     * Set by getView when a page load starts and cleared by listPageLoader, always under this
     * adapter's monitor, so a redraw of the placeholder does not start a second load.
     */
    protected boolean isLoadingNextPage;
    protected AbstractBaseListUIHandler listHandler;
    
    /** 表示するフレンドリスト **/
    protected FriendM friendsList;
    
    /**
     * サイズ関係のプロパティ。
     */
    private LinearLayout ll;
    /**
     * Scratch fields reused by fitViewLayout and by getView's harvest icon lookup; they are
     * overwritten each time and hold no per-row state.
     */
    private LinearLayout.LayoutParams lllp;
    private FrameLayout.LayoutParams fllp;
    private TextView tv;
    private Button btn;
    private ImageView iv;
    
    //スクリーン幅
    private double SCR_WIDTH = 0;
    
    /**
     * When set, listPageLoader notifies this outer adapter instead of this one; the four-argument
     * constructor leaves it null.
     */
    private SeparatedListAdapter separatedListAdapter = null;
    /**
     * Read only in fitViewLayout, so the background tint is applied when a row is inflated, not on
     * each bind.
     */
    private boolean isNewFriendList = false;
    
    public BaseFriendsSearchListAdapter(Activity context, FriendM friendsList, ImageCacheManager cacheManager, AbstractBaseListUIHandler listHandler) 
    {
        this.inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.activity = context;
        this.friendsList = friendsList;
        
        this.cacheManager = cacheManager;
        this.isLoadingNextPage = false;
        this.listHandler = listHandler;
        
        // For example, a 720 px wide screen gives 720 / 640.0 = 1.125, so the design width 70
        // becomes (int)(1.125 * 70) = 78 px.
        SCR_WIDTH = PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0;
    }
    
    /**
     * Does the same setup as the four-argument constructor and also stores the tint flag and the
     * outer adapter to notify.
     */
    public BaseFriendsSearchListAdapter(Activity context, FriendM friendsList, ImageCacheManager cacheManager, AbstractBaseListUIHandler listHandler, boolean isNewFriendList, SeparatedListAdapter separatedListAdapter) 
    {
        this.inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.activity = context;
        this.friendsList = friendsList;
        
        this.cacheManager = cacheManager;
        this.isLoadingNextPage = false;
        this.listHandler = listHandler;
        this.isNewFriendList = isNewFriendList;
        
        this.separatedListAdapter = separatedListAdapter;
        
        SCR_WIDTH = PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0;
    }
    
    @Override
    public int getCount() 
    {
        // An empty or null list yields no rows at all, so no row is inflated until data arrives.
        if (this.friendsList == null || (this.friendsList.friendList == null || this.friendsList.friendList.size() == 0)) {
            return 0;
        } else {
            return this.friendsList.friendList.size();
        }
    }

    @Override
    public Object getItem(int position) 
    {
        // Returns null past the end of the list, and getView returns the row unfilled in that
        // case.
        if (this.friendsList == null || (this.friendsList.friendList == null || this.friendsList.friendList.size() == 0)) {
            return null;
        } else if (position >= this.friendsList.friendList.size()) {
            return null;
        } else {
            return this.friendsList.friendList.get(position);
        }
    }

    @Override
    public long getItemId(int position) 
    {
        if (this.friendsList == null || (this.friendsList.friendList == null || this.friendsList.friendList.size() == 0)) {
            return 0;
        } else if (position >= this.friendsList.friendList.size()) {
            return 0;
        } else {
            // Row ids are the friend's mid, and 0 is used when there is no friend at that
            // position.
            return this.friendsList.friendList.get(position).mid;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        // Only newly inflated rows are sized and tinted, because recycled rows keep the params and
        // background they were given.
        if (convertView == null)
        {
            convertView = this.inflater.inflate(R.layout.itm_friends_list_with_icon, parent, false);
            
            //レイアウトの設定
            fitViewLayout(convertView);
        }
        
        final FriendM.FriendItem friend = (FriendM.FriendItem)this.getItem(position);
        
        if (friend == null) {
            return convertView;
        }
        
        //UIロード発動の場合
        if(friend != null && friend.ui_loader){
            
            // Check and set are atomic under the monitor, so only the first bind of the
            // placeholder goes on to loadNextPage, which is called after the lock is released.
            synchronized (this) {
                //ロードディレイを見せる
                convertView.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
                convertView.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);
                
                if (this.isLoadingNextPage) {
                    return convertView;
                } else {
                    this.isLoadingNextPage = true;
                }
            }
            
            //次のページを読み込む
            loadNextPage();
            return convertView;
            
        } else{
            // Restores the data layout, because a recycled row may have been showing the
            // placeholder's loading layout.
            convertView.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);
        }
        
        //ユーザーの設定
        TextView i_txt_nickname = (TextView)convertView.findViewById(R.id.i_txt_nickname); //名称 
        i_txt_nickname.setText(FbUtil.getUINickname(friend));
        
        //星座アイコンセット
        Drawable dr=activity.getResources().getDrawable(R.drawable.ico_const_small_00+friend.starsignid);
        // The drawable id is ico_const_small_00 offset by starsignid, and the icon is sized as a
        // square matching the nickname height; for example, at a ratio of 1.125, 1.125 * 52 * 0.8
        // = 46.8, so the icon is 46 px.
        dr.setBounds(0,0,(int)(SCR_WIDTH * 52 * 0.8f),(int)(SCR_WIDTH * 52 * 0.8f));
        i_txt_nickname.setCompoundDrawables(dr,null,null,null);
        
        //コメントの表示
        TextView tv = ((TextView)convertView.findViewById(R.id.i_txt_comment));
        // Hiding the comment and clearing its text for a null or empty profile stops a recycled
        // row from showing another friend's comment.
        if(friend.profile!=null && !friend.profile.equals("")){
            tv.setVisibility(View.VISIBLE);
            tv.setText(friend.profile); //コメント
            tv.setMaxLines(3); //行制御
        }else{
            tv.setVisibility(View.GONE);
            tv.setText(null); //コメント
        }
        
        // プロフィール画像起動
        final PortraitView imgProfile = (PortraitView)convertView.findViewById(R.id.i_img_profile);
        // The portrait image is fetched through the cache manager using a URL derived from mid.
        this.cacheManager.getFromUrl(ProfileImgUtil.getUrl(friend.mid), imgProfile.getPortraitImageView());
        // Listeners are rebound on each call and capture the current friend; the profile click
        // needs activity to be an AbsoluteActivity.
        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) 
            {
                // プロフィール起動
                ((AbsoluteActivity)activity).fetchAndOpenProfileDialog(friend.mid, false);
            }
        });
        
        //遊びに行く
        convertView.findViewById(R.id.i_btn_go_friend).setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
                listHandler.goToOtherUserPlanet(friend.mid, friend.nickname);
            }
        });
        
        // 収穫アイコン
        iv = (ImageView)convertView.findViewById(R.id.ico_harvest);
        // Visibility is set in both directions on every bind, so a recycled row never keeps the
        // previous friend's harvest icon.
        iv.setVisibility(friend.treefood ? View.VISIBLE : View.GONE);
        
        return convertView;
    }
    
    /**
     * 画面幅に合わせて各ビューのサイズを調整する
     */
    public void fitViewLayout(View convertView) {
        
        //コンテンツ対応領域
        if (isNewFriendList) {
            // Tints the whole data area at inflate time only; recycled rows already carry the
            // tint, which is the same for every row of this adapter.
            ll = (LinearLayout)convertView.findViewById(R.id.i_lay_data);
            ll.setBackgroundColor(Color.rgb(255, 238, 238));
        }
        // From here on, each view's existing params are cast to the type its parent layout uses,
        // scaled by SCR_WIDTH and set back.
        ll = (LinearLayout)convertView.findViewById(R.id.i_lay_data_top);
        lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
        lllp.height = (int)(SCR_WIDTH * 109);
        lllp.setMargins((int)(SCR_WIDTH * 10), 0, (int)(SCR_WIDTH * 10), 0);
        ll.setLayoutParams(lllp);
        
        //ニックネーム対応領域
        tv = (TextView)convertView.findViewById(R.id.i_txt_nickname);
        lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lllp.height = (int)(SCR_WIDTH * 52 * 0.8f);
        lllp.leftMargin = (int)(SCR_WIDTH * 5);
        tv.setLayoutParams(lllp);
        // Raw-pixel text size tracks the screen-width ratio; for example, 28 * 1.125 = 31.5, which
        // gives 31 px.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 28));
        
        //コメント対応領域
        int comment_height = 38;
        tv = (TextView)convertView.findViewById(R.id.i_txt_comment);
        lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lllp.height = (int)(SCR_WIDTH * comment_height);
        lllp.setMargins((int)(SCR_WIDTH * 7), (int)(SCR_WIDTH * 10), 0, 0);
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 24));
        
        //ミニフレンド外す対応領域
        int btn_margin_lr = 8;
        
        //収穫アイコン対応領域
        iv = (ImageView)convertView.findViewById(R.id.ico_harvest);
        // The harvest icon's parent is a FrameLayout, hence FrameLayout.LayoutParams; it is 44
        // design pixels square and lifted 58 design pixels from the bottom.
        fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
        fllp.width = (int)(SCR_WIDTH * 44);
        fllp.height = (int)(SCR_WIDTH * 44);
        fllp.bottomMargin = (int)(SCR_WIDTH * 58);
        iv.setLayoutParams(fllp);
        
        // The minus button's params are cast to LinearLayout.LayoutParams, so in this layout it
        // sits inside a LinearLayout.
        btn = (Button)convertView.findViewById(R.id.i_btn_minus_friend);
        lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH * 52);
        lllp.height = (int)(SCR_WIDTH * 52);
        lllp.leftMargin = (int)(SCR_WIDTH * btn_margin_lr);
        lllp.rightMargin = (int)(SCR_WIDTH * btn_margin_lr);
        btn.setLayoutParams(lllp);
        
        //遊びに行く対応領域
        btn = (Button)convertView.findViewById(R.id.i_btn_go_friend);
        // In itm_friends_list_with_icon, the go button's parent is a FrameLayout, so its params
        // are FrameLayout.LayoutParams; they still take the scaled side margins.
        fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        fllp.width = (int)(SCR_WIDTH * 70);
        fllp.height = (int)(SCR_WIDTH * 78);
        fllp.leftMargin = (int)(SCR_WIDTH * btn_margin_lr);
        fllp.rightMargin = (int)(SCR_WIDTH * btn_margin_lr);
        btn.setLayoutParams(fllp);
        
        //ミニフレンド追加対応領域
        btn = (Button)convertView.findViewById(R.id.i_btn_plus_friend);
        // The plus button is again inside a LinearLayout, with a height of 76 design pixels
        // against 78 for the go button.
        lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH * 70);
        lllp.height = (int)(SCR_WIDTH * 76);
        lllp.leftMargin = (int)(SCR_WIDTH * btn_margin_lr);
        lllp.rightMargin = (int)(SCR_WIDTH * btn_margin_lr);
        btn.setLayoutParams(lllp);
        
        //コメント下部対応領域
        tv = (TextView)convertView.findViewById(R.id.i_txt_comment_under);
        lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        // Margins are given in the order left, top, right, bottom: 25, 1, 30 and 5 design pixels,
        // each scaled by SCR_WIDTH.
        lllp.setMargins((int)(SCR_WIDTH * 25), (int)(SCR_WIDTH * 1), (int)(SCR_WIDTH * 30), (int)(SCR_WIDTH * 5));
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 24));
    }
    
    /**
     * 次ページ読み込み完了イベントの登録
     */
    protected PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener() 
    {
        @SuppressWarnings("unchecked")
        @Override
        public void onCompleteAction(final JsonResultModel result) 
        {
            // The list view reads the list on the main thread, so the list is changed and the
            // adapter notified there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() 
                {
                    // Clearing the flag first lets a newly added placeholder start the next load
                    // as soon as it is bound.
                    synchronized (BaseFriendsSearchListAdapter.this) { //読み込み中フラグを解除
                        isLoadingNextPage = false;
                    }
                    
                    try {
                        //最後のアイテム=ローディングを削除
                        friendsList.friendList.remove(friendsList.friendList.size() - 1);
                        
                        //リスト読み込み成功
                        if (result.success) {
                            
                            FriendM friendModel = (FriendM)result.getResultData();
                            // With no payload, the list is left without a placeholder, so paging
                            // stops; the finally block still notifies.
                            if(friendModel == null) { return; }
                            
                            //ロウナンバ編集
                            friendsList.rowno = friendModel.rowno;
                            // rowno from the response decides below whether another placeholder is
                            // added.
                            friendsList.totalcnt = friendModel.totalcnt;
                            
                            //リストを追加する
                            if(friendModel.friendList!=null){
                                // Only one source list is appended, checked in the order
                                // friendList, blockList, helperList; if all three are null, paging
                                // stops.
                                friendsList.friendList.addAll(friendModel.friendList); //ミニフレンドリスト
                            } else if(friendModel.blockList!=null){
                                friendsList.friendList.addAll(friendModel.blockList); //ブロックリスト
                            } else if(friendModel.helperList!=null){
                                friendsList.friendList.addAll(friendModel.helperList); //ヘルパーリスト
                            } else{
                                return;
                            }
                            
                            //また読み込むリストがある場合
                            if (friendsList != null && friendsList.friendList != null && friendModel.rowno > 0) {
                                //ローディング用のアイテムを追加
                                FriendM.FriendItem blankModel = new FriendM.FriendItem();
                                // A fresh placeholder at the end asks for the next page on its
                                // bind; for example, rowno 40 adds one, and rowno 0 leaves the
                                // list final.
                                blankModel.ui_loader = true;
                                friendsList.friendList.add(blankModel);
                            }
                        }
                    } finally {
                        //BaseAdapterに通知
                        // When an outer SeparatedListAdapter was given, that adapter is notified
                        // instead of this one, also after an early return above.
                        if (separatedListAdapter != null) {
                            separatedListAdapter.notifyDataSetChanged();
                        } else {
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    };
    
    /**
     * Not called within this class.
     */
    protected abstract ArrayList<FriendM.FriendItem> getFriendsListData(FriendM friendsList);
    
    /**
     * Invoked by getView after it sets isLoadingNextPage; the flag stays set until listPageLoader
     * runs.
     */
    protected abstract void loadNextPage();
}
