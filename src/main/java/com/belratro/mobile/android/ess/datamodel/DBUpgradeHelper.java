/*
 * Keeps a single instance that init creates on its first call, and that constructor sets the
 * static availableUpdates list to a new empty list. availableUpdates() returns that list, which is
 * null until init has run.
 */
package com.belratro.mobile.android.ess.datamodel;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DBUpgradeHelper {
    private static DBUpgradeHelper instance;
    private static List<String> availableUpdates;

    private DBUpgradeHelper(Context context) {
        availableUpdates = new ArrayList<String>();
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new DBUpgradeHelper(context);
        }
    }

    public static void addUpgrade(int upgrade) {
    }

    public static List<String> availableUpdates() {
        // returns list of available updates
        return availableUpdates;
    }

}
