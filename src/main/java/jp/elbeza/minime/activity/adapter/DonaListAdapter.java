/*
 * Shows one row per purchasable dona pack from a list of BillM.DonaInfo. Positions and sizes are
 * written for a 640 px wide design and multiplied by mFactorSW, the real screen width divided by
 * 640. fitLayout runs once per inflated row to size views, load the fixed background, cost and
 * balloon images, and apply the premium campaign state read from PocketColonyDirector in the
 * constructor. getView then binds each pack's image, bonus rate, amount, price and cost icon, and
 * tags the buy image with the pack so anything reading that tag gets the row's DonaInfo.
 */
package jp.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.bill.BillM;
import jp.elbeza.minime.service.startup.DonaPremiumM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.LayoutUtil.LayoutType;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.view.NumberDrawingView;

public class DonaListAdapter extends BaseAdapter {

	/**
	 * Stored by reference from the caller, so count and contents follow that list.
	 */
	private ArrayList<BillM.DonaInfo> items;

	private Activity activity;

    private ImageCacheManager imageManager;

    private LayoutInflater inflater;

    private DonaPremiumM donaPremium;

    /**
     * The price text size is width * FONT_RATE * 1.5, so (int)37.44 = 37 px on a 640 px screen.
     */
    public static final double FONT_RATE = 0.039;

    /**
     * Design-to-screen scale: a 1080 px wide screen gives 1.6875, turning a 570 design px width
     * into (int)961.875 = 961.
     */
    private double mFactorSW = 1.0;

	public DonaListAdapter(Activity activity, ImageCacheManager imageManager, ArrayList<BillM.DonaInfo> items){
		this.activity = activity;
		this.imageManager = imageManager;
        this.items = items;
        inflater = activity.getLayoutInflater();
        mFactorSW = ((double) PC_Variables.getDisplayMetrics(null).screenWidth) / 640;

        // Read once here, so rows laid out later follow the premium state at adapter creation.
        donaPremium = PocketColonyDirector.getInstance().getDonaPremium();
	}

	@Override
	public int getCount() {
		return (items == null) ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return (items == null || (position < 0) || (position >= items.size())) ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View rowView = convertView;

        if (null == rowView) {
            rowView = inflater.inflate(R.layout.itm_donashop_list, null);
            // Sizing happens only on first inflation; recycled rows keep the margins and sizes set
            // here.
            rowView = fitLayout(rowView);

        	holder = new ViewHolder();
        	holder.imgDona = (ImageView)rowView.findViewById(R.id.i_img_dona);
            holder.txtLayBouns = (LinearLayout) rowView.findViewById(R.id.i_lay_bouns_number);
        	holder.txtExtra = (NumberDrawingView) rowView.findViewById(R.id.i_bouns_number);
        	holder.txtDona = (NumberDrawingView) rowView.findViewById(R.id.i_cost_number);

        	holder.txtDonaPrice = (TextView) rowView.findViewById(R.id.i_txt_cost);
        	holder.imgBuy = (ImageView) rowView.findViewById(R.id.i_img_cost_bg);
        	holder.imgBuyIco = (ImageView) rowView.findViewById(R.id.i_img_cost_ico);

        	rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
        final BillM.DonaInfo item = (BillM.DonaInfo) getItem(position);

        // The pack image is resized to its bitmap's own size times mFactorSW once loaded: a 200 x
        // 150 bitmap on a 1080 px screen becomes 337 x 253.
        imageManager.findFromLocalWithoutCache(PC_ItemFolderPolicy.DonaShopDonaImg(item.itemno, item.tier), holder.imgDona, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if (view != null) {
					float w = loadedImage.getWidth();
					float h = loadedImage.getHeight();
					DebugManager.printLog("-333333------- onLoadingComplete ---------: w : " +  w + " H : " + h);
					view.setVisibility(View.VISIBLE);
					// The target image is found again by id through the loaded view's parent, and
					// shown as the resize is applied.
					View parent = ((View) view.getParent());
					LayoutUtil.setSize(LayoutType.FRAME, (ImageView) parent.findViewById(R.id.i_img_dona), (int) (w * mFactorSW),(int) (h * mFactorSW));
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {}
        });
		DebugManager.printLog("debug05", "8888 path : " + PC_ItemFolderPolicy.DonaShopDonaImg(item.itemno, item.tier));

		// The bonus strip's visibility is decided on every bind by bonusrate, overriding what
		// fitLayout set for the row.
		if (item.bonusrate > 0) {
            holder.txtLayBouns.setVisibility(View.VISIBLE);
			holder.txtExtra.setDrawText("" + item.bonusrate);
			holder.txtExtra.requestLayout();
		} else {
            holder.txtLayBouns.setVisibility(View.GONE);
		}
		holder.txtDona.setDrawText("" + item.donaamt);
		holder.txtDona.requestLayout();
		// The price is formatted with the l_dona_price string resource.
		holder.txtDonaPrice.setText(activity.getString(R.string.l_dona_price, item.price));
		// The buy image carries the whole DonaInfo, replaced on each bind so a recycled row never
		// keeps the previous pack.
		holder.imgBuy.setTag(item);
		// The cost icon is loaded only for a non-empty donavaluekind; otherwise it is hidden so a
		// recycled row loses its old icon.
		if (item.donavaluekind != null && item.donavaluekind.length() > 0) {
            holder.imgBuyIco.setVisibility(View.VISIBLE);
			imageManager.findFromLocalWithoutCache(PC_ItemFolderPolicy.donaShopCostIcoBg(item.donavaluekind), holder.imgBuyIco, null);
		} else {
            holder.imgBuyIco.setVisibility(View.GONE);
		}
        return rowView;
    }

    private View fitLayout(View v) {
    	int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
    	ImageView iv = (ImageView) v.findViewById(R.id.i_img_bg);
    	String path = PC_ItemFolderPolicy.donaShopImgBg();
    	imageManager.findFromLocalWithoutCache(path, iv, null);
    	// Background sits at 14, 7 design px with a 570 x 122 size, scaled by mFactorSW.
    	LayoutUtil.setMarginAndSize(LayoutType.FRAME, iv, (int)(14 * mFactorSW), (int)(7 * mFactorSW), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int)(570 * mFactorSW), (int)(122 * mFactorSW));

    	FrameLayout fl = ((FrameLayout) v.findViewById(R.id.i_lay_img_dona));
    	LayoutUtil.setMarginAndSize(LayoutType.FRAME, fl, (int)(19 * mFactorSW), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int)(165 * mFactorSW), (int)(140 * mFactorSW));

