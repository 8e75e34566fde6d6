/*
 * Backs a quest list view with either the active or the completed quests of one
 * QuestM.QuestListActive, chosen at construction, and loads further pages on demand. A Quest whose
 * ui_loader flag is set acts as a footer row. When getView binds it, a QuestThread fetches the
 * next 20 rows starting at questList.rowno. On the UI thread the response then replaces the footer
 * with the new rows, plus a fresh footer while more remain. The isLoadingNextPage flag, read and
 * set under the adapter's lock, keeps one request in flight at a time. Ordinary rows show an NPC
 * icon, difficulty and title, then either a deadline with time left (measured from now) or a clear
 * time, with every size scaled from a 640-pixel-wide design.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.list.QuestListHandler;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.quest.QuestM;
import jp.elbeza.minime.service.quest.QuestThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.ResourcesUtil;

public class QuestListAdapter extends BaseAdapter {

    /**
     * Fills the margin and size slots of LayoutUtil calls that get no scaled value here.
     */
    final private int NOP = LayoutUtil.NONE_PARAM;

    private LayoutInflater inflater;
    private QuestListHandler handler;
    private Activity       activity;
    private ImageCacheManager imageCacheManager;

    /**
     * Screen width divided by 640, the factor every pixel size in this adapter is multiplied by.
     * On a 1080-pixel-wide screen it is 1.6875, so a 109 design height becomes 183 after the int
     * cast.
     */
    private double SCR_WIDTH = 0.0;

    /**
     * Time in ms that remaining time is measured against. It is set at construction and on each
     * notifyDataSetChanged, so rows bound between refreshes share one reference time.
     */
    private long now;

    /**
     * Scratch references reassigned on each bind; no value is read from them across calls.
     */
    private LinearLayout ll;
    private TextView tv;

    /**
     * The caller's object itself: page loads append to and remove from its lists in place and move
     * its rowno cursor.
     */
    private QuestM.QuestListActive questList;

    /**
     * Leaves questList null, so getCount reports no rows; isCompleteList keeps its false default.
     */
    public QuestListAdapter(Activity act, QuestListHandler handler, ImageCacheManager imageCacheManager) {

        this.inflater = LayoutInflater.from(act);
        this.handler = handler;
        this.activity = act;
        this.imageCacheManager = imageCacheManager;
        this.now = System.currentTimeMillis();

        this.SCR_WIDTH  = PC_Variables.getDisplayMetrics(this.activity).screenWidth/640.0;

        questList = null;

    }

    /**
     * Refreshes now before the base class asks the list view to rebind, so remaining times are
     * recomputed against the current clock after a page load or any outside refresh.
     */
    public void notifyDataSetChanged(){
        // 時間更新
        this.now = System.currentTimeMillis();
        super.notifyDataSetChanged();
    }

     /**
      * complete fixes which of questList's two lists the adapter exposes for its whole life; the
      * other list is never read.
      */
     public QuestListAdapter(Activity act, QuestListHandler handler, ImageCacheManager imageCacheManager, QuestM.QuestListActive questList ,boolean complete) {

        this.inflater        = LayoutInflater.from(act);
        this.handler         = handler;
        this.activity        = act;
        this.imageCacheManager = imageCacheManager;
        this.now             = System.currentTimeMillis();

        this.SCR_WIDTH  = PC_Variables.getDisplayMetrics(this.activity).screenWidth/640.0;

        this.isCompleteList = complete;
        this.questList = questList;
    }

    @Override
    public int getCount() {

        int cnt = 0;

        // Counts the list chosen by isCompleteList, including a trailing loader footer if one is
        // present; a null questList or list gives 0.
        if(!isCompleteList){
            if (this.questList != null && this.questList.activeList != null) {
                cnt = this.questList.activeList.size();
            }
        }
        else{
            if (this.questList != null && this.questList.completeList != null) {
                cnt = this.questList.completeList.size();
            }
        }

        return cnt;
    }

    @Override
    public Object getItem(int position) {

        Object obj = null;

        // Returns the entry at position in the chosen list, or null when questList or that list is
        // null.
        if(!isCompleteList){
            if (this.questList != null && this.questList.activeList != null) {
                obj = this.questList.activeList.get(position);
            }
        }
        else{
            if (this.questList != null && this.questList.completeList != null) {
                obj = this.questList.completeList.get(position);
            }
        }

        return obj;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not quest identifiers.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled views skip inflation and fitLayout, so base sizes are applied once per view.
        // Every visibility, color, size and text that differs between row kinds is set again on
        // each bind, because a recycled view may come from another kind.
        View v = convertView;

        if (v == null) {
            v = inflater.inflate(R.layout.itm_quest_list, null);
            fitLayout(v);
        }

        QuestM.Quest questMod = (QuestM.Quest) getItem(position);

        //余白用判定
        if(questMod.ui_loader){
            // A loader footer shows only the loading layout. The flag is checked and set in one
            // locked step, so if the footer is bound again before the response arrives, that bind
            // returns at once instead of starting a duplicate request.
            synchronized (this) {
                v.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
                v.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);
                if (isLoadingNextPage) {
                    return v;
                } else {
                    isLoadingNextPage = true;
                }
            }

            // Both branches send the same paging parameters: 20 rows from the stored rowno, in
            // desc order. They differ only in endpoint and in the list they refill.
            if(!isCompleteList) {
                // get next page
                QuestThread thread = new QuestThread("/rpc/quest/userquestlist");
                thread.addParam("rowcnt", 20);
                thread.addParam("rowno", questList.rowno);
                thread.addParam("order", "desc");
                thread.setCompleteListener(new PocketColonyCompleteListener() {
                    @Override
                    public void onCompleteAction(final JsonResultModel result) {
                        // The list is changed and announced on the UI thread, where getView runs.
                        QuestListAdapter.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (QuestListAdapter.this) {
                                    // Cleared before the list is changed, so the footer bound
                                    // after this refresh can start the next request.
                                    QuestListAdapter.this.isLoadingNextPage = false;
                                }

                                // Drops the last entry, which is the footer that started this
                                // request as long as the list has not changed since. On failure
                                // nothing is added back, so this list stops paging.
                                QuestListAdapter.this.questList.activeList.remove(QuestListAdapter.this.questList.activeList.size() - 1);

                                if (result.success) {
                                    final QuestM.QuestListActive relist = (QuestM.QuestListActive) result.getResultData();
                                    if (relist != null && relist.activeList != null) {
                                        // Rows found are appended, followed by a new footer when
                                        // the returned rowno is above 0. For example, rowno 40
                                        // adds a footer whose bind requests rows from 40, while
                                        // rowno 0 ends paging. An empty page adds nothing but
                                        // still stores rowno.
                                        if (relist.activeList.size() > 0) {
                                            QuestListAdapter.this.questList.activeList.addAll(relist.activeList);
                                            if (QuestListAdapter.this.questList != null && QuestListAdapter.this.questList.activeList != null && relist.rowno > 0) {
                                                QuestM.Quest nextPageFooter = new QuestM.Quest();
                                                nextPageFooter.ui_loader = true;
                                                QuestListAdapter.this.questList.activeList.add(nextPageFooter);
                                            }
                                        }
                                        QuestListAdapter.this.questList.rowno = relist.rowno;
                                    }
                                } else {
                                    // No dialog is raised on an activity that is already
                                    // finishing.
                                    if (!activity.isFinishing()) {
                                        activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                                    }
                                }
                                // Rebinds all rows and, through the override, refreshes now.
                                QuestListAdapter.this.notifyDataSetChanged();
                            }
                        });
                    }
                });
                thread.start();
            }else{
                QuestThread thread = new QuestThread("/rpc/quest/userquestlist/completed");
                thread.addParam("rowcnt", 20);
                thread.addParam("rowno", questList.rowno);
                thread.addParam("order", "desc");
                thread.setCompleteListener(new PocketColonyCompleteListener() {
                    @Override
                    public void onCompleteAction(final JsonResultModel result) {
                        QuestListAdapter.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (QuestListAdapter.this) {
                                    QuestListAdapter.this.isLoadingNextPage = false;
                                }

                                QuestListAdapter.this.questList.completeList.remove(QuestListAdapter.this.questList.completeList.size() - 1);

                                if (result.success) {
                                    // Unlike the active branch, a footer is appended whenever the
                                    // returned rowno is above 0, even after an empty page.
                                    final QuestM.QuestListActive relist = (QuestM.QuestListActive) result.getResultData();
                                    if (relist != null && relist.completeList != null) {
                                        QuestListAdapter.this.questList.completeList.addAll(relist.completeList);
                                        QuestListAdapter.this.questList.rowno = relist.rowno;
                                        if (QuestListAdapter.this.questList != null && QuestListAdapter.this.questList.completeList != null && relist.rowno > 0) {
                                            QuestM.Quest nextPageFooter = new QuestM.Quest();
                                            nextPageFooter.ui_loader = true;
                                            QuestListAdapter.this.questList.completeList.add(nextPageFooter);
                                        }
                                    }
                                } else {
                                    if (!activity.isFinishing()) {
                                        activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                                    }

                                }
                                QuestListAdapter.this.notifyDataSetChanged();
                            }
                        });
                    }
                });
                thread.start();
            }
        } else {

            // Regular rows undo the loader layout a recycled view may still show.
            v.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
            v.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);

            // NPCアイコン
            // An id with no resource gets the local thumbnail, like one naming another resource.
            if(ResourcesUtil.isNpcRectIcon(activity.getResources(), R.drawable.ico_npc_rect_00 + questMod.npcid)){
                ImageView imgBitmap;
                imgBitmap = (ImageView) v.findViewById(R.id.i_img_npc);
                // The icon resource is found by adding npcid to the first NPC icon id, which
                // relies on those drawables having consecutive ids.
                imgBitmap.setImageResource(R.drawable.ico_npc_rect_00 + questMod.npcid);
            }else{
                ImageView imgBitmap;
                imgBitmap = (ImageView) v.findViewById(R.id.i_img_npc);
                imageCacheManager.findFromLocal(PC_ItemFolderPolicy.getNpcThumbnailPathWithFileName(questMod.npcid), imgBitmap, false);
            }

            // The new badge is hidden for status "C" quests and for ones already read; status must
            // not be null here.
            if(questMod.status.equals("C") || questMod.read){
                v.findViewById(R.id.i_img_new).setVisibility(View.GONE);
            }else{
                v.findViewById(R.id.i_img_new).setVisibility(View.VISIBLE);
            }

            //難易度
            if(questMod.difficulty > 4){
                // Difficulties above 4 are written back into the model as 0, so the row shows
                // ico_rank_0 and later binds read 0. Values 0 to 4 pick one of five consecutive
                // rank drawables by offset.
                questMod.difficulty = 0;
            }
            ImageView imgBitmapDifficulty;
            imgBitmapDifficulty = (ImageView) v.findViewById(R.id.i_img_quest_difficulty);
            imgBitmapDifficulty.setBackgroundResource(R.drawable.ico_rank_0 + questMod.difficulty);

            // クエスト内容
            TextView txtBitmap;
            txtBitmap = (TextView) v.findViewById(R.id.i_txt_description);
            txtBitmap.setText(questMod.title);

            // Three cases pick the time strip. A quest not in status "C" with a deadline shows the
            // deadline and time left. A "C" quest with an updatetime shows when it was cleared.
            // Anything else hides the strip with INVISIBLE, which keeps its space in the row.
            if(!questMod.status.equals("C") && questMod.endtime > 0){

                //期限　クリアしていない時
                ll = (LinearLayout)v.findViewById(R.id.i_lay_time);
                ll.setVisibility(View.VISIBLE);
                ll.setBackgroundResource(R.drawable.bg_quest_period);
                // Resized on every bind, because a recycled row may carry the sizes from
                // fitLayoutClear.
                fitLayoutStart(v);

                //クリア日時の表記削除
                tv = (TextView)v.findViewById(R.id.i_txt_clear_time);
                // Hidden here because a recycled cleared row leaves this label visible.
                tv.setVisibility(View.GONE);

                // 期限
                tv = (TextView)v.findViewById(R.id.i_txt_time_till);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 18));
                // Color is set on every bind because the cleared case uses a different one.
                tv.setTextColor(Color.parseColor("#9b9b9b"));
                tv.setText(DateFormat.format(activity.getString(R.string.f_date_till), questMod.endtime));

                // 残り時間
                tv = (TextView)v.findViewById(R.id.i_txt_time_left);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 18));

                // Remaining time in whole minutes, split into hours and minutes. An endtime
                // 5,430,000 ms after now gives 90 minutes, shown as 1 and 30. Once endtime has
                // passed, both parts turn negative because integer division keeps the sign.
                long _lefttime = questMod.endtime - now;
                _lefttime = _lefttime/60000;
                int _la = (int) (_lefttime / 60);
                int _lb = (int) (_lefttime % 60);
                tv.setText(activity.getString(R.string.f_time_left, _la, _lb));

            }else if(questMod.status.equals("C") && questMod.updatetime > 0){

                //クリアした時間

                ll = (LinearLayout)v.findViewById(R.id.i_lay_time);
                ll.setVisibility(View.VISIBLE);
                ll.setBackgroundResource(R.drawable.bg_quest_cleartime);

                // クリア日時TextViewの表記
                tv = (TextView) v.findViewById(R.id.i_txt_clear_time);
                tv.setVisibility(View.VISIBLE);

                // Resizes the strip for the cleared layout, which fits the clear-time label beside
                // the date and time fields.
                fitLayoutClear(v);
                tv = (TextView)v.findViewById(R.id.i_txt_clear_time);
                tv.setVisibility(View.VISIBLE);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 18));
                tv.setText(activity.getString(R.string.l_clear_time));

                tv = (TextView)v.findViewById(R.id.i_txt_time_till);
                tv.setTextColor(Color.parseColor("#ffb3ab"));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 18));
                // The clear date goes in the till field and the hour and minute in the left field,
                // both from updatetime. These reuse the deadline case's views.
                tv.setText(DateFormat.format(activity.getString(R.string.f_date), questMod.updatetime));

                tv = (TextView)v.findViewById(R.id.i_txt_time_left);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 18));

                tv.setText(DateFormat.format(activity.getString(R.string.f_hour_min), questMod.updatetime));

            }else{
                //アクティブでCが無い場合
                v.findViewById(R.id.i_lay_time).setVisibility(View.INVISIBLE);
            }
        }

        return v;
    }

    /**
     * Applies the sizes shared by every row kind, once per inflated view. Both row bodies are 109
     * design units high, the NPC icon is 86 square and the new badge is 50 square, each multiplied
     * by SCR_WIDTH and truncated.
     */
    private void fitLayout(View v){

        // クエスト
        LayoutUtil.setHeight(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.i_lay_data), (int)(SCR_WIDTH*109));
        LayoutUtil.setHeight(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.i_lay_loading), (int)(SCR_WIDTH*109));
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.i_lay_thumbnail), (int)(SCR_WIDTH*20), NOP, NOP, NOP, (int)(SCR_WIDTH*100), NOP);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.i_img_npc), (int)(SCR_WIDTH*86), (int)(SCR_WIDTH*86));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.i_img_new), (int)(SCR_WIDTH*50), (int)(SCR_WIDTH*50));

        // クエスト詳細
        LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.i_lay_descp), (int)(SCR_WIDTH*56));
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.i_img_quest_difficulty), NOP, (int)(SCR_WIDTH*16), NOP, NOP, (int)(SCR_WIDTH*44), (int)(SCR_WIDTH*42));
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.i_txt_description), (int)(SCR_WIDTH*8), (int)(SCR_WIDTH*16), NOP, NOP, NOP, (int)(SCR_WIDTH*42));
        ((TextView)v.findViewById(R.id.i_txt_description)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 28));
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.btn_popup_yazirushi), NOP, NOP, (int)(SCR_WIDTH*12), NOP, (int)(SCR_WIDTH*23), (int)(SCR_WIDTH*36));

    }

    private void fitLayoutStart(View v){

        // Sizes the deadline strip at 338 by 38 design units, with its date and remaining-time
        // fields 138 and 157 wide.
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.i_lay_time), NOP, (int)(SCR_WIDTH*6), NOP, NOP, (int)(SCR_WIDTH*338), (int)(SCR_WIDTH*38));
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.i_txt_time_till), (int)(SCR_WIDTH*35), NOP, NOP, NOP, (int)(SCR_WIDTH*138), (int)(SCR_WIDTH*38));
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.i_txt_time_left), (int)(SCR_WIDTH*10), NOP, NOP, NOP, (int)(SCR_WIDTH*157), (int)(SCR_WIDTH*38));

    }

    private void fitLayoutClear(View v){

        // Sizes the cleared strip narrower, at 306 wide, split among a 95 label, a 115 date and a
        // 56 time field.
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.i_lay_time), NOP, (int)(SCR_WIDTH*6), NOP, NOP, (int)(SCR_WIDTH*306), (int)(SCR_WIDTH*38));
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.i_txt_clear_time), (int)(SCR_WIDTH*14), NOP, NOP, NOP, (int)(SCR_WIDTH*95), (int)(SCR_WIDTH*38));
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.i_txt_time_till), (int)(SCR_WIDTH*9), NOP, NOP, NOP, (int)(SCR_WIDTH*115), (int)(SCR_WIDTH*38));
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.i_txt_time_left), (int)(SCR_WIDTH*9), NOP, NOP, NOP, (int)(SCR_WIDTH*56), (int)(SCR_WIDTH*38));

    }

    /**
     * Set when a footer starts a request and cleared in that request's callback, always under the
     * adapter's monitor.
     */
    private boolean isLoadingNextPage;
    /**
     * Set only by the second constructor; decides which list every accessor reads and which
     * endpoint loads more.
     */
    private boolean isCompleteList = false;
}
