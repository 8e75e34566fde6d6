// Stand-in for the Google Play services account chooser screen: the user types an account name, which comes back as "authAccount".
package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AccountPickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Choose an account");
        layout.addView(title);
        final EditText name = new EditText(this);
        name.setId(android.R.id.edit);
        name.setHint("Google account (e-mail)");
        layout.addView(name);
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = name.getText().toString().trim();
                if (account.length() == 0) {
                    return;
                }
                Intent result = new Intent();
                // Any typed name comes back with the type com.google, while the real chooser
                // returns only an existing device account with its own type.
                result.putExtra(AccountManager.KEY_ACCOUNT_NAME, account);
                result.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google");
                setResult(RESULT_OK, result);
                finish();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }
}
