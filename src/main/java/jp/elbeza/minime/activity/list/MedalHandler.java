/*
 * Builds a list screen that shows the medals of one medal group, with a header naming the group
 * and a footer showing the group's user count. The base list handler obtains the header, body and
 * footer views from this class and calls initList with the screen's extras. initList looks up text
 * views by id in the already attached header and footer, fills them from the serialized group, and
 * then starts a background request for the group's medals. When the request ends, the result is
 * stored in a field and a new MedalAdapter is installed on the UI thread, or an error dialog is
 * shown. Every size is a design value multiplied by mFactorSW, so the layout scales with the
 * screen width.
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
import android.widget.TextView;

import java.text.NumberFormat;

import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.medal.MedalGroupM;
import jp.elbeza.minime.service.medal.MedalThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.view.CommonListBodyView;
import jp.elbeza.minime.view.ItemThumbView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

public class MedalHandler extends AbstractBaseListUIHandler
{
    public  static final double    FONT_RATE                          = 0.039;

    /**
     * Set in initList. The adapter uses it to load each row's medal image, so it must be ready
     * before any row is drawn.
     */
    private ImageCacheManager      cacheManager;

    /**
     * Written in the request callback and read by MedalAdapter. It stays null until a request
     * succeeds, and the adapter treats null as an empty list.
     */
    private MedalGroupM.Medalist   medals;
    /**
     * Read from the extras under "MEDALGROUP". It supplies the header name, the footer count and
     * the id sent with the medal request.
     */
    private MedalGroupM.MedalGroup medalGroup;

    /**
     * Scratch fields reused by getHeader, getFooter and getView. Each one is reassigned right
     * before use, so it holds only the view or params looked up most recently and carries no state
     * between calls.
     */
    private FrameLayout.LayoutParams fllp;
    /**
     * Layout params for the list inside the body container, built in getBody.
     */
    private FrameLayout.LayoutParams listFllp;
    private LinearLayout.LayoutParams         lllp;
    private RelativeLayout.LayoutParams rllp;

    private FrameLayout fl;
    private LinearLayout ll;
    private RelativeLayout rl;
    private ImageView iv;
    private TextView tv;
    private Button btn;
    private ListView lv;

    public MedalHandler()
    {
    }

    /**
     * No title bitmap is supplied. getTop and getBottom likewise return null.
     */
    @Override
    public Bitmap getTitleBitmap()
    {
        return null;
    }

    @Override
    public View getTop()
    {
        return null;
    }

    @Override
    public View getBottom()
    {
        return null;
    }

    /**
     * Inflates the header layout and sizes each piece from design pixels. With an mFactorSW of
     * 1.5, for example, the 122 title height becomes 183 px. The int casts truncate, so 70 × 1.5
     * gives 105 and 22 × 1.3 gives 28.
     */
    @Override
    public View getHeader()
    {
        LinearLayout hdr = (LinearLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_medal_header, null);

        fl = (FrameLayout)hdr.findViewById(R.id.i_lay_title);
        lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
        lllp.height = (int)(122.0 * mFactorSW);
        fl.setLayoutParams(lllp);


        // The title image is sized from its own bitmap's pixel size times the factor. A 300×60
        // bitmap at factor 2 becomes 600×120, placed 10 scaled pixels from the top. The first
        // position argument is passed as LayoutUtil.NONE_PARAM.
        BitmapDrawable drawable = (BitmapDrawable)getResources().getDrawable(R.drawable.bgi_title_metal_list);
        if(drawable != null){
        	iv = (ImageView)hdr.findViewById(R.id.metal_header_title);
        	iv.setImageDrawable(drawable);
            Bitmap bmp = drawable.getBitmap();
            final int height = bmp.getHeight();
            final int width = bmp.getWidth();

            LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, iv, LayoutUtil.NONE_PARAM, (int)(10.0 * mFactorSW), (int)(width * mFactorSW), (int)(height * mFactorSW));

        }

        // Back button. handleButtons matches this id to leave the screen.
        btn = (Button)hdr.findViewById(R.id.i_btn_backe);
        fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
        fllp.width = (int)(70.0 * mFactorSW);
        fllp.height = (int)(74.0 * mFactorSW);
        fllp.leftMargin = (int)(18.0 * mFactorSW);
        fllp.topMargin = (int)(10.0 * mFactorSW);
        btn.setLayoutParams(fllp);

        // Second button, placed at x 552 on the same top line as the back button.
        btn = (Button)hdr.findViewById(R.id.i_btn_close_all);
        fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
        fllp.width = (int)(72.0 * mFactorSW);
        fllp.height = (int)(78.0 * mFactorSW);
        fllp.leftMargin = (int)(552.0 * mFactorSW);
        fllp.topMargin = (int)(10.0 * mFactorSW);
        btn.setLayoutParams(fllp);



        // The popup frame is 97 tall and inset 15 on each side. The nine-piece border pieces that
        // follow are sized inside it.
        ll = (LinearLayout)hdr.findViewById(R.id.bg_popuplist);
        fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        fllp.height = (int)(97.0 * mFactorSW);
        fllp.setMargins((int)(15.0 * mFactorSW), 0, (int)(15.0 * mFactorSW), 0);
        ll.setLayoutParams(fllp);


        // Corner pieces are fixed at 22×22. The middle top piece gets only a height, and the side
        // pieces only a width, so the layout sets their other dimension.
        iv = (ImageView)hdr.findViewById(R.id.bg_popuplist_lt);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int)(22.0 * mFactorSW);
        lllp.height = (int)(22.0 * mFactorSW);
        iv.setLayoutParams(lllp);

        iv = (ImageView)hdr.findViewById(R.id.bg_popuplist_mt);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.height = (int)(22.0 * mFactorSW);
        iv.setLayoutParams(lllp);

        iv = (ImageView)hdr.findViewById(R.id.bg_popuplist_rt);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int)(22.0 * mFactorSW);
        lllp.height = (int)(22.0 * mFactorSW);
        iv.setLayoutParams(lllp);

        iv = (ImageView)hdr.findViewById(R.id.bg_popuplist_ml);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int)(22.0 * mFactorSW);
        iv.setLayoutParams(lllp);

        iv = (ImageView)hdr.findViewById(R.id.bg_popuplist_mr);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int)(22.0 * mFactorSW);
        iv.setLayoutParams(lllp);

        // Category plate, 560×68 at (40, 25). The group name text below shares its top and height
        // but starts at x 61, so the text begins 21 scaled pixels inside the plate.
        iv = (ImageView)hdr.findViewById(R.id.bg_popuplit_category);
        fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
        fllp.width = (int)(560.0 * mFactorSW);
        fllp.height = (int)(68.0 * mFactorSW);
        fllp.leftMargin = (int)(40.0 * mFactorSW);
        fllp.topMargin = (int)(25.0 * mFactorSW);
        iv.setLayoutParams(fllp);

        tv = (TextView)hdr.findViewById(R.id.tvmedalname);
        fllp = (FrameLayout.LayoutParams)tv.getLayoutParams();
        fllp.width = (int)(520.0 * mFactorSW);
        fllp.height = (int)(68.0 * mFactorSW);
        fllp.leftMargin = (int)(61.0 * mFactorSW);
        fllp.topMargin = (int)(25.0 * mFactorSW);
        tv.setLayoutParams(fllp);
        // COMPLEX_UNIT_PX makes the size raw pixels, so text scales with mFactorSW the same way
        // the views do.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(34.0 * mFactorSW));


        return hdr;
    }

    /**
     * Wraps the list view passed in by the base handler in a CommonListBodyView with its top and
     * bottom backgrounds hidden. If no view is passed, the container is returned empty.
     */
    @Override
    public View getBody(View view)
    {
        CommonListBodyView body = new CommonListBodyView(getActivity(), ListId.MEDAL_LIST, mRmpManager);
        body.setBgTopVisibility(View.GONE);
        body.setBgBottomVisibility(View.GONE);

        if(view != null){
            lv = (ListView)view;
            // A transparent selector removes the pressed-row highlight. Rows are split by a
            // drawable divider 4 scaled pixels tall.
            lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			lv.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
			lv.setDividerHeight((int)(4.0 * mFactorSW));

			listFllp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
												  LinearLayout.LayoutParams.FILL_PARENT,
												  Gravity.TOP|Gravity.LEFT);
			// Margins of 27 left and right, 13 top and 49 bottom keep the list inside the drawn
			// frame.
			listFllp.setMargins((int)(27 * mFactorSW), (int)(13 * mFactorSW), (int)(27 * mFactorSW), (int)(49 * mFactorSW));
			body.addView(view, listFllp);
        }

        return body;
    }

    /**
     * Inflates the footer and sizes it like the header's frame. It uses a 114-tall container,
     * 46-tall bottom border pieces and a 208×38 count badge at (375, 17).
     */
    @Override
    public View getFooter()
    {
        LinearLayout ftr = (LinearLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_medal_footer, null);

        fl = (FrameLayout)ftr.findViewById(R.id.bg_popuplist_footer_frame);
        lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
        lllp.height = (int)(114.0 * mFactorSW);
        fl.setLayoutParams(lllp);

        ll = (LinearLayout)ftr.findViewById(R.id.bg_popuplist_footer);
        fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        fllp.setMargins((int)(15.0 * mFactorSW), 0, (int)(15.0 * mFactorSW), (int)(15.0 * mFactorSW));
        ll.setLayoutParams(fllp);


        ll = (LinearLayout)ftr.findViewById(R.id.tvmedal_medal_count_bg);
        fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        fllp.width = (int)(208.0 * mFactorSW);
        fllp.height = (int)(38.0 * mFactorSW);
        fllp.setMargins((int)(375.0 * mFactorSW), (int)(17.0 * mFactorSW), 0, 0);
        ll.setLayoutParams(fllp);

        iv = (ImageView)ftr.findViewById(R.id.bg_popuplist_ml);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int)(22.0 * mFactorSW);
        iv.setLayoutParams(lllp);

        iv = (ImageView)ftr.findViewById(R.id.bg_popuplist_mr);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int)(22.0 * mFactorSW);
        iv.setLayoutParams(lllp);

        iv = (ImageView)ftr.findViewById(R.id.bg_popuplist_lb);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int)(22.0 * mFactorSW);
        lllp.height = (int)(46.0 * mFactorSW);
        iv.setLayoutParams(lllp);

        iv = (ImageView)ftr.findViewById(R.id.bg_popuplist_mb);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.height = (int)(46.0 * mFactorSW);
        iv.setLayoutParams(lllp);

        iv = (ImageView)ftr.findViewById(R.id.bg_popuplist_rb);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int)(22.0 * mFactorSW);
        lllp.height = (int)(46.0 * mFactorSW);
        iv.setLayoutParams(lllp);

        // The gold icon, label, count and unit text use the same sizes as the badge in each row,
        // so the footer total lines up with the row counts.
        iv = (ImageView)ftr.findViewById(R.id.icon_gold_total);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int)(22.0 * mFactorSW);
        lllp.height = (int)(23.0 * mFactorSW);
        lllp.setMargins((int)(7.0 * mFactorSW), 0, 0, 0);
        iv.setLayoutParams(lllp);

        tv = (TextView)ftr.findViewById(R.id.tvmedal_count_text);
        lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
        lllp.setMargins((int)(2.0 * mFactorSW), 0, 0, 0);
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18.0 * mFactorSW));

        tv = (TextView)ftr.findViewById(R.id.tvmedalcnt);
        lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
        lllp.setMargins(0, 0, (int)(17.0 * mFactorSW), 0);
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20.0 * mFactorSW));

        tv = (TextView)ftr.findViewById(R.id.tvmedalcnt_mai);
        lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
        lllp.width = (int)(23.0 * mFactorSW);
        lllp.setMargins(0, 0, (int)(10.0 * mFactorSW), 0);
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18.0 * mFactorSW));

        return ftr;
    }

    /**
     * Order matters here. The cache manager must exist before fetchList can install the adapter,
     * and the header and footer text views must already be attached for findViewById to find them.
     */
    @Override
    public void initList(ListView listView, Bundle extras)
    {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        cacheManager = ImageCacheManager.getInstance(getActivity());
        // Opaque ARGB background colour for the whole screen.
        this.setBackgroundColor(0xffffe383);
        // If the extras lack this key, medalGroup is null and the name access below throws a
        // NullPointerException.
        medalGroup = (MedalGroupM.MedalGroup)extras.getSerializable("MEDALGROUP");
        TextView tvmedalname = (TextView)findViewById(R.id.tvmedalname);
        tvmedalname.setText(medalGroup.name);
        TextView tvmedalcnt = (TextView)findViewById(R.id.tvmedalcnt);
        // NumberFormat uses the default locale's grouping, so 12345 shows as "12,345" under an
        // English locale.
        tvmedalcnt.setText(NumberFormat.getInstance().format(medalGroup.userCnt));

        fetchList();

    }

    /**
     * Requests the medal list for the current group, passing medalGroupid as a parameter. The
     * loading indicator is shown when the request starts and hidden at the end of the callback, on
     * both the success and error paths.
     */
    private void fetchList() {

        MedalThread medalThread = new MedalThread("/rpc/medal/medallist");
        medalThread.addParam("medalGroupid", medalGroup.medalGroupid);
        medalThread.setCompleteListener(new PocketColonyCompleteListener(){
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                if(result.success){
                    // Stored before the UI runnable is posted, so the new adapter reads the fresh
                    // list when it counts and builds rows.
                    medals = (MedalGroupM.Medalist)result.getResultData();
                    // View changes go through runOnUiThread so they happen on the UI thread,
                    // whichever thread delivers the result.
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {

                            // A new adapter is set rather than notifying the old one, so the list
                            // rebuilds from the updated medals field.
                            setNewListData(new MedalAdapter());

                        }
                    });
                }else{
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            // Shows a notification dialog with an empty title and a message built
                            // from the failed result.
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));

                        }
                    });
                }
                // Called directly from the callback, outside the posted runnables.
                showLoading(false, null);
            }
        });
        medalThread.start();
        showLoading(true, "");
    }

    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... param)
    {
    }


    @Override
    public void finalizeScreen() {

    }

    /**
     * Only the back button has an action here. The method returns true for every view, including
     * the second header button.
     */
    @Override
    public boolean handleButtons(View v)
    {
        final int id = v.getId();
        if(id == R.id.i_btn_backe)
        {
            onBackPressed();
        }


        return true;
    }

    /**
     * Closes the screen and plays slide animations in the opposite direction to those set in
     * initList. Returning true reports the press as handled.
     */
    @Override
    public boolean onBackPressed()
    {

        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        return true;



    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {

    }

    /**
     * Inner, non-static class, so it reads the outer handler's medals, cacheManager and mFactorSW
     * directly. It also reuses the outer scratch layout fields.
     */
    public class MedalAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MedalAdapter() {
            inflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Returns 0 until a successful request fills medals, so an empty list is drawn before
            // loading finishes.
            return (medals == null || medals.data == null) ? 0 : medals.data.size();
        }

        @Override
        public MedalGroupM.Medal getItem(int position) {
            // Returns null before loading finishes. An out-of-range position is passed straight to
            // the list's get.
            return (medals == null || medals.data == null) ? null : medals.data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so it holds no medal identity.
            return position;
        }

        /**
         * Row sizing runs only when a new row view is inflated, because recycled rows keep their
         * layout params. The image, name and count are set on every call, because a recycled row
         * may still show another medal.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
			MedalGroupM.Medal item = getItem(position);



			if (convertView == null) {

				convertView = inflater.inflate(R.layout.itm_medal, parent, false);

				ViewGroup.LayoutParams vlp = convertView.getLayoutParams();
				// Each row is 120 scaled pixels tall. Its medal image box is 110 wide, and the
				// detail area is 420 wide with a 16 gap between them.
				vlp.height = (int)(120.0 * mFactorSW);
				convertView.setLayoutParams(vlp);

				rl = (RelativeLayout)convertView.findViewById(R.id.rel_ivmedal);
				lllp = (LinearLayout.LayoutParams)rl.getLayoutParams();
				lllp.width = (int)(110.0 * mFactorSW);
				lllp.leftMargin = (int)(15.0 * mFactorSW);
				lllp.topMargin = (int)(3.0 * mFactorSW);
				lllp.bottomMargin = (int)(3.0 * mFactorSW);
				rl.setLayoutParams(lllp);

				rl = (RelativeLayout)convertView.findViewById(R.id.ivmedal_detail);
				lllp = (LinearLayout.LayoutParams)rl.getLayoutParams();
				lllp.width = (int)(420.0 * mFactorSW);
				lllp.leftMargin = (int)(16.0 * mFactorSW);
				rl.setLayoutParams(lllp);


				TextView tvmedal = (TextView)convertView.findViewById(R.id.tvmedal);
				tvmedal.setText(item.name);
				rllp = (RelativeLayout.LayoutParams)tvmedal.getLayoutParams();
				rllp.setMargins(0, (int)(12.0 * mFactorSW), 0, 0);
				tvmedal.setLayoutParams(rllp);
				tvmedal.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24.0 * mFactorSW));

				ll = (LinearLayout)convertView.findViewById(R.id.tvmedal_medal_count_bg);
				rllp = (RelativeLayout.LayoutParams)ll.getLayoutParams();
				rllp.width = (int)(208.0 * mFactorSW);
				rllp.height = (int)(38.0 * mFactorSW);
				// The count badge sits 60 scaled pixels down inside the detail area, below the
				// medal name, which starts 12 down.
				rllp.setMargins(0, (int)(60.0 * mFactorSW), 0, 0);
				ll.setLayoutParams(rllp);

				iv = (ImageView)convertView.findViewById(R.id.icon_gold_total);
				lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
				lllp.width = (int)(22.0 * mFactorSW);
				lllp.height = (int)(23.0 * mFactorSW);
				lllp.setMargins((int)(7.0 * mFactorSW), 0, 0, 0);
				iv.setLayoutParams(lllp);

				tv = (TextView)convertView.findViewById(R.id.tvmedal_count_text);
				lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
				lllp.setMargins((int)(2.0 * mFactorSW), 0, 0, 0);
				tv.setLayoutParams(lllp);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18.0 * mFactorSW));


				TextView tvmedalcnt = (TextView)convertView.findViewById(R.id.tvmedalcnt);
				tvmedalcnt.setText(NumberFormat.getInstance().format(item.userCnt));
				lllp = (LinearLayout.LayoutParams)tvmedalcnt.getLayoutParams();
				lllp.setMargins(0, 0, (int)(17.0 * mFactorSW), 0);
				tvmedalcnt.setLayoutParams(lllp);
				tvmedalcnt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20.0 * mFactorSW));

				tv = (TextView)convertView.findViewById(R.id.tvmedalcnt_mai);
				lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
				lllp.width = (int)(23.0 * mFactorSW);
				lllp.setMargins(0, 0, (int)(10.0 * mFactorSW), 0);
				tv.setLayoutParams(lllp);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18.0 * mFactorSW));


			}



            ItemThumbView ivmedal = (ItemThumbView)convertView.findViewById(R.id.ivmedal);

            // Loads the medal image, found by the path built from the medal id, into the thumb
            // view's inner image view through the cache manager.
            cacheManager.findFromLocal(PC_ItemFolderPolicy.questMedalImageWithId(item.medalid), ivmedal.getThumbImageView(), true, true, 0, 0);
            TextView tvmedal = (TextView)convertView.findViewById(R.id.tvmedal);
            tvmedal.setText(item.name);



            TextView tvmedalcnt = (TextView)convertView.findViewById(R.id.tvmedalcnt);
            // Formatted with the default locale's grouping, the same way as the group total in the
            // footer.
            tvmedalcnt.setText(NumberFormat.getInstance().format(item.userCnt));

            return convertView;
        }

    }

}
