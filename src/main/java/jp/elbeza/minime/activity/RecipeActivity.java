/*
 * Shows the four cooking tabs (recipes, cooked dishes, ingredients and skills). It loads each list
 * page by page from the game server, lets the user re-sort the list, and opens detail dialogs
 * whose buttons hand a make, eat, gift or unlock result back to the caller. Each load runs on a
 * RecipeThread or FoodThread whose answer is posted to the UI thread and kept as the newest page.
 * Recipe, dish and ingredient pages then go to JNIInterface, and only when onRequestUiAction
 * receives ON_DOWNLOAD_COMPLETE is the page merged into the tab's full list and its static
 * adapter, four cells per row. The flags now_loading and now_showingdialog gate the tab, sort,
 * cell and close handlers, so where each is raised and lowered decides what the user can do.
 * Dialog answers come back through handlePopupButtons, keyed by the userdata each showDialog call
 * stores, and child screens answer through onActivityResult.
 */
package jp.elbeza.minime.activity;

import static jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_START;
import static jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID.SET_FOOD_INFO_ADAPT_START;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.PC_Variables.FoodAction;
import jp.elbeza.minime.PC_Variables.ITEM_TYPE;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.adapter.CookListAdapter;
import jp.elbeza.minime.activity.adapter.IngredientListAdapter;
import jp.elbeza.minime.activity.adapter.RecipeListAdapter;
import jp.elbeza.minime.activity.adapter.SkillListAdapter;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.dialog.NotificationVariableDialog;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListId;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.service.common.CommonItemM;
import jp.elbeza.minime.service.common.StomachVo;
import jp.elbeza.minime.service.food.FoodM.DishList;
import jp.elbeza.minime.service.food.FoodM.DishPublicList;
import jp.elbeza.minime.service.food.FoodM.IngredientInfo;
import jp.elbeza.minime.service.food.FoodM.IngredientList;
import jp.elbeza.minime.service.food.FoodM.IngredientPublicList;
import jp.elbeza.minime.service.food.FoodThread;
import jp.elbeza.minime.service.recipe.RecipeM.ConditionList;
import jp.elbeza.minime.service.recipe.RecipeM.Food;
import jp.elbeza.minime.service.recipe.RecipeM.RecipeInfo;
import jp.elbeza.minime.service.recipe.RecipeM.RecipeList;
import jp.elbeza.minime.service.recipe.RecipeM.RecipePublicList;
import jp.elbeza.minime.service.recipe.RecipeM.SkillConditionList;
import jp.elbeza.minime.service.recipe.RecipeM.SkillList;
import jp.elbeza.minime.service.recipe.RecipeM.SkillPublicList;
import jp.elbeza.minime.service.recipe.RecipeThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface;

public class RecipeActivity extends AbstractActivity{

	/**
	 * The four adapters are static, so they outlive one instance of the screen. Each change*Tab
	 * method reuses an adapter only when both it and its matching list are non-null, and onDestroy
	 * drops all four.
	 */
	static RecipeListAdapter recipeAdapter = null;
	static CookListAdapter cookAdapter;
	static IngredientListAdapter ingredientAdapter;
	static SkillListAdapter skillAdapter;

	/**
	 * Each list kind has two fields. The plain one holds every row received so far. The new* one
	 * holds only the latest server page, which show*List appends to the plain one and clears again
	 * when it was an append.
	 */
	private RecipePublicList recipes = null;
	private RecipePublicList newrecipes = null;
	private DishPublicList dishes = null;
	private DishPublicList newdishes = null;
	private IngredientPublicList ingredients = null;
	private IngredientPublicList newingredients = null;
	/**
	 * The row whose dialog is open or loading. The asynchronous callbacks, onRequestUiAction and
	 * the go-home confirmation all read these fields, so they are set before any detail request
	 * starts.
	 */
	private RecipeList selectingRecipe = null;
	private SkillList selectingSkill = null;
	private SkillPublicList skills;
	private DishList selectingDish = null;
	private IngredientList selectingIngredient = null;
	/**
	 * Sort choices per tab are 1-based and match the option numbers that onOrder builds. onCreate
	 * replaces them with saved preferences, and releasing an option button saves the new choice
	 * back.
	 */
	private int recipe_order = 1;
	private int cook_order = 1;
	private int ingredient_order = 1;
	private int successCnt = 0;
	/**
	 * Set when the pending native step belongs to recipe details rather than a list page, so that
	 * ON_DOWNLOAD_COMPLETE opens a dialog instead of rebuilding a list.
	 * onRecipeInfoDownloadComplete and the download handler reset it after the dialog opens.
	 */
	private boolean isRecipeInfo = false;
	/**
	 * Set after a recipe or skill master request succeeds. While it is true, reloading the first
	 * recipe page does not reopen the recipe passed in from a quest.
	 */
	private boolean isNoAnimation = false;
	private int selectingTab = TAB_RECIPE;
	/**
	 * Index into recipes.datas of the recipe whose dialog is open. It is -1 before any choice and
	 * -2 when the dialog came from the quest extra, which makes onActivityResult refetch
	 * fromQuestData instead of a list row.
	 */
	private int selecting_recipe_rowid = -1;
	/**
	 * While either flag is true, tab switches, sorting, cell taps, back and close are ignored.
	 * toggleLoadingFilter sets now_loading. The dialog openers set now_showingdialog, and
	 * handlePopupButtons or dialogClosed clear it.
	 */
	boolean now_loading = false;
	boolean now_showingdialog = false;
	/**
	 * Becomes true on the first failed list load and is not reset anywhere in this class, so later
	 * list failures show no further error dialog.
	 */
	boolean server_error_flg = false;
	private RecipeList fromQuestData = null;

	private ImageCacheManager iconImageManager;
	/**
	 * Recipe details cached by recipeid, so reopening a recipe without reload skips the
	 * /rpc/recipe/info request and any download step.
	 */
	private SparseArray<RecipeInfo> recipeInfoHash;
	/**
	 * Thumbnail edge in pixels, 23% of the screen width; a 720-pixel screen gives 165.
	 */
	int iconsize;
	boolean isFromMyRoom;
	boolean disableEat;

	public static final int TAB_RECIPE = 0;
	public static final int TAB_COOK = 1;
	public static final int TAB_INGREDIENT = 2;
	public static final int TAB_SKILL = 3;
	/**
	 * Row counts requested for follow-up pages. The first page of each list asks for more rows, as
	 * set in the set*ListJson methods.
	 */
	public static final int INGREDIENT_LIST_UNITNUM = 40;
	public static final int DISH_LIST_UNITNUM = 40;
	public static final int RECIPE_LIST_UNITNUM = 20;

	/**
	 * Equal to 1/640, so x_px * FONT_RATE * n gives n pixels on a 640-pixel-wide screen and scales
	 * linearly with width elsewhere. For example, text size 26 becomes 39 pixels at 960.
	 */
	public static final double FONT_RATE = 0.0015625;

	public static final double THUMB_XtoY_RATE = 0.88;
	public static final double THUMB_SIZE_RATE = 0.23;
	public static final double ICON_SIZE_RATE = 0.23;

	public static final double CLOSE_BTN_SIZE_RATE = 0.07;
	public static final double POP_NECESSARY_HEIGHT_RATE = 0.41;
	public static final double POP_NECESSARY_ITEM_ICON_RATE = 0.19;
	public static final double POP_CONTENT_ICON_MARGIN_RATE = 0.03;
	public static final double POP_CONTENT_PADDING_RATE = 0.03;
	public static final double ITEMNUM_HEIGHT_RATE = 0.047;
	public static final double CATEGORY_THUMB_SIZE_RATE = 0.15;
	public static final double ICON_MARGIN_TOP_RATE = 0.020;

	/**
	 * Dish whose eat-count picker is open. The REQ_CODE_EAT_FOOD_COUNT_SUCCESS branch of
	 * handlePopupButtons passes it to the native food step.
	 */
	DishList currentFoodRow = null;

	/**
	 * Builds and sizes the layout, picks the start tab from the ba_recipe_tab extra, restores the
	 * sort orders and starts loading the first page of that tab. The list itself appears only
	 * after the server answer and, for three of the tabs, the native download signal.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_act_recipelist);

		iconImageManager = ImageCacheManager.getInstance(this);
		iconsize = (int) (THUMB_SIZE_RATE * PC_Variables.getDisplayMetrics(null).screenWidth);

		registerLayerActionListener();
		Bundle extras = getIntent().getExtras();

		// Only the cook, ingredient and skill ids are taken as given. Any other value, including a
		// missing extra read as 0, opens the recipe tab.
		switch (extras.getInt("ba_recipe_tab")) {
			case TAB_COOK:
			case TAB_INGREDIENT:
			case TAB_SKILL:
				selectingTab = extras.getInt("ba_recipe_tab");
				break;
			default:
				selectingTab = TAB_RECIPE;
		}
		isFromMyRoom = extras.getBoolean("ba_from_room");
		// The flag is forwarded into the dish dialog arguments by cookOnClickListener.
		disableEat = extras.getBoolean("ba_disable_eat", false);
		recipeInfoHash = new SparseArray<RecipeInfo>();

		// fitLayout looks up views in the layout set above, so it must run after setContentView.
		fitLayout();

		// Each saved order replaces the default of 1 only when its preference key exists.
		if (ResourcesUtil.isContainPreference("pk_recipe_order_recipe")) {
			recipe_order = ResourcesUtil.loadIntPreference("pk_recipe_order_recipe");
		}
		if (ResourcesUtil.isContainPreference("pk_recipe_order_food")) {
			cook_order = ResourcesUtil.loadIntPreference("pk_recipe_order_food");
		}
		if (ResourcesUtil.isContainPreference("pk_recipe_order_ingredient")) {
			ingredient_order = ResourcesUtil.loadIntPreference("pk_recipe_order_ingredient");
		}
		setTitleBar(selectingTab);
		// Passing TAB_RECIPE as the old tab first clears the recipe tab's highlight. If the start
		// tab is the recipe tab, the second half of changeTabImg highlights it again.
		changeTabImg(TAB_RECIPE, selectingTab);

		// The loading flag goes up before the first request, so taps are ignored until the list or
		// an error arrives.
		toggleLoadingFilter(true);
		DebugManager.printLog("---------- selectingTab = " + selectingTab + " ------------");

		// default sits before case TAB_RECIPE, so any unexpected value falls through to the recipe
		// load.
		switch (selectingTab) {
			case TAB_COOK:
				this.setCookListJson(0);
				break;
			case TAB_INGREDIENT:
				this.setIngredientListJson(0);
				break;
			case TAB_SKILL:
				this.setSkillListJson();
				break;
			default:
			case TAB_RECIPE:
				this.setRecipeListJson(0);
		}
	}

	/**
	 * work for back button
	 */
	@Override
	public void onBackPressed() {
		// Back does nothing while loading or while a dialog is up. If the sort popup is visible it
		// is only hidden; otherwise the screen closes through the same gated path as the close
		// button.
		if (now_loading || now_showingdialog) {
			return;
		}

		FrameLayout filter_layout = (FrameLayout) findViewById(R.id.i_lay_pop_filter);
		if (filter_layout.getVisibility() == View.VISIBLE) {
			filter_layout.setVisibility(View.GONE);
			return;
		}
		finishRecipeActivity();
	}

	public void onClickClose(View v) {
		finishRecipeActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered again on each resume, as well as in onCreate.
		registerLayerActionListener();
	}

