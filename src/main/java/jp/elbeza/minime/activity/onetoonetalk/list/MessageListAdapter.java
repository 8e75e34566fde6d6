/*
 * Binds the message history of a one-to-one talk into list rows, and also handles long presses on
 * messages, taps on the partner's portrait and taps on fashion-event links. getView resets a
 * recycled ViewHolder and then fills either the own-message text or the partner block, depending
 * on whether the item's mid equals the signed-in member's mid. The partner shown in every row
 * comes from the shared mPartner field, which setPartner can replace before the rows are redrawn.
 * A date header appears only on the first row and on rows whose calendar day differs from the row
 * above. For items flagged eu, an image button is shown whose look and action depend on the ln
 * string, and tapping it calls into the native layer and closes the hosting activity.
 */
package jp.elbeza.minime.activity.onetoonetalk.list;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Locale;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.PocketColonyApplication;
import jp.elbeza.minime.R;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.onetoonetalk.OneToOneTalkM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

/**
 * Each row's item supplies mid, mno, dt, ct, eu and ln. Any row whose mid differs from the
 * member's own mid is drawn as a partner message.
 */
public class MessageListAdapter extends ArrayAdapter<OneToOneTalkM.MessageListResultData.Item> {
    private static final String TAG = MessageListAdapter.class.getSimpleName();

    /**
     * Receives the partner's mid narrowed to int, the message number, whether the message is the
     * member's own, and the shown text.
     */
    public interface OnMessageLongClickListener {
        void onMesageLongClick(int fuid, long mailid, boolean itsme, CharSequence text);
    }

    /**
     * Read at bind time and at click time, so a partner set later through setPartner also affects
     * listeners already attached. It may be null, and then no name or portrait is filled.
     */
    private OneToOneTalkM.FriendInfo mPartner;
    private LayoutInflater mLayoutInflater;
    private DisplayImageOptions mDisplayImageOptions;
    private OnMessageLongClickListener mOnMessageLongClickListener;
    private OnColonianImageClickListener mOnColonianImageClickListener;
    private ImageCacheManager iconImageManager;
    private Activity activity;

    //downscale set
    private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;


    /**
     * Captured once in the constructor, so a change of signed-in member is not picked up by an
     * existing adapter.
     */
    private int mMid;

    /**
     * Passes 0 as the resource id because getView inflates its own layout and never relies on
     * ArrayAdapter's default view.
     */
    public MessageListAdapter(Context context, List<OneToOneTalkM.MessageListResultData.Item> objects, OneToOneTalkM.FriendInfo partner, OnMessageLongClickListener onMessageLongClickListener, OnColonianImageClickListener onColonianImageClickListener) {
        super(context, 0, objects);

        mOnMessageLongClickListener = onMessageLongClickListener;
        mOnColonianImageClickListener = onColonianImageClickListener;

        mPartner = partner;
        mLayoutInflater = LayoutInflater.from(context);

        mDisplayImageOptions = PocketColonyApplication.getDefaultDisplayImageOptionsBuilder()
                .showImageForEmptyUri(R.drawable.ico_na_body_thumb)
                .showImageOnFail(R.drawable.ico_na_body_thumb)
                .showImageOnLoading(R.drawable.ico_na_body_thumb)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        mMid = PocketColonyDirector.getInstance().getMyMid();

        iconImageManager = ImageCacheManager.getInstance(context);

        // The context must be an Activity or this cast throws ClassCastException; it is kept so
        // that an event-link tap can finish it.
        activity = (Activity)context;
    }

    /**
     * Triggers a full rebind so that every partner row picks up the new name, colour and portrait.
     */
    public void setPartner(OneToOneTalkM.FriendInfo partner) {
        mPartner = partner;

        notifyDataSetChanged();
    }

