/*
 * Shows a scrollable list of medal groups, each row with a medal thumbnail, its name and a
 * formatted count. initList builds a hidden empty-state view, then fetchList runs a MedalThread
 * request; on success the result goes into medalGroup, the empty-state logo and text are revealed,
 * and a fresh MedalGroupAdapter reads medalGroup to build rows. On failure a notification dialog
 * is shown instead. Every size is a design-unit constant multiplied by mFactorSW, and the
 * layout-param and view fields are scratch slots that each fit method overwrites.
 */
package jp.elbeza.minime.activity.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.text.NumberFormat;

import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.medal.MedalGroupM.Medal;
import jp.elbeza.minime.service.medal.MedalGroupM.Medalist;
import jp.elbeza.minime.service.medal.MedalThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.view.CommonListBodyView;
import jp.elbeza.minime.view.ItemThumbView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

/**
 * Header, body and empty-view builders are called by the base list handler; only the header and
 * the list rows carry medal-specific layout.
 */
public class MedalGroupHandler extends AbstractBaseListUIHandler {
    public static final String MEDAL_GROUP = "MEDALGROUP";

    // ////////////////////////////////////////////////////////
    // Constant
    // ////////////////////////////////////////////////////////
    public static final double FONT_RATE = 0.039;

    // ////////////////////////////////////////////////////////
    // Member
    // ////////////////////////////////////////////////////////
    private Medalist medalGroup;
    /**
     * Set in initList before the request starts, so it is ready by the time the adapter asks for
     * row thumbnails.
     */
    private ImageCacheManager cacheManager;
    /**
     * Scratch holders reused by fitGetViewLayout and fitLayoutEmptyView; their values are only
     * meaningful inside the call that just set them.
     */
    private LayoutParams rllp;
    private android.widget.LinearLayout.LayoutParams lllp;
    private FrameLayout.LayoutParams listFllp;
    private TextView tv;
    /**
     * Kept as fields because the fetch callback makes these views visible long after
     * fitLayoutEmptyView found them.
     */
    private ImageView emptyLogo;
    private TextView emptyTxt;
    private LinearLayout ll;
    private RelativeLayout rl;
    private ImageView iv;
    /**
     * Design-unit sizes that are multiplied by mFactorSW before use.
     */
    private static final int DIVIDER_HEIGHT = 4;
    private static final int PADDING = 12;
    private static final int MESSAGE_PADDING = 40;
    private static final int MESSAGE_FONT = 26;
    private static final int IMAGE_EXPRESS = 215;
    private static final int MEDAL_CNT_IMAGE_WIDTH = 23;
    private static final int MEDAL_CNT_IMAGE_HEIGHT = 36;
    private static final int MEDAL_CNT_IMAGE_MARGIN = 20;
    private static final int MEDAL_CNT_TEXT_MARGIN = 17;

    // ////////////////////////////////////////////////////////
    // Methods
    // ////////////////////////////////////////////////////////

    @Override
    public Bitmap getTitleBitmap() {
        return null;
    }

    @Override
    public View getTop() {
        return null;
    }

