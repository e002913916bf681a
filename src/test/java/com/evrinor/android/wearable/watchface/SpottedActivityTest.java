/*
 * Tests the settings screen end to end through ScreenTestBase. It covers opening and closing
 * groups, each kind of row (switches, lists, the slider, date boxes, widget lists, colour pickers
 * with the copy tray), the logo link, teardown and the watch connection. Each test starts from a
 * fresh activity and checks results in SharedPreferences, in the config the activity reads back,
 * or in pixels of the drawn views. Rows are reached only by group and row index.
 */
package com.evrinor.android.wearable.watchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SpottedActivityTest extends ScreenTestBase {

  @Test
  public void opensWithPreviewCollapsedGroupsAndLogos() {
    String[] titles = new String[activity.groups.size()];
    for (int i = 0; i < titles.length; ++i)
      titles[i] = activity.groups.get(i).title;
    assertEquals(Arrays.asList("General options", "Outer ring", "Inner ring", "Digital time circle", "Presets"),
        Arrays.asList(titles));
    // No group is open at start.
    assertEquals(-1, watch.openGroup);
    Bitmap top = drawHeader();
    assertEquals(0xFF2E5EAA, top.getPixel(67, 100));
    // The middle of the time circle, between the digits, shows GRADIENT1 of the spherical gradient.
    assertNear(0xFF42555B, top.getPixel(220, 100));
    // The lower logo stands 40 below the five closed groups.
    assertEquals(0xFFE07010, drawWatch().getPixel(160, 5 * 55 + 40 + 28));
  }

  @Test
  public void aClosedScreenStopsRedrawing() {
    controller.pause().stop().destroy();
    // After destroy, neither view's handler may still hold its pending redraw.
    assertFalse(header.viewHandler.hasCallbacks(header.updateView));
    assertFalse(watch.viewHandler.hasCallbacks(watch.updateView));
  }

  @Test
  public void titleOpensClosesAndSwitchesGroupsAndTheViewGrows() throws Exception {
    int closed = watch.getMinimumHeight();
    tap(100, titleY(1));
    assertEquals(1, watch.openGroup);
    drawWatch();
    // Opening group 1 grows the list by its 12 rows of 48.
    assertEquals(closed + 12 * 48, watch.getMinimumHeight());
    tap(100, titleY(3));
    assertEquals(3, watch.openGroup);
    // A second tap on the open title closes it, and the height goes back to the closed value.
    tap(100, titleY(3));
    assertEquals(-1, watch.openGroup);
    drawWatch();
    assertEquals(closed, watch.getMinimumHeight());
  }

  @Test
  public void twoValueRowsFlipAndStoreAnInt() throws Exception {
    // Each pair is a group and a row. tapRow opens a group only when it is not already open, so
    // rows in the same group follow one another without closing it. Each switch starts at 0 and
    // one tap stores 1; a second tap on SEPARATOR flips it back to 0.
    int[][] rows = {{0, 0}, {0, 1}, {0, 2}, {1, 3}, {1, 4}, {1, 11}};
    String[] keys = {"VIBRATE", "HOUR_FORMAT", "NOTIFICATIONS_AMBIENT", "ICON_ORDER", "POWER_DIR", "SEPARATOR"};
    for (int i = 0; i < rows.length; ++i) {
      tapRow(rows[i][0], rows[i][1], 100);
      assertEquals(keys[i], 1, prefs().getInt(keys[i], -1));
    }
    tapRow(1, 11, 100);
    assertEquals(0, prefs().getInt("SEPARATOR", -1));
  }

  @Test
  public void listRowsStoreTheChosenIndex() throws Exception {
    tapRow(0, 5, 100);
    // BACKLIGHT offers six choices and stores the index, not the label: 15 seconds is index 3.
    assertEquals(6, items().size());
    choose("15 seconds");
    assertEquals(3, prefs().getInt("BACKLIGHT", -1));
    tapRow(3, 0, 100);
    choose("Horizontal");
    // Horizontal is stored as index 2.
    assertEquals(2, prefs().getInt("GRADIENT_TYPE", -1));
  }

  @Test
  public void sliderStoresTheFractionOfTheRightHalfOnly() throws Exception {
    // The right half runs from x 160 to 306.
    tapRow(0, 3, 160 + 73);
    // x 233 is 73 of the 146 px of the right half, so the value is 0.5; the tap at x 100 on the
    // left half leaves it alone.
    assertEquals(0.5f, prefs().getFloat("AMBIENT_BRIGHTNESS", -1), 0.001f);
    tapRow(0, 3, 100);
    assertEquals(0.5f, prefs().getFloat("AMBIENT_BRIGHTNESS", -1), 0.001f);
  }

  @Test
  public void dateBoxesStoreTheirOwnKey() throws Exception {
    // Box 0 spans x 111 to 159 and box 3 x 232 to 257.
    tapRow(0, 6, 130);
    // The list shows patterns in brackets and stores them bare.
    assertEquals(Arrays.asList("[d]", "[MM]", "[MMM]", "[yy]", "[yyyy]"), items());
    choose("[yyyy]");
    tapRow(0, 6, 240);
    choose("[.]");
    assertEquals("yyyy", prefs().getString("DATEF1", null));
    assertEquals(".", prefs().getString("DATEF_SEP2", null));
    // DATEF2 was not tapped, so the config the activity reads back still holds its earlier value.
    assertEquals("d", activity.readConfig().getString("DATEF2"));
  }

  @Test
  public void widgetsOfferResetAndTheNamesNotShown() throws Exception {
    // The default 21 shows date, then day of week.
    tapRow(1, 9, 100);
    // Besides Reset, the list offers only the items not already in the value.
    assertEquals(Arrays.asList("Reset", "Add AM/PM", "Add steps"), items());
    choose("Add steps");
    // The new item becomes the highest digit, giving 421, and WatchFaceDrawer reads digits lowest
    // first, so the step count shows last.
    assertEquals(421, prefs().getInt("UPPER_WIDGETS", -1));
    tapRow(1, 9, 100);
    assertEquals(Arrays.asList("Reset", "Add AM/PM"), items());
    choose("Reset");
    // Reset stores 0, after which Reset and all four items are offered.
    assertEquals(0, prefs().getInt("UPPER_WIDGETS", -1));
    tapRow(1, 9, 100);
    assertEquals(5, items().size());
  }

  @Test
  public void colourPickerAndTray() throws Exception {
    tapRow(1, 2, 290);
    AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
    // Cancel keeps ICON_COLOR at 0xFF303030, while OK stores a new value.
    picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    assertEquals(0xFF303030, activity.readConfig().getInt("ICON_COLOR"));
    tapRow(1, 2, 290);
    picker = (AlertDialog) ShadowDialog.getLatestDialog();
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(0xFF000000, prefs().getInt("ICON_COLOR", 0));

    // Copy on Power dots ON, Paste on Background.
    tapRow(1, 5, 200);
    // x 200 copies the row's colour into the header's tray, and x 240 on another row pastes it.
    assertEquals(0xFFD8DA4D, header.getCopyColor());
    tapRow(1, 7, 240);
    assertEquals(0xFFD8DA4D, prefs().getInt("OUTER_BACKGROUND", 0));
    // A tap on the tray empties it, and Paste no longer sets Text color.
    drawHeader();
    // A tap on the tray in the header empties it.
    press(header, 35, 165, 0);
    assertEquals(0, header.getCopyColor());
    tapRow(1, 8, 240);
    // -1 means TEXT_COLOR was never written to the preferences.
    assertEquals(-1, prefs().getInt("TEXT_COLOR", -1));
  }

  @Test
  public void aReopenedScreenShowsThePickerOnItself() throws Exception {
    tapRow(1, 2, 290);
    controller.pause().stop().destroy();
    start();
    tapRow(1, 2, 290);
    // The dialog's context is unwrapped through its ContextWrappers to the Activity it was built
    // on, which must be the new activity, not the destroyed one.
    Context owner = ShadowDialog.getLatestDialog().getContext();
    while (!(owner instanceof Activity))
      owner = ((ContextWrapper) owner).getBaseContext();
    assertSame(activity, owner);
  }

  @Test
  public void lowerLogoOpensTheWebAddress() throws Exception {
    // Taps the lower logo, whose position follows from the five closed groups.
    tap(160, 5 * 55 + 40 + 28);
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals("http://watchface-studio.example", started.getDataString());
  }

  @Test
  public void watchLinkWithAndWithoutPeer() {
    activity.onConnected(null);
    // Without a peer id, connecting shows the no-device message.
    assertEquals(activity.getString(R.string.title_no_device_connected), shadowOf(dialog()).getMessage());
    ShadowAlertDialog.reset();
    start(new Intent().putExtra("android.support.wearable.watchface.extra.PEER_ID", "watch"));
    activity.onConnected(null);
    // With the peer id extra no dialog appears, and settings still reach the preferences.
    assertNull(dialog());
    activity.updateInt("VIBRATE", 1);
    assertEquals(1, prefs().getInt("VIBRATE", 0));
  }
}
