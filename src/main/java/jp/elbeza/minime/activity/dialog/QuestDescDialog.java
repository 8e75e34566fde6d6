/*
 * Shows a quest's start message and its deadline, using the quest description layout. The confirm
 * button is wired once in the constructor, and prepare fills the text from the Bundle's "content"
 * data.
 */
package jp.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import jp.elbeza.minime.R;
import jp.elbeza.minime.service.common.CommonMessageM;

public class QuestDescDialog extends AbstractQuestDialog{

	private CommonMessageM.CommonMessageData model;
	
	public QuestDescDialog(Context context) {
		super(context);
		setContentView(R.layout.pop_quest_description);
		
		registerButtons(R.id.i_btn_confirm);
		setBackbuttonRefButton(R.id.i_btn_confirm);
		
	}
	
	@Override
	public void prepare(Bundle data) {
		// A null Bundle leaves the dialog unchanged and does not call super.prepare.
		if(data != null)
		{
			super.prepare(data);
			
			model = (CommonMessageM.CommonMessageData)data.getSerializable("content");
			
			fitDialogSize();
			// The start message is read from questInfo, while the end time below comes from the
			// model read from the Bundle.
			String startMsg = questInfo.startMsg;
			startMsg = replaceColonianName(startMsg);
			((TextView)findViewById(R.id.i_txt_quest_desc)).setText(startMsg);
			
			Long endtime = model.endtime;
			// The time row is shown in both branches. A positive end time is formatted with the
			// f_date_till_2 pattern, and zero or a negative value shows the no-limit text instead.
			if(endtime > 0){
				findViewById(R.id.lay_time).setVisibility(View.VISIBLE);
				findViewById(R.id.time_cover).setVisibility(View.VISIBLE);
				findViewById(R.id.i_txt_time_till).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.i_txt_time_till)).setText(
						DateFormat.format(getString(R.string.f_date_till_2),endtime.longValue()));
			}else{
				findViewById(R.id.lay_time).setVisibility(View.VISIBLE);
				findViewById(R.id.time_cover).setVisibility(View.VISIBLE);
				findViewById(R.id.i_txt_time_till).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.i_txt_time_till)).setText(getContext().getString(R.string.l_quest_no_limit));
			}
			
		}
	}
	
}
