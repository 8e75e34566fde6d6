/*
 * Shows gift lists behind two footer tabs, received and sent, inside a framed popup layout scaled
 * by mFactorSW. Choosing a tab starts a background request for the first page of that list. A
 * non-empty result starts a native download of its items, and onRequestUiAction then builds or
 * refreshes the GiftListAdapter when the native side reports completion. An empty result gets an
 * adapter right away. The presents, received, isAdapter and curTabButton fields carry this state
 * between calls, and initList must lay out the empty view before it selects the first tab, because
 * the tab code writes to listEmptyViewMessage.
 */
package jp.elbeza.minime.activity.list;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.adapter.GiftListAdapter;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.present.PresentM;
import jp.elbeza.minime.service.present.PresentThread;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

public class GiftListHandler extends AbstractBaseListUIHandler {
    /**
     * Sent as "rowcnt" by getThread, and "rowno" is always 0, so each fetch asks for the first
     * page of up to 20 rows.
     */
    public static final int ROWCNT = 20; // receive 1page item count

    /**
     * This file only sets this to false, before each download. On ON_DOWNLOAD_COMPLETE, false
     * builds a new adapter and true calls notifyDataSetChanged on the current one.
     */
    public boolean isAdapter = false;

    private ImageCacheManager cacheManager;
    /**
     * Last page fetched for the current tab. Each completion callback for the active tab resets it
     * to null first, onItemClick indexes into it by row position, and ON_DOWNLOAD_COMPLETE may
     * append a loader row to it.
     */
    private PresentM.PresentList presents;
    private LinearLayout.LayoutParams emptyViewLayoutParams;
    private ImageView emptyImageView;
    private TextView listEmptyViewMessage;
    /**
     * Tab currently shown: true for received, false for sent. Completion callbacks compare their
     * own flag with it to drop replies for a tab the user has left.
     */
    private boolean received;

    /**
     * Tab view whose list was last requested. Tapping that same view again skips the fetch, and a
     * failed fetch resets this to null so the same tab can be retried.
     */
    private View curTabButton = null;

