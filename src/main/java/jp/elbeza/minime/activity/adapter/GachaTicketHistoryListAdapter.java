/*
 * Shows a paged history of gacha ticket use, where each row is either a data item (date, gacha
 * name and item name in parentheses) or a loader placeholder. Paging is driven from getView: when
 * the loader row is drawn, a request for the next page of up to ten records is sent with the
 * stored row cursor. Its callback, on the UI thread, swaps the loader for the returned items, plus
 * a new loader if the returned cursor is zero or more. The list passed in is changed in place, and
 * loading starts only from a loader row, so the first list must end with one for paging to begin.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AbsoluteActivity;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.service.gacha.GachaM.TicketHistoryListResultData;
import jp.elbeza.minime.service.gacha.GachaM.TicketHistoryListResultData.Item;
import jp.elbeza.minime.service.gacha.GachaThread;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.SoundEffectManager;

/**
 * The Adapter for ガチャ景品リスト
 *
 */
public class GachaTicketHistoryListAdapter extends BaseAdapter {

    /**
     * Month/day hour:minute pattern for each row's creation time, so the year is not shown.
     */
    private static final String             DATE_FORMAT             = "MM/dd HH:mm";
    /**
     * Page size sent with each history request.
     */
    private static final int                RECORED_PER_PAGE        = 10;

    private Activity                        activity;           // to hold reference to context
    private List<Item>                      data;               // data collection
    private LayoutInflater                  inflater;           // Layout inflater for item layouts
    /**
     * Cursor sent to the server for the next page. Each successful response replaces it with its
     * rowno, and a negative value stops further loader rows from being appended.
     */
    private long                            mLastRowNo;
    /**
     * True while a page request is outstanding, so the loader row starts only one request.
     */
    private boolean                         mLoading;

