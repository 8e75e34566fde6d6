/*
 * Lets the user pick a birth date with three editable fields and plus/minus buttons, works out the
 * star sign from it and, once confirmed, registers the user and logs in. Every date edit ends up
 * in one Calendar, currentCal, which setConstallationInfo clamps, maps to one of twelve sign ids
 * and copies into the registration info shared through PocketColonyDirector. The confirmation
 * dialog's positive button, in sign-up mode, starts a chain of background requests: user
 * registration, automatic login, startup auth, and then a hand-off to LoadingActivity. The
 * isRegistering flag keeps only one chain running, and each failed request in the chain clears it.
 */
package jp.elbeza.minime.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.service.ReqHeaderCompleteListener;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import jp.elbeza.minime.common.util.CommonUtil;
import jp.elbeza.minime.common.util.DateUtil;
import jp.elbeza.minime.service.facebook.FacebookThread;
import jp.elbeza.minime.service.startup.StartUpAuthM;
import jp.elbeza.minime.service.startup.StartUpThread;
import jp.elbeza.minime.service.user.RegistUserM;
import jp.elbeza.minime.service.user.UserThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.RmpManager;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.utility.StringUtil;
import jp.elbeza.minime.utility.TimeUtil;
import jp.elbeza.minime.utility.Util;
import jp.elbeza.minime.utility.ViewUnbindHelper;
import jp.elbeza.minime.view.CCNEditText;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

/**
 * 생년월일을 입력받아 별자리를 정하고 회원등록을 진행하는 화면.
 */
public class SelectStarsignActivity extends BigBackgroundActivity {

	/**
	 * Value of the "ba_loading_type" extra for the sign-up flow. It picks the confirmation text,
	 * lets the confirm dialog start registration and lets back return to SigninupActivity.
	 */
	public static final int SIGNUP = 20000; // 회원등록경우
	/**
	 * Loading type for the compatibility mode. The title bar's left button is hidden, and the
	 * confirm dialog's positive button starts no registration.
	 */
	public static final int BACKWARD_COMPATIBILITY = SIGNUP + 1; // 기존 회원에 대한 호환성 지원경우

	public static final double FONT_RATE = 0.039;

	/**
	 * Length limits given to LengthFilter: four digits for the year and two for month and day. The
	 * one-line limit is applied only to the year field.
	 */
	private static int MAX_YEAR_CNT = 4;
	private static int MAX_DATE_CNT = 2;
	private static int MAX_DATE_LINE_CNT = 1;

	/**
	 * Sign ids run from 1 to 12 and are used minus one as indexes into starsignDrawableId and
	 * starsignStringId, so their order must match those arrays. The same id is sent to the server
	 * as starsignid.
	 */
	private static int STAR_SIGN_ID_GOAT = 1;
	private static int STAR_SIGN_ID_JUG = 2;
	private static int STAR_SIGN_ID_FISH = 3;
	private static int STAR_SIGN_ID_SHEEP = 4;
	private static int STAR_SIGN_ID_OX = 5;
	private static int STAR_SIGN_ID_TWIN = 6;
	private static int STAR_SIGN_ID_CRAB = 7;
	private static int STAR_SIGN_ID_LION = 8;
	private static int STAR_SIGN_ID_VIRGIN = 9;
	private static int STAR_SIGN_ID_SCALES = 10;
	private static int STAR_SIGN_ID_SCORPION = 11;
	private static int STAR_SIGN_ID_ARCHER = 12;

	/**
	 * Holds the chosen date. Buttons, input filters and the long-press task all change it, and
	 * setConstallationInfo may replace it with a new Calendar for the current moment.
	 */
	private Calendar currentCal;

	/**
	 * Shared object taken from PocketColonyDirector. The sign id, formatted birthday and birth
	 * Date written into it are what doRegistration sends, and onBack passes it on to
	 * SigninupActivity.
	 */
	private PocketColonyDirector.Registration registrationInfo;

	private CCNEditText yearEdt;
	private CCNEditText monthEdt;
	private CCNEditText dayEdt;

	private TextView starsignNameTxt;

	/**
	 * Read from the "ba_loading_type" extra. It stays 0 when the intent has no extras, and then
	 * neither the SIGNUP nor the BACKWARD_COMPATIBILITY branches run.
	 */
	private int loadingType;

	private String fbName = ""; //유저네임

	/**
	 * Base text size in 640-wide design pixels. Real sizes are this times SC_FACTOR, with offsets
	 * such as +18 for the date fields and +10 for the picker buttons.
	 */
	private int FONT_SIZE = 26;

	/**
	 * Copies of currentCal's fields, with a 1-based month. validateMonth, validateDay and the day
	 * filter read them, and setConstallationInfo refreshes them from currentCal each time it runs.
	 */
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;

	Thread timer_thread;
	boolean isRepeat = false;
	int plus_minus = 0;


	/**
	 * Holds one Facebook friend's id and display name, gathered into the list that
	 * updateFriendsList sends.
	 */
	public static class FriendInfoHolder {
		public String fbid = "";
		public String fbname = "";

		public FriendInfoHolder(GraphUser u) {
			fbid = u.getId();
			fbname = u.getName();
			DebugManager.printLog("debug03", "fbname: " + fbname);
			DebugManager.printLog("debug03", "fbid: " + fbid);
		}

		public FriendInfoHolder(String fbid, String fbname) {
			this.fbid = fbid;
			this.fbname = fbname;
		}

		public String getFbid() {
			return fbid;
		}

		public String getFbname() {
			return fbname;
		}
	}

	/**
	 * Loads this screen's bitmaps and frees them later. _loadBitmap recreates it and onDestroy
	 * releases it.
	 */
	private RmpManager rmpManager = null;
	/**
	 * Screen width divided by a 640-pixel design width. A 1080-pixel-wide screen gives 1.6875, so
	 * the 122-unit title bar becomes 205 pixels.
	 */
	private float SC_FACTOR = 0.0f;
	/**
	 * fetchFBFriendList fills it and updateFriendsList sends it. It is cleared before each refill,
	 * so repeated fetches do not add friends twice.
	 */
	private List<FriendInfoHolder> fbfriendslist = new ArrayList<SelectStarsignActivity.FriendInfoHolder>();

	/**
	 * Gate for the long-press repeat. It is false while a ContinuouslyUp task runs, so a second
	 * long press cannot start another task and overwrite the reference to the first.
	 */
	private boolean isCanExecute = true;

