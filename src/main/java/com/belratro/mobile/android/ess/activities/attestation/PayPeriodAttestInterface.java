/*
 * Callbacks through which pay period rows hand their frame back for attestation, for cancelling
 * attestation, or for showing that period's days.
 */
package com.belratro.mobile.android.ess.activities.attestation;

import com.belratro.mobile.android.ess.requests.responseobjects.PayPeriodFrameResponse;

public interface PayPeriodAttestInterface {
    public void Attest(PayPeriodFrameResponse payPeriodFrameResponse);
    public void CancelAttestation(PayPeriodFrameResponse payPeriodFrameResponse);
    public void DetailClick(PayPeriodFrameResponse payPeriodFrameResponse);
}
