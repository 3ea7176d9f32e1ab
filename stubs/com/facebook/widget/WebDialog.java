// Stand-in for the Facebook Android SDK 3.x's WebDialog, which no registry serves here. There is no
// Facebook web page to show, so the dialog shows the message it was given ("message" in its
// parameters) and sends nothing.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.Session;

public class WebDialog extends Dialog {

    WebDialog(Context context, Bundle parameters) {
        super(context);
        TextView message = new TextView(context);
        message.setPadding(24, 24, 24, 24);
        message.setText(parameters == null ? null : parameters.getString("message"));
        setContentView(message);
    }

    public static class RequestsDialogBuilder {
        private final Context context;
        private final Bundle parameters;

        /**
         * The session is ignored, and this builder has no setOnCompleteListener, unlike the SDK's.
         */
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
            this.parameters = parameters;
        }

        public WebDialog build() {
            return new WebDialog(context, parameters);
        }
    }
}
