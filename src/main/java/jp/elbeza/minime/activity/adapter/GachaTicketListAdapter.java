/*
 * Lists the user's gacha tickets in pages of ten; each data row shows the ticket name, its expiry
 * time formatted into a string resource, and a fixed ticket icon. A trailing loader item triggers
 * the next page: when getView draws it, a ticket list request is sent with the stored cursor. The
 * UI-thread callback then removes the loader, appends the returned tickets, and re-adds a loader
 * while the returned cursor is zero or more. The list given to the constructor is changed in
 * place, and mLoading keeps at most one request outstanding.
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
import jp.elbeza.minime.service.gacha.GachaM.TicketListResultData;
import jp.elbeza.minime.service.gacha.GachaM.TicketListResultData.Item;
import jp.elbeza.minime.service.gacha.GachaThread;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.ItemThumbView;

/**
 * The Adapter for ガチャチケットリスト
 *
 */
public class GachaTicketListAdapter extends BaseAdapter {

    /**
     * Full date-and-time pattern used for the ticket expiry text.
     */
    private static final String             DATE_FORMAT             = "yyyy/MM/dd HH:mm:ss";
    private static final int                RECORED_PER_PAGE        = 10;

    private Activity                        activity;           // to hold reference to context
    private List<Item>                      data;               // data collection
    private LayoutInflater                  inflater;           // Layout inflater for item layouts
    /**
     * Row cursor for the next ticket page. Each successful response sets it, and a negative value
     * ends paging.
     */
    private long                            mLastRowNo;
    /**
     * Set when a loader row starts a request and cleared in the UI-thread callback, so repeated
     * getView calls on the loader send only one request.
     */
    private boolean                         mLoading;

    private SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

    public GachaTicketListAdapter(Activity context, List<Item> data, long rowno) {
        this.activity = context;
        this.data = data;
        this.mLastRowNo = rowno;

        inflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }


    @Override
    public int getCount() {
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
            // The row id is the ticket id; a null list or an out-of-range position gives 0.
            return (long)data.get(position).ticketid ;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder      viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.itm_gacha_ticket_list, parent, false);

            // Scaling is applied only to freshly inflated rows.
            convertView = fitLayout(convertView);

            viewHolder = new ViewHolder();
            viewHolder.layData = convertView.findViewById(R.id.i_lay_data);
            viewHolder.layLoading = convertView.findViewById(R.id.i_lay_loading);
            viewHolder.imgTicket = (ItemThumbView) convertView.findViewById(R.id.i_img_gacha_ticket);
            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.i_txt_title);
            viewHolder.txtSubTitle= (TextView) convertView.findViewById(R.id.i_txt_subtitle);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Item data = (Item) getItem(position);
        if (data != null) {

            if (data.ui_loader) {
                viewHolder.layData.setVisibility(View.GONE);
                viewHolder.layLoading.setVisibility(View.VISIBLE);
                // Removes the sound listener a recycled data row may still carry.
                convertView.setOnClickListener(null);
                if (mLoading) return convertView;
                mLoading = true;

                // Requests up to ten tickets from mLastRowNo. Results are applied inside
                // runOnUiThread, so the list and the adapter change together on the UI thread.
                GachaThread.ticketList(RECORED_PER_PAGE, mLastRowNo, new PocketColonyListener((AbsoluteActivity) activity, false) {
                    @Override
                    protected void onComplete(JsonResultModel _result, Object _data) {
                        GachaTicketListAdapter.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoading = false;
                                // Assumes the loader is the last element. It is removed whether or
                                // not the request succeeds, so after a failure no loader remains
                                // and no further page is fetched.
                                GachaTicketListAdapter.this.data.remove(GachaTicketListAdapter.this.data.size() - 1);
                                if (_result.isSuccess() && _data != null) {
                                    TicketListResultData body = (TicketListResultData) _data;
                                    mLastRowNo = body.rowno;
                                    if (body.items != null) {
                                        for (Item data : body.items) {
                                            GachaTicketListAdapter.this.data.add(data);
                                        }

                                        // For example, a response with three items and rowno 13
                                        // appends them plus a new loader, while rowno -1 appends
                                        // only the items.
                                        if (mLastRowNo >= 0) {
                                            Item loff = new Item();
                                            loff.ui_loader = true;
                                            GachaTicketListAdapter.this.data.add(loff);
                                        }
                                    }
                                }
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
            } else {
                viewHolder.layData.setVisibility(View.VISIBLE);
                viewHolder.layLoading.setVisibility(View.GONE);

                viewHolder.txtTitle.setText(data.ticketname);
                // expiretime is formatted as yyyy/MM/dd HH:mm:ss and passed as the argument of the
                // f_gacha_ticket_date string.
                viewHolder.txtSubTitle.setText(activity.getString(R.string.f_gacha_ticket_date, sdf.format(data.expiretime)));

                // Every ticket row shows the same icon.
                viewHolder.imgTicket.setResourcePortrait(R.drawable.ico_gacha_ticket);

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

        // Scales from the 640-pixel design width. For example, a 720-pixel screen gives 1.125, so
        // the 112-pixel square ticket frame becomes 126 pixels and the 27-pixel title text becomes
        // 30 pixels after truncation.
        double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;

        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, _view.findViewById(R.id.i_lay_data), (int)(2 * mFactorSW), (int)(2 * mFactorSW), (int)(2 * mFactorSW), (int)(2 * mFactorSW));

        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, _view.findViewById(R.id.i_lay_gacha_ticket), (int)(4 * mFactorSW), (int)(5 * mFactorSW), (int)(4 * mFactorSW), (int)(5 * mFactorSW), (int)(112 * mFactorSW), (int)(112 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, _view.findViewById(R.id.i_txt_subtitle), (int)(318 * mFactorSW), (int)(38 * mFactorSW));

        ((TextView)_view.findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(27 * mFactorSW));
        ((TextView)_view.findViewById(R.id.i_txt_subtitle)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20 * mFactorSW));
        ((TextView)_view.findViewById(R.id.i_txt_subtitle)).setPadding(0,0, (int)(10 * mFactorSW), 0);
        return _view;
    }

    /**
     * Caches the row's child views in the view tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        View                        layData;
        View                        layLoading;
        ItemThumbView               imgTicket;        // アイテムサムネイル
        TextView                    txtTitle;
        TextView                    txtSubTitle;
    }

    /**
     * Shared listener for ticket rows; it only plays the button click sound.
     */
    private View.OnClickListener layClicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
        }
    };

}
