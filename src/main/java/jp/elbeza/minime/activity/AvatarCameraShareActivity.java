/*
 * Shows a cropped avatar photo on a full-screen background and lets the user save it to the
 * gallery, crop it again, or share it. Sharing uses the platform send chooser, or a Kakao Story
 * flow when the app id matches and the story login activity is present: session login, a
 * confirm-upload popup, an image upload and then a photo post. The chooser result and the Kakao
 * post responses call reportShare, which hits the server share RPC and shows a reward or plain
 * notice. Popup buttons come back through handlePopupButtons with the int stored under "userdata"
 * in the dialog bundle. The session and its callback are fields shared by kakaoLogin,
 * handlePopupButtons and onDestroy.
 */
package jp.elbeza.minime.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.kakao.APIErrorResult;
import com.kakao.AuthType;
import com.kakao.BasicKakaoStoryPostParamBuilder;
import com.kakao.KakaoParameterException;
import com.kakao.KakaoStoryHttpResponseHandler;
import com.kakao.KakaoStoryService;
import com.kakao.LogoutResponseCallback;
import com.kakao.MeResponseCallback;
import com.kakao.MyStoryInfo;
import com.kakao.PhotoKakaoStoryPostParamBuilder;
import com.kakao.Session;
import com.kakao.SessionCallback;
import com.kakao.UserManagement;
import com.kakao.UserProfile;
import com.kakao.exception.KakaoException;
import com.kakao.helper.Logger;
import com.kakao.helper.StoryProtocol;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.avatar.PokecamHandler;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.CautionDialog;
import jp.elbeza.minime.activity.dialog.KakaoConfirmUploadDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.service.userinfo.AvatarM;
import jp.elbeza.minime.service.userinfo.ProfileM;
import jp.elbeza.minime.service.userinfo.UserInfoThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.FileUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.SoundEffectManager;

public class AvatarCameraShareActivity extends AbstractActivity
{
    public static final String COOP_PIC_DATA = "corp_pic_data";

	/**
	 * Popup codes stored under "userdata" in the login and confirm dialog bundles;
	 * handlePopupButtons gets one back as per, and LOGIN versus any other value decides whether
	 * the login button opens a new session or implicitly opens the existing one.
	 */
	private static final int KAKAO_POPUP_LOGIN = 6601;
	private static final int KAKAO_POPUP_LOGIN_DONE = 6602;
	private static final int KAKAO_POPUP_CONFIRM_UPLOAD = 6603;
  
    /**
     * Request code matched in onActivityResult, where RESULT_OK leads straight to the
     * confirm-upload popup.
     */
    private static final int KAKAO_SIGN = 5602;
	
	private ImageView     iLayBg;
    private ImageCacheManager       iconImageManager;
    /**
     * Screen width divided by 640, set in fitLayoutUI; sizes taken from a 640-wide design are
     * multiplied by it, so on a 1080 px wide screen the factor is 1.6875 and the 128 capture
     * button becomes 216 px.
     */
    public  float               mFactorSW         	= 0;

	/**
	 * Request code for the crop screen; a RESULT_OK result with data reloads the background from
	 * the newly written crop.
	 */
	private static final int PHOTO_REQUEST_CUT = 5601;

    private ImageButton flashBtn					 	= null;
    private ImageButton ChCamBtn				 	= null;
    private ImageButton closeBtn				 	= null;
    private ImageButton savePicBtn				 	= null;
    private ImageButton captureBtn				 	= null;
	private ImageButton resetBtn					= null;
    
	/**
	 * Holds the id of the last successful Kakao Story post, taken from the post response.
	 */
	private String lastMyStoryId;
	/**
	 * Callback registered on the current session by kakaoLogin; it is removed before each new
	 * registration and in onDestroy, so one activity never leaves more than one of its callbacks
	 * on the session.
	 */
	private SessionCallback mySessionCallback = null;
	private Session 		session					= null;
    
