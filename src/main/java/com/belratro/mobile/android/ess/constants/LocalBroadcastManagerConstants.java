/*
 * Action strings for intents sent through local broadcasts that ask a parent activity to log out,
 * show the login dialog, a message banner or an error message, or fetch a notification message.
 * Receivers must match the exact text, and the last two use a longer prefix than the first three.
 */
package com.belratro.mobile.android.ess.constants;

public class LocalBroadcastManagerConstants {

    public static final String NOTIFY_PARENT_ACTIVITY_TO_LOG_OUT =
            "com.belratro.ess.notifyParentActivityToLogOut";

    public static final String NOTIFY_PARENT_ACTIVITY_TO_SHOW_LOGIN_DIALOG_FRAGMENT =
            "com.belratro.ess.notifyParentActivityToShowLoginDialogFragment";

    public static final String NOTIFY_PARENT_ACTIVITY_TO_SHOW_MESSAGE_BANNER =
            "com.belratro.ess.notifyParentActivityToShowMessageBanner";

    public static final String NOTIFY_PARENT_ACTIVITY_TO_SHOW_ERROR_MESSAGE =
            "com.belratro.mobile.android.ess.notifyParentActivityToShowErrorMessage";

    public static final String NOTIFY_PARENT_TO_GET_NOTIFICATION_MESSAGE =
            "com.belratro.mobile.android.ess.notifyParentToGetNotificationMessage";

}
