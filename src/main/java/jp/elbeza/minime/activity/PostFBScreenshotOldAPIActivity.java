/*
 * Shows a freshly captured screenshot behind a polaroid frame, lets the user drag the screenshot
 * so the part they want sits inside the frame's square window, then crops that square, shapes it
 * with a mask and the polaroid image, and uploads it to Facebook as a photo with an optional
 * caption. onCreate loads the images and stacks the views; onWindowFocusChanged, once views have
 * real sizes, computes the window's corners and the drag limits that the touch listener from
 * doDragging uses. The share button opens a confirm dialog, and its positive button calls
 * postToFB, which opens the session if needed and resumes through onSessionStateChanged. postToFB
 * then fills postFBScreenshot through performCrop or makeMaskImage before makePost uploads it.
 * Below Honeycomb there is no frame view and no dragging, and a fixed region is cropped.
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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.flurry.android.FlurryAgent;

import java.io.File;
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
import jp.elbeza.minime.utility.LayoutUtil.LayoutType;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.PortraitView;

public class PostFBScreenshotOldAPIActivity extends AbstractActivity {

	/**
	 * Tag given to the confirm dialog and matched in handlePopupButtons to tell its button presses
	 * apart.
	 */
	public static final int POST_FB = 2;
	public Button shareButton = null;
	/**
	 * Publish permission that makePost checks for with isSubsetOf before it uploads.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	/**
	 * Set when postToFB must wait for the session to open; onSessionStateChanged clears it and
	 * retries the post.
	 */
	private boolean postToFBWhenSessionOpened;

	public static final int PIC_CROP = 3;

	//path of the captured screenshot
	public String imgPath = "";

	private EditText mInput = null;

	/**
	 * Screenshot decoded from imgPath in onCreate; both crop paths read their pixels from it.
	 */
	private Bitmap bmScreenshot = null;
	/**
	 * Finished polaroid image built by setMaskImage, uploaded by makePost and set to null after a
	 * successful post.
	 */
	private Bitmap postFBScreenshot = null;
	private Activity mActivity = null;
	/**
	 * Polaroid frame overlay; only created on Honeycomb and later, so code that touches it runs
	 * behind the same version check.
	 */
	private ImageView imageView = null;
	/**
	 * Holds the screenshot; this is the view the user drags.
	 */
	private ImageView backgroundImageView = null;
	/**
	 * Focus changes repeat, so this flag makes sure the dimming panels are added only once.
	 */
	private boolean isFirstTime = true;
	/**
	 * Screen positions of the crop window's corners, set in onWindowFocusChanged: A top-left, B
	 * top-right, C bottom-left, D bottom-right.
	 */
	int Ax = 0, Ay = 0;
	int Bx = 0, By = 0;
	int Cx = 0, Cy = 0;
	int Dx = 0, Dy = 0;
	int width = 0, height = 0;
	/**
	 * For each screenshot corner, where that corner lies when the screenshot is pushed as far as
	 * it can go, with its opposite corner on the matching window corner. For example, AO is the
	 * top-left position that puts the screenshot's bottom-right on D.
	 */
	int AOx = 0, AOy = 0;
	int BOx = 0, BOy = 0;
	int COx = 0, COy = 0;
	int DOx = 0, DOy = 0;
	/**
	 * Squared lengths from each extreme position to its window corner. Each one works out to
	 * width² + height², so with a 640x1136 screenshot all four are 409600 + 1290496 = 1700096.
	 */
	int dis1 = 0, dis2 = 0, dis3 = 0, dis4 = 0;
	FrameLayout.LayoutParams layoutParams;

	/**
	 * Converts sizes given for a 640-pixel-wide layout into screen pixels; on a 1080-wide screen
	 * it is 1080 / 640 = 1.6875.
	 */
	float SC_FACTOR = PC_Variables.getDisplayMetrics(mActivity).screenWidth / 640.0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		showLoading(false, null);

		FlurryAgent.logEvent(getString(R.string.f_fb_take_screenshot));

		setContentView(R.layout.scr_post_fb_screenshot);

		final PortraitView imgProfile = (PortraitView) findViewById(R.id.i_img_profile);

		// Loads the user's Facebook profile picture, using the stored fb_id, into the portrait
		// view.
		ImageCacheManager.getInstance(this).getFromUrl(ProfileImgUtil.getProfilePicFBUrl(ResourcesUtil.loadStringPreference("fb_id"), "normal"), imgProfile.getPortraitImageView());
		imgProfile.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);

		//play the sound
		SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
		//play a quick flash
		final View pnlFlash = findViewById(R.id.pnlFlash);
		pnlFlash.setVisibility(View.VISIBLE);
		// Camera flash effect: the white panel fades from 0.8 alpha to 0 over 500 ms and is hidden
		// when the fade ends.
		AlphaAnimation fade = new AlphaAnimation(0.8f, 0f);
		fade.setDuration(500);
		fade.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation anim) {
				pnlFlash.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		pnlFlash.startAnimation(fade);

		mActivity = this;
		imgPath = FileUtil.getDownloadRscDirFile() + PC_ItemFolderPolicy.getImagePathProfile() + "screenshot.png";

		// BitmapFactory.decodeFile returns null if the file is missing or cannot be decoded.
		bmScreenshot = BitmapFactory.decodeFile(imgPath);

		findViewById(R.id.post_fb_bg).setBackgroundResource(R.drawable.bg_main_ip5);

		backgroundImageView = new ImageView(this);
		LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		backgroundImageView.setLayoutParams(vp);
		// Added to the frame layout first, so the polaroid frame and dimming panels added later
		// draw above it.
		backgroundImageView.setImageDrawable(new BitmapDrawable(getResources(), bmScreenshot));
		FrameLayout fl = (FrameLayout) findViewById(R.id.post_fb_bg);
		fl.addView(backgroundImageView);


		// The drag listener moves the view with View.setX/setY, which exist from API 11
		// (Honeycomb), so the frame and dragging are set up only there.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			imageView = new ImageView(this);
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(imageParams);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// ARGB_8888 keeps the frame image's alpha channel, so the screenshot shows through its
			// transparent window.
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap src = BitmapFactory.decodeFile(buildSdCardPath(PC_ItemFolderPolicy.getFBSreenshotWithFileName("img_polaroid")), options);

			imageView.setImageDrawable(new BitmapDrawable(src));
			FrameLayout frameLayout = (FrameLayout) findViewById(R.id.post_fb_bg);
			frameLayout.addView(imageView);
		}

		mInput = (EditText) findViewById(R.id.txt_input);
		// Caption is capped at 150 characters.
		mInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});
		mInput.setBackgroundColor(Color.TRANSPARENT);

		shareButton = (Button) findViewById(R.id.btn_shareFB);

		// Must run after mInput and imageView are assigned, because fitLayout sizes both.
		fitLayout();

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			doDragging(backgroundImageView);
		}
	}

	/**
	 * Returns the squared distance with no square root, so it must only be compared with other
	 * squared values such as dis1..dis4; (0,0) to (3,4) gives 25.
	 */
	public int distance(int x, int y, int x1, int y1) {
		return (x - x1) * (x - x1) + (y - y1) * (y - y1);
	}

	public void doDragging(View view) {
		// DownPT is the touch point relative to the view. Because the view moves under the finger,
		// StartPT is reset after every move, so each move adds only the step since the last event.
		// For example, touching at local x 100 and sliding 10 px moves the view 10 px, and the
		// finger again reads local x 100.
		view.setOnTouchListener(new View.OnTouchListener() {
			PointF DownPT = new PointF(); // Record Mouse Position When Pressed Down
			PointF StartPT = new PointF(); // Record Start Position of the dragged view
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
						PointF mv = new PointF(event.getX() - DownPT.x, event.getY() - DownPT.y);

						int stopX = (int) (StartPT.x + mv.x);
						// Limits, tried in order, keep the crop window covered by the screenshot.
						// The first four catch a screenshot corner that has gone past the opposite
						// window corner and snap to that extreme. The last four stop a single edge
						// from crossing the window's matching edge. Only the first rule that
						// matches is applied on each move event.
						int stopY = (int) (StartPT.y + mv.y);
						// keep the crop frame inside the screenshot
						if (distance(stopX, stopY, Dx, Dy) > dis1) {
							stopX = AOx;
							stopY = AOy;
						} else if (distance(stopX + width, stopY, Cx, Cy) > dis2) {
							stopX = Cx;
							stopY = Cy - height;
						} else if (distance(stopX, stopY + height, Bx, By) > dis3) {
							stopX = Bx - width;
							stopY = By;
						} else if (distance(stopX + width, stopY + height, Ax, Ay) > dis4) {
							stopX = Ax;
							stopY = Ay;
						} else if (stopY > Ay) {
							stopY = Ay;
						} else if (stopX + width < Bx) {
							stopX = Bx - width;
						} else if (stopY + height < Cy) {
							stopY = Cy - height;
						} else if (stopX > Cx) {
							stopX = Cx;
						}
						// StartPT is read back from the view after moving so the next event's step
						// is measured from where the view really is.
						view.setX(stopX);
						view.setY(stopY);
						StartPT = new PointF(view.getX(), view.getY());
						break;

				}
				// Consuming the DOWN event is what makes the view keep receiving MOVE events for
				// this gesture.
				return true;
			}
		});

	}

	private void performCrop() {

		// Maps the frame's square window onto screenshot pixels. The locals Bx and By shadow the
		// corner fields, which stay unchanged.
		int positionBackgroundImageView[] = new int[2];
		backgroundImageView.getLocationOnScreen(positionBackgroundImageView);

		//get the location of the Image View
		int[] positionImageView = new int[2];
		imageView.getLocationOnScreen(positionImageView);

		//get the point B as Image View is not aligned from left. Therefore starting point of crop will B
		//for stretching, margin is considered
		int Bx = positionImageView[0] + (imageView.getWidth() - (int) (300 * SC_FACTOR)) / 2;
		int By = positionImageView[1] + (imageView.getHeight() - (int) (300 * SC_FACTOR)) / 2;

		//offset the axis of origin. point with respect to the crop origin axis
		Bx = Bx - positionBackgroundImageView[0];
		By = By - positionBackgroundImageView[1];

		// Screen pixels are scaled back by SC_FACTOR; continuing the example with the screenshot
		// at x -100, (350 + 100) / 1.6875 gives 266.
		Bx = (int) (Bx / SC_FACTOR);
		By = (int) (By / SC_FACTOR);

		// Clamping keeps the 305x305 region inside the bitmap; Bitmap.createBitmap throws
		// IllegalArgumentException if the region runs past its edges.
		if (Bx < 0) Bx = 0;
		if (Bx > bmScreenshot.getWidth() - 305)
			Bx = bmScreenshot.getWidth() - 305;
		if (By < 0) By = 0;
		if (By > bmScreenshot.getHeight() - 305)
			By = bmScreenshot.getHeight() - 305;

		Bitmap croppedBmp = Bitmap.createBitmap(bmScreenshot, Bx, By, 305, 305);

		setMaskImage(croppedBmp);
	}

	public void setMaskImage(Bitmap destion) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap source = BitmapFactory.decodeFile(buildSdCardPath(PC_ItemFolderPolicy.getFBSreenshotWithFileName("img_polaroid_mask_android")), options);

		// Output matches the mask's size, so the mask file sets the size of the uploaded image.
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas mCanvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// DST_IN keeps the pixels already drawn (the crop) only where the mask is opaque, scaled
		// by the mask's alpha.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		Matrix matrix = new Matrix();
		matrix.reset();
		// Centres the crop on the mask, then shifts it 6 px left and 22 px down. With a 305 crop
		// and a 400x400 mask: -152 - 6 + 200 = 42 and -152 + 22 + 200 = 70.
		matrix.postTranslate(-destion.getWidth() / 2 - 6, -destion.getHeight() / 2 + 22);
		matrix.postTranslate(source.getWidth() / 2, source.getHeight() / 2);

		mCanvas.drawBitmap(destion, matrix, null);
		mCanvas.drawBitmap(source, 0, 0, paint);
		paint.setXfermode(null);

		Bitmap maskedBitmap = result;
		Bitmap polaroidBitmap = BitmapFactory.decodeFile(buildSdCardPath(PC_ItemFolderPolicy.getFBSreenshotWithFileName("img_polaroid")));
		Bitmap finalResult = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas finalCanvas = new Canvas(finalResult);
		Paint finalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		finalPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		finalCanvas.drawBitmap(maskedBitmap, 0, 0, null);
		// Drawn with paint, whose transfer mode was cleared above, so the polaroid frame is laid
		// over the masked photo in normal source-over mode at the top-left.
		finalCanvas.drawBitmap(polaroidBitmap, 0, 0, paint);
		paint.setXfermode(null);

		postFBScreenshot = finalResult;
	}

	//buildSdCardPath for ImageLoader
	public String buildSdCardPath(String fileName) {
		File file = new File(FileUtil.getDownloadRscDir() + fileName);
		String sdcardImagePath = file.getAbsolutePath();

		if (sdcardImagePath.startsWith("/")) {
			sdcardImagePath = TextUtils.substring(sdcardImagePath, 1, sdcardImagePath.length());
		}
		String sdcardImagePathForImageLoader = sdcardImagePath;

		return sdcardImagePathForImageLoader;
	}

	public void makePost(Session session) {
		Request.Callback callback = new Request.Callback() {
			@Override
			public void onCompleted(
					Response response) {

				// Success is judged only by getError being null, and only then is the finished
				// bitmap released.
				if (response == null || response.getGraphObject() == null) {
					Toast.makeText(mActivity.getApplicationContext(), "Unable to Post. Try again!!!", Toast.LENGTH_LONG).show();
				}
				FacebookRequestError error = response.getError();
				if (error == null) {
					Toast.makeText(mActivity.getApplicationContext(), "Successfully shared!!!", Toast.LENGTH_LONG).show();
					postFBScreenshot = null;
				}
			}
		};
		// Nothing is sent when the session is not open.
		if (session.isOpened()) {
			List<String> permissions = session.getPermissions();

			// Without publish_actions this only requests the permission; no upload is sent on this
			// pass.
			if (!isSubsetOf(PERMISSIONS, permissions)) {
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS);
				session.requestNewPublishPermissions(newPermissionsRequest);
			} else {
				Request photoRequest = Request.newUploadPhotoRequest(session, postFBScreenshot, callback);
				Bundle params = photoRequest.getParameters();
				// An empty caption is sent as an empty message parameter.
				String mess = "";
				if (mInput.getText().toString().length() != 0) {
					mess = mInput.getText().toString();
				}
				params.putString("message", mess);
				photoRequest.setParameters(params);
				// Runs in the background; the result arrives in the callback above.
				photoRequest.executeAsync();
			}

		}
	}

	/**
	 * Returns true when every item of subset is found in superset, including when subset is empty.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void handleButtons(View button) {
		if (button.getId() == R.id.btn_close) {
			FlurryAgent.logEvent(getString(R.string.f_fb_cancel_screenshot));
			// Close logs the cancel event, then leaves through onBackPressed so the exit animation
			// plays.
			onBackPressed();
		} else if (button.getId() == R.id.btn_shareFB) {
			// Share does not post right away; it opens a confirm dialog tagged POST_FB.
			Bundle data = NotificationDialog.makeBundle(getString(R.string.l_ready_share), getString(R.string.m_ready_share), 2, POST_FB);
			showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
		}
	}

	@Override
	public void handlePopupButtons(View button, int userdata, Object userData2) {
		switch (userdata) {
			case POST_FB:
				// Only the dialog's positive button starts posting.
				if (button.getId() == R.id.i_btn_positive) {
					FlurryAgent.logEvent(getString(R.string.f_fb_post_screenshot));
					postToFB();
				}
				break;
		}
	}


	/*
	 * Returns true if the active Session is already open; otherwise starts
	 * opening it and returns false.
	 */
	private boolean ensureOpenSession() {
		if (Session.getActiveSession() == null ||
				!Session.getActiveSession().isOpened()) {
			// The true argument allows the login UI to show; every later state change is routed to
			// onSessionStateChanged.
			Session.openActiveSession(this, true, new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					onSessionStateChanged(session, state, exception);
				}
			});
			return false;
		}
		return true;
	}

	private void onSessionStateChanged(Session session, SessionState state, Exception exception) {
		if (postToFBWhenSessionOpened && state.isOpened()) {
			// Cleared before posting so a later state change does not post the same image a second
			// time.
			postToFBWhenSessionOpened = false;
			postToFB();
		}
	}

	public void postToFB() {
		if (ensureOpenSession()) {
			// A bitmap must be built first, because makePost uploads whatever postFBScreenshot
			// holds.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				performCrop();
			} else {
				makeMaskImage();
			}
			makePost(Session.getActiveSession());

		} else {
			postToFBWhenSessionOpened = true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		bmScreenshot = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Passes login and permission results to the active session so it can finish opening;
			// results without data are not passed on.
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		// Stores the session in the saved state so it survives the activity being recreated.
		Session.saveSession(session, outState);
	}

	//handle the back press key of Device
	@Override
	public void onBackPressed()
	{
		finish();
		// 0 means no enter animation for the screen underneath; this screen leaves with ani_exit.
		overridePendingTransition(0, R.anim.ani_exit);
	}

	public void fitLayout()
	{
		// Sizes are given for a 640-wide layout and scaled by SC_FACTOR; the share button's 146
		// becomes 246 px at factor 1.6875.
		LayoutUtil.setSize(LayoutType.FRAME, backgroundImageView, PC_Variables.getDisplayMetrics(mActivity).screenWidth, PC_Variables.getDisplayMetrics(mActivity).screenHeight);
		LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.btn_close), (int) (72 * SC_FACTOR), (int) (78 * SC_FACTOR));
		LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.img_comment), (int) (482 * SC_FACTOR), (int) (196 * SC_FACTOR));
		LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.txt_input), (int) (171 * SC_FACTOR), (int) (51 * SC_FACTOR));
		LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.btn_shareFB), (int) (146 * SC_FACTOR), (int) (50 * SC_FACTOR));
		LayoutUtil.setMargin(LayoutType.FRAME, findViewById(R.id.i_img_profile), (int) (18 * SC_FACTOR), (int) (30 * SC_FACTOR), 0, 0);
		mInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (13 * SC_FACTOR));
		LayoutUtil.setSize(LayoutType.FRAME, mInput, (int) (305 * SC_FACTOR), (int) (100 * SC_FACTOR));
		mInput.setPadding(0, 0, (int) (20 * SC_FACTOR), 0);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// Places the polaroid frame at (81, 63) with size 478x506, in layout units.
			LayoutUtil.setMargin(LayoutType.FRAME, imageView, (int) (81 * SC_FACTOR), (int) (63 * SC_FACTOR), 0, 0);
			LayoutUtil.setSize(LayoutType.FRAME, imageView, (int) (478 * SC_FACTOR), (int) (506 * SC_FACTOR));
		}

		TextView tv = (TextView) findViewById(R.id.text_char_limit);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * SC_FACTOR));

		TextView inputText = (TextView) findViewById(R.id.txt_input);
		// txt_input is the same view as mInput, so this 23-unit text size replaces the 13-unit one
		// set above.
		inputText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (23 * SC_FACTOR));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// Runs after layout, when getLocationOnScreen and getWidth return real values (in onCreate
		// they would still be zero), and recomputes on every focus change.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

			//calculate cropping
			int positionImageView[] = new int[2];
			imageView.getLocationOnScreen(positionImageView);

			// Shifts the window 6 units left and 26 units up inside the frame. At factor 1 with
			// the frame at (81, 63): Ax = 81 + 89 - 6 = 164, Ay = 63 + 103 - 26 = 140, Bx = 464,
			// Cy = 440.
			int offsetX = -(int) (6 * SC_FACTOR), offsetY = -(int) (26 * SC_FACTOR);

			Ax = positionImageView[0] + (imageView.getWidth() - (int) (300 * SC_FACTOR)) / 2 + offsetX;
			Ay = positionImageView[1] + (imageView.getHeight() - (int) (300 * SC_FACTOR)) / 2 + offsetY;
			Bx = Ax + (int) (300 * SC_FACTOR);
			By = Ay;
			Cx = Ax;
			Cy = Ay + (int) (300 * SC_FACTOR);
			Dx = Ax + (int) (300 * SC_FACTOR);
			Dy = Ay + (int) (300 * SC_FACTOR);

			width = backgroundImageView.getWidth();
			height = backgroundImageView.getHeight();
			AOx = Dx - width;
			AOy = Dy - height;
			BOx = Cx + width;
			BOy = Cy - height;
			COx = Bx - width;
			COy = By + height;
			DOx = Ax + width;
			DOy = Ay + height;
			dis1 = distance(AOx, AOy, Dx, Dy);
			dis2 = distance(BOx, BOy, Cx, Cy);
			dis3 = distance(COx, COy, Bx, By);
			dis4 = distance(DOx, DOy, Ax, Ay);
			if (isFirstTime) {
				// dim the area around the crop frame
				View view = new ImageView(this);
				view.setBackgroundColor(0x99000000);
				LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(vp);
				view.getLayoutParams().height = Ay;
				view.getLayoutParams().width = backgroundImageView.getWidth();
				FrameLayout fl = (FrameLayout) findViewById(R.id.post_fb_bg);
				fl.addView(view);

				view = new ImageView(this);
				view.setBackgroundColor(0x99000000);
				view.setLayoutParams(vp);
				view.getLayoutParams().height = (int) (300 * SC_FACTOR);
				view.getLayoutParams().width = backgroundImageView.getWidth() - Bx;
				fl.addView(view);
				LayoutUtil.setMargin(LayoutType.FRAME, view, Bx, By, 0, backgroundImageView.getHeight() - By);

				view = new View(this);
				view.setBackgroundColor(0x99000000);
				view.setLayoutParams(vp);
				view.getLayoutParams().height = backgroundImageView.getHeight() - Cy;
				view.getLayoutParams().width = backgroundImageView.getWidth();
				fl.addView(view);
				LayoutUtil.setMargin(LayoutType.FRAME, view, 0, Cy, 0, 0);

				view = new ImageView(this);
				view.setBackgroundColor(0x99000000);
				view.setLayoutParams(vp);
				view.getLayoutParams().height = (int) (300 * SC_FACTOR);
				view.getLayoutParams().width = Ax;
				fl.addView(view);
				LayoutUtil.setMargin(LayoutType.FRAME, view, 0, Ay, 0, 0);

				// The frame is raised above the panels; the close button and input area are raised
				// above everything on each focus change.
				imageView.bringToFront();
				isFirstTime = false;
			}
		}
		findViewById(R.id.btn_close).bringToFront();
		findViewById(R.id.input).bringToFront();
	}

	public void makeMaskImage() {
		// Used below Honeycomb, where there is no frame or dragging. Takes a fixed 305x305 region
		// at (150, 450), so the screenshot must be at least 455x755.
		Bitmap croppedBmp = Bitmap.createBitmap(bmScreenshot, 150, 450, 305, 305);
		setMaskImage(croppedBmp);
	}

}
