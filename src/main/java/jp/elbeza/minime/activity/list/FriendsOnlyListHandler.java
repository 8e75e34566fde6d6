/*
 * Drives a friend list screen that either lets the user browse friends or, in selection mode, pick
 * one friend and hand it back to the calling activity as a RESULT_OK extra. getHeader and getBody
 * build and scale the views, then initList reads the launch extras, picks a mode from the source
 * screen and starts a paged request: searchFriendsList for the friend search, fetchHelperList for
 * the helper list. Each request thread is started with start(), and its default listener posts the
 * parsed FriendM back through runOnUiThread, where a new FriendsOnlyListAdapter replaces the list
 * data. A sort-order popup laid over the background frame changes orderCriteriaIndex, stores it
 * through CommonServiceLocator and reruns the search. Many view and layout-parameter fields are
 * reused as scratch references across the layout methods.
 */
package jp.elbeza.minime.activity.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.adapter.FriendsOnlyListAdapter;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import jp.elbeza.minime.service.friend.FriendM;
import jp.elbeza.minime.service.friend.FriendThread;
import jp.elbeza.minime.service.social.HelperListThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.view.CommonListBodyView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

/**
 * Supplies the AbstractBaseListUIHandler hooks for this screen: it builds its own header and body,
 * and returns null from the title bitmap, top, footer and bottom hooks.
 */