    @Override
    public View getHeader() {
        // With a null parent, the inflated root gets no layout params from the XML; only the
        // children's params are adjusted below.
        LinearLayout header = (LinearLayout) LayoutInflater.from(getBaseContext())
                .inflate(R.layout.hdr_metal_list, null);

        FrameLayout fl = (FrameLayout) header.findViewById(R.id.i_lay_title);
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
        // With mFactorSW 1.5 the title strip is 183 px tall.
        lllp.height = (int) (122 * mFactorSW);
        fl.setLayoutParams(lllp);

        BitmapDrawable img = (BitmapDrawable) this.getResources().getDrawable(
                R.drawable.bgi_title_metal_list);

        // The image view is sized from the drawable's own bitmap, so it is looked up and sized
        // only when the drawable loaded.
        if (img != null) {

            ImageView iv = (ImageView) header.findViewById(R.id.metal_header_title);
            iv.setImageDrawable(img);

            Bitmap bmp = img.getBitmap();
            int height = bmp.getHeight();
            int width = bmp.getWidth();

            // Uses the bitmap's pixel width and height scaled by mFactorSW, keeping the title art
            // at its native aspect ratio.
            LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, iv,
                    LayoutUtil.NONE_PARAM, (int) (10 * mFactorSW), (int) (width * mFactorSW),
                    (int) (height * mFactorSW));
        }
        Button btn = (Button) header.findViewById(R.id.i_btn_close_all);
        FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        fllp.width = (int) (72 * mFactorSW);
        fllp.height = (int) (78 * mFactorSW);
        // Left margin 552 plus width 72 puts the close button's right edge at 624 design units.
        fllp.leftMargin = (int) (552 * mFactorSW);
        fllp.topMargin = (int) (10 * mFactorSW);
        btn.setLayoutParams(fllp);
        return header;
    }

    @Override
    public View getBody(View list) {
        CommonListBodyView body = new CommonListBodyView(getActivity(), ListId.MEDALGROUP_LIST,
                mRmpManager);

        // With no list the body is returned empty.
        if (list != null) {
            ((ListView) list).setSelector(new ColorDrawable(Color.TRANSPARENT));
            ((ListView) list).setDivider(this.getResources().getDrawable(
                    R.drawable.divider_pop_list));
            ((ListView) list).setDividerHeight((int) (DIVIDER_HEIGHT * mFactorSW));

            /*Layout Real List*/
            listFllp = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT);
            // Side margins are PADDING × 2.25 = 27 units; with mFactorSW 1.5 they become 40 px,
            // the top 19 px and the bottom 73 px after truncation.
            listFllp.setMargins(
                    (int) (PADDING * 2.25 * mFactorSW),
                    (int) (13 * mFactorSW),
                    (int) (PADDING * 2.25 * mFactorSW),
                    (int) (49 * mFactorSW));

            body.addView(list, listFllp);
        }
        return body;
    }

    @Override
    public View getFooter() {
        return null;
    }

    @Override
    public View getBottom() {
        return null;
    }

    @Override
    public void initList(ListView list, Bundle args) {
        cacheManager = ImageCacheManager.getInstance(getActivity());

        // Opaque ARGB colour; the leading FF is full alpha.
        setBackgroundColor(0xFFFFE383);

        RelativeLayout empty = (RelativeLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.emp_icon_text,
                null);
        empty.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // Starts GONE; ListView.setEmptyView toggles it once an adapter reports zero rows.
        empty.setVisibility(View.GONE);
        this.fitLayoutEmptyView(empty);

        ((ViewGroup) list.getParent()).addView(empty);
        list.setEmptyView(empty);

        // Must run after fitLayoutEmptyView, because the success callback dereferences emptyLogo
        // and emptyTxt.
        fetchList();
    }

    @Override
    public void finalizeScreen() {
    }

    @Override
    public boolean handleButtons(View button) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... args) {
    }

    private void fetchList() {
        MedalThread thread = new MedalThread("/rpc/medal/v3/medallist");
        thread.setCompleteListener(new PocketColonyCompleteListener() {

            @Override
            public void onCompleteAction(JsonResultModel result) {
                if (result.success == true) {
                    // Stored before the UI runnable is posted, so the new adapter's getCount
                    // already sees the data.
                    medalGroup = (Medalist) result.getResultData();
                    runOnUiThread(new Runnable() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void run() {
                            // The empty-state children stay INVISIBLE until a successful load, so
                            // an empty result shows the message but loading and failure do not.
                            emptyLogo.setVisibility(View.VISIBLE);
                            emptyTxt.setVisibility(View.VISIBLE);
                            // A new adapter is installed on each successful fetch; it holds no
                            // data of its own and reads medalGroup directly.
                            setNewListData(new MedalGroupAdapter());
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // On failure medalGroup is left unchanged, no adapter is set, and the
                            // dialog gets an empty title with a message built from the result.
                            showDialog(
                                    AbstractCommonDialog.DID_NOTIFICATION,
                                    NotificationDialog.makeBundle("",
                                            ErrorMessageUtil.makeErrorMessage(result)));
                        }
                    });
                }

                // Reached on both success and failure, so the spinner is always dismissed.
                showLoading(false, null);
            }
        });
        thread.start();

        // Turned on after the thread has started; the callback above turns it off.
        showLoading(true, "");
    }

    public class MedalGroupAdapter extends BaseAdapter {

        private LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            // Missing data counts as zero rows, which lets the list show its empty view.
            return (medalGroup != null && medalGroup.data != null) ? medalGroup.data.size() : 0;
        }

        @Override
        public Medal getItem(int position) {
            return (medalGroup != null && medalGroup.data != null) ? medalGroup.data.get(position)
                    : null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; with no data every id is 0.
            return (medalGroup != null && medalGroup.data != null) ? position : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Medal item = getItem(position);
            // Layout fitting runs only for freshly inflated rows; recycled rows keep the sizes
            // they already got.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.itm_medalgroup, parent, false);

                fitGetViewLayout(convertView);
            }

            ItemThumbView thumb = (ItemThumbView) convertView.findViewById(R.id.ivmedal);
            // The thumbnail is looked up by a path derived from the medal id and written into the
            // thumb view's inner ImageView.
            cacheManager.findFromLocal(PC_ItemFolderPolicy.questMedalImageWithId(item.medalid),
                    thumb.getThumbImageView(), true, true, 0, 0);

            ((TextView) convertView.findViewById(R.id.tvmedal)).setText(item.name);

            ((TextView) convertView.findViewById(R.id.tvmedalcnt))
                    .setText(NumberFormat.getInstance().format(item.userCnt));

            // The count is formatted with the default locale's grouping, e.g. 12345 becomes
            // "12,345" in a US locale.
            return convertView;
        }

    }

    /**
     * Scales every sized child of one row; it is called once per inflated row from getView.
     */
    void fitGetViewLayout(View convertView) {
        // Row height
        ViewGroup.LayoutParams lp = convertView.getLayoutParams();
        // With mFactorSW 1.5 each row is 180 px tall.
        lp.height = (int) (120 * mFactorSW);
        convertView.setLayoutParams(lp);

        // fit size item
        rl = (RelativeLayout) convertView.findViewById(R.id.rel_ivmedal);
        lllp = (LinearLayout.LayoutParams) rl.getLayoutParams();
        lllp.width = (int) (110 * mFactorSW);
        // Left margin is PADDING + 3 = 15 units; top and bottom margins are PADDING − 9 = 3 units.
        lllp.leftMargin = (int) ((PADDING + 3) * mFactorSW);
        lllp.topMargin = (int) ((PADDING - 9) * mFactorSW);
        lllp.bottomMargin = (int) ((PADDING - 9) * mFactorSW);
        rl.setLayoutParams(lllp);

        // fit size medal detail
        rl = (RelativeLayout) convertView.findViewById(R.id.ivmedal_detail);
        lllp = (LinearLayout.LayoutParams) rl.getLayoutParams();
        lllp.leftMargin = (int) ((PADDING + 4) * mFactorSW);
        rl.setLayoutParams(lllp);

        TextView tvmedal = (TextView) convertView.findViewById(R.id.tvmedal);
        rllp = (LayoutParams) tvmedal.getLayoutParams();
        rllp.setMargins(0, (int) (PADDING * mFactorSW), 0, 0);
        tvmedal.setLayoutParams(rllp);
        // Pixel units are used so the text follows mFactorSW rather than the system font scale.
        tvmedal.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));
        // LinearLayout Medal counts
        ll = (LinearLayout) convertView.findViewById(R.id.tvmedal_medal_count_bg);
        rllp = (LayoutParams) ll.getLayoutParams();
        rllp.width = (int) (208 * mFactorSW);
        rllp.height = (int) (38 * mFactorSW);
        // A 60-unit top margin places the count strip below the medal name, which sits 12 units
        // from the top.
        rllp.setMargins(0, (int) (60 * mFactorSW), 0, 0);
        ll.setLayoutParams(rllp);

        iv = (ImageView) convertView.findViewById(R.id.icon_gold_total);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (22 * mFactorSW);
        lllp.height = (int) (23 * mFactorSW);
        lllp.setMargins((int) ((PADDING - 5) * mFactorSW), 0, 0, 0);
        iv.setLayoutParams(lllp);
        // medal count label
        tv = (TextView)convertView.findViewById(R.id.tvmedal_count_text);
        lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
        lllp.setMargins((int) (2 * mFactorSW), 0, 0, 0);
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (18 * mFactorSW));

        // TEXT VIEW
        TextView tvmedalcnt = (TextView) convertView.findViewById(R.id.tvmedalcnt);
        lllp = (LinearLayout.LayoutParams)tvmedalcnt.getLayoutParams();
        lllp.setMargins(0, 0, (int) (MEDAL_CNT_TEXT_MARGIN * mFactorSW), 0);
        tvmedalcnt.setLayoutParams(lllp);
        tvmedalcnt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * mFactorSW));

        // TEXT VIEW MAI
        tv = (TextView)convertView.findViewById(R.id.tvmedalcnt_mai);
        lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
        lllp.width = (int) (23 * mFactorSW);
        lllp.setMargins(0, 0, (int) (10 * mFactorSW), 0);
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (18 * mFactorSW));

        // arrow image
        iv = (ImageView) convertView.findViewById(R.id.btn_popup_yazirushi);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (MEDAL_CNT_IMAGE_WIDTH * mFactorSW);
        lllp.height = (int) (MEDAL_CNT_IMAGE_HEIGHT * mFactorSW);
        lllp.setMargins(0, 0, (int) (MEDAL_CNT_IMAGE_MARGIN * mFactorSW), 0);
        iv.setLayoutParams(lllp);
        // The arrow is sized like the other children but then removed from layout, so it takes no
        // space.
        iv.setVisibility(View.GONE);

    }

    /**
     * Sizes the empty-state logo and message and stores them in emptyLogo and emptyTxt for the
     * fetch callback.
     */
    void fitLayoutEmptyView(View empty) {
        // img_cryingboy
        emptyLogo = (ImageView) empty.findViewById(R.id.img_cryingboy);
        lllp = (LinearLayout.LayoutParams) emptyLogo.getLayoutParams();
        lllp.width = (int) (IMAGE_EXPRESS * mFactorSW);
        lllp.height = (int) (216 * mFactorSW);
        emptyLogo.setLayoutParams(lllp);
        // INVISIBLE rather than GONE keeps the logo's space reserved, so the layout does not shift
        // when the callback reveals it.
        emptyLogo.setVisibility(View.INVISIBLE);

        // i_txt_message
        emptyTxt = (TextView) empty.findViewById(R.id.i_txt_message);
        lllp = (LinearLayout.LayoutParams) emptyTxt.getLayoutParams();
        lllp.setMargins((int) (MESSAGE_PADDING * mFactorSW), (int) (MESSAGE_PADDING * mFactorSW),
                (int) (MESSAGE_PADDING * mFactorSW), 0);
        emptyTxt.setLayoutParams(lllp);
        // 26 units of text become 39 px at mFactorSW 1.5.
        emptyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MESSAGE_FONT * mFactorSW));
        emptyTxt.setText(R.string.i_list_emp_medal_group);

        // Hidden until the first successful load, as with emptyLogo.
        emptyTxt.setVisibility(View.INVISIBLE);
    }

}
