/*
 * Cancels a posted notification by its id through the system notification service, and does
 * nothing if that service is unavailable.
 */
package com.belratro.mobile.android.ess.utils;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtils {

    public static void cancelNotification(Context context, int notificationIdentifier)
    {
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotifyMgr != null) mNotifyMgr.cancel(notificationIdentifier);
    }
}
