/*
 * Shows a FAQ list fetched from the server as rows whose answers can be opened and closed.
 * initList starts an InfoThread request to "/rpc/info/faq/list" and shows a loading message; on
 * success the response is kept in faqData and a new adapter is installed on the UI thread, and on
 * failure an error dialog is shown. The adapter reads faqData on every call, and each row's
 * ui_visible flag decides whether its answer and bottom line are drawn. A tap changes those flags
 * so that at most one answer stays open, and then refreshes the list.
 */
package jp.elbeza.minime.activity.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.info.InfoM;
import jp.elbeza.minime.service.info.InfoThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

/**
 * こくみんFAQ
 * 
 */
public class SettingFAQHandler extends AbstractBaseListUIHandler {

    // ============================================================================================================================
    // member
    private InfoM.FaqList faqData;
    /**
     * Holds the ListView passed to getBody, which the screen places inside its own frame.
     */
    private ListView faqList;

    // ============================================================================================================================
    // other
    @Override
    public Bitmap getTitleBitmap() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.title_setting_faq);
    }

    @Override
    public View getTop() {
        // no include
        return null;
    }

    @Override
    public View getBody(View list) {

        setBackgroundColor(0xFFF2F2F2);

        mBtnHeaderBack.setVisibility(View.VISIBLE);

        // Starts the slide-in animation while the body is built, before the list data arrives.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        faqList = (ListView) list;

        FrameLayout.LayoutParams listFllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        listFllp.setMargins(0, 0, 0, 0);
        FrameLayout content = new FrameLayout(getActivity());
        // Wraps the shared list in a full-size frame with zero margins, so it fills the whole body
        // area.
        content.addView(faqList, listFllp);

        return content;
    }

    @Override
    public View getBottom() {
        // no include
        return null;
    }

    @Override
    public View getHeader() {
        // no include
        return null;
    }

    @Override
    public View getFooter() {
        // no include
        return null;
    }

    @Override
    public void initList(ListView list, Bundle args) {

        // The list stays empty until the fetch answers; the adapter is only installed once the
        // data has arrived.
        _fetchFAQList();
    }

    @Override
    public void finalizeScreen() {

    }

    /**
     * Reads the outer faqData directly rather than keeping its own copy, so it always reflects the
     * current flags.
     */
    public class settingFAQAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public settingFAQAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null response, a null list or an empty list all give a count of 0, so the adapter
            // can exist before any data arrives.
            return (faqData != null && faqData.faqlist != null && faqData.faqlist.size() != 0) ? faqData.faqlist.size() : 0;
        }

        @Override
        public InfoM.Faq getItem(int position) {
            // Returns null for the same empty cases; getView is only asked for positions below
            // getCount, so it always gets an item.
            return (faqData != null && faqData.faqlist != null && faqData.faqlist.size() != 0) ? faqData.faqlist.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows skip inflation, so every size, margin and visibility below is set
            // again on each call to clear out the previous row's state.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.itm_setting_faq, parent, false);
            }

            InfoM.Faq item = getItem(position);

            // question icon
            LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR,
                    convertView.findViewById(R.id.i_img_question),
                    (int) (22.0 * mFactorSW),
                    LayoutUtil.NONE_PARAM,
                    (int) (32.0 * mFactorSW),
                    (int) (36.0 * mFactorSW));

            // question
            TextView i_txt_question = (TextView) convertView.findViewById(R.id.i_txt_question);
            // Question text is drawn at 23 px times the screen factor and the answer at 20 px;
            // with a factor of 1.5 these become 34 px and 30 px.
            i_txt_question.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (23 * mFactorSW));
            i_txt_question.setText(item.title);
            LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR,
                    i_txt_question,
                    (int) (50.0 * mFactorSW),
                    (int) (25.0 * mFactorSW),
                    (int) (30.0 * mFactorSW),
                    (int) (25.0 * mFactorSW));

            // answer text
            TextView i_txt_answer = (TextView) convertView.findViewById(R.id.i_txt_answer);
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, i_txt_answer,
                    (int) (70.0 * mFactorSW),
                    (int) (23.0 * mFactorSW),
                    (int) (30.0 * mFactorSW),
                    (int) (23.0 * mFactorSW));
            i_txt_answer.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * mFactorSW));

            // bottom line
            LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME,
                    convertView.findViewById(R.id.icn_line_a_bottom),
                    (int) (70.0 * mFactorSW),
                    LayoutUtil.NONE_PARAM);
            LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME,
                    convertView.findViewById(R.id.icn_line_q_bottom),
                    (int) (110.0 * mFactorSW),
                    LayoutUtil.NONE_PARAM);

            // answer visible state
            View line = convertView.findViewById(R.id.icn_line_a_bottom);
            // The answer text is set only when the row is open; a closed row hides the view
            // without clearing its old text.
            if (item.ui_visible) {
                i_txt_answer.setText(item.detail);
                i_txt_answer.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
            } else {
                i_txt_answer.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    @Override
    public boolean handleButtons(View button) {
        // not necessary
        return false;
    }

    /**
     * Works as an accordion: tapping a closed row opens it and closes all others, and tapping the
     * open row closes it. With row 1 open, tapping row 2 leaves only row 2 open, and tapping row 2
     * again closes every row. Rows exist only after faqData has been set, so the loop always has
     * data.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // toggle visible state
        for (int i = 0; i < faqData.faqlist.size(); i++) {
            InfoM.Faq item = faqData.faqlist.get(i);

            if (i == position) {
                item.ui_visible = !item.ui_visible;
            } else {
                item.ui_visible = false;
            }
        }
        // Refreshes the rows so that getView redraws them from the changed flags.
        notifyDataSetChanged();
    }

    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... args) {
        // not necessary
    }

    @Override
    public boolean onBackPressed() {

        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        return true;
    }

    // ============================================================================================================================
    // action for server and ui

    private void _fetchFAQList() {

        InfoThread t = new InfoThread("/rpc/info/faq/list");
        t.setCompleteListener(new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                // Hides the loading indicator before the success or failure branch runs.
                showLoading(false, "");

                if (result.success) {
                    // faqData is set before the adapter is posted, so the new adapter sees the
                    // data on its first getCount.
                    faqData = (InfoM.FaqList) result.getResultData();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setNewListData(new settingFAQAdapter(getBaseContext()));
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog has an empty title, and its message is built from the
                            // failed result by ErrorMessageUtil.
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION,
                                    NotificationDialog.makeBundle("",
                                            ErrorMessageUtil.makeErrorMessage(result)));
                        }
                    });
                }
            }
        });
        t.start();
        // Called after start, so the loading message it sets up may still be in place when the
        // listener runs.
        prepareToReceiveNewListData(getString(R.string.m_loading_general_data));
    }

}
