/*
 * Drives the Presets group of the settings screen by tapping its rows. Row 0 saves the current
 * settings under a new name, and other rows open a dialog titled with a preset's name that offers
 * Load, Rename or Delete for saved presets and only Load for defaults. Each helper works on the
 * newest dialog, which is the one the previous tap opened.
 */
package com.evrinor.android.wearable.watchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

public class PresetsTest extends ScreenTestBase {
  /**
   * Index of the Presets group among the five group titles.
   */
  static final int PRESETS = 4;

  String rowTitle(int row) {
    tapRow(PRESETS, row);
    return shadowOf(dialog()).getTitle().toString();
  }

  /**
   * Turns the interrupt from the base tap into a failure so tests need no throws clause; x 100
   * lies in the row's left half.
   */
  void tapRow(int group, int row) {
    try {
      tapRow(group, row, 100);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }

  void rename(int row, String newName) {
    tapRow(PRESETS, row);
    choose("Rename");
    ((EditText) shadowOf(dialog()).getView()).setText(newName);
    dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
  }

  @Test
  public void saveAsNewThenLoadReachesEveryRowAndThePreview() {
    activity.updateFloat("OUTER_RING", 0.25f);
    tapRow(PRESETS, 0);
    assertEquals(Collections.singleton("Custom 1"), activity.getPresetNames());
    assertEquals("Custom 1", rowTitle(1));
    activity.updateFloat("OUTER_RING", 0.75f);
    // VIBRATE goes to 1 after the save, so Load must also bring it back to 0.
    tapRow(0, 0);
    activity.updateInt("OUTER_BACKGROUND", 0xFFFF0000);
    tapRow(PRESETS, 1);
    choose("Load");
    assertEquals(0.25f, prefs().getFloat("OUTER_RING", -1), 0);
    assertEquals(0, prefs().getInt("VIBRATE", -1));
    // Load brings back the background from before the change to red.
    assertEquals(0xFF000000, prefs().getInt("OUTER_BACKGROUND", -1));
    // The rows hold the loaded values: the next tap on Vibrate flips 0 to 1.
    tapRow(0, 0);
    assertEquals(1, prefs().getInt("VIBRATE", -1));
    // The header preview follows the load at once, with no red pixels left.
    assertEquals(0, count(drawHeader(), 0xFFFF0000));
  }

  @Test
  public void newNameFollowsTheHighestTaken() {
    activity.addPresetName("Custom 5");
    activity.addPresetName("Custom 2");
    tapRow(PRESETS, 0);
    // Numbering continues after the highest number in use, 5, instead of reusing a lower free
    // number.
    assertEquals(new HashSet<>(Arrays.asList("Custom 2", "Custom 5", "Custom 6")), activity.getPresetNames());
  }

  @Test
  public void renameRefusesEmptyAndTakenNamesAndMovesTheSettings() {
    activity.updateInt("HANDS", 0xFF123456);
    tapRow(PRESETS, 0);
    tapRow(PRESETS, 0);
    // The second save, Custom 2, shows in row 1.
    assertEquals("Custom 2", rowTitle(1));
    rename(1, "");
    assertEquals("The new name is empty", shadowOf(dialog()).getMessage());
    rename(1, "Custom 1");
    assertEquals("Custom 1 already exists", shadowOf(dialog()).getMessage());
    // Both refused renames leave the row's name unchanged.
    assertEquals("Custom 2", rowTitle(1));
    rename(1, "Night");
    assertEquals("Night", rowTitle(1));
    assertEquals(new HashSet<>(Arrays.asList("Custom 1", "Night")), activity.getPresetNames());
    assertEquals(0xFF123456, activity.readConfig("Night").getInt("HANDS"));
    // The saved settings move with the name, and nothing stays under the old name.
    assertTrue(activity.readConfig("Custom 2").isEmpty());
  }

  @Test
  public void deleteAfterConfirmRemovesTheRowAndTheName() {
    tapRow(PRESETS, 0);
    int rows = activity.getPresetsGroup().elems.size();
    tapRow(PRESETS, 1);
    choose("Delete");
    // The negative button cancels the delete.
    dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    assertEquals(rows, activity.getPresetsGroup().elems.size());
    tapRow(PRESETS, 1);
    choose("Delete");
    dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(rows - 1, activity.getPresetsGroup().elems.size());
    assertTrue(activity.getPresetNames().isEmpty());
    // With no saved presets left, the defaults start right after the save row.
    assertEquals("Default 1", rowTitle(1));
  }

  @Test
  public void defaultPresetLoadsItsColours() {
    assertEquals("Default 6", rowTitle(6));
    assertEquals(Collections.singletonList("Load"), items());
    choose("Load");
    assertEquals(0xFF0018C0, prefs().getInt("OUTER_BACKGROUND", 0));
    assertEquals(1, prefs().getInt("GRADIENT_TYPE", 0));
    assertTrue(count(drawHeader(), 0xFF0018C0) > 0);
  }
}