    	LinearLayout ll = ((LinearLayout) v.findViewById(R.id.i_lay_bouns_number));
    	ll.setVisibility(View.VISIBLE);
    	LayoutUtil.setMargin(LayoutType.LINEAR, ll, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int) (12 * mFactorSW));
    	LayoutUtil.setMarginAndSize(LayoutType.LINEAR, v.findViewById(R.id.i_bonus_number), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int)(10 * mFactorSW), LayoutUtil.NONE_PARAM, (int)(89 * mFactorSW), (int)(25 * mFactorSW));
    	LayoutUtil.setSize(LayoutType.LINEAR, v.findViewById(R.id.i_bonus_number_per), (int)(21 * mFactorSW), (int)(25 * mFactorSW));

		// Only premium numbers 1, 10, 20 and 30 show the campaign balloon, whose image is picked
		// by premiumrate; any other value, or no premium, hides the balloon and the bonus strip.
		if (donaPremium != null && (donaPremium.premiumno == 1 || donaPremium.premiumno == 10 || donaPremium.premiumno == 20 || donaPremium.premiumno == 30)) {
    		ImageView iv1 = (ImageView) v.findViewById(R.id.i_img_dona_compain);
    		iv1.setVisibility(View.VISIBLE);
    		String rokkiePath = PC_ItemFolderPolicy.DonaShopBalloon(donaPremium.premiumrate);
    		imageManager.findFromLocalWithoutCache(rokkiePath, iv1, null);
    		LayoutUtil.setMarginAndSize(LayoutType.FRAME, iv1, (int)(105 * mFactorSW), (int)(35 * mFactorSW), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int)(92 * mFactorSW), (int)(95 * mFactorSW));

    		LayoutUtil.setMarginAndSize(LayoutType.LINEAR, v.findViewById(R.id.i_bonus_number), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int)(10 * mFactorSW), LayoutUtil.NONE_PARAM, (int)(89 * mFactorSW), (int)(25 * mFactorSW));
        	LayoutUtil.setSize(LayoutType.LINEAR, v.findViewById(R.id.i_bonus_number_per), (int)(21 * mFactorSW), (int)(25 * mFactorSW));
        } else {
        	v.findViewById(R.id.i_lay_bouns_number).setVisibility(View.GONE);
        	ImageView iv1 = (ImageView) v.findViewById(R.id.i_img_dona_compain);
        	iv1.setVisibility(View.GONE);
        }

        LayoutUtil.setMargin(LayoutType.LINEAR, v.findViewById(R.id.i_cost_number), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM);

    	// The cost background and the price text below share one margin and size, so the price is
    	// drawn centred over the buy image area.
    	ImageView iv1 = (ImageView) v.findViewById(R.id.i_img_cost_bg);
    	path = PC_ItemFolderPolicy.donaShopCostBg();
    	imageManager.findFromLocalWithoutCache(path, iv1, null);
    	LayoutUtil.setMarginAndSize(LayoutType.FRAME, iv1, (int)(413 * mFactorSW), (int)(22 * mFactorSW), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int)(151 * mFactorSW), (int)(98 * mFactorSW));

        TextView tv = (TextView) v.findViewById(R.id.i_txt_cost);
        tv.setVisibility(View.VISIBLE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * FONT_RATE * 1.5));
    	LayoutUtil.setMarginAndSize(LayoutType.FRAME, tv, (int)(413 * mFactorSW), (int)(22 * mFactorSW), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int)(151 * mFactorSW), (int)(98 * mFactorSW));
        tv.setTextColor(Color.WHITE);
        // Shadow of radius 4 offset 2, 2 in an opaque colour given as ARGB.
        tv.setShadowLayer(4, 2, 2, 0xffb81e6e);

        ImageView iv2 = ((ImageView) v.findViewById(R.id.i_img_cost_ico));
    	// The cost icon sits at 506, 0 design px, overlapping the top right of the 413 to 564 cost
    	// area.
    	LayoutUtil.setMarginAndSize(LayoutType.FRAME, iv2, (int)(506 * mFactorSW), (int)(0 * mFactorSW), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int)(83 * mFactorSW), (int)(54 * mFactorSW));

        return v;
    }

    /**
     * Static, so holders keep no reference to the adapter; one per inflated row, stored in its
     * tag.
     */
    private static class ViewHolder {
    	public ImageView imgDona;
    	public LinearLayout txtLayBouns;
    	public NumberDrawingView txtExtra;
    	public NumberDrawingView txtDona;
        public TextView txtDonaPrice;
        public ImageView imgBuy;
        public ImageView imgBuyIco;
    }
}