    /**
     * Inflates with a null parent, so layout params from the row root are not applied against the
     * ListView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        // Recycled views keep their holder in the tag, so findViewById runs only once per inflated
        // row.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(ViewHolder.LAYOUT_RESOURCE_ID, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final OneToOneTalkM.MessageListResultData.Item messageDetail = getItem(position);


        // Must run before any field is set, because a recycled row may still show the other side's
        // block, a date header or old text from its previous item.
        viewHolder.init();



        // Own messages fill only myCommentTextView; partner messages show the whole container with
        // name and portrait.
        final boolean isMine = (mMid == messageDetail.mid); // 自分か相手か

        final TextView view;
        if (isMine) {
            view = viewHolder.myCommentTextView;
            viewHolder.myCommentTextView.setVisibility(View.VISIBLE);
        }
        else {
            view = viewHolder.partnerCommentTextView;
            viewHolder.partnerMessageContainer.setVisibility(View.VISIBLE);

            setName(viewHolder.partnerNameTextView, messageDetail.eu, viewHolder.iconZodiac);
            setProfileImage(viewHolder.partnerProfileImageView, messageDetail.eu);
        }

        // The date header is re-evaluated on each bind, because init has already hidden it.
        if (shouldDisplayDatetimeTextView(position)) {
            setDatetimeText(viewHolder.datetimeTextView, messageDetail.ct);
        }
        view.setText(messageDetail.dt);
        // The listener captures this row's item and view, so it has to be replaced on each bind of
        // a recycled row.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnMessageLongClickListener != null) {
                    // Uses the partner's mid even when the message is the member's own, so the
                    // listener always gets the conversation partner.
                    int fuid = (int) mPartner.mid;
                    long mailid = messageDetail.mno;
                    boolean itsme = isMine;
                    CharSequence text = view.getText();
                    mOnMessageLongClickListener.onMesageLongClick(fuid, mailid, itsme, text);
                }
                // Returns false so that the long press is not consumed and the default long-click
                // handling still runs.
                return false;
            }
        });


        //fashionevent
        if( messageDetail.eu ){
            // Shown only for event messages; the else branch hides it so a recycled row does not
            // keep a stale button.
            viewHolder.linkFashionEvent.setVisibility(View.VISIBLE);
            // A link needs the form key=value. Without "=", the button is drawn grey and disabled.
            if(messageDetail.ln.contains("=")) {
                // With limit 0, trailing empty strings are dropped, so "LN_CQEVT_1=42" becomes
                // ["LN_CQEVT_1", "42"] and bodies[0] is the key.
                String[] bodies = messageDetail.ln.split("=", 0);
                if (bodies[0].contains("LN_CQEVT_1")) {
                    // The LN_CQEVT_1 and LN_CQEVT_3 keys are both gated by the coordievent menu
                    // flag, while LN_CQEVT_2 is gated by coordieventplanet.
                    if( PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.coordievent ) { //イベント開催中ならボタンはそのまま
                        iconImageManager.findFromLocal(PC_ItemFolderPolicy.getImagePathCoordinateQueenStart("btn_visit_page"), viewHolder.linkFashionEvent, false);
                        viewHolder.linkFashionEvent.setEnabled(true);
                    }
                    else {
                        iconImageManager.findFromLocal(PC_ItemFolderPolicy.getImagePathCoordinateQueenStart("btn_visit_page_gray"), viewHolder.linkFashionEvent, false);
                        viewHolder.linkFashionEvent.setEnabled(false);
                    }
                }
                else if( bodies[0].contains("LN_CQEVT_2" )){ //planet fever

                    if( PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.coordieventplanet ){ //イベント開催中ならボタンはそのまま
                        iconImageManager.findFromLocal(PC_ItemFolderPolicy.getImagePathCoordinateQueenStart("btn_visit_page_pl"), viewHolder.linkFashionEvent, false);
                        viewHolder.linkFashionEvent.setEnabled(true);
                    }
                    else {
                        iconImageManager.findFromLocal(PC_ItemFolderPolicy.getImagePathCoordinateQueenStart("btn_visit_page_gray"), viewHolder.linkFashionEvent, false);
                        viewHolder.linkFashionEvent.setEnabled(false);
                    }
                }
                else if( bodies[0].contains("LN_CQEVT_3" )){
                    if( PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.coordievent ) { //イベント開催中ならボタンはそのまま
                        iconImageManager.findFromLocal(PC_ItemFolderPolicy.getImagePathCoordinateQueenStart("btn_visit_page"), viewHolder.linkFashionEvent, false);
                        viewHolder.linkFashionEvent.setEnabled(true);
                    }
                    else {
                        iconImageManager.findFromLocal(PC_ItemFolderPolicy.getImagePathCoordinateQueenStart("btn_visit_page_gray"), viewHolder.linkFashionEvent, false);
                        viewHolder.linkFashionEvent.setEnabled(false);
                    }
                }
            }
            else{
                // Same grey, disabled state as an event that is not currently running.
                iconImageManager.findFromLocal(PC_ItemFolderPolicy.getImagePathCoordinateQueenStart("btn_visit_page_gray"), viewHolder.linkFashionEvent, false);
                viewHolder.linkFashionEvent.setEnabled(false);
            }


            // Sizes are scaled from a 640-pixel-wide design. On a 1080-pixel screen the factor is
            // 1080/640 = 1.6875, giving (int)626.06 = 626 by (int)140.06 = 140.
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, viewHolder.linkFashionEvent, (int)(mFactorSW*371.0), (int)(mFactorSW*83.0));

            // The handler checks only for "=", not whether the button is enabled, so it re-parses
            // ln on tap and does nothing when there is no "=".
            viewHolder.linkFashionEvent.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(messageDetail.ln.contains("=") ){


                        //ボタンを灰色に（ボタンタイプの変更後のビュー更新が間に合わないことがあったり）
                            iconImageManager.findFromLocal(PC_ItemFolderPolicy.getImagePathCoordinateQueenStart("btn_visit_page_gray"), viewHolder.linkFashionEvent, false);
                            viewHolder.linkFashionEvent.setEnabled(false);


                        // This parse repeats the bind-time split, so bodies[0] picks the native
                        // page to open.
                        String[] bodies = messageDetail.ln.split("=", 0);
                        String jsonSend;
                        if( bodies[0].contains("LN_CQEVT_1" )) {
                            // The value after "=" is inserted unquoted as a JSON number. For
                            // "LN_CQEVT_1=42" this gives {"data":{"eventid":42}}.
                            jsonSend = "{\"data\":{\"eventid\":" + bodies[1] + "}}";
                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COORDIEVENT_RESULTPAGE.value(), jsonSend);

                        }
                        else if( bodies[0].contains("LN_CQEVT_2" )) //planet fever
                        {
                            jsonSend = "{\"data\":{\"eventid\":" + bodies[1] + "}}";
                            // This does the same as the LN_CQEVT_1 branch but under the
                            // planet-fever result-page set id.
                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANETFEVER_RESULTPAGE.value(), jsonSend);
                        }
                        else if( bodies[0].contains("LN_CQEVT_3" )){
                        }


                        //ここでメッセージリストのアクティビティをfinishさせる
                        activity.finish();
                    }

                }
            });
        }
        else{
            // Only the visibility is reset here; the enabled state and listener stay as they were
            // until the row is bound to an event item again.
            viewHolder.linkFashionEvent.setVisibility(View.GONE);


        }

       return convertView;
    }


    /**
     * Removes only the first item whose mno matches. The break also stops the loop from reading
     * past the end once the list has shrunk.
     */
    public void removeItemByMailid(long mailid) {
        final int length = getCount();
        for (int i = 0; i < length; i++) {
            final OneToOneTalkM.MessageListResultData.Item messageDetail = getItem(i);
            if (messageDetail.mno == mailid) {
                remove(messageDetail);
                break;
            }
        }

        // Runs even when nothing matched, so the list is always refreshed.
        notifyDataSetChanged();
    }


