/*
 * Checks DefaultConfig against a Robolectric SharedPreferences store: reading a DataMap with
 * defaults filled in versus only stored keys, and saving a DataMap with each value type kept but
 * date, hour-format and widget keys left out.
 */
package com.evrinor.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.wearable.DataMap;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultConfigTest {
  /**
   * Both tests use this store; withAndWithoutDefaults relies on it holding no keys at its start.
   */
  SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SpottedWatch", Context.MODE_PRIVATE);

  @Test
  public void withAndWithoutDefaults() {
    DataMap all = DefaultConfig.getWithDefaults(prefs);
    // With nothing stored, all 38 keys come from defaults.
    assertEquals(38, all.size());
    assertEquals(0xFF303030, all.getInt("ICON_COLOR"));
    assertEquals(0.5f, all.getFloat("INNER_RING"), 0);
    assertEquals("MM", all.getString("DATEF1"));
    assertTrue(DefaultConfig.getWithoutDefaults(prefs).isEmpty());

    // commit writes synchronously, so the reads below see both values.
    prefs.edit().putInt("OUTER_BACKGROUND", 0xFFFF0000).putString("DATEF3", "yyyy").commit();
    assertEquals(0xFFFF0000, DefaultConfig.getWithDefaults(prefs).getInt("OUTER_BACKGROUND"));
    DataMap stored = DefaultConfig.getWithoutDefaults(prefs);
    // Only stored keys appear here, not defaulted ones.
    assertEquals(new HashSet<>(Arrays.asList("OUTER_BACKGROUND", "DATEF3")), stored.keySet());
    assertEquals("yyyy", stored.getString("DATEF3"));
  }

  @Test
  public void saveConfigKeepsEachTypeAndLeavesOutDateHourFormatAndWidgets() {
    DataMap config = DefaultConfig.getWithDefaults(prefs);
    config.putInt("HANDS", 0xFF123456);
    config.putFloat("TEXT_SIZE", 0.25f);
    config.putString("DATEF_SEP1", ".");
    config.putString("FONT", "bold");
    // HANDS, TEXT_SIZE and FONT cover int, float and String; DATEF_SEP1 is changed yet must still
    // be left out.
    DefaultConfig.saveConfig(prefs.edit(), config);
    assertEquals(0xFF123456, prefs.getInt("HANDS", 0));
    assertEquals(0.25f, prefs.getFloat("TEXT_SIZE", 0), 0);
    assertEquals("bold", prefs.getString("FONT", null));
    for (String key : new String[] {"DATEF1", "DATEF_SEP1", "DATEF2", "DATEF_SEP2", "DATEF3", "HOUR_FORMAT",
        "UPPER_WIDGETS", "LOWER_WIDGETS"})
      assertTrue(key, !prefs.contains(key));
    // 38 minus the eight skipped keys plus one gives 31 stored entries.
    assertEquals(38 - 8 + 1, prefs.getAll().size());
  }
}
