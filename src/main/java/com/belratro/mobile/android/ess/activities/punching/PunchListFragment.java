/*
 * Shows a grid of punch actions, but only after a startup chain of network calls has finished. The
 * chain pings the service and registers the device when the service asks for it. It then refreshes
 * the stored reasons and self-coding dimensions when the ping flags them, fetches the
 * configuration and finally builds the grid. A step that fails hides the progress dialog and shows
 * a yes/no dialog: yes repeats the step and no backs out of the activity. Tapping a grid item asks
 * for confirmation and then sends a punch. The punch response is mapped to a completion status and
 * routed through OperationCompleted, which shows a message, the special pay dialog or the
 * completion dialog.
 */
package com.belratro.mobile.android.ess.activities.punching;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.adapters.PunchListReasonsAdapter;
import com.belratro.mobile.android.ess.datamodel.ESSDatabaseManager;
import com.belratro.mobile.android.ess.datamodel.punching.Action;
import com.belratro.mobile.android.ess.datamodel.punching.AttendanceActual;
import com.belratro.mobile.android.ess.datamodel.punching.AttendanceActualReason;
import com.belratro.mobile.android.ess.datamodel.punching.SelfCodingDimension;
import com.belratro.mobile.android.ess.managers.DeviceRegistrationManager;
import com.belratro.mobile.android.ess.managers.PunchManager;
import com.belratro.mobile.android.ess.managers.TimeManager;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.ConfigurationResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.PingResult;
import com.belratro.mobile.android.ess.requests.responseobjects.Punch;
import com.belratro.mobile.android.ess.requests.responseobjects.PunchResponse;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Implements the punch completion callback so that CallAction can pass each mapped response status
 * through one switch, OperationCompleted, instead of handling the statuses inline.
 */
public class PunchListFragment extends ESSParentFragment implements PunchManager.PunchOperationCompleted {
    /*********************************
     *     Variables                 *
     *********************************/

    private GridView punchGridView;

    /**
     * Created in SetupScreen and replaced with a new adapter each time the startup chain reaches
     * its end, for example after a registration retry.
     */
    private PunchListReasonsAdapter reasonAdapter;

    /*********************************
     *     Class Methods             *
     *********************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        View parentView = inflater.inflate(R.layout.sc_1445_punch_management, container, false);
        punchGridView = (GridView) parentView.findViewById(R.id.punch_gridView);

        // The host must be a CalendarListActivity, or this cast throws a ClassCastException; every
        // other call in this class only needs an ESSParentActivity.
        CalendarListActivity activity = (CalendarListActivity) getActivity();
        activity.setToolbarTitle(getString(R.string.punch_list_title));

        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts the startup chain once the view exists, with the progress dialog shown;
        // punchGridView was set in onCreateView, so SetupScreen can use it when the chain
        // finishes.
        PingService(true);
    }

    /*********************************
     *     Methods                   *
     *********************************/

    //region Class Setup Methods
    public void RegisterDevice(boolean showProgress) {
        // showProgress is true only when the user starts this from the retry dialog; in the
        // automatic flow from a ping, the dialog is already open.
        if (showProgress){
            ((ESSParentActivity) getActivity()).showProgressDialog();
        }

        // The callback can arrive after the fragment has been detached, so it returns early when
        // the fragment is not added rather than calling getActivity on a missing host.
        DeviceRegistrationManager.RegisterDevice(getActivity(), new DeviceRegistrationManager.DeviceRegistrationCompletedListener() {
            @Override
            public void onDeviceDeviceRegistrationCompleted(DeviceRegistrationManager.DeviceRegistrationStatus status) {
                if (!isAdded())
                    return;
                ((ESSParentActivity)getActivity()).hideProgressDialog();
                // After a successful registration the device is pinged again, so the chain
                // continues from the start with the newly registered device; a failure offers a
                // retry through ShowRegisterError.
                if (status == DeviceRegistrationManager.DeviceRegistrationStatus.Success) {
                    PingService(false);
                } else{
                    ((ESSParentActivity)getActivity()).hideProgressDialog();
                    //Retry option
                    ShowRegisterError();
                }
            }
        });
    }

