/*
 * Base activity that the app's screens extend to share dialogs, screen measurements and background
 * checks. onResume registers four local broadcast receivers (error message, re-login dialog,
 * connection banner, forced logout) and onPause unregisters them, so only the resumed activity
 * reacts to these broadcasts. On screens other than the login screen, onPostResume checks for app
 * updates and starts a Timer that runs PeriodicTasks once a minute, and onPause cancels that
 * Timer. PeriodicTasks validates the installation URL, then either shows an update dialog or pings
 * for warnings and pings or registers the device. The progress dialog shares one Handler with a
 * delayed timeout runnable that dismisses the dialog and shows a generic error toast.
 */
package com.belratro.mobile.android.ess.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.login.LoginDialogFragment;
import com.belratro.mobile.android.ess.activities.login.LoginScreenActivity;
import com.belratro.mobile.android.ess.controls.OrganizationalUnitPickerDialogFragment;
import com.belratro.mobile.android.ess.datamodel.ESSDatabaseManager;
import com.belratro.mobile.android.ess.managers.DeviceRegistrationManager;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.ValidateApiUrlTask;
import com.belratro.mobile.android.ess.requests.responseobjects.PingForWarningsResponse;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.belratro.mobile.android.ess.utils.ExternalUtils;
import com.belratro.mobile.android.ess.utils.LogOutManager;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.sql.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class ESSParentActivity extends AppCompatActivity {

    /**
     * Multiplied by 1000 in showProgressDialog, so 30 seconds becomes a 30000 ms delay before the
     * timeout runnable fires.
     */
    private static final int PROGRESS_DIALOG_TIMEOUT_IN_SECONDS = 30;
    /**
     * Period of the warnings Timer: 1000 * 60 * 1 = 60000 ms between PeriodicTasks runs.
     */
    private static final int WARNING_TIMER_STEP_IN_MINUTES = 1;

    /**
     * Created once in onCreate and reused for every load; showProgressDialog calls show only when
     * it is not already showing.
     */
    private ProgressDialog loadingProgressDialog;
    /**
     * Holds only the most recent dialog from showErrorMessage, so hideErrorMessage can dismiss
     * that one; each new call replaces the reference.
     */
    private AlertDialog errorAlertDialog;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the activity, so the
     * timeout runnable is posted back to that thread.
     */
    private Handler genericErrorToastHandler = new Handler();
    /**
     * Only the latest timeout runnable is kept; removeCallbacks with it cancels that pending
     * timeout and no earlier one.
     */
    private Runnable genericErrorToastRunnable;
    /**
     * Reused as the out-parameter of Display.getSize by both screen-size getters.
     */
    private Point size;

    /**
     * 40% of the usable height, e.g. (1920 - 72) * 0.4 = 739.2, cast to 739 px.
     */
    private int halfScreenFragmentAnimationShift;

    /**
     * A new Timer is made on each onPostResume of a non-login screen; onPause cancels it.
     */
    private Timer warningsTimer;

    /**
     * Keeps showMessageBanner from stacking banners: the no-connection banner is shown only while
     * this is false, and the back-online banner only while it is true.
     */
    private boolean mIsNoConnectionMessageBannerDisplayed = false;

    /**
     * Non-null while a re-login dialog is up; it blocks a second dialog and makes logUserOut
     * ignore its broadcast. The dismiss listener sets it back to null.
     */
    private LoginDialogFragment loginDialogFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the database so that subsequent database access succeeds.
        ESSDatabaseManager.init(this);

        // Must exist before any showProgressDialog or hideProgressDialog call dereferences it.
        loadingProgressDialog = new ProgressDialog(this);
        size = new Point();
        // size must be created on the line above, because getScreenHeight fills it here; the shift
        // uses the screen height without the status bar.
        halfScreenFragmentAnimationShift = (int) ((getScreenHeight() - getStatusBarHeight()) * .4f);
    }

    /**
     * Runs on the Timer's own thread once a minute. It does nothing when the user is not logged
     * in; otherwise it starts an async URL validation and all further work happens in its
     * callback, branching on the integer result code.
     */
    private void PeriodicTasks() {

        if (!ESSPreferences.IsLoggedIn())
            return;

        //Check min-max version got from the api url
        new ValidateApiUrlTask(new ValidateApiUrlTask.OnApiUrlValidationCompleteListener() {
            @Override
            public void OnApiUrlValidationComplete(int result) {

                // Result 102 shows the optional update dialog only once: the shown flag is set
                // first, so later runs skip this branch until the flag is cleared.
                if(result == 102 && !ESSPreferences.updateMessageShown()) {
                    ESSPreferences.setUpdateAvailableMessageShown(true);
                    DisplayUpdateDialog(false);
                }
                else if(result == 103) {
                    // Result 103 shows the mandatory dialog without checking the shown flag, so it
                    // appears on every run that returns 103.
                    DisplayUpdateDialog(true);
                }
                else {
                    // Any other result goes on to the warnings and device pings; result 100 also
                    // clears the shown flag, so a later 102 can show the optional dialog again.
                    if(result == 100)
                        ESSPreferences.setUpdateAvailableMessageShown(false);

                    //check for warnings
                    ESSApplication.getHTTPRequestsHandler().doPingForWarnings(new HTTPResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // A null parse result skips the time-zone check entirely.
                            PingForWarningsResponse doPingForWarningsResponse = JSONResponseHelper.processDoPingForWarningsResponse(response);

                            if (doPingForWarningsResponse != null) {
                                //check for organizational unit day config differences
                                boolean timeZoneMismatch = false;

                                try {
                                    // Compares every pair of day configs, including each with
                                    // itself; any pair that differs in time zone or day offset
                                    // sets the flag. E.g. two configs with equal zones but offsets
                                    // 0 and 60 give a mismatch.
                                    for (int i = 0; i < doPingForWarningsResponse.getScheduleDayConfigs().size(); i++) {
                                        for (int j = 0; j < doPingForWarningsResponse.getScheduleDayConfigs().size(); j++) {
                                            if (!doPingForWarningsResponse.getScheduleDayConfigs().get(i).getTimeZone().equals(doPingForWarningsResponse.getScheduleDayConfigs().get(j).getTimeZone()) ||
                                                    doPingForWarningsResponse.getScheduleDayConfigs().get(i).getDayOffsetInMins() != doPingForWarningsResponse.getScheduleDayConfigs().get(j).getDayOffsetInMins()) {
                                                timeZoneMismatch = true;
                                            }
                                        }
                                    }

                                    if (timeZoneMismatch){
                                        // A duration of -1 keeps the banner until it is tapped or
                                        // cancelled; tapping opens the organizational unit picker
                                        // and cancels all banners.
                                        Crouton.makeText(ESSParentActivity.this, getString(R.string.parent_activity_organizational_unit_timezone_conflict_message), new Style.Builder()
                                                .setBackgroundColor(R.color.parent_activity_conflicts_message_banner_background)
                                                .setTextColor( android.R.color.white)
                                                .setConfiguration(new Configuration.Builder()
                                                        .setDuration(-1)
                                                        .build())
                                                .build()).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                OrganizationalUnitPickerDialogFragment organizationalUnitPickerDialogFragment = new OrganizationalUnitPickerDialogFragment();
                                                organizationalUnitPickerDialogFragment.show(ESSParentActivity.this.getSupportFragmentManager(), "OrganizationalUnitPickerDialogFragment");
                                                Crouton.cancelAllCroutons();
                                            }
                                        }).show();
                                    }
                                } catch (Exception e) {
                                    // An exception in the check, such as a null time zone from
                                    // getTimeZone, is printed and ends the check; if it happens
                                    // before the banner is shown, no banner appears.
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    //ping server, if we have not pinged the server in the last 2 hours
                    DateTime lastPingDeviceUpdateTime = ESSPreferences.LastPingDeviceUpdateTime();

                    // Runs only when no ping time is stored or the stored time is more than two
                    // hours old, e.g. a ping 150 minutes ago passes and one 90 minutes ago does
                    // not.
                    if (lastPingDeviceUpdateTime == null ||
                            DateTime.now().minusHours(2).isAfter(lastPingDeviceUpdateTime)) {
                        UUID deviceID = ESSPreferences.DeviceID();

                        // Without a usable stored device ID (null, or equal to new UUID(0, 0)) the
                        // device is registered first, and the server is pinged only if
                        // registration reports Success.
                        if (deviceID == null || deviceID.equals(new UUID(0, 0)))
                            DeviceRegistrationManager.RegisterDevice(ESSParentActivity.this, new DeviceRegistrationManager.DeviceRegistrationCompletedListener() {
                                @Override
                                public void onDeviceDeviceRegistrationCompleted(DeviceRegistrationManager.DeviceRegistrationStatus status) {
                                    if (status == DeviceRegistrationManager.DeviceRegistrationStatus.Success)
                                        DeviceRegistrationManager.DoPingServer(ESSParentActivity.this);
                                }
                            });
                        else
                            DeviceRegistrationManager.DoPingServer(ESSParentActivity.this);
                    }
                }
            }
        }).execute(ESSPreferences.InstallationURL());
    }

    /**
     * Login screen subclasses skip the update check and the warnings timer in onPostResume and
     * onPause.
     */
    private boolean IsLoginActivity() {
        return this instanceof LoginScreenActivity;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * When the dialog is already showing, the pending timeout is removed and a new one posted, so
     * each call restarts the 30 s window instead of adding a second timeout.
     */
    public void showProgressDialog() {
        if (!loadingProgressDialog.isShowing()) {
            loadingProgressDialog.setMessage(getString(R.string.parent_activity_progress_dialog_loading));
            loadingProgressDialog.setCancelable(false);
            loadingProgressDialog.show();
			timerDelayRemoveDialog(PROGRESS_DIALOG_TIMEOUT_IN_SECONDS * 1000, loadingProgressDialog);
        } else {
            genericErrorToastHandler.removeCallbacks(genericErrorToastRunnable);
            timerDelayRemoveDialog(PROGRESS_DIALOG_TIMEOUT_IN_SECONDS * 1000, loadingProgressDialog);
        }
	}

    /**
     * Replaces genericErrorToastRunnable and posts it after time ms. When it runs, it dismisses d
     * and shows the generic error toast only if d is still showing; any exception there is
     * swallowed.
     */
    public void timerDelayRemoveDialog(long time, final Dialog d) {
        genericErrorToastRunnable = new Runnable() {
            public void run() {
            	try {
	            	if (d.isShowing()) {
	            		d.dismiss();
	            		Toast.makeText(getApplicationContext(), getString(R.string.parent_activity_error_dialog_message), Toast.LENGTH_LONG).show();
	            	}
            	} catch (Exception e) {
            	}
            }
        };

        genericErrorToastHandler.postDelayed(genericErrorToastRunnable, time);
    }

    /**
     * Removing the pending timeout first keeps the error toast from appearing after a load that
     * finished normally.
     */
    public void hideProgressDialog() {
        genericErrorToastHandler.removeCallbacks(genericErrorToastRunnable);
        loadingProgressDialog.dismiss();
    }

    /**
     * API levels below 13 read width from the older Display getter; newer ones fill size through
     * getSize. Both give pixels of the default display.
     */
    public int getScreenWidth() {
        int width;
        if (Build.VERSION.SDK_INT < 13)
            width = getWindowManager().getDefaultDisplay().getWidth();
        else {
            getWindowManager().getDefaultDisplay().getSize(size);
            width = size.x;
        }
        return width;
    }

    /**
     * Same split as getScreenWidth, reading the y value instead.
     */
    public int getScreenHeight() {
        int height;
        if (Build.VERSION.SDK_INT < 13)
            height = getWindowManager().getDefaultDisplay().getHeight();
        else {
            getWindowManager().getDefaultDisplay().getSize(size);
            height = size.y;
        }
        return height;
    }

    /**
     * Returns the value computed in onCreate rather than measuring again.
     */
    public int getAnimationShift() {
        return halfScreenFragmentAnimationShift;
    }

    /**
     * A duration of -1 keeps the no-connection banner until dismissNoConnectionMessageBanner
     * cancels all banners.
     */
    private void showNoConnectionMessageBanner() {
        mIsNoConnectionMessageBannerDisplayed = true;
        Crouton.showText(this, getString(R.string.parent_activity_no_connection_message), new Style.Builder()
                .setBackgroundColor(R.color.parent_activity_no_connection_message_banner_background)
                .setTextColor( android.R.color.white)
                .setConfiguration(new Configuration.Builder()
                        .setDuration(-1)
                        .build())
                .build());
    }

    /**
     * Cancels every banner, including any time-zone conflict banner, then shows the back-online
     * banner for 3000 ms.
     */
    private void dismissNoConnectionMessageBanner() {
        Crouton.cancelAllCroutons();
        mIsNoConnectionMessageBannerDisplayed = false;
        Crouton.showText(this, getString(R.string.parent_activity_back_online_message), new Style.Builder()
                .setBackgroundColor(R.color.parent_activity_back_online_message_banner_background)
                .setTextColor( android.R.color.white)
                .setConfiguration(new Configuration.Builder()
                        .setDuration(3000)
                        .build())
                .build());
    }

    /**
     * A message containing "ssl=" is treated as a network error and replaced with the network
     * error text; null or empty messages get the generic error text; anything else is shown as
     * given. When dismissable, back and outside taps are ignored and an OK button closes it;
     * otherwise there is no button and the dialog stays cancelable.
     */
    public void showErrorMessage(String message, final boolean dismissable) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        boolean networkError = message != null && message.contains("ssl=");

        if (message == null || message.equalsIgnoreCase("") || networkError) {
            if (!networkError)
                builder.setMessage(getString(R.string.parent_activity_error_dialog_message));
            else
                builder.setMessage(getString(R.string.parent_activity_network_error_dialog_message));
        } else
            builder.setMessage(message);

        if (dismissable) {
            builder.setCancelable(false);
            builder.setNeutralButton(getString(R.string.parent_activity_error_dialog_ok_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        }

        // Stored so hideErrorMessage can close this dialog later.
        errorAlertDialog = builder.create();
        errorAlertDialog.show();

    }

    /**
     * A null title or message leaves that part unset; a null runnable makes its button only close
     * the dialog.
     */
    public void showYesNoDialog(String title, String message, final Runnable yesRunnable, final Runnable noRunnable, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (title != null)
            builder.setTitle(title);
        if (message != null)
            builder.setMessage(message);

        builder.setPositiveButton(getString(R.string.gen_text_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (yesRunnable != null)
                    yesRunnable.run();
            }
        }).setNegativeButton(getString(R.string.gen_text_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (noRunnable != null)
                    noRunnable.run();
            }
        });
        builder.setCancelable(cancelable);
        builder.show();
    }

    /**
     * Single Close button; cancelable decides whether back or outside taps close the dialog
     * without running okRunnable.
     */
    public void showMessage(String title, String message, final Runnable okRunnable, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (title != null)
            builder.setTitle(title);
        if (message != null)
            builder.setMessage(message);

        builder.setNeutralButton(getString(R.string.gen_text_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (okRunnable != null)
                    okRunnable.run();
            }
        });

        builder.setCancelable(cancelable);
        builder.show();
    }

    /**
     * Safe to call before any error dialog exists, thanks to the null check.
     */
    public void hideErrorMessage() {
        if (errorAlertDialog != null)
            errorAlertDialog.dismiss();
    }

    /**
     * Looks up the platform's status_bar_height dimen by name and returns 0 when the resource is
     * not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Uses the action bar's laid-out height, falling back to the theme's actionBarSize when that
     * height is 0, e.g. before layout.
     */
    public int getActionBarHeight() {
        int result = getSupportActionBar().getHeight();
        if (result != 0)
            return result;

        TypedValue tv = new TypedValue();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                result = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        } else {
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                result = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return result;
    }

    /**
     * Broadcasts without extras are ignored, and a missing hasNetworkConnection key counts as
     * connected. The displayed flag turns repeated broadcasts of the same state into no-ops.
     */
    private BroadcastReceiver showMessageBanner = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                if (intent.getExtras().getBoolean("hasNetworkConnection", true)){
                    if (mIsNoConnectionMessageBannerDisplayed){
                        dismissNoConnectionMessageBanner();
                    }
                } else {
                    if (!mIsNoConnectionMessageBannerDisplayed){
                        showNoConnectionMessageBanner();
                    }
                }
            }
        }
    };

    /**
     * Shows at most one non-cancelable login dialog. Any result other than LOGIN_SUCCESSFUL logs
     * out, opens the login screen with CLEAR_TOP and NEW_TASK, and finishes this activity.
     */
    private BroadcastReceiver showLoginDialogFragment = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (loginDialogFragment == null) {
                loginDialogFragment = new LoginDialogFragment();

                FragmentManager fragmentManager = getSupportFragmentManager();

                loginDialogFragment.setCancelable(false);
                loginDialogFragment.setOnLoginDialogFragmentDismissListener(new LoginDialogFragment.OnLoginDialogFragmentDismissListener() {
                    @Override
                    public void OnLoginDialogFragmentDismiss(int result) {
                        if (result != LoginDialogFragment.LOGIN_SUCCESSFUL) {
                            LogOutManager.logOut(true);
                            Intent intent = new Intent(ESSParentActivity.this, LoginScreenActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            ESSParentActivity.this.finish();
                        }
                        loginDialogFragment = null;
                    }
                });

                loginDialogFragment.show(fragmentManager, "LOGIN_DIALOG_FRAGMENT");

            }
        }
    };

    /**
     * Hides the progress dialog first so it does not sit over the error; without extras the
     * generic dismissable error is shown, and a missing isDismissable key defaults to true.
     */
    private BroadcastReceiver showErrorMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideProgressDialog();
            if (intent.getExtras() != null)
                showErrorMessage(intent.getExtras().getString("errorMessage"), intent.getExtras().getBoolean("isDismissable", true));
            else
                showErrorMessage(null, true);
        }
    };

    /**
     * Same logout path as a failed re-login: log out, open the login screen with CLEAR_TOP and
     * NEW_TASK, finish.
     */
    private BroadcastReceiver logUserOut = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // While the re-login dialog is up, its outcome decides whether to log out.
            if (loginDialogFragment != null)
                return;
            LogOutManager.logOut(true);
            Intent loginIntent = new Intent(ESSParentActivity.this, LoginScreenActivity.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(loginIntent);
            ESSParentActivity.this.finish();
        }
    };

    @Override
    public void onResume() {
        // Registered here and removed in onPause; the action strings must match those the senders
        // broadcast, and the first differs in prefix from the other three.
        LocalBroadcastManager.getInstance(ESSApplication.getAppContext()).registerReceiver(showErrorMessage,
                new IntentFilter("com.belratro.mobile.android.ess.notifyParentActivityToShowErrorMessage"));
        LocalBroadcastManager.getInstance(ESSApplication.getAppContext()).registerReceiver(showLoginDialogFragment,
                new IntentFilter("com.belratro.ess.notifyParentActivityToShowLoginDialogFragment"));
        LocalBroadcastManager.getInstance(ESSApplication.getAppContext()).registerReceiver(showMessageBanner,
                new IntentFilter("com.belratro.ess.notifyParentActivityToShowMessageBanner"));
        LocalBroadcastManager.getInstance(ESSApplication.getAppContext()).registerReceiver(logUserOut,
                new IntentFilter("com.belratro.ess.notifyParentActivityToLogOut"));
        super.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Any status other than NO_UPDATE shows the update dialog and sets the shown flag, so
        // PeriodicTasks does not repeat the optional prompt on its result 102.
        if(!IsLoginActivity()) {
            //check for updates
            ExternalUtils.UPDATE_STATUS updateStatus = ExternalUtils.updateStatus(ESSParentActivity.this);
            if(updateStatus != ExternalUtils.UPDATE_STATUS.NO_UPDATE) {
                DisplayUpdateDialog(updateStatus == ExternalUtils.UPDATE_STATUS.MANDATORY_UPDATE);
                ESSPreferences.setUpdateAvailableMessageShown(true);
            }
        }

        if (!IsLoginActivity()) {
            // The first run is scheduled for now, then once a minute; a new Timer is needed each
            // time because a cancelled Timer cannot schedule again.
            warningsTimer = new Timer();
            warningsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    PeriodicTasks();
                }
            }, new Date(System.currentTimeMillis()), 1000 * 60 * WARNING_TIMER_STEP_IN_MINUTES);
        }
    }



    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(ESSApplication.getAppContext()).unregisterReceiver(showErrorMessage);
        LocalBroadcastManager.getInstance(ESSApplication.getAppContext()).unregisterReceiver(showLoginDialogFragment);
        LocalBroadcastManager.getInstance(ESSApplication.getAppContext()).unregisterReceiver(showMessageBanner);
        LocalBroadcastManager.getInstance(ESSApplication.getAppContext()).unregisterReceiver(logUserOut);

        // Guarded by the same check that created the timer in onPostResume; cancel stops future
        // runs and purge drops the cancelled task.
        if (!IsLoginActivity()) {
            warningsTimer.cancel();
            warningsTimer.purge();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes banners queued or shown for this activity so they do not outlive it.
        Crouton.clearCroutonsForActivity(this);
    }

    /**
     * Mandatory: Yes opens the store link and finishes, No only finishes. Optional: Yes clears the
     * shown flag and opens the link, No keeps the flag set so the prompt is not repeated. Neither
     * dialog can be cancelled.
     */
    private void DisplayUpdateDialog(boolean isMandatoryUpdate) {
        if(isMandatoryUpdate) {
            showYesNoDialog(getString(R.string.mandatory_update_app_dialog_title),
                    getString(R.string.mandatory_update_app_dialog_message),
                    new Runnable() {public void run() {ExternalUtils.OpenGooglePlayAppLink(ESSParentActivity.this);finish();}},
                    new Runnable() {public void run() {finish();}},false);
        }
        else {
            showYesNoDialog(getString(R.string.update_app_dialog_title),
                    getString(R.string.update_app_dialog_message),
                    new Runnable() { public void run() { ESSPreferences.setUpdateAvailableMessageShown(false);ExternalUtils.OpenGooglePlayAppLink(ESSParentActivity.this); } },
                    new Runnable() {public void run() {ESSPreferences.setUpdateAvailableMessageShown(true);}},false);
        }
    }

}
