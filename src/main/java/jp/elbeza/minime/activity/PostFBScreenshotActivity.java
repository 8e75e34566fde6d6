/*
 * Shows a saved screenshot behind a polaroid frame, lets the user drag the screenshot so a chosen
 * part shows through the frame's window, then crops that part, masks it into the polaroid shape
 * and uploads it to Facebook with an optional caption. onCreate builds the views, and fitLayout
 * sizes them from a 640-wide design. onWindowFocusChanged computes the window corners and drag
 * limits that the touch listener from doDragging reads. Sharing runs handleButtons, then the
 * confirmation popup, then handlePopupButtons and postToFB, which opens a session if needed,
 * builds postFBScreenshot, and calls makePost; makePost checks the publish permission before
 * postPicture uploads.
 */
package jp.elbeza.minime.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.flurry.android.FlurryAgent;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.utility.FileUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.PortraitView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Post Screenshot to FB
 */
public class PostFBScreenshotActivity extends AbstractActivity{

	// Result type from notification popup
	public static final int POST_FB = 2;
	public static final int PIC_CROP = 3;
	/**
	 * The single publish permission that makePost and updateView request when the granted list
	 * lacks it; isSubsetOf compares it against session.getPermissions().
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

	public Button shareButton = null;
	/**
	 * Set in onCreate to screenshot.png inside the profile image folder; the screenshot is decoded
	 * from here once.
	 */
	public String imgPath = "";
	FrameLayout.LayoutParams layoutParams;

	/**
	 * Set by postToFB when no open session exists; onSessionStateChanged clears it and posts once
	 * the session opens, so a share tapped before login still goes out.
	 */
	private boolean postToFBWhenSessionOpened;
	private EditText mInput = null;
	private Bitmap bmScreenshot = null;
	/**
	 * Written by setMaskImage, read by postPicture as the upload bitmap, and set to null after a
	 * successful upload.
	 */
	private Bitmap postFBScreenshot = null;
	private Activity mActivity = null;
	private ImageView imageView = null;
	private ImageView backgroundImageView = null;
	/**
	 * onWindowFocusChanged runs on every focus change, so this flag lets the dimming overlays be
	 * added only once.
	 */
	private boolean isFirstTime = true;
	

	/**
	 * Screen coordinates of the frame window's corners, set in onWindowFocusChanged: A top-left, B
	 * top-right (A plus the window side in x), C bottom-left, D bottom-right; width and height are
	 * the screenshot view's size.
	 */
	int Ax = 0, Ay = 0, Bx = 0, By = 0, Cx = 0, Cy = 0, Dx = 0, Dy = 0 , width = 0, height = 0;
	/**
	 * For each window corner, the opposite screenshot corner when the screenshot touches that
	 * window corner: AO is the screenshot's top-left when its bottom-right sits on D, BO its
	 * top-right when its bottom-left sits on C, and so on.
	 */
	int AOx = 0, AOy = 0, BOx = 0, BOy = 0, COx = 0, COy = 0, DOx = 0, DOy = 0;
	/**
	 * Squared distances from those extreme points to the window corners; each works out to width²
	 * + height², e.g. a 640×1136 view gives 409600 + 1290496 = 1700096.
	 */
	int dis1 = 0, dis2 = 0, dis3 = 0, dis4 = 0;
	
