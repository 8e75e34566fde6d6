/*
 * Shows a paged history of dona in three tabs, each fetched from its own RPC path: saved, spent
 * and in-app purchase history. Footer tab buttons go through handleButtons to changeTab. changeTab
 * relabels the title and the count column and calls fetchDonaList. Its default completion listener
 * stores the DonaList, appends a loader row through compileList and installs a fresh
 * SettingDonaHisAdapter. View references captured by getTop, getBody and fitLayoutEmptyView are
 * read later by initList and changeTab, so those layout calls must come first. Every size is a
 * design unit multiplied by mFactorSW and truncated to int.
 */
package jp.elbeza.minime.activity.list;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Locale;

import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.adapter.SettingDonaHisAdapter;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.bill.DonaM;
import jp.elbeza.minime.service.bill.DonaThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.view.CommonListBodyView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

/**
 * Fills the base list screen's slots: getTop gives the title and total-count bar, getFooter the
 * three tab buttons, and getBody the column header plus the list, while getHeader and getBottom
 * supply nothing.
 */
public class SettingDonahistoryHandler extends AbstractBaseListUIHandler {

    /**
     * Message inside the empty view; it is made INVISIBLE when a tab's request starts and VISIBLE
     * once data arrives, so it does not show during loading.
     */
    private TextView emptyTxt;

    /**
     * View types; each one picks the RPC path in fetchDonaList and is also handed to
     * SettingDonaHisAdapter.
     */
    private static final int GET = 1;
    private static final int SPEND = 2;
    private static final int INAPP = 3;
    /**
     * Page size, sent as the rowcnt parameter of every request.
     */
    private static final int ROWCNT = 20;

    /**
     * Selected tab button; it is null until the first changeTab, and comparing against it lets
     * changeTab skip repeat taps on the same tab.
     */
    private View curTabButton = null;
    /**
     * Last successful result from the default listener, including any loader row that compileList
     * appended.
     */
    private DonaM.DonaList donaList;
    /**
     * Total-dona figure in the top bar; it is set once in initList and not refreshed on tab
     * change.
     */
    private TextView donaCount;
    /**
     * Count column title from the body header; it is only assigned when getBody receives a list,
     * and changeTab relabels it per tab.
     */
    private TextView titleListHeaderCnt;

    /**
     * Box holding the total count; it is shown for the first two tabs and GONE for the in-app tab.
     */
    private RelativeLayout donaCntLay;

    /**
     * Scratch references reused by the layout methods; each holds only the view or params touched
     * last, and no later code reads them for state.
     */
    private Button btn;
    private ImageView iv;
    private LinearLayout ll;
    private LinearLayout.LayoutParams lllp;
    private RelativeLayout.LayoutParams rllp;
    private FrameLayout.LayoutParams fllp;
    private TextView tv;
    /**
     * Title text in the top bar, switched to the selected tab's label.
     */
    private TextView tvDona;
    private RelativeLayout rl;
    private FrameLayout fl;
    private FrameLayout.LayoutParams listFllp;

    @Override
    public Bitmap getTitleBitmap() {
        // Decodes the title image resource anew on each call.
        return BitmapFactory.decodeResource(getResources(),
                R.drawable.bgi_title_dona_history);
    }

    @Override
    public View getHeader() {
        // This screen has no header area.
        return null;
    }

