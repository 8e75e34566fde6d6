/*
 * Base for quest dialogs: prepare reads the CommonMessageData that makeBundle stored under
 * "content" and shows the NPC and quest names. onAttachedToWindow then uses that data to build a
 * fresh RmpManager and set the NPC image, and onDetachedFromWindow releases the manager, so
 * prepare has to run before the window is attached. fitDialogSize and fitLayout place every view
 * by multiplying positions from a 640-pixel-wide design by screenWidth/640. QuestRewardAdapter
 * draws one row per reward and picks either a cached image path or a bundled icon from the
 * reward's type letter.
 */
package jp.elbeza.minime.activity.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.common.CommonMessageM.CommonMessageData;
import jp.elbeza.minime.service.common.CommonMessageM.CommonMessageData.QuestReward;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.RmpManager;
import jp.elbeza.minime.view.ItemThumbView;
import jp.elbeza.minime.view.RecyclableButton;

/**
 * @class AbstractQuestDialog
 * @brief クエストダイアログのベースとなるクラス
 * 
 *        クエスト情報を引数に持ち、 クエスト部分のレイアウトを自動で設定する。 各クエストダイアログはこれを継承すること。
 * 
 */
public class AbstractQuestDialog extends AbstractCommonDialog {

	/**
	 * The bundle must be non-null and hold a CommonMessageData under "content", as written by
	 * makeBundle; otherwise questInfo is null and the two setText calls below throw.
	 */
	@Override
	public void prepare(Bundle savedInstanceState) {
		super.prepare(savedInstanceState);

		questInfo = (CommonMessageData) savedInstanceState.get("content");

		((TextView)findViewById(R.id.i_txt_npc_name)).setText(questInfo.npcname);
		((TextView)findViewById(R.id.i_txt_quest_name)).setText(questInfo.title);
	}

	/**
	 * Runs on every attach and rebuilds all image bindings from questInfo.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		RecyclableButton btn = (RecyclableButton) findViewById(R.id.i_btn_confirm);
		btn.setBackground(0, R.drawable.btn_quest_ok,
						R.drawable.btn_quest_ok, 0);

		// Any manager left from an earlier attach is cleared before it is replaced, so its bitmaps
		// are not kept by an unreachable object.
		if (rmpManager != null) {
			rmpManager.clear();
			rmpManager = null;
		}
		rmpManager = new RmpManager(context, getWindow());
		rmpManager.addSrcBitmap(R.id.time_cover, R.drawable.icn_watch);

		rmpManager.addBackgroundBitmap(R.id.i_lay_pop_quest, R.drawable.popup_quest);

		// npcid is added to a fixed offset and looked up as a resource name. If the name has the
		// "ico_npc_rect_" prefix, the bundled drawable is used. Otherwise the NPC thumbnail is
		// loaded from the local cache.
		if (ResourcesUtil.isNpcRectIcon(getOwnerActivity().getResources(), questInfo.npcid+R.drawable.ico_npc_rect_00)) {
			rmpManager.addSrcBitmap(R.id.i_img_npc, questInfo.npcid+R.drawable.ico_npc_rect_00);
		} else {
			ImageView thumbView = (ImageView)findViewById(R.id.i_img_npc);
			// For NPCs without a bundled rect icon, the thumbnail file path is built from npcid
			// and filled into the same ImageView from the local cache.
			cacheManager.findFromLocal(PC_ItemFolderPolicy.getNpcThumbnailPathWithFileName(questInfo.npcid), thumbView, false);
		}

	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Nulling the field lets the next attach see that nothing is left to clear.
		if (rmpManager != null) {
			rmpManager.clear();
			rmpManager = null;
		}
	}

	public static final String DATA_KEY_S_BUTTON_NAME = "buttonname";

	public static final String DATA_KEY_L_END_TIME = "endtime";



	/**
	 * Stores questinfo under "content", the key prepare reads; a null questinfo yields an empty
	 * bundle, which prepare cannot use.
	 */
	public static Bundle makeBundle(CommonMessageData questinfo) {
		Bundle args = new Bundle();
		if (questinfo != null) {
			args.putSerializable("content", questinfo);
		}

		return args;
	}

	/**
	 * Adds to the caller's bundle and returns that same object; null args returns null, and null
	 * questinfo leaves args unchanged.
	 */
	public static Bundle makeBundle(Bundle args, CommonMessageData questinfo) {
		if (args != null) {
			if (questinfo != null) {
				args.putSerializable("content", questinfo);
			}
		}

		return args;
	}

