/*
 * Reads the app's typed settings from the default SharedPreferences. Each getter opens the
 * preferences, reads one key and falls back to its own default when the key is absent.
 * String-valued settings are stored as the lowercase values from the nested enums'
 * getPreferenceValue and mapped back to enum constants on read. The escape key codes are stored as
 * a comma-separated list of integers. The nested enums also carry a numeric id with a matching
 * valueOf(int), and Clear empties the whole preferences file; no state is held beyond the key
 * constants.
 */
package com.belratro.mobile.android.ess.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class SettingsProvider {

    /**
     * Keys name entries in the default preferences file; a getter whose key differs from the one
     * used when the value was written sees only its default.
     */
    public final static String AUTHENTICATION_CATEGORY_KEY = "authentication_preference_category";
    public final static String ALLOW_PIN_KEY = "settings_fragment_allow_pin_preference";
    public final static String INPUT_METHOD_KEY = "settings_fragment_input_method_preference";

    public final static String PHOTO_CAPTURE_KEY = "settings_fragment_photo_capture_preference";
    public final static String PHOTO_CAPTURE_QUALITY_KEY = "settings_fragment_photo_capture_quality_type_preference";

    public final static String MISCELLANEOUS_CATEGORY_KEY = "miscellaneous_preference_category";
    private final static String LAST_ERROR = "settings_fragment_last_error";
    private final static String SMART_MODE_KEY = "settings_fragment_smart_mode_preference";
    private final static String DISPLAY_GAMIFICATION_INFORMATION_KEY = "settings_fragment_display_gamification_information_preference";
    private final static String DISPLAY_ASSIGNMENT_INFORMATION_KEY = "settings_fragment_display_assignment_information_preference";
    private final static String REASONS_KEY = "settings_fragment_reasons_preference";
    private final static String TRANSFERS_KEY = "settings_fragment_transfers_preference";
    private final static String OFFLINE_PUNCHES_KEY = "settings_fragment_offline_punches_preference";
    private final static String TIME_FORMAT_KEY = "settings_fragment_time_format_preference";
    private final static String ESCAPE_KEY_CODES_KEY = "settings_fragment_escape_key_codes_preference";
    private final static String PASSWORD_KEY = "settings_fragment_password_preference";
    private final static String DIALOG_TIMEOUT_KEY = "settings_fragment_dialog_timeout_preference";
    private final static String CALL_TO_ACTION_KEY = "settings_fragment_call_to_action_text_preference";


    /**
     * Absent keys default to true here and in AllowPin, DisplayGamificationInformation,
     * DisplayAssignmentInformation and OfflinePunchesEnabled, but to false in ReasonsEnabled and
     * TransfersEnabled.
     */
    public static Boolean SmartModeEnabled(Context context){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // If the key holds a non-boolean value, SharedPreferences.getBoolean throws
        // ClassCastException instead of using the default.
        return sharedPref.getBoolean(SMART_MODE_KEY, true);
    }

    public static Boolean AllowPin(Context context){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(ALLOW_PIN_KEY, true);
    }

    public static Boolean DisplayGamificationInformation(Context context){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(DISPLAY_GAMIFICATION_INFORMATION_KEY, true);
    }

    public static Boolean DisplayAssignmentInformation(Context context){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(DISPLAY_ASSIGNMENT_INFORMATION_KEY, true);
    }

    public static Boolean ReasonsEnabled(Context context){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(REASONS_KEY, false);
    }

    public static Boolean TransfersEnabled(Context context){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(TRANSFERS_KEY, false);
    }

    public static Boolean OfflinePunchesEnabled(Context context){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(OFFLINE_PUNCHES_KEY, true);
    }

    public static InputMethodType InputMethod(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String inputMethodTypeString = sharedPreferences.getString(INPUT_METHOD_KEY, InputMethodType.NonPin.getPreferenceValue());
        // The match is case-insensitive and only against "non_pin", so any other stored string,
        // such as "PIN" or a misspelling, yields Pin.
        return inputMethodTypeString.equalsIgnoreCase(InputMethodType.NonPin.getPreferenceValue()) ? InputMethodType.NonPin : InputMethodType.Pin;
    }

    public static PhotoCaptureType PhotoCaptureType(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String photoCaptureTypeString = sharedPreferences.getString(PHOTO_CAPTURE_KEY, PhotoCaptureType.Disabled.getPreferenceValue());
        // Only "disabled", in any case, gives Disabled; every other stored value, for example
        // "on", is read as Enabled.
        return photoCaptureTypeString.equalsIgnoreCase(PhotoCaptureType.Disabled.getPreferenceValue()) ? PhotoCaptureType.Disabled : PhotoCaptureType.Enabled;
    }

    public static PhotoCaptureImageQualityType PhotoCaptureImageQualityType(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String photoCaptureTypeString = sharedPreferences.getString(PHOTO_CAPTURE_QUALITY_KEY, PhotoCaptureImageQualityType.Medium.getPreferenceValue());
        // Unlike the other string settings, this switch is case-sensitive, so "High" falls to the
        // default branch and gives Medium, as does any unknown value.
        switch (photoCaptureTypeString) {
            case "low":
                return PhotoCaptureImageQualityType.Low;
            case "medium":
                return PhotoCaptureImageQualityType.Medium;
            case "high":
                return PhotoCaptureImageQualityType.High;
            default:
                return PhotoCaptureImageQualityType.Medium;
        }
    }

    public static TimeFormatType TimeFormat(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String timeFormat = sharedPreferences.getString(TIME_FORMAT_KEY, TimeFormatType.Standard.getPreferenceValue());
        // Anything other than "standard" in any case, for example "24h", selects Military.
        return timeFormat.equalsIgnoreCase(TimeFormatType.Standard.getPreferenceValue()) ? TimeFormatType.Standard : TimeFormatType.Military;
    }

    public static List<Integer> EscapeKeyCodesArray(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // With nothing stored, the default is KEYCODE_ENTER as a string, so the result is a
        // one-element list holding that code.
        String defaultValue = String.valueOf(KeyEvent.KEYCODE_ENTER);
        String escapeKeyCodes = sharedPref.getString(ESCAPE_KEY_CODES_KEY, defaultValue);
        return parseEscapeKeyCodesArray(escapeKeyCodes);
    }

    private static List<Integer> parseEscapeKeyCodesArray(String escapeKeyCodesString) {
        List<Integer> keyCodes = new ArrayList<>();

        // StringTokenizer skips empty tokens, so "66,,67" gives [66, 67] and an empty string gives
        // an empty list. Tokens are not trimmed, so " 67" or any non-number makes Integer.parseInt
        // throw NumberFormatException.
        StringTokenizer tokenizer = new StringTokenizer(escapeKeyCodesString, ",");
        while (tokenizer.hasMoreTokens()) {
            String nextToken = tokenizer.nextToken(",");
            keyCodes.add(Integer.parseInt(nextToken));
        }

        return keyCodes;
    }

    public static String Password(Context context){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // A fixed literal is returned when no password has been stored.
        return sharedPref.getString(PASSWORD_KEY, "DefaultPassword");
    }

    public static synchronized void Clear(Activity act) {
        // clear() removes every key in the default preferences file, including ones this class
        // does not read, and commit() writes synchronously; its boolean result is ignored.
        PreferenceManager.getDefaultSharedPreferences(act).edit().clear().commit();
    }


    /**
     * Each nested enum pairs every constant with an int id, returned by getValue and accepted by
     * valueOf(int), and with the string kept in preferences; valueOf(int) throws RuntimeException
     * for any id outside the declared ones, e.g. 2 here.
     */
    public enum PhotoCaptureType {
        Enabled(0),
        Disabled(1);
        private final int id;
        PhotoCaptureType(int id) { this.id = id; }

        public static PhotoCaptureType valueOf(int id) {
            switch (id) {
                case 0:
                    return Enabled;
                case 1:
                    return Disabled;
                default:
                    throw new RuntimeException("Unrecognized Photo Capture Type.");
            }
        }

        /**
         * Returns the lowercase string written to and compared against in preferences;
         * PhotoCaptureType() above depends on "disabled" being this value.
         */
        public String getPreferenceValue() {
            switch (this) {
                case Enabled:
                    return "enabled";
                case Disabled:
                    return "disabled";
                default:
                    throw new RuntimeException("Unrecognized Photo Capture Type.");
            }
        }

        public int getValue() {
            return id;
        }
    }

    /**
     * Ids run from 0 to 2, so valueOf(3) throws, while the string form is read back by
     * PhotoCaptureImageQualityType() above, which falls back to Medium instead of throwing.
     */
    public enum PhotoCaptureImageQualityType {
        Low(0),
        Medium(1),
        High(2);
        private final int id;
        PhotoCaptureImageQualityType(int id) { this.id = id; }

        public static PhotoCaptureImageQualityType valueOf(int id) {
            switch (id) {
                case 0:
                    return Low;
                case 1:
                    return Medium;
                case 2:
                    return High;
                default:
                    throw new RuntimeException("Unrecognized Photo Capture Image Quality Type.");
            }
        }

        public String getPreferenceValue() {
            switch (this) {
                case Low:
                    return "low";
                case Medium:
                    return "medium";
                case High:
                    return "high";
                default:
                    throw new RuntimeException("Unrecognized PhotoCaptureImageQualityType!");
            }
        }

        public int getValue() {
            return id;
        }
    }

    /**
     * Stored as "non_pin" or "pin"; for each of the two constants, valueOf(getValue()) returns
     * that same constant.
     */
    public enum InputMethodType {
        NonPin(0),
        Pin(1);
        private final int id;
        InputMethodType(int id) { this.id = id; }

        public static InputMethodType valueOf(int id) {
            switch (id) {
                case 0:
                    return NonPin;
                case 1:
                    return Pin;
                default:
                    throw new RuntimeException("Unrecognized Input Method Type.");
            }
        }

        public String getPreferenceValue() {
            switch (this) {
                case NonPin:
                    return "non_pin";
                case Pin:
                    return "pin";
                default:
                    throw new RuntimeException("Unrecognized TimeFormatType!");
            }
        }

        public int getValue() {
            return id;
        }
    }

    /**
     * getPreferenceValue gives the stored string that TimeFormat() reads back, while the format
     * methods give date pattern strings for displaying times.
     */
    public enum TimeFormatType {
        Standard(0),
        Military(1);
        private final int id;
        TimeFormatType(int id) { this.id = id; }

        public static TimeFormatType valueOf(int id) {
            switch (id) {
                case 0:
                    return Standard;
                case 1:
                    return Military;
                default:
                    throw new RuntimeException("Unrecognized Time Format!");
            }
        }

        public String getPreferenceValue() {
            switch (this) {
                case Standard:
                    return "standard";
                case Military:
                    return "military";
                default:
                    throw new RuntimeException("Unrecognized TimeFormatType!");
            }
        }

        /**
         * Standard is the 12-hour pattern with an am/pm marker. Military uses "HH" and has no
         * marker.
         */
        public String getFormatString() {
            switch (this) {
                case Standard:
                    return "h:mm aa";
                case Military:
                    return "HH:mm";
                default:
                    throw new RuntimeException("Unrecognized Time Format!");
            }
        }

        /**
         * Adds seconds to the same patterns, so 14:05:09 displays as 2:05:09 followed by the am/pm
         * marker under Standard and as 14:05:09 under Military.
         */
        public String getFormatStringWithSeconds() {
            switch (this) {
                case Standard:
                    return "h:mm:ss aa";
                case Military:
                    return "HH:mm:ss";
                default:
                    throw new RuntimeException("Unrecognized Time Format!");
            }
        }

        /**
         * Standard is 0 and Military 1, the same ids valueOf(int) accepts.
         */
        public int getValue() {
            return id;
        }
    }

}
