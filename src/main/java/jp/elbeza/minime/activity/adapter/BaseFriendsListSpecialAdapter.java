/*
 * Shows a paged friend list in a ListView, one row per entry of friendsList.friendList, with each
 * row's sizes scaled from a 640-pixel-wide design. The last entry can be a placeholder whose
 * ui_loader is true. When getView binds it, the row shows its loading layout and calls the
 * subclass's loadNextPage once, guarded by isLoadingNextPage under the adapter's monitor.
 * listPageLoader takes the completed page: it drops the placeholder, appends the new entries, adds
 * a new placeholder while rowno is above zero, and notifies the adapter. Subclasses supply
 * loadNextPage and getFriendsListData.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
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

public abstract class BaseFriendsListSpecialAdapter extends BaseAdapter 
{
    protected LayoutInflater inflater;
    protected Activity activity;
    protected ImageCacheManager cacheManager;
    /**
     * Set to true by getView when it starts a page load and set back to false by listPageLoader;
     * it is only read or written while holding this adapter's monitor, so loadNextPage runs once
     * per placeholder.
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
     * Scratch fields that fitViewLayout overwrites for each view it sizes; they carry nothing from
     * one row to the next.
     */
    private LinearLayout.LayoutParams lllp;
    private FrameLayout.LayoutParams fllp;
    private TextView tv;
    private Button btn;
    
    //スクリーン幅
    private double SCR_WIDTH = 0;
    
    public BaseFriendsListSpecialAdapter(Activity context, FriendM friendsList, ImageCacheManager cacheManager, AbstractBaseListUIHandler listHandler) 
    {
        this.inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.activity = context;
        this.friendsList = friendsList;
        
        this.cacheManager = cacheManager;
        this.isLoadingNextPage = false;
        this.listHandler = listHandler;
        
        // Ratio of the screen width to the 640-pixel design width; for example, 1080 px gives
        // 1.6875, so the design height 109 becomes (int)(1.6875 * 109) = 183 px.
        SCR_WIDTH = PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0;
    }
    
    @Override
    public int getCount() 
    {
        // A null or empty list still reports one row, so the ListView asks for position 0; getItem
        // then returns null and getView hands back an inflated row without filling it.
        if (this.friendsList == null || (this.friendsList.friendList == null || this.friendsList.friendList.size() == 0)) {
            return 1;
        } else {
            return this.friendsList.friendList.size();
        }
    }

    @Override
    public Object getItem(int position) 
    {
        // Returns null for an empty list and for any position past the end, and getView treats
        // null as "nothing to bind".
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
        // fitViewLayout runs only on freshly inflated rows, because a recycled convertView already
        // carries its scaled layout params.
        if (convertView == null)
        {
            convertView = this.inflater.inflate(R.layout.itm_friends_list, parent, false);
            
            //レイアウトの設定
            fitViewLayout(convertView);
        }
        
        final FriendM.FriendItem friend = (FriendM.FriendItem)this.getItem(position);
        
        // リストが空の場合は表示するアイテムがない
        if (friend == null) {
            return convertView;
        }
        
        //UIロード発動の場合
        if(friend.ui_loader){
            
            // The check and the set of isLoadingNextPage happen under one lock, so a second bind
            // of the placeholder during a redraw returns at once instead of starting a second
            // load; loadNextPage itself is called after the lock is released.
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
            // A recycled row may last have shown the placeholder, so a normal friend row has to
            // switch the data layout back on and the loading layout off.
            convertView.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);
        }
        
        //ユーザーの設定
        TextView i_txt_nickname = (TextView)convertView.findViewById(R.id.i_txt_nickname); //名称 
        i_txt_nickname.setText(FbUtil.getUINickname(friend));
        
        //星座アイコンセット
        Drawable dr=activity.getResources().getDrawable(R.drawable.ico_const_small_00+friend.starsignid);
        // The drawable is picked by adding starsignid to the id of ico_const_small_00, and it is
        // given a square size equal to the nickname height set in fitViewLayout; for example, at a
        // ratio of 1.6875, 1.6875 * 52 * 0.8 = 70.2, so the icon is 70 px.
        dr.setBounds(0,0,(int)(SCR_WIDTH * 52 * 0.8f),(int)(SCR_WIDTH * 52 * 0.8f));
        i_txt_nickname.setCompoundDrawables(dr,null,null,null);
        
        //コメントの表示
        TextView tv = ((TextView)convertView.findViewById(R.id.i_txt_comment));
        // A null or empty profile hides the comment and clears its text, so a recycled row does
        // not keep the previous friend's comment.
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
        // The portrait is loaded through the cache manager from a URL built from the friend's mid,
        // into the image view inside the PortraitView.
        this.cacheManager.getFromUrl(ProfileImgUtil.getUrl(friend.mid), imgProfile.getPortraitImageView());
        // Listeners are set again on every bind and capture the final friend, so a click acts on
        // the friend now shown in the row. The click casts activity to AbsoluteActivity, so the
        // adapter must be created with such an activity.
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
        
        return convertView;
    }
    
    /**
     * 画面幅に合わせて各ビューのサイズを調整する
     */
    public void fitViewLayout(View convertView) {
        //コンテンツ対応領域
        ll = (LinearLayout)convertView.findViewById(R.id.i_lay_data_top);
        // Each block reads the view's existing params, casts them to LinearLayout.LayoutParams,
        // scales the design values by SCR_WIDTH and sets them back; the cast requires that view's
        // parent in itm_friends_list to be a LinearLayout.
        lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
        lllp.height = (int)(SCR_WIDTH * 109);
        lllp.setMargins((int)(SCR_WIDTH * 10), 0, (int)(SCR_WIDTH * 10), 0);
        ll.setLayoutParams(lllp);
        
        //プロフィール画像対応領域
        PortraitView imgProfile = (PortraitView)convertView.findViewById(R.id.i_img_profile);
        lllp = (LinearLayout.LayoutParams) imgProfile.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH * 86);
        lllp.height = (int)(SCR_WIDTH * 86);
        lllp.leftMargin = (int)(SCR_WIDTH * 10);
        imgProfile.setLayoutParams(lllp);
        
        //ニックネーム対応領域
        tv = (TextView)convertView.findViewById(R.id.i_txt_nickname);
        lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lllp.height = (int)(SCR_WIDTH * 52 * 0.8f);
        lllp.leftMargin = (int)(SCR_WIDTH * 5);
        tv.setLayoutParams(lllp);
        // Text size is given in raw pixels, so it follows the screen-width ratio rather than
        // density; for example, 28 * 1.6875 = 47.25, which gives 47 px.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 28));
        
        //コメント対応領域
        int comment_height = 38;
        tv = (TextView)convertView.findViewById(R.id.i_txt_comment);
        lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        // The comment area keeps a fixed scaled height of 38 design pixels.
        lllp.height = (int)(SCR_WIDTH * comment_height);
        lllp.setMargins((int)(SCR_WIDTH * 7), (int)(SCR_WIDTH * 10), 0, 0);
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 24));
        
        //ミニフレンド外す対応領域
        int btn_margin_lr = 8;
        btn = (Button)convertView.findViewById(R.id.i_btn_minus_friend);
        lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH * 52);
        lllp.height = (int)(SCR_WIDTH * 52);
        // The same scaled margin of 8 design pixels is applied on both sides of all three buttons.
        lllp.leftMargin = (int)(SCR_WIDTH * btn_margin_lr);
        lllp.rightMargin = (int)(SCR_WIDTH * btn_margin_lr);
        btn.setLayoutParams(lllp);
        
        //遊びに行く対応領域
        btn = (Button)convertView.findViewById(R.id.i_btn_go_friend);
        lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH * 70);
        lllp.height = (int)(SCR_WIDTH * 78);
        lllp.leftMargin = (int)(SCR_WIDTH * btn_margin_lr);
        lllp.rightMargin = (int)(SCR_WIDTH * btn_margin_lr);
        btn.setLayoutParams(lllp);
        
        //ミニフレンド追加対応領域
        btn = (Button)convertView.findViewById(R.id.i_btn_plus_friend);
        lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH * 70);
        lllp.height = (int)(SCR_WIDTH * 76);
        lllp.leftMargin = (int)(SCR_WIDTH * btn_margin_lr);
        lllp.rightMargin = (int)(SCR_WIDTH * btn_margin_lr);
        btn.setLayoutParams(lllp);
        
        //コメント下部対応領域
        tv = (TextView)convertView.findViewById(R.id.i_txt_comment_under);
        lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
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
            // The list is changed and the adapter notified on the main thread, where the list view
            // reads them, whatever thread this callback runs on.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() 
                {
                    // The flag is cleared before the list is touched, so a placeholder added below
                    // can start the following load when it is bound.
                    synchronized (BaseFriendsListSpecialAdapter.this) { //読み込み中フラグを解除
                        isLoadingNextPage = false;
                    }
                    
                    try {
                        //ローディングを削除
                        friendsList.friendList.remove(friendsList.friendList.size() - 1);
                        
                        //リスト読み込み成功
                        if (result.success) {
                            
                            // A null payload leaves the list without a placeholder; the finally
                            // block still notifies, so the removed loading row disappears.
                            FriendM friendModel = (FriendM)result.getResultData();
                            if (friendModel == null) {
                                return;
                            }
                            
                            //ロウナンバ編集
                            friendsList.rowno = friendModel.rowno;
                            // rowno from the page is kept, and a value above zero is read below as
                            // "more pages remain".
                            friendsList.totalcnt = friendModel.totalcnt;
                            
                            //リストを追加する
                            if (friendModel.friendList != null) {
                                // Only the first non-null of friendList, blockList and helperList
                                // is appended; when all three are null, the method returns without
                                // adding a placeholder.
                                friendsList.friendList.addAll(friendModel.friendList);
                            } else if (friendModel.blockList != null) {
                                friendsList.friendList.addAll(friendModel.blockList);
                            } else if (friendModel.helperList != null) {
                                friendsList.friendList.addAll(friendModel.helperList);
                            } else {
                                return;
                            }
                            
                            //また読み込むリストがある場合
                            if (friendsList != null && friendsList.friendList != null && friendModel.rowno > 0) {
                                //ローディング用のアイテムを追加
                                FriendM.FriendItem blankModel = new FriendM.FriendItem();
                                // The placeholder goes back to the end so that scrolling to the
                                // bottom binds it and loads the next page; for example, a page
                                // with rowno 20 adds it, and a page with rowno 0 ends the list.
                                blankModel.ui_loader = true;
                                friendsList.friendList.add(blankModel);
                            }
                        }
                    } finally {
                        //BaseAdapterに通知
                        notifyDataSetChanged();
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
     * Called by getView on the placeholder bind that set isLoadingNextPage; the flag stays set
     * until listPageLoader runs.
     */
    protected abstract void loadNextPage();
}
