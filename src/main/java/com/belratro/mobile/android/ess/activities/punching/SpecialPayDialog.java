/*
 * Asks the user for an amount for one special pay type attached to one punch, and sends it to the
 * server from a fragment-based dialog. The type and punch id arrive as serializable fragment
 * arguments. onCreateView finds the controls, onViewCreated reads the arguments and wires the
 * button, and the button runs CheckInput, which validates the text and passes the parsed amount to
 * SubmitSpecialPay. The back key cannot cancel the dialog; it closes itself after submission or
 * when arguments are missing.
 */
package com.belratro.mobile.android.ess.activities.punching;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.responseobjects.SpecialPayType;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import java.util.UUID;

import org.json.JSONObject;

public class SpecialPayDialog extends DialogFragment {
	/**
	 * Argument keys: the pay type must be stored as a SpecialPayType and the punch id as a UUID,
	 * both serializable, or the dialog dismisses itself.
	 */
	public static final String SPECIAL_PAY_TYPE_ARG = "SpecialPayType";
	public static final String PUNCH_ID = "PunchID";
	private SpecialPayType specialPayType;
	private UUID punchID;

	private TextView lblSpecialPay;
	private EditText txtSpecialPay;

	private Button btnSpecialPay;

	/**
	 * Must run on the inflated view before ConfigureControls, which uses the label and button
	 * found here.
	 */
	private void GrabControls(View view) {
		this.lblSpecialPay = (TextView) view.findViewById(R.id.txt_special_pay);
		this.txtSpecialPay = (EditText) view.findViewById(R.id.etxt_special_pay);

		this.btnSpecialPay = (Button) view.findViewById(R.id.btn_special_pay);

	}

	private void ConfigureControls() {
		String name = this.specialPayType.getName();

		this.lblSpecialPay.setText(name);

		this.btnSpecialPay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SpecialPayDialog.this.CheckInput();
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Prevent back press from closing dialog
		setCancelable(false);

		// Style dialog
		setStyle(STYLE_NO_TITLE, R.style.FullDialogStyle);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sc_1445_c_special_pays_dialog, container, false);
		this.GrabControls(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Bundle args = this.getArguments();

		// Both arguments are required; if either is absent ConfigureControls is never called and
		// the button stays unwired.
		if (args != null && args.getSerializable(SPECIAL_PAY_TYPE_ARG) != null
				&& args.getSerializable(PUNCH_ID) != null) {
			this.specialPayType = (SpecialPayType) args.getSerializable(SPECIAL_PAY_TYPE_ARG);
			this.punchID = (UUID) args.getSerializable(PUNCH_ID);
			this.ConfigureControls();
		} else {
			this.dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// getTheme returns the FullDialogStyle theme set by setStyle in onCreate, which runs
		// before this method.
		Dialog dialog = new Dialog(getActivity(), this.getTheme());

		return dialog;
	}

	private static final int CLEAR_AMOUNT_ERROR_INTERVAL = 2500;

	/**
	 * The Handler is bound to the calling thread's looper, here the UI thread that handled the
	 * click, and clears the field error after 2500 ms.
	 */
	private void ClearAmountError() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				SpecialPayDialog.this.txtSpecialPay.setError(null);
			}
		}, CLEAR_AMOUNT_ERROR_INTERVAL);
	}

	private void CheckInput() {
		String value = this.txtSpecialPay.getText().toString();
		double amount;
		// Example: "" shows the no-amount error; " " is not equal to "", but parseDouble trims it
		// to nothing and throws, so it shows the invalid-amount error; "12.5" submits 12.5.
		if (value.equals("")) {
			this.txtSpecialPay.setError(this.getString(R.string.special_pay_dialog_amount_no_amount));
			this.ClearAmountError();
		} else {
			try {
				amount = Double.parseDouble(value);
				this.txtSpecialPay.setError(null);
				this.SubmitSpecialPay(amount);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				this.txtSpecialPay.setError(this.getString(R.string.special_pay_dialog_amount_invalid_amount));
				this.ClearAmountError();
			}
		}
	}

	/**
	 * The host activity must be an ESSParentActivity for this cast and for its progress dialog.
	 */
	private void SubmitSpecialPay(double amount) {
		ESSParentActivity parent = (ESSParentActivity) this.getActivity();
		parent.showProgressDialog();

		ESSApplication.getHTTPRequestsHandler().saveSpecialPayInput(this.getActivity(),
				ESSPreferences.EmployeeID(),
				this.punchID, this.specialPayType.getID(), amount, new HTTPResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						// The callbacks can arrive after the dismiss below has detached the
						// fragment, when getActivity may be null, so they return early unless the
						// fragment is still added.
						if (!SpecialPayDialog.this.isAdded())
							return;
						((ESSParentActivity) SpecialPayDialog.this.getActivity())
								.hideProgressDialog();
					}

					@Override
					public void onFailure() {
						super.onFailure();

						if (!SpecialPayDialog.this.isAdded())
							return;
						((ESSParentActivity) SpecialPayDialog.this.getActivity())
								.hideProgressDialog();
					}
				});
		// Dismisses right after queueing the request, without waiting for its result.
		this.dismiss();
	}

}
