/*
 * Adapts a paged friend ranking to list rows sized for a 640-px-wide design and scaled to the real
 * screen width. A friend item whose ui_loader flag is set is drawn as a loading row and calls the
 * handler's fetchNextRanking. Every other item shows its rank as a medal image for ranks 0 to 3,
 * or as text for 4 and above, along with profile picture, star-sign icon, nickname and a gift
 * button. Rank, star-sign and button bitmaps are registered with an RmpManager; unloadBitmap
 * releases it and getView creates a new one when it next runs. Taps go to listeners owned by the
 * hosting activity, which find the row through the view id and the button tag.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.FriendRankingActivity;
import jp.elbeza.minime.common.util.FbUtil;
import jp.elbeza.minime.service.friend.FriendRankingM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.RmpManager;
import jp.elbeza.minime.utility.StarsignIconUtil;
import jp.elbeza.minime.view.PortraitView;

public class FriendRankingAdapter extends BaseAdapter {

    /**
     * Same object as context, cast to the activity type; it supplies the window for RmpManager and
     * both click listeners.
     */
    private FriendRankingActivity activity;
    /**
     * Receives fetchNextRanking when the loading row is drawn.
     */
    private FriendRankingActivity handler;
    private LayoutInflater inflater;
    private ImageCacheManager iconImageManager;
    // リストデータ
    private FriendRankingM.RankingList friendRanking = null;

    /**
     * Scratch layout params reused across getView calls instead of being held per row.
     */
    private FrameLayout.LayoutParams fllp;
    private RelativeLayout.LayoutParams rllp;
    /**
     * Ratio of screen width to the 640-px design width; every pixel size in getView is multiplied
     * by it. For example, a 1080-px screen gives 1.6875.
     */
    private double SCR_WIDTH = 0;

    public FriendRankingAdapter(Activity context, ImageCacheManager iconImageManager, FriendRankingM.RankingList friendRanking, FriendRankingActivity handler) {
        this.context = context;
        this.activity = (FriendRankingActivity) this.context;
        this.handler = handler;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.iconImageManager = iconImageManager;
        this.SCR_WIDTH = (double) PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0f;
        this.friendRanking = friendRanking;
        this.isLoadingNextPage = false;
        if (rmpManager != null) {
            rmpManager.clear();
            rmpManager = null;
        }
        // Bitmaps for the rows are registered with this manager against the activity window, so
        // that unloadBitmap can release them together.
        rmpManager = new RmpManager(this.context, activity.getWindow());
    }

    /**
     * Checked and set under synchronized(this) when the loading row is drawn; loadNextPage clears
     * it again before calling the handler.
     */
    protected boolean isLoadingNextPage;

    /**
     * After this call rmpManager is null, and the next getView builds a new one, so the list can
     * still be drawn after a release.
     */
    public void unloadBitmap() {
        // Bitmap解放(リソースをクリア)：subView以外のもの
        if (rmpManager != null) {
            rmpManager.clear();
            rmpManager = null;
        }
    }

    @Override
    public int getCount() {
        // An absent list, a null friendList or an empty friendList all count as zero rows.
        return (friendRanking == null || friendRanking.friendList == null || friendRanking.friendList.size() == 0) ? 0 : friendRanking.friendList.size();
    }

    @Override
    public Object getItem(int position) {
        return (friendRanking == null || friendRanking.friendList == null || friendRanking.friendList.size() == 0 || position < 0 || position >= friendRanking.friendList.size())
                ? null
                        : friendRanking.friendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * The position must be within friendList, because get is called without a bounds check. The
     * flag makes the next draw of that row show the already-given button and set status 1 in its
     * tag.
     */
    public void setPresentDisable(int position) {
        FriendRankingM.FriendItem friend = friendRanking.friendList.get(position);
        if (friend != null) {
            friend.alreadygavedonaflag = true;
        }
    }

    private RmpManager rmpManager = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recreates the manager if unloadBitmap has released it since the last draw.
        if (rmpManager == null) {
            // リソースマネージャー
            rmpManager = new RmpManager(context, activity.getWindow());
        }

        View listView = convertView;

        FriendRankingListViewHolder holder;
        if (listView == null) {
            // Inflated without a parent, so the row's size comes from the params set below rather
            // than from the list.
            listView = inflater.inflate(R.layout.itm_friend_ranking, null);

            holder = new FriendRankingListViewHolder();

            holder.layFriendRanking = (RelativeLayout) listView.findViewById(R.id.i_lay_friend_ranking);
            holder.layLoading = (LinearLayout) listView.findViewById(R.id.i_lay_loading);

            holder.layRank = (FrameLayout) listView.findViewById(R.id.i_lay_rank);
            holder.txtRank = (TextView) listView.findViewById(R.id.i_txt_rank);
            holder.imgRank = (ImageView) listView.findViewById(R.id.i_img_rank);

            holder.imgStarsign = (ImageView) listView.findViewById(R.id.i_img_starsign);
            holder.txtNickname = (TextView) listView.findViewById(R.id.i_txt_nickname);

            holder.btnSendDona = (Button) listView.findViewById(R.id.i_btn_send_dona);

            listView.setTag(holder);
        } else {
            holder = (FriendRankingListViewHolder) listView.getTag();
        }

        // 一覧取得
        FriendRankingM.FriendItem friend = (FriendRankingM.FriendItem) this.getItem(position);

        if (friend != null) {
            if (friend.ui_loader) {// 読み込み中の表示
                synchronized (this) {
                    fllp = (FrameLayout.LayoutParams) holder.layLoading.getLayoutParams();
                    // The loading row is 105 design px tall, against 106 for a friend row.
                    fllp.height = (int) (SCR_WIDTH * 105);
                    holder.layLoading.setLayoutParams(fllp);

                    holder.layLoading.setVisibility(View.VISIBLE);
                    holder.layFriendRanking.setVisibility(View.GONE);
                    if (isLoadingNextPage)
                        return listView;
                    isLoadingNextPage = true;
                }
                loadNextPage();
            } else {// データあり時の表示

                holder.layLoading.setVisibility(View.GONE);
                holder.layFriendRanking.setVisibility(View.VISIBLE);
                // Reads the same element that getItem returned for this position, which has
                // already been bounds-checked.
                friend = friendRanking.friendList.get(position);


                // //////////////////////////////////////////////////////////////
                // リストアイテムのレイアウト
                fllp = (FrameLayout.LayoutParams) holder.layFriendRanking.getLayoutParams();
                fllp.height = (int) (SCR_WIDTH * 106);
                holder.layFriendRanking.setLayoutParams(fllp);

                rllp = (RelativeLayout.LayoutParams) holder.layRank.getLayoutParams();
                rllp.width = (int) (SCR_WIDTH * 77);
                holder.layRank.setLayoutParams(rllp);

                // //////////////////////////////////////////////////////////////
                // サイズ切替：テキストorイメージ
                int rank_num = friend.rank;
                // Ranks 4 and up are shown as 50-design-px text; rank 0 and ranks 1 to 3 use
                // images sized in the branches below.
                if (rank_num >= 4) {
                    holder.txtRank.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 50));
                    holder.txtRank.setVisibility(View.VISIBLE);
                    holder.imgRank.setVisibility(View.GONE);
                }
                else if (rank_num == 0) {
                    fllp = (FrameLayout.LayoutParams) holder.imgRank.getLayoutParams();
                    fllp.width = (int) (SCR_WIDTH * 32);
                    fllp.height = (int) (SCR_WIDTH * 22);
                    holder.imgRank.setLayoutParams(fllp);
                    holder.txtRank.setVisibility(View.GONE);
                    holder.imgRank.setVisibility(View.VISIBLE);
                }
                else {
                    fllp = (FrameLayout.LayoutParams) holder.imgRank.getLayoutParams();
                    fllp.width = (int) (SCR_WIDTH * 70);
                    // Rank 1 is taller than it is wide; on a 1080-px screen the width is 118 px
                    // and the height is (int)(118 * 1.328) = 156 px. Ranks 2 and 3 are square.
                    if (rank_num == 1) {
                        fllp.height = (int) ((double) fllp.width * 1.328);
                    }
                    else {
                        fllp.height = fllp.width;
                    }
                    holder.imgRank.setLayoutParams(fllp);
                    holder.txtRank.setVisibility(View.GONE);
                    holder.imgRank.setVisibility(View.VISIBLE);
                }
                // Picks the drawable that matches the sizing above. Any rank without its own case
                // only gets text, which is visible for ranks 4 and above.
                switch (rank_num) {
                case 0:
                    rmpManager.addSrcBitmap(holder.imgRank, R.drawable.img_ranking_number0);
                    break;
                case 1:
                    rmpManager.addSrcBitmap(holder.imgRank, R.drawable.img_ranking_number1);
                    break;
                case 2:
                    rmpManager.addSrcBitmap(holder.imgRank, R.drawable.img_ranking_number2);
                    break;
                case 3:
                    rmpManager.addSrcBitmap(holder.imgRank, R.drawable.img_ranking_number3);
                    break;
                default:
                    holder.txtRank.setText(rank_num + "");
                    break;
                }

                    // Looked up on each draw instead of being held in the view holder; the picture
                    // is loaded through the shared cache from a URL built from the friend's mid.
                    PortraitView imgProfile = (PortraitView) listView.findViewById(R.id.i_img_profile);
                    iconImageManager.getFromUrl(ProfileImgUtil.getUrl(friend.mid), imgProfile.getPortraitImageView());

                // 星座
                rmpManager.addSrcBitmap(holder.imgStarsign, StarsignIconUtil.getStarsignSIcon(friend.starsignid));

                rllp = (RelativeLayout.LayoutParams) holder.imgStarsign.getLayoutParams();
                rllp.width = (int) (SCR_WIDTH * 45);
                rllp.height = rllp.width;
                rllp.leftMargin = (int) (SCR_WIDTH * 7);
                holder.imgStarsign.setLayoutParams(rllp);
                // //////////////////////////////////////////////////////////////
                // ニックネーム
                holder.txtNickname.setText(FbUtil.getUINickname(friend));
                holder.txtNickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 33));
                rllp = (RelativeLayout.LayoutParams) holder.btnSendDona.getLayoutParams();
                rllp.width = (int) (SCR_WIDTH * 78);
                rllp.height = (int) (SCR_WIDTH * 82);
                rllp.leftMargin = (int) (SCR_WIDTH * 7);
                holder.btnSendDona.setLayoutParams(rllp);
                // Button state: 1 means a gift was already sent, 2 means one can be sent, 0 means
                // none can be sent. alreadygavedonaflag is tested first, so it wins when both
                // flags are set.
                int btn_status = 0;
                if (friend.alreadygavedonaflag) {
                    // すでにDONA送ったボタン
                    rmpManager.addBackgroundBitmap(holder.btnSendDona, R.drawable.btn_givendona);
                    btn_status = 1;
                }
                else if (friend.cangivedonaflag) {
                    // DONAを送るボタン
                    rmpManager.addBackgroundBitmap(holder.btnSendDona, R.drawable.btn_givedona);
                    btn_status = 2;
                }
                else {
                    // Donaを送ることができないボタン
                    rmpManager.addBackgroundBitmap(holder.btnSendDona, R.drawable.btn_ngivedona);
                    btn_status = 0;
                }
                // The tag holds the state and the row position, e.g. "senddona-2-5" for a sendable
                // button on row 5, because every row shares the activity's listener.
                holder.btnSendDona.setTag("senddona-" + btn_status + "-" + position);
                holder.btnSendDona.setOnClickListener(activity.sendDonaOnClickListener);

                // ////////////////////////////////////////////////////////////////////
                // ▼▼▼ リスナー設定
                // ▼ リスト
                listView.setId(position);
                listView.setOnClickListener(activity.itemOnClickListener);

            }
        }

        return listView;
    }

    /**
     * Clears the in-progress flag before asking the handler for the next page.
     */
    private void loadNextPage() {
        synchronized (this) {
            isLoadingNextPage = false;
        }
        handler.fetchNextRanking();
    }

    public class FriendRankingListViewHolder {
        public RelativeLayout layFriendRanking;
        public LinearLayout layLoading;

        public FrameLayout layRank;
        public TextView txtRank;
        public ImageView imgRank;

        public ImageView imgStarsign;
        public TextView txtNickname;

        public Button btnSendDona;
    }

    /**
     * Assigned in the constructor and used for the inflater and for each new RmpManager.
     */
    private final Activity context;
}