	/**
	 * Cropped image path; the Kakao "other" button and uploadImage read this field, while setBG
	 * and handleButtons build the same path locally.
	 */
	private String picpath = FileUtil.getDownloadRscDir()+"camera_corp.png";
	private String shareBody = "";
	/**
	 * Execute and market parameters are attached to each Kakao post for both Android and iOS in
	 * requestPost.
	 */
	private final String execParam = "place=1111";
	private final String marketParam = "referrer=kakaostory";
	private String scrapUrl = "http://developers.kakao.com";
	
    /**
     * Chooser request code; any result for it, including a cancel, triggers reportShare.
     */
    public static final int SOCIAL_SHARING	= 1255;
  
    /**
     * Built from the canonical class name, so the key cannot clash with keys built the same way
     * from other classes.
     */
    public static final String PREF_KEY_ALREADY_LOGIN = AvatarCameraShareActivity.class.getCanonicalName() + ".PREF_KEY_ALREADY_LOGIN";
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, 0);
        setContentView(R.layout.cmp_camera_control);
        iconImageManager = ImageCacheManager.getInstance(this);
        
        // Must run before setBG, because fitLayoutUI is where iLayBg is looked up; reversing the
        // order would leave setBG with a null view.
        fitLayoutUI();
        
	    setBG();
    }
    
	/**
	 * Decoded background bitmap; saveToAlbum inserts it into the gallery and onDestroy recycles
	 * it.
	 */
	private Bitmap locPicImg;
	/**
	 * Decodes camera_corp.png in two passes: first only the bounds, then the pixels at a reduced
	 * sample size, so a large file never needs a full-size bitmap in memory.
	 */
	private void setBG(){
		String picpath = FileUtil.getDownloadRscDir()+"camera_corp.png";
		
		BitmapFactory.Options options = new BitmapFactory.Options();

		//サイズだけよんでみる
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile( picpath, options );

		//サイズから読み込み画像のスケールをきめる
		int widthScale = (options.outWidth / 620 )+1;
		int heightScale = (options.outHeight / 620 )+1;
		int scale = Math.max( widthScale, heightScale );
		
		//実際に読み込む
		options.inJustDecodeBounds = false;
		// The decoder treats sample sizes as powers of two, so a computed 3 may be decoded as 2.
		options.inSampleSize = scale;

		locPicImg = BitmapFactory.decodeFile(picpath, options );
		
		// decodeFile returns null when the file is missing or unreadable, in which case the view
		// keeps its layout background unchanged.
		if (locPicImg != null) {
			iLayBg.setBackgroundColor(Color.argb(0xFF, 0x00, 0x00, 0x00));
			LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, iLayBg, PC_Variables.getDisplayMetrics(this).screenWidth,
					PC_Variables.getDisplayMetrics(this).screenHeight);
			// FIT_CENTER keeps the aspect ratio inside the full-screen view, and the black colour
			// fills the bars left around the image.
			iLayBg.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			iLayBg.setImageBitmap(locPicImg);
		}

	}
	
	
	/* (非 Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart()
    {
        super.onStart();
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onRestart()
     */
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onResume()
    {
        // Background music is paused before super.onResume runs; the inherited flag is cleared for
        // the duration of that call and set again afterwards.
        SoundEffectManager.getInstance().pauseBgm();
        diaableBgmForCamera = false ;
        super.onResume();
        diaableBgmForCamera = true;
        DebugManager.printLog("=== onActivityResult AvatarCameraShareActivity onResume");
    }

    @Override
    protected void onPause()
    {   
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        DebugManager.printLog("AvatarCameraShareActivity onDestroy");
        super.onDestroy();

        // Frees the pixel memory of the decoded background once the activity is torn down.
        if (locPicImg != null) {
        	locPicImg.recycle();
        }

        // Unregisters the callback so that later changes to the shared current session no longer
        // reach this destroyed activity.
        if (session != null && mySessionCallback != null) {
            session.removeCallback(mySessionCallback);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed()
    {
        finish();
        // Slides in from the left and out to the right, mirroring the slide-in-right used when the
        // screen opens.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void handleButtons(View button)
    {
        DebugManager.printLog("debug03", "handleButtons activity");
        // Capture shares camera_corp.png, the flash button (drawn as a back icon) and close go
        // back, open_file saves to the gallery and reset crops again; super.handleButtons runs
        // after every branch.
        if (button.getId() == R.id.i_btn_capture)  {
            DebugManager.printLog("debug03", "handleButtons i_btn_capture");
        	String picpath = FileUtil.getDownloadRscDir()+"camera_corp.png";
            chkSharePicture(picpath);
        }else if(button.getId() == R.id.i_btn_close)  {
            DebugManager.printLog("debug03", "handleButtons i_btn_close");
			onBackPressed();
        }else if(button.getId() == R.id.i_btn_flash)  {
            DebugManager.printLog("debug03", "handleButtons i_btn_flash");
			onBackPressed();
        }else if(button.getId() == R.id.i_btn_change_camera)  {
            DebugManager.printLog("debug03", "handleButtons i_btn_change_camera");
        }else if(button.getId() == R.id.i_btn_open_file)  {
			saveToAlbum();
			
        }else if(button.getId() == R.id.i_btn_reset)  {
			
			// Cropping again starts from the full uncropped camera_all.png and writes the result
			// over camera_corp.png.
			final File tempFile = new File( FileUtil.getDownloadRscDir()+"camera_all.png" );

			startPhotoZoom(Uri.fromFile( tempFile ) );
        }
        super.handleButtons(button);
    }

	/**
	 * Writes the bitmap as PNG to the given path, replacing any file there; PNG is lossless, so
	 * the quality value 90 has no effect. I/O errors are printed and not rethrown, so the caller
	 * gets no result either way.
	 */
	public static void savePic( Bitmap b, String strFileName ){
	    FileOutputStream fos;
	    try 
	    {
	        fos = new FileOutputStream(strFileName);
	        if (null != fos)
	        {
	            b.compress(Bitmap.CompressFormat.PNG, 90, fos);
	            fos.flush();
	            fos.close();
	        }
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	}

    /*
     * **************************
     * * fitLayoutUI
     * **************************
     */
    private void fitLayoutUI()
    {
        // Every size below is a 640-wide design value times this factor, truncated to an int.
        mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;

        LayoutUtil.setHeight(LayoutUtil.LayoutType.RELATIVE, this.findViewById(R.id.i_lay_top), (int) (90 * mFactorSW));
        LayoutUtil.setHeight(LayoutUtil.LayoutType.RELATIVE, this.findViewById(R.id.i_lay_bottom), (int) (160 * mFactorSW));

        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, this.findViewById(R.id.i_btn_flash), (int) (86 * mFactorSW),(int) (91 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, this.findViewById(R.id.i_btn_change_camera), (int) (90 * mFactorSW),(int) (89 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, this.findViewById(R.id.i_btn_close), (int) (86 * mFactorSW),(int) (91 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, this.findViewById(R.id.i_btn_open_file), (int) (102 * mFactorSW),(int) (102 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, this.findViewById(R.id.i_btn_capture), (int) (128 * mFactorSW),(int) (128 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, this.findViewById(R.id.i_btn_reset), (int) (102 * mFactorSW),(int) (102 * mFactorSW));

        // iLayBg is assigned here and later used by setBG.
        iLayBg = (ImageView) this.findViewById(R.id.i_lay_bg);
        iLayBg.setVisibility(View.VISIBLE);

        resetBtn = (ImageButton) this.findViewById(R.id.i_btn_reset);
        resetBtn.setBackgroundResource(R.drawable.btn_cam_reset);

        flashBtn = (ImageButton) this.findViewById(R.id.i_btn_flash);
        flashBtn.setBackgroundResource(R.drawable.btn_cam_back);

        ChCamBtn = (ImageButton) this.findViewById(R.id.i_btn_change_camera);
		// Camera switching and the close button are hidden; the back icon on the flash button
		// takes the close role.
		ChCamBtn.setVisibility(View.GONE);

        closeBtn = (ImageButton) this.findViewById(R.id.i_btn_close);
		closeBtn.setVisibility(View.GONE);

        savePicBtn = (ImageButton) this.findViewById(R.id.i_btn_open_file);
        savePicBtn.setBackgroundResource(R.drawable.btn_cam_save);
        
        captureBtn = (ImageButton) this.findViewById(R.id.i_btn_capture);
        captureBtn.setBackgroundResource(R.drawable.btn_cam_share);
        
        // Returning true on ACTION_DOWN makes the view receive the later ACTION_UP, and going back
        // on UP means the screen only closes when the finger is lifted.
        flashBtn.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                boolean result = false;
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    result = true;
                }else if(event.getAction() == MotionEvent.ACTION_UP){
        			onBackPressed();
                    result = true;
                }
                
                return result;
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args)
    {

        // Adds nothing of its own; dialog creation is left entirely to the base class.
        return super.onCreateDialog(id, args);
    }

    /**
     * 图片裁切 裁切后的图片保存后 返回调用setBG()函数在view中显示图片
     * 
     * @param uri
     */
    private void startPhotoZoom(Uri uri)
    {   
        // The crop intent asks for a 612x612 result; it comes back through onActivityResult under
        // PHOTO_REQUEST_CUT. If building or starting the intent throws, the exception is dropped
        // and no crop screen or result follows.
        String srcPath = FileUtil.getDownloadRscDir()+"camera_all.png";
        String dstPath = FileUtil.getDownloadRscDir()+"camera_corp.png";
    	
        try
        {   
            Intent intent = PokecamHandler.cropImageFile(srcPath, dstPath, 612, 612 );
            startActivityForResult(intent, PHOTO_REQUEST_CUT);
        }
        catch (Exception e)
        {
        }
    }

    
    /**
     * Inserts the current background bitmap into the gallery with an empty title and description,
     * then broadcasts a media scan for the returned URI.
     */
    private void saveToAlbum(){
		String uriStr = MediaStore.Images.Media.insertImage(this.getContentResolver(), locPicImg, "", "");   
		DebugManager.printLog("debug05", uriStr);

		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		if (uriStr != null) {
			Uri uri = Uri.parse(uriStr);  
			intent.setData(uri);   
			getBaseContext().sendBroadcast(intent);
		}
		
		// insertImage returns null when the insert fails, so the notice appears only for a
		// non-empty URI and while the activity is not finishing.
		if (uriStr != null && uriStr.length() > 0 && !isFinishing() )
		{
		    final Bundle resultInfo = CautionDialog.makeBundle(
		    	getString(R.string.l_camera_notice),
		    	getString(R.string.m_camera_notice));

		    showDialog(AbstractCommonDialog.DID_CAUTION, resultInfo);
		} 
		
    }
    
    /**
     * Posts the share to the server RPC on a UserInfoThread; the listener switches to the UI
     * thread before showing a dialog. On success a positive ticketcnt picks the reward message,
     * and zero or a missing result picks the plain share message; on failure an error notification
     * is shown unless the activity is finishing.
     */
    private void reportShare(){
		UserInfoThread t = new UserInfoThread("/rpc/social/share/photoshare");
		t.setCompleteListener(new PocketColonyListener(this, false)
	      {
	          @Override
	          protected void onComplete(JsonResultModel result, Object obj)
	          {
	              if(result.success)
	              {
	                  runOnUiThread(new Runnable()
	                  {
	                      @Override
	                      public void run()
	                      {

				              AvatarM.PhotoShare res = (AvatarM.PhotoShare) result.getResultData();
				              if (res!= null && res.ticketcnt > 0) {
							    final Bundle resultInfo = CautionDialog.makeBundle(
						    	getString(R.string.l_camera_notice),
						    	getString(R.string.m_camera_share_reward));

							    showDialog(AbstractCommonDialog.DID_CAUTION, resultInfo);
							
				              }
				              else {
							    final Bundle resultInfo = CautionDialog.makeBundle(
						    	getString(R.string.l_camera_notice),
						    	getString(R.string.m_camera_share));

							    showDialog(AbstractCommonDialog.DID_CAUTION, resultInfo);
				              
				              }
	                      }
	                  });
	              }
	              else
	              {
	                  DebugManager.printError("DIDN'T RECEIVE COLONIAN INFO");
	                  runOnUiThread(new Runnable()
	                  {
	                      public void run()
	                      {
		                      if (!isFinishing())
				              {
				                  showDialog(AbstractCommonDialog.DID_NOTIFICATION,
				                          NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
				              }
	                      }
	                  });
	              }
	          };
	      });
		t.start();
    }
    
	/**
	 * Builds an ACTION_SEND chooser carrying the PNG file, a fixed subject and a body of tags plus
	 * the market URL; the chooser's result comes back as SOCIAL_SHARING.
	 */
	private void sharePicture(String image_file_path)
	{
	    if (Build.VERSION.SDK_INT >= 13)
	    {
	        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	        sharingIntent.setType("image/png");

	        ProfileM model = PocketColonyDirector.getInstance().getProfileModel();
            String URL = "";
            String shareBody = "";
	        if(model != null){
	            if(model.marketurl != null && !model.marketurl.isEmpty() )
	                URL = model.marketurl;
	            if(model.tags != null && !model.tags.isEmpty() )
	                shareBody = model.tags;
	        }

            // The space is always inserted, so tags "#minime" with URL "u" give "#minime u", and a
            // missing profile gives the single-space body " ".
            shareBody = shareBody + " " + URL;

	        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.m_camera_title));
	        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
	        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(image_file_path)));

	        startActivityForResult(Intent.createChooser(sharingIntent, getString(R.string.social_share_dialog_title)),
	                SOCIAL_SHARING);
	    }
	    else
	    {
	        // Below API 13 no share intent is sent; a notification dialog is shown instead.
	        Bundle data = NotificationDialog.makeBundle(
	                getString(R.string.social_share_dialog_notice),
	                getString(R.string.social_share_dialog_content),
	                1);
	        showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
	    }
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// After the switch, every result is also passed to the Kakao session, and
		// super.onActivityResult only runs when the session does not consume it.
		switch(requestCode) {
        case SOCIAL_SHARING:
			reportShare();
			break;

		case PHOTO_REQUEST_CUT:
			if (data != null && resultCode == RESULT_OK ) {
				setBG();
			}
			break;

		case KAKAO_SIGN:
			if(resultCode == RESULT_OK) {
		            DebugManager.printLog("debug03", "333333333 kakao login ok");

				showKakaoShareDialog();
			}
			break;
			
		default:
			break;
		}
		
	    if (!Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	}
    
    private void chkSharePicture(String image_file_path){
        // Uses the Kakao route only for the fixed app id and only when the story login activity
        // exists; any other case goes to the platform chooser.
        if(getString(R.string.APPID).equals("24005") 
                && StoryProtocol.existCapriLoginActivityInStory(getBaseContext(), Session.getCurrentSession().isProjectLogin())){
            DebugManager.printLog("debug03", "3333333333  has kakao story");
            kakaoLogin();
        }
        else {
            DebugManager.printLog("debug03", "4444444444  no  kakao story");

            sharePicture(image_file_path);
        }
    }
    
    /**
     * Each call replaces the earlier callback. A closed session shows the login popup. An open session shows
     * the same popup with the done code, so its button opens the session implicitly.
     */
    private void kakaoLogin(){
        if (session != null && mySessionCallback != null)
            session.removeCallback(mySessionCallback);
        session = Session.getCurrentSession();
        mySessionCallback = new MySessionStatusCallback();        
        // Registering before the popup opens the session means the resulting open or close reaches
        // MySessionStatusCallback.
        session.addCallback(mySessionCallback);
        if (session.isClosed()) {
            DebugManager.printLog("debug03", "4444444444  session.isClosed() onClickKakaoLoginButton");
            onClickKakaoLoginButton();
        } else {
            DebugManager.printLog("debug03", "4444444444 session.implicitOpen()");
        	Bundle res = new Bundle();
            
        	if (res != null)
    		    res.putInt("userdata", KAKAO_POPUP_LOGIN_DONE );

        	if (!isFinishing())
        		showDialog(AbstractCommonDialog.DID_KAKAO_LOGIN_DIALOG, res);
        }
    }
    
    /**
     * Shows the login popup tagged KAKAO_POPUP_LOGIN; MySessionStatusCallback also calls this when
     * the session closes, so the popup appears again.
     */
    private void onClickKakaoLoginButton(){
        Bundle res = new Bundle();
        
        if (res != null)
		    res.putInt("userdata", KAKAO_POPUP_LOGIN );

        if (!isFinishing())
    		showDialog(AbstractCommonDialog.DID_KAKAO_LOGIN_DIALOG, res);
    }

	@Override
    protected void handlePopupButtons(View btnPressed, int per, Object obj) {
		// The login button opens a KAKAO_STORY session for the LOGIN code and implicitly opens the
		// stored session for any other code. "Other" falls back to the chooser, and exit does
		// nothing. Only buttons outside these three reach super.handlePopupButtons, and the
		// confirm-upload button starts the upload before that call.
		if ( btnPressed.getId() == R.id.btn_kakao_login ) {
            if( per == KAKAO_POPUP_LOGIN) {
		        DebugManager.printLog("debug05", "btn_kakao_login : taped :  KAKAO_POPUP_LOGIN ");

                Session.getCurrentSession().open(AuthType.KAKAO_STORY, this);
            }
            else {
		        DebugManager.printLog("debug05", "btn_kakao_login : taped :  KAKAO_POPUP_LOGIN_DONE and session.implicitOpen();  ");
                if (session != null)
                    session.implicitOpen();
            }
		}
		else if ( btnPressed.getId() == R.id.btn_kakao_login_other ) {
		        DebugManager.printLog("debug05", "btn_kakao_login_other ");

        	sharePicture(picpath);
		}
		else if ( btnPressed.getId() == R.id.btn_kakao_login_exit ) {
		        DebugManager.printLog("debug05", "btn_kakao_login_exit : do nothine.");
		}
		else {
			if ( btnPressed.getId() == R.id.btn_kakao_confirm_upload ) {
			        uploadImage();
			}

		    super.handlePopupButtons(btnPressed, per, obj);
		}
    }

    /**
     * Runs when the session opens: fetches the user's profile, caches it and shows the
     * confirm-upload popup; not signed up, closed session and other failures all go to
     * redirectLoginActivity instead.
     */
    protected void onSessionOpened() {
        UserManagement.requestMe(new MeResponseCallback() {
            @Override
            protected void onSuccess(UserProfile userProfile) {
                Logger.getInstance().d("UserProfile : " + userProfile);
                userProfile.saveUserToCache();

		        DebugManager.printLog("debug05", "4444444 requestMe : onSuccess ");

            	showKakaoShareDialog(); 
            }

            @Override
            protected void onNotSignedUp() {
                redirectLoginActivity();
            }

            @Override
            protected void onSessionClosedFailure(APIErrorResult errorResult) {
                redirectLoginActivity();
            }

            @Override
            protected void onFailure(APIErrorResult errorResult) {
                String message = "failed to get user info. msg=" + errorResult;
                Logger.getInstance().d(message);
                redirectLoginActivity();
            }
        });
    }

    private void redirectLoginActivity() {
    }

    /**
     * The popup is prefilled with getShareBody and tagged KAKAO_POPUP_CONFIRM_UPLOAD; its confirm
     * button comes back through handlePopupButtons to uploadImage.
     */
    private void showKakaoShareDialog() {

		final Bundle resultInfo = KakaoConfirmUploadDialog.makeBundle(
	    	 getShareBody());

		if (resultInfo != null)
		    resultInfo.putInt("userdata", KAKAO_POPUP_CONFIRM_UPLOAD );

		if (!isFinishing())
		    showDialog(AbstractCommonDialog.DID_KAKAO_CONFIRM_UPLOAD_DIALOG, resultInfo);
    }
	
    /**
     * Uploads the single cropped file, then shows the loading indicator; each response handler
     * hides it again. A successful upload with at least one image URL is posted with
     * requestPostPhoto, while an empty URL list posts nothing.
     */
    private void uploadImage()
    {
    	try {
	        List<File> files = new ArrayList<File>();
	
	        File file0 = new File(picpath);
	        files.add(file0);
	
	        KakaoStoryService.requestMultiUpload(new MyKakaoStoryHttpResponseHandler<String[]>()
	        {
	            @Override
	            protected void onHttpSuccess(String[] imageURLs)
	            {
	                // The finally block hides the loading indicator even if requestPostPhoto
	                // throws.
	                try
	                {
	                    if (imageURLs != null && imageURLs.length != 0)
	                    {
	                        requestPostPhoto(imageURLs);                        
	                    }
	                }
	                finally
	                {
	                    deleteTempFiles();
	                    showLoading(false, "");
	                }
	            }
	
	            @Override
	            protected void onHttpSessionClosedFailure(APIErrorResult errorResult)
	            {
	                try
	                {
	                    // Delegates to the shared handler, which only logs this case.
	                    super.onHttpSessionClosedFailure(errorResult);
	                }
	                finally
	                {
	                    deleteTempFiles();
	                }
	                showLoading(false, "");
	            }
	
	            @Override
	            protected void onNotKakaoStoryUser()
	            {
	                try
	                {
	                    super.onNotKakaoStoryUser();
	                }
	                finally
	                {
	                    deleteTempFiles();
	                }
	                showLoading(false, "");
	            }
	
	            @Override
	            protected void onFailure(APIErrorResult errorResult)
	            {
	                try
	                {
	                    // The shared onFailure reports the share to the server even though the
	                    // upload failed.
	                    super.onFailure(errorResult);
	                }
	                finally
	                {
	                    deleteTempFiles();
	                }
	                showLoading(false, "");
	            }
	
	            private void deleteTempFiles()
	            {
	            }
	        }, files);
    	}catch (Exception e){
    	}
    	// Runs after the upload request is issued, and also when the request threw and was dropped
    	// above.
    	showLoading(true, "");
    }
    
    /**
     * Unlike sharePicture, the space and URL are appended only when a profile exists, so a missing
     * profile gives "" rather than " ".
     */
    private String getShareBody()
    {
        String shareBody = "";
    	ProfileM model = PocketColonyDirector.getInstance().getProfileModel();
        String URL = "";
        if(model != null){
            if(model.marketurl != null && !model.marketurl.isEmpty() )
                URL = model.marketurl;
            if(model.tags != null && !model.tags.isEmpty() )
                shareBody = model.tags;
            shareBody = shareBody + " " + URL;
        }
        return shareBody;
    }
    
    /**
     * Builds a photo post from the uploaded image URLs; the body is tags plus the market URL
     * unless the director's Kakao share string is longer than 3 characters, in which case it
     * replaces that body completely, so "abcd" is used but "abc" is not.
     */
    private void requestPostPhoto(String[] imageURLs)
    {
        PhotoKakaoStoryPostParamBuilder postParamBuilder =
                new PhotoKakaoStoryPostParamBuilder(imageURLs);
    	ProfileM model = PocketColonyDirector.getInstance().getProfileModel();
        String URL = "";
        String shareBody = "";
        if(model != null){
            if(model.marketurl != null && !model.marketurl.isEmpty() )
                URL = model.marketurl;
            if(model.tags != null && !model.tags.isEmpty() )
                shareBody = model.tags;
        }
        shareBody = shareBody + " " + URL;

        if(PocketColonyDirector.getInstance().getKakaoShareStr().length() > 3)
        	shareBody = PocketColonyDirector.getInstance().getKakaoShareStr();

        postParamBuilder.setContent(shareBody);
        requestPost(KakaoStoryService.StoryType.PHOTO, postParamBuilder);
    }

    private void requestPost(KakaoStoryService.StoryType storyType, BasicKakaoStoryPostParamBuilder postParamBuilder)
    {

        // Execute and market parameters are set identically for the Android and iOS apps before
        // the permission is applied.
        postParamBuilder.setAndroidExecuteParam(execParam).setIOSExecuteParam(execParam).setAndroidMarketParam(marketParam)
        .setIOSMarketParam(marketParam);
        
        
        
        postParamBuilder.setPermission(getKaokaoPermission());
        DebugManager.printLog("debug03", "4444444444 getKakao Perssion: "+getKaokaoPermission().toString());

        try
        {
            // build may throw KakaoParameterException; it is only logged, and then neither the
            // post nor reportShare happens.
            Bundle parameters = postParamBuilder.build();
            KakaoStoryService.requestPost(storyType,
                    new MyKakaoStoryHttpResponseHandler<MyStoryInfo>()
                    {
                        @Override
                        protected void onHttpSuccess(MyStoryInfo myStoryInfo)
                        {
                            MyStoryInfo storyInfo = myStoryInfo;
                            // The share is reported whether or not the response carries an id;
                            // only a non-null id is stored in lastMyStoryId.
                            if (storyInfo.getId() != null) {
                                lastMyStoryId =  storyInfo.getId();
        		                DebugManager.printLog("debug03", "4444444444  onHttpSuccess update done");
        		                reportShare();
                            }
                            else {
        		                DebugManager.printLog("debug03", "4444444444  onHttpSuccess update err");
        		                
        		                reportShare();
                            }
                        }
                    }, parameters);

        }
        catch (KakaoParameterException e)
        {
            DebugManager.printLog("debug03", "33333333  onHttpSuccess update err");
        }
    }
    /**
     * Reads the share type from the director on each call; requestPost calls it twice, once to set
     * the permission and once to log it.
     */
    private BasicKakaoStoryPostParamBuilder.PERMISSION getKaokaoPermission()
    {
        // SHARE_TYPE_ALL means public, SHARE_TYPE_FRIEND friends and SHARE_TYPE_ONLYME only me; any other type falls back to public.
        BasicKakaoStoryPostParamBuilder.PERMISSION permission = BasicKakaoStoryPostParamBuilder.PERMISSION.PUBLIC;
        
        int perInt = PocketColonyDirector.getInstance().getKakaoShareType();

        switch( perInt ){
        	case KakaoConfirmUploadDialog.SHARE_TYPE_ALL:
                permission = BasicKakaoStoryPostParamBuilder.PERMISSION.PUBLIC;
                break;
                
        	case KakaoConfirmUploadDialog.SHARE_TYPE_FRIEND:
                permission = BasicKakaoStoryPostParamBuilder.PERMISSION.FRIENDS;
                break;
             
        	case KakaoConfirmUploadDialog.SHARE_TYPE_ONLYME:
                permission = BasicKakaoStoryPostParamBuilder.PERMISSION.ONLY_ME;
                break;
            
            default:
                permission = BasicKakaoStoryPostParamBuilder.PERMISSION.PUBLIC;
                break;
        }

        return permission;
    }
    

    
    /**
     * Requests a Kakao logout and shows a short toast on the application context for success and
     * for failure.
     */
    private void onClickLogout()
    {
        UserManagement.requestLogout(new LogoutResponseCallback()
        {
            @Override
            protected void onSuccess(final long userId)
            {
                Toast.makeText(getApplicationContext(), "onSuccess to logout ", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onFailure(final APIErrorResult apiErrorResult)
            {
                Toast.makeText(getApplicationContext(), "onFailure to logout ", Toast.LENGTH_SHORT).show();
            }
        });
    }
    
	/**
	 * Forwards an opened session to the activity's onSessionOpened, shows the login popup again on
	 * close, and ignores the opening state.
	 */
	private class MySessionStatusCallback implements SessionCallback {

		@Override
		public void onSessionOpened() {
			AvatarCameraShareActivity.this.onSessionOpened();
		}

		@Override
		public void onSessionClosed(final KakaoException exception) {
            DebugManager.printLog("debug03", "33333 onSessionClosed");

			onClickKakaoLoginButton();
		}

        @Override
        public void onSessionOpening() {

        }
	}

    /**
     * Shared defaults for the upload and post response handlers: session-closed and
     * not-a-story-user responses are only logged, while a general failure still calls reportShare.
     * Subclasses supply onHttpSuccess.
     */
    private abstract class MyKakaoStoryHttpResponseHandler<T> extends KakaoStoryHttpResponseHandler<T>
    {

        protected void onHttpSessionClosedFailure(APIErrorResult errorResult) {
            DebugManager.printLog("debug03", "555555555  onHttpSuccess update ok");
        }
        protected void onNotKakaoStoryUser() {
            DebugManager.printLog("debug03", "666666666  onHttpSuccess update err");
        }
        protected void onFailure(APIErrorResult errorResult) {
			reportShare();
            
            DebugManager.printLog("debug03", "777777777  onHttpSuccess update err");
        }
    }
}
