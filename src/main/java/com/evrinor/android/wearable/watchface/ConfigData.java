/*
 * Builds the settings groups for the configuration screen from a DataMap of current values,
 * pairing each setting with a label, a storage key and, where needed, its list of choices. getData
 * stores the activity, header view and DataMap in static fields that the private helper factories
 * read, so the helpers rely on getData having set them, and each later call replaces that shared
 * state. Groups and their elements are added in a fixed order, and the preset group is filled at
 * call time from the activity's saved preset names and the static preset count.
 */
package com.evrinor.android.wearable.watchface;

import com.google.android.gms.wearable.DataMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfigData {
    /**
     * Shared by all helper factories and set anew on every getData call.
     */
    private static SpottedActivity activity;
    private static DataMap config;
    private static HeaderView headerView;

    /**
     * Reads the current color as an int under the key; only color elements also receive the header
     * view.
     */
    private static ConfigElem getColorElem(String text, String key) {
        return new ConfigElem.Color(text, key, config.getInt(key), activity, headerView);
    }

    /**
     * Slider values are stored as floats, unlike the int-valued discrete and color settings.
     */
    private static ConfigElem getSliderElem(String text, String key) {
        return new ConfigElem.Slider(text, key, config.getFloat(key), activity);
    }

    /**
     * The stored int is the index of the current choice among options, so reordering an options
     * list would change what stored values select.
     */
    private static ConfigElem getDiscreteElem(String text, String key, List<String> options) {
        return new ConfigElem.DiscreteOption(text, key, options, config.getInt(key), activity);
    }

    public static List<ConfigGroup> getData(SpottedActivity inActivity, HeaderView inHeaderView, DataMap inConfig) {
        activity = inActivity;
        config = inConfig;
        headerView = inHeaderView;
        List<ConfigGroup> ret = new ArrayList<>();
        {
            ConfigGroup group = new ConfigGroup("General options");
            // One list serves two settings, so index 0 means On and index 1 means Off for both; a
            // stored VIBRATE of 1 therefore selects "Off".
            List<String> onOff = new ArrayList<>();
            onOff.add("On");
            onOff.add("Off");
            group.elems.add(getDiscreteElem("Vibrate on full hour", "VIBRATE", onOff));
            group.elems.add(getDiscreteElem("Hour format", "HOUR_FORMAT", Arrays.asList("24 hour", "12 hour")));
            group.elems.add(getDiscreteElem("Notifications in ambient mode", "NOTIFICATIONS_AMBIENT", onOff));
            group.elems.add(getSliderElem("Ambient brightness", "AMBIENT_BRIGHTNESS"));
            group.elems.add(getSliderElem("Anim speed", "AMBIENT_ANIM"));
            group.elems.add(getDiscreteElem("Backlight timeout", "BACKLIGHT", Arrays.asList("Auto", "5 seconds",
                    "10 seconds", "15 seconds", "20 seconds", "30 seconds")));
            // The date format has five parts that alternate piece, separator, piece, separator,
            // piece; entry i of the options, keys and starting values must describe the same part.
            List<String> separators = Arrays.asList("-", "/", ".", " ");
            List<String> datePieces = Arrays.asList("d", "MM", "MMM", "yy", "yyyy");
            List<List<String>> dateFormatOptions = Arrays.asList(datePieces, separators, datePieces, separators, datePieces);
            List<String> dateFormatKeys = Arrays.asList("DATEF1", "DATEF_SEP1", "DATEF2", "DATEF_SEP2",
                    "DATEF3");
            // Unlike discrete options, date parts are read as strings rather than indices, so a
            // stored DATEF_SEP1 of "/" is matched by value, not by position.
            List<String> startingValues = Arrays.asList(
                    config.getString("DATEF1"),
                    config.getString("DATEF_SEP1"),
                    config.getString("DATEF2"),
                    config.getString("DATEF_SEP2"),
                    config.getString("DATEF3"));
            group.elems.add(new ConfigElem.DateFormat("Date format", dateFormatKeys, dateFormatOptions,
                    startingValues, activity));
            ret.add(group);
        }
        {
            ConfigGroup group = new ConfigGroup("Outer ring");
            group.elems.add(getSliderElem("Ring thickness", "OUTER_RING"));
            group.elems.add(getSliderElem("Text size", "TEXT_SIZE"));
            group.elems.add(getColorElem("Icon color", "ICON_COLOR"));
            group.elems.add(getDiscreteElem("Power icon order", "ICON_ORDER", Arrays.asList("phone - watch", "watch - phone")));
            group.elems.add(getDiscreteElem("Power bars direction", "POWER_DIR", Arrays.asList("bottom - up", "top - down")));
            group.elems.add(getColorElem("Power dots ON color", "POWER_ON"));
            group.elems.add(getColorElem("Power dots OFF color", "POWER_OFF"));
            group.elems.add(getColorElem("Background color", "OUTER_BACKGROUND"));
            group.elems.add(getColorElem("Text color", "TEXT_COLOR"));
            // Upper and lower widgets share one option list but keep separate int values under
            // their own keys.
            List<String> widgets = Arrays.asList("date", "day of week", "AM/PM", "steps");
            group.elems.add(new ConfigElem.WidgetOption("Upper widgets", "UPPER_WIDGETS", widgets,
                    config.getInt("UPPER_WIDGETS"), activity));
            group.elems.add(new ConfigElem.WidgetOption("Lower widgets", "LOWER_WIDGETS", widgets,
                    config.getInt("LOWER_WIDGETS"), activity));
            // Both separator choices include a trailing space, so the saved index picks the full
            // string with its spacing.
            group.elems.add(getDiscreteElem("Widget separator", "SEPARATOR", Arrays.asList("| ", "\u2022 ")));
            ret.add(group);
        }
        {
            ConfigGroup group = new ConfigGroup("Inner ring");
            group.elems.add(getSliderElem("Ring thickness", "INNER_RING"));
            group.elems.add(getColorElem("Seconds ON color", "SECOND_ON"));
            group.elems.add(getColorElem("Seconds OFF color", "SECOND_OFF"));
            group.elems.add(getColorElem("Hands color", "HANDS"));
            group.elems.add(getColorElem("Background color", "INNER_BACKGROUND"));
            group.elems.add(getColorElem("5 minute marks color", "MINUTE_MARKS"));
            ret.add(group);
        }
        {
            ConfigGroup group = new ConfigGroup("Digital time circle");
            group.elems.add(getDiscreteElem("Gradient type", "GRADIENT_TYPE", Arrays.asList("Spherical", "Vertical", "Horizontal")));
            group.elems.add(getColorElem("Gradient color #1", "GRADIENT1"));
            group.elems.add(getColorElem("Gradient color #2", "GRADIENT2"));
            group.elems.add(getColorElem("Dots OFF color", "DIGIT_OFF"));
            group.elems.add(getColorElem("Hour digit #1 color", "HOUR1"));
            group.elems.add(getColorElem("Hour digit #2 color", "HOUR2"));
            group.elems.add(getColorElem("Minute digit #1 color", "MINUTE1"));
            group.elems.add(getColorElem("Minute digit #2 color", "MINUTE2"));
            ret.add(group);
        }
        {
            ConfigGroup group = new ConfigGroup("Presets");
            // The save entry always comes first, followed by the user presets in the order
            // getPresetNames returns them.
            group.elems.add(new ConfigElem.SavePreset("Save as new", inActivity));
            for (String name : inActivity.getPresetNames())
                group.elems.add(new ConfigElem.Preset(name, inActivity));
            // Static presets are identified by index from 0 up to getNum() minus one; if getNum()
            // returns zero, none are added.
            for (int i = 0; i < StaticPresets.getNum(); ++i)
                group.elems.add(new ConfigElem.StaticPreset(i, inActivity));
            ret.add(group);
        }
        // Always holds exactly five groups: general, outer ring, inner ring, digital time circle
        // and presets.
        return ret;
    }
}
