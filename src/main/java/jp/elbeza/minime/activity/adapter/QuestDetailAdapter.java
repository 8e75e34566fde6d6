/*
 * Builds the rows of a list for one quest's details, showing either its conditions or its rewards,
 * depending on a flag fixed at construction. getCount and getItem read the chosen list from the
 * quest data and give 0 or null when the data or the list is missing. getView inflates a row only
 * when no recycled view is passed, sizes it once through fitLayout, then fills it from the
 * condition or reward at that position. Sizes are given in units of a 640-pixel-wide design and
 * multiplied by the screen's width ratio.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.service.quest.QuestM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.view.ItemThumbView;

public class QuestDetailAdapter extends BaseAdapter {

    /**
     * These are scratch references that fitLayout overwrites on each call, and nothing reads them
     * afterwards; getView declares its own local tv, which hides this field.
     */
    private LinearLayout ll;
    private LinearLayout.LayoutParams lllp;
    private FrameLayout.LayoutParams fllp;
    private RelativeLayout rl;
    private TextView tv;


    /**
     * Holds the ratio of screen width to 640, not a width: a 1080-pixel screen gives 1.6875, so
     * the 142-unit row height becomes 239 pixels.
     */
    private double SCR_WIDTH = 0;
    private LayoutInflater inflater;
    private Activity activity;


    private QuestM.QuestDetail questData;
    /**
     * Each of getCount, getItem and getView branches on this, so one adapter never mixes the two
     * kinds of row.
     */
    private boolean isCondition; //condition Reward区別フラグ
    private ImageCacheManager imageCacheManager;



    public QuestDetailAdapter(Activity activity, QuestM.QuestDetail questData, boolean isCondition, ImageCacheManager imageCacheManager) {
        inflater = LayoutInflater.from(activity.getBaseContext());
        this.activity = activity;
        this.questData = questData;
        this.isCondition = isCondition;
        this.imageCacheManager = imageCacheManager;

        // Dividing by 640.0 keeps the division in floating point; integer division would collapse
        // the ratio to 0 or 1.
        SCR_WIDTH = PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0;
    }


    @Override
    public int getCount() {

        // Stays 0 when the quest data or the chosen list is null, so the list shows no rows
        // instead of failing.
        int rst = 0;

        if(questData != null) {
            if (isCondition ) {

                if (questData.conditionList != null) {
                    rst = questData.conditionList.size();
                }

            } else { //isReward
                if (questData.rewardList != null) {
                    rst = questData.rewardList.size();
                }
            }
        }

        return rst;

    }


    @Override
    public Object getItem(int position) {

        Object rst = null;

        if(questData != null) {
            if (isCondition) {

                if (questData.conditionList != null) {
                    rst = questData.conditionList.get(position);
                }

            } else { //isReward
                if (questData.rewardList != null) {
                    rst = questData.rewardList.get(position);
                }

            }
        }

        return rst;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place in the list and not the
        // item itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // fitLayout runs only on a newly inflated row, because a recycled view already carries the
        // scaled sizes.
        if (view == null) {
            view = inflater.inflate(R.layout.itm_quest_detail, null);
            fitLayout(view);
        }


        // Unlike getCount, this branch does not check for null, so it relies on being called only
        // for positions below a positive count.
        if (isCondition) {
            QuestM.condition condi_data = questData.conditionList.get(position);
            //medal画像
            String fname = null;

            // The action type picks the image: ME and MG use actionCmd, while AC and AT use cid.
            // Any other type leaves fname null and falls back to the blank thumbnail.
            if (condi_data.actionType.equals("ME")) {
                fname = PC_ItemFolderPolicy.questMedalImageWithId(condi_data.actionCmd);
            } else if (condi_data.actionType.equals("MG")) {
                fname = PC_ItemFolderPolicy.questMedalGroupImageWithId(condi_data.actionCmd);
            } else if (condi_data.actionType.equals("AC")) {
                fname = PC_ItemFolderPolicy.questClearImageWithId(condi_data.cid);

            } else if (condi_data.actionType.equals("AT")) {
                fname = PC_ItemFolderPolicy.questAttributeImageWithId(condi_data.cid);

            }

            // Both branches set an image, so a recycled row never keeps the previous row's medal.
            if(fname != null) {
                ItemThumbView thumb = (ItemThumbView)view.findViewById(R.id.ivmedal);
                imageCacheManager.findFromLocal(fname, thumb.getThumbImageView(), true, true, 0, 0);
            } else {
                ItemThumbView thumb = (ItemThumbView)view.findViewById(R.id.ivmedal);
                imageCacheManager.findFromLocal("blank_item_thumb", thumb.getThumbImageView(), true, true, 0, 0);
            }
            //メインバナー


            TextView tv = null;
            tv = (TextView)view.findViewById(R.id.i_txt_main_todo);
            tv.setText(condi_data.text);
            tv = (TextView)view.findViewById(R.id.i_txt_count);
            // Shows progress as done over total; for example, ucnt 3 and tcnt 5 give "3/5".
            tv.setText(condi_data.ucnt + "/" + condi_data.tcnt);

            // A quest with status C shows the clear tag on every condition; otherwise each
            // condition's cfg decides. Every path sets the visibility, which resets recycled rows.
            if(questData.status.equals("C")) {
                view.findViewById(R.id.i_img_tag_clear).setVisibility(View.VISIBLE);
            } else {
                if(condi_data.cfg) {
                    view.findViewById(R.id.i_img_tag_clear).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.i_img_tag_clear).setVisibility(View.GONE);
                }
            }

            ImageButton hintBtn = (ImageButton)view.findViewById(R.id.i_btn_quest_hint);
            // The row's index is kept as the button's tag, so a click on the hint can be matched
            // to its condition.
            hintBtn.setTag(position);


        } else { //reward

            QuestM.reward reward_data = questData.rewardList.get(position);

            String image_name = null;
            String name = null;
            // Joins number and type with an underscore, so itemNo 12 and itemType 3 give "12_3";
            // only the planet and item branches use it.
            String fname = reward_data.itemNo + "_" + reward_data.itemType;
            ItemThumbView thumb = (ItemThumbView)view.findViewById(R.id.ivmedal);

            // Types F, R, P, A, M and G resolve an image path, while D, S and C set a bundled
            // drawable and count text instead. An unknown type leaves both null, which gives the
            // blank thumbnail and "×value".
            if(reward_data.type.equals("F") || reward_data.type.equals("R")) { //foot or roommsg

                image_name = PC_ItemFolderPolicy.objectImagePathWithName(reward_data.itemNo, reward_data.itemType);

            } else if (reward_data.type.equals("P")) {  //planet

                image_name = PC_ItemFolderPolicy.planetImagePathWithName(fname);

            } else if (reward_data.type.equals("A")) {  //item

                image_name = PC_ItemFolderPolicy.itemImagePathWithName(fname);

            } else if (reward_data.type.equals("D")) {  //donation

                // Joins the amount and the name; for example, value 100 and itemName "pt" give
                // "100pt".
                name = reward_data.value + reward_data.itemName;

                thumb.setResourceView(R.drawable.ico_reward_dona);

            } else if (reward_data.type.equals("S")) {  //マンプクポイント
                name = "";
                thumb.setResourceView(R.drawable.ico_reward_manpuku);

            } else if (reward_data.type.equals("M")) {  //medal


                image_name =  PC_ItemFolderPolicy.questMedalImageWithId("" + reward_data.rule1);

            } else if (reward_data.type.equals("G")) {  //gacha ticket


                image_name = PC_ItemFolderPolicy.questGachaTicketImageWithId(reward_data.itemNo);

            }

            else if (reward_data.type.equals("C")) {  //cook point

                // The cook-point count comes from rule2, formatted into the string resource,
                // rather than from value.
                name = activity.getString(R.string.l_quset_receive_cook_point,reward_data.rule2);
                thumb.setResourceView(R.drawable.ico_reward_cookpt);

            }

            // Clearing the drawable and its size stops a recycled row from showing an icon set
            // earlier by the D, S or C branches over the loaded image.
            if(image_name != null) {
                imageCacheManager.findFromLocal(image_name, thumb.getThumbImageView(), true, true, 0, 0);
                thumb.setResourceView(0);
                thumb.setResourceSize(0,0);
            } else {

                // Uses the same 640-based ratio as SCR_WIDTH, so at 1.6875 the 110-unit icon
                // becomes 185 pixels square.
                double x_rate = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
                int w = (int)(110 * x_rate);
                int h = (int)(110 * x_rate);

                thumb.setResourceSize(w,h);

                imageCacheManager.findFromLocal("blank_item_thumb", thumb.getThumbImageView(), true, true, 0, 0);

            }

            TextView tv = null;
            tv = (TextView)view.findViewById(R.id.i_txt_main_todo);
            tv.setText(reward_data.itemName);

            tv = (TextView)view.findViewById(R.id.i_txt_count);
            if(name != null) {
                tv.setText(name);
            } else {
                // With no special text, the count shows a multiplier; for example, value 2 gives
                // "×2".
                tv.setText("×" + reward_data.value);
            }

            // Reward rows have no hint or clear state, so both views are hidden.
            view.findViewById(R.id.i_btn_quest_hint).setVisibility(View.GONE);
            view.findViewById(R.id.i_img_tag_clear).setVisibility(View.GONE);

        }

        return view;

    }

    /**
     * Converts the row's design units into pixels for the background height, the icon box, both
     * texts, the clear tag and the hint button. Each cast assumes a certain parent type in the
     * layout file: a FrameLayout for the background and LinearLayouts for the rest. Changing that
     * nesting would make these casts throw.
     */
    private void fitLayout(View parentView) {
        ll = (LinearLayout) (parentView.findViewById(R.id.bg_img_quest_item));
        fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        fllp.height = (int) (SCR_WIDTH * 142);
        ll.setLayoutParams(fllp);

        rl = (RelativeLayout) parentView.findViewById(R.id.rel_ivmedal);
        lllp = (LinearLayout.LayoutParams) rl.getLayoutParams();
        lllp.width = (int) (SCR_WIDTH * 110);
        lllp.height = (int) (SCR_WIDTH * 114);
        lllp.leftMargin = (int) (SCR_WIDTH * 20);
        lllp.topMargin = (int) (SCR_WIDTH * 10);
        lllp.bottomMargin = (int) (SCR_WIDTH * 18);
        rl.setLayoutParams(lllp);

        tv = (TextView) parentView.findViewById(R.id.i_txt_main_todo);
        lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lllp.leftMargin =  (int)(SCR_WIDTH * 13);
        lllp.topMargin =  (int)(SCR_WIDTH * 7);
        tv.setLayoutParams(lllp);
        // Setting the size in raw pixels makes the text scale with screen width, like the other
        // 640-unit sizes, rather than with sp units.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 28));

        ImageView i_img_tag_clear = (ImageView) parentView.findViewById(R.id.i_img_tag_clear);
        lllp = (LinearLayout.LayoutParams) i_img_tag_clear.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH * 60);
        lllp.height = (int)(SCR_WIDTH * 30);
        lllp.topMargin =  (int)(SCR_WIDTH * 12);
        lllp.leftMargin =  (int)(SCR_WIDTH * 13);
        i_img_tag_clear.setLayoutParams(lllp);

        tv = (TextView) parentView.findViewById(R.id.i_txt_count);
        lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lllp.leftMargin =  (int)(SCR_WIDTH * 13);
        tv.setLayoutParams(lllp);
        // The count text is drawn larger than the main text, 34 against 28 units.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 34));

        ImageButton ib = (ImageButton) parentView.findViewById(R.id.i_btn_quest_hint);
        lllp = (LinearLayout.LayoutParams) ib.getLayoutParams();
        lllp.width = (int) (SCR_WIDTH * 64);
        lllp.height = (int) (SCR_WIDTH * 70);
        lllp.rightMargin =  (int)(SCR_WIDTH * 10);
        lllp.topMargin =  (int)(SCR_WIDTH * 8);
        ib.setLayoutParams(lllp);


    }







}
