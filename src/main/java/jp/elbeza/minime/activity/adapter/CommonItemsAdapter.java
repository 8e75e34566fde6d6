/*
 * Adds a corner badge and, outside shop and face mode, a remaining-count subtitle to each cell
 * built by the inherited shop grid adapter. getItemView first lets the superclass build or recycle
 * the cell. It then finds or creates one badge image inside the content frame, tagged with a
 * private marker object, so a recycled cell keeps a single badge instead of stacking new ones. The
 * badge's image, corner and visibility depend on the inherited isGacha, isShop and isFace flags
 * and on the item's new and limit-alert data. displayItemSelected rewrites the same subtitle to
 * preview the count after one more use.
 */
package jp.elbeza.minime.activity.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.service.common.CommonItemM;
import jp.elbeza.minime.service.gacha.GachaM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;

public class CommonItemsAdapter extends ShopItemsAdapter {
    /**
     * Scale from a 640-pixel-wide design to the real screen: on a 1080-pixel screen the factor is
     * 1.6875, so the 70-unit badge below becomes (int)118.125 = 118 pixels square.
     */
    protected static final double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
    /**
     * Identity marker for the badge view; findViewWithTag compares tags with equals, and a plain
     * Object only equals itself, so no other tagged child can match.
     */
    private static final Object NEW_BADGE_TAG = new Object();
    public CommonItemsAdapter(Context context, List list, int item_cols, int item_height, boolean orientation, ImageCacheManager image_manager, boolean show_bgframe, boolean add_facelist) {
        super(context, list, item_cols, item_height, orientation, image_manager, show_bgframe, add_facelist);
    }
    public CommonItemsAdapter(Context context, List list, int item_cols, int item_height, boolean orientation, ImageCacheManager image_manager, boolean show_bgframe) {
        super(context, list, item_cols, item_height, orientation, image_manager, show_bgframe, false);
    }
    public CommonItemsAdapter(Context context, List list, int item_cols, int item_height, boolean orientation, ImageCacheManager image_manager) {
        super(context, list, item_cols, item_height, orientation, image_manager);
    }
    @Override
    public View getItemView(int item_index, View convert_view) {
        View root_view = super.getItemView(item_index, convert_view);
        CommonItemM item_data = (CommonItemM) list.get(item_index).userdata;
        FrameLayout i_lay_content = (FrameLayout) root_view.findViewById(R.id.i_lay_content);
        ImageView iv_new = (ImageView) i_lay_content.findViewWithTag(NEW_BADGE_TAG);
        if (iv_new == null) {
            iv_new = new ImageView(getContext());
            iv_new.setTag(NEW_BADGE_TAG);
            android.widget.FrameLayout.LayoutParams flp_new = new android.widget.FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // Gacha cells place the badge top-right and others top-left; the corner is fixed when
            // the badge is first added, while the reuse branch only refreshes the image.
            if (isGacha) {
                iv_new.setImageResource(R.drawable.img_new_r);
                flp_new.gravity = Gravity.RIGHT | Gravity.TOP;
            } else {
                iv_new.setImageResource(R.drawable.img_new_l);
                flp_new.gravity = Gravity.LEFT | Gravity.TOP;
            }
            
            i_lay_content.addView(iv_new, flp_new);
            LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv_new, (int)(70 * mFactorSW), (int)(70 * mFactorSW));
        } else {
            // A reused badge may still show the limit icon set below for an earlier item.
            iv_new.setImageResource(isGacha ? R.drawable.img_new_r : R.drawable.img_new_l);
            LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv_new, (int)(70 * mFactorSW), (int)(70 * mFactorSW));
        }

        if (item_data != null) {
            if (isShop || isFace) {
                if (item_data.isNew()) {
                    iv_new.setVisibility(View.VISIBLE);
                } else {
                    iv_new.setVisibility(View.GONE);
                }
                
                // A gacha item whose limitalert is "Y" shows the limit icon at 72 units even when
                // it is not new, overriding the visibility just set.
                if (item_data instanceof GachaM.ListResultData.Gacha.Item && ((GachaM.ListResultData.Gacha.Item) item_data).limitalert.equals("Y")) {
                    iv_new.setVisibility(View.VISIBLE);
                    iv_new.setImageResource(R.drawable.shop_limit_icon1);
                    LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv_new, (int)(72 * mFactorSW), (int)(72 * mFactorSW));
                }
            } else {
                TextView tv_pf = (TextView) root_view.findViewById(R.id.i_txt_subtitle);
                // Shows remaining over total as count minus cntf: count 5 and cntf 2 give "3/5".
                tv_pf.setText(item_data.count - item_data.cntf + "/" + item_data.count);
                iv_new.setVisibility(View.GONE);
            }
        } else {
            iv_new.setVisibility(View.GONE);
        }
        return root_view;
    }
    
    @Override
    public View getItemEmptyView(int item_index, View convert_view) {
        View root_view = super.getItemEmptyView(item_index, convert_view);
        FrameLayout i_lay_content = (FrameLayout) root_view.findViewById(R.id.i_lay_content);
        // Hides whatever child sits at index 2 of the content frame, if there are at least three;
        // the child is chosen by position, not by tag.
        View v = i_lay_content.getChildAt(2);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
        return root_view;
    }
    
    @Override
    public void displayItemSelected(View root_view, boolean is_selected, int item_index) {
        super.displayItemSelected(root_view, is_selected, item_index);
        CommonItemM item_data = (CommonItemM) list.get(item_index).userdata;
        if (is_selected && !isShop && !isFace && item_data != null) {
            TextView tv_pf = (TextView) root_view.findViewById(R.id.i_txt_subtitle);
            // A selected cell previews one fewer: count 5 and cntf 2 show "2/5" instead of "3/5".
            // Nothing here restores the text on deselect; the next getItemView call redraws it.
            tv_pf.setText(item_data.count - item_data.cntf - 1 + "/" + item_data.count);
        }
    }
}
