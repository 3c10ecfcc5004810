package com.belratro.mobile.android.ess.activities.messages;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.login.LoginScreenActivity;
import com.belratro.mobile.android.ess.constants.LocalBroadcastManagerConstants;
import com.belratro.mobile.android.ess.constants.ServerConstants;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the push notifications for new messages. The data payload carries the message's id
 * under "message" and its source id under "sourceID", plus the title and body to show.
 */
public class FCMHandler extends FirebaseMessagingService {

    private static final String NOTIFICATION_CHANNEL_ID = "messages";

    public static void clearFirebaseNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) notificationManager.cancelAll();
    }

    /**
     * A new token is registered with the server on the next start of the calendar list, because
     * it was acquired after the last registration.
     */
    @Override
    public void onNewToken(String token) {
        ESSPreferences.setFCMTokenAcquired(System.currentTimeMillis());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String messageID = data.get(ServerConstants.Notification_Message_ID_Key);
        String sourceID = data.get(ServerConstants.Notification_SourceID_Key);
        String title = data.get(ServerConstants.Notification_Title_Key);

        // A running calendar list fetches the message and refreshes its badge.
        Intent messageIntent = new Intent(LocalBroadcastManagerConstants.NOTIFY_PARENT_TO_GET_NOTIFICATION_MESSAGE);
        messageIntent.putExtra("messageID", messageID);
        LocalBroadcastManager.getInstance(this).sendBroadcast(messageIntent);

        // Tapping the notification starts the app, which opens the calendar list for the message.
        Intent intent = new Intent(this, LoginScreenActivity.class);
        intent.putExtra("messageID", messageID);
        intent.putExtra("sourceID", sourceID);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int notificationID = messageID != null ? messageID.hashCode() : 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    getString(R.string.fcm_handler_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(title != null ? title : getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(data.get(ServerConstants.Notification_Body_Key))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(notificationID, builder.build());
    }
}