    @Override
    public Bitmap getTitleBitmap() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_received);
    }

    @Override
    public View getTop() {
        FrameLayout base = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(
                R.layout.hdr_common_list, null);
        // The inflated header is scaled by fitTopLayout before it is returned.
        return fitTopLayout(base);
    }

    @Override
    public View getBody(View body) {
        FrameLayout base = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(
                R.layout.bdy_common_list, null);
        FrameLayout baseBody = (FrameLayout) base.findViewById(R.id.bg_popuplist_mid);
        // The caller's list body goes into the middle frame of the popup chrome, then the side
        // strips and margins are scaled.
        baseBody.addView(body);
        return fitBodyLayout(base);
    }

    @Override
    public View getBottom() {
        // No bottom bar; the tab buttons sit in the footer built by getFooter.
        return null;
    }

    @Override
    public View getHeader() {
        return null;
    }

    @Override
    public View getFooter() {
        FrameLayout base = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(
                R.layout.ftr_gift_box_list, null);
        return fitFooterLayout(base);
    }

    @Override
    public void finalizeScreen() {
    }

    @Override
    public void initList(ListView lv, Bundle saved
    ) {
        // The shared cache instance is passed to every GiftListAdapter this handler creates.
        cacheManager = ImageCacheManager.getInstance(getActivity());
        setBackgroundColor(Color.parseColor("#DABFF9"));
	      // A transparent selector keeps tapped rows from showing a highlight.
	      lv.setSelector(new ColorDrawable(0x00000000));
        lv.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
        // The divider height is scaled and truncated: with mFactorSW 1.3, 4 * 1.3 = 5.2 gives 5
        // px.
        lv.setDividerHeight((int) (mFactorSW * 4));

        RelativeLayout emptyView = (RelativeLayout) LayoutInflater.from(getBaseContext()).inflate(
                R.layout.emp_icon_text, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setVisibility(View.GONE);
        // Must run before handleButtons below, since it assigns listEmptyViewMessage, which the
        // tab code sets visibility and text on.
        fitLayoutEmptyView(emptyView);
        ViewGroup parent = (ViewGroup) lv.getParent();
        // The empty view is added as a sibling of the list; setEmptyView only switches visibility
        // between the two, so it needs a place in the layout.
        parent.addView(emptyView);
        lv.setEmptyView(emptyView);

        View tab = findViewById(R.id.i_btn_received);
        // curTabButton is still null here, so this selects the received tab and triggers the first
        // fetch.
        handleButtons(tab);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps while no page is loaded or the page has no rows.
        if (presents == null || presents.presentlist == null || presents.presentlist.size() == 0) {
            return;
        }

        PresentM.PresentItem model = presents.presentlist.get(position);
        // The flag is set on the item before it is sent to the detail screen, and the same
        // reference is stored back at its position.
        model.checked = true;
        presents.presentlist.set(position, model);
        Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
        intent.putExtra("comlistid", ListId.GIFT_DETAIL);
        intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
        intent.putExtra("received", received);
        intent.putExtra("post_model", model);
        // The detail screen's result comes back through onActivityResult with this request code.
        startActivityForResult(intent, PC_Variables.REQ_CODE_GIFT_VIEW);
    }

    @Override
    public boolean handleButtons(View v) {
        // Tapping the active tab is reported as handled without fetching again.
        if (curTabButton == v) {
            return true;
        }

        if (v.getId() == R.id.i_btn_received) {
            findViewById(R.id.i_btn_received).setSelected(true);
            findViewById(R.id.i_btn_sent).setSelected(false);
            BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(
                    R.drawable.bgi_title_received);
            ((ImageView) findViewById(R.id.i_common_title)).setImageDrawable(bd);

            received = true;
            // The empty message is hidden while loading so it cannot show during the request; the
            // callbacks make it visible again once results arrive.
            listEmptyViewMessage.setVisibility(View.INVISIBLE);
            listEmptyViewMessage.setText(R.string.i_list_emp_present_get);
            fetchPresentList(true, true, null);
        } else if (v.getId() == R.id.i_btn_sent) {
            findViewById(R.id.i_btn_received).setSelected(false);
            findViewById(R.id.i_btn_sent).setSelected(true);
            BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(
                    R.drawable.bgi_title_send);
            ((ImageView) findViewById(R.id.i_common_title)).setImageDrawable(bd);

            listEmptyViewMessage.setVisibility(View.INVISIBLE);
            listEmptyViewMessage.setText(R.string.i_list_emp_present_sent);
            received = false;
            // Back info is cleared only when switching to the sent tab.
            PocketColonyDirector.getInstance().setPresentBackInfo(null);
            fetchPresentList(true, false, null);
        } else {
            // Unknown views are reported as unhandled, and curTabButton stays as it was.
            return false;
        }

        curTabButton = v;

        return true;
    }

    /**
     * progress controls both the loading spinner and the failure dialog. A non-null listener
     * replaces the default handler entirely, so none of the list updates below happen in that
     * case.
     */
    public void fetchPresentList(final boolean progress, final boolean received,
            PocketColonyCompleteListener listener) {
        PresentThread thread = getThread(received);
        if (listener != null) {
            thread.setCompleteListener(listener);
        } else {
            thread.setCompleteListener(new PocketColonyCompleteListener() {
                @Override
                public void onCompleteAction(JsonResultModel json) {
                    // Drops stale replies. For example, if the user taps Sent before the received
                    // reply arrives, that reply carries received = true while the field is false,
                    // so it is ignored.
                    if (received != GiftListHandler.this.received) {
                        return;
                    }
                    // Reset first so that the failure path builds its adapter with null and not
                    // the previous tab's page.
                    presents = null;
                    if (json.success) {
                        showLoading(false, "");
                        // The result is stored before the UI runnable reads it, because the
                        // runnable decides from presents whether to download or show the empty
                        // state.
                        presents = (PresentM.PresentList) json.getResultData();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (presents != null && presents.presentlist != null && presents.presentlist.size() > 0) {
                                    // The adapter is not built here; the native download is
                                    // started with the page's "items", and the list is filled once
                                    // ON_DOWNLOAD_COMPLETE arrives in onRequestUiAction.
                                    isAdapter = false;
                                    // ここでダウンロード
                                    JNIInterface.nDownload(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_START.value(), 
                                            PocketColonyDirector.getInstance().makeStringWithArrayValue(presents.presentlist, "items"));
                                } else {
                                    // An empty or missing list gets an adapter at once, so the
                                    // ListView shows the empty view with this tab's message.
                                    listEmptyViewMessage.setVisibility(View.VISIBLE);
                                    setNewListData(new GiftListAdapter(getActivity(), received,
                                            presents, cacheManager, GiftListHandler.this));
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing the current tab lets a tap on the same tab retry the
                                // fetch.
                                curTabButton = null;
                                setNewListData(new GiftListAdapter(getActivity(), received,
                                        presents, cacheManager, GiftListHandler.this));
                            }
                        });
                        // The spinner is hidden and the error dialog shown only for fetches
                        // started with progress.
                        if (progress) {
                            showLoading(false, "");
                            Bundle bundle = NotificationDialog.makeBundle(
                                    getString(R.string.l_loading_data_fail),
                                    getString(R.string.m_load_item_fail));
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
                        }
                    }
                }
            });
        }
        // The request runs off the UI thread, which is why the callbacks post view changes through
        // runOnUiThread.
        thread.start();

        if (progress) {
            showLoading(true, "");
        }
    }

    public PresentThread getThread(boolean received) {
        // A new thread is built per fetch, so each request has its own parameters and listener.
        PresentThread thread = new PresentThread("/rpc/present/list");
        thread.addParam("rowcnt", ROWCNT);
        thread.addParam("rowno", 0);
        // The first ROWCNT rows in descending order.
        thread.addParam("order", "desc");
        // "R" requests the received list and "S" the sent list.
        if (received) {
            thread.addParam("listtype", "R");
        } else {
            thread.addParam("listtype", "S");
        }
        return thread;
    }

    // ####################################################################
    // create view

    void fitLayoutEmptyView(View emptyView) {
        // The image in the empty view is sized but then hidden, so only the message text is shown.
        emptyImageView = (ImageView) emptyView.findViewById(R.id.img_cryingboy);

        emptyViewLayoutParams = (LinearLayout.LayoutParams) emptyImageView.getLayoutParams();
        // Base size 215 x 216 scaled by mFactorSW; with a factor of 2 this gives 430 x 432 px.
        emptyViewLayoutParams.width = (int) (mFactorSW * 215);
        emptyViewLayoutParams.height = (int) (mFactorSW * 216);
        emptyImageView.setLayoutParams(emptyViewLayoutParams);
        emptyImageView.setVisibility(View.GONE);

        // textview
        listEmptyViewMessage = (TextView) emptyView.findViewById(R.id.i_txt_message);
        // The same field is reused, so after this method emptyViewLayoutParams holds the message
        // view's params, not the image's.
        emptyViewLayoutParams = (LinearLayout.LayoutParams) listEmptyViewMessage.getLayoutParams();
        emptyViewLayoutParams.setMargins((int) (mFactorSW * 40), (int) (mFactorSW * 40),
                (int) (mFactorSW * 40), 0);
        listEmptyViewMessage.setLayoutParams(emptyViewLayoutParams);
        // The size is given in raw pixels: 26 * mFactorSW, so a factor of 1.5 gives 39 px.
        listEmptyViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 26));
    }

    private View fitFooterLayout(View footer) {
        // Footer side margins are 12 and the bottom margin is 15, each scaled by mFactorSW.
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, footer.findViewById(R.id.i_lay_footer),
                (int) (mFactorSW * 12), LayoutUtil.NONE_PARAM, (int) (mFactorSW * 12),
                (int) (mFactorSW * 15));
        // Both tab buttons get the same scaled size of 310 x 158.
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, footer.findViewById(R.id.i_btn_received),
                (int) (mFactorSW * 310), (int) (mFactorSW * 158));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, footer.findViewById(R.id.i_btn_sent), (int) (mFactorSW * 310),
                (int) (mFactorSW * 158));
        return footer;
    }

    private View fitTopLayout(View top) {
        // Top strip side margins are 15 scaled, matching the body's side margins in fitBodyLayout.
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, top.findViewById(R.id.bg_popuplist_top),
                (int) (mFactorSW * 15), 0, (int) (mFactorSW * 15), 0);

        ImageView i = (ImageView) top.findViewById(R.id.bg_popuplist_lt);
        // The left and right corners are 22 x 22 scaled, and the middle strip shares their 22
        // height so the three pieces line up.
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, i, (int) (mFactorSW * 22), (int) (mFactorSW * 22));
        mRmpManager.addBackgroundBitmap(i, R.drawable.bg_popuplist_lt);
        i = (ImageView) top.findViewById(R.id.bg_popuplist_mt);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, i, LayoutUtil.NONE_PARAM, (int) (mFactorSW * 22));
        mRmpManager.addBackgroundBitmap(i, R.drawable.bg_popuplist_mt);
        i = (ImageView) top.findViewById(R.id.bg_popuplist_rt);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, i, (int) (mFactorSW * 22), (int) (mFactorSW * 22));
        mRmpManager.addBackgroundBitmap(i, R.drawable.bg_popuplist_rt);
        return top;
    }

    private View fitBodyLayout(View body) {
        // Side margins are 15 scaled, the same as the top strip, so the frame edges align
        // vertically.
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, body.findViewById(R.id.bg_popuplist_middle),
                (int) (mFactorSW * 15), LayoutUtil.NONE_PARAM, (int) (mFactorSW * 15),
                LayoutUtil.NONE_PARAM);

        // The left and right side strips get the same 22 scaled width as the corner pieces in
        // fitTopLayout.
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, body.findViewById(R.id.bg_popuplist_ml),
                (int) (mFactorSW * 22), LayoutUtil.NONE_PARAM);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, body.findViewById(R.id.bg_popuplist_mr),
                (int) (mFactorSW * 22), LayoutUtil.NONE_PARAM);

        return body;
    }

    // ################################################################
    //
    // EVENT/OBSERVER ACTION
    //
    // ################################################################

  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
      // Only results from the detail screen opened in onItemClick are handled. Code 3 is consumed
      // with no action, and code 5 is passed on to this screen's caller before closing. Any other
      // result returns false.
      if (requestCode == PC_Variables.REQ_CODE_GIFT_VIEW) {
          if (resultCode == 3) {
              // 何もない
              return true;
          } else if (resultCode == 5) {
              setResult(5);
              closeActivity();
              return true;
          }
      }
      return false;
  }

    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... args) {
        switch (actionId){
            case ON_DOWNLOAD_COMPLETE:
            {
                // The spinner is hidden here as well, since the download step can outlast the
                // request.
                showLoading(false, "");
                // When the reply's rowno is above 0, a placeholder item with ui_loader set is
                // appended as the last row of the page.
                if (presents != null && (presents.presentlist != null && presents.rowno > 0)) {
                    PresentM.PresentItem item = new PresentM.PresentItem();
                    item.ui_loader = true;
                    presents.presentlist.add(item);
                }
                // Builds a new adapter after a fresh fetch. Otherwise the current adapter is
                // refreshed, which relies on the list's adapter being a GiftListAdapter.
                if (!isAdapter) {
                    listEmptyViewMessage.setVisibility(View.VISIBLE);
                    setNewListData(new GiftListAdapter(getActivity(), received, presents,
                            cacheManager, GiftListHandler.this));
                }   else {
                    GiftListAdapter adapter = (GiftListAdapter) getListView().getAdapter();
                    adapter.notifyDataSetChanged();
                }

            }
                break;

            // All other native UI actions are ignored by this screen.
            default:
                break;
        }
    }
}