public class FriendsOnlyListHandler extends
    AbstractBaseListUIHandler {
    
    /**
     * Extra key under which the caller passes the ListId of the screen that opened this one;
     * initList reads it into fromScreenId.
     */
    public static final String BUNDLE_KEY_I_SCREEN_ID = "screenid";
    /**
     * Extra key under which onItemClick returns the chosen FriendM.FriendItem in the result
     * intent.
     */
    public static final String BUNDLE_KEY_O_FRIEND_DATA = "friend";
    /**
     * Passed to the adapter by fetchHelperList in the argument slot where searchFriendsList passes
     * the search word.
     */
    public static final String BUNDLE_KEY_TREEHELPER = "bundlekeytreehelper";

    /**
     * True when the screen picks a friend to return as a result; onBackPressed and onItemClick act
     * only when it is true.
     */
    private boolean selectionMode;
    private int targetUserId;

    /**
     * Last helper page received by fetchHelperList; its friendList refers to the same list as
     * helperList, and onItemClick indexes it for HELPER_LIST.
     */
    private FriendM helpAdaList;
    /**
     * Last search page received by searchFriendsList; onItemClick indexes it for PRESENT_MSG.
     */
    private FriendM friendList;

    /**
     * Source screen from the launch extras; it decides title, empty message, which request runs
     * and which list onItemClick reads. Stays null when no extras were given.
     */
    private ListId fromScreenId;

    /**
     * One index shared by FriendThread.ORDER_CRITERIA, shortConditionNames and the radio ids
     * counted from i_rdo_1, so it must stay in range for all three.
     */
    private int orderCriteriaIndex = 0;
    /**
     * Last non-empty word submitted from the search field, reused when the sort order changes;
     * starting empty means a re-sort before any search runs unfiltered.
     */
    private String searchWord = "";
    
    /**
     * Sort labels from R.array.a_friend_order, shown on btnOption by orderCriteriaIndex.
     */
    private String[] shortConditionNames;
    
    /**
     * Radio group of the current popup, replaced each time showOrderOption inflates a new one.
     */
    private RadioGroup orderOptionList = null;
    /**
     * Dim overlay holding the sort popup; it is created once and added to or removed from the
     * background frame.
     */
    private FrameLayout orderOptionLayer = null;

    /**
     * Page size sent as rowcnt with both requests.
     */
    public static final int ROWCNT = 20;

    private RadioGroup rg;

    private RadioButton radioBtn;
    /**
     * Count banner above the list, created only in getBody when a list view is passed; initList
     * dereferences it, so getBody must have run with a list first.
     */
    private TextView i_txt_count;

    //for fit image size to screen
    private TextView tv;
    private ImageView iv;
    /**
     * Empty-state image and message, set in fitLayoutEmptyView and shown by the request callbacks
     * once a response arrives.
     */
    private ImageView listEmptyViewLogo;
    private TextView listEmptyViewMessage;
    private Button btn;
    private FrameLayout fl;
    private LinearLayout ll;
    /**
     * Search field from the header; onClose uses its window token to hide the keyboard.
     */
    private EditText etsearch;
    /**
     * Sort button, hidden in the header and shown only for a PRESENT_MSG selection screen.
     */
    private Button btnOption;

    /**
     * Scratch layout-parameter references; each assignment points them at the params of the view
     * being sized.
     */
    private LinearLayout.LayoutParams lllp;
    private FrameLayout.LayoutParams fllp;
    private FrameLayout.LayoutParams listFllp;
    private RadioGroup.LayoutParams rglp;

    private TextView titleText;

    /**
     * Image cache handed to every adapter built here.
     */
    private ImageCacheManager cacheManager;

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
        // Inflates a fresh header; sizes below are design values multiplied by mFactorSW and cast
        // to int, so with mFactorSW at 1.5 a height of 120 becomes 180 and 68 becomes 102.
        View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_friends_list, null);

        // fl, iv, btn, ll, lllp and fllp are reassigned piece by piece, so after this method they
        // refer to the last pieces sized, not to any fixed view.
        fl = (FrameLayout)view.findViewById(R.id.i_lay_title);
        mRmpManager.addBackgroundBitmap(fl, R.drawable.bgi_list_header_quest);
        // The cast assumes the inflated layout places this view in a LinearLayout; another parent
        // type would throw ClassCastException.
        lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
        lllp.height = (int) (mFactorSW * 120);
        fl.setLayoutParams(lllp);

        iv = (ImageView)view.findViewById(R.id.title_friends);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.title_poketomo);
        fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
        fllp.width = (int) (mFactorSW * 380);
        fllp.height = (int) (mFactorSW * 68);
        fllp.leftMargin = (int) (mFactorSW * 130);
        fllp.topMargin = (int) (mFactorSW * 7);
        iv.setLayoutParams(fllp);

        // Back button; handleButtons routes its id to onBackPressed.
        btn = (Button)view.findViewById(R.id.i_btn_backe);
        fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
        fllp.width = (int) (mFactorSW * 70);
        fllp.height = (int) (mFactorSW * 74);
        fllp.leftMargin = (int) (mFactorSW * 18);
        fllp.topMargin = (int) (mFactorSW * 10);
        btn.setLayoutParams(fllp);

        // btn is reused for the close button, whose enabled state showOrderOption and
        // hideOrderOption switch while the popup is shown.
        btn = (Button)view.findViewById(R.id.i_btn_close);
        fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
        fllp.width = (int) (mFactorSW * 72);
        fllp.height = (int) (mFactorSW * 78);
        fllp.leftMargin = (int) (mFactorSW * 552);
        fllp.topMargin = (int) (mFactorSW * 10);
        btn.setLayoutParams(fllp);

        // The two rows below build the top edge and side edges of the popup frame from corner and
        // edge images, 22 units thick.
        ll = (LinearLayout)view.findViewById(R.id.bg_popuplist_1);
        lllp = (LinearLayout.LayoutParams)ll.getLayoutParams();
        lllp.height = (int) (mFactorSW * 22);
        lllp.setMargins((int) (mFactorSW * 15), 0, (int) (mFactorSW * 15), 0);
        ll.setLayoutParams(lllp);

        iv = (ImageView)view.findViewById(R.id.bg_popuplist_lt);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_lt);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int) (mFactorSW * 22);
        lllp.height = (int) (mFactorSW * 22);
        iv.setLayoutParams(lllp);

        iv = (ImageView)view.findViewById(R.id.bg_popuplist_mt);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mt);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.height = (int) (mFactorSW * 22);
        iv.setLayoutParams(lllp);

        iv = (ImageView)view.findViewById(R.id.bg_popuplist_rt);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_rt);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int) (mFactorSW * 22);
        lllp.height = (int) (mFactorSW * 22);
        iv.setLayoutParams(lllp);

        ll = (LinearLayout)view.findViewById(R.id.bg_popuplist_2);
        lllp = (LinearLayout.LayoutParams)ll.getLayoutParams();
        lllp.setMargins((int) (mFactorSW * 15), 0, (int) (mFactorSW * 15), 0);
        ll.setLayoutParams(lllp);

        iv = (ImageView)view.findViewById(R.id.bg_popuplist_ml);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_ml);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int) (mFactorSW * 22);
        iv.setLayoutParams(lllp);

        iv = (ImageView)view.findViewById(R.id.bg_popuplist_mr);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mr);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int) (mFactorSW * 22);
        iv.setLayoutParams(lllp);

        // Title bar text; setLayout later replaces its text for PRESENT_MSG and HELPER_LIST.
        tv = (TextView)view.findViewById(R.id.i_txt_title);
        mRmpManager.addBackgroundBitmap(tv, R.drawable.bg_popuplit_category);
        lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
        lllp.width = (int) (mFactorSW * 560);
        lllp.height = (int) (mFactorSW * 68);
        lllp.setMargins((int)(mFactorSW*3), 0, (int)(mFactorSW*3), 0);
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 34));

        // Row holding the search field and sort button; initList shows it only for PRESENT_MSG.
        fl = (FrameLayout)view.findViewById(R.id.i_lay_search_plus_count);
        lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
        lllp.height = (int) (mFactorSW * 68);
        lllp.setMargins((int)(mFactorSW*3), 0, (int)(mFactorSW*3), 0);
        fl.setLayoutParams(lllp);

        // Search field sized to 357 by 50 at the left of the row, leaving room for the sort button
        // at a left margin of 370.
        etsearch = (EditText)view.findViewById(R.id.i_edt_search);
        fllp = (FrameLayout.LayoutParams)etsearch.getLayoutParams();
        fllp.width = (int) (mFactorSW * 357);
        fllp.height = (int) (mFactorSW * 50);
        fllp.leftMargin = (int) (mFactorSW * 1);
        etsearch.setLayoutParams(fllp);
        etsearch.setPadding((int)(mFactorSW*11), 0, (int)(mFactorSW*10), 0);
        etsearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 24));

        btnOption = (Button)view.findViewById(R.id.i_btn_option);
        mRmpManager.addBackgroundBitmap(btnOption, R.drawable.btn_name_zyun);
        fllp = (FrameLayout.LayoutParams)btnOption.getLayoutParams();
        fllp.width = (int) (mFactorSW * 188);
        fllp.height = (int) (mFactorSW * 64);
        fllp.leftMargin = (int) (mFactorSW * 370);
        btnOption.setLayoutParams(fllp);
        btnOption.setPadding((int)(mFactorSW*20), (int)(mFactorSW*10), (int)(mFactorSW*18), 0);
        btnOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 26));
        // Hidden by default; initList makes it visible for the PRESENT_MSG selection screen.
        btnOption.setVisibility(View.GONE);
        return view;
    }

    @Override
    public View getBody(View list) {
        // Builds the list body frame with its top background hidden and a bottom margin of 60
        // units on the content area.
        CommonListBodyView view = new CommonListBodyView(this.getActivity(), ListId.FRIENDS_ONLY_LIST, mRmpManager);
        view.setBgTopVisibility(View.GONE);

        ll = (LinearLayout)view.findViewById(R.id.bg_content);
        fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        fllp.bottomMargin = (int) (mFactorSW * 60);
        ll.setLayoutParams(fllp);

        // Without a list view only the body frame is returned and i_txt_count stays null.
        if(null != list) {
            ((ListView)list).setSelector(new ColorDrawable(0x00000000));
            ((ListView)list).setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
            ((ListView)list).setDividerHeight((int)(mFactorSW * 4));

            // Wraps the list in a vertical column so the count banner sits above it.
            ll = new LinearLayout(this.getActivity());
            ll.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams tv_layout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            tv_layout.width = (int) (mFactorSW * 558);
            tv_layout.height = (int) (mFactorSW * 42);

            i_txt_count = new TextView(this.getActivity());
            mRmpManager.addBackgroundBitmap(i_txt_count, R.drawable.bg_kensaku_info);
            i_txt_count.setTextColor(Color.parseColor("#ffffff"));
            i_txt_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 24));
            i_txt_count.setGravity(Gravity.CENTER);

            ll.addView(i_txt_count, tv_layout);

            LinearLayout.LayoutParams lv_layout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
            // Weight 1 lets the list take the height left under the 42-unit banner.
            lv_layout.weight = 1;
            lv_layout.setMargins((int)(mFactorSW*2), (int)(mFactorSW*2), (int)(mFactorSW*2), (int)(mFactorSW*2));

            ll.addView(list, lv_layout);

            // Starts hidden; initList shows it only outside selection mode.
            i_txt_count.setVisibility(View.GONE);

            listFllp = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT|Gravity.TOP);
            // Places the column inside the body frame with 41 units on each side, 10 on top and 62
            // below.
            listFllp.setMargins((int)(mFactorSW*41), (int)(mFactorSW*10), (int)(mFactorSW*41), (int)(mFactorSW*62));

            view.addView(ll, listFllp);
        }

        return view;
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
    public void initList(ListView list, Bundle extras) {
        // Selection mode is the default without extras; with extras a missing "ba_result" key
        // reads as false through Bundle.getBoolean.
        selectionMode = true;
        if (extras != null) {
            selectionMode = extras.getBoolean("ba_result");
            targetUserId = extras.getInt("ba_userid");
            // A missing screen id leaves fromScreenId null, which matches neither branch of
            // setLayout nor the selection branches below.
            fromScreenId = (ListId) extras.get(BUNDLE_KEY_I_SCREEN_ID);
        }
        
        cacheManager = ImageCacheManager.getInstance(this.getActivity());

        // setLayout reads fromScreenId, so it must follow the extras.
        setLayout();
       
        // Restores the sort order saved by an earlier popup choice.
        orderCriteriaIndex = CommonServiceLocator.getInstance().getOrderCriteriaIndexFriendsOnly();
        RelativeLayout emptyView = (RelativeLayout) LayoutInflater.from(
            getBaseContext()).inflate(R.layout.emp_icon_text, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setVisibility(View.GONE);
        // Must run before the branches below, which dereference listEmptyViewLogo and
        // listEmptyViewMessage assigned there.
        fitLayoutEmptyView(emptyView);

        ((ViewGroup) list.getParent()).addView(emptyView);
        // The empty view is first added to the list's parent so it shares the list's container;
        // setEmptyView then lets the ListView switch visibility between the list and it.
        list.setEmptyView(emptyView);

        // Loaded once; the PRESENT_MSG branch and the popup listener index it with
        // orderCriteriaIndex.
        if (shortConditionNames == null) {
            shortConditionNames = getResources().getStringArray(R.array.a_friend_order);
        }

        // Browse mode: no search row, a count banner starting at 0 and an unfiltered first page.
        if (selectionMode == false) {// normal case
            findViewById(R.id.i_lay_search_plus_count).setVisibility(View.GONE);
            i_txt_count.setVisibility(View.VISIBLE);
            i_txt_count.setText(getString(R.string.f_found_cur_friends, 0));
            // Empty-state pieces stay invisible until the search succeeds, where the callback
            // makes them visible.
            listEmptyViewLogo.setVisibility(View.INVISIBLE);
            listEmptyViewMessage.setVisibility(View.INVISIBLE);
            listEmptyViewMessage.setText(R.string.i_list_emp_friend_user_none);
            searchFriendsList(0, "", null, true);
        } else {
            // Picking a friend for PRESENT_MSG: search field, sort button and an unfiltered first
            // page.
            if (fromScreenId == ListId.PRESENT_MSG) {
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                listEmptyViewLogo.setVisibility(View.INVISIBLE);
                listEmptyViewMessage.setVisibility(View.INVISIBLE);
                listEmptyViewMessage.setGravity(Gravity.LEFT);
                listEmptyViewMessage.setText(R.string.i_list_emp_present_friend);

                findViewById(R.id.i_lay_search_plus_count).setVisibility(View.VISIBLE);
                ((EditText)findViewById(R.id.i_edt_search)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView txt, int actionCode, KeyEvent event) {
                        // Accepts IME search, next or done actions when no key event is attached,
                        // or a key-down of soft-left or enter from a key event; returning true
                        // consumes it.
                        if (((null == event) && ((actionCode == EditorInfo.IME_ACTION_SEARCH) || (actionCode == EditorInfo.IME_ACTION_NEXT)
                                || (actionCode == EditorInfo.IME_ACTION_DONE)))
                                || ((null != event) && (event.getAction() == KeyEvent.ACTION_DOWN) && ((event.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT) || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))) {
                            searchWord = txt.getText().toString();
                            // An empty entry is consumed without a request, so the current results
                            // stay on screen.
                            if((null != searchWord) && (!searchWord.isEmpty())) {
                                searchFriendsList(0, searchWord, null, true);
                            }
                            return true;
                        }
                        return false;
                    }
                });

                i_txt_count.setVisibility(View.GONE);
                i_txt_count.setText(getString(R.string.f_found_cur_friends, 0));
                btnOption.setVisibility(View.VISIBLE);
                // The stored index must be within shortConditionNames or this throws
                // ArrayIndexOutOfBoundsException.
                btnOption.setText(shortConditionNames[orderCriteriaIndex]);

                searchFriendsList(0, "", null, true);

            } else if (fromScreenId == ListId.HELPER_LIST) {
                // Picking a helper for HELPER_LIST: centred empty message, no search row, and the
                // helper list fetched from row 0.
                listEmptyViewLogo.setVisibility(View.INVISIBLE);
                listEmptyViewMessage.setVisibility(View.INVISIBLE);
                listEmptyViewMessage.setGravity(Gravity.CENTER);
                listEmptyViewMessage.setText(R.string.i_list_emp_helper_friend);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                findViewById(R.id.i_lay_search_plus_count).setVisibility(View.GONE);
                fetchHelperList(0, null, true);
            }
        }
    }

    /**
     * Only PRESENT_MSG and HELPER_LIST change the header; both set the same background color and
     * title image and differ only in title text. Other values leave the inflated header as it is.
     */
    private void setLayout() {
        titleText = (TextView) findViewById(R.id.i_txt_title);
        if (fromScreenId == ListId.PRESENT_MSG) {
            setBackgroundColor(0xffffceda);
            titleText.setText(R.string.l_friends_list);
            iv = (ImageView)findViewById(R.id.title_friends);
            iv.setBackgroundResource(R.drawable.title_present);
            fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
            fllp.width = (int) (mFactorSW * 380);
            fllp.height = (int) (mFactorSW * 68);
            // Moves the title image from the 130-unit left margin set in getHeader to 10.
            fllp.leftMargin = (int) (mFactorSW * 10);
            fllp.topMargin = (int) (mFactorSW * 7);
            iv.setLayoutParams(fllp);
        } else if (fromScreenId == ListId.HELPER_LIST) {
            setBackgroundColor(0xffffceda);
            titleText.setText(R.string.l_heler_list);
            iv = (ImageView)findViewById(R.id.title_friends);
            iv.setBackgroundResource(R.drawable.title_present);
            fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
            fllp.width = (int) (mFactorSW * 380);
            fllp.height = (int) (mFactorSW * 68);
            fllp.leftMargin = (int) (mFactorSW * 10);
            fllp.topMargin = (int) (mFactorSW * 7);
            iv.setLayoutParams(fllp);
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean isPress = false;
        // More than one child in the background frame is taken to mean the sort popup is on top,
        // so back closes the popup first and re-enables close; otherwise it finishes with a
        // slide-out animation.
        if (selectionMode == true) {
            FrameLayout bg = getBackground();
            if (bg.getChildCount() > 1) {
                getBackground().removeView(orderOptionLayer);
                findViewById(R.id.i_btn_close).setEnabled(true);
            } else {
                finish();
                overridePendingTransition(
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
            }
            isPress  = true;
        }
        
        // Outside selection mode the back press is reported as not handled.
        return isPress;
    }

    @Override
    public void finalizeScreen() {
    }

    @Override
    public boolean handleButtons(View view) {
        boolean isPress = false;
        
        // Only the back and sort buttons are handled; other ids return false.
        int id = view.getId();
        if (id == R.id.i_btn_backe) { // back button
            onBackPressed();
            isPress = true;
        } else if (id == R.id.i_btn_option) { // option button
            toggleOrderOption();
            isPress = true;
        }
        
        return isPress;
    }
    
    private void toggleOrderOption() {
        FrameLayout bg = getBackground();
        // Uses the same child-count test as onBackPressed to decide whether the popup is showing.
        if (bg.getChildCount() > 1) {
            getBackground().removeView(orderOptionLayer);
            findViewById(R.id.i_btn_close).setEnabled(true);
        } else {
            showOrderOption();
        }
    }

    private void showOrderOption() {
        // The overlay is built once and kept; a tap on the dimmed area closes the popup.
        if (orderOptionLayer == null) {
            orderOptionLayer = new FrameLayout(getBaseContext());
            // 0x77000000 is black with alpha 0x77, a translucent dim over the list.
            orderOptionLayer.setBackgroundColor(0x77000000);

            orderOptionLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideOrderOption();
                }
            });
        }

        // Cleared and refilled on every show, so each show inflates a fresh option layout with
        // fresh listeners.
        orderOptionLayer.removeAllViews();

        FrameLayout optionLayout = (FrameLayout)LayoutInflater.from(
            getBaseContext()).inflate(R.layout.cmp_friend_order_option_bg, null);
        fitLayoutOptionList(optionLayout);

        orderOptionList = (RadioGroup) optionLayout.findViewById(R.id.rdo_group);

        // Radio ids are treated as consecutive integers from i_rdo_1, so index 3 checks i_rdo_4;
        // check runs before the listener is attached, so restoring the selection does not start a
        // search.
        orderOptionList.check(R.id.i_rdo_1 + orderCriteriaIndex);
        orderOptionList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                hideOrderOption();
                // Reverses the mapping above: choosing i_rdo_5 gives index 4.
                orderCriteriaIndex = checkedId - R.id.i_rdo_1;
                ((Button) findViewById(R.id.i_btn_option)).setText(shortConditionNames[orderCriteriaIndex]);
                // Stores the choice so the next initList restores it.
                CommonServiceLocator.getInstance().setOrderCriteriaIndexFriendsOnly(orderCriteriaIndex);
                // Reruns from row 0 with the last submitted search word.
                searchFriendsList(0, searchWord, null, true);
            }
        });

        orderOptionLayer.addView(optionLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Padding places the popup 328 units from the left and 291 from the top of the overlay.
        orderOptionLayer.setPadding((int) (mFactorSW * 328), (int) (mFactorSW * 291), 0, 0);

        FrameLayout bg = getBackground();
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // Added on top of the background frame; the child-count tests elsewhere rely on the
        // overlay being its only extra child.
        bg.addView(orderOptionLayer, fl);
        
        // Close stays disabled while the popup is open.
        findViewById(R.id.i_btn_close).setEnabled(false);
    }

    private void hideOrderOption() {
        FrameLayout bg = getBackground();
        // Removes the overlay only when the background holds more than its base child; close is
        // re-enabled either way.
        if (bg.getChildCount() > 1) {
            getBackground().removeView(orderOptionLayer);
        }
        
        findViewById(R.id.i_btn_close).setEnabled(true);
    }

    @Override
    public void onItemClick(AdapterView<?> adp, View clicked, int pos, long id) {        
        // Only in selection mode does a tap return a result.
        if (selectionMode) {        	
        	DebugManager.printLog("friend only list.. on item click.. "+pos);
        	
            Intent intent = new Intent();
            FriendM.FriendItem selected = null;
            // pos indexes the list that the current adapter was built from for this source screen.
            if (fromScreenId == ListId.PRESENT_MSG) {
                selected = friendList.friendList.get(pos);
            } else if (fromScreenId == ListId.HELPER_LIST) {
                selected = helpAdaList.friendList.get(pos);
            } else {
                // In any other source screen the tap is ignored.
                return;
            }
            // The caller reads the chosen FriendItem under BUNDLE_KEY_O_FRIEND_DATA from the
            // RESULT_OK intent.
            intent.putExtra(FriendsOnlyListHandler.BUNDLE_KEY_O_FRIEND_DATA, selected);
            this.setResult(Activity.RESULT_OK, intent);
            finish();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... args) {
    }

    /**
     * Requests one page of friends at rowno, sorted by the current orderCriteriaIndex and filtered
     * by searchWord. A non-null listener replaces the default handling entirely, so that caller
     * must update the list itself; with null, the default listener rebuilds the adapter on success
     * and shows an error dialog on failure only when showLoading is true.
     */
    public void searchFriendsList(long rowno, final String searchWord, PocketColonyCompleteListener listener, final boolean showLoading) {
        FriendThread thread = new FriendThread("/rpc/friend/searchfriend");
        // orderby and order come from the same ORDER_CRITERIA entry, so one index picks both the
        // sort key and the direction.
        thread.addParam("orderby", FriendThread.ORDER_CRITERIA[orderCriteriaIndex].orderby);
        thread.addParam("rowcnt", ROWCNT);
        thread.addParam("rowno", rowno);
        thread.addParam("order", FriendThread.ORDER_CRITERIA[orderCriteriaIndex].order);
        // The final parameter shadows the searchWord field, so the callbacks below use the word of
        // this request, not later field changes.
        thread.addParam("search_word", searchWord);

        if (listener != null) {
            thread.setCompleteListener(listener);
        } else {
            thread.setCompleteListener(new PocketColonyCompleteListener() {
                @Override
                public void onCompleteAction(final JsonResultModel result) {
                    // The completion arrives on the request thread, so list and view updates are
                    // posted to the UI thread.
                    FriendsOnlyListHandler.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            DebugManager.printLog("result.isSuccess()? "
                                    + result.isSuccess());

                            if (result.isSuccess()) {

                                showLoading(false, "");

                                // The response replaces friendList wholesale; the items it held
                                // before are not kept.
                                friendList = (FriendM) result
                                        .getResultData();
                                // May append a loader row before the adapter is built.
                                compileFriendList();
                                FriendsOnlyListHandler.this
                                        .runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The image shows for an unfiltered result; a
                                                // non-empty search word hides it and switches the
                                                // message to the no-result text.
                                                listEmptyViewLogo.setVisibility(View.VISIBLE);
                                                if (searchWord != null && searchWord.length() > 0) {
                                                    listEmptyViewLogo.setVisibility(View.GONE);
                                                    listEmptyViewMessage.setText(R.string.i_list_search_no_result);
                                                }
                                                
                                                listEmptyViewMessage.setVisibility(View.VISIBLE);
                                                // A new adapter is built for each response and
                                                // handed to setNewListData.
                                                setNewListData(new FriendsOnlyListAdapter(
                                                        FriendsOnlyListHandler.this.getActivity(),
                                                        friendList,
                                                        selectionMode,
                                                        searchWord, cacheManager, FriendsOnlyListHandler.this));
                                              }
                                        });
                            } else {
                                // With showLoading false a failure produces no dialog and no
                                // loading-state change here.
                                if (showLoading) {
                                    showLoading(false, "");
                                    FriendsOnlyListHandler.this
                                            .runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showDialog(
                                                            AbstractCommonDialog.DID_NOTIFICATION,
                                                            NotificationDialog.makeBundle(
                                                                "",
                                                                ErrorMessageUtil.makeErrorMessage(result))
                                                            );
                                                }
                                            });
                                }
                            }
                        }
                    });
                }
            });
        }
        // The request starts before the loading state is set; since the callback is posted through
        // runOnUiThread and the calls in this class run on the UI thread, the posted handler
        // cannot run before prepareToReceiveNewListData.
        thread.start();

        if (showLoading) {
            prepareToReceiveNewListData(getString(R.string.m_loading_general_data));
        }
    }

    /**
     * Requests one page of the helper list at rowno with order fixed to "desc" and no search word
     * or sort index. Unlike searchFriendsList, the default listener shows the error dialog on any
     * failure, whatever showLoading is.
     */
    public void fetchHelperList(long rowno, PocketColonyCompleteListener listener, final boolean showLoading) {
        HelperListThread helperListThread = new HelperListThread("/rpc/social/helperlist");
        helperListThread.addParam("rowcnt", ROWCNT);
        helperListThread.addParam("rowno", rowno);
        helperListThread.addParam("order", "desc");

        if (listener != null) {
            helperListThread.setCompleteListener(listener);
        } else {
            helperListThread.setCompleteListener(new PocketColonyCompleteListener() {
                @Override
                public void onCompleteAction(final JsonResultModel result) {
                    if (result.isSuccess()) {
                        showLoading(false, "");
                        FriendsOnlyListHandler.this
                            .runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLoading(false, "");

                                    // The response replaces helpAdaList wholesale.
                                    helpAdaList = (FriendM) result
                                        .getResultData();
                                    // When the response or its helperList is null, the list is not
                                    // touched and only the loading state is cleared.
                                    if (helpAdaList != null
                                        && helpAdaList.helperList != null) {

                                        // Plain reference assignment: friendList and helperList
                                        // become the same list object, so the loader row added
                                        // below appears in both.
                                        helpAdaList.friendList = helpAdaList.helperList;
                                        if (helpAdaList.friendList == null) {
                                            helpAdaList.friendList = new ArrayList<FriendM.FriendItem>();
                                        }

                                        // a trailing loader row when more rows are available
                                        if (helpAdaList.friendList != null
                                                && helpAdaList.rowno > 0) {
                                            // With rowno 20 in the response a row flagged
                                            // ui_loader is appended after the real items; with 0
                                            // the list ends at the last real item.
                                            FriendM.FriendItem loaderModel = new FriendM.FriendItem();
                                            loaderModel.ui_loader = true;
                                            helpAdaList.friendList.add(loaderModel);
                                        }

                                        FriendsOnlyListHandler.this
                                            .runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    listEmptyViewLogo.setVisibility(View.VISIBLE);
                                                    listEmptyViewMessage.setVisibility(View.VISIBLE);
                                                    // BUNDLE_KEY_TREEHELPER takes the search-word slot
                                                    // of the adapter constructor here.
                                                    setNewListData(new FriendsOnlyListAdapter(
                                                            FriendsOnlyListHandler.this.getActivity(),
                                                            helpAdaList,
                                                            selectionMode,
                                                            BUNDLE_KEY_TREEHELPER, cacheManager, FriendsOnlyListHandler.this));
                                                }
                                            });
                                    }
                                }
                            });
                    } else {
                        FriendsOnlyListHandler.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(false, "");
                                showDialog(
                                        AbstractCommonDialog.DID_NOTIFICATION,
                                        NotificationDialog.makeBundle(
                                            "",
                                            ErrorMessageUtil.makeErrorMessage(result)));
                            }
                        });
                    }
                }
            });
        }
        helperListThread.start();

        if (showLoading) {
            prepareToReceiveNewListData(getString(R.string.m_loading_general_data));
        }
    }

    /**
     * Turns a null response into an empty FriendM and appends a row flagged ui_loader when the
     * response's rowno is positive; for example 20 friends with rowno 40 give 21 rows. A FriendM
     * whose friendList is null gets no row.
     */
    private void compileFriendList() {
        if (friendList == null) {
            friendList = new FriendM();
        }
        if (friendList.friendList != null && friendList.rowno > 0) {
            FriendM.FriendItem loaderModel = new FriendM.FriendItem();
            loaderModel.ui_loader = true;
            friendList.friendList.add(loaderModel);
        }
    }
    
    /**
     * This event will occur when user close this screen.
     */
    public void onClose() {

        // etsearch is assigned in getHeader, so the header must have been built; the keyboard is
        // hidden only while the input method is accepting text.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
            Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) { // verify soft keypad works, turn it off
            imm.hideSoftInputFromWindow(etsearch.getWindowToken(), 0);
        }
    }

    /**
     * Sizes the corner, edge and pointer pieces of the sort popup frame and its eight radio
     * buttons; at mFactorSW 1 the frame is 272 by 480 and each button 230 by 64.
     */
    void fitLayoutOptionList(View view) {
        ll = (LinearLayout)view.findViewById(R.id.bg_option);
        fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        fllp.width = (int) (mFactorSW * 272);
        fllp.height = (int) (mFactorSW * 480);
        ll.setLayoutParams(fllp);

        iv = (ImageView)view.findViewById(R.id.bg_option_lt);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_lu);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 
                0, (int) (mFactorSW * 25), (int) (mFactorSW * 34), (int) (mFactorSW * 34));

        iv = (ImageView)view.findViewById(R.id.bg_option_mt_1);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.height = (int) (mFactorSW * 34);
        lllp.topMargin = (int) (mFactorSW * 25);
        iv.setLayoutParams(lllp);

        // bg_option_sankaku sits between the two top edge pieces and is taller than them, 59 units
        // against 34.
        iv = (ImageView)view.findViewById(R.id.bg_option_sankaku);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_sankaku);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int) (mFactorSW * 46);
        lllp.height = (int) (mFactorSW * 59);
        iv.setLayoutParams(lllp);

        iv = (ImageView)view.findViewById(R.id.bg_option_mt_2);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.height = (int) (mFactorSW * 34);
        lllp.topMargin = (int) (mFactorSW * 25);
        iv.setLayoutParams(lllp);

        iv = (ImageView)view.findViewById(R.id.bg_option_rt);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ru);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 
                0, (int) (mFactorSW * 25), (int) (mFactorSW * 34), (int) (mFactorSW * 34));

        iv = (ImageView)view.findViewById(R.id.bg_option_ml);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_left);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int) (mFactorSW * 34);
        iv.setLayoutParams(lllp);

        iv = (ImageView)view.findViewById(R.id.bg_option_mr);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_right);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int) (mFactorSW * 34);
        iv.setLayoutParams(lllp);

        iv = (ImageView)view.findViewById(R.id.bg_option_lb);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ld);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 
                0, 0, (int) (mFactorSW * 34), (int) (mFactorSW * 46));

        iv = (ImageView)view.findViewById(R.id.bg_option_mb);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_down);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.height = (int) (mFactorSW * 46);
        iv.setLayoutParams(lllp);

        iv = (ImageView)view.findViewById(R.id.bg_option_rb);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_rd);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 
                0, 0, (int) (mFactorSW * 34), (int) (mFactorSW * 46));

        // Offsets the radio group 19 units from the left and 48 from the top of the frame.
        rg = (RadioGroup)view.findViewById(R.id.rdo_group);
        fllp = (FrameLayout.LayoutParams)rg.getLayoutParams();
        fllp.leftMargin = (int) (mFactorSW * 19);
        fllp.topMargin = (int) (mFactorSW * 48);
        rg.setLayoutParams(fllp);

        // Text size 26 and left padding 12, both scaled by mFactorSW, apply to each radio button.
        int frontSize = 26;
        int panding = 12;
        radioBtn = (RadioButton)view.findViewById(R.id.i_rdo_1);
        rglp= (RadioGroup.LayoutParams)radioBtn.getLayoutParams();
        rglp.width = (int) (mFactorSW * 230);
        rglp.height = (int) (mFactorSW * 64);
        radioBtn.setLayoutParams(rglp);
        radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * frontSize));
        setRadioBtnPanding(radioBtn, (int)(mFactorSW*panding));

        radioBtn = (RadioButton)view.findViewById(R.id.i_rdo_2);
        rglp= (RadioGroup.LayoutParams)radioBtn.getLayoutParams();
        rglp.width = (int) (mFactorSW * 230);
        rglp.height = (int) (mFactorSW * 64);
        radioBtn.setLayoutParams(rglp);
        // i_rdo_2 and i_rdo_3 are hidden, so indexes 1 and 2 cannot be chosen from this popup.
        radioBtn.setVisibility(View.GONE);
        radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * frontSize));
        setRadioBtnPanding(radioBtn, (int)(mFactorSW*panding));

        radioBtn = (RadioButton)view.findViewById(R.id.i_rdo_3);
        rglp= (RadioGroup.LayoutParams)radioBtn.getLayoutParams();
        rglp.width = (int) (mFactorSW * 230);
        rglp.height = (int) (mFactorSW * 64);
        radioBtn.setLayoutParams(rglp);
        radioBtn.setVisibility(View.GONE);
        radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * frontSize));
        setRadioBtnPanding(radioBtn, (int)(mFactorSW*panding));

        radioBtn = (RadioButton)view.findViewById(R.id.i_rdo_4);
        rglp= (RadioGroup.LayoutParams)radioBtn.getLayoutParams();
        rglp.width = (int) (mFactorSW * 230);
        rglp.height = (int) (mFactorSW * 64);
        radioBtn.setLayoutParams(rglp);
        radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * frontSize));
        setRadioBtnPanding(radioBtn, (int)(mFactorSW*panding));

        radioBtn = (RadioButton)view.findViewById(R.id.i_rdo_5);
        rglp= (RadioGroup.LayoutParams)radioBtn.getLayoutParams();
        rglp.width = (int) (mFactorSW * 230);
        rglp.height = (int) (mFactorSW * 64);
        radioBtn.setLayoutParams(rglp);
        radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * frontSize));
        setRadioBtnPanding(radioBtn, (int)(mFactorSW*panding));

        radioBtn = (RadioButton)view.findViewById(R.id.i_rdo_6);
        rglp= (RadioGroup.LayoutParams)radioBtn.getLayoutParams();
        rglp.width = (int) (mFactorSW * 230);
        rglp.height = (int) (mFactorSW * 64);
        radioBtn.setLayoutParams(rglp);
        radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * frontSize));
        setRadioBtnPanding(radioBtn, (int)(mFactorSW*panding));

        radioBtn = (RadioButton)view.findViewById(R.id.i_rdo_7);
        rglp= (RadioGroup.LayoutParams)radioBtn.getLayoutParams();
        rglp.width = (int) (mFactorSW * 230);
        rglp.height = (int) (mFactorSW * 64);
        radioBtn.setLayoutParams(rglp);
        radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * frontSize));
        setRadioBtnPanding(radioBtn, (int)(mFactorSW*panding));

        radioBtn = (RadioButton)view.findViewById(R.id.i_rdo_8);
        rglp= (RadioGroup.LayoutParams)radioBtn.getLayoutParams();
        rglp.width = (int) (mFactorSW * 230);
        rglp.height = (int) (mFactorSW * 64);
        radioBtn.setLayoutParams(rglp);
        radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * frontSize));
        setRadioBtnPanding(radioBtn, (int)(mFactorSW*panding));
    }

    /**
     * Replaces only the left padding, keeping the view's current top, right and bottom padding.
     */
    void setRadioBtnPanding(View btn, int panding) {
      btn.getPaddingLeft();
      int pt = btn.getPaddingTop();
      int pr = btn.getPaddingRight();
      int pb = btn.getPaddingBottom();
      btn.setPadding(panding, pt, pr, pb);
    }

    /**
     * Assigns listEmptyViewLogo and listEmptyViewMessage, which initList and both request
     * callbacks use, and scales them; the casts require both to sit in a LinearLayout within
     * emp_icon_text.
     */
    void fitLayoutEmptyView(View view) {
        listEmptyViewLogo = (ImageView) view.findViewById(R.id.img_cryingboy);
        lllp = (LinearLayout.LayoutParams)listEmptyViewLogo.getLayoutParams();
        lllp.width  = (int)(mFactorSW*215);
        lllp.height = (int)(mFactorSW*216);
        listEmptyViewLogo.setLayoutParams(lllp);

        listEmptyViewMessage = (TextView) view.findViewById(R.id.i_txt_message);
        lllp = (LinearLayout.LayoutParams)listEmptyViewMessage.getLayoutParams();
        // The message gets 40-unit margins on the left, top and right and none below, with text at
        // 26 units.
        lllp.setMargins((int)(mFactorSW*40), (int)(mFactorSW*40), (int)(mFactorSW*40), 0);
        listEmptyViewMessage.setLayoutParams(lllp);
        listEmptyViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW*26));
    }
}