	/**
	 * Screen width divided by the 640 design width; every design-pixel size is multiplied by it,
	 * e.g. on a 1080-wide screen it is 1.6875, so 300 design pixels become 506 pixels.
	 */
	float SC_FACTOR = ((float)PC_Variables.getDisplayMetrics(mActivity).screenWidth)/640.0f;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLoading(false,null);
		FlurryAgent.logEvent(getString(R.string.f_fb_take_screenshot));
		this.setContentView(R.layout.scr_post_fb_screenshot);
		PortraitView imgProfile = (PortraitView)findViewById(R.id.i_img_profile);
		ImageCacheManager.getInstance(this).getFromUrl(ProfileImgUtil.getProfilePicFBUrl(ResourcesUtil.loadStringPreference("fb_id"), 
				"normal"), imgProfile.getPortraitImageView());
		imgProfile.getPortraitImageView().setScaleType(ScaleType.CENTER_CROP);
		SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
		// The flash panel fades from 0.8 alpha to 0 over 500 ms and is then set to GONE so it
		// stops covering the screen.
		final View pnlFlash = findViewById(R.id.pnlFlash);
		pnlFlash.setVisibility(View.VISIBLE);
		AlphaAnimation anim = new AlphaAnimation(.8f, 0.0f);
		anim.setDuration(500);
		anim.setAnimationListener(new AnimationListener(){

			@Override
			public void onAnimationEnd(Animation arg0) {
				pnlFlash.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}});
		pnlFlash.startAnimation(anim);
		mActivity = this;
		 
		imgPath = FileUtil.getDownloadRscDirFile() +	
				   PC_ItemFolderPolicy.getImagePathProfile() + "screenshot.png";
				  
		bmScreenshot =	BitmapFactory.decodeFile(imgPath);
		findViewById(R.id.post_fb_bg).setBackgroundResource(R.drawable.bg_main_ip5);
		
		// The screenshot view is sized to the full screen by fitLayout and is the view the user
		// drags.
		backgroundImageView = new ImageView(this);
		LinearLayout.LayoutParams backgroundImageViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    backgroundImageView.setLayoutParams(backgroundImageViewParams);
	    BitmapDrawable background = new BitmapDrawable(getResources(),bmScreenshot);
	    backgroundImageView.setImageDrawable(background);
	    FrameLayout frameLayout = (FrameLayout) findViewById(R.id.post_fb_bg);
	    frameLayout.addView(backgroundImageView);
	    
