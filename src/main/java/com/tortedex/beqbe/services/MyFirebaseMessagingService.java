package com.tortedex.beqbe.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.controllers.ConversationsController;
import com.tortedex.beqbe.model.Conversation;
import com.tortedex.beqbe.model.Conversations;
import com.tortedex.beqbe.model.Message;
import com.tortedex.beqbe.views.ConversationsActivity;

/**
 * Receives pushed direct messages; the data payload holds the message's fields as the server
 * sends them (id, sender_id, text, date). While the sender's chat ("open_conv") is on screen, or
 * the conversation list ("is_in_conv_list") is and holds a row for the sender, the message goes to
 * it as a NEW_MESSAGE_RECEIVED broadcast; otherwise a notification opens the conversation list.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String ACTION_NEW_MESSAGE_RECEIVED = "com.tortedex.beqbe.services.action.NEW_MESSAGE_RECEIVED";
    private static final String CHANNEL_ID = "messages";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Gson gson = new Gson();
        Message msg = gson.fromJson(gson.toJsonTree(remoteMessage.getData()), Message.class);

        SharedPreferences sp = getSharedPreferences("MyApp_Settings", Context.MODE_PRIVATE);
        // The list only updates a row it holds: a first message from someone is notified.
        boolean listed = false;
        Conversations convs = sp.getBoolean("is_in_conv_list", false)
                ? ConversationsController.getInstance(this).getConversations() : null;
        if (convs != null) {
            for (Conversation c : convs) listed |= c.conversator != null && c.conversator.user_id == msg.sender_id;
        }
        if (sp.getInt("open_conv", -1) == msg.sender_id || listed) {
            Intent in = new Intent(ACTION_NEW_MESSAGE_RECEIVED);
            in.putExtra("message", msg);
            LocalBroadcastManager.getInstance(this).sendBroadcast(in);
        } else {
            showNotification(msg);
        }
    }

    private void showNotification(Message msg) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.joy_messages), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent open = new Intent(this, ConversationsActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pending = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.joy_messages))
                .setContentText(msg.text)
                .setAutoCancel(true)
                .setContentIntent(pending);
        // One notification per sender: a newer message replaces the older one.
        manager.notify(msg.sender_id, builder.build());
    }
}