	/**
	 * @param msg
	 *            任意の文字列
	 * @return 文字列内の"(COLONIAN_NAME)"を自分のニックネームに置き換えた結果を返す。
	 * 
	 *         msgがnullのとき、またはニックネームが取得できないときはmsgをそのまま返す
	 * 
	 */

	public String replaceColonianName(String msg) {
		// Each literal "(COLONIAN_NAME)" is matched, because the regex escapes the parentheses.
		if ((msg == null) || (PocketColonyDirector.getInstance() == null)
				|| (PocketColonyDirector.getInstance().getMyUserProfile() == null)
				|| (PocketColonyDirector.getInstance().getMyUserProfile().nickname==null)
				) {
			return msg;
		}

		// quoteReplacement keeps a "$" or "\" in a nickname literal; without it replaceAll would
		// read "$1" in a name as a group reference and throw.
		return msg.replaceAll("\\(COLONIAN_NAME\\)",
				java.util.regex.Matcher.quoteReplacement(PocketColonyDirector.getInstance().getMyUserProfile().nickname));

	}

	/**
	 * 
	 *             クエスト報酬一覧のアダプタ
	 * 
	 */
	protected class QuestRewardAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private QuestReward[] rewardList;

		/**
		 * Keeps the caller's array as given; a null array gives an empty list.
		 */
		public QuestRewardAdapter(Context context, QuestReward[] rewardList) {
			inflater = LayoutInflater.from(context);
			this.rewardList = rewardList;
		}

		@Override
		public int getCount() {
			return rewardList == null ? 0 : rewardList.length;
		}

		@Override
		public Object getItem(int position) {
			// Positions outside the array throw, as with any array index.
			return rewardList == null ? null : rewardList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row is inflated and scaled by fitLayout only once; recycled rows keep that
		 * scaling. The image, icon overlay and both texts are set again on every call, so nothing
		 * from the previous reward stays.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.itm_quest_reward, null);