    /**
     * One formatter shared by all rows, used from getView.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

    /**
     * rowno seeds mLastRowNo, the cursor for the first page request made when a loader row is
     * shown.
     */
    public GachaTicketHistoryListAdapter(Activity context, List<Item> data, long rowno) {
        this.activity = context;
        this.data = data;
        this.mLastRowNo = rowno;

        inflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    @Override
    public int getCount() {
        // The count includes the trailing loader row when one is present.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        if (data != null && position >= 0 && position < data.size()) {
            return data.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (data != null && position >= 0 && position < data.size()) {
            // The row id is the item's itemno; a null list or an out-of-range position gives 0.
            return (long)data.get(position).itemno ;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder      viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.itm_gacha_ticket_history_list, parent, false);

            // Sizes are scaled once per inflated view, and recycled views keep them.
            convertView = fitLayout(convertView);

            viewHolder = new ViewHolder();
            viewHolder.layData = convertView.findViewById(R.id.i_lay_data);
            viewHolder.layLoading = convertView.findViewById(R.id.i_lay_loading);
            viewHolder.txtDate = (TextView) convertView.findViewById(R.id.i_txt_date);
            viewHolder.txtDescription = (TextView) convertView.findViewById(R.id.i_txt_description);
            viewHolder.txtSubDescription = (TextView) convertView.findViewById(R.id.i_txt_sub_description);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Null only for an out-of-range position, in which case the view is returned without being
        // rebound.
        final Item data = (Item) getItem(position);
        if (data != null) {

            // A loader row both shows the loading area and triggers the next page fetch.
            if (data.ui_loader) {
                viewHolder.layData.setVisibility(View.GONE);
                viewHolder.layLoading.setVisibility(View.VISIBLE);
                // Clears the sound listener left over from when this recycled view showed a data
                // row.
                convertView.setOnClickListener(null);
                // getView can run for the same loader row several times, on scroll or relayout, so
                // an outstanding request blocks a second one.
                if (mLoading) {
                    return convertView;
                }
                mLoading = true;

                // For example, with mLastRowNo 40 this asks for 10 records from cursor 40. The
                // list is changed inside runOnUiThread, so the adapter's data is only changed on
                // the UI thread.
                GachaThread.ticketListHistory(RECORED_PER_PAGE, mLastRowNo, new PocketColonyListener((AbsoluteActivity) activity, false) {
                    @Override
                    protected void onComplete(JsonResultModel _result, Object _data) {
                        GachaTicketHistoryListAdapter.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoading = false;
                                // Drops the last element, which is taken to be the loader row that
                                // started this request. This also happens on failure, so a failed
                                // page leaves no loader and paging stops.
                                GachaTicketHistoryListAdapter.this.data.remove(GachaTicketHistoryListAdapter.this.data.size() - 1);
                                if (_result.isSuccess() && _data != null) {
                                    TicketHistoryListResultData body = (TicketHistoryListResultData) _data;
                                    mLastRowNo = body.rowno;
                                    if (body.items != null) {
                                        for (Item data : body.items) {
                                            GachaTicketHistoryListAdapter.this.data.add(data);
                                        }

                                        // A loader is re-added only when items came back and the
                                        // new cursor is not negative; for example, rowno -1 ends
                                        // the list with the items just added.
                                        if (mLastRowNo >= 0) {
                                            Item loff = new Item();
                                            loff.ui_loader = true;
                                            GachaTicketHistoryListAdapter.this.data.add(loff);
                                        }
                                    }
                                }
                                // Runs on every outcome, so the removed loader row disappears even
                                // when the request fails.
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
            } else {
                viewHolder.layData.setVisibility(View.VISIBLE);
                viewHolder.layLoading.setVisibility(View.GONE);

                // With the MM/dd HH:mm pattern, a time of 14:05 on 5 March shows as 03/05 14:05.
                viewHolder.txtDate.setText(sdf.format(data.createtime));
                viewHolder.txtDescription.setText(data.gachaname);
                viewHolder.txtSubDescription.setText("(" + data.itemname + ")");

                // Data rows only play a click sound.
                convertView.setOnClickListener(layClicker);

            }
        }
        return convertView;
    }

    /**
     * Make pre-defined layout fit to any screen size
     *
     * @param _view A view object to set layout per each user device
     * @return A View object with layout fit to any user device
     */
    private View fitLayout(View _view) {

        // Layout values are designed for a 640-pixel-wide screen. For example, screenWidth 1080
        // gives 1.6875, so the 560x68 data area becomes 945x114 pixels after int truncation.
        double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;

        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, _view.findViewById(R.id.i_lay_data), (int)(0 * mFactorSW), (int)(0 * mFactorSW), (int)(0 * mFactorSW), (int)(0 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, _view.findViewById(R.id.i_lay_data), (int)(560 * mFactorSW), (int)(68 * mFactorSW));

        ((TextView)_view.findViewById(R.id.i_txt_date)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(22 * mFactorSW));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, _view.findViewById(R.id.i_txt_date), (int)(10 * mFactorSW), LayoutUtil.NONE_PARAM, (int)(0 * mFactorSW), (int)(0 * mFactorSW));

        ((TextView)_view.findViewById(R.id.i_txt_description)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * mFactorSW));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, _view.findViewById(R.id.i_txt_description), (int)(30 * mFactorSW), LayoutUtil.NONE_PARAM, (int)(0 * mFactorSW), (int)(0 * mFactorSW));

        ((TextView)_view.findViewById(R.id.i_txt_sub_description)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * mFactorSW));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, _view.findViewById(R.id.i_txt_sub_description), (int)(30 * mFactorSW), LayoutUtil.NONE_PARAM, (int)(0 * mFactorSW), (int)(0 * mFactorSW));

        // The line view gets the same scaled 560 width as the data area and a height of 1 scaled
        // pixel, which truncates to 0 on screens narrower than 640.
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, _view.findViewById(R.id.icn_line_setting), (int)(560 * mFactorSW), (int)(1 * mFactorSW));

        return _view;
    }

    /**
     * Caches the row's child views in the view tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        View                        layData;
        View                        layLoading;
        TextView                    txtDate;
        TextView                    txtDescription;
        TextView                    txtSubDescription;
    }

    /**
     * Shared listener for data rows; it only plays the button click sound.
     */
    private View.OnClickListener layClicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
        }
    };

}
