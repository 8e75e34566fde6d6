/*
 * Shows a paged history of DonaItem rows in a ListView, each row with a date, a description and an
 * amount, scaled from a 640 px design width. The last row may be a placeholder with ui_loader set.
 * When getView reaches it, the adapter sets isLoadingNextPage under its own lock and asks the
 * handler for the next page, passing listPageLoader as the callback. On the UI thread, the
 * callback removes the placeholder, appends the new rows and copies the paging cursors. It adds a
 * new placeholder if hasnext is true, then refreshes the list. The donaList passed in is changed
 * in place.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.activity.list.SettingDonahistoryHandler;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.bill.DonaM;
import jp.elbeza.minime.utility.LayoutUtil;

public class SettingDonaHisAdapter extends BaseAdapter {
    /**
     * Values of type: INAPP shows the amount with two decimals, and any type above GET (SPEND or
     * INAPP) colours the count pink.
     */
    private static final int SPEND = 2;
    private static final int GET = 1;
    private static final int INAPP = 3;

    /**
     * Text size in 640 px design units, scaled by mFactorSW: on a 1080 px screen, (int)(1.6875 *
     * 23) = 38 px.
     */
    private static final int FONT_SIZE = 23;

    protected LayoutInflater inflater;
    private SettingDonahistoryHandler listHandler;
    SimpleDateFormat sdf;
    protected Activity activity;
    private int type;
    /**
     * Ratio of the screen width to the 640 px design width; every size in this class is multiplied
     * by it.
     */
    private double mFactorSW = 0;
    private int item_height;
    private DonaM.DonaList donaList;
    /**
     * True from the moment a page is requested until listPageLoader runs; read and written under
     * this adapter's monitor.
     */
    protected boolean isLoadingNextPage;

    public SettingDonaHisAdapter(Activity context, int type, DonaM.DonaList donaModel, AbstractBaseListUIHandler listHandler) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = context;
        this.type = type;
        this.donaList = donaModel;
        isLoadingNextPage = false;
        this.listHandler = (SettingDonahistoryHandler)listHandler;
        // Month.day hour:minute, with no year, used for the date column.
        sdf = new SimpleDateFormat("MM.dd HH:mm");
        // Double division, so a 720 px screen gives 1.125 and not 1.
        this.mFactorSW = PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0;
    }

    @Override
    public int getCount() {
        // Zero when the list or its resultlist is null; otherwise the count includes a trailing
        // loader placeholder if one is present.
        return donaList != null && donaList.resultlist != null && donaList.resultlist.size() != 0 ? donaList.resultlist.size() : 0;
    }

    @Override
    public DonaM.DonaItem getItem(int position) {
        // Null in the same cases where getCount returns zero.
        return donaList != null && donaList.resultlist != null && donaList.resultlist.size() != 0 ? donaList.resultlist.get(position) : null;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Callback handed to fetchDonaList by loadNextPage; it is the only place that clears
     * isLoadingNextPage.
     */
    private PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener() {
        @Override
        public void onCompleteAction(final JsonResultModel result) {
            // The result arrives off the UI thread, so the list is changed and refreshed on it,
            // where getView also runs.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (SettingDonaHisAdapter.this) {
                        isLoadingNextPage = false;
                    }
                    // Removes the last row, taken to be the placeholder that started this load.
                    // This runs whether or not the fetch succeeded, so after a failure no
                    // placeholder is left and no further page is requested.
                    donaList.resultlist.remove(donaList.resultlist.size() - 1); //로딩용 아이템 지움
                    if(result.success) {
                        DonaM.DonaList donaModel = (DonaM.DonaList) result.getResultData();
                        // A missing model or row list appends nothing, and the placeholder stays
                        // removed.
                        if(donaModel != null && donaModel.resultlist != null) {
                            donaList.resultlist.addAll(donaModel.resultlist);
                            // These cursors are what loadNextPage sends on the next request.
                            donaList.nextrowno = donaModel.nextrowno;
                            donaList.nextfreerowno = donaModel.nextfreerowno;
                            donaList.rowcnt = donaModel.rowcnt;
                            donaList.hasnext = donaModel.hasnext;

                            // A new placeholder goes at the end only while the server reports more
                            // rows; displaying it starts the next fetch.
                            if(donaList != null && donaList.resultlist != null && donaList.hasnext) { //로딩용 아이템 추가
                                DonaM.DonaItem blankModel = new DonaM.DonaItem();
                                blankModel.ui_loader = true;
                                donaList.resultlist.add(blankModel);
                            }
                        }
                    }
                    // Runs on failure too, so the removed placeholder disappears from the screen.
                    SettingDonaHisAdapter.this.notifyDataSetChanged();
                }
            });
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated and sized once by fitLayout, and their view lookups are cached in
        // the holder. Recycled rows reuse both, so per-row content must be set on every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.itm_bankbook, parent, false);
            fitLayout(convertView);
            holder = new ViewHolder();
            holder.layData = (LinearLayout) convertView.findViewById(R.id.i_lay_data);
            holder.layLoading = (LinearLayout) convertView.findViewById(R.id.i_lay_loading);
            holder.txtDate = (TextView) convertView.findViewById(R.id.i_txt_date);
            holder.txtDesc = (TextView) convertView.findViewById(R.id.i_txt_description);
            holder.txtCount = (TextView) convertView.findViewById(R.id.i_txt_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DonaM.DonaItem row = getItem(position);
        int font_size = (int) (mFactorSW * FONT_SIZE);
        item_height = (int) (mFactorSW * 50.0);

        // Placeholder row: shows the loading layout and may start a fetch instead of binding data.
        if(row.ui_loader) {
            // The check and the set share the lock the callback uses to clear the flag, so
            // repeated getView calls for the placeholder start one fetch, not several.
            synchronized (this) {
                holder.layData.setVisibility(View.GONE);
                holder.layLoading.setVisibility(View.VISIBLE);

                if(isLoadingNextPage) {
                    return convertView; // 리스트 다음 페이지 로딩 중복 방지
                }
                isLoadingNextPage = true; //리스트 다음 페이지 로딩 중복 방지
            }
            // Called outside the lock; the result comes back through listPageLoader.
            loadNextPage();
        } else {
            holder.layData.setVisibility(View.VISIBLE);
            holder.layLoading.setVisibility(View.GONE);
            holder.txtDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
            holder.txtDate.setText(sdf.format(row.time));

            holder.txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
            holder.txtDesc.setText(row.desc);
            holder.txtDesc.setPadding((int) (mFactorSW * 8.0), (int) (mFactorSW * 4.0), (int) (mFactorSW * 6.0), (int) (mFactorSW * 4.0));
            holder.txtCount.setPadding(0, 0, (int) (mFactorSW * 13.0), 0);
            holder.txtCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);

            if (type == INAPP) {
                // Two decimals in the default locale, for example 1.5 becomes "1.50".
                holder.txtCount.setText("" + String.format(Locale.getDefault(), "%.2f", row.donaamt));
            } else {
                // DecimalFormat "0" rounds to a whole number (HALF_EVEN by default), so 1234.6
                // becomes "1235" and then 1235. "%1$,3d" then groups thousands, giving "1,235".
                int dona = Integer.parseInt(new DecimalFormat("0").format(row.donaamt));
                DebugManager.printLog("debug04", "dona count : " + dona);
                holder.txtCount.setText("" + String.format(Locale.getDefault(), "%1$,3d", dona));
            }
            // Pink for SPEND and INAPP; GET keeps the layout's colour.
            if (type > GET) {
                holder.txtCount.setTextColor(Color.parseColor("#f38bb3"));
            }
        }

        return convertView;
    }


    /**
     * Sizes each newly inflated row from 640 px design values: loading row height 50, date width
     * 138, count width 108, 1 px dividers, and a 30 x 30 progress icon.
     */
    void fitLayout(View convertView){
        LayoutUtil.setHeight(LayoutUtil.LayoutType.FRAME, convertView.findViewById(R.id.i_lay_loading), (int) (mFactorSW * 50.0));
        LayoutUtil.setWidth	(LayoutUtil.LayoutType.LINEAR, convertView.findViewById(R.id.i_txt_date), (int) (mFactorSW * 138.0));
        LayoutUtil.setWidth	(LayoutUtil.LayoutType.LINEAR, convertView.findViewById(R.id.i_txt_count), (int) (mFactorSW * 108.0));
        LayoutUtil.setWidth	(LayoutUtil.LayoutType.LINEAR, convertView.findViewById(R.id.i_bank_h_line_1), (int) (mFactorSW * 1.0));
        LayoutUtil.setWidth	(LayoutUtil.LayoutType.LINEAR, convertView.findViewById(R.id.i_bank_h_line_2), (int) (mFactorSW * 1.0));
        LayoutUtil.setHeight(LayoutUtil.LayoutType.FRAME, convertView.findViewById(R.id.icn_line_setting), (int) (mFactorSW * 1.0));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, convertView.findViewById(R.id.i_lay_loading_progress), (int) (mFactorSW * 30), (int) (mFactorSW * 30));
        TextView tv_loading = (TextView) convertView.findViewById(R.id.i_lay_loading_text);
        tv_loading.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * FONT_SIZE));
    }

    /**
     * Requests the page that starts at the list's current cursors, for this adapter's history
     * type.
     */
    private void loadNextPage() {
        listHandler.fetchDonaList(type, donaList.nextrowno, donaList.nextfreerowno, listPageLoader, false);
    }

    /**
     * Caches the row's child views so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public TextView txtDate;
        public TextView txtDesc;
        public TextView txtCount;
        public LinearLayout layData;
        public LinearLayout layLoading;
    }
}