	/**
	 * The keyboard's done action commits the typed value. Returning false leaves the event
	 * unconsumed, so the default done handling still runs.
	 */
	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				settingTextView(v);
			}
			return false;
		}
	};

	/**
	 * Losing focus also commits the typed value, so moving to another field clamps this one and
	 * redraws it.
	 */
	private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				settingTextView(v);
			}
		}
	};

	/**
	 * The back key commits the typed value too, so the text is checked even when the keyboard is
	 * closed without pressing done.
	 */
	private CCNEditText.OnBackKeyListener mBackKeyListener = new CCNEditText.OnBackKeyListener() {
		@Override
		public boolean onBackKey(CCNEditText v, int keyCode, KeyEvent event) {
			settingTextView(v);
			return false;
		}
	};

	/**
	 * Runnables that show or hide the loading indicator with an empty message.
	 */
	private Runnable showLoading = new Runnable() {
		@Override
		public void run() {
			showLoading(true, "");
		}
	};

	private Runnable hideLoading = new Runnable() {
		@Override
		public void run() {
			showLoading(false, "");
		}
	};

	/**
	 * Drawable and string ids indexed by sign id minus one. init fills both.
	 */
	private int[] starsignDrawableId;

	private int[] starsignStringId;

	ImageView starsignImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registrationInfo = PocketColonyDirector.getInstance().registInfo;
		// SC_FACTOR must be set before _fitLayout below, which multiplies every size by it.
		SC_FACTOR = (float) PC_Variables.getDisplayMetrics(this).screenWidth / 640.0f;

		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			loadingType = extra.getInt("ba_loading_type");
		}

		// The layout must be inflated before _loadBitmap and _fitLayout look up its views.
		setContentView(R.layout.scr_act_select_birthday);

		// 비트맵 로드.
		_loadBitmap();

		// 화면요소들 파라메터 설정.
		_fitLayout();

		setBackgroundAssetFilename(
				findViewById(R.id.i_lay_background),
				PC_ItemFolderPolicy.getImagePathLoginWithFileName("bg_toroku_ip5"));

		starsignImg = (ImageView) findViewById(R.id.i_img_starsign);

		// init creates currentCal and fills the selected fields, so it must run before the fields
		// below are written from them.
		init();

		// setText also passes the text through the field's input filters. With an empty
		// destination the year filter does nothing, while the month and day filters parse the
		// value again.
		yearEdt.setText(selectedYear + "");
		yearEdt.setSelection(yearEdt.length());
		monthEdt.setText(selectedMonth + "");
		dayEdt.setText(selectedDay + "");


		// Each plus/minus button gets two listeners. A long press starts a repeating
		// ContinuouslyUp step, and the touch listener cancels it when the finger lifts. Single
		// steps are handled by settingYear, settingMonth and settingDay, which check these same
		// button ids.
		Button day_plus_btn = (Button) findViewById(R.id.i_btn_picker_top_day);

		Button day_minus_btn = (Button) findViewById(R.id.i_btn_picker_btm_day);

		Button month_plus_btn = (Button) findViewById(R.id.i_btn_picker_top_month);

		Button month_minus_btn = (Button) findViewById(R.id.i_btn_picker_btm_month);

		Button year_plus_btn = (Button) findViewById(R.id.i_btn_picker_top_year);

		Button year_minus_btn = (Button) findViewById(R.id.i_btn_picker_btm_year);


		// Opens the gate so the first long press can start a repeat.
		isCanExecute = true;

		//===================================================================
		day_plus_btn.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (isCanExecute) {

					// Calendar.DATE with +1 steps the day forward. Calendar.add carries into the
					// next month, so holding past the 31st of January goes on with the 1st of
					// February.
					upper = new ContinuouslyUp(Calendar.DATE,1);

					upper.execute();

					isCanExecute = false;
				}
				return true;
			}
		});


		day_plus_btn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returns false so the button still gets the event and can detect the long press.
				// On ACTION_UP the running task is cancelled and the gate reopened. If upper holds
				// a task from an earlier press that has already been cancelled, cancelling it
				// again changes nothing.
				if(event.getAction() == event.ACTION_UP && upper != null){
					upper.cancel(true);
					isCanExecute = true;
				}
				return false;
			}
		});
		//===================================================================







		//===================================================================
		day_minus_btn.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (isCanExecute) {

					// Same pattern with -1: holding the lower day button steps backwards and
					// crosses into the previous month.
					upper = new ContinuouslyUp(Calendar.DATE,-1);

					upper.execute();

					isCanExecute = false;
				}
				return true;
			}
		});


		day_minus_btn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if(event.getAction() == event.ACTION_UP && upper != null){
					upper.cancel(true);
					isCanExecute = true;
				}
				return false;
			}
		});
		//===================================================================




		//===================================================================
		month_plus_btn.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (isCanExecute) {

					// Month steps use Calendar.add, which keeps the day in range: one month after
					// January 31 is the last day of February.
					upper = new ContinuouslyUp(Calendar.MONTH,1);

					upper.execute();

					isCanExecute = false;
				}
				return true;
			}
		});


		month_plus_btn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if(event.getAction() == event.ACTION_UP && upper != null){
					upper.cancel(true);
					isCanExecute = true;
				}
				return false;
			}
		});
		//===================================================================




		//===================================================================
		month_minus_btn.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (isCanExecute) {

					upper = new ContinuouslyUp(Calendar.MONTH,-1);

					upper.execute();

					isCanExecute = false;
				}
				return true;
			}
		});


		month_minus_btn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if(event.getAction() == event.ACTION_UP && upper != null){
					upper.cancel(true);
					isCanExecute = true;
				}
				return false;
			}
		});
		//===================================================================




		//===================================================================
		year_plus_btn.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (isCanExecute) {

					// Year steps. setYMD clamps the result to 1900 through the current year, so
					// holding past either end keeps showing that bound.
					upper = new ContinuouslyUp(Calendar.YEAR,1);

					upper.execute();

					isCanExecute = false;
				}
				return true;
			}
		});


		year_plus_btn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if(event.getAction() == event.ACTION_UP && upper != null){
					upper.cancel(true);
					isCanExecute = true;
				}
				return false;
			}
		});
		//===================================================================





		//===================================================================
		year_minus_btn.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (isCanExecute) {

					upper = new ContinuouslyUp(Calendar.YEAR,-1);

					upper.execute();

					isCanExecute = false;
				}
				return true;
			}
		});


		year_minus_btn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if(event.getAction() == event.ACTION_UP && upper != null){
					upper.cancel(true);
					isCanExecute = true;
				}
				return false;
			}
		});
		//===================================================================

	}

	/**
	 * 버튼을 길게 누르고 있을 때 값을 연속으로 바꿔주기 위한 부분
	 */
	private ContinuouslyUp upper;

	/**
	 * Repeats one date step every 100 ms while a button is held, which is about ten steps per
	 * second. The background loop only sleeps and publishes progress; onProgressUpdate does the
	 * change. Each task carries its own Calendar field and signed step.
	 */
	public class ContinuouslyUp extends AsyncTask<Void, Void, Void> {

		private static final int INTERVAL = 100;

		int ymd = 0;
		int plus_minus = 0;

		public ContinuouslyUp(int ymd,int plus_minus) {
			this.ymd = ymd;
			this.plus_minus = plus_minus;
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Loops until cancel(true) is called. That call also interrupts the sleep, which ends
			// the loop through the catch branch below.
			while (!isCancelled()) {

				try {
					Thread.sleep(INTERVAL);

				} catch (InterruptedException e) {
					return null;
				}

				publishProgress();
			}

			return null;

		}

		@Override
		protected void onProgressUpdate(Void... values) {
			// Runs on the UI thread, so currentCal and the edit texts are changed on the same
			// thread as the listeners that also change them.
			currentCal.add(ymd, plus_minus);
			setYMD();
		}

	}


	@Override
	public void onBackPressed() {
		// Calls onBack with a null view, so no click sound plays. The superclass handler is not
		// called, so in modes other than SIGNUP the back key does nothing.
		onBack(null);
	}


	@Override
	protected void onDestroy() {

		// Frees the bitmaps from _loadBitmap and the background image before the superclass
		// teardown.
		if (rmpManager != null) {
			rmpManager.clear();
			rmpManager = null;
		}

		ViewUnbindHelper.recycleBitmapFromBackground(this, R.id.i_lay_background);
		ViewUnbindHelper.unbindReferences(this, R.id.i_lay_background);

		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The Flurry session opens here and closes in onStop, so it spans the time the screen is
		// visible.
		FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	private void init() {

		// Compatibility mode offers no way back, so the title bar's left button is both hidden and
		// disabled.
		switch (loadingType) {
		case BACKWARD_COMPATIBILITY:
			Button titleLbtn = (Button) findViewById(R.id.i_btn_titlebar_l);
			titleLbtn.setVisibility(View.GONE);
			titleLbtn.setEnabled(false);
			break;
		}

		// Order must match the STAR_SIGN_ID constants: entry n-1 belongs to sign id n.
		starsignDrawableId = new int[]{
				R.drawable.ico_starsign_1,
				R.drawable.ico_starsign_2,
				R.drawable.ico_starsign_3,
				R.drawable.ico_starsign_4,
				R.drawable.ico_starsign_5,
				R.drawable.ico_starsign_6,
				R.drawable.ico_starsign_7,
				R.drawable.ico_starsign_8,
				R.drawable.ico_starsign_9,
				R.drawable.ico_starsign_10,
				R.drawable.ico_starsign_11,
				R.drawable.ico_starsign_12
		};

		starsignStringId = new int[]{
				R.string.l_starsign_name_1,
				R.string.l_starsign_name_2,
				R.string.l_starsign_name_3,
				R.string.l_starsign_name_4,
				R.string.l_starsign_name_5,
				R.string.l_starsign_name_6,
				R.string.l_starsign_name_7,
				R.string.l_starsign_name_8,
				R.string.l_starsign_name_9,
				R.string.l_starsign_name_10,
				R.string.l_starsign_name_11,
				R.string.l_starsign_name_12
		};


		starsignNameTxt = (TextView) findViewById(R.id.i_txt_starsign_name);

		InputFilter[] signEdtFilters = null;
		// Shared filter that keeps line feeds out of each field.
		InputFilter lineFeedFilter = StringUtil.getTextViewLineFeedDisableFilter();

		yearEdt = (CCNEditText) findViewById(R.id.i_img_picker_mid_year);
		yearEdt.setMaxLines(MAX_DATE_LINE_CNT);
		InputFilter yearLengthFilter = new InputFilter.LengthFilter(MAX_YEAR_CNT);
		// Updates the date as soon as the fourth year digit is typed. When the field already holds
		// three characters and a digit arrives, the typed text is appended and parsed, so "198"
		// plus "7" gives 1987. Returning null keeps the typed text as it is, so the field can show
		// an unclamped year until it is committed.
		InputFilter yearFilter = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

				if (dest.length() == MAX_YEAR_CNT - 1) {
					if (source.length() > 0 && Character.isDigit(source.charAt(start))) {
						StringBuffer sb = new StringBuffer();
						sb.append(dest).append(source);
						int year = Integer.parseInt(sb.toString());

						// Clamped to 1900 through the current year, so typing 1850 stores 1900.
						year = validateYear(year);

						selectedYear = year;
						currentCal.set(Calendar.YEAR, year);

						int day = Integer.parseInt(dayEdt.getText().toString());

						// If the new year gives the month fewer days than the shown day, as
						// February in a non-leap year does, the day drops to that month's last
						// day.
						if (day > currentCal.getActualMaximum(Calendar.DATE)) {
							day = currentCal.getActualMaximum(Calendar.DATE);

							selectedDay = day;
							currentCal.set(Calendar.DATE, day);
						}

						setConstallationInfo();
					}
					return null;
				}
				return null;
			}
		};

		signEdtFilters = new InputFilter[] { yearFilter, yearLengthFilter, lineFeedFilter };

		yearEdt.setFilters(signEdtFilters);
		yearEdt.setOnEditorActionListener(mEditorActionListener);
		yearEdt.setOnFocusChangeListener(mFocusChangeListener);
		yearEdt.setOnBackKeyListener(mBackKeyListener);

		InputFilter dateLengthFilter = new InputFilter.LengthFilter(MAX_DATE_CNT);

		monthEdt = (CCNEditText) findViewById(R.id.i_img_picker_mid_month);
		// Acts on each digit while the field holds fewer than two characters, so typing "1" then
		// "2" applies month 1 first and then month 12. validateMonth clamps the month, and in the
		// current year it caps it at the current month.
		InputFilter monthFilter = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

				if (dest.length() >= 0 && dest.length() < MAX_DATE_CNT && source.length() > 0 && Character.isDigit(source.charAt(start))) {
					StringBuffer sb = new StringBuffer();
					sb.append(dest).append(source);
					int month = Integer.parseInt(sb.toString());

					month = validateMonth(month);

					selectedMonth = month;
					int day = currentCal.get(Calendar.DATE);
					// The day moves to 1 before the month changes, so a day such as 31 cannot
					// carry the date into the next month. The old day then comes back, capped at
					// the new month's length: 31 becomes 30 when switching to April.
					currentCal.set(Calendar.DATE, 1);
					currentCal.set(Calendar.MONTH, month - 1);
					int maxDay = currentCal.getActualMaximum(Calendar.DATE);
					currentCal.set(Calendar.DATE, Math.min(day, maxDay));
					if (day > maxDay) {
						// Only the visible day text needs fixing here, because currentCal already
						// holds the capped day.
						dayEdt.setText(maxDay + "");
					}

					setConstallationInfo();
					return null;
				}
				return null;
			}
		};

		signEdtFilters = new InputFilter[] { monthFilter, dateLengthFilter, lineFeedFilter };

		monthEdt.setFilters(signEdtFilters);
		monthEdt.setOnEditorActionListener(mEditorActionListener);
		monthEdt.setOnFocusChangeListener(mFocusChangeListener);
		monthEdt.setOnBackKeyListener(mBackKeyListener);

		dayEdt = (CCNEditText) findViewById(R.id.i_img_picker_mid_day);
		// Like the month filter, it acts on each of the first two digits. The cap comes from a
		// separate Calendar set to the selected year and month, with day 1 set first for the same
		// rollover reason. A 0 becomes 1, and a day past the month's end, such as 31 in April,
		// becomes 30.
		InputFilter dayFilter = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

				if (dest.length() >= 0 && dest.length() < MAX_DATE_CNT && source.length() > 0 && Character.isDigit(source.charAt(start))) {
					StringBuffer sb = new StringBuffer();
					sb.append(dest).append(source);
					int day = Integer.parseInt(sb.toString());

					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.DATE, 1);

					// Zero means the field has not been set yet; in that case today's year or
					// month is used.
					if (selectedYear != 0)
						cal.set(Calendar.YEAR, selectedYear);
					if (selectedMonth != 0)
						cal.set(Calendar.MONTH, selectedMonth - 1);

					if (day < 1) {
						day = 1;
					} else if (day > cal.getActualMaximum(Calendar.DATE)) {
						day = cal.getActualMaximum(Calendar.DATE);
					}

					selectedDay = day;
					currentCal.set(Calendar.DATE, day);

					setConstallationInfo();
					return null;
				}

				return null;
			}
		};

		signEdtFilters = new InputFilter[] { dayFilter, dateLengthFilter, lineFeedFilter };

		dayEdt.setFilters(signEdtFilters);
		dayEdt.setOnEditorActionListener(mEditorActionListener);
		dayEdt.setOnFocusChangeListener(mFocusChangeListener);
		dayEdt.setOnBackKeyListener(mBackKeyListener);

		// currentCal is created last, after the filters that read it are installed, and starts
		// fifteen years before today. setConstallationInfo then fills the selected fields and the
		// sign for that default.
		currentCal = Calendar.getInstance();
		int curYear = currentCal.get(Calendar.YEAR);
		currentCal.set(Calendar.YEAR, curYear - 15);
		setConstallationInfo();

	}

	/**
	 * 직접 에디트뷰들에 입력하는 경우에 처리하기 위한 함수
	 * @param v
	 */
	private void settingTextView(View v) {
		int nTemp;
		try {
			// An empty or non-numeric field parses as 0, which the validators raise to their
			// minimum: 1900 for the year, 1 for month and day.
			nTemp = Integer.parseInt(((TextView) v).getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
			nTemp = 0;
		}

		// The view id picks the field; only the three date fields are handled.
		if (v.getId() == R.id.i_img_picker_mid_year) {
			settingYear2(nTemp);
		} else if (v.getId() == R.id.i_img_picker_mid_month) {
			settingMonth2(nTemp);
		} else if (v.getId() == R.id.i_img_picker_mid_day) {
			settingDay2(nTemp);
		}

		return;
	}

	/**
	 * 년도 유효성 검사
	 * @param _nYear
	 * @return
	 */
	private int validateYear(int _nYear) {

		// The upper bound is the current calendar year and the lower bound is 1900.
		int nMaxYear = Calendar.getInstance().get(Calendar.YEAR);

		if (_nYear < 1900) {
			_nYear = 1900;
		} else if (_nYear > nMaxYear) {
			_nYear = nMaxYear;
		}

		return _nYear;
	}

	/**
	 * 달 유효성 검사
	 * @param _nMonth
	 * @return
	 */
	private int validateMonth(int _nMonth) {

		// In the current year the month is capped at today's month, so the birthday cannot fall in
		// the future; in any other year the cap is 12. If today is in June and the year field
		// shows this year, typing 9 stores 6.
		Calendar now = Calendar.getInstance();
		int nNowYear = now.get(Calendar.YEAR);

		int nMaxMonth = 12;

		if (selectedYear == nNowYear) {
			nMaxMonth = now.get(Calendar.MONTH) + 1;
		}

		if (_nMonth < 1) {
			_nMonth = 1;
		} else if (_nMonth > nMaxMonth) {
			_nMonth = nMaxMonth;
		}

		return _nMonth;
	}

	/**
	 * 일자 유효성 검사
	 * @param _nDay
	 * @return
	 */
	private int validateDay(int _nDay) {

		Calendar now = Calendar.getInstance();
		int nNowYear = now.get(Calendar.YEAR);
		int nNowMonth = now.get(Calendar.MONTH) + 1;

		// The cap is the length of currentCal's month, lowered to today's day when the selected
		// year and month are the current ones.
		int nMaxDay = currentCal.getActualMaximum(Calendar.DATE);
		if (selectedYear == nNowYear && selectedMonth == nNowMonth) {
			nMaxDay = now.get(Calendar.DATE);
		}

		if (_nDay < 1) {
			_nDay = 1;
		} else if (_nDay > nMaxDay) {
			_nDay = nMaxDay;
		}

		return _nDay;
	}

	/**
	 * Normalises currentCal and works out the sign. A date after now is replaced by now and the
	 * three fields are rewritten; a year below 1800 becomes January 1, 1800. The selected fields
	 * are then refreshed from currentCal, the sign is found from month and day, and the sign id,
	 * the DateUtil.dateToYYYYMMDD string and the Date go into registrationInfo.
	 */
	private void setConstallationInfo() {
		Calendar now = Calendar.getInstance();

		if (now.before(currentCal)) {
			// currentCal now points to the Calendar for this moment, time of day included.
			currentCal = now;

			int nYear = currentCal.get(Calendar.YEAR);
			int nMonth = currentCal.get(Calendar.MONTH) + 1;
			int nDate = currentCal.get(Calendar.DATE);

			yearEdt.setText(nYear + "");
			monthEdt.setText(nMonth + "");
			dayEdt.setText(nDate + "");
		} else if (currentCal.get(Calendar.YEAR) < 1800) {
			currentCal.set(Calendar.YEAR, 1800);
			currentCal.set(Calendar.MONTH, 0);
			currentCal.set(Calendar.DATE, 1);
			yearEdt.setText("1800");
			monthEdt.setText("1");
			dayEdt.setText("1");
		}

		// Each month branch below sets an id from 1 to 12, so the index used further down is never
		// -1.
		int constallationId = 0;
		int month = currentCal.get(Calendar.MONTH);
		int day = currentCal.get(Calendar.DATE);
		selectedYear = currentCal.get(Calendar.YEAR);
		selectedMonth = month + 1;
		selectedDay = day;

		// Months are 0-based. Each month splits at a fixed day: up to and including that day gives
		// the earlier sign, after it the next one. For example, 21 March is month 2 with day 21 >
		// 20, so the id is 4 and the drawable is ico_starsign_4.
		if (month == 0) {
			if (day <= 19) {
				constallationId = STAR_SIGN_ID_GOAT;
			} else {
				constallationId = STAR_SIGN_ID_JUG;
			}
		} else if (month == 1) {
			if (day <= 18) {
				constallationId = STAR_SIGN_ID_JUG;
			} else {
				constallationId = STAR_SIGN_ID_FISH;
			}
		} else if (month == 2) {
			if (day <= 20) {
				constallationId = STAR_SIGN_ID_FISH;
			} else {
				constallationId = STAR_SIGN_ID_SHEEP;
			}
		} else if (month == 3) {
			if (day <= 19) {
				constallationId = STAR_SIGN_ID_SHEEP;
			} else {
				constallationId = STAR_SIGN_ID_OX;
			}
		} else if (month == 4) {
			if (day <= 20) {
				constallationId = STAR_SIGN_ID_OX;
			} else {
				constallationId = STAR_SIGN_ID_TWIN;
			}
		} else if (month == 5) {
			if (day <= 21) {
				constallationId = STAR_SIGN_ID_TWIN;
			} else {
				constallationId = STAR_SIGN_ID_CRAB;
			}
		} else if (month == 6) {
			if (day <= 22) {
				constallationId = STAR_SIGN_ID_CRAB;
			} else {
				constallationId = STAR_SIGN_ID_LION;
			}
		} else if (month == 7) {
			if (day <= 22) {
				constallationId = STAR_SIGN_ID_LION;
			} else {
				constallationId = STAR_SIGN_ID_VIRGIN;
			}
		} else if (month == 8) {
			if (day <= 22) {
				constallationId = STAR_SIGN_ID_VIRGIN;
			} else {
				constallationId = STAR_SIGN_ID_SCALES;
			}
		} else if (month == 9) {
			if (day <= 23) {
				constallationId = STAR_SIGN_ID_SCALES;
			} else {
				constallationId = STAR_SIGN_ID_SCORPION;
			}
		} else if (month == 10) {
			if (day <= 21) {
				constallationId = STAR_SIGN_ID_SCORPION;
			} else {
				constallationId = STAR_SIGN_ID_ARCHER;
			}
		} else if (month == 11) {
			if (day <= 21) {
				constallationId = STAR_SIGN_ID_ARCHER;
			} else {
				// December after the 21st wraps back to id 1, the same sign as early January.
				constallationId = STAR_SIGN_ID_GOAT;
			}
		}

		// The arrays start at index 0, hence the minus one.
		starsignImg.setImageDrawable(getResources().getDrawable(starsignDrawableId[constallationId - 1]));
		starsignNameTxt.setText(starsignStringId[constallationId - 1]);
		registrationInfo.starSignid = constallationId;
		registrationInfo.birthdayFormattedStr = DateUtil.dateToYYYYMMDD(currentCal.getTime());
		registrationInfo.birthDate = currentCal.getTime();
	}

	/**
	 * Plays the click sound only when a view is given; onBackPressed passes null. Any exception
	 * from the sound manager is ignored.
	 */
	private void buttonClickSound(View view) {
		if (view != null) {
			try {
				SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
			} catch (Exception ex) {

			}
		}

	}

	/**
	 * 생일선택하는 버튼Click함수
	 * @param view
	 */
	public void selectBirthday(View view) {
		buttonClickSound(view);

		// All three fields must be non-empty, or a one-button notice appears and nothing else
		// happens. The date itself is read from registrationInfo, which setConstallationInfo has
		// already updated.
		if (CommonUtil.isEmptyString(yearEdt.getText().toString())
				|| CommonUtil.isEmptyString(monthEdt.getText().toString())
				|| CommonUtil.isEmptyString(dayEdt.getText().toString())) {
			if (!isFinishing()) {
				showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", getString(R.string.m_invalid_birthday), 1, AbstractCommonDialog.DID_NOTIFICATION));
			}
			return;
		}

		String title = null;
		String msg = null;
		// In SIGNUP the message combines nickname, birth string, age and sign name; in
		// compatibility mode it shows the localized date, age and sign. For any other loading
		// type, title and message stay null.
		if (loadingType == SIGNUP) {
			title = getString(R.string.l_check_user_info);
			int age = getAge(registrationInfo.birthDate);
			msg = getString(R.string.f_check_user_info, registrationInfo.nickname,
					dateToBirthString(registrationInfo.birthDate), TimeUtil.getAgeFromDate(registrationInfo.birthDate),
					getString(starsignStringId[registrationInfo.starSignid-1]));
		} else if (loadingType == BACKWARD_COMPATIBILITY) {
			title = getString(R.string.l_confirm);
			msg = getString(R.string.f_select_birthday_result,
					TimeUtil.dateToLocalizedString(registrationInfo.birthDate),
					TimeUtil.getAgeFromDate(registrationInfo.birthDate),
					getString(starsignStringId[registrationInfo.starSignid - 1]));
		}
		// REQ_CODE_SELECT_BIRTHDAY matches the userID that handlePopupButtons checks before starting registration on
		// the positive button.
		Bundle data = NotificationDialog.makeBundle( title, msg, 4, PC_Variables.REQ_CODE_SELECT_BIRTHDAY);

		if (!isFinishing()) {
			showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
		}

		// Logged each time confirmation is requested with all fields filled, even when the
		// activity is finishing and no dialog shows.
		FlurryAgent.logEvent(getString(R.string.f_tutorial4));
	}

	/**
	 * 사용자의 나이를 돌려주는 함수
	 * @param birthday
	 * @return
	 */
	private int getAge(Date birthday) {
		// This local Calendar hides the currentCal field, so the picker state is not touched.
		Calendar currentCal = Calendar.getInstance();
		Calendar birthCal = Calendar.getInstance();

		birthCal.setTime(birthday);

		// Year difference, minus one if this year's birthday has not come yet. Someone born on the
		// 10th of a month, checked on the 9th of that month with a year difference of 24, is 23.
		int age = currentCal.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR);

		if (currentCal.get(Calendar.MONTH) < birthCal.get(Calendar.MONTH)) {
			age--;
		} else if (currentCal.get(Calendar.MONTH) == birthCal.get(Calendar.MONTH)
				&& currentCal.get(Calendar.DAY_OF_MONTH) < birthCal.get(Calendar.DAY_OF_MONTH)) {
			age--;
		}

		return age;
	}

	/**
	 * 뒤로가기 버튼을 눌렀을때
	 *
	 * @param view
	 */
	public void onBack(View view) {
		buttonClickSound(view);

		// Only sign-up mode goes back, to SigninupActivity with its sign-up loading type and the
		// same registration info, so the data entered there is kept. This screen then finishes.
		if (loadingType == SIGNUP) {
			Intent intent = new Intent(SelectStarsignActivity.this, SigninupActivity.class);
			Bundle startupBundle = new Bundle();
			startupBundle.putInt("ba_loading_type", SigninupActivity.SIGNUP);
			intent.putExtra("regInfo", registrationInfo);
			intent.putExtras(startupBundle);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 년도설정(1)
	 * @param view
	 */
	public void settingYear(View view) {
		// Click handler for the year buttons. Any other view leaves the date as it is but still
		// redraws it, and setYMD clamps the year.
		try {
			if (view.getId() == R.id.i_btn_picker_top_year) {
				currentCal.add(Calendar.YEAR, 1);
			} else if (view.getId() == R.id.i_btn_picker_btm_year) {
				currentCal.add(Calendar.YEAR, -1);
			}

			setYMD();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *  년도설정(2)
	 * @param _nYear
	 */
	private void settingYear2(int _nYear) {
		// Path for a typed year: clamp, store, normalise, then rewrite the field so it shows the
		// clamped value. A February 29 kept while moving to a non-leap year is turned into March 1
		// by the lenient Calendar.
		selectedYear = validateYear(_nYear);

		currentCal.set(Calendar.YEAR, selectedYear);

		setConstallationInfo();

		yearEdt.setText(selectedYear + "");
	}

	/**
	 * 달 설정(1)
	 * @param view
	 */
	public void settingMonth(View view) {
		try {
			// Calendar.add on MONTH crosses year ends: December plus one gives January of the next
			// year. It also limits the day to the new month's length.
			if (view.getId() == R.id.i_btn_picker_top_month) {
				currentCal.add(Calendar.MONTH, 1);
			} else if (view.getId() == R.id.i_btn_picker_btm_month) {
				currentCal.add(Calendar.MONTH, -1);
			}

			setYMD();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 달 설정(2)
	 * @param _nMonth
	 */
	private void settingMonth2(int _nMonth) {
		selectedMonth = validateMonth(_nMonth);

		// set on MONTH keeps the day, so a 31 in a 30-day month rolls into the next month when the
		// Calendar resolves. setConstallationInfo then reads the rolled date, and the field shows
		// that month.
		currentCal.set(Calendar.MONTH, selectedMonth - 1);

		setConstallationInfo();

		monthEdt.setText(selectedMonth + "");
	}

	/**
	 * 일자 설정(1)
	 * @param view
	 */
	public void settingDay(View view) {
		try {
			if (view.getId() == R.id.i_btn_picker_top_day) {
				// Day steps with Calendar.add cross month and year ends: the 1st minus one day
				// gives the last day of the previous month.
				currentCal.add(Calendar.DATE, 1);
			} else if (view.getId() == R.id.i_btn_picker_btm_day) {
				currentCal.add(Calendar.DATE, -1);
			}

			setYMD();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 일자 설정(2)
	 * @param _nDay
	 */
	private void settingDay2(int _nDay) {
		// validateDay clamps against currentCal's month, and against today when the current year
		// and month are selected.
		selectedDay = validateDay(_nDay);
		currentCal.set(Calendar.DATE, selectedDay);

		setConstallationInfo();

		dayEdt.setText(selectedDay + "");
	}

	/**
	 * Shared refresh after currentCal.add. It clamps the year to 1900 through now, reads month and
	 * day again, and lets setConstallationInfo cap future dates and set the sign. All three fields
	 * are written last, because setConstallationInfo can replace currentCal and reset the selected
	 * fields.
	 */
	private void setYMD() {

		selectedYear = validateYear(currentCal.get(Calendar.YEAR));
		if (selectedYear != currentCal.get(Calendar.YEAR)) {
			currentCal.set(Calendar.YEAR, selectedYear);
		}

		selectedMonth = currentCal.get(Calendar.MONTH) + 1;
		selectedDay = currentCal.get(Calendar.DATE);

		setConstallationInfo();

		yearEdt.setText(selectedYear + "");
		monthEdt.setText(selectedMonth + "");
		dayEdt.setText(selectedDay + "");
	}


	@Override
	protected void handlePopupButtons(View button, int userID, Object optionContent) {

		// Handles only the birthday confirmation and the block notice here; every other event goes
		// on to the superclass. In compatibility mode the positive button returns before the
		// superclass is reached.
		if (userID == PC_Variables.REQ_CODE_SELECT_BIRTHDAY) {
			if (button.getId() == R.id.i_btn_positive) {
				if (loadingType == SIGNUP) {
					// With no network the handler returns early and skips the superclass handler
					// as well.
					if (!Util.checkNetworkStatus(this)) {
						return;
					}
					doRegistration();
				} else if (loadingType == BACKWARD_COMPATIBILITY) {
					if (!Util.checkNetworkStatus(this)) {
						return;
					}
					return;
				}
			}
		}
		else if( userID == PC_Variables.REQ_CODE_NOTICE_BLOCK_USER )
		{
			// The block notice's button exits the application, and the event is still passed on to
			// the superclass.
			exitApplication();
		}

		super.handlePopupButtons(button, userID, optionContent);
	}


	/**
	 * Any earlier RmpManager is cleared first, so calling this again does not hold two sets of
	 * bitmaps. Each row pairs a view id with a drawable id: the first table sets image sources,
	 * the second sets backgrounds. The sign image starts as ico_starsign_2 until
	 * setConstallationInfo replaces it.
	 */
	private void _loadBitmap() {
		if (rmpManager != null) {
			rmpManager.clear();
			rmpManager = null;
		}

		rmpManager = new RmpManager(this, getWindow());
		int[][] srcBitmaps = {
				{ R.id.i_img_title, R.drawable.title_select_seiza },
				{ R.id.i_img_starsign, R.drawable.ico_starsign_2 },
				{ R.id.i_img_check1, R.drawable.ico_check_notice },
				{ R.id.i_img_check2, R.drawable.ico_check_notice }
		};

		rmpManager.addSrcBitmaps(srcBitmaps);

		int[][] backgroundBitmaps = {
				{ R.id.i_lay_sign_titlebar, R.drawable.bgi_list_header_quest },
				{ R.id.i_lay_content, R.drawable.bgi_signinup_box_740 },
				{ R.id.i_txt_starsign_name, R.drawable.bgi_starsign_box }
		};

		rmpManager.addBackgroundBitmaps(backgroundBitmaps);
	}

	/**
	 * 각 화면 레이아웃들을 설정하는 함수
	 */
	private void _fitLayout() {
		// 타이틀바.
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_sign_titlebar), (int) (SC_FACTOR * 122));
		// Positions and sizes are in 640-wide design units scaled by SC_FACTOR.
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_titlebar_l), (int) (SC_FACTOR * 18),
				(int) (SC_FACTOR * 10),
				(int) (SC_FACTOR * 70),
				(int) (SC_FACTOR * 74));

		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_title), LayoutUtil.NONE_PARAM,
				(int) (SC_FACTOR * 10),
				(int) (SC_FACTOR * 284),
				(int) (SC_FACTOR * 64));

		// 본문.
		LinearLayout ll = (LinearLayout) findViewById(R.id.i_lay_content);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, ll, LayoutUtil.NONE_PARAM, (int) (SC_FACTOR * 8),
				(int) (SC_FACTOR * 586),
				(int) (SC_FACTOR * 740));
		ll.setPadding((int) (SC_FACTOR * 53), (int) (SC_FACTOR * 48), (int) (SC_FACTOR * 53), (int) (SC_FACTOR * 50));

		TextView tv = (TextView) findViewById(R.id.i_txt_title);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * (FONT_SIZE + 6)));
		tv.setTextColor(0xFFBA6363);

		tv = (TextView) findViewById(R.id.i_txt_starsign_name);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * FONT_SIZE));
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.RELATIVE, tv, (int) (SC_FACTOR * 58),
				(int) (SC_FACTOR * 23),
				(int) (SC_FACTOR * 412),
				(int) (SC_FACTOR * 70));
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_img_starsign), (int) (SC_FACTOR * 20),
				(int) (SC_FACTOR * 3),
				(int) (SC_FACTOR * 108),
				(int) (SC_FACTOR * 108));
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_img_check1), (int) (SC_FACTOR * 55),
				(int) (SC_FACTOR * 18),
				(int) (SC_FACTOR * 30),
				(int) (SC_FACTOR * 30));
		tv = (TextView) findViewById(R.id.i_txt_subtitle);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * (FONT_SIZE - 2)));
		LayoutUtil.setPosition(LayoutUtil.LayoutType.RELATIVE, tv, (int) (SC_FACTOR * 95),
				(int) (SC_FACTOR * 16));
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_img_check2), (int) (SC_FACTOR * 55),
				(int) (SC_FACTOR * 6),
				(int) (SC_FACTOR * 30),
				(int) (SC_FACTOR * 30));
		tv = (TextView) findViewById(R.id.i_txt_m_birthday_notice);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * (FONT_SIZE - 2)));
		LayoutUtil.setPosition(LayoutUtil.LayoutType.RELATIVE, tv, (int) (SC_FACTOR * 95),
				(int) (SC_FACTOR * 4));

		// 확인버튼.
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_signok), LayoutUtil.NONE_PARAM, (int) (SC_FACTOR * 15),
				(int) (SC_FACTOR * 384),
				(int) (SC_FACTOR * 104));

		LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_picker_frame), LayoutUtil.NONE_PARAM, (int) (SC_FACTOR * 15));

		// Picker rows are sized straight from the screen width: buttons at 11% and number fields
		// at 12%. On a 1080-wide screen that is 118 and 129 pixels.
		int btn_height = (int)(PC_Variables.getDisplayMetrics(this).screenWidth*0.11);
		int txt_height = (int)(PC_Variables.getDisplayMetrics(this).screenWidth*0.12);

		// 년월일 ---------
		tv = (TextView) findViewById(R.id.i_img_picker_mid_year);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * (FONT_SIZE + 18)));

		LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();

		lllp.height = txt_height;

		tv.setLayoutParams(lllp);


		// 년월일 ---------
		Button btn = (Button) findViewById(R.id.i_btn_picker_top_year);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * (FONT_SIZE + 10)));

		lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();

		lllp.height = btn_height;

		btn.setLayoutParams(lllp);


		// 년월일 ---------
		btn = (Button) findViewById(R.id.i_btn_picker_btm_year);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * (FONT_SIZE + 10)));

		lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();

		lllp.height = btn_height;

		btn.setLayoutParams(lllp);

		// 년월일 ---------
		tv = (TextView) findViewById(R.id.i_img_picker_mid_month);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * (FONT_SIZE + 18)));

		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();

		lllp.height = txt_height;

		tv.setLayoutParams(lllp);

		// 년월일 ---------
		btn = (Button) findViewById(R.id.i_btn_picker_top_month);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * (FONT_SIZE + 10)));

		lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();

		lllp.height = btn_height;

		btn.setLayoutParams(lllp);

		// 년월일 ---------
		btn = (Button) findViewById(R.id.i_btn_picker_btm_month);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * (FONT_SIZE + 10)));

		lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();

		lllp.height = btn_height;

		btn.setLayoutParams(lllp);


		// 년월일 ---------
		tv = (TextView) findViewById(R.id.i_img_picker_mid_day);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * (FONT_SIZE + 18)));

		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();

		lllp.height = txt_height;

		tv.setLayoutParams(lllp);


		// 년월일 ---------
		btn = (Button) findViewById(R.id.i_btn_picker_top_day);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * (FONT_SIZE + 10)));

		lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();

		lllp.height = btn_height;

		btn.setLayoutParams(lllp);


		// 년월일 ---------
		btn = (Button) findViewById(R.id.i_btn_picker_btm_day);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_FACTOR * (FONT_SIZE + 10)));

		lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();

		lllp.height = btn_height;

		btn.setLayoutParams(lllp);
	}

	/**
	 * Sends the registration request on a UserThread and, on success, moves on to automatic login.
	 * The loading indicator is shown after the thread starts, and the failure branch hides it and
	 * clears isRegistering.
	 */
	private void doRegistration() {

		// This blocks a second submission while a request is in flight. The flag is cleared when
		// a request fails or when startup auth finishes without a ban.
		if (isRegistering) {
			return;
		}

		isRegistering = true;

		UserThread t = new UserThread("/rpc/usr/registuser");
		t.addParam("nickname", registrationInfo.nickname);
		// Facebook-linked users send "FB" with their id and server token; others send "NR" with an
		// empty openid and pw.
		if (registrationInfo.linkFB) {
			t.addParam("idsrc", "FB");
			t.addParam("openid", registrationInfo.lid);
			t.addParam("pw", PocketColonyDirector.getInstance().registInfo.FBSvrToken);
		} else {
			t.addParam("idsrc", "NR");
			t.addParam("openid", "");
			t.addParam("pw", "");
		}
		// A missing invite code is sent as an empty string.
		t.addParam("invitationcode", TextUtils.isEmpty(registrationInfo.invitecode) ? "" : registrationInfo.invitecode);
		t.addParam("birthday", registrationInfo.birthdayFormattedStr);
		t.addParam("starsignid", registrationInfo.starSignid);
		t.addParam("setno", registrationInfo.setno);

		String affCode = "";
		String affExtra = "";
		Map<String, String> inviteInfo = PocketColonyDirector.getInstance().loadInviteInfo();
		// Affiliate values come from the stored invite info, if there is any; a missing key gives
		// null from the map.
		if (inviteInfo != null) {
			affCode = inviteInfo.get("affcode");
			affExtra = inviteInfo.get("affextra");
		}
		t.addParam("affcode", affCode);
		t.addParam("affextra", affExtra);

		DebugManager.printLog("debug05", "doRegistration : affcode :" + affCode + ", affextra:" + affExtra);

		t.setCompleteListener(new PocketColonyListener(this, false) {
			@Override
			protected void onComplete(final JsonResultModel result, Object obj) {
				// On success the code sets the native SET_REGIST_BTN_DISABLE value and saves the
				// login source in preferences, with "-1" as fb_id for non-Facebook users. It then
				// removes the invite info so it is not sent again and stores the returned mid
				// before automatic login starts.
				if (result.success) {

					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_REGIST_BTN_DISABLE.value(), "");

					if (registrationInfo.linkFB) {
						ResourcesUtil.saveStringPreference("fb_id", registrationInfo.lid);
						ResourcesUtil.saveStringPreference("pk_id_source", "FB");

					} else {
						ResourcesUtil.saveStringPreference("fb_id", "-1");
						ResourcesUtil.saveStringPreference("pk_id_source", "NR");
					}

					PocketColonyDirector.getInstance().removeInviteInfo();

					RegistUserM user = (RegistUserM) result.getResultData();
					PocketColonyDirector.getInstance().setMyMid(user.mid);

					DebugManager.printLog("debug03", " user reg complete ");
					doElbezaLogin();

				} else {
					// Hides the loading indicator here; the flag is reset and the error dialog
					// shown on the UI thread.
					showLoading(false, null);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							isRegistering = false;
							// Error 6205 opens dialog REQ_CODE_LOGIN_ERROR, whose OK button exits the application
							// (see onCreateDialog). All other errors use the generic dialog.
							if (result.ecode == 6205) {
								if (!isFinishing()) {
									showDialog(PC_Variables.REQ_CODE_LOGIN_ERROR, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
								}

							} else {
								if (!isFinishing()) {
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
								}
							}

						}
					});
				}
			}
		});
		t.start();
		showLoading(true, "");
	}
	/**
	 * Set to true when doRegistration starts, and back to false after a failure or when startup
	 * auth finishes without a ban.
	 */
	private boolean isRegistering = false;
	/**
	 * Runs the automatic login through CommonServiceLocator and handles the result on the UI
	 * thread. On success it stores the user key, marks the login and starts startup auth. On
	 * failure it hides the loading indicator, shows the error and allows another attempt.
	 */
	private void doElbezaLogin() {
		final CommonServiceLocator commlocator = CommonServiceLocator.getInstance();
		commlocator.doElbezaAutoLogin(new ReqHeaderCompleteListener() {
			@Override
			public void onCompleteReqHeader(final JsonResultModel rt) {
				DebugManager.printLog("doAutoLogin rt.isSuccess() : " + rt.isSuccess());
				DebugManager.printLog("doAutoLogin rt : " + rt.getMessage());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (rt.isSuccess()) {
							PocketColonyDirector.getInstance().setMyUserKey(rt.getHeader().getUserkey());
							commlocator.doSuccessLogin();
							StartUpAuth();

						} else {
							showLoading(false, null);
							if (!isFinishing()) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(rt)));
							}
							isRegistering = false;
						}
					}
				});
			}
		});
	}

	/**
	 * Sends the device's GCM registration id to the startup auth endpoint. On success the response
	 * is stored in PocketColonyDirector, which also builds the startup bundle that loginComplete
	 * later reads, so makeStartupBundle must run before loginComplete.
	 */
	private void StartUpAuth() {
		StartUpThread t = new StartUpThread("/rpc/startup/auth/info");
		t.addParam("deviceToken", CommonServiceLocator.getInstance().getGcmRegistrationId());
		t.setCompleteListener(new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(JsonResultModel result) {
				if (result.success) {
					final StartUpAuthM data = (StartUpAuthM) result.getResultData();

					PocketColonyDirector.getInstance().setStartUpAuth(data);

					PocketColonyDirector.getInstance().makeStartupBundle(getIntent(), getBaseContext(), data.istutorialfinish);

					PocketColonyDirector.getInstance().processCommonData(result);

					// A ban flag of "A" shows the block notice (user data REQ_CODE_NOTICE_BLOCK_USER) instead of moving
					// on, and the loading indicator stays up.
					if (data.banFlag.equals("A")) {

						// 차단된 아이디인 경우 처리
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!isFinishing()) {
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_notice), getString(R.string.m_notice_block_user), 1, PC_Variables.REQ_CODE_NOTICE_BLOCK_USER));
								}
							}
						});

					} else {

						// Both branches call loginComplete; only the log text differs.
						if (PocketColonyDirector.getInstance().registInfo.linkFB) {
							DebugManager.printLog("debug03", "8888 send friend");
							loginComplete();
						} else {
							DebugManager.printLog("debug03", "9999 loginComplete");
							loginComplete();
						}
						showLoading(false, null);
						isRegistering = false;
					}
					return;


				}

				// A failed startup auth hides the loading indicator and allows another attempt; the
				// screen stays open.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(false, null);
						isRegistering = false;
					}
				});
			}
		});
		t.start();
	}

	/**
	 * Opens the Facebook session with login UI allowed, fetches the friend list and then the
	 * user's own profile, and finishes in updateFriendsList. fb_id is reset to "-1" first and
	 * replaced only when the profile request returns a user. If the friend list comes back null,
	 * the chain stops there.
	 */
	private void fetchFBFriendList() {

		ResourcesUtil.saveStringPreference("fb_id", "-1");

		Session.openActiveSession(this, true, new Session.StatusCallback() {

			// callback when session changes state
			@Override
			public void call(final Session session, SessionState state, Exception exception) {

				if (session.isOpened()) {

					// make request to the /me/friends API
					Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {

						@Override
						public void onCompleted(List<GraphUser> users, Response response) {
							if (users != null) {
								fbfriendslist.clear();

								for (GraphUser u : users) {
									fbfriendslist.add(new FriendInfoHolder(u));
									DebugManager.printLog("debug03", "3333 add fb friend");
								}
								// make request to the /me API
								Request.newMeRequest(session, new Request.GraphUserCallback() {
									@Override
									public void onCompleted(GraphUser user, Response response) {
										if (user != null) {
											ResourcesUtil.saveStringPreference("fb_id", user.getId());
											ResourcesUtil.saveStringPreference("fb_name", user.getName());
											fbName = user.getName();
										}

										updateFriendsList();
									}
								}).executeAsync();
							}
						}
					}).executeAsync();
				}
			}
		});
	}

	/**
	 * Sends the gathered friends and the user's name. Either way the flow goes on to loginComplete
	 * on the UI thread, and a failure shows an error dialog first.
	 */
	private void updateFriendsList() {
		DebugManager.printLog("debug03", "4444 add fb friend");

		FacebookThread thread = new FacebookThread("/rpc/facebook/friend/addList");
		thread.addParam("fbfriendslist", fbfriendslist);
		thread.addParam("fbname", fbName);
		thread.setCompleteListener(new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result.success) {
							DebugManager.printLog("debug03", "5555 fb friend add sucess");
							DebugManager.printLog("debug03", "6666 doElbezaLogin");
						} else {

							DebugManager.printLog("debug03", "7777 fb friend add error");
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
						}
						loginComplete();
					}
				});
			}
		});
		thread.start();
	}

	/**
	 * Hands off to LoadingActivity with the bundle built during startup auth, and finishes this
	 * screen so back does not return to it.
	 */
	private void loginComplete() {
		Intent intent = new Intent(this, LoadingActivity.class);
		Bundle startupBundle = PocketColonyDirector.getInstance().getStartupBundle();
		intent.putExtras(startupBundle);
		startActivity(intent);
		finish();
	}
	/**
	 * Date -> 년월일
	 * @param date
	 * @return
	 */
	public String dateToBirthString(java.util.Date date) {
		// Returns null if formatting throws, and that null goes into the confirmation message.
		String rt = null;
		try
		{
			rt = TimeUtil.dateToLocalizedStringWithLang(date);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return rt;
	}

	@Override
	protected Dialog onCreateDialog(final int id, Bundle args)
	{
		Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));	//rounded corners

		dialog.setContentView(R.layout.pop_notification);
		dialog.setCancelable(false);

		Button i_btn_positive = (Button)dialog.findViewById(R.id.i_btn_positive);
		Button i_btn_negative = (Button)dialog.findViewById(R.id.i_btn_negative);

		// Without args the dialog keeps the layout's own text and is not rescaled.
		if ( args != null )
		{
			((TextView)dialog.findViewById(R.id.i_txt_title)).setText(args.getString("title"));
			((TextView)dialog.findViewById(R.id.i_txt_noti_desc)).setText(args.getString("message"));

			fitLayout(dialog);
		}

		// Only REQ_CODE_LOGIN_ERROR is built here: the positive button is hidden and OK exits the application.
		// Every other id is built by the superclass, and the dialog created above is discarded.
		if (id == PC_Variables.REQ_CODE_LOGIN_ERROR) {
			i_btn_positive.setVisibility(View.GONE);
			i_btn_negative.setText(R.string.l_ok);
			final Dialog dialog1 = dialog;
			i_btn_negative.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog1.dismiss();
					if (id == PC_Variables.REQ_CODE_LOGIN_ERROR) {
						exitApplication();
					}
				}
			});
		}
		else
		{
			dialog = super.onCreateDialog(id, args);
		}

		return dialog;
	}


	/**
	 * Scales the notification dialog the same way as the screen: sizes are 640-wide design units
	 * times screen width / 640. When getDisplayMetrics returns null, the layout stays as inflated.
	 */
	private void fitLayout(Dialog dialog)
	{
		if ( PC_Variables.getDisplayMetrics(null) != null )
		{
			double mFactorSW = (double)PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;

			LayoutUtil.setSize ( LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.i_txt_title), (int)(575.0*mFactorSW), (int)(64.0*mFactorSW) );
			((TextView)dialog.findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(30.0*mFactorSW) );

			((TextView)dialog.findViewById(R.id.i_txt_noti_desc)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28.0*mFactorSW) );
			((TextView)dialog.findViewById(R.id.i_txt_noti_desc)).setVisibility(View.VISIBLE);

			((Button)dialog.findViewById(R.id.i_btn_negative)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28.0*mFactorSW) );
			((Button)dialog.findViewById(R.id.i_btn_positive)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28.0*mFactorSW) );

			((Button)dialog.findViewById(R.id.i_btn_negative)).setPadding(0, 0, 0, (int)(12.0 * mFactorSW));
			((Button)dialog.findViewById(R.id.i_btn_positive)).setPadding(0, 0, 0, (int)(12.0 * mFactorSW));


			LayoutUtil.setSize ( LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_ml), (int)(22.0*mFactorSW), LayoutUtil.NONE_PARAM );
			LayoutUtil.setSize ( LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_mr), (int)(22.0*mFactorSW), LayoutUtil.NONE_PARAM );
			LayoutUtil.setSize ( LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_ml_sub), (int)(22.0*mFactorSW), LayoutUtil.NONE_PARAM );
			LayoutUtil.setSize ( LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_mr_sub), (int)(22.0*mFactorSW), LayoutUtil.NONE_PARAM );


			LayoutUtil.setSize ( LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_lb), (int)(22.0*mFactorSW), (int)(34.0*mFactorSW) );
			LayoutUtil.setSize ( LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_mb), LayoutUtil.NONE_PARAM, (int)(34.0*mFactorSW) );
			LayoutUtil.setSize ( LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_rb), (int)(22.0*mFactorSW), (int)(34.0*mFactorSW) );

			LayoutUtil.setSize ( LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.i_lay_buttons), LayoutUtil.NONE_PARAM, (int)(80.0*mFactorSW) );

			LayoutUtil.setSize ( LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.i_btn_negative), (int)(228.0*mFactorSW), (int)(80.0*mFactorSW) );
			LayoutUtil.setSize ( LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.i_btn_positive), (int)(228.0*mFactorSW), (int)(80.0*mFactorSW) );

			LayoutUtil.setSize ( LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_buttom), (int)(575.0*mFactorSW), (int)(34.0*mFactorSW) );
		}
	}

}
