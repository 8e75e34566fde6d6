/*
 * Shows a completed quest in two stages. prepare reads the quest message data from the "content"
 * entry of the Bundle and shows a quest-clear title image with the completion message. When the
 * data lists rewards, the first confirm tap calls showReward, which swaps the message for a reward
 * list. The screen scale factor and the model are set in prepare and read by showReward, so
 * prepare must run first.
 */
package jp.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.service.common.CommonMessageM;
import jp.elbeza.minime.utility.LayoutUtil;

public class QuestCompleteDialog extends AbstractQuestDialog {

	private CommonMessageM.CommonMessageData model;
	
	boolean rewardmode = false;
	
	/**
	 * Screen width divided by the 640-pixel design width. At 720 pixels it is 1.125, so the 298×64
	 * clear title becomes 335×72.
	 */
	private double SCR_WIDTH = 0.0;
	
	public QuestCompleteDialog(Context context) {
		super(context);
		DebugManager.printLog("------------ QuestCompleteDialog -----------");
		setContentView(R.layout.pop_quest_description);
		
	}
	
	@Override
	public void prepare(Bundle data) {
		super.prepare(data);
		
		DebugManager.printLog("------------ QuestCompleteDialog prepare -----------");
		
		model = (CommonMessageM.CommonMessageData)data.getSerializable("content");
		
		SCR_WIDTH = PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth / 640.0;
		
		DebugManager.printObject(model, new String[]{"---- model ----"});
		
		fitDialogSize();
		
		
		// The quest description dialog uses the same layout, and its time row is hidden here.
		findViewById(R.id.lay_time).setVisibility(View.GONE);

		
		ImageView statuspic = (ImageView) findViewById(R.id.status_pic);
		statuspic.setVisibility(View.VISIBLE);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, statuspic, 
				(int)(132 * SCR_WIDTH), 
				(int)(250 * SCR_WIDTH), 
				(int)(298 * SCR_WIDTH),
				(int)(64 *  SCR_WIDTH));
		
		statuspic.setBackgroundResource(R.drawable.title_quest_clear);
		
		
		FrameLayout i_srroll_txt_quest_desc = (FrameLayout)findViewById(R.id.i_srroll_txt_quest_desc);
		i_srroll_txt_quest_desc.setVisibility(View.VISIBLE);
		
		ListView i_lay_rewards = ((ListView)findViewById((R.id.i_lay_rewards)));
		i_lay_rewards.setVisibility(View.GONE);
		
		String completeMsg = model.completeMsg;
		completeMsg = replaceColonianName(completeMsg);
		
		((TextView)findViewById(R.id.i_txt_quest_desc)).setText(completeMsg);
		
		Button btn = ((Button)findViewById(R.id.i_btn_confirm));
		
		// With at least one reward, the first confirm tap shows the rewards, and only that tap
		// applies registerButtons and setBackbuttonRefButton. With a null or empty list, both are
		// applied at once.
		if(model.rewardList != null && model.rewardList.length > 0)
		{
			btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					showReward();
					
					registerButtons(R.id.i_btn_confirm);
					setBackbuttonRefButton(R.id.i_btn_confirm);
				}});
		} else {
			registerButtons(R.id.i_btn_confirm);
			setBackbuttonRefButton(R.id.i_btn_confirm);
		}
	}

	private void showReward() {
		DebugManager.printLog("------------ QuestCompleteDialog showReward -----------");
		ImageView statuspic = (ImageView) findViewById(R.id.status_pic);
		statuspic.setVisibility(View.VISIBLE);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, statuspic, 
				(int)(189 * SCR_WIDTH), 
				(int)(266 * SCR_WIDTH), 
				(int)(166 * SCR_WIDTH),
				(int)(34 *  SCR_WIDTH));
		// The title image is moved, resized and replaced by the reward heading, using the same
		// scale factor as the clear title.
		statuspic.setBackgroundResource(R.drawable.title_quest_gohobi);
		
		
		findViewById(R.id.i_srroll_txt_quest_desc).setVisibility(View.GONE);
		
		ListView i_lay_rewards = ((ListView)findViewById((R.id.i_lay_rewards)));
		// A new adapter is built from the model's rewardList each time showReward runs.
		i_lay_rewards.setAdapter(new QuestRewardAdapter(getContext(), model.rewardList));
		
		i_lay_rewards.setVisibility(View.VISIBLE);
		
	}

}