	@Override
	protected void onDestroy() {
		recipeInfoHash = null;

		// The list view lets go of its adapter before the static adapter references are dropped.
		// The cached details and lists are released too; a details answer that arrives later
		// recreates recipeInfoHash itself.
		ListView listview = (ListView) findViewById(R.id.i_lst_recipe_main);
		listview.setAdapter(null);
		recipeAdapter = null;
		cookAdapter = null;
		ingredientAdapter = null;
		skillAdapter = null;

		recipes = null;
		ingredients = null;
		skills = null;

		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Flurryの計測開始
		FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Flurryの計測終了
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Closes through onClose only when neither flag is set. Paths that return a result call
	 * setResult first, and handlePopupButtons clears now_showingdialog beforehand, so its close
	 * calls are not blocked by the dialog just pressed.
	 */
	public void finishRecipeActivity() {
		if (now_loading || now_showingdialog) {
			return;
		}
		this.onClose(null);
	}

	/**
	 * Gives the old tab back its plain background and icon, then gives the new tab the highlight
	 * background and its alternate icon, and relabels the sort button. It also raises the loading
	 * flag, so each caller must reach a path that lowers it, such as a show*ListAgain call or a
	 * finished load.
	 */
	private void changeTabImg(int old_tabid, int tabid) {
		int layoutid = 0;
		int ivid = 0;
		int imgid = 0;

		toggleLoadingFilter(true);

		switch (old_tabid) {
			case TAB_RECIPE:
				layoutid = R.id.i_btn_recipe_tab_recipe;
				ivid = R.id.i_img_recipe_tab_recipe;
				imgid = R.drawable.cook_icon1_1_2x;
				break;
			case TAB_COOK:
				layoutid = R.id.i_btn_recipe_tab_cooking;
				ivid = R.id.i_img_recipe_tab_cooking;
				imgid = R.drawable.cook_icon4_1_2x;
				break;
			case TAB_INGREDIENT:
				layoutid = R.id.i_btn_recipe_tab_food;
				ivid = R.id.i_img_recipe_tab_food;
				imgid = R.drawable.cook_icon3_1_2x;
				break;
			case TAB_SKILL:
				layoutid = R.id.i_btn_recipe_tab_skill;
				ivid = R.id.i_img_recipe_tab_skill;
				imgid = R.drawable.cook_icon2_1_2x;
				break;
		}

		FrameLayout layout = (FrameLayout) findViewById(layoutid);
		layout.setBackgroundDrawable(null);
		ImageView iv = (ImageView) layout.findViewById(ivid);
		if (iv != null) {
			iv.setImageResource(imgid);
		}

		switch (tabid) {
			case TAB_RECIPE:
				layoutid = R.id.i_btn_recipe_tab_recipe;
				ivid = R.id.i_img_recipe_tab_recipe;
				imgid = R.drawable.cook_icon1_2_2x;
				break;
			case TAB_COOK:
				layoutid = R.id.i_btn_recipe_tab_cooking;
				ivid = R.id.i_img_recipe_tab_cooking;
				imgid = R.drawable.cook_icon4_2_2x;
				break;
			case TAB_INGREDIENT:
				layoutid = R.id.i_btn_recipe_tab_food;
				ivid = R.id.i_img_recipe_tab_food;
				imgid = R.drawable.cook_icon3_2_2x;
				break;
			case TAB_SKILL:
				layoutid = R.id.i_btn_recipe_tab_skill;
				ivid = R.id.i_img_recipe_tab_skill;
				imgid = R.drawable.cook_icon2_2_2x;
				break;
		}
		FrameLayout layout1 = (FrameLayout) findViewById(layoutid);
		layout1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_recipe_tab_recipe_img_x));
		ImageView iv1 = (ImageView) layout1.findViewById(ivid);
		if (iv1 != null) {
			iv1.setImageResource(imgid);
		}

