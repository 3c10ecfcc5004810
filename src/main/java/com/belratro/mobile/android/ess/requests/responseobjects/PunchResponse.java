/*
 * Pairs a punch with the status the server returned for the punch attempt; the status enum
 * converts between integer codes and named outcomes.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

public class PunchResponse {

    private Punch mPunch;
    private PunchResponseStatus mPunchResponseStatus;

    public PunchResponse(Punch punch,PunchResponseStatus punchResponseStatus){
        this.mPunchResponseStatus = punchResponseStatus;
        this.mPunch = punch;
    }

    public Punch getPunch() {
        return mPunch;
    }

    public void setPunch(Punch mPunch) {
        this.mPunch = mPunch;
    }

    public PunchResponseStatus getPunchResponseStatus() {
        return mPunchResponseStatus;
    }

    public void setPunchResponseStatus(PunchResponseStatus mPunchResponseStatus) {
        this.mPunchResponseStatus = mPunchResponseStatus;
    }

    public enum PunchResponseStatus {

        /**
         * 0 is Success and -2 through -6 are failure outcomes; no constant uses -1.
         */
        Success(0),ReasonNotValid(-2),DeviceNotExist(-3),CredentialsNotValid(-4),PunchesDisabled(-5),LockedPunch(-6);

        private final int id;

        PunchResponseStatus(int id){
            this.id = id;
        }

        /**
         * For example, valueOf(-4) returns CredentialsNotValid. An unmapped code such as -1 or 1
         * throws a RuntimeException rather than returning null.
         */
        public static PunchResponseStatus valueOf(int status) {
            switch (status) {
                case 0: return Success;
                case -2 : return ReasonNotValid;
                case -3 : return DeviceNotExist;
                case -4 : return CredentialsNotValid;
                case -5 : return PunchesDisabled;
                case -6 : return LockedPunch;
                default: throw new RuntimeException("Unrecognized Punch Response Status.");
            }
        }

        public int getValue(){
            return this.id;
        }

    }

}