    /**
     * Sends the device id and the stored last-update times of the reasons and self-coding
     * dimensions, and the response tells whether registration or either refresh is needed.
     */
    public void PingService(boolean showProgress){
        if (showProgress){
            ((ESSParentActivity)getActivity()).showProgressDialog();
        }

        UUID deviceID = ESSPreferences.DeviceID();
        ESSApplication.getHTTPRequestsHandler().pingDevice(getActivity(), deviceID, null, ESSPreferences.ReasonLastUpdateTime(),
                ESSPreferences.SCDLastUpdateTime(), "4.6",
                new HTTPResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);

                        PingResult pingResult = JSONResponseHelper.processPingDeviceResponse(response);
                        // A null result is treated like a network failure and offers a retry.
                        if (pingResult != null){
                            // A device that needs registration goes through RegisterDevice, which
                            // pings again on success; the loop ends only when the ping stops
                            // asking for registration or the user declines a retry.
                            if (pingResult.isDeviceNeedsRegistration()){
                                RegisterDevice(false);
                            } else{
                                UpdateCheckChain(pingResult);
                            }
                        } else if (isAdded()) {
                            ((ESSParentActivity) getActivity()).hideProgressDialog();
                            RetryPingService();
                        }
                    }

                    @Override
                    public void onFailure() {
                        super.onFailure();
                        //Retry option
                        if (isAdded()) {
                            ((ESSParentActivity) getActivity()).hideProgressDialog();
                            RetryPingService();
                        }
                    }
                });
    }

    /**
     * Starts the first refresh that is needed, in the order reasons, then self-coding dimensions,
     * then configuration; each step later checks the remaining flags itself. For example, with
     * both flags set, UpdateReasons runs, and its success calls UpdateSCD, which then calls
     * GetConfiguration. A null pingResult starts no request.
     */
    public void UpdateCheckChain(final PingResult pingResult) {
        if (pingResult != null) {
            if (pingResult.isReasonNeedUpdate()) {
                UpdateReasons(false, pingResult);
            } else if (pingResult.isSelfCodingDimensionsNeedUpdate()) {
                UpdateSCD(false, pingResult);
            } else {
                if (isAdded()) {
                    GetConfiguration(false, pingResult);
                }
            }
        }
    }

    /**
     * Replaces the stored reasons and then moves on to the next step of the chain even if parsing
     * or storing failed; only a network failure stops the chain, with a retry prompt.
     */
    public void UpdateReasons(boolean showProgress, final PingResult pingResult) {
        if (showProgress) {
            ((ESSParentActivity)getActivity()).showProgressDialog();
        }

        ESSApplication.getHTTPRequestsHandler().getReasons(getActivity(), new HTTPResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                ArrayList<AttendanceActualReason> reasons = JSONResponseHelper.processGetReasonsResponse(response);
                if (reasons != null) {
                    try {
                        // All reasons are deleted before the new list is written, so a reason
                        // missing from the response does not stay in the database.
                        ESSDatabaseManager.getInstance().deleteAllAttendanceActualReasons();
                        ESSDatabaseManager.getInstance().createOrUpdateAttendanceActualReasons(reasons);

                        // The timestamp is set only after both database calls succeed, so a failed
                        // write keeps the old time for the next ping.
                        ESSPreferences.setReasonLastUpdateTime(TimeManager.utcNow());
                    } catch (Exception ex) {
                        // Any exception is only logged, and the chain still continues below with
                        // whatever reasons are now stored.
                        ex.printStackTrace();
                    }
                }

                // The self-coding dimensions flag is checked here because UpdateCheckChain picked
                // reasons first and skipped the other refresh.
                if (pingResult != null && pingResult.isSelfCodingDimensionsNeedUpdate()) {
                    UpdateSCD(false, pingResult);
                } else {
                    if (isAdded()) {
                        GetConfiguration(false, pingResult);
                    }
                }
            }

            @Override
            public void onFailure() {
                super.onFailure();
                if (isAdded()){
                    ((ESSParentActivity) getActivity()).hideProgressDialog();
                    RetryUpdateReasons(pingResult);
                }
            }
        });
    }

    /**
     * Follows the same replace-then-continue pattern as UpdateReasons, but only SQLException is
     * caught here, so any other exception from the database calls escapes the callback.
     */
    public void UpdateSCD(boolean showProgress, final PingResult pingResult) {
        if (showProgress) {
            ((ESSParentActivity)getActivity()).showProgressDialog();
        }

        ESSApplication.getHTTPRequestsHandler().getSelfCodingDimensionTypes(getActivity(), new HTTPResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                ArrayList<SelfCodingDimension> selfCodingDimensions = JSONResponseHelper.processGetSelfCodingDimensionTypesResponse(response);
                if (selfCodingDimensions != null) {
                    try {
                        ESSDatabaseManager.getInstance().deleteAllSelfCodingDimensions();
                        ESSDatabaseManager.getInstance().createOrUpdateSelfCodingDimensions(selfCodingDimensions);

                        // The new timestamp is stored only after the delete and the write both
                        // succeed.
                        ESSPreferences.setSCDLastUpdateTime(TimeManager.utcNow());
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                }

                if (isAdded()) {
                    GetConfiguration(false, pingResult);
                }
            }

            @Override
            public void onFailure() {
                super.onFailure();
                if (isAdded()) {
                    ((ESSParentActivity) getActivity()).hideProgressDialog();
                    RetryUpdateSCD(pingResult);
                }
            }
        });
    }

    /**
     * Stores the configuration flags and then builds the grid, which ends the startup chain;
     * pingResult is used only to repeat this step from the retry dialog.
     */
    public void GetConfiguration(boolean showProgress, final PingResult pingResult) {
        if (showProgress) {
            ((ESSParentActivity)getActivity()).showProgressDialog();
        }

        ESSApplication.getHTTPRequestsHandler().getConfiguration(getActivity(), new HTTPResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                ConfigurationResponse config = JSONResponseHelper.processGetConfigurationResponse(response);
                // A null parse result leaves the previously stored flags in place, and the screen
                // is still built from them.
                if (config != null) {
                    ESSPreferences.setReasonsEnabled(config.isReasonsEnabled());
                    ESSPreferences.setSmartMode(config.isSmartModeEnabled());
                    ESSPreferences.setGamificationEnabled(config.isGamificationInformationEnabled());
                    ESSPreferences.setAssignmentInfoEnabled(config.isAssignmentInformationEnabled());
                }

                // The preferences above are written even if the fragment has gone, but the UI
                // steps below need an attached activity.
                if (!isAdded())
                    return;

                ((ESSParentActivity) getActivity()).hideProgressDialog();
                SetupScreen();
            }

            @Override
            public void onFailure() {
                super.onFailure();
                if (isAdded()) {
                    ((ESSParentActivity) getActivity()).hideProgressDialog();
                    RetryGetConfiguration(pingResult);
                }
            }
        });


    }

    /**
     * The yes choice restarts registration with a visible progress dialog, because the previous
     * one was hidden before this prompt.
     */
    public void ShowRegisterError() {
        if (isAdded()){
            ((ESSParentActivity) getActivity()).showYesNoDialog(
                    getString(R.string.gen_text_error),
                    getString(R.string.punch_list_error_register),
                    new Runnable() {
                        @Override
                        public void run() {
                            RegisterDevice(true);
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            getActivity().onBackPressed();
                        }
                    }, false);
        }
    }

    /**
     * Checks isAdded itself; the other Retry methods below rely on their callers, and every caller
     * shown checks isAdded before calling them.
     */
    public void RetryUpdateReasons(final PingResult pingResult) {
        if (isAdded()) {
            ((ESSParentActivity) getActivity()).showYesNoDialog(
                    getString(R.string.gen_text_error),
                    getString(R.string.punch_list_error_update_reasons),
                    new Runnable() {
                        @Override
                        public void run() {
                            // Repeats only this step with the same pingResult, so a success
                            // continues with the self-coding dimensions or configuration check as
                            // before.
                            UpdateReasons(true, pingResult);
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            getActivity().onBackPressed();
                        }
                    }, false);
        }
    }

    /**
     * Called only from the UpdateSCD failure handler, after it has checked isAdded.
     */
    public void RetryUpdateSCD(final PingResult pingResult) {
        ((ESSParentActivity) getActivity()).showYesNoDialog(
                getString(R.string.gen_text_error),
                getString(R.string.punch_list_error_update_scd),
                new Runnable() {
                    @Override
                    public void run() {
                        UpdateSCD(true, pingResult);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        getActivity().onBackPressed();
                    }
                }, false);
    }

    /**
     * Called only from the GetConfiguration failure handler, after it has checked isAdded.
     */
    public void RetryGetConfiguration(final PingResult pingResult) {
        ((ESSParentActivity) getActivity()).showYesNoDialog(
                getString(R.string.gen_text_error),
                getString(R.string.punch_list_error_get_configuration),
                new Runnable() {
                    @Override
                    public void run() {
                        GetConfiguration(true, pingResult);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        getActivity().onBackPressed();
                    }
                }, false);
    }

    /**
     * Yes repeats the whole ping, which restarts the chain from its first step.
     */
    public void RetryPingService() {
        ((ESSParentActivity) getActivity()).showYesNoDialog(
                getString(R.string.gen_text_error),
                getString(R.string.punch_list_error_ping),
                new Runnable() {
                    @Override
                    public void run() {
                        PingService(true);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        getActivity().onBackPressed();
                    }
                }, false);
    }

    /**
     * Builds the grid from ReasonUtils.getActions, and a tap reads the Action back from the grid
     * by position and sends it with confirm true, so the user must approve every new punch.
     */
    public void SetupScreen(){
        final List<Action> gridItems = ReasonUtils.getActions(getActivity());

        reasonAdapter = new PunchListReasonsAdapter(getActivity(), gridItems);

        punchGridView.setAdapter(reasonAdapter);

        // Set item click listener
        punchGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CallAction((Action) punchGridView.getItemAtPosition(position), true);
            }
        });

    }
    //endregion

    //region Punch Methods
    private void RetryAction(final Action action){
        ((ESSParentActivity) getActivity()).showYesNoDialog(
                getString(R.string.gen_text_error),
                getString(R.string.punch_list_action_failed),
                new Runnable() {
                    @Override
                    public void run() {
                        // A retry skips the confirmation prompt because the user already approved
                        // this action. Declining passes a null runnable, so the dialog only closes
                        // and no back navigation happens.
                        CallAction(action, false);
                    }
                },
                null, false);
    }

    /**
     * With confirm true, the punch runs only if the user says yes in the prompt that names the
     * action; with false, it runs at once.
     */
    private void CallAction(final Action action, boolean confirm){
        final Runnable operation = new Runnable() {
            @Override
            public void run() {
                // A null direction gives Undefined, In gives In, and any other direction gives
                // Out; each branch overwrites the initial value.
                Action.Direction direction = action.getDirection();
                AttendanceActual.AttendanceActualType type = AttendanceActual.AttendanceActualType.Undefined;
                if (direction == null)
                    type = AttendanceActual.AttendanceActualType.Undefined;
                else if (direction == Action.Direction.In)
                    type = AttendanceActual.AttendanceActualType.In;
                else
                    type = AttendanceActual.AttendanceActualType.Out;

                // Show the progress dialog
                ((ESSParentActivity)getActivity()).showProgressDialog();

                // The action id is sent both as the reason and as input to the type conversion.
                // The UUID is created inside the runnable, so each run, including every retry,
                // sends a new one.
                ESSApplication.getHTTPRequestsHandler().punchUser(getActivity(), ESSPreferences.EmployeeID(), PunchManager.convertAttendanceActualType(type, action.getID()),
                        action.getID(), ESSPreferences.DeviceID(), new ArrayList<>(), null, UUID.randomUUID(), new HTTPResponseHandler() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                super.onSuccess(response);

                                if (!isAdded())
                                    return;

                                // Hide the progress dialog
                                ((ESSParentActivity)getActivity()).hideProgressDialog();

                                // Process the response
                                PunchResponse punchResponse = JSONResponseHelper.processPunchUserResponse(response);

                                // A null parse result goes straight to the retry dialog. A parsed
                                // response is converted to a completion status, and
                                // OperationCompleted turns every Fail into a retry dialog as well.
                                if (punchResponse != null){
                                    switch (punchResponse.getPunchResponseStatus()) {
                                        case Success:
                                            // Only the Success case passes the punch on, because
                                            // OperationCompleted reads the punch's details only
                                            // for this status.
                                            OperationCompleted(action, PunchManager.PunchOperationCompletedStatus.Success, punchResponse.getPunch(), null, false);
                                            break;
                                        case DeviceNotExist:
                                            // The device is not registered, treat as a failed punch
                                            OperationCompleted(action, PunchManager.PunchOperationCompletedStatus.Fail, null, null, false);
                                            break;
                                        case CredentialsNotValid:
                                            // The credentials provided are not valid, show message
                                            OperationCompleted(action, PunchManager.PunchOperationCompletedStatus.InvalidCredential, null, null, false);
                                            break;
                                        case ReasonNotValid:
                                            // The reason provided for the punch attempt is invalid, show message
                                            OperationCompleted(action, PunchManager.PunchOperationCompletedStatus.ReasonNotFound, null, null, false);
                                            break;
                                        default:
                                            // Another error occurred, show error dialog
                                            OperationCompleted(action, PunchManager.PunchOperationCompletedStatus.Fail, null, null, false);
                                            break;
                                    }
                                }
                                else{
                                    RetryAction(action);
                                }
                            }

                            @Override
                            public void onFailure() {
                                super.onFailure();

                                if (!isAdded())
                                    return;

                                // Hide the progress dialog
                                ((ESSParentActivity)getActivity()).hideProgressDialog();

                                //Retry option
                                RetryAction(action);
                            }
                        });
            }
        };

        if (confirm){
            ((ESSParentActivity) getActivity()).showYesNoDialog(
                    getString(R.string.punch_list_action_prompt_title),
                    getString(R.string.punch_list_action_prompt_message, action.getName()),
                    operation,
                    null, false);
        }
        else{
            operation.run();
        }
    }
    //endregion

    @Override
    public void OperationCompleted(Action action, PunchManager.PunchOperationCompletedStatus completedStatus, Punch punch, AttendanceActual actual, boolean showwaitdialog) {
        // Check the status of the request
        switch (completedStatus) {
            // Success requires a non-null punch, because its action type is read without a check.
            // A Success action shows the completion flow for In, Out or Undefined, and Block shows
            // the block message. Any other value throws a RuntimeException.
            case Success:
                switch (punch.getActionType()){
                    case Success:
                        switch (punch.getAttendanceActualType()) {
                            case Undefined:
                            case In:
                            case Out:
                                // Punch succeeded, display completion message
                                HandlePunchComplete(punch);
                                break;
                            default:{
                                throw new RuntimeException("Unrecognized AttendanceActualType.");
                            }
                        }
                        break;
                    case Block:
                        DisplayBlockMessage();
                        break;

                    default:
                        throw new RuntimeException("Unrecognized Punch Action Type.");
                }
                break;
            case ReasonNotFound:
                // Reason not valid error, show alert
                DisplayReasonNotFoundMessage();
                break;
            case InvalidCredential:
                // Invalid credentials error, show alert
                DisplayInvalidCredentialsMessage();
                break;
            // CallAction in this class never reports this status, so it can only arrive through
            // other callers of the interface.
            case OfflinePunchStored:
                // Punch stored offline, nothing to show
                break;
            // Fail and every other unlisted status offer to resend the same action without the
            // confirmation prompt.
            default:{
                // Couldn't punch the user in or out, offer a retry
                RetryAction(action);
                }
                break;
        }
    }

    /**
     * Each of the three message methods shows an error title and a fixed text, and passes no
     * follow-up action.
     */
    public void DisplayBlockMessage() {
        ((ESSParentActivity)getActivity()).showMessage(getString(R.string.gen_text_error),
                getString(R.string.punch_list_action_message_block),
                null, false);
    }

    public void DisplayReasonNotFoundMessage() {
        ((ESSParentActivity)getActivity()).showMessage(getString(R.string.gen_text_error),
                getString(R.string.punch_list_action_message_reason_not_found),
                null, false);
    }

    public void DisplayInvalidCredentialsMessage() {
        ((ESSParentActivity)getActivity()).showMessage(getString(R.string.gen_text_error),
                getString(R.string.punch_list_action_message_invalid_credentials),
                null, false);
    }

    /**
     * A punch with at least one special pay type first shows the special pay dialog, which leads
     * to the completion dialog. A null punch, or one with a null or empty list, goes straight to
     * the completion dialog.
     */
    public void HandlePunchComplete(Punch punch) {
        // If we have special pay types, display them
        if(punch != null && punch.getSpecialPayTypes() != null && punch.getSpecialPayTypes().size() > 0) {
            DisplaySpecialPayDialog(punch);
        } else {
            DisplayPunchCompleted(punch);
        }
    }

    /**
     * Only the first special pay type, at index 0, is passed to the dialog, even if the punch has
     * more, together with the punch id.
     */
    public void DisplaySpecialPayDialog(final Punch punch) {
        SpecialPayDialogV2 dialog = new SpecialPayDialogV2(getActivity(), new onPunchComplete() {
            @Override
            public void onSuccess() {
                // The completion dialog is shown only when the special pay dialog calls back
                // onSuccess.
                DisplayPunchCompleted(punch);
            }
        }, punch.getSpecialPayTypes().get(0), punch.getID());
        dialog.ShowDialog();
    }

    public void DisplayPunchCompleted(Punch punch) {
        PunchCompleteDialog dialog = new PunchCompleteDialog(getActivity(), punch);
        dialog.ShowDialog();
    }

    //region Interfaces
    public interface onPunchComplete {
        /**
         * Implemented in DisplaySpecialPayDialog to show the completion dialog after the special
         * pay dialog.
         */
        void onSuccess();
    }
    //endregion
}