		setOrderButtonText(tabid);
	}

	/**
	 * Tab handlers ignore taps while busy or when the tab is already shown. Otherwise they update
	 * the tab images and title, and changeToRecipeTab either reattaches the kept list or fetches
	 * page 0.
	 */
	public void onRecipe(View v) {
		if (now_loading || now_showingdialog || selectingTab == TAB_RECIPE) {
			return;
		}

		changeTabImg(selectingTab, TAB_RECIPE);
		selectingTab = TAB_RECIPE;
		setTitleBar(selectingTab);

		this.changeToRecipeTab();
	}

	/**
	 * Same steps as onRecipe, for the dish tab.
	 */
	public void onCooking(View v) {
		if (now_loading || now_showingdialog || selectingTab == TAB_COOK) {
			return;
		}

		changeTabImg(selectingTab, TAB_COOK);
		selectingTab = TAB_COOK;
		setTitleBar(selectingTab);

		this.changeToCookTab();
	}

	/**
	 * Same steps as onRecipe, for the ingredient tab.
	 */
	public void onIngredient(View v) {
		if (now_loading || now_showingdialog || selectingTab == TAB_INGREDIENT) {
			return;
		}

		changeTabImg(selectingTab, TAB_INGREDIENT);
		selectingTab = TAB_INGREDIENT;
		setTitleBar(selectingTab);

		this.changeToIngredientTab();
	}

	/**
	 * Same steps as onRecipe, for the skill tab; changeToSkillTab fetches the whole skill list
	 * when none is kept.
	 */
	public void onSkill(View v) {
		if (now_loading || now_showingdialog || selectingTab == TAB_SKILL) {
			return;
		}

		changeTabImg(selectingTab, TAB_SKILL);
		selectingTab = TAB_SKILL;
		setTitleBar(selectingTab);

		this.changeToSkillTab();
	}

	/**
	 * Toggles the sort popup, so a second tap hides it. Otherwise the method rebuilds the popup
	 * body and one toggle button per sort option of the current tab, marks the saved choice as
	 * selected and sizes the frame to the number of options.
	 */
	public void onOrder(View v) {
		if (now_loading || now_showingdialog) {
			return;
		}

		FrameLayout filter_layout = (FrameLayout) findViewById(R.id.i_lay_pop_filter);
		if (filter_layout.getVisibility() == View.VISIBLE) {
			filter_layout.setVisibility(View.GONE);
			return;
		}

		FrameLayout layout = (FrameLayout) findViewById(R.id.i_lay_order);
		// Clearing the frame first keeps repeated opens from stacking old option lists on top of
		// each other.
		layout.removeAllViews();
		View body = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bgi_recipe_order, null);
		body = fitLayoutOptionList(body);
		layout.addView(body, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.TOP | Gravity.LEFT));

		LinearLayout lay_orderlist = new LinearLayout(this);
		lay_orderlist.setOrientation(LinearLayout.VERTICAL);

		ToggleButton rb = null;
		int listnum = 0;
		// The skill tab hides the sort button in setOrderButtonText and showSkillList, so option
		// lists are built here for the other three tabs.
		switch (selectingTab) {
			case TAB_RECIPE:
				lay_orderlist.addView(makeOrderText(getResources().getString(R.string.l_recipe_list_order_1), 1, selectingTab));
				lay_orderlist.addView(makeOrderText(getResources().getString(R.string.l_recipe_list_order_2), 2, selectingTab));
				lay_orderlist.addView(makeOrderText(getResources().getString(R.string.l_recipe_list_order_3), 3, selectingTab));
				lay_orderlist.addView(makeOrderText(getResources().getString(R.string.l_recipe_list_order_4), 4, selectingTab));
				lay_orderlist.addView(makeOrderText(getResources().getString(R.string.l_recipe_list_order_5), 5, selectingTab));
				lay_orderlist.addView(makeOrderText(getResources().getString(R.string.l_recipe_list_order_6), 6, selectingTab));
				lay_orderlist.addView(makeOrderText(getResources().getString(R.string.l_recipe_list_order_7), 7, selectingTab));
				// The tag looked up here must match the one makeOrderText sets: the prefix, a
				// hyphen, then the 1-based option number. For recipe_order 3 it is
				// tag_recipe_list_order-3.
				rb = (ToggleButton) lay_orderlist.findViewWithTag("tag_recipe_list_order-" + recipe_order);
				listnum = 7;
				break;
			case TAB_COOK:
				lay_orderlist.addView(makeOrderText(getResources().getString(R.string.l_recipe_cook_list_order_1), 1, selectingTab));
				lay_orderlist.addView(makeOrderText(getResources().getString(R.string.l_recipe_cook_list_order_2), 2, selectingTab));
				rb = (ToggleButton) lay_orderlist.findViewWithTag("tag_recipe_cook_list_order-" + cook_order);
				listnum = 2;
				break;
			case TAB_INGREDIENT:
				lay_orderlist.addView(makeOrderText(getResources().getString(R.string.l_recipe_ingredient_list_order_1), 1, selectingTab));
				lay_orderlist.addView(makeOrderText(getResources().getString(R.string.l_recipe_ingredient_list_order_2), 2, selectingTab));
				rb = (ToggleButton) lay_orderlist.findViewWithTag("tag_recipe_ingredient_list_order-" + ingredient_order);
				listnum = 2;
		}
		rb.setSelected(true);
		layout.addView(lay_orderlist, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
		FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) lay_orderlist.getLayoutParams();
		// Margins are fractions of the screen width. At 640 pixels that is 25 on the left and
		// right, 44 on top and 25 at the bottom.
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
		double x_rate = x_px / 640f;
		fllp.setMargins((int) (x_px * 0.04), (int) (x_px * 0.07), (int) (x_px * 0.04), (int) (x_px * 0.04));

		filter_layout.setVisibility(View.VISIBLE);

		FrameLayout.LayoutParams fllp1 = (FrameLayout.LayoutParams) body.getLayoutParams();
		// Height follows the option count on the 640 base: 70 plus 60 per option. Seven recipe
		// options give 490 pixels at 640 and 551 at 720, where x_rate is 1.125.
		fllp1.height = (int) ((70f + 60f * listnum) * x_rate);
		body.setLayoutParams(fllp1);
	}

	/**
	 * Creates one option button, sized from the screen width and tagged with its tab prefix and
	 * order id. Its touch listener previews the choice on press and applies it on release.
	 */
	private ToggleButton makeOrderText(String str, int orderid, int selecttab) {
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
		ToggleButton btn = new ToggleButton(this);
		// Text is 26 on the 640 base (see FONT_RATE). Padding is 2% of the width, which is 12
		// pixels at 640.
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 26));
		btn.setTypeface(null, Typeface.BOLD);
		int padding = (int) (x_px * 0.02);
		btn.setPadding(padding, padding, padding, padding);
		btn.setText(str);
		btn.setTextColor(getResources().getColorStateList(R.color.btn_recipe_order_text_selecter_x));
		btn.setBackgroundDrawable((getResources().getDrawable(R.drawable.btn_recipe_order_list_x)));
		RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
		btn.setLayoutParams(lp);
		btn.setGravity(Gravity.LEFT);

		switch (selecttab) {
			case TAB_RECIPE:
				btn.setTag("tag_recipe_list_order-" + orderid);
				break;
			case TAB_COOK:
				btn.setTag("tag_recipe_cook_list_order-" + orderid);
				break;
			case TAB_INGREDIENT:
				btn.setTag("tag_recipe_ingredient_list_order-" + orderid);
				break;
		}

		// On ACTION_DOWN a different option only moves the highlight, through ChangeRecipeOrder.
		// On ACTION_UP that option becomes the order: the popup hides, the button label changes,
		// the choice is saved and page 0 reloads in the new order. Releasing on the current option
		// only hides the popup. Returning false leaves the event to the button's default handling.
		btn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						// Splitting on the hyphen relies on the tag prefixes having none of their
						// own, so index 1 is the option number.
						String[] tagAry = ((String) v.getTag()).split("-");
						String tagstr = tagAry[0];
						int oid = Integer.valueOf(tagAry[1]);

						if (tagstr.equals("tag_recipe_list_order")) {
							if (recipe_order != oid) {
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									ChangeRecipeOrder(TAB_RECIPE, oid);
								} else {
									recipe_order = oid;
									hideOrderFilter();
									setOrderButtonText(TAB_RECIPE);
									ResourcesUtil.saveIntPreference("pk_recipe_order_recipe", recipe_order);
									setRecipeListJson(0);
								}
							} else {
								if (event.getAction() == MotionEvent.ACTION_UP)
									hideOrderFilter();
							}
						} else if (tagstr.equals("tag_recipe_cook_list_order")) {
							if (cook_order != oid) {
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									ChangeRecipeOrder(TAB_COOK, oid);
								} else {
									cook_order = oid;
									hideOrderFilter();
									setOrderButtonText(TAB_COOK);
									ResourcesUtil.saveIntPreference("pk_recipe_order_food", cook_order);
									setCookListJson(0);
								}
							} else {
								if (event.getAction() == MotionEvent.ACTION_UP)
									hideOrderFilter();
							}
						} else if (tagstr.equals("tag_recipe_ingredient_list_order")) {
							if (ingredient_order != oid) {
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									ChangeRecipeOrder(TAB_INGREDIENT, oid);
								} else {
									ingredient_order = oid;
									hideOrderFilter();
									setOrderButtonText(TAB_INGREDIENT);
									ResourcesUtil.saveIntPreference("pk_recipe_order_ingredient", ingredient_order);
									setIngredientListJson(0);
								}
							} else {
								if (event.getAction() == MotionEvent.ACTION_UP)
									hideOrderFilter();
							}
						}
						break;
				}
				return false;
			}
		});

		return btn;
	}

	/**
	 * Marks the given option as selected and every other option of the tab as unselected, finding
	 * the buttons by tag inside the order frame. ordernum must equal the number of buttons onOrder
	 * created: 7 for recipes and 2 for the other tabs.
	 */
	private void ChangeRecipeOrder(int selecttab, int order) {
		FrameLayout layout = (FrameLayout) findViewById(R.id.i_lay_order);

		String tagbase = "";
		int ordernum = 0;

		switch (selecttab) {
			case TAB_RECIPE:
				tagbase = "tag_recipe_list_order-";
				ordernum = 7;
				break;
			case TAB_COOK:
				tagbase = "tag_recipe_cook_list_order-";
				ordernum = 2;
				break;
			case TAB_INGREDIENT:
				tagbase = "tag_recipe_ingredient_list_order-";
				ordernum = 2;
		}

		String tag = "";
		ToggleButton rb;
		for (int i = 1; i <= ordernum; i++) {
			tag = tagbase + i;
			rb = (ToggleButton) layout.findViewWithTag(tag);
			if (i == order) {
				rb.setSelected(true);
			} else {
				rb.setSelected(false);
			}
		}
	}

	private void hideOrderFilter() {
		FrameLayout layout = (FrameLayout) findViewById(R.id.i_lay_pop_filter);
		layout.setVisibility(View.GONE);
	}

	/**
	 * A tap on the dimmed filter area closes the sort popup, unless loading or an open dialog
	 * blocks input.
	 */
	public void onClickOrderFilter(View v) {
		if (now_loading || now_showingdialog) {
			return;
		}

		FrameLayout layout = (FrameLayout) findViewById(R.id.i_lay_pop_filter);
		layout.setVisibility(View.GONE);
	}

	/**
	 * Keeps now_loading and the loading overlay in step. The list loaders also set now_loading
	 * directly after this call, which covers follow-up pages that skip the overlay.
	 */
	private void toggleLoadingFilter(boolean flg) {
		now_loading = flg;
		this.showLoading(flg, "");
	}

	/**
	 * Runs when the download signal for a recipe page arrives. A null adapter means page 0 was
	 * just loaded, so the old rows are dropped and a new adapter is built; otherwise the page is
	 * appended. With no rows at all, the list view is just emptied and loading ends.
	 */
	private void showRecipeList() {
		ListView listview = (ListView) findViewById(R.id.i_lst_recipe_main);
		if (recipes == null && newrecipes == null) {
			listview.setAdapter(null);
			toggleLoadingFilter(false);
		} else {
			boolean firstflg = true;
			if (recipeAdapter == null) {
				listview.setAdapter(null);
				recipes = null;
				RecipeActivity.recipeAdapter = new RecipeListAdapter(this, iconImageManager, newrecipes, RecipeActivity.this);
			} else {
				firstflg = false;
			}
			// lastcount is where the new page's indices start in the combined list, so cells from
			// later pages keep pointing at the right entry after appends.
			int lastcount = 0;
			if (recipes == null) {
				recipes = newrecipes;
			} else {
				lastcount = recipes.datas.size();
				recipes.addData(newrecipes);
			}

			int colid = 0;
			int rowid = 0;
			List<Integer> reciperow = new ArrayList<Integer>();
			// Groups indices into rows of four for the adapter and pads the last row with -1. A
			// first page of 10 items gives [0,1,2,3], [4,5,6,7] and [8,9,-1,-1]. A following page
			// after 40 existing items starts at index 40.
			for (int i = 0, j = lastcount; i < newrecipes.datas.size(); i++, j++) {
				if (colid == 0 && rowid > 0)
					reciperow = new ArrayList<Integer>();
				reciperow.add(j);
				if (++colid >= 4) {
					recipeAdapter.add(reciperow);
					colid = 0;
					rowid++;
				}
			}
			if (colid > 0) {
				for (; colid < 4; colid++) {
					reciperow.add(-1);
				}
				recipeAdapter.add(reciperow);
			}
			// Only the first page attaches the adapter. Appends pass the page to addData and
			// notify, so the view refreshes in place, and then newrecipes is cleared.
			if (firstflg) {
				listview.setAdapter(recipeAdapter);
				listview.setScrollingCacheEnabled(false);

				// On the first page, a recipe passed from a quest as JSON opens its info dialog
				// straight away, unless a master request has already set isNoAnimation. Row id -2
				// tells onActivityResult to reuse fromQuestData.
				String recvFromQuest = getIntent().getExtras().getString("ba_from_quest_object");
				if (recvFromQuest != null && !isNoAnimation) {
					fromQuestData = (RecipeList) PocketColonyDirector.getInstance().getObjectFromJson(recvFromQuest, RecipeList.class);
					selecting_recipe_rowid = -2;
					getshowRecipeInfoDialog(fromQuestData, false);
				}
			} else {
				recipeAdapter.addData(newrecipes);
				recipeAdapter.notifyDataSetChanged();
				newrecipes = null;
			}
			// The bar with cook points and recipe count is shown on the recipe and skill tabs and
			// hidden on the dish and ingredient tabs.
			FrameLayout layout = (FrameLayout) findViewById(R.id.i_lay_recipe_user_status);
			layout.setVisibility(View.VISIBLE);

			toggleLoadingFilter(false);
		}
	}

	/**
	 * Reattaches the kept adapter when the user returns to the tab without a new request, shows
	 * the status bar, and lowers the loading flag that changeTabImg raised.
	 */
	private void showRecipeListAgain() {
		ListView listview = (ListView) findViewById(R.id.i_lst_recipe_main);
		listview.setAdapter(null);
		listview.setAdapter(recipeAdapter);
		recipeAdapter.notifyDataSetChanged();
		FrameLayout layout = (FrameLayout) findViewById(R.id.i_lay_recipe_user_status);
		layout.setVisibility(View.VISIBLE);
		toggleLoadingFilter(false);
	}

	/**
	 * Same merge as showRecipeList, for dish pages, without the quest step and with the status bar
	 * hidden.
	 */
	private void showCookList() {
		ListView listview = (ListView) findViewById(R.id.i_lst_recipe_main);
		if (dishes == null && newdishes == null) {
			listview.setAdapter(null);
			toggleLoadingFilter(false);
		} else {
			boolean firstflg = true;
			if (cookAdapter == null) {
				listview.setAdapter(null);
				dishes = null;
				RecipeActivity.cookAdapter = new CookListAdapter(this, iconImageManager, newdishes, RecipeActivity.this);
			} else {
				firstflg = false;
			}
			int lastcount = 0;
			if (dishes == null) {
				dishes = newdishes;
			} else {
				lastcount = dishes.datas.size();
				dishes.addData(newdishes);
			}

			int colid = 0;
			int rowid = 0;
			List<Integer> dishrow = new ArrayList<Integer>();
			for (int i = 0, j = lastcount; i < newdishes.datas.size(); i++, j++) {
				if (colid == 0 && rowid > 0)
					dishrow = new ArrayList<Integer>();
				dishrow.add(j);
				if (++colid >= 4) {
					cookAdapter.add(dishrow);
					colid = 0;
					rowid++;
				}
			}
			if (colid > 0) {
				for (; colid < 4; colid++) {
					dishrow.add(-1);
				}
				cookAdapter.add(dishrow);
			}
			if (firstflg) {
				listview.setAdapter(cookAdapter);
				listview.setScrollingCacheEnabled(false);
			} else {
				cookAdapter.addData(newdishes);
				cookAdapter.notifyDataSetChanged();
				newdishes = null;
			}

			FrameLayout layout = (FrameLayout) findViewById(R.id.i_lay_recipe_user_status);
			layout.setVisibility(View.GONE);
			toggleLoadingFilter(false);
		}
	}

	private void showCookListAgain() {
		ListView listview = (ListView) findViewById(R.id.i_lst_recipe_main);
		listview.setAdapter(null);
		listview.setAdapter(cookAdapter);
		cookAdapter.notifyDataSetChanged();
		FrameLayout layout = (FrameLayout) findViewById(R.id.i_lay_recipe_user_status);
		layout.setVisibility(View.GONE);
		toggleLoadingFilter(false);
	}

	/**
	 * Same merge as showCookList, for ingredient pages.
	 */
	private void showIngredientList() {
		ListView listview = (ListView) findViewById(R.id.i_lst_recipe_main);
		if (ingredients == null && newingredients == null) {
			listview.setAdapter(null);
			toggleLoadingFilter(false);
		} else {
			boolean firstflg = true;
			if (ingredientAdapter == null) {
				listview.setAdapter(null);
				ingredients = null;
				RecipeActivity.ingredientAdapter = new IngredientListAdapter(this, iconImageManager, newingredients, RecipeActivity.this);
			} else {
				firstflg = false;
			}
			int lastcount = 0;
			if (ingredients == null) {
				ingredients = newingredients;
			} else {
				lastcount = ingredients.datas.size();
				ingredients.addData(newingredients);
			}

			int colid = 0;
			int rowid = 0;
			List<Integer> ingredientrow = new ArrayList<Integer>();
			for (int i = 0, j = lastcount; i < newingredients.datas.size(); i++, j++) {
				if (colid == 0 && rowid > 0)
					ingredientrow = new ArrayList<Integer>();
				ingredientrow.add(j);
				if (++colid >= 4) {
					ingredientAdapter.add(ingredientrow);
					colid = 0;
					rowid++;
				}
			}
			if (colid > 0) {
				for (; colid < 4; colid++) {
					ingredientrow.add(-1);
				}
				ingredientAdapter.add(ingredientrow);
			}
			if (firstflg) {
				listview.setAdapter(ingredientAdapter);
				listview.setScrollingCacheEnabled(false);
			} else {
				ingredientAdapter.addData(newingredients);
				ingredientAdapter.notifyDataSetChanged();
				newingredients = null;
			}

			FrameLayout layout = (FrameLayout) findViewById(R.id.i_lay_recipe_user_status);
			layout.setVisibility(View.GONE);
			toggleLoadingFilter(false);
		}
	}

	private void showIngredientListAgain() {
		ListView listview = (ListView) findViewById(R.id.i_lst_recipe_main);
		listview.setAdapter(null);
		listview.setAdapter(ingredientAdapter);
		ingredientAdapter.notifyDataSetChanged();
		FrameLayout layout = (FrameLayout) findViewById(R.id.i_lay_recipe_user_status);
		layout.setVisibility(View.GONE);
		toggleLoadingFilter(false);
	}

	/**
	 * Skills arrive in one request with no paging, so a new adapter is built from the whole list
	 * each time. The sort button is hidden because the skill tab has no sort options.
	 */
	private void showSkillList() {
		ListView listview = (ListView) findViewById(R.id.i_lst_recipe_main);
		if (skills == null) {
			listview.setAdapter(null);
			toggleLoadingFilter(false);
		} else {
			Button orderbtn = (Button) findViewById(R.id.i_btn_recipe_order);
			orderbtn.setVisibility(Button.GONE);

			RecipeActivity.skillAdapter = new SkillListAdapter(this, iconImageManager, skills, RecipeActivity.this);

			int colid = 0;
			int rowid = 0;
			List<Integer> skillrow = new ArrayList<Integer>();
			for (int i = 0; i < skills.datas.size(); i++) {
				if (colid == 0 && rowid > 0)
					skillrow = new ArrayList<Integer>();
				skillrow.add(i);
				if (++colid >= 4) {
					skillAdapter.add(skillrow);
					colid = 0;
					rowid++;
				}
			}
			if (colid > 0) {
				for (; colid < 4; colid++) {
					skillrow.add(-1);
				}
				skillAdapter.add(skillrow);
			}

			listview.setAdapter(skillAdapter);
			listview.setScrollingCacheEnabled(false);

			FrameLayout layout = (FrameLayout) findViewById(R.id.i_lay_recipe_user_status);
			layout.setVisibility(View.VISIBLE);
			toggleLoadingFilter(false);
		}
	}

	private void showSkillListAgain() {
		ListView listview = (ListView) findViewById(R.id.i_lst_recipe_main);
		listview.setAdapter(null);
		listview.setAdapter(skillAdapter);
		skillAdapter.notifyDataSetChanged();
		FrameLayout layout = (FrameLayout) findViewById(R.id.i_lay_recipe_user_status);
		layout.setVisibility(View.VISIBLE);
		toggleLoadingFilter(false);
	}

	/**
	 * Cell tags have the form prefix-index into recipes.datas. The loading flag goes up before the
	 * details work and comes down when the dialog opens or the request fails.
	 */
	public View.OnClickListener recipeOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!now_loading && !now_showingdialog) {
				toggleLoadingFilter(true);
				String[] tagAry = ((String) v.getTag()).split("-");
				int rowid = Integer.valueOf(tagAry[1]);
				if (rowid >= 0 && rowid < recipes.datas.size()) {
					selecting_recipe_rowid = rowid;
					getshowRecipeInfoDialog(recipes.datas.get(rowid), false);
				}
			}
		}
	};

	/**
	 * DID_FOOD_INFO serves both as the dialog id and as the userdata that handlePopupButtons matches.
	 */
	public View.OnClickListener cookOnClickListener = new View.OnClickListener() {
		// Dishes open their dialog without a server request; a cell without a tag is ignored. The
		// loading flag is raised and lowered around showDialog.
		public void onClick(View v) {
			if (!now_loading && !now_showingdialog) {
				String tag = (String) v.getTag();
				if (tag != null) {
					toggleLoadingFilter(true);
					String[] tagAry = tag.split("-");
					int rowid = Integer.valueOf(tagAry[1]);
					if (rowid >= 0 && rowid < dishes.datas.size()) {
						selectingDish = dishes.datas.get(rowid);
						Bundle args = new Bundle();
						args.putInt("userdata", AbstractCommonDialog.DID_FOOD_INFO);
						args.putBoolean("ba_disable_eat", disableEat);
						args.putSerializable("userdata2", selectingDish);
						if (!isFinishing()) {
							showDialog(AbstractCommonDialog.DID_FOOD_INFO, args);
						}
						toggleLoadingFilter(false);
					}
				}
			}
		}
	};

	/**
	 * Ingredient cells first fetch details in getshowIngredientInfoDialog, and the loading flag
	 * stays up until that answer arrives.
	 */
	public View.OnClickListener ingredientOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!now_loading && !now_showingdialog) {
				String tag = (String) v.getTag();
				if (tag != null) {
					toggleLoadingFilter(true);
					String[] tagAry = tag.split("-");
					int rowid = Integer.valueOf(tagAry[1]);
					if (rowid >= 0 && rowid < ingredients.datas.size()) {
						IngredientList row = ingredients.datas.get(rowid);
						getshowIngredientInfoDialog(row);
					}
				}
			}
		}
	};

	/**
	 * Mastered skills open their dialog directly with DID_SKILL_CLEARED_INFO. Other skills fetch their conditions
	 * first through getshowSkillInfoDialog.
	 */
	public View.OnClickListener skillOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!now_loading && !now_showingdialog) {
				String[] tagAry = ((String) v.getTag()).split("-");
				int rowid = Integer.valueOf(tagAry[1]);
				if (rowid >= 0 && rowid < skills.datas.size()) {
					SkillList row = skills.datas.get(rowid);
					Bundle args = new Bundle();
					// A mastered skill needs no conditions request, so the dialog flag is set here
					// before the dialog opens.
					if (row.ismaster) {
						now_showingdialog = true;
						args.putInt("userdata", AbstractCommonDialog.DID_SKILL_CLEARED_INFO);
						args.putSerializable("userdata2", row);
						if (!isFinishing()) {
							showDialog(AbstractCommonDialog.DID_SKILL_CLEARED_INFO, args);
						}
					} else {
						getshowSkillInfoDialog(row, true);
					}
				}
			}
		}
	};

	/**
	 * Asks for the next recipe page, starting at the rowno the server returned with the rows
	 * loaded so far; recipes must already be non-null.
	 */
	public void getNewRecipeListJson() {
		setRecipeListJson(recipes.rowno);
	}

	/**
	 * A rowno of 0 restarts the list: the overlay shows, 40 rows are requested and the success
	 * callback drops the adapter so that showRecipeList rebuilds it. Any other rowno requests 20
	 * more rows to append.
	 */
	private void setRecipeListJson(long rowno) {
		int rowcnt;

		if (rowno == 0) {
			toggleLoadingFilter(true);
			rowcnt = INGREDIENT_LIST_UNITNUM;
		} else {
			rowcnt = RECIPE_LIST_UNITNUM;
		}

		// now_loading is raised for follow-up pages too, which skip the overlay, so taps stay
		// blocked until showRecipeList or the error path lowers it.
		now_loading = true;

		String listtype = "O";
		String order = "asc";
		// Maps the seven sort options to the listtype and order pair sent to the server. The
		// starting values equal option 1, so an unknown value behaves like option 1.
		switch (recipe_order) {
			case 1:
				listtype = "O";
				order = "asc";
				break;
			case 2:
				listtype = "O";
				order = "desc";
				break;
			case 3:
				listtype = "P";
				order = "desc";
				break;
			case 4:
				listtype = "P";
				order = "asc";
				break;
			case 5:
				listtype = "D";
				order = "desc";
				break;
			case 6:
				listtype = "C";
				order = "asc";
				break;
			case 7:
				listtype = "T";
				order = "desc";
				break;
		}
		RecipeThread t = new RecipeThread("/rpc/recipe/list");
		t.addParam("listtype", listtype);
		t.addParam("order", order);
		t.addParam("rowcnt", rowcnt);
		t.addParam("rowno", rowno);
		// The completion work is posted with runOnUiThread because it touches views and activity
		// fields.
		t.setCompleteListener(new PocketColonyListener(this, false) {
			protected void onComplete(final JsonResultModel result, final Object object) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (result.isSuccess() && object != null) {
							newrecipes = (RecipePublicList) object;
							if (rowno == 0) {
								RecipeActivity.recipeAdapter = null;
							}
							// Each row gets fname set to itemno, an underscore, then itemtype
							// before the rows are serialized for the native call; itemno 1203 with
							// itemtype 5 gives 1203_5.
							for (RecipeList row : newrecipes.datas) {
								row.fname = row.itemno + "_" + row.itemtype;
							}
							// The page is not shown yet. The rows are handed to JNIInterface, and
							// the list appears when onRequestUiAction later receives
							// ON_DOWNLOAD_COMPLETE with isRecipeInfo false.
							JNIInterface.nDownloadRecipe(SET_DOWNLOAD_START.value(),
									PocketColonyDirector.getInstance().makeStringWithArrayValue(newrecipes.datas, "items"));
							// The header counts are refreshed from every page answer, including
							// follow-up pages.
							final TextView txtNumOfCookPoint = (TextView) findViewById(R.id.i_txt_recipe_cookpnt);
							txtNumOfCookPoint.setText(getResources().getString(R.string.f_recipe_my_cookpoint, newrecipes.cookpnt));

							final TextView txtNumOfRecipe = (TextView) findViewById(R.id.i_txt_recipe_myrecipe_num);
							txtNumOfRecipe.setText(getResources().getString(R.string.f_recipe_my_recipe, newrecipes.recipecnt));
						} else {
							toggleLoadingFilter(false);
							// server_error_flg lets only the first failure show a dialog. That
							// dialog carries userdata DID_NOTIFICATION_RECIPE_LIST_ERROR, for which handlePopupButtons closes
							// the screen.
							if (!server_error_flg) {
								server_error_flg = true;
								Bundle data = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
								data.putInt("userdata", AbstractCommonDialog.DID_NOTIFICATION_RECIPE_LIST_ERROR);
								if (!isFinishing()) {
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
								}
							}
						}
					}
				});

			}
		});
		t.start();
	}

	/**
	 * Reuses the kept list when both it and the adapter survive, and otherwise loads page 0.
	 */
	private void changeToRecipeTab() {
		if (recipes != null && recipeAdapter != null) {
			this.showRecipeListAgain();
		} else {
			this.setRecipeListJson(0);
		}
	}

	public void getNewCookListJson() {
		setCookListJson(dishes.rowno);
	}

	/**
	 * The first dish page requests 80 rows and later pages request DISH_LIST_UNITNUM (40). The two
	 * sort options map to ordertype and order.
	 */
	private void setCookListJson(long rowno) {
		int rowcnt;

		if (rowno == 0) {
			toggleLoadingFilter(true);
			rowcnt = 80;
		} else {
			rowcnt = DISH_LIST_UNITNUM;
		}

		now_loading = true;

		String ordertype = "P";
		String order = "desc";
		switch (cook_order) {
			case 1:
				ordertype = "P";
				order = "desc";
				break;
			case 2:
				ordertype = "N";
				order = "desc";
				break;
		}
		FoodThread t = new FoodThread("/rpc/food/dish/list");
		t.addParam("ordertype", ordertype);
		t.addParam("order", order);
		t.addParam("rowcnt", rowcnt);
		t.addParam("rowno", rowno);
		t.setCompleteListener(new PocketColonyListener(this, false) {
			protected void onComplete(final JsonResultModel result, final Object object) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (result.isSuccess() && object != null) {
							newdishes = (DishPublicList) object;
							if (rowno == 0) {
								RecipeActivity.cookAdapter = null;
							}
							for (DishList row : newdishes.datas) {
								row.fname = row.itemno + "_" + row.itemtype;
							}
							JNIInterface.nDownloadRecipe(SET_DOWNLOAD_START.value(),
									PocketColonyDirector.getInstance().makeStringWithArrayValue(newdishes.datas, "items"));
						} else {
							// The error dialog shares server_error_flg with the other loaders; its
							// userdata closes the screen through the
							// DID_NOTIFICATION_RECIPE_LIST_ERROR branch of handlePopupButtons.
							if (!server_error_flg) {
								server_error_flg = true;
								Bundle data = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
								data.putInt("userdata", AbstractCommonDialog.DID_NOTIFICATION_RECIPE_LIST_ERROR);
								if (!isFinishing()) {
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
								}
								toggleLoadingFilter(false);
							}
						}
					}
				});
			}
		});
		t.start();
	}

	private void changeToCookTab() {
		if (dishes != null && cookAdapter != null) {
			this.showCookListAgain();
		} else {
			this.setCookListJson(0);
		}
	}

	public void getNewIngredientListJson() {
		setIngredientListJson(ingredients.rowno);
	}

	/**
	 * The first ingredient page requests 80 rows and later pages request 40. The chosen listtype
	 * is sent under the ordertype parameter, and the rows go to nDownloadIngre instead of
	 * nDownloadRecipe.
	 */
	private void setIngredientListJson(long rowno) {
		int rowcnt;

		if (rowno == 0) {
			toggleLoadingFilter(true);
			rowcnt = 80;
		} else {
			rowcnt = INGREDIENT_LIST_UNITNUM;
		}

		now_loading = true;

		String listtype = "T";
		String order = "desc";
		switch (ingredient_order) {
			case 1:
				listtype = "T";
				order = "desc";
				break;
			case 2:
				listtype = "N";
				order = "desc";
				break;
		}
		FoodThread t = new FoodThread("/rpc/food/ingredient/list");
		t.addParam("ordertype", listtype);
		t.addParam("order", order);
		t.addParam("rowcnt", rowcnt);
		t.addParam("rowno", rowno);
		t.setCompleteListener(new PocketColonyListener(this, false) {
			protected void onComplete(final JsonResultModel result, final Object object) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (result.isSuccess()) {
							newingredients = (IngredientPublicList) object;
							if (rowno == 0) {
								RecipeActivity.ingredientAdapter = null;
							}
							for (IngredientList row : newingredients.datas) {
								row.fname = row.itemno + "_" + row.itemtype;
							}
							JNIInterface.nDownloadIngre(SET_DOWNLOAD_START.value(),
									PocketColonyDirector.getInstance().makeStringWithArrayValue(newingredients.datas, "items"));
						} else {
							if (!server_error_flg) {
								server_error_flg = true;
								Bundle data = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
								data.putInt("userdata", AbstractCommonDialog.DID_NOTIFICATION_RECIPE_LIST_ERROR);
								if (!isFinishing()) {
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
								}
								toggleLoadingFilter(false);
							}
						}
					}
				});
			}
		});
		t.start();
	}

	private void changeToIngredientTab() {
		if (ingredients != null && ingredientAdapter != null) {
			this.showIngredientListAgain();
		} else {
			this.setIngredientListJson(0);
		}
	}

	/**
	 * Reuses the kept skill list when both it and its adapter exist; getSkillNoAnimation drops the
	 * adapter, which forces a refetch here.
	 */
	private void changeToSkillTab() {
		if (skills != null && skillAdapter != null) {
			showSkillListAgain();
		} else {
			setSkillListJson();
		}
	}

	/**
	 * Fetches all skills in one request and shows them without any native download step. It
	 * updates the header counts, and calls showSkillList only if the skill tab is still selected
	 * when the answer arrives.
	 */
	private void setSkillListJson() {
		toggleLoadingFilter(true);
		RecipeThread t = new RecipeThread("/rpc/recipe/skill/list");
		t.setCompleteListener(new PocketColonyListener(this, false) {
			protected void onComplete(final JsonResultModel result, final Object object) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (result.isSuccess() && object != null) {
							skills = (SkillPublicList) object;
							for (SkillList row : skills.datas) {
								// fname for skills is the skill id followed by _skill, for example
								// 12_skill.
								row.fname = row.skillid + "_skill";
							}

							final TextView txtNumOfCookPoint = (TextView) findViewById(R.id.i_txt_recipe_cookpnt);
							txtNumOfCookPoint.setText(getResources().getString(R.string.f_recipe_my_cookpoint, skills.cookpnt));

							final TextView txtNumOfRecipe = (TextView) findViewById(R.id.i_txt_recipe_myrecipe_num);
							txtNumOfRecipe.setText(getResources().getString(R.string.f_recipe_my_recipe, skills.recipecnt));

							if (selectingTab == TAB_SKILL) {
								showSkillList();
							}
						} else {
							if (!server_error_flg) {
								server_error_flg = true;
								Bundle data = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
								data.putInt("userdata", AbstractCommonDialog.DID_NOTIFICATION_RECIPE_LIST_ERROR);
								if (!isFinishing()) {
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
								}
								toggleLoadingFilter(false);
							}
						}
					}
				});
			}
		});
		t.start();
	}

	@Override
	protected void handlePopupButtons(View button, int userData, Object userData2) {
		// now_showingdialog is cleared first so that finishRecipeActivity, which returns early
		// while the flag is set, can close the screen in the branches below.
		now_showingdialog = false;
		if (userData == AbstractCommonDialog.DID_RECIPE_INFO) {
			if (button.getId() == R.id.i_btn_recipe_start) {
				SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
				RecipeList row = (RecipeList) userData2;
				// The start button makes the recipe only when disptype is not 2 and culCookableNum
				// finds at least one full set of ingredients with a cooker held. A disptype 2 row
				// goes to the unlock branch below instead.
				if (row.disptype != 2 && culCookableNum(row.recipeinfo) > 0) { // 作る時だけ(登録とかじゃない場合)
					// Outside the room, the user is first asked to go home, and that answer is
					// handled under DID_RECIPE_GOHOME_CONF. The make count is reset to 1 and the skill to 0 for
					// this plain make.
					if (!isFromMyRoom) { // マイルームではないときの処理
						SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
						PocketColonyDirector.getInstance().setMakecount(1); // 作る個数をデフォルトから1個に戻す(料理は1個なので)
						PocketColonyDirector.getInstance().setSkillid(0);
						Bundle data = NotificationDialog.makeBundle(getResources().getString(R.string.l_recipe_gohome),
								getResources().getString(R.string.m_recipe_gohome), 2);
						data.putStringArray("buttonNames", new String[] { getString(R.string.l_recipe_gohome_cancel), getString(R.string.l_recipe_gohome_ok) });
						data.putInt("userdata", AbstractCommonDialog.DID_RECIPE_GOHOME_CONF);
						// The go-home dialog carries selectingRecipe rather than the dialog's own
						// row, and the DID_RECIPE_GOHOME_CONF branch reads it back.
						data.putSerializable("userdata2", selectingRecipe);
						if (!isFinishing()) {
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
						}
					} else { // マイルームだったときは呼び出し元に返す
						// 返される作る情報をセット
						Intent data = new Intent();
						// The caller receives action MAKE with the recipe id, skill 0, count 1 and
						// the food name, plus the cooker itemno when it is positive.
						// ba_recipe_get_flg is true for disptype 5 or 1.
						data.putExtra("ba_food_action", FoodAction.MAKE);
						data.putExtra("ba_food_recipe_id", row.recipeid);
						data.putExtra("ba_recipe_skill_id", 0);
						data.putExtra("ba_food_make_count", 1);
						data.putExtra("ba_food_name", row.recipeinfo.itemname);
						if (row.recipeinfo.cooker.itemno > 0) {
							data.putExtra("ba_food_how", row.recipeinfo.cooker.itemno);
						}
						boolean recipe_get_flg = false;
						if (row.disptype == 5 || row.disptype == 1) {
							recipe_get_flg = true;
						}
						data.putExtra("ba_recipe_get_flg", recipe_get_flg);
						setResult(RESULT_OK, data);
						finishRecipeActivity(); // 画面終了
					}
				} else if (row.disptype == 2 && !row.conditioninfo.islock) { // レシピ解放
					// A disptype 2 row whose conditions are unlocked returns action RECIPEGET with
					// the recipe id and closes the screen.
					Intent data = new Intent();
					data.putExtra("ba_food_action", FoodAction.RECIPEGET);
					data.putExtra("ba_food_recipe_id", row.recipeid);
					setResult(RESULT_OK, data);
					finishRecipeActivity(); // 画面終了
				}
			}
		} else if (userData == AbstractCommonDialog.DID_RECIPE_GET_CONF) {
			// A positive answer sends the master request for the recipe in the dialog.
			if (button.getId() == R.id.i_btn_positive) {
				RecipeList row = (RecipeList) userData2;
				getRecipeNoAnimation(row.recipeid, AbstractCommonDialog.DID_RECIPE_GET_CONF);
			}
		} else if (userData == AbstractCommonDialog.DID_FOOD_INFO) {
			if (button.getId() == R.id.i_btn_eat) {
				DishList row = (DishList) userData2;
				PocketColonyDirector mdir = PocketColonyDirector.getInstance();
				StomachVo stomach = mdir.getStomach();
				// reducePoint is how far the stomach is below its maximum, so a maximum of 100
				// with 100 current gives 0. Below 1 counts as full.
				int reducePoint = stomach.getStomachMax() - stomach.getStomach();

				// A full stomach asks for confirmation first. The answer comes back under REQ_CODE_FULL_STOMAC_NOTIFICATION,
				// which eats selectingDish.
				if (reducePoint < 1) {
					Bundle data = NotificationDialog.makeBundle("", getString(R.string.food_eat_full_confirm), 2, PC_Variables.REQ_CODE_FULL_STOMAC_NOTIFICATION);
					if (!isFinishing()) {
						showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
					}
				} else {
					// A single dish is passed straight to native code, whose finish arrives as
					// ON_FOOD_INFO_ADAPT_COMPLETE. Several dishes open the count picker. A count
					// of 0 does nothing.
					if (row.count == 1) {
						JNIInterface.set(SET_FOOD_INFO_ADAPT_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(row));
					} else if (row.count > 1) {
						showEatCountDialog(row);
					}
				}
			}
			// The dish becomes a one-item gift list with price 0 and btype F. CommonListActivity
			// answers under REQ_CODE_CONFIRM_GIFT, where onActivityResult either reloads or lowers
			// the loading overlay raised here.
			if (button.getId() == R.id.i_btn_present) { // プレゼントを送る時
				toggleLoadingFilter(true); // ローディング画面表示
				DishList row = (DishList) userData2;
				ArrayList<CommonItemM> shoppingList = new ArrayList<CommonItemM>();
				CommonItemM item = new CommonItemM();
				item.count = row.count;
				item.price = 0;
				item.ui_checked = true;
				item.itemno = row.itemno;
				item.itemtype = row.itemtype;
				item.btype = "F";
				item.itemname = row.itemname;
				item.newyn = "N";
				item.stomachpoint = row.stomachpoint;
				shoppingList.add(item);
				// ここでプレゼント送信リストの遷移をする
				Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", ListId.SEND_GIFT_LIST);
				intent.putExtra("ba_shopping_list", shoppingList);
				intent.putExtra("ba_item_type", ITEM_TYPE.ROOM_ITEM_OTHER);
				intent.putExtra("ba_saved_cooking", true);
				intent.putExtra("ba_check_list", true);
				startActivityForResult(intent, PC_Variables.REQ_CODE_CONFIRM_GIFT);
			}
		} else if (userData == AbstractCommonDialog.DID_INGREDIENT_INFO) {
			// The ingredient is sent the same way with btype R. Its name comes from
			// ingredientinfo, which getshowIngredientInfoDialog fetched before the dialog opened.
			if (button.getId() == R.id.i_btn_present) { // プレゼントを送る時
				IngredientList row = (IngredientList) userData2;
				toggleLoadingFilter(true); // ローディング画面表示
				ArrayList<CommonItemM> shoppingList = new ArrayList<CommonItemM>();
				CommonItemM item = new CommonItemM();
				item.count = row.count;
				item.price = 0;
				item.ui_checked = true;
				item.itemno = row.itemno;
				item.itemtype = row.itemtype;
				item.btype = "R";
				item.itemname = row.ingredientinfo.itemname;
				item.newyn = "N";
				shoppingList.add(item);
				// ここでプレゼント送信リストの遷移をする
				Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", ListId.SEND_GIFT_LIST);
				intent.putExtra("ba_shopping_list", shoppingList);
				intent.putExtra("ba_item_type", ITEM_TYPE.ROOM_ITEM_OTHER);
				intent.putExtra("ba_saved_ingredient", true);
				intent.putExtra("ba_check_list", true);
				startActivityForResult(intent, PC_Variables.REQ_CODE_CONFIRM_GIFT);
			}

		} else if (userData == AbstractCommonDialog.DID_SKILL_INFO) {
			// The skill start button returns action SKILLGET with the skill id and closes the
			// screen.
			if (button.getId() == R.id.i_btn_recipe_start) {
				SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
				SkillList row = (SkillList) userData2;
				Intent data = new Intent();
				data.putExtra("ba_food_action", FoodAction.SKILLGET);
				data.putExtra("ba_recipe_skill_id", row.skillid);
				setResult(RESULT_OK, data);
				finishRecipeActivity();
			}
		} else if (userData == AbstractCommonDialog.DID_RECIPE_SKILL_GET_CONF) {
			// A positive answer sends the master request for the skill in the dialog.
			if (button.getId() == R.id.i_btn_positive) {
				SkillList row = (SkillList) userData2;
				getSkillNoAnimation(row.skillid, AbstractCommonDialog.DID_RECIPE_SKILL_GET_CONF);
			}
		} else if (userData == AbstractCommonDialog.DID_RECIPE_GOHOME_CONF) {
			// On confirm, the recipe, cooker, recipe-get flag, make count and food name are stored
			// in PocketColonyDirector. The user's own room becomes the room profile, the room load
			// starts and this screen closes.
			if (button.getId() == R.id.i_btn_positive) { // マイルームに移動してから作る
				RecipeList row = (RecipeList) userData2;
				int recipe_id = row.recipeid;
				int cookeritemno = row.recipeinfo.cooker.itemno;
				PocketColonyDirector.getInstance().getSkillid();
				// The make count was set to 1 on the plain make path, or taken from the skill
				// button tag in DID_RECIPE_USE_SKILL, and is written back unchanged.
				int makeCount = PocketColonyDirector.getInstance().getMakecount();
				PocketColonyDirector.getInstance().setRecipeid(recipe_id);
				PocketColonyDirector.getInstance().setCookeritemno(cookeritemno);
				boolean recipe_get_flg = false;
				if (row.disptype == 5 || row.disptype == 1) {
					recipe_get_flg = true;
				}
				PocketColonyDirector.getInstance().setRecipegetflg(recipe_get_flg);
				PocketColonyDirector.getInstance().setMakecount(makeCount);
				PocketColonyDirector.getInstance().setFoodname(row.recipeinfo.itemname);
				PocketColonyDirector.getInstance().setRoomUserProfile(PocketColonyDirector.getInstance().getMyMid(),
						PocketColonyDirector.getInstance().getMyUserProfile());
				loadToMoveToRoom(PocketColonyDirector.getInstance().getMyMid(),
						PocketColonyDirector.getInstance().getMyUserProfile().nickname);
				finishRecipeActivity();
			}
		} else if (userData == AbstractCommonDialog.DID_RECIPE_USE_SKILL) {
			// tagからデータを抜き出す
			String[] arr = ((String) button.getTag()).split("_");
			// Button tags have the form skillid_makecount, so tag 3_2 means skill 3 making 2. Both
			// values are stored before the branch, so the go-home path can read them later.
			int skillid = Integer.parseInt(arr[0]);
			int makecount = Integer.parseInt(arr[1]);
			PocketColonyDirector.getInstance().setSkillid(skillid);
			PocketColonyDirector.getInstance().setMakecount(makecount);
			// A negative skill id stops here after the values are stored.
			if (skillid >= 0) {
				if (!isFromMyRoom) {// マイルームではないときの処理
					SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
					Bundle data = NotificationDialog.makeBundle(getResources().getString(R.string.l_recipe_gohome), getResources().getString(R.string.m_recipe_gohome),
							2);
					data.putStringArray("buttonNames", new String[] { getString(R.string.l_recipe_gohome_cancel), getString(R.string.l_recipe_gohome_ok) });
					data.putInt("userdata", AbstractCommonDialog.DID_RECIPE_GOHOME_CONF);
					data.putSerializable("userdata2", selectingRecipe);
					if (!isFinishing()) {
						showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
					}
				} else { // マイルームだったときは呼び出し元に返す
					// 返される作る情報をセット
					RecipeList row = (RecipeList) userData2;
					// This path returns MAKE like the plain start button, but with the chosen
					// skill and count, reading the recipe row from userData2.
					Intent data = new Intent();
					data.putExtra("ba_food_action", FoodAction.MAKE);
					data.putExtra("ba_food_recipe_id", row.recipeid);
					data.putExtra("ba_recipe_skill_id", skillid);
					data.putExtra("ba_food_make_count", makecount);
					data.putExtra("ba_food_name", row.recipeinfo.itemname);
					if (row.recipeinfo.cooker.itemno > 0) {
						data.putExtra("ba_food_how", row.recipeinfo.cooker.itemno);
					}
					boolean recipe_get_flg = false;
					if (row.disptype == 5 || row.disptype == 1) {
						recipe_get_flg = true;
					}
					data.putExtra("ba_recipe_get_flg", recipe_get_flg);
					setResult(RESULT_OK, data);
					finishRecipeActivity(); // 画面終了
				}
			}
		} else if (userData == AbstractCommonDialog.DID_NOTIFICATION_NEW_RECIPE) {
			// Closing the new-recipe notification sends the master request for that recipe.
			RecipeList row = (RecipeList) userData2;
			getRecipeNoAnimation(row.recipeid, AbstractCommonDialog.DID_NOTIFICATION_NEW_RECIPE);
		} else if (userData == AbstractCommonDialog.DID_NOTIFICATION_NEW_SKILL) {
			// Closing the new-skill notification sends the master request for that skill.
			SkillList row = (SkillList) userData2;
			getSkillNoAnimation(row.skillid, AbstractCommonDialog.DID_NOTIFICATION_NEW_SKILL);
		} else if (userData == AbstractCommonDialog.DID_NOTIFICATION_RECIPE_LIST_ERROR) {
			// A list-load error closes the screen once its dialog is dismissed.
			this.onClose(null);
		} else if (userData == PC_Variables.REQ_CODE_EAT_FOOD_COUNT_SUCCESS) {
			// The picker's tags are the counts 1 to 5, or exit for cancel. A count starts the
			// native food step for currentFoodRow and then stores the count in
			// PocketColonyDirector.
			String tag = (String) button.getTag();
			if (!tag.equals("exit")) {
				if (tag.equals("1") || tag.equals("2") || tag.equals("3") || tag.equals("4") || tag.equals("5")) {
					int count = Integer.parseInt(tag);
					JNIInterface.set(SET_FOOD_INFO_ADAPT_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(currentFoodRow));
					PocketColonyDirector.getInstance().setFoodEatCount(count);
				}
			}
		} else if (userData == PC_Variables.REQ_CODE_FULL_STOMAC_NOTIFICATION) {
			// Only the positive button on the full-stomach warning eats anyway, using
			// selectingDish from the dish tap.
			if (button.getId() != R.id.i_btn_negative) {
				if (button.getId() == R.id.i_btn_positive) {
					if (selectingDish != null) {
						JNIInterface.set(SET_FOOD_INFO_ADAPT_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(selectingDish));
					}
				}
			}
		}
	}

	/**
	 * Asks the server to master the recipe. On success the info dialog is removed, isNoAnimation
	 * is set and recipe page 0 reloads; on failure an error dialog shows.
	 */
	public void getRecipeNoAnimation(final int recipe_id, final int goDialog) {
		RecipeThread thread = new RecipeThread("/rpc/recipe/master");
		thread.addParam("recipeid", recipe_id);
		thread.setCompleteListener(new PocketColonyListener(this, false) {
			@Override
			protected void onComplete(JsonResultModel result, Object object) {
				if (result.isSuccess()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							isNoAnimation = true;
							removeDialog(AbstractCommonDialog.DID_RECIPE_INFO);
							setRecipeListJson(0);
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
						}

					});
				}
			}
		});
		thread.start();
	}

	/**
	 * The skill counterpart of getRecipeNoAnimation. On success it removes the skill dialog, drops
	 * the skill adapter and refetches the whole skill list.
	 */
	public void getSkillNoAnimation(final int skill_id, final int goDialog) {
		RecipeThread thread = new RecipeThread("/rpc/recipe/skill/master");
		thread.addParam("skillid", skill_id);
		thread.setCompleteListener(new PocketColonyListener(this, false) {
			@Override
			protected void onComplete(JsonResultModel result, Object object) {
				if (result.isSuccess()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							removeDialog(AbstractCommonDialog.DID_SKILL_INFO);
							RecipeActivity.skillAdapter = null;
							isNoAnimation = true;

							setSkillListJson();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
						}

					});
				}
			}
		});
		thread.start();
	}

	/**
	 * Stores the row, fetches its details, attaches them as ingredientinfo, then opens the
	 * ingredient dialog with the updated row. Either way the loading flag is lowered.
	 */
	private void getshowIngredientInfoDialog(IngredientList row) {
		this.selectingIngredient = row;
		FoodThread t = new FoodThread("/rpc/food/ingredient/detail");
		t.addParam("itemno", row.itemno);
		t.setCompleteListener(new PocketColonyListener(this, false) {
			protected void onComplete(final JsonResultModel result, final Object object) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (result.isSuccess() && object != null) {
							final IngredientInfo rim = (IngredientInfo) object;
							selectingIngredient.ingredientinfo = rim;

							now_showingdialog = true;

							Bundle args = new Bundle();
							args.putInt("userdata", AbstractCommonDialog.DID_INGREDIENT_INFO);
							args.putSerializable("userdata2", selectingIngredient);
							if (!isFinishing()) {
								showDialog(AbstractCommonDialog.DID_INGREDIENT_INFO, args);
							}
							toggleLoadingFilter(false);
						} else {
							if (!isFinishing()) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							}
							toggleLoadingFilter(false);
						}
					}
				});
			}
		});
		t.start();
	}

	/**
	 * Stores the row, fetches its unlock conditions, attaches them as conditioninfo, then opens
	 * the skill dialog with that row.
	 */
	private void getshowSkillInfoDialog(SkillList row, final boolean reload) {
		this.selectingSkill = row;
		RecipeThread t = new RecipeThread("/rpc/recipe/skill/conditions");
		t.addParam("skillid", row.skillid);
		t.setCompleteListener(new PocketColonyListener(this, false) {
			protected void onComplete(final JsonResultModel result, final Object object) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (result.isSuccess() && object != null) {
							final SkillConditionList rim = (SkillConditionList) object;
							selectingSkill.conditioninfo = rim;
							now_showingdialog = true;
							Bundle args = new Bundle();
							args.putInt("userdata", AbstractCommonDialog.DID_SKILL_INFO);
							args.putSerializable("userdata2", selectingSkill);
							if (!isFinishing()) {
								showDialog(AbstractCommonDialog.DID_SKILL_INFO, args);
							}
						} else {
							if (!isFinishing()) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							}
							toggleLoadingFilter(false);
						}
					}
				});
			}
		});
		t.start();
	}

	/**
	 * Opens a recipe dialog along one of three paths. A disptype 2 row fetches its unlock
	 * conditions. Otherwise a cached RecipeInfo is used unless reload is true, and failing that
	 * /rpc/recipe/info is fetched and cached. The row is also stored in PocketColonyDirector.
	 */
	private void getshowRecipeInfoDialog(final RecipeList row, final boolean reload) {
		this.selectingRecipe = row;
		final RecipeInfo recipeInfoModel = recipeInfoHash.get(row.recipeid);
		PocketColonyDirector.getInstance().setSelectingRecipe(selectingRecipe);
		if (row.disptype == 2) {
			RecipeThread t = new RecipeThread("/rpc/recipe/conditions");
			t.addParam("recipeid", row.recipeid);
			t.setCompleteListener(new PocketColonyListener(this, false) {
				protected void onComplete(final JsonResultModel result, final Object object) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (result.isSuccess() && object != null) {
								final ConditionList rim = (ConditionList) object;
								selectingRecipe.conditioninfo = rim;
								isRecipeInfo = true;
								if (row.disptype != 2 && rim.conditions.size() > 0) {
									JNIInterface.nDownloadRecipeInfo(SET_DOWNLOAD_START.value(),
											PocketColonyDirector.getInstance().makeStringWithObjValue(rim));
								} else {
									onRecipeInfoDownloadComplete();
								}
							} else {
								if (!isFinishing()) {
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
								}
								toggleLoadingFilter(false);
							}
						}
					});
				}
			});
			t.start();
		} else {

			// The cached details open the info dialog on the recipe tab or the food dialog on the
			// dish tab.
			if (recipeInfoModel != null && !reload) {
				this.selectingRecipe.recipeinfo = recipeInfoModel;
				if (selectingTab == TAB_RECIPE) {
					showRecipeInfoDialog(this.selectingRecipe);
				} else if (selectingTab == TAB_COOK) {
					showFoodDialog(this.selectingRecipe);
				}
			} else {

				RecipeThread t = new RecipeThread("/rpc/recipe/info");
				t.addParam("recipeid", row.recipeid);
				t.setCompleteListener(new PocketColonyListener(this, false) {
					protected void onComplete(final JsonResultModel result, final Object object) {
						runOnUiThread(new Runnable() {
							public void run() {
								if (result.isSuccess() && object != null) {
									final RecipeInfo rim = (RecipeInfo) object;
									// onDestroy sets recipeInfoHash to null, so a late answer
									// recreates it before caching.
									if (recipeInfoHash == null) {
										recipeInfoHash = new SparseArray<RecipeInfo>();
									}
									recipeInfoHash.put(selectingRecipe.recipeid, rim);
									selectingRecipe.recipeinfo = (RecipeInfo) object;
									isRecipeInfo = true;
									// When the recipe lists foods, they go to JNIInterface first,
									// and isRecipeInfo makes the next ON_DOWNLOAD_COMPLETE open
									// the dialog. With no foods the dialog opens at once.
									if (rim.foods.size() > 0) {
										JNIInterface.nDownloadRecipeInfo(SET_DOWNLOAD_START.value(),
												PocketColonyDirector.getInstance().makeStringWithObjValue(rim));
									} else {
										onRecipeInfoDownloadComplete();
									}
								} else {
									if (!isFinishing()) {
										showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
									}
									toggleLoadingFilter(false);
								}
							}
						});
					}
				});
				t.start();
			}
		}
	}

	/**
	 * Passes the recipe row, whether the screen came from the room, and how many times the recipe
	 * can be made. The count stays 0 for disptype 2, whose dialog follows the conditions request,
	 * which does not set recipeinfo.
	 */
	private void showRecipeInfoDialog(final RecipeList rm) {
		Bundle args = new Bundle();
		args.putInt("userdata", AbstractCommonDialog.DID_RECIPE_INFO);
		args.putSerializable("userdata2", rm);
		args.putBoolean("isFromMyRoom", isFromMyRoom);

		int cookablenum = 0;
		if (rm.disptype != 2) {
			cookablenum = this.culCookableNum(rm.recipeinfo);
		}
		now_showingdialog = true;
		args.putBoolean("isFromMyRoom", isFromMyRoom);
		args.putInt("cookablenum", cookablenum);
		if (!isFinishing()) {
			showDialog(AbstractCommonDialog.DID_RECIPE_INFO, args);
		}
		toggleLoadingFilter(false);
	}

	/**
	 * Opens the food dialog for the given recipe row and lowers the loading flag.
	 */
	private void showFoodDialog(final RecipeList rm) {
		now_showingdialog = true;

		Bundle args = new Bundle();
		args.putInt("userdata", AbstractCommonDialog.DID_FOOD_INFO);
		args.putSerializable("userdata2", rm);
		if (!isFinishing()) {
			showDialog(AbstractCommonDialog.DID_FOOD_INFO, args);
		}
		toggleLoadingFilter(false);
	}

	/**
	 * Returns how many times the recipe can be made: the smallest held count divided by the amount
	 * used, over all foods. It returns 0 when the recipe lists no food or no cooker is held. Foods
	 * of 7 held with 2 used and 5 held with 1 used give min(3, 5) = 3.
	 */
	private int culCookableNum(RecipeInfo ri) {
		int i = 0;
		// Starting at 1024 caps the result at 1024 even when every food allows more.
		int min_num = 1024;
		int num;

		if (ri.foods.size() > 0 && ri.cooker.count > 0) {
			for (Food fi : ri.foods) {
				// Integer division drops leftovers, so 7 held with 2 used per make gives 3.
				num = fi.count / fi.decrement;
				if (min_num > num) {
					min_num = num;
				}
			}
			i = min_num;
		}

		return i;
	}

	/**
	 * onActivityResultの動作記述 requestCodeに遷移先通信コードの定数
	 *
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugManager.printLog("----- RecipeActivity onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode + " ------");
		// Result RES_CODE_OPEN_DONA_SHOP leaves for DonaShopActivity. Any other result fetches the open recipe's details
		// again with reload true, so held counts are current.
		if (requestCode == PC_Variables.REQ_CODE_CONFIRM_PURCHASE) {
			if (resultCode == PC_Variables.RES_CODE_OPEN_DONA_SHOP) {
				DebugManager.printLog("########## RES_CODE_OPEN_DONA_SHOP　#############");
				now_showingdialog = false;
				Intent intent = new Intent(this, DonaShopActivity.class);
				startActivity(intent);
				finishRecipeActivity();
			} else {
				FlurryAgent.logEvent(getString(R.string.f_buy_ingredient));

				toggleLoadingFilter(true);
				// The open recipe dialog is dismissed before the refetch with reload true, which
				// bypasses the cache so the new dialog shows current counts.
				dismissDialog(AbstractCommonDialog.DID_RECIPE_INFO);

				// Row id -2, or a missing list, means the dialog came from quest data, so
				// fromQuestData is refetched instead of a list row.
				if (selecting_recipe_rowid != -2 && recipes != null && recipes.datas != null) {
					getshowRecipeInfoDialog(recipes.datas.get(selecting_recipe_rowid), true);
				} else {
					getshowRecipeInfoDialog(fromQuestData, true);
				}
			}
		} else if (requestCode == PC_Variables.REQ_CODE_CONFIRM_GIFT) {
			// After a confirmed gift, the current tab reloads from page 0, which also clears the
			// loading overlay once the list is shown.
			if (resultCode == Activity.RESULT_OK) {
				toggleLoadingFilter(true); // ローディング画面表示
				switch (selectingTab) {
					case TAB_RECIPE:
						this.setRecipeListJson(0);
						break;
					case TAB_COOK:
						this.setCookListJson(0);
						break;
					case TAB_INGREDIENT:
						this.setIngredientListJson(0);
						break;
				}
			} else if (resultCode == PC_Variables.RES_CODE_OPEN_DONA_SHOP) {
				Intent intent = new Intent(this, DonaShopActivity.class);
				startActivity(intent);
				// This path calls finish directly, so the loading and dialog flags do not block
				// it.
				finish();
			} else {
				toggleLoadingFilter(false); // ローディング画面を閉じる
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 表示しているタブの種類ごとにタイトルの画像を切り替える
	 *
	 * @param selecttab
	 */
	private void setTitleBar(int selecttab) {
		// Also logs an analytics event for the tab each time it runs, including the call from
		// onCreate.
		ImageView titleiv = (ImageView) findViewById(R.id.i_img_title);

		switch (selecttab) {
			case TAB_RECIPE:
				FlurryAgent.logEvent(getString(R.string.f_show_cookrecipe));
				titleiv.setImageResource(R.drawable.title_recipe);
				break;
			case TAB_COOK:
				FlurryAgent.logEvent(getString(R.string.f_show_cookcookeditem));
				titleiv.setImageResource(R.drawable.title_ryouri);
				break;
			case TAB_INGREDIENT:
				FlurryAgent.logEvent(getString(R.string.f_show_cookingredient));
				titleiv.setImageResource(R.drawable.title_syokuzai);
				break;
			case TAB_SKILL:
				FlurryAgent.logEvent(getString(R.string.f_show_cookskill));
				titleiv.setImageResource(R.drawable.title_skill);
				break;
		}
	}

	/**
	 * 選択しているタブが現在何でソートしているかわかるようにボタンの名前を調整
	 *
	 * @param selecttab
	 */
	private void setOrderButtonText(int selecttab) {
		Button orderbtn = (Button) findViewById(R.id.i_btn_recipe_order);

		String orderstr = "";

		// An order value outside the known options leaves the label empty but still shows the
		// button.
		switch (selecttab) {
			case TAB_RECIPE:
				switch (recipe_order) {
					case 1:
						orderstr = getResources().getString(R.string.l_recipe_list_order_btn_1);
						break;
					case 2:
						orderstr = getResources().getString(R.string.l_recipe_list_order_btn_2);
						break;
					case 3:
						orderstr = getResources().getString(R.string.l_recipe_list_order_btn_3);
						break;
					case 4:
						orderstr = getResources().getString(R.string.l_recipe_list_order_btn_4);
						break;
					case 5:
						orderstr = getResources().getString(R.string.l_recipe_list_order_btn_5);
						break;
					case 6:
						orderstr = getResources().getString(R.string.l_recipe_list_order_btn_6);
						break;
					case 7:
						orderstr = getResources().getString(R.string.l_recipe_list_order_btn_7);
						break;
				}
				break;
			case TAB_COOK:
				switch (cook_order) {
					case 1:
						orderstr = getResources().getString(R.string.l_recipe_cook_list_order_btn_1);
						break;
					case 2:
						orderstr = getResources().getString(R.string.l_recipe_cook_list_order_btn_2);
						break;
				}
				break;
			case TAB_INGREDIENT:
				switch (ingredient_order) {
					case 1:
						orderstr = getResources().getString(R.string.l_recipe_ingredient_list_order_btn_1);
						break;
					case 2:
						orderstr = getResources().getString(R.string.l_recipe_ingredient_list_order_btn_2);
						break;
				}
				break;
			case TAB_SKILL:
				orderbtn.setVisibility(Button.GONE);
				return;
		}
		orderbtn.setText(orderstr);
		orderbtn.setVisibility(Button.VISIBLE);
	}

	/**
	 * Handles actions sent back from native code and then passes every action on to the
	 * superclass.
	 */
	@Override
	protected void onRequestUiAction(ALSL_ACTION_ID action, Object... args) {

		switch (action) {
			case ON_DOWNLOAD_COMPLETE:
				DebugManager.printLog("----------- ON_DOWNLOAD_COMPLETE ------------");
				// ON_DOWNLOAD_COMPLETE ends either a details step, which opens the dialog for the
				// current tab, or a list step, which shows the current tab's list; isRecipeInfo
				// decides which.
				if (this.isRecipeInfo) {
					if (selectingTab == TAB_RECIPE) {
						this.showRecipeInfoDialog(this.selectingRecipe);
					} else if (selectingTab == TAB_COOK) {
						this.showFoodDialog(this.selectingRecipe);
					}
					isRecipeInfo = false;
				} else {
					if (selectingTab == TAB_RECIPE) {
						this.showRecipeList();
					} else if (selectingTab == TAB_COOK) {
						this.showCookList();
					} else if (selectingTab == TAB_INGREDIENT) {
						this.showIngredientList();
					} else if (selectingTab == TAB_SKILL) {
						this.showSkillList();
					}
				}
				break;
			case ON_RECIPEINFO_DOWNLOAD_COMPLETE:
				this.onRecipeInfoDownloadComplete();
				break;
			// The native food step has finished, so the caller receives action EAT with the dish's
			// item number, item type and isfood as 1 or 0, and the screen closes.
			case ON_FOOD_INFO_ADAPT_COMPLETE:
				Intent data = new Intent();
				data.putExtra("ba_food_action", FoodAction.EAT);
				data.putExtra("ba_food_isfood", this.selectingDish.isfood ? 1 : 0);
				data.putExtra("ba_food_itemno", this.selectingDish.itemno);
				data.putExtra("ba_food_itemtype", this.selectingDish.itemtype);
				setResult(RESULT_OK, data);
				this.finishRecipeActivity();
				break;
		}
		super.onRequestUiAction(action, args);
	}

	/**
	 * Opens the details dialog for the selected recipe and clears isRecipeInfo, so the next
	 * download signal counts as a list download.
	 */
	private void onRecipeInfoDownloadComplete() {
		if (selectingTab == TAB_RECIPE) {
			this.showRecipeInfoDialog(this.selectingRecipe);
		} else if (selectingTab == TAB_COOK) {
			this.showFoodDialog(this.selectingRecipe);
		}
		isRecipeInfo = false;
	}

	/**
	 * Sizes the header, the close and sort buttons, the title, the status bar, the bottom tabs and
	 * the sort frame as fractions of the screen width, so the layout scales with width alone.
	 */
	private void fitLayout() {
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
		FrameLayout fl = (FrameLayout) findViewById(R.id.i_lay_recipe_header);
		RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) fl.getLayoutParams();
		// At 640 pixels the header is 121 tall and the close button is 72 by 78.
		rllp.height = (int) (x_px * 0.1906);
		fl.setLayoutParams(rllp);

		Button btn = (Button) findViewById(R.id.i_btn_close);
		FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int) (x_px * 0.1125);
		fllp.height = (int) (x_px * 0.1219);
		fllp.setMargins(0, (int) (x_px * 0.0156), (int) (x_px * 0.0297), 0);
		btn.setLayoutParams(fllp);
		Button btn1 = (Button) findViewById(R.id.i_btn_recipe_order);
		FrameLayout.LayoutParams fllp1 = (FrameLayout.LayoutParams) btn1.getLayoutParams();
		fllp1.width = (int) (x_px * 0.2938);
		fllp1.height = (int) (x_px * 0.1);
		fllp1.setMargins((int) (x_px * 0.0281), (int) (x_px * 0.0156), 0, 0);
		btn1.setLayoutParams(fllp1);
		btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 22));
		btn1.setPadding((int) (x_px * 0.025), (int) (x_px * 0.02), (int) (x_px * 0.0425), 0);

		ImageView iv = (ImageView) findViewById(R.id.i_img_title);
		FrameLayout.LayoutParams fllp2 = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp2.width = (int) (x_px * 0.5938);
		fllp2.height = (int) (x_px * 0.1063);
		fllp2.setMargins(0, (int) (x_px * 0.0078), 0, 0);
		iv.setLayoutParams(fllp2);
		View v = findViewById(R.id.i_view_header_margin);
		RelativeLayout.LayoutParams rllp1 = (RelativeLayout.LayoutParams) v.getLayoutParams();
		rllp1.height = (int) (x_px * 0.1103);
		v.setLayoutParams(rllp1);

		FrameLayout fl1 = (FrameLayout) findViewById(R.id.i_lay_recipe_user_status);
		RelativeLayout.LayoutParams rllp2 = (RelativeLayout.LayoutParams) fl1.getLayoutParams();
		rllp2.height = (int) (x_px * 0.17);
		fl1.setLayoutParams(rllp2);

		FrameLayout fl2 = (FrameLayout) findViewById(R.id.i_lay_recipe_user_status_content);
		FrameLayout.LayoutParams fllp3 = (FrameLayout.LayoutParams) fl2.getLayoutParams();
		fllp3.setMargins(0, 0, 0, (int) (x_px * 0.01));
		fl2.setLayoutParams(fllp3);

		FrameLayout fl3 = (FrameLayout) findViewById(R.id.i_lay_cookpoint);
		FrameLayout.LayoutParams fllp4 = (FrameLayout.LayoutParams) fl3.getLayoutParams();
		fllp4.width = (int) (x_px * 0.403);
		fllp4.height = (int) (x_px * 0.1);
		fl3.setLayoutParams(fllp4);

		TextView tv = (TextView) findViewById(R.id.i_txt_recipe_cookpnt);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 24));
		FrameLayout.LayoutParams fllp5 = (FrameLayout.LayoutParams) tv.getLayoutParams();
		fllp5.setMargins(0, 0, (int) (x_px * 0.025), 0);
		tv.setLayoutParams(fllp5);

		TextView tv1 = (TextView) findViewById(R.id.i_txt_recipe_myrecipe_num);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 24));
		FrameLayout.LayoutParams fllp6 = (FrameLayout.LayoutParams) tv1.getLayoutParams();
		fllp6.setMargins(0, 0, (int) (x_px * 0.025), 0);
		tv1.setLayoutParams(fllp6);

		LinearLayout ll = (LinearLayout) findViewById(R.id.i_lay_recipe_bottom_tab);
		RelativeLayout.LayoutParams rllp3 = (RelativeLayout.LayoutParams) ll.getLayoutParams();
		rllp3.height = (int) (x_px * 0.17);
		ll.setLayoutParams(rllp3);

		// Each tab icon is 12.5% of the width, and its height is 85% of that, so 80 by 68 at 640.
		int tab_img_width = (int) (x_px * 0.125);
		int tab_img_height = (int) (tab_img_width * 0.85);
		ImageView iv1 = (ImageView) findViewById(R.id.i_img_recipe_tab_recipe);
		LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) iv1.getLayoutParams();
		lllp.width = tab_img_width;
		lllp.height = tab_img_height;
		iv1.setLayoutParams(lllp);
		TextView tv2 = (TextView) findViewById(R.id.i_txt_recipe_tab_recipe);
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 20));

		ImageView iv2 = (ImageView) findViewById(R.id.i_img_recipe_tab_cooking);
		LinearLayout.LayoutParams lllp1 = (LinearLayout.LayoutParams) iv2.getLayoutParams();
		lllp1.width = tab_img_width;
		lllp1.height = tab_img_height;
		iv2.setLayoutParams(lllp1);
		TextView tv3 = (TextView) findViewById(R.id.i_txt_recipe_tab_cook);
		tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 20));

		ImageView iv3 = (ImageView) findViewById(R.id.i_img_recipe_tab_food);
		LinearLayout.LayoutParams lllp2 = (LinearLayout.LayoutParams) iv3.getLayoutParams();
		lllp2.width = tab_img_width;
		lllp2.height = tab_img_height;
		iv3.setLayoutParams(lllp2);
		TextView tv4 = (TextView) findViewById(R.id.i_txt_recipe_tab_ingredient);
		tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 20));

		ImageView iv4 = (ImageView) findViewById(R.id.i_img_recipe_tab_skill);
		LinearLayout.LayoutParams lllp3 = (LinearLayout.LayoutParams) iv4.getLayoutParams();
		lllp3.width = tab_img_width;
		lllp3.height = tab_img_height;
		iv4.setLayoutParams(lllp3);
		TextView tv5 = (TextView) findViewById(R.id.i_txt_recipe_tab_skill);
		tv5.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 20));

		FrameLayout fl4 = (FrameLayout) findViewById(R.id.i_lay_order);
		FrameLayout.LayoutParams fllp7 = (FrameLayout.LayoutParams) fl4.getLayoutParams();
		// The sort frame is 416 pixels wide with a 73-pixel top margin at 640.
		fllp7.width = (int) (x_px * 0.6503);
		fllp7.setMargins(0, (int) (x_px * 0.1156), 0, 0);
		fl4.setLayoutParams(fllp7);
	}

	private View fitLayoutOptionList(View body) {
		// 横幅640を基準とした倍率
		double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;

		// Each frame piece gets a pixel size drawn for a 640-wide screen, multiplied by mFactorSW.
		// At 1080 pixels the factor is 1.6875, so a 34-pixel corner becomes 57.
		ImageView iv = (ImageView) body.findViewById(R.id.bg_option_lt);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, (int) (25 * mFactorSW), (int) (34 * mFactorSW), (int) (34 * mFactorSW));
		iv = (ImageView) body.findViewById(R.id.bg_option_mt_1);
		LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int) (34 * mFactorSW);
		lllp.topMargin = (int) (25 * mFactorSW);
		iv.setLayoutParams(lllp);
		iv = (ImageView) body.findViewById(R.id.bg_option_sankaku);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (46 * mFactorSW);
		lllp.height = (int) (59 * mFactorSW);
		iv.setLayoutParams(lllp);
		iv = (ImageView) body.findViewById(R.id.bg_option_mt_2);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int) (34 * mFactorSW);
		lllp.topMargin = (int) (25 * mFactorSW);
		iv.setLayoutParams(lllp);
		iv = (ImageView) body.findViewById(R.id.bg_option_rt);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, (int) (25 * mFactorSW), (int) (34 * mFactorSW), (int) (34 * mFactorSW));
		iv = (ImageView) body.findViewById(R.id.bg_option_ml);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (34 * mFactorSW);
		iv.setLayoutParams(lllp);
		iv = (ImageView) body.findViewById(R.id.bg_option_mr);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (34 * mFactorSW);
		iv.setLayoutParams(lllp);
		iv = (ImageView) body.findViewById(R.id.bg_option_lb);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0, (int) (34 * mFactorSW), (int) (46 * mFactorSW));
		iv = (ImageView) body.findViewById(R.id.bg_option_mb);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int) (46 * mFactorSW);
		iv.setLayoutParams(lllp);
		iv = (ImageView) body.findViewById(R.id.bg_option_rb);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0, (int) (34 * mFactorSW), (int) (46 * mFactorSW));

		return body;
	}

	/**
	 * ダイアログが閉じられた時の処理
	 */
	public void dialogClosed() {
		// Clears now_showingdialog, the same reset that handlePopupButtons performs first, so taps
		// and close work again.
		this.now_showingdialog = false;
	}

	/**
	 * Builds a picker with one button per eat count, from 1 up to the smaller of the dishes held
	 * and the dishes needed to fill the stomach, with at most 5, followed by a cancel button. Each
	 * label shows the count and the stomach points it restores.
	 */
	private void showEatCountDialog(DishList row) {
		currentFoodRow = row;
		PocketColonyDirector mdir = PocketColonyDirector.getInstance();
		StomachVo stomach = mdir.getStomach();
		int reducePoint = stomach.getStomachMax() - stomach.getStomach();

		int needCount, itemcount;

		// With less than 2 missing, a single dish is offered, which also covers a gap of 0 or 1.
		if (reducePoint < 2) {
			needCount = 1;
		} else {
			// Rounds the gap up to whole dishes: a gap of 25 with 10 points per dish gives (24 /
			// 10) + 1 = 3.
			needCount = ((reducePoint - 1) / row.stomachpoint) + 1;
		}

		// This takes the smaller of the needed count and the held count, so 3 needed with 8 held
		// offers 3, and 3 needed with 2 held offers 2.
		if (needCount < row.count) {
			// 満腹度を回復させる必要数がアイテム所持数よりも小さい場合は必要数を一回の食事の最大値とする
			itemcount = needCount;
		} else {
			// アイテム数が必要数以下の場合はアイテム数を食事の最大値とする
			itemcount = row.count;
		}
		if (itemcount > 5) {
			// 一度に食べる数は5に制限する
			itemcount = 5;
		}

		String[] buttonnames = new String[itemcount + 1];
		String[] buttontags = new String[itemcount + 1];
		int[] colorArray = new int[itemcount + 1];
		for (int i = 0; i < itemcount; i++) {
			int reduce = stomach.getStomachMax() - stomach.getStomach();
			int recover;

			// Recovery is capped at the gap: with a gap of 25 and 10 points per dish, the buttons
			// read 10, 20 and 25.
			if (reduce <= ((i + 1) * row.stomachpoint)) {
				// 回復量は減っている分を上限とする
				recover = reduce;
			} else {
				recover = (i + 1) * row.stomachpoint;
			}
			buttonnames[i] = getString(R.string.item_food_eat_count, (i + 1), recover);
			// Tags "1" to "5" are parsed back into the eat count in the REQ_CODE_EAT_FOOD_COUNT_SUCCESS branch of
			// handlePopupButtons, and "exit" marks cancel.
			buttontags[i] = String.valueOf(i + 1);
			colorArray[i] = R.drawable.btn_pop_positive_378_x;
		}
		// The last slot is always the cancel button, tagged exit.
		buttonnames[itemcount] = getString(R.string.l_cancel);
		buttontags[itemcount] = "exit";
		colorArray[itemcount] = R.drawable.btn_pop_negative_378_x;
		Bundle data = NotificationVariableDialog.makeBundle(getString(R.string.t_food_eat_count),
				getString(R.string.l_food_eat_count, stomach.getStomach(), stomach.getStomachMax()));
		data.putStringArray("buttonNames", buttonnames);
		data.putStringArray("buttonTags", buttontags);
		data.putIntArray("buttonColors", colorArray);
		data.putInt("userdata", PC_Variables.REQ_CODE_EAT_FOOD_COUNT_SUCCESS);
		// The back key maps to the cancel button, which is the last index.
		data.putInt("backbuttonIndex", buttontags.length - 1);
		// The answer comes back to handlePopupButtons under REQ_CODE_EAT_FOOD_COUNT_SUCCESS.
		showDialog(AbstractCommonDialog.DID_NOTIFICATION_VARIABLE, data);
	}
}