    @Override
    public View getFooter() {
        // Widths of 206 + 205 + 206 plus two 13-unit side margins make 643 design units; with
        // mFactorSW 1.5 the first button becomes (int)309.0 = 309 px wide.
        View footer = LayoutInflater.from(getBaseContext())
                .inflate(R.layout.ftr_setting_dona_list, null);

        ll = (LinearLayout) footer.findViewById(R.id.bg_footer_dona_list);
        lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
        lllp.setMargins((int)(mFactorSW * 13.0), 0, (int)(mFactorSW * 13.0), (int) (mFactorSW * 10.0));
        ll.setLayoutParams(lllp);

        btn = (Button) footer.findViewById(R.id.btn_dona_1);
        lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
        lllp.width = (int) (mFactorSW * 206.0);
        lllp.height = (int) (mFactorSW * 134.0);
        btn.setLayoutParams(lllp);

        // Keeps the upper 50 units of each 134-unit-tall button clear of its label.
        btn.setPadding(0, (int) (mFactorSW * 50.0), 0, 0);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 24.0));

        btn = (Button) footer.findViewById(R.id.btn_dona_2);
        lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
        lllp.width = (int) (mFactorSW * 205.0);
        lllp.height = (int) (mFactorSW * 134.0);
        btn.setLayoutParams(lllp);

        btn.setPadding(0, (int) (mFactorSW * 50.0), 0, 0);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 24.0));

        btn = (Button) footer.findViewById(R.id.btn_dona_3);
        lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
        lllp.width = (int) (mFactorSW * 206.0);
        lllp.height = (int) (mFactorSW * 134.0);
        btn.setLayoutParams(lllp);

        btn.setPadding(0, (int) (mFactorSW * 50.0), 0, 0);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 24.0));

        return footer;
    }


    @Override
    public View getTop() {
        // Builds a frame of 22-unit corner and edge images around the tab title and total-count
        // box. The casts expect each view in a LinearLayout, and the count texts in a
        // RelativeLayout; a different parent type would throw ClassCastException.
        View top = LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_dona_his_list, null);

        ll = (LinearLayout) top.findViewById(R.id.bg_popuplist_1);
        lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
        lllp.height = (int) (mFactorSW * 22.0);
        lllp.setMargins((int) (mFactorSW * 13.0), 0, (int) (mFactorSW * 13.0), 0);
        ll.setLayoutParams(lllp);

        iv = (ImageView) top.findViewById(R.id.bg_popuplist_lt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (mFactorSW * 22.0);
        lllp.height = (int) (mFactorSW * 22.0);
        iv.setLayoutParams(lllp);

        iv = (ImageView) top.findViewById(R.id.bg_popuplist_mt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int) (mFactorSW * 22.0);
        iv.setLayoutParams(lllp);

        iv = (ImageView) top.findViewById(R.id.bg_popuplist_rt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (mFactorSW * 22.0);
        lllp.height = (int) (mFactorSW * 22.0);
        iv.setLayoutParams(lllp);

        ll = (LinearLayout) top.findViewById(R.id.bg_popuplist_2);
        lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
        lllp.setMargins((int) (mFactorSW * 13.0), 0, (int) (mFactorSW * 13.0), 0);
        ll.setLayoutParams(lllp);

        iv = (ImageView) top.findViewById(R.id.bg_popuplist_ml);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (mFactorSW * 22.0);
        iv.setLayoutParams(lllp);

        iv = (ImageView) top.findViewById(R.id.bg_popuplist_mr);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (mFactorSW * 22.0);
        iv.setLayoutParams(lllp);

        //i_txt_title
        tvDona = (TextView) top.findViewById(R.id.i_txt_title);
        lllp = (LinearLayout.LayoutParams) tvDona.getLayoutParams();
        lllp.width = (int) (mFactorSW * 560.0);
        lllp.height = (int) (mFactorSW * 68.0);
        lllp.setMargins((int) (mFactorSW * 5.0), 0, (int) (mFactorSW * 5.0), (int) (mFactorSW * 15.0));
        tvDona.setLayoutParams(lllp);
        tvDona.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 34.0));

        // tvDona above and donaCntLay here are the references changeTab later updates.
        donaCntLay = (RelativeLayout) top.findViewById(R.id.i_txt_dona_count_bg);
        lllp = (LinearLayout.LayoutParams) donaCntLay.getLayoutParams();
        lllp.width = (int) (mFactorSW * 314.0);
        lllp.height = (int) (mFactorSW * 48.0);
        lllp.rightMargin = (int) (mFactorSW * 5.0);
        lllp.bottomMargin = (int) (mFactorSW * 15.0);
        donaCntLay.setLayoutParams(lllp);

        tv = (TextView) top.findViewById(R.id.i_txt_dona_count_title);
        rllp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
        rllp.setMargins((int) (mFactorSW * 10.0), 0, 0, 0);
        tv.setLayoutParams(rllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 24.0));

        // initList writes into donaCount, so getTop must have run before initList.
        donaCount = (TextView) top.findViewById(R.id.i_txt_dona_count);
        rllp = (RelativeLayout.LayoutParams) donaCount.getLayoutParams();
        rllp.setMargins(0, 0, (int) (mFactorSW * 65.0), 0);
        donaCount.setLayoutParams(rllp);
        donaCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 24.0));

        return top;
    }

    @Override
    public View getBottom() {
        // This screen has no bottom area.
        return null;
    }


    @Override
    public View getBody(View list) {
        CommonListBodyView body = new CommonListBodyView(getActivity(), ListId.SETTING_DONAHISTORY_LIST, mRmpManager);
        body.setBgTopVisibility(View.GONE);
        body.setBgBottomVisibility(View.GONE);
        ll = (LinearLayout) body.findViewById(R.id.bg_content);
        fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        // Multiplying 0.0 by any scale gives 0, so the content always has no bottom margin.
        fllp.bottomMargin = (int) (mFactorSW * 0.0);
        ll.setLayoutParams(fllp);

        // Only this branch runs fitLayoutBodyHeader, and changeTab needs titleListHeaderCnt, so
        // getBody must get a non-null list before any tab change.
        if (list != null) {
            ((ListView) list).setSelector(new ColorDrawable(Color.TRANSPARENT));
            ((ListView) list).setDivider(null);

            // Wraps the list in a vertical column: the fixed 42-unit header row first, then the
            // list.
            ll = new LinearLayout(getActivity());
            ll.setOrientation(LinearLayout.VERTICAL);

            LinearLayout bodyHeader = (LinearLayout) LayoutInflater.from(getBaseContext())
                    .inflate(R.layout.top_bankbook, null);
            fitLayoutBodyHeader(bodyHeader);
            LinearLayout.LayoutParams tv_layout = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            tv_layout.width = (int) (mFactorSW * 558.0);
            tv_layout.height = (int) (mFactorSW * 42.0);
            ll.addView(bodyHeader, tv_layout);

            LinearLayout.LayoutParams lv_layout = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Weight 1 lets the list take all the height left below the header row.
            lv_layout.weight = 1;
            lv_layout.setMargins((int) (mFactorSW * 2.0), (int) (mFactorSW * 2.0), (int) (mFactorSW * 2.0),(int) (mFactorSW * 2.0));
            ll.addView(list, lv_layout);

            listFllp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT);
            // 41-unit left and right margins inset the whole column inside the body frame.
            listFllp.setMargins((int) (mFactorSW * 41.0), (int) (mFactorSW * 0.0), (int) (mFactorSW * 41.0), (int) (mFactorSW * 0.0));
            body.addView(ll, listFllp);
        }

        return body;
    }

    void fitLayoutBodyHeader(View bodyHeader) {
        // Fixes the date column at 140 units and the count column at 109, with 1-unit divider
        // lines; the description column keeps the width given by the inflated layout.
        LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR,bodyHeader.findViewById(R.id.ti_txt_date),(int) (mFactorSW * 140.0));
        LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR, bodyHeader.findViewById(R.id.ti_txt_cnt), (int) (mFactorSW * 109.0));
        LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR, bodyHeader.findViewById(R.id.ti_bank_h_line_1), (int) (mFactorSW * 1.0));
        LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR, bodyHeader.findViewById(R.id.ti_bank_h_line_2), (int) (mFactorSW * 1.0));

        ((TextView) bodyHeader.findViewById(R.id.ti_txt_date)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (mFactorSW * 24.0));
        ((TextView) bodyHeader.findViewById(R.id.ti_txt_description)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (mFactorSW * 24.0));
        ((TextView) bodyHeader.findViewById(R.id.ti_txt_cnt)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (mFactorSW * 24.0));

        // Kept so changeTab can switch this column title between income, expense and cost.
        titleListHeaderCnt = (TextView) bodyHeader.findViewById(R.id.ti_txt_cnt);
    }

    @Override
    public void initList(final ListView list, Bundle b) {
        // Enter animation slides in from the right; onBackPressed plays the mirrored pair on exit.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        setBackgroundColor(0xFFF2F2F2);
        mBtnHeaderBack.setVisibility(View.VISIBLE);

        // The empty view is added beside the list in the list's parent and registered with
        // setEmptyView, so the ListView shows it by adapter count; it starts GONE.
        final RelativeLayout empty = (RelativeLayout) LayoutInflater.from(getBaseContext())
                .inflate(R.layout.emp_text, null);
        empty.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        empty.setVisibility(View.GONE);
        // Must run before changeTab below, which reads emptyTxt.
        fitLayoutEmptyView(empty);
        ((ViewGroup) list.getParent()).addView(empty);
        list.setEmptyView(empty);

        donaList = new DonaM.DonaList();
        // %1$,3d groups thousands with the default locale's separator and pads to at least 3
        // characters: 1234567 shows as 1,234,567 under an English locale, and 7 as two spaces then
        // 7.
        donaCount.setText(""+String.format(Locale.getDefault(), "%1$,3d", PocketColonyDirector.getInstance().getTotalDona()));

        // curTabButton is still null here, so opening on the first tab always sends a request.
        changeTab(findViewById(R.id.btn_dona_1));
    }

    private void changeTab(View v) {
        // A tap on the tab already selected does nothing, so no request is repeated.
        if (curTabButton != v) {
            if (v.getId() == R.id.btn_dona_1) {
                // The tab's localized label text is used as the analytics event name.
                FlurryAgent.logEvent(getString(R.string.l_dona_btn_1));
                tvDona.setText(R.string.l_dona_btn_1);
                donaCntLay.setVisibility(View.VISIBLE);
                titleListHeaderCnt.setText(R.string.l_income);
                emptyTxt.setVisibility(View.INVISIBLE);
                fetchDonaList(GET, 0, 0, null, true);
            } else if (v.getId() == R.id.btn_dona_2) {
                FlurryAgent.logEvent(getString(R.string.l_dona_btn_2));
                tvDona.setText(R.string.l_dona_btn_2);
                donaCntLay.setVisibility(View.VISIBLE);
                titleListHeaderCnt.setText(R.string.l_expense);
                emptyTxt.setVisibility(View.INVISIBLE);
                fetchDonaList(SPEND, 0, 0, null, true);
            } else if (v.getId() == R.id.btn_dona_3) {
                FlurryAgent.logEvent(getString(R.string.l_dona_btn_3));
                tvDona.setText(R.string.l_dona_btn_3);
                // The in-app tab hides the total-dona box.
                donaCntLay.setVisibility(View.GONE);
                titleListHeaderCnt.setText(R.string.l_cost);
                emptyTxt.setVisibility(View.INVISIBLE);
                fetchDonaList(INAPP, 0, 0, null, true);
            } else {
                // Unknown ids leave the selection and the list unchanged.
                return;
            }
            // 선택된 탭 버튼을 selected 상태로 표시.
            if (curTabButton != null) {
                curTabButton.setSelected(false);
                ((Button) curTabButton).setTextColor(Color.parseColor("#c48383"));// 버튼 Text 색 변환
            }

            curTabButton = v;
            ((Button) curTabButton).setTextColor(Color.parseColor("#f16482"));// 버튼 Text 색 변환
            curTabButton.setSelected(true);
        }
    }

    /**
     * rowno and nextfreerowno are sent unchanged as rowno and freerowno; changeTab passes 0 for
     * both to start at the first page. An unknown viewType returns before any request or loading
     * indicator.
     */
    public void fetchDonaList(final int viewType, long rowno, final long nextfreerowno, PocketColonyCompleteListener l, boolean showProgress) {
        final DonaThread reqm;
        if (viewType == GET) {
            reqm = new DonaThread("/rpc/bill/dona/saveddonahistory");
        } else if (viewType == SPEND) {
            reqm = new DonaThread("/rpc/bill/dona/spentdonahistory");
        } else if (viewType == INAPP) {
            reqm = new DonaThread("/rpc/bill/inapp/history");
        } else {
            return;
        }

        reqm.addParam("rowcnt", ROWCNT);
        reqm.addParam("rowno", rowno);
        reqm.addParam("freerowno", nextfreerowno);

        // A caller-supplied listener replaces all the default handling below, so that caller must
        // update the list, report errors and hide the loader itself.
        if (l != null) {
            reqm.setCompleteListener(l);
        } else {
            reqm.setCompleteListener(new PocketColonyCompleteListener() {
                @Override
                public void onCompleteAction(final JsonResultModel result) {
                    // Common result data is processed for every reply, success or failure, before
                    // the list is touched.
                    PocketColonyDirector.getInstance().processCommonData(result);
                    if (result.success) {
                        donaList = (DonaM.DonaList) result.getResultData();
                        // compileList mutates this same object, so the adapter built below sees
                        // the loader row.
                        compileList(donaList);
                        // View work is posted through runOnUiThread, since the callback is not
                        // assumed to arrive on the UI thread.
                        SettingDonahistoryHandler.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                emptyTxt.setVisibility(View.VISIBLE);
                                // Each success installs a new adapter over the whole list instead
                                // of appending to the old one.
                                setNewListData(new SettingDonaHisAdapter(getActivity(), viewType, donaList, SettingDonahistoryHandler.this));
                            }
                        });
                    } else {
                        SettingDonahistoryHandler.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(
                                        AbstractCommonDialog.DID_NOTIFICATION,
                                        NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                            }
                        });
                    }
                    // Runs on both success and failure, hiding any indicator shown by
                    // showProgress.
                    showLoading(false, null);
                }
            });
        }

        reqm.start();

        // When showProgress is false no indicator is shown, though the default listener still
        // calls showLoading(false).
        if (showProgress) {
            showLoading(true, "");
        }
    }

    /**
     * When hasnext is set, adds one DonaItem flagged ui_loader as the last row: a page of 20 items
     * with hasnext becomes 21 rows. For a null argument it works on a fresh local list, so nothing
     * is added to any result.
     */
    private void compileList(DonaM.DonaList list) {
        if (list == null) {
            list = new DonaM.DonaList();
            list.resultlist = new ArrayList<DonaM.DonaItem>();
        }

        // 다음 페이지가 있으면 로딩용 빈 항목을 추가
        if (list.resultlist != null && list.hasnext) {
            DonaM.DonaItem m = new DonaM.DonaItem();
            m.ui_loader = true;
            list.resultlist.add(m);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void finalizeScreen() {
    }

    @Override
    public boolean handleButtons(View v) {
        if (v.getId() == R.id.i_btn_backe) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_dona_1
                || v.getId() == R.id.btn_dona_2
                || v.getId() == R.id.btn_dona_3) {
            changeTab(v);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean onBackPressed() {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        return true;
    }


    /**
     * Captures the message view into emptyTxt and sets its text once; later code only changes its
     * visibility.
     */
    void fitLayoutEmptyView(View v) {
        emptyTxt = (TextView) v.findViewById(R.id.i_txt_message);
        lllp = (LinearLayout.LayoutParams) emptyTxt.getLayoutParams();
        lllp.setMargins((int) (mFactorSW * 40.0), (int) (mFactorSW * 40.0), (int) (mFactorSW * 40.0), 0);
        emptyTxt.setLayoutParams(lllp);

        emptyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 26.0));
        emptyTxt.setText(R.string.i_list_emp_dona_none);
    }

    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... args) {
    }

}
