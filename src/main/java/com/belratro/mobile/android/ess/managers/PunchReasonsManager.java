/*
 * Declares a class in this package with no members.
 */
package com.belratro.mobile.android.ess.managers;

public class PunchReasonsManager {
}
