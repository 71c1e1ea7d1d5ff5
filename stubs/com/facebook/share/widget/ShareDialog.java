// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog: no network and no dialog. show() posts the
// link on the feed of the account set with FacebookSdk.setAccount (onSuccess with the post id), or is cancelled
// when none is set (onCancel). The result arrives later on the main thread through the registered CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    public static final int REQUEST_CODE = 0xface + 2;
    private static final String POST_ID = "com.facebook.platform.extra.POST_ID";

    private final Activity activity;
    private CallbackManager callbackManager;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Links are the content this stand-in shares. */
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager = manager;
        manager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String postId = data == null ? null : data.getStringExtra(POST_ID);
                if (resultCode == Activity.RESULT_OK && postId != null) callback.onSuccess(new Sharer.Result(postId));
                else callback.onCancel();
            }
        });
    }

    public void show(final ShareLinkContent content) {
        FacebookSdk.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) return;
                String postId = FacebookSdk.publish(content);
                if (callbackManager != null) {
                    callbackManager.onActivityResult(REQUEST_CODE,
                            postId != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                            new Intent().putExtra(POST_ID, postId));
                }
            }
        });
    }
}