    // helper

    private boolean shouldDisplayDatetimeTextView(int position) {
        // The top row has no row above it, so it always carries a header.
        if (position == 0) {
            return true;
        }
        else {
            // Comparing yyyyMMdd strings compares calendar days in the device's time zone. Rows at
            // 23:59 and 00:01 on the next day differ and get a header, while rows at 08:00 and
            // 20:00 on the same day do not.
            final String format = "yyyyMMdd";

            final OneToOneTalkM.MessageListResultData.Item currentMessageDetail = getItem(position);
            final OneToOneTalkM.MessageListResultData.Item previousMessageDetail = getItem((position -1));

            // If the previous item is null, the method falls through to return true and the header
            // is shown.
            if (previousMessageDetail != null) {
                final CharSequence currentDateAsString = DateFormat.format(format, currentMessageDetail.ct);
                final CharSequence previousDateAsString = DateFormat.format(format, previousMessageDetail.ct);

                final boolean isSameDate = TextUtils.equals(currentDateAsString, previousDateAsString);
                return !isSameDate;
            }

        }

        return true;
    }

    /**
     * ctime is in milliseconds. getView calls this only for a row whose date differs from the
     * previous row's.
     */
    private void setDatetimeText(TextView datetimeTextView, long ctime) {
        final String format = getContext().getString(R.string.onetoonetalk_talkroom_datetime_format);
        final CharSequence datetime = DateFormat.format(format, ctime);

        // The view is made visible here because init hid it during the reset.
        datetimeTextView.setVisibility(View.VISIBLE);
            datetimeTextView.setText(datetime);
    }

