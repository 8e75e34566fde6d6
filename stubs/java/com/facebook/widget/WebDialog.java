// Stand-in for the Facebook SDK 3.x WebDialog: the app-request dialog as a plain Send/Cancel dialog, no web page.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class RequestsDialogBuilder {
        private final Context context;
        private final Bundle parameters;
        private OnCompleteListener listener;

        /**
         * The session is ignored here, while the SDK builder takes its access token for the
         * request.
         */
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
            this.parameters = parameters;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, parameters, listener);
        }
    }

    private static int requestCount;
    private final OnCompleteListener listener;
    private boolean completed;

    private WebDialog(Context context, final Bundle parameters, OnCompleteListener listener) {
        super(context);
        this.listener = listener;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(context);
        message.setText(parameters.getString("message"));
        layout.addView(message);
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle values = new Bundle();
                // This is a running count kept for this process, not a request id from the Graph
                // server as in the SDK.
                values.putString("request", String.valueOf(++requestCount));
                String to = parameters.getString("to");
                String[] ids = TextUtils.isEmpty(to) ? new String[0] : to.split(",");
                for (int i = 0; i < ids.length; i++) {
                    values.putString("to[" + i + "]", ids[i]);
                }
                complete(values, null);
            }
        });
        layout.addView(send);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        layout.addView(cancel);
        setContentView(layout);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                complete(null, new FacebookOperationCanceledException("User canceled request"));
            }
        });
    }

    private void complete(Bundle values, FacebookException error) {
        if (completed) {
            return;
        }
        completed = true;
        dismiss();
        if (listener != null) {
            listener.onComplete(values, error);
        }
    }
}