		// The frame overlay and dragging exist only from API 11, where View.setX and getX are
		// available; older devices get the fixed crop in makeMaskImage. The frame is added after
		// the screenshot so it draws above it.
		if(Build.VERSION.SDK_INT >= 11){
			 imageView = new ImageView(this);
			LinearLayout.LayoutParams imageparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT) ;
		    imageView.setLayoutParams(imageparams);
		    BitmapDrawable polaroid = new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(),R.drawable.img_polaroid));
		    imageView.setImageDrawable(polaroid);
		    FrameLayout frameLayout1 = (FrameLayout) findViewById(R.id.post_fb_bg);
		    frameLayout1.addView(imageView);
		}
		mInput = (EditText)findViewById(R.id.txt_input);
		mInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				150)});
		mInput.setBackgroundColor(Color.TRANSPARENT);

		shareButton = (Button) findViewById(R.id.btn_shareFB);
		// fitLayout has to run after imageView and mInput are assigned, because it sizes both.
		fitLayout();
		if(Build.VERSION.SDK_INT >= 11)
		doDragging(backgroundImageView);
	}

	/**
	 * Returns the squared Euclidean distance without a square root, which is enough because dis1
	 * to dis4 are squared too; e.g. (0,0) and (3,4) give 25.
	 */
	public int distance(int x,int y,int x1,int y1){
		return ( (x-x1) * (x-x1) + (y-y1) * (y-y1) );
	}
	
	
	/**
	 * Moves the view with the finger: the listener keeps the finger's down point and the view's
	 * position, and each move places the view at that position plus the finger's offset, then
	 * clamps it so the frame window stays covered.
	 */
	public void doDragging(View view){
		view.setOnTouchListener(new OnTouchListener() {
			PointF DownPT = new PointF();
			PointF StartPT = new PointF();

			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int eid = event.getAction();
				switch (eid) {
				case MotionEvent.ACTION_DOWN:
					DownPT.x = event.getX();
					DownPT.y = event.getY();
					StartPT = new PointF(view.getX(), view.getY());
					break;
				case MotionEvent.ACTION_MOVE:
					// getX and getY are relative to the moving view and StartPT is refreshed after
					// each move, so each MOVE shifts the view by how far the finger has drifted
					// from the original grab point, keeping that point under the finger.
					PointF mv = new PointF(event.getX() - DownPT.x, event.getY() - DownPT.y);
					int stopX = (int)(StartPT.x + mv.x);int stopY = (int)(StartPT.y + mv.y);
					
					//if the top-left corner moves too far from D, snap it to its limit
					if(distance(stopX,stopY,Dx,Dy)>dis1){
						stopX = AOx;stopY = AOy;
					}else //if the top-right corner moves too far from C, snap it to its limit
					if(distance(stopX + width,stopY,Cx,Cy)>dis2){
						stopX = Cx; stopY = Cy - height;
					}else//if the bottom-left corner moves too far from B, snap it to its limit
					if(distance(stopX,stopY + height,Bx,By)>dis3){
						stopX = Bx - width;stopY = By;
					}else// if the bottom-right corner moves too far from A, snap it to its limit
					if(distance(stopX+width,stopY + height,Ax,Ay)>dis4){
						stopX = Ax;stopY = Ay;
					}else
					//if top-left-y position is more than A Y only then make it equal to A Y
					if(stopY>Ay){
						stopY = Ay;
					} //if bottom-right-x position is less than B X only then make it equal to B-width X
					// These clamps run on every move, whatever the chain did: with a window at Ax
					// = 100, a drag to stopX = 150 is reset to Cx = 100, so the screenshot's left
					// edge never passes the window's left edge.
					if(stopX + width<Bx){
						stopX = Bx - width;
					} //if bottom-right-y position is less than C Y only then make it equal to C-height Y
					if(stopY + height<Cy){
						stopY = Cy - height;
					} //if top-left-x position is more than C X only then make it equal to C X
					if(stopX >Cx){
						stopX = Cx;
					}
					// setX and setY need API 11, matching the guards in onCreate, which is why the
					// method carries the NewApi suppression.
					view.setX(stopX);
					view.setY(stopY);
					StartPT = new PointF(view.getX(), view.getY());
					break;
				}
				// Returning true consumes ACTION_DOWN, which is required for the view to keep
				// receiving the MOVE events of the same gesture.
				return true;
			}
		});
	}	
	
	/**
	 * Maps the frame window from screen pixels to screenshot-bitmap pixels and cuts a 305×305
	 * square there for setMaskImage.
	 */
	private void performCrop(){	
	    //Getting Positions
	    int[] position1 = new int[2];
	    backgroundImageView.getLocationOnScreen(position1);

	    int[] position2 = new int[2];
	    imageView.getLocationOnScreen(position2);


	    //crop the area of the screenshot that lies under the polaroid
	    int Bx = (position2[0]+(imageView.getWidth()-(int) (300*SC_FACTOR))/2)-position1[0];  
	    int By = (position2[1]+(imageView.getHeight()-(int) (300*SC_FACTOR))/2)-position1[1];

	    // Dividing by SC_FACTOR turns screen pixels into 640-wide design units, used directly as
	    // bitmap coordinates, e.g. 337 px at 1.6875 becomes 199.
	    Bx = (int)(Bx/SC_FACTOR);
	    By = (int)(By/SC_FACTOR);
	  
	  // Clamps keep the 305-pixel square inside the bitmap, since createBitmap throws
	  // IllegalArgumentException when x + width exceeds the source; on a 640-wide bitmap an x of
	  // 400 becomes 335.
	  if(Bx<0)
		  Bx = 0;
	  if(Bx > (bmScreenshot.getWidth() - 305))
		  Bx = bmScreenshot.getWidth() - 305;
		  
	  if(By<0)
		  By = 0;
	  if(By > (bmScreenshot.getHeight() - 305))
		  By = bmScreenshot.getHeight() - 305;
		  
	    
	    Bitmap croppedBmp = Bitmap.createBitmap(bmScreenshot, Bx, By, 305, 305);
	    
	    setMaskImage(croppedBmp);
	}

	/**
	 * set UserImage to polaroid
	 * 
	 * @param destion
	 */
	public void setMaskImage(Bitmap destion) {	
		// mask image
		Bitmap source = BitmapFactory.decodeResource(getResources(),R.drawable.img_polaroid_mask);

		// result bitmap
		Bitmap result = Bitmap.createBitmap(source.getWidth(),
				source.getHeight(), Bitmap.Config.ARGB_8888);

		// creat canvas
		Canvas mCanvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// DST_IN keeps the pixels already drawn only where the mask is opaque, scaling their alpha
		// by the mask's alpha.
		paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));

		 Matrix matrix = new Matrix();
		 matrix.reset();
		 // The two translations centre the crop on the mask's centre, then shift it 6 pixels left
		 // and 22 down; for a 305 square the first step is (-158, -130).
		 matrix.postTranslate(-destion.getWidth()/2 -6, -destion.getHeight()/2 + 22);
		 matrix.postTranslate(source.getWidth() / 2, source.getHeight() / 2);
		 mCanvas.drawBitmap(destion, matrix, null);
		mCanvas.drawBitmap(source, 0, 0, paint);
		paint.setXfermode(null);
		
	    Bitmap sourceResult = result;
	    Bitmap baseResult = BitmapFactory.decodeResource(getResources(),R.drawable.img_polaroid);

	    // result bitmap
	    Bitmap finalResult = Bitmap.createBitmap(source.getWidth(),source.getHeight(), Bitmap.Config.ARGB_8888);

	    // creat canvas
	    Canvas mCanvas1 = new Canvas(finalResult);
	    Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
	    paint1.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
	    mCanvas1.drawBitmap(sourceResult, 0, 0, null);
	    // The paint passed here had its transfer mode cleared above, so the polaroid is drawn over
	    // the masked photo with normal alpha blending.
	    mCanvas1.drawBitmap(baseResult, 0, 0, paint);
	    paint.setXfermode(null);
	    result = finalResult;
		
		this.postFBScreenshot = result;
	}
	
	/**
	 * Post to facebook wall
	 * 
	 * @param session
	 */
	public void makePost(final Session session) {
		Request.Callback callback = new Request.Callback() {
			public void onCompleted(Response response) {
				if (response == null || response.getGraphObject() == null) {
					Toast.makeText(mActivity.getApplicationContext(),
							"Unable to Post. Try again!!!",
							Toast.LENGTH_LONG).show();
				}
				FacebookRequestError error = response.getError();
				if (error != null) {
					Toast.makeText(mActivity.getApplicationContext(),
							error.getErrorMessage(), Toast.LENGTH_SHORT)
							.show();
				} else {
					  Toast.makeText(mActivity.getApplicationContext(),
							  "Successfully shared!!!",
							  Toast.LENGTH_LONG).show();
					// Clearing the bitmap is harmless for later shares because postToFB rebuilds
					// it before every makePost call.
					postFBScreenshot=null;
				}
			}
		};

		if (session.isOpened()) {
			final PostFBScreenshotActivity activity = this;

			new Request(session,"/me/permissions", null, HttpMethod.GET,
					new Request.Callback() {
						public void onCompleted(Response response) {
							if (response == null)
								return;
							Log.d("dev", "response "+response.toString());
							if (response.getError()!=null && 
								response.getError().getErrorType().equals("OAuthException")) {
								Log.d("Dev", "Facebook ERROR ");
								// After an OAuthException the session is reopened with the login
								// UI; the status callback can fire for several state changes, so
								// isPosted limits the retry to one makePost call.
								Session.openActiveSession(activity, true,new Session.StatusCallback() {
										  private boolean isPosted = false;
										  public void call(Session session, SessionState state, Exception exception) {
											  if (exception != null) {
												    Log.d("Facebook", exception.getMessage());
												}
											  Log.d("Dev", "Session State: "+ session.getState());
											  if (!isPosted && session.isOpened()) {
												  isPosted = true;
												  makePost(session);
											  }
										  }
										});
							}
							else if (response.getGraphObject() != null) {
								// Each entry in "data" is an object with "permission" and
								// "status"; an empty array leads to neither an upload nor a
								// permission request.
								JSONArray array = (JSONArray) response.getGraphObject().getProperty("data");
								if (array.length() > 0) {
									boolean isGetIt = false;
									for (int i = 0; i < array.length(); i++) {
										JSONObject json = array.optJSONObject(i);
										String status = json.optString("status");
										String permission = json.optString("permission");
										if (status.equals("granted") && permission.equals("publish_actions")) {
											postPicture(session, callback);
											isGetIt = true;
											break;
										}
									}
									if (!isGetIt) {
										Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
												activity, PERMISSIONS);
										session.requestNewPublishPermissions(newPermissionsRequest);
									}
								}
							}
								
						}
					}).executeAsync();
		}
	}

	/**
	 * Post Picture
	 * 
	 * @param session
	 * @param callback
	 */
	public void postPicture(Session session, Request.Callback callback) {

		// Builds an upload of postFBScreenshot and adds the caption as the "message" parameter, an
		// empty string when the input is blank; the result reaches the callback from makePost.
		Request photoRequest = Request.newUploadPhotoRequest(session,
				postFBScreenshot, callback);
		Bundle params = photoRequest.getParameters();
		String mess ="";
		if(mInput.getText().toString().length()!=0){
			mess = mInput.getText().toString();
		}	
		params.putString("message", mess);
		photoRequest.setParameters(params);
		photoRequest.executeAsync();
	}
	/**
	 * updateView
	 */
	private void updateView() {
		Session session = Session.getActiveSession();
		if (session.isOpened()) {
			List<String> permissions = session.getPermissions();
			if (!isSubsetOf(PERMISSIONS, permissions)) {
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
						this, PERMISSIONS);
				session.requestNewPublishPermissions(newPermissionsRequest);
				return;
			}
		} else {
			if (!session.isOpened() && !session.isClosed()) {
				session.openForRead(new Session.OpenRequest(this)
						.setCallback(callback));
			} else {
				Session.openActiveSession(this, true, null);
			}
		}
	}
	/**
	 * Checks whether every element of subset is contained in superset
	 * @param subset
	 * @param superset
	 * @return Boolean
	 */
	private boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		// An empty subset returns true, since the loop never runs.
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Each session state change re-enters updateView, so the open-then-request-permission steps
	 * chain through this callback.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			updateView();
		}
	};
	@Override
	public void handleButtons(View view) {
		// Close logs the cancel and leaves through onBackPressed; share only shows a confirmation
		// dialog tagged POST_FB, and the upload starts from handlePopupButtons.
		if(view.getId() == R.id.btn_close){
			FlurryAgent.logEvent(getString(R.string.f_fb_cancel_screenshot));
			onBackPressed();
		}else if(view.getId() == R.id.btn_shareFB){
			String title = getString(R.string.l_ready_share);
			String msg = getString(R.string.m_ready_share);
			Bundle args = 
					NotificationDialog.makeBundle(title, msg, 2, POST_FB);
			showDialog(AbstractCommonDialog.DID_NOTIFICATION, args);
		}
	}

	@Override
	public void handlePopupButtons(View view, int callId, Object data) {
		switch (callId){
			case POST_FB:
				// Only the positive button of the POST_FB dialog starts the post; any other button
				// simply lets the dialog close.
				if(view.getId() == R.id.i_btn_positive){
					FlurryAgent.logEvent(getString(R.string.f_fb_post_screenshot));
					postToFB();
				} 
			break;
		}
	}
	/**
	 * Returns true only for an existing, open active session; otherwise it starts login with UI,
	 * routes state changes to onSessionStateChanged and returns false.
	 */
	private boolean ensureOpenSession() {
		if (Session.getActiveSession() == null || !Session.getActiveSession().isOpened()) {
			Session.openActiveSession(this, true, new Session.StatusCallback() {
						@Override
						public void call(Session session, SessionState state,
								Exception exception) {
							onSessionStateChanged(session, state, exception);
						}
					});
			return false;
		}
		return true;
	}
	private void onSessionStateChanged(Session session, SessionState state,
			Exception exception) {
		if (postToFBWhenSessionOpened) {
			if (state.isOpened()) {
				// The flag is cleared before postToFB so a later state change cannot post a second
				// time.
				postToFBWhenSessionOpened = false;
				postToFB();
			}
		}
	}
	
	public void postToFB() {
		// post to facebook
		if (ensureOpenSession()) {			
			// The crop must finish first because makePost's asynchronous callbacks read
			// postFBScreenshot.
			if(Build.VERSION.SDK_INT >= 11)
			performCrop();
			else
				makeMaskImage();
			makePost(Session.getActiveSession());
		} else {
			// post once the session has been opened
			postToFBWhenSessionOpened = true;
		}
	}

	@Override
	public void onDestroy() {
		// Release resources
		super.onDestroy();
		bmScreenshot = null;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("dev","onActivityResult");
		// Forwarding the result to the session completes login and permission dialogs, which fires
		// the status callbacks that resume posting.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Session session = Session.getActiveSession();
        // Saving the session into the bundle lets the Facebook SDK restore it if the activity is
        // recreated.
        Session.saveSession(session, outState); 
    }
    
	@Override
	public void onBackPressed(){
		finish();
		// No enter animation for the revealed screen; the exit animation plays for this one.
		overridePendingTransition(0, R.anim.ani_exit);
	}
	
	/**
	 * Every size is a design value times SC_FACTOR, e.g. the close button's 72×78 becomes 108×117
	 * at a factor of 1.5.
	 */
	public void fitLayout(){
		// setting background
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME ,backgroundImageView, PC_Variables.getDisplayMetrics(mActivity).screenWidth, PC_Variables.getDisplayMetrics(mActivity).screenHeight);	
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.btn_close), (int) (72*SC_FACTOR), (int) (78*SC_FACTOR));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.img_comment), (int) (482*SC_FACTOR), (int) (196*SC_FACTOR));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.txt_input), (int) (171*SC_FACTOR), (int) (51*SC_FACTOR));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.btn_shareFB), (int) (146*SC_FACTOR), (int) (50*SC_FACTOR));
		
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_profile), (int) (18*SC_FACTOR), (int) (30*SC_FACTOR),0, 0);
		
		mInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (13*SC_FACTOR));
		// mInput is the txt_input view, so this size replaces the 171×51 set above.
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, mInput, (int) (305*SC_FACTOR), (int) (100*SC_FACTOR));
		mInput.setPadding(0, 0, (int) (20*SC_FACTOR), 0);
		if(Build.VERSION.SDK_INT >= 11){
			LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, imageView, (int) (81*SC_FACTOR), (int) (63*SC_FACTOR), 0, 0);
			LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, imageView, (int) (478*SC_FACTOR), (int) (506*SC_FACTOR));
		}
		TextView mTextNumber = (TextView)findViewById(R.id.text_char_limit);
		mTextNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20*SC_FACTOR));
		
		// Same view as mInput, so the 23-unit text size set here replaces the 13 set earlier.
		TextView mText = (TextView)findViewById(R.id.txt_input);
		mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (23*SC_FACTOR));
		
		
	}
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus){
		// Runs after layout, so screen positions and sizes are real; the window is the 300-unit
		// square centred in the frame, moved 6 left and 26 up. At factor 1 with the frame at
		// (81,63), sized 478×506: Ax = 81 + 89 - 6 = 164, Ay = 63 + 103 - 26 = 140.
		if(Build.VERSION.SDK_INT >= 11){
			// Dragging image
			int[] position = new int[2];
		    imageView.getLocationOnScreen(position);
		    
		    int xOffset = (int) (-6 * SC_FACTOR);
		    int yOffset = (int) (-26 * SC_FACTOR);
			
			Ax = position[0]+(imageView.getWidth()-(int) (300*SC_FACTOR))/2 + xOffset;
			Ay = position[1] + (imageView.getHeight() - (int) (300*SC_FACTOR))/2 + yOffset;
			Bx = Ax + (int) (300*SC_FACTOR);
			By = Ay;
			Cx = Ax;
			Cy = Ay + (int) (300*SC_FACTOR);
			Dx = Ax + (int) (300*SC_FACTOR);
			Dy = Ay + (int) (300*SC_FACTOR);
			
			width = backgroundImageView.getWidth();
			height = backgroundImageView.getHeight();
			
			AOx = Dx - width; AOy = Dy -  height;
			BOx = Cx + width; BOy = Cy -  height;
			COx = Bx - width; COy = By +  height;
			DOx = Ax + width; DOy = Ay +  height;
			
			dis1=distance(AOx,AOy,Dx,Dy);
			dis2=distance(BOx,BOy,Cx,Cy);
			dis3=distance(COx,COy,Bx,By);
			dis4=distance(DOx,DOy,Ax,Ay);
			
			// Four strips share one colour and surround the window: top spans the full width down
			// to Ay, right runs from Bx, bottom from Cy, and left spans 0 to Ax. The frame is then
			// brought forward above them.
			if(isFirstTime){
				ImageView transparentTop = new ImageView(this);
				transparentTop.setBackgroundColor(0x99000000);
				LinearLayout.LayoutParams transparentTopParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				transparentTop.setLayoutParams(transparentTopParam);
				transparentTop.getLayoutParams().height = Ay;
				transparentTop.getLayoutParams().width = backgroundImageView.getWidth();
				FrameLayout frameLayout = (FrameLayout) findViewById(R.id.post_fb_bg);
				frameLayout.addView(transparentTop);
				ImageView transparentBox = new ImageView(this);
				transparentBox.setBackgroundColor(0x99000000);
				transparentBox.setLayoutParams(transparentTopParam);
				transparentBox.getLayoutParams().height = (int) (300*SC_FACTOR);
				transparentBox.getLayoutParams().width = backgroundImageView.getWidth() - Bx;
				frameLayout.addView(transparentBox);
				LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, transparentBox, Bx, By,0, backgroundImageView.getHeight() - By);
				
				View transparentBottom = new View(this);
				transparentBottom.setBackgroundColor(0x99000000);
				transparentBottom.setLayoutParams(transparentTopParam);
				transparentBottom.getLayoutParams().height = backgroundImageView.getHeight() - Cy;
				transparentBottom.getLayoutParams().width = backgroundImageView.getWidth();
				frameLayout.addView(transparentBottom);
				LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, transparentBottom, 0, Cy,0, 0);
				
				ImageView transparentLeft = new ImageView(this);
				transparentLeft.setBackgroundColor(0x99000000);
				transparentLeft.setLayoutParams(transparentTopParam);
				transparentLeft.getLayoutParams().height = (int) (300*SC_FACTOR);
				transparentLeft.getLayoutParams().width = Ax;
				frameLayout.addView(transparentLeft);
				LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, transparentLeft, 0, Ay,0, 0);
				
				
				imageView.bringToFront();
				isFirstTime = false;
			}
		}
		// Runs on every focus change, after any views were added, so the close button and input
		// stay on top.
		findViewById(R.id.btn_close).bringToFront();
		findViewById(R.id.input).bringToFront();
	}
	
	  /**
	   * Crop used below API 11, where there is no dragging: a fixed 305×305 region, so the
	   * screenshot must be at least 455×755 pixels.
	   */
	  public void makeMaskImage(){
	   	 Bitmap croppedBmp = Bitmap.createBitmap(bmScreenshot, 150, 450, 305, 305);
	     setMaskImage(croppedBmp);
	  }
}// end class
