package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.GachaListWithTabActivity;
import jp.elbeza.minime.service.gacha.GachaM.ListForCollectionResultData;
import jp.elbeza.minime.service.gacha.GachaM.ListForCollectionResultData.Item;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;

/**
 * The ArrayAdapter for ガチャリスト
 *
 */
public class GachaListAdapter extends ArrayAdapter<ListForCollectionResultData.Item> {

    private Activity                                    activity;           // to hold reference to context
    private List<ListForCollectionResultData.Item>      datas;              // data collection
    private LayoutInflater                              inflater;           // Layout inflater for item layouts

    /**
     * Layout numbers in this class are given for a 640 px wide screen and are multiplied by this
     * factor. For example, a 720 px screen gives 1.125, so a 144 x 126 thumbnail becomes 162 x 141
     * px after the int cast drops the fraction.
     */
    private final double                                mFactorSW           = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0d;

    private boolean                                     mIsExpireHeaderTitleShown   = false;
    private boolean                                     isFBGacha = false;

    /**
     * Constructor
     *
     * @param context The current activity
     * @param datas The list of collection Items
     */
    public GachaListAdapter(Activity context, List<ListForCollectionResultData.Item> datas) {

        // Resource id 0 is never inflated by ArrayAdapter here because getView builds its own
        // rows. The adapter shares the same list, so the count follows changes made to datas.
        super(context, 0, datas);
        activity = context;
        this.datas = datas; // ビジネスデータ格納用

        // Layout building
        inflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    /**
     * Constructor
     *
     * @param context The current activity
     * @param datas The list of collection Items
     * @param isFBGacha Whether the list shows Facebook gacha
     */
    public GachaListAdapter(Activity context, List<ListForCollectionResultData.Item> datas, boolean isFBGacha) {

        super(context, 0, datas);
        activity = context;
        this.datas = datas; // ビジネスデータ格納用

        // Layout building
        inflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.isFBGacha = isFBGacha;
    }

    /**
     * コレクションのアイテムIDを取得する
     *
     * @param position The item to get id from
     * @return long The item id
     */
    @Override
    public long getItemId(int position) {
        // Returns 0 for a null list or an out-of-range position, so 0 can also mean "no item".
        if (datas != null && position >= 0 && position < datas.size()) {
            return datas.get(position).itemno ;
        }
        return 0;
    }

    /**
     * コレクションのアイテムを取得する
     *
     * @param position The item to get
     * @return Collection The item
     */
    @Override
    public Item getItem(int position) {
        // Returns null instead of throwing, and getView skips binding when this is null.
        if (datas != null && position >= 0 && position < datas.size()) {
            return datas.get(position);
        }
        return null;
    }

    /**
     * Builds or reuses the row view for the given position.
     *
     * @param position The position of the item to be displayed
     * @param convertView Contains the item view if it is available
     * @param parent The parent to which this item will be attached
     * @return The view to show the correct item
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GachaListViewHolder viewHolder;
        // The layout is inflated, scaled and coloured only for a new row. A recycled row keeps all
        // of this, which works because isFBGacha is fixed for the adapter's lifetime.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.itm_gacha_list, parent, false);
            convertView = fitLayout(convertView);
            viewHolder = new GachaListViewHolder();
            viewHolder.imgHeader = (ImageView) convertView.findViewById(R.id.i_img_list_header_title);
            viewHolder.layData = (LinearLayout) convertView.findViewById(R.id.i_lay_data);
            viewHolder.layLoading = (LinearLayout) convertView.findViewById(R.id.i_lay_loading);
            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.i_txt_title);
            viewHolder.txtSubTitle = (TextView) convertView.findViewById(R.id.i_txt_subtitle);
            viewHolder.txtDate = (TextView) convertView.findViewById(R.id.i_txt_gacha_date);
            viewHolder.imgGacha = (ImageView) convertView.findViewById(R.id.i_img_gacha);
            viewHolder.imgArrow = (ImageView) convertView.findViewById(R.id.i_img_arrow);

            if (isFBGacha) {
                // Facebook gacha text colors
                viewHolder.txtTitle.setTextColor(Color.parseColor("#57B7D7"));
                viewHolder.txtSubTitle.setTextColor(Color.parseColor("#3A5791"));
                viewHolder.txtDate.setTextColor(Color.parseColor("#3A5791"));
            }
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (GachaListViewHolder) convertView.getTag();
        }

        // Any position outside the list leaves a recycled row showing its previous contents.
        final Item data = getItem(position);
        if (data != null)
        {
            // The header has to be reset first. showHideExpiredBanner only ever makes it visible,
            // so a recycled row would otherwise keep a stale header.
            viewHolder.imgHeader.setVisibility(View.GONE);
            showHideExpiredBanner(position, viewHolder.imgHeader);
            viewHolder.layData.setVisibility(View.VISIBLE);
            viewHolder.layLoading.setVisibility(View.GONE);
            viewHolder.txtTitle.setText(activity.getString(R.string.l_gacha_list_title) + " " + data.itemno);
            viewHolder.txtSubTitle.setText(data.itemname);
            // The start and end times are joined by a wave dash (U+301C).
            viewHolder.txtDate.setText(data.starttime + " \u301c " + data.endtime);

            // Thumbnail
            String thumb = PC_ItemFolderPolicy.gachaShopListThumbImagePathWithName(data.buildFileName());

            ImageCacheManager icm = ImageCacheManager.getInstance(activity);
            icm.findFromLocal(thumb, viewHolder.imgGacha, false);

            // The listener is replaced on every bind so that a click uses this row's item and not
            // the item a recycled view last showed.
            convertView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This cast needs the adapter to be built with a GachaListWithTabActivity. Any
                    // other activity throws ClassCastException on click.
                    if (isFBGacha) {
                        ((GachaListWithTabActivity) activity).fetchFBCollection(data);
                    } else {
                        ((GachaListWithTabActivity)activity).fetchCollection(data);
                    }
                }
            });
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
        // The header height scales from 38 px. For example, it is 42 px on a 720 px screen.
        LayoutUtil.setSize (LayoutUtil.LayoutType.LINEAR, _view.findViewById(R.id.i_img_list_header_title), LayoutUtil.NONE_PARAM, (int)(38 * mFactorSW));

        LayoutUtil.setSize (LayoutUtil.LayoutType.LINEAR, _view.findViewById(R.id.i_img_gacha), (int)(144 * mFactorSW), (int)(126 * mFactorSW));
        LayoutUtil.setSize (LayoutUtil.LayoutType.LINEAR, _view.findViewById(R.id.i_img_arrow), (int)(18 * mFactorSW), (int)(36 * mFactorSW));
        _view.findViewById(R.id.i_img_gacha).setPadding((int)(5 * mFactorSW), 0, 0, 0);

        ((TextView)_view.findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20 * mFactorSW));
        ((TextView)_view.findViewById(R.id.i_txt_subtitle)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(25 * mFactorSW));
        ((TextView)_view.findViewById(R.id.i_txt_subtitle)).setPadding(0, 0, 0, (int)(5 * mFactorSW));
        ((TextView)_view.findViewById(R.id.i_txt_gacha_date)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18 * mFactorSW));
        return _view;
    }

    /**
     * Shows the header above a row whose groupno differs from the row before it. It is never shown
     * for position 0 or for Facebook gacha. The current item is not null-checked because getView
     * calls this only after getting a non-null item at the same position.
     */
    private void showHideExpiredBanner(int _position, ImageView _header) {
        // Show the header where the group changes from the previous item
        if (_position > 0 && !isFBGacha) {

            Item cur = getItem(_position);
            Item pre = getItem(_position - 1);

            if (pre != null) {
                if (cur.groupno != pre.groupno) {
                    _header.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Caches the row's child views so that findViewById runs once per inflated row.
     */
    public class GachaListViewHolder {
        public ImageView imgHeader;
        public ImageView imgGacha;
        public ImageView imgArrow;
        public LinearLayout layData;
        public LinearLayout layLoading;
        public TextView txtHeader;
        public TextView txtTitle;
        public TextView txtSubTitle;
        public TextView txtDate;
    }
}
