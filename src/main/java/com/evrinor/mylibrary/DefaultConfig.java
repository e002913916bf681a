/*
 * Builds a DataMap of settings from SharedPreferences and writes a DataMap back into preferences.
 * getWithDefaults and getWithoutDefaults share one fixed key list in get, which calls a typed
 * helper for each key. saveConfig goes the other way: it detects each value's type, skips the
 * date-format strings, HOUR_FORMAT and the two widget keys, and then commits.
 */
package com.evrinor.mylibrary;

import android.content.SharedPreferences;

import com.google.android.gms.wearable.DataMap;

public class DefaultConfig {

    /**
     * With noDefaults false the key is always put, using defValue when it is not stored. With
     * noDefaults true only stored keys are copied, so defValue goes unused.
     */
    static void tryInt(String key, int defValue, DataMap config, SharedPreferences p, boolean noDefaults) {
        if (!noDefaults || p.contains(key))
            config.putInt(key, p.getInt(key, defValue));
    }

    static void tryFloat(String key, float defValue, DataMap config, SharedPreferences p, boolean noDefaults) {
        if (!noDefaults || p.contains(key))
            config.putFloat(key, p.getFloat(key, defValue));
    }

    static void tryString(String key, String defValue, DataMap config, SharedPreferences p, boolean noDefaults) {
        if (!noDefaults || p.contains(key))
            config.putString(key, p.getString(key, defValue));
    }

    /**
     * The result is complete: with empty preferences every key in get appears at its default
     * value, for example ICON_COLOR = 0xFF303030.
     */
    public static DataMap getWithDefaults(SharedPreferences pref) {
        return get(pref, false);
    }

    /**
     * With empty preferences the result is an empty DataMap. The result holds only keys already
     * saved, each at its stored value.
     */
    public static DataMap getWithoutDefaults(SharedPreferences pref) {
        return get(pref, true);
    }

    /**
     * The keys listed here are the only ones either public getter can return. A new setting must
     * be added here to appear in either map.
     */
    private static DataMap get(SharedPreferences pref, boolean noDefaults) {
        DataMap config = new DataMap();
        tryInt("ICON_COLOR", 0xFF303030, config, pref, noDefaults);
        tryInt("POWER_ON",0xFFD8DA4D, config, pref, noDefaults);
        tryInt("POWER_OFF",0xFF25363A, config, pref, noDefaults);
        tryInt("OUTER_BACKGROUND",0xFF000000, config, pref, noDefaults);
        tryInt("TEXT_COLOR",0xFFFFFF00, config, pref, noDefaults);
        tryInt("SECOND_ON", 0xFFD8DA4D, config, pref, noDefaults);
        tryInt("SECOND_OFF", 0xff000000, config, pref, noDefaults);
        tryInt("INNER_BACKGROUND", 0xFF25363A, config, pref, noDefaults);
        tryInt("BACKLIGHT", 0, config, pref, noDefaults);
        tryInt("GRADIENT_TYPE", 0, config, pref, noDefaults);
        tryInt("GRADIENT1", 0xFF42555B, config, pref, noDefaults);
        tryInt("GRADIENT2", 0xFF131D1E, config, pref, noDefaults);
        tryInt("DIGIT_OFF", 0xFF000000, config, pref, noDefaults);
        tryInt("HOUR1", 0xFFD8DA4D, config, pref, noDefaults);
        tryInt("HOUR2", 0xFFD8DA4D, config, pref, noDefaults);
        tryInt("MINUTE1", 0xFFD8DA4D, config, pref, noDefaults);
        tryInt("MINUTE2", 0xFFD8DA4D, config, pref, noDefaults);
        tryInt("HANDS", 0xFFD8DA4D, config, pref, noDefaults);
        tryInt("MINUTE_MARKS", 0xFF000000, config, pref, noDefaults);
        tryFloat("OUTER_RING", 1.f, config, pref, noDefaults);
        tryFloat("INNER_RING", 0.5f, config, pref, noDefaults);
        tryFloat("TEXT_SIZE",0.5f, config, pref, noDefaults);
        tryFloat("AMBIENT_BRIGHTNESS",1.f, config, pref, noDefaults);
        // Widget lists and option indices, not colors, unlike the ARGB ints above; saveConfig never
        // writes back UPPER_WIDGETS, LOWER_WIDGETS or HOUR_FORMAT.
        tryInt("UPPER_WIDGETS", 21, config, pref, noDefaults);
        tryInt("LOWER_WIDGETS", 3, config, pref, noDefaults);
        tryInt("VIBRATE", 0, config, pref, noDefaults);
        tryInt("HOUR_FORMAT",0, config, pref, noDefaults);
        tryInt("NOTIFICATIONS_AMBIENT",0, config, pref, noDefaults);
        tryInt("DATE_FORMAT",0, config, pref, noDefaults);
        tryInt("ICON_ORDER",0, config, pref, noDefaults);
        tryInt("POWER_DIR",0, config, pref, noDefaults);
        tryInt("SEPARATOR",0, config, pref, noDefaults);
        tryString("DATEF1","MM", config, pref, noDefaults);
        tryString("DATEF_SEP1","/", config, pref, noDefaults);
        tryString("DATEF2","d", config, pref, noDefaults);
        tryString("DATEF_SEP2","/", config, pref, noDefaults);
        tryString("DATEF3","yy", config, pref, noDefaults);
        // AMBIENT_ANIM is a float even though it follows the strings. saveConfig still stores it
        // through the float branch, because getInt on it returns the int sentinel.
        tryFloat("AMBIENT_ANIM", 1.f, config, pref, noDefaults);
        return config;
    }

    public static void saveConfig(SharedPreferences.Editor preferences, DataMap config) {
        for (String key : config.keySet()) {
            // These keys are read by get but never saved here, so the stored preference keeps its
            // earlier value.
            if (key.equals("DATEF1") || key.equals("DATEF_SEP1") || key.equals("DATEF2") || key.equals("DATEF_SEP2") ||
                    key.equals("DATEF3") || key.equals("HOUR_FORMAT") || key.equals("UPPER_WIDGETS") || key.equals("LOWER_WIDGETS"))
                continue;
            // Sentinel defaults detect which type the value is stored as.
            int intValue = config.getInt(key, 1234567);
            // An int whose real value is exactly 1234567 looks the same as a non-int here. It
            // falls through to the float and string checks.
            if (intValue != 1234567) {
                preferences.putInt(key, intValue);
            } else {
                float floatValue = config.getFloat(key, 1234567);
                if (floatValue != 1234567f) {
                    preferences.putFloat(key, floatValue);
                } else {
                    // A value that is not an int, float or string matches no branch and is not
                    // written.
                    String stringValue = config.getString(key, "dupakupa");
                    if (!stringValue.equals("dupakupa"))
                        preferences.putString(key, stringValue);
                }
            }
        }
        // commit() applies every put above at once and blocks until the write finishes. The editor
        // is supplied by the caller and is finished by this call.
        preferences.commit();
    }
}