    /**
     * The portrait always depends on mPartner and never on the message item, so every partner row
     * in one list shows the same picture.
     */
    private void setProfileImage(ImageView profileImageView, boolean eu) {
        if (mPartner != null) {
            // If the partner is the member themselves, the cached own profile image is used rather
            // than a URL download.
            final int mid = PocketColonyDirector.getInstance().getMyMid();
            if (mPartner.mid == mid) {
                iconImageManager.getMyProfileImage( "body", profileImageView);
            }
            else if (mPartner.isRetired()) {
                // Retired partners get a fixed placeholder and no network request.
                profileImageView.setImageResource(R.drawable.ico_na_body);
            }
            else {
                // The loader options show the thumb placeholder while loading, on failure, and for
                // an empty URI.
                final String url = ProfileImgUtil.getUrl((int)mPartner.mid, "body");
                final ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(url, profileImageView, mDisplayImageOptions);
            }

            // Event rows get no listener here, but a recycled row keeps any click listener it was
            // given earlier.
            if( !eu ) { //イベントメッセージでないとき
                profileImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnColonianImageClickListener.onColonianImageClickL(mPartner);
                    }
                });
            }

        }
    }

    /**
     * Retired partners have their name, colour and star sign replaced. Event rows swap the inline
     * star-sign drawable for a separate zodiac image.
     */
    private void setName(TextView nameTextView, boolean eu, ImageView iconZodiac) {
        if (mPartner != null) {
            final Context context = getContext();
            final Resources resources = context.getResources();

            String nickName = mPartner.nickname;
            int textColor = resources.getColor(R.color.onetoonetalk_text_id);
            int starsignId = mPartner.starsignid;


            // A star-sign id of 0 makes the lookup below ask for ico_const_small_00.
            if (mPartner.isRetired()) {
                nickName = context.getString(R.string.onetoonetalk_retired_user_name);
                textColor = resources.getColor(R.color.onetoonetalk_text_id_retired);
                starsignId = 0;
            }

            nameTextView.setTextColor(textColor);
            nameTextView.setText(nickName);

            final String packageName = context.getPackageName();
            if ( !eu ){   //eventメッセージでないとき
                // %1$02d pads to two digits, so id 7 gives "ico_const_small_07". Locale.US keeps
                // the digits ASCII.
                final String drawableIdAsString = String.format(Locale.US, "ico_const_small_%1$02d", starsignId);
                // getIdentifier returns 0 when no drawable has that name, and passing 0 below then
                // shows no left icon.
                final int drawrbleResourceID = resources.getIdentifier(drawableIdAsString, "drawable", packageName);
                nameTextView.setCompoundDrawablesWithIntrinsicBounds(drawrbleResourceID, 0, 0, 0);

                iconZodiac.setVisibility(View.GONE);

            }
            else{
                // Clears any star-sign drawable left by an earlier non-event bind before the
                // separate zodiac view is shown.
                nameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                iconZodiac.setVisibility(View.VISIBLE);
                LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, iconZodiac, (int) ( mFactorSW * 48.0), (int) ( mFactorSW * 48.0));
                iconImageManager.findFromLocal(PC_ItemFolderPolicy.getImagePathCoordinateQueenStart("icon_zodiac_replace"), iconZodiac, false);

            }
        }
    }

    // ViewHolder

    private static class ViewHolder {
        /**
         * Each view field is looked up once per inflated row and reused on every later bind.
         */
        public final static int LAYOUT_RESOURCE_ID = R.layout.fragment_message_list_item;
        public TextView datetimeTextView;
        public ViewGroup partnerMessageContainer;
        public ImageView partnerProfileImageView;
        public TextView partnerNameTextView;
        public TextView partnerCommentTextView;
        public TextView myCommentTextView;

        public ImageView linkFashionEvent;
        public ImageView iconZodiac;

        public ViewHolder(View root) {
            datetimeTextView = (TextView) root.findViewById(R.id.datetime_text_view);
            partnerMessageContainer = (ViewGroup) root.findViewById(R.id.partner_message_container);
            partnerProfileImageView = (ImageView) root.findViewById(R.id.partner_prifile_image_view);
            partnerNameTextView = (TextView) root.findViewById(R.id.partner_name_text_view);
            partnerCommentTextView = (TextView) root.findViewById(R.id.partner_comment_text_view);
            myCommentTextView = (TextView) root.findViewById(R.id.my_comment_text_view);

            linkFashionEvent = (ImageView)root.findViewById(R.id.link_fashion_event);
            iconZodiac = (ImageView)root.findViewById(R.id.icon_zodiac);

        }

        /**
         * Clears the text, images and visibility that getView sets, so values from a previous item
         * cannot leak into the next bind.
         */
        public void init() {
            datetimeTextView.setVisibility(View.GONE);
            datetimeTextView.setText("");
            partnerMessageContainer.setVisibility(View.GONE);
            partnerProfileImageView.setImageBitmap(null);
            partnerNameTextView.setText("");
            partnerCommentTextView.setText("");
            myCommentTextView.setVisibility(View.GONE);
            myCommentTextView.setText("");

            linkFashionEvent.setImageBitmap(null);
            iconZodiac.setImageBitmap(null);
        }
    }






    /**
     * Fired with mPartner when the portrait of a non-event partner row is tapped. Because the
     * listener is called without a null check, a listener must be supplied whenever partner rows
     * can appear.
     */
    public interface OnColonianImageClickListener {
        void onColonianImageClickL(OneToOneTalkM.FriendInfo fi);
    }

}
