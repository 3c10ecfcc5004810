/*
 * Collects and submits a special pay amount for one punch. It is a plain object that owns an
 * Android Dialog and takes the context, pay type, punch id and an optional completion callback
 * directly. ShowDialog builds or reuses the dialog and wires the controls; the button runs
 * CheckInput, which validates the text and calls SubmitSpecialPay. On success SubmitSpecialPay
 * closes the dialog and fires the callback; on failure the dialog stays open so the amount can be
 * sent again.
 */
package com.belratro.mobile.android.ess.activities.punching;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.responseobjects.SpecialPayType;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import java.util.UUID;

import org.json.JSONObject;

public class SpecialPayDialogV2 {

	private Context cxt;
	private PunchListFragment.onPunchComplete onPunchComplete;

	private SpecialPayType specialPayType;
	private UUID punchID;

	private TextView lblSpecialPay;
	private EditText txtSpecialPay;

	private Button btnSpecialPay;

	private Dialog dialog;

	/**
	 * cxt must be an ESSParentActivity, since SubmitSpecialPay casts it both to that type and to
	 * Activity; onPunchComplete may be null.
	 */
	public SpecialPayDialogV2(Context cxt, PunchListFragment.onPunchComplete onPunchComplete, SpecialPayType specialPayType, UUID punchID) {
		this.cxt = cxt;
		this.onPunchComplete = onPunchComplete;
		this.specialPayType = specialPayType;
		this.punchID = punchID;
	}

	public void ShowDialog() {
		if (dialog == null) {
			dialog = new Dialog(cxt, R.style.FullDialogStyle);
			// Window features must be requested before setContentView, so only a new dialog
			// requests one.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		// The controls can only be found once the content is set.
		dialog.setCancelable(false);
		// Setting the content view again replaces the previous views, so the fields are looked up
		// and the click listener rewired on every call.
		dialog.setContentView(R.layout.sc_1445_c_special_pays_dialog);

		this.GrabControls();
		this.ConfigureControls();

		dialog.show();
	}

	private void GrabControls() {
		lblSpecialPay = dialog.findViewById(R.id.txt_special_pay);
		txtSpecialPay = dialog.findViewById(R.id.etxt_special_pay);
		btnSpecialPay = dialog.findViewById(R.id.btn_special_pay);
	}

	private void ConfigureControls() {
		String name = this.specialPayType.getName();

		lblSpecialPay.setText(name);

		btnSpecialPay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckInput();
			}
		});

	}

	private static final int CLEAR_AMOUNT_ERROR_INTERVAL = 2500;

	/**
	 * Clears the field error 2500 ms later on the looper of the calling thread.
	 */
	private void ClearAmountError() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				txtSpecialPay.setError(null);
			}
		}, CLEAR_AMOUNT_ERROR_INTERVAL);
	}

	private void CheckInput() {
		String value = this.txtSpecialPay.getText().toString();
		double amount;
		// Empty text shows the no-amount error, and text that parseDouble rejects shows the
		// invalid-amount error; both errors are cleared after the delay.
		if (value.equals("")) {
			this.txtSpecialPay.setError(cxt.getString(R.string.special_pay_dialog_amount_no_amount));
			this.ClearAmountError();
		} else {
			try {
				amount = Double.parseDouble(value);
				this.txtSpecialPay.setError(null);
				this.SubmitSpecialPay(amount);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				this.txtSpecialPay.setError(cxt.getString(R.string.special_pay_dialog_amount_invalid_amount));
				this.ClearAmountError();
			}
		}
	}

	private void SubmitSpecialPay(double amount) {
		((ESSParentActivity) cxt).showProgressDialog();

		ESSApplication.getHTTPRequestsHandler().saveSpecialPayInput((Activity) cxt,
				ESSPreferences.EmployeeID(),
				this.punchID, this.specialPayType.getID(), amount, new HTTPResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						((ESSParentActivity) cxt).hideProgressDialog();
						// Dismisses before notifying the callback, so the listener runs with the
						// dialog already closed.
						DismissDialog();
						if (onPunchComplete != null) {
							onPunchComplete.onSuccess();
						}
					}

					// On failure only the progress dialog is hidden; the amount dialog stays open
					// with the entered value.
					@Override
					public void onFailure() {
						super.onFailure();
						((ESSParentActivity) cxt).hideProgressDialog();
					}
				});
	}

	/**
	 * Has no effect before ShowDialog has created the dialog.
	 */
	public void DismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

}
