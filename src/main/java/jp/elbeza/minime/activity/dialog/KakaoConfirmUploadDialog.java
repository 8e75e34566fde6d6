/*
 * Shows a confirm-upload popup with a downsampled preview of a downloaded image, an editable text
 * field prefilled from the bundle, and a button that cycles the share scope. Results go to the
 * shared PocketColonyDirector singleton rather than being returned. Each attach resets the share
 * text to empty and the share type to SHARE_TYPE_ALL, then loads the preview. The confirm button
 * stores the text, dismisses, and notifies the listener. Detaching recycles the bitmap.
 */
package jp.elbeza.minime.activity.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.utility.FileUtil;
import jp.elbeza.minime.utility.LayoutUtil;

public class KakaoConfirmUploadDialog extends AbstractCommonDialog {
    public static final String DATA_KEY_S_CONTENT = "content";

    public static final int SHARE_TYPE_ALL = 100;
    public static final int SHARE_TYPE_FRIEND = 101;
    public static final int SHARE_TYPE_ONLYME = 102;
    
    private EditText editContent;
    /**
     * Starts at 0, below every share type; onAttachedToWindow sets it to SHARE_TYPE_ALL before the
     * first setShareBtnBG call, which would otherwise hide the selector for a value this low.
     */
    private int currentShareStatus = SHARE_TYPE_ALL - SHARE_TYPE_ALL;
    private Bitmap locPicImg;
    /**
     * Ratio of screen width to a 640-unit design width, multiplied into every layout size; a
     * 1080-wide screen gives 1.6875, so 510 becomes 860 after the int cast.
     */
    private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;
    /**
     * Keeps the prefilled text so the confirm button can tell whether the user edited it.
     */
    private String contentString = "";
    
    public KakaoConfirmUploadDialog(Context context) {
        super(context);
        setContentView(R.layout.pop_kakao_confirm_upload);
        fitLayout();
    }
    
    public void prepare(Bundle data) {
        // A null bundle also skips super.prepare, leaving the text field as the layout defines it.
        if(data != null) {
            super.prepare(data);

            editContent = ((EditText)findViewById(R.id.et_kakao_text));
            if(!TextUtils.isEmpty(data.getString(DATA_KEY_S_CONTENT))) {
            	contentString = data.getString(DATA_KEY_S_CONTENT);
            	editContent.setText(data.getString(DATA_KEY_S_CONTENT));
            } else {
            	editContent.setText("");
            }
        }
     }
    
    public static Bundle makeBundle(String content) {
        Bundle args = new Bundle();
        args.putString(KakaoConfirmUploadDialog.DATA_KEY_S_CONTENT, content);
        return args;
    }