				fitLayout(convertView);
			}
			QuestReward reward = rewardList[position];

			DebugManager.printLog(" type = "+reward.type);

			String path = null, valueStr = null;

			// The file name joins the item number and type with "_", e.g. itemNo 12 and itemType 3
			// give "12_3".
			String fname = reward.itemNo+"_"+reward.itemType;

			int resourceid = 0;

			ItemThumbView questImage = (ItemThumbView) convertView
					.findViewById(R.id.ivmedal);
			// F, R, P, A, M and G set an image path. D, S and C set a bundled icon and their own
			// count text instead. Any other letter leaves both unset, so the row shows the blank
			// thumbnail and "×value".
			if (reward.type.equals("F") || reward.type.equals("R")) {
				path = PC_ItemFolderPolicy.objectImagePathWithName(reward.itemNo,reward.itemType);
			} else if (reward.type.equals("P")) { // 惑星
				path = PC_ItemFolderPolicy.planetImagePathWithName(fname);
			} else if (reward.type.equals("A")) {
				path = PC_ItemFolderPolicy.itemImagePathWithName(fname);
			} else if (reward.type.equals("D")) { // ドナFIXME:定数
				// The count text is the value followed by the item name, replacing the default "×"
				// form.
				valueStr = reward.value + reward.itemName;
				resourceid = (R.drawable.ico_reward_dona);
			} else if (reward.type.equals("S")) { // 満腹度FIXME:定数
				// The empty string keeps the default "×value" text from being shown.
				valueStr = "";
				resourceid = (R.drawable.ico_reward_manpuku);
			} else if (reward.type.equals("M")) { // メダルFIXME:定数
				path = PC_ItemFolderPolicy.questMedalImageWithId(""+reward.rule1);
			} else if (reward.type.equals("G")) { // ガシャ券FIXME:定数
				path = PC_ItemFolderPolicy.questGachaTicketImageWithId(reward.itemNo);
			} else if (reward.type.equals("C")) { // COOKポイントFIXME:定数
				valueStr = getString(R.string.l_quset_receive_cook_point,reward.rule2);
				resourceid = (R.drawable.ico_reward_cookpt);
			}

			// サムネイル
			double x_rate = PC_Variables.getDisplayMetrics(null).screenWidth / 640f; // 幅640を基準として比率設定
			if (path != null) {
				cacheManager.findFromLocal(path, questImage.getThumbImageView(), true, true, 0, 0);
			} else {
				// When no path was chosen, a fixed blank image is loaded so the recycled view does
				// not show the previous reward.
				cacheManager.findFromLocal( "blank_item_thumb", questImage.getThumbImageView(), true, true, 0, 0);// FIXME:ブランク画像決め打ち
			}

			questImage.setSize((int) (100 * x_rate), (int) (88 * x_rate));

			// The icon overlay appears only for icon-type rewards. Otherwise it is reset to 0 with
			// zero size, because a recycled row may still carry one.
			if (path == null && resourceid > 0) {
				questImage.setResourceSize((int) (71 * x_rate), (int) (71 * x_rate));
				questImage.setResourceView(resourceid);
			} else {
				questImage.setResourceView(0);
				questImage.setResourceSize(0, 0);
			}

			TextView tv = (TextView) convertView.findViewById(R.id.i_txt_main_todo);
			tv.setText(reward.itemName);
			tv = (TextView) convertView.findViewById(R.id.i_txt_count);
			// This is the default count text, e.g. value 3 gives "×3".
			if (valueStr == null) {
				valueStr = "×" + reward.value;
			}

			tv.setText(valueStr);

			return convertView;
		}

	}

	/**
	 * Set in prepare and read in onAttachedToWindow; it is protected so subclasses can read it.
	 */
	protected CommonMessageData questInfo;

	/**
	 * Holds screenWidth/640, recomputed at the start of fitDialogSize and fitLayout. The view and
	 * LayoutParams fields below are scratch slots that both methods overwrite.
	 */
	private double SCR_WIDTH = 0;

	private FrameLayout fl;
	private Button btn;
	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams fllp;
	private RelativeLayout.LayoutParams rllp;
	private LinearLayout ll;
	private ImageView iv;
	private TextView tv;
	private RelativeLayout rl;



    /**
     * フォントレート
     */
	public static final double FONT_RATE = 1.0;

	/*クエスト用レイアウトの調整*/
	public void fitDialogSize() {

		// Each number below is in 640-wide design pixels. For example, at 720 pixels the factor is
		// 1.125, so the dialog frame becomes 639×859 after truncation. The views must already
		// exist, since each one is fetched by id.
		SCR_WIDTH = PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth / 640.0;

		fl = (FrameLayout) findViewById(R.id.i_lay_pop_quest);
		LayoutParams lp = fl.getLayoutParams();
		lp.width = (int)(568 * SCR_WIDTH);
		lp.height = (int)(764 * SCR_WIDTH);
		fl.setLayoutParams(lp);

		iv = (ImageView) findViewById(R.id.i_img_npc);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int)(136 * SCR_WIDTH);
		fllp.height = (int)(136 * SCR_WIDTH);
		fllp.leftMargin = (int)(44 * SCR_WIDTH);
		fllp.topMargin = (int)(114 * SCR_WIDTH);
		iv.setLayoutParams(fllp);

		tv = (TextView) findViewById(R.id.i_txt_npc_name);
		fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();
		fllp.width = (int)(261 * SCR_WIDTH);
		fllp.height = (int)(38 * SCR_WIDTH);
		fllp.leftMargin = (int)(212 * SCR_WIDTH);
		fllp.topMargin = (int)(116 * SCR_WIDTH);
		tv.setLayoutParams(fllp);
		// Text sizes are set in raw pixels so they scale with the layout factor, not with display
		// density.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * SCR_WIDTH * FONT_RATE));

		tv = (TextView) findViewById(R.id.i_txt_quest_name);
		fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();
		fllp.width = (int)(328 * SCR_WIDTH);
		fllp.height = (int)(90 * SCR_WIDTH);
		fllp.leftMargin = (int)(194 * SCR_WIDTH);
		fllp.topMargin = (int)(165 * SCR_WIDTH);
		tv.setLayoutParams(fllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * SCR_WIDTH * FONT_RATE));

		rl = (RelativeLayout) findViewById(R.id.lay_time);
		fllp = (FrameLayout.LayoutParams) rl.getLayoutParams();
		fllp.width = (int)(478 * SCR_WIDTH);
		fllp.height = (int)(42 * SCR_WIDTH);
		fllp.leftMargin = (int)(45 * SCR_WIDTH);
		fllp.topMargin = (int)(263 * SCR_WIDTH);
		rl.setLayoutParams(fllp);

		iv = (ImageView) findViewById(R.id.time_cover);
		rllp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		rllp.width = (int)(24 * SCR_WIDTH);
		rllp.height = (int)(24 * SCR_WIDTH);
		rllp.rightMargin = (int)(15 * SCR_WIDTH);
		iv.setLayoutParams(rllp);
		tv = (TextView) findViewById(R.id.i_txt_time_till);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * SCR_WIDTH * FONT_RATE));

		// The description scroll area and the reward list below get the same rectangle, so they
		// occupy the same place in the frame.
		ScrollView sv = (ScrollView) findViewById(R.id.i_srroll_txt_quest_desc);
		fllp = (FrameLayout.LayoutParams) sv.getLayoutParams();
		fllp.width = (int)(473 * SCR_WIDTH);
		fllp.height = (int)(286 * SCR_WIDTH);
		fllp.leftMargin = (int)(48 * SCR_WIDTH);
		fllp.topMargin = (int)(317 * SCR_WIDTH);
		sv.setLayoutParams(fllp);
		int padding = (int) (1.0 * SCR_WIDTH);
		sv.setPadding(padding, padding, padding, padding);

		tv = (TextView) findViewById(R.id.i_txt_quest_desc);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * SCR_WIDTH * FONT_RATE));
		tv.setPadding((int)(5 * SCR_WIDTH), (int)(3 * SCR_WIDTH), (int)(5 * SCR_WIDTH), (int)(3 * SCR_WIDTH));

		ListView lv = (ListView) findViewById(R.id.i_lay_rewards);
		fllp = (FrameLayout.LayoutParams) lv.getLayoutParams();
		fllp.width = (int)(473 * SCR_WIDTH);
		fllp.height = (int)(286 * SCR_WIDTH);
		fllp.leftMargin = (int)(48 * SCR_WIDTH);
		fllp.topMargin = (int)(317 * SCR_WIDTH);
		lv.setLayoutParams(fllp);
		// A transparent selector means tapped reward rows show no highlight.
		lv.setSelector(new ColorDrawable(0));
		lv.setDivider(context.getResources().getDrawable(R.drawable.divider_pop_quest_line));
		lv.setDividerHeight((int)(4 * SCR_WIDTH));

		btn = (Button)findViewById(R.id.i_btn_confirm);
		fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
		fllp.width = (int) (238 * SCR_WIDTH);
		fllp.height = (int) (94 * SCR_WIDTH);
		fllp.leftMargin = (int) (164 * SCR_WIDTH);
		fllp.topMargin = (int) (620 * SCR_WIDTH);
		btn.setLayoutParams(fllp);
	}

	/**
	 * Scales one freshly inflated reward row. getView calls it only for new rows, and it writes
	 * into the same scratch fields as fitDialogSize.
	 */
	private void fitLayout(View view) {

		SCR_WIDTH = PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth / 640.0;

		ll = (LinearLayout)view.findViewById(R.id.i_lay_itm_quest_reward);
		fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
		// The 100-unit row height matches the 100-by-88 thumbnail that getView sets.
		fllp.height = (int) (100 * SCR_WIDTH);
		ll.setLayoutParams(fllp);
		ItemThumbView itv = (ItemThumbView)view.findViewById(R.id.ivmedal);
		lllp = (LinearLayout.LayoutParams) itv.getLayoutParams();
		lllp.leftMargin = (int) (13 * SCR_WIDTH);
		itv.setLayoutParams(lllp);
		tv = (TextView)view.findViewById(R.id.i_txt_main_todo);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * SCR_WIDTH * FONT_RATE));
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.leftMargin = (int) (23 * SCR_WIDTH);
		tv.setLayoutParams(lllp);
		tv = (TextView)view.findViewById(R.id.i_txt_count);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * 1 * FONT_RATE));
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.rightMargin = (int) (14 * SCR_WIDTH);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * SCR_WIDTH * FONT_RATE));

	}

	/**
	 * Only logs, then defers to the superclass.
	 */
	@Override
	public void finalize() {
		DebugManager.printLog("----- AbstractQuestDialog finalize ------");
		super.finalize();
	}

    /**
     * Used to build the RmpManager and to load the list divider drawable.
     */
    private Context context;

    /**
     * Exists only while the window is attached; it is created on attach and cleared on detach.
     */
    private RmpManager rmpManager = null;

    public AbstractQuestDialog(Context context) {
        super(context);

        this.context = context;
    }


}
