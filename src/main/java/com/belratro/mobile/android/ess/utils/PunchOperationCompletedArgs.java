/*
 * Carries the Punch produced by a punch operation to whoever handles its completion; a null punch,
 * as Empty() creates, marks the result as empty, which isEmpty reports.
 */
package com.belratro.mobile.android.ess.utils;

import com.belratro.mobile.android.ess.requests.responseobjects.Punch;

public class PunchOperationCompletedArgs
{
    private Punch _punch = null;

    public static PunchOperationCompletedArgs Empty()
    {
        return new PunchOperationCompletedArgs(null);
    }

    public PunchOperationCompletedArgs(Punch punch)
    {
        _punch = punch;
    }

    public Punch getPunch() { return _punch; }

    public boolean isEmpty()
    {
        return(_punch == null);
    }
}
