package jp.elbeza.minime.activity.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.elbeza.minime.R;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.utility.Util;

/**
 * Inquiry dialog: one button per inquiry category, and cancel. From the settings a category opens
 * the inquiry mail with the player's account data. From the login screens ("fromLogin") the
 * button only goes to the listener, which builds the login inquiry mail.
 */
public class MailInfoDialog extends AbstractCommonDialog {

	public static final String DATA_KEY_B_FROM_LOGIN = "fromLogin";

	private static final int[] CATEGORIES = {
		R.string.cm2, R.string.cm3, R.string.cm4, R.string.cm5, R.string.cm6,
		R.string.cm7, R.string.cm8, R.string.cm9, R.string.cm10
	};

	private boolean fromLogin = false;

	public MailInfoDialog(Context context) {
		super(context);
		setContentView(R.layout.pop_mail);

		LinearLayout categories = (LinearLayout) findViewById(R.id.i_lay_mail_category);
		for (int resId : CATEGORIES) {
			Button button = new Button(context);
			button.setText(resId);
			button.setOnClickListener(categoryClicker);
			categories.addView(button, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		registerButtons(R.id.l_cancel);
		setBackbuttonRefButton(R.id.l_cancel);
	}

	@Override
	public void prepare(Bundle data) {
		super.prepare(data);
		if (data != null) {
			fromLogin = data.getBoolean(DATA_KEY_B_FROM_LOGIN);
		}
	}

	private View.OnClickListener categoryClicker = new View.OnClickListener() {
		public void onClick(View v) {
			if (!fromLogin) {
				// The login id is the mail address of a mail account, else a Facebook or Google id.
				String loginid = PocketColonyDirector.getInstance().getLoginid();
				boolean isMail = loginid != null && loginid.contains("@");
				Intent mail = Util.getSettingInquiryMailIntent(isMail ? loginid : "",
						((Button) v).getText().toString(), !isMail && !TextUtils.isEmpty(loginid));
				getContext().startActivity(mail);
			}
			clickListener.onClick(v);
		}
	};
}