    @Override
    public void onAttachedToWindow() {
        setBG();
        
        // Clears share text from an earlier showing, so closing without confirming leaves an empty
        // string in the director.
        PocketColonyDirector.getInstance().setKakaoShareStr("");
        
        currentShareStatus = SHARE_TYPE_ALL;
        setShareBtnBG(currentShareStatus);

        findViewById(R.id.btn_kakao_select).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DebugManager.printLog("debug05", "8888 share btn clicked");
                
                // Cycles ALL to FRIEND to ONLYME and back to ALL; any other value restarts at ALL,
                // and setShareBtnBG stores each new type in the director.
                if (currentShareStatus == SHARE_TYPE_ALL) {
                    currentShareStatus = SHARE_TYPE_FRIEND;
                } else if (currentShareStatus == SHARE_TYPE_FRIEND) {
                    currentShareStatus = SHARE_TYPE_ONLYME;
                } else if (currentShareStatus == SHARE_TYPE_ONLYME) {
                    currentShareStatus = SHARE_TYPE_ALL;
                } else {
                    currentShareStatus = SHARE_TYPE_ALL;
                }
                setShareBtnBG(currentShareStatus);
            }
        });

        findViewById(R.id.btn_kakao_confirm_upload).setOnClickListener(confirmBtnListener);
    }
    
    private void setBG() {
        String path = FileUtil.getDownloadRscDir() + "camera_corp.png";
        BitmapFactory.Options option = new BitmapFactory.Options();
        // The first decode pass reads only the dimensions, without allocating pixels.
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, option);

        // downsample so that the decoded image stays around 620px or below
        int widthRatio = (int) Math.floor((option.outWidth / 620) + 1);
        int heightRatio = (int) Math.floor((option.outHeight / 620) + 1);
        // Integer division plus one: a 1240x930 image gives ratios 3 and 2, so factor 3 and a
        // decode near 413x310, while anything under 620 on both sides gives 1, a full-size decode.
        int factor = Math.max(widthRatio, heightRatio);
        option.inJustDecodeBounds = false;
        option.inSampleSize = factor;
        locPicImg = BitmapFactory.decodeFile(path, option);
                
        ImageView iLayBg = (ImageView) findViewById(R.id.iv_kakao_preview);
        // If the file is missing or cannot be decoded, the preview view is left untouched.
        if (locPicImg != null) {
            LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.iv_kakao_preview),
                    (int)(20*mFactorSW), 
                    (int)(242*mFactorSW), 
                    (int)(510*mFactorSW) , 
                    (int)(510*mFactorSW) );
            
            iLayBg.setVisibility(View.VISIBLE);
            iLayBg.setBackgroundColor(Color.argb(255, 0, 0, 0));                                
            iLayBg.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iLayBg.setImageBitmap(locPicImg);
        }        
    }
    
    @Override
    public void finalize() {
        ((ImageView) findViewById(R.id.iv_kakao_preview)).setImageBitmap(null);
        super.finalize();        
    }
    
    @Override
    public void onBackPressed() {
        dismiss();
    }
    
    @Override
    public void onDetachedFromWindow() {
        // Recycled on every detach, because setBG decodes a fresh bitmap on the next attach.
        if (locPicImg != null) {
            locPicImg.recycle();
        }
        currentShareStatus = SHARE_TYPE_ALL;
    }
    
    private View.OnClickListener confirmBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only non-empty text that differs from the prefilled content is passed on; empty or
            // unchanged text stores an empty string, the same value onAttachedToWindow sets.
            if(!TextUtils.isEmpty(editContent.getText().toString()) 
                    && !TextUtils.equals(editContent.getText().toString(), contentString)) {
            	PocketColonyDirector.getInstance().setKakaoShareStr(editContent.getText().toString());
            } else {
            	PocketColonyDirector.getInstance().setKakaoShareStr("");
            }
            
            // The dialog is dismissed before the listener runs; the listener receives the confirm
            // button and the two userData values held by the base class.
            dismiss();
            if(mOnCommonDialogListener != null) {
                mOnCommonDialogListener.onButtonClick(findViewById(R.id.btn_kakao_confirm_upload), userData, userData2);
            }
        }
    };
    
    /**
     * All numbers are in 640-wide design units; the preview box here is the same one setBG applies
     * again once an image loads.
     */
    private void fitLayout() {

        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.kakao_bg_popup_upload),
                (int)(550*mFactorSW), (int)(772*mFactorSW));
        
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.btn_kakao_select),
                (int)(208*mFactorSW), 
                (int)(21*mFactorSW), 
                (int)(123*mFactorSW) , 
                (int)(56*mFactorSW) );
        
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.btn_kakao_confirm_upload),
                (int)(411*mFactorSW), 
                (int)(10*mFactorSW), 
                (int)(128*mFactorSW) , 
                (int)(80*mFactorSW) );        
        

        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.et_kakao_text),
                (int)(21*mFactorSW), 
                (int)(93*mFactorSW), 
                (int)(509*mFactorSW) , 
                (int)(140*mFactorSW) );

        
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.iv_kakao_preview),
                (int)(20*mFactorSW), 
                (int)(242*mFactorSW), 
                (int)(510*mFactorSW) , 
                (int)(510*mFactorSW) );
    }
    
	private void setShareBtnBG(int shareStatus) {
	    // Values of 100 and up pick a background and store that value; anything lower hides the
	    // selector and stores SHARE_TYPE_ALL instead.
	    if (shareStatus > SHARE_TYPE_ALL - 1) {
            switch (shareStatus) {
                case SHARE_TYPE_ALL: 
                    findViewById(R.id.btn_kakao_select).setBackgroundResource(R.drawable.btn_kakao_privacy_all);
                    break;
                case SHARE_TYPE_FRIEND: 
                    findViewById(R.id.btn_kakao_select).setBackgroundResource(R.drawable.btn_kakao_privacy_friend);
                    break;
                case SHARE_TYPE_ONLYME: 
                    findViewById(R.id.btn_kakao_select).setBackgroundResource(R.drawable.btn_kakao_privacy_me);
                    break;
                default:
                    // An unknown value of 100 or more shows the "all" background but still stores
                    // the raw value in the director.
                    findViewById(R.id.btn_kakao_select).setBackgroundResource(R.drawable.btn_kakao_privacy_all);
                    break;
            }
            PocketColonyDirector.getInstance().setKakaoShareType(shareStatus);
	    } else {
	        findViewById(R.id.btn_kakao_select).setVisibility(View.GONE);
            PocketColonyDirector.getInstance().setKakaoShareType(SHARE_TYPE_ALL);
	    }
    }
}
