// Stand-in for the Facebook SDK 3.x com.facebook.widget.WebDialog (the app-requests dialog): no network. A plain
// dialog shows the request message; Send completes with a request id made here, Cancel and Back with none.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.concurrent.atomic.AtomicLong;

public class WebDialog extends AlertDialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private static final AtomicLong requestIds = new AtomicLong(System.currentTimeMillis());

    WebDialog(Context context, Bundle params, final OnCompleteListener listener) {
        super(context);
        setTitle("Facebook");
        setMessage(params == null ? null : params.getString("message"));
        setButton(BUTTON_POSITIVE, "Send", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle values = new Bundle();
                // Ids count up from the class-loading time in milliseconds, so each Send gives a
                // new one.
                values.putString("request", String.valueOf(requestIds.incrementAndGet()));
                if (listener != null) listener.onComplete(values, null);
            }
        });
        setButton(BUTTON_NEGATIVE, "Cancel", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onComplete(new Bundle(), null);
            }
        });
        // Back completes like Cancel, with an empty bundle and no error; the SDK's dialog reports
        // a FacebookOperationCanceledException when closed this way.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) listener.onComplete(new Bundle(), null);
            }
        });
    }

    public static class RequestsDialogBuilder {
        private final Context context;
        private final Bundle params;
        private OnCompleteListener listener;

        public RequestsDialogBuilder(Context context, Session session, Bundle params) {
            if (session == null || !session.isOpened())
                throw new FacebookException("Attempted to use a Session that was not open.");
            this.context = context;
            this.params = params;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, params, listener);
        }
    }
}
