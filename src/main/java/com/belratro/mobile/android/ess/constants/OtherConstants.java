/*
 * Punch type codes: 0 marks an actual punch, 1 a reconcile.
 */
package com.belratro.mobile.android.ess.constants;

public class OtherConstants {

    //Punch types
	public static final int PUNCH_TYPE_ACTUAL    = 0;
	public static final int PUNCH_TYPE_RECONCILE = 1;
}
