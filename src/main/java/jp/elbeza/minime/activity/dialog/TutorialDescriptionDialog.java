/*
 * Shows a tutorial's start message in the quest description layout, with a single confirm button
 * that back also triggers. prepare() sizes the dialog, runs the quest start message through
 * replaceColonianName, and puts the result in the description view.
 */
package jp.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import jp.elbeza.minime.R;

/**
 * チュートリアル説明用のポップアップダイアログ。<br>
 *
 */
public class TutorialDescriptionDialog extends AbstractQuestDialog {
	/** タイトル文字列用キー。 */
	public static final String TITLE = "title";	
	/** 説明文字列用キー。 */
	public static final String DESCRIPTION = "desciption";
	/** npcid */
	public static final String NPC_ID = "npcid";
	/** NPC名 */
	public static final String NPC_NAME = "npcname";
	
	/** コンストラクタ。 */
	public TutorialDescriptionDialog(Context context) {
		super(context);
		setContentView(R.layout.pop_quest_description);
		registerButtons(R.id.i_btn_confirm);
		setBackbuttonRefButton(R.id.i_btn_confirm);
				
	}
	
	
	
	
	@Override
	public void prepare(Bundle data){
		super.prepare(data);
		
		fitDialogSize();
		
		//情報を設定する
		String startMsg = replaceColonianName(questInfo.startMsg);					
		((TextView)findViewById(R.id.i_txt_quest_desc)).setText(startMsg);

		
		
	}
}
