package com.evrinor.android.wearable.watchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The header's live preview, drawn by WatchFaceDrawer, read pixel by pixel at xxhdpi.
 */
@Config(qualifiers = "xxhdpi")
public class WatchFaceDrawerTest extends ScreenTestBase {
  int cx, cy, radius;

  @Before
  public void face() {
    // The face sits at the right end of the 8:5 header: cy is half the height and cx is the width
    // less cy.
    cy = header.headerHeight / 2;
    cx = header.headerHeight * 8 / 5 - cy;
    radius = cy - header.watchMargin;
  }

  /** The mean x and y of the pixels of that colour, less the face's centre. */
  float[] offset(Bitmap b, int color) {
    float x = 0, y = 0;
    int n = 0;
    for (int i = 0; i < b.getWidth(); ++i)
      for (int j = 0; j < b.getHeight(); ++j)
        if (b.getPixel(i, j) == color) {
          x += i;
          y += j;
          ++n;
        }
    // Fails if the colour is missing, rather than dividing by zero.
    assertTrue(n > 0);
    return new float[] {x / n - cx, y / n - cy};
  }

  @Test
  public void followsASettingChangedOnTheScreen() {
    assertEquals(0, count(drawHeader(), 0xFFFF0000));
    activity.updateInt("OUTER_BACKGROUND", 0xFFFF0000);
    Bitmap b = drawHeader();
    // 3 pixels inside the left edge at about centre height falls in the outer ring.
    assertEquals(0xFFFF0000, b.getPixel(cx - radius + 3, cy + 3));
  }

  @Test
  public void tapTogglesTheInnerRingAndLongPressAmbient() throws Exception {
    activity.updateInt("INNER_BACKGROUND", 0xFF00FFFF);
    activity.updateInt("SECOND_OFF", 0xFF0000FF);
    activity.updateInt("SECOND_ON", 0xFF00FF00);
    assertTrue(count(drawHeader(), 0xFF00FFFF) > 0);
    // A short press hides the inner ring and the next one shows it again.
    press(header, cx, cy, 0);
    assertEquals(0, count(drawHeader(), 0xFF00FFFF));
    press(header, cx, cy, 0);
    Bitmap b = drawHeader();
    assertTrue(count(b, 0xFF0000FF) + count(b, 0xFF00FF00) > 0);
    // Held for 250 ms, the press counts as long and switches to ambient.
    press(header, cx, cy, 250);
    b = drawHeader();
    // AMBIENT_BRIGHTNESS 1 keeps the colours; the second dots are gone.
    assertTrue(count(b, 0xFF00FFFF) > 0);
    assertEquals(0, count(b, 0xFF0000FF) + count(b, 0xFF00FF00));
  }

  @Test
  public void ambientDimsByBrightnessAtTheAnimSpeed() throws Exception {
    activity.updateInt("INNER_BACKGROUND", 0xFFC08040);
    activity.updateFloat("AMBIENT_BRIGHTNESS", 0.5f);
    activity.updateFloat("AMBIENT_ANIM", 0);
    // Drawing once first records a frame time, so the change below is timed and does not jump.
    drawHeader();
    press(header, cx, cy, 250);
    Bitmap b = drawHeader();
    // At the slowest speed a quarter second in, the ring is neither bright nor dimmed yet.
    assertEquals(0, count(b, 0xFFC08040));
    int early = count(b, 0xFF604020);
    activity.updateFloat("AMBIENT_ANIM", 1);
    // With AMBIENT_ANIM 1 the duration is 0, so the next frame is fully dimmed.
    assertTrue(count(drawHeader(), 0xFF604020) > 10 * early + 100);
    press(header, cx, cy, 250);
    // Back to interactive, again at once.
    assertTrue(count(drawHeader(), 0xFFC08040) > 0);
  }

  @Test
  public void gradientTypes() {
    activity.updateInt("GRADIENT1", 0xFFFF0000);
    activity.updateInt("GRADIENT2", 0xFF0000FF);
    // Samples inside the time circle, clear of the digits.
    int d = radius * 55 / 100;
    int[][] at = {{cx, cy - d}, {cx, cy + d}, {cx - d, cy}, {cx + d, cy}};
    float[][] redness = new float[3][4];
    for (int type = 0; type < 3; ++type) {
      activity.updateInt("GRADIENT_TYPE", type);
      Bitmap b = drawHeader();
      for (int i = 0; i < 4; ++i) {
        int c = b.getPixel(at[i][0], at[i][1]);
        // Positive means nearer GRADIENT1, negative nearer GRADIENT2.
        redness[type][i] = Color.red(c) - Color.blue(c);
      }
    }
    // Spherical: the same all round, and more of GRADIENT2 than the middle.
    assertEquals(redness[0][0], redness[0][3], 8);
    assertTrue(redness[0][0] < Color.red(drawHeader().getPixel(cx, cy)));
    // Vertical: GRADIENT1 at the top; horizontal: GRADIENT1 on the left.
    assertTrue(redness[1][0] > 0 && redness[1][1] < 0);
    assertEquals(redness[1][2], redness[1][3], 8);
    assertTrue(redness[2][2] > 0 && redness[2][3] < 0);
    assertEquals(redness[2][0], redness[2][1], 8);
  }

  @Test
  public void hourFormat() {
    TimeZone saved = TimeZone.getDefault();
    // A zone where it is now 15 o'clock: 24-hour shows 1 as the first hour digit, 12-hour 0.
    int offset = (15 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
    TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + offset));
    try {
      activity.updateInt("HOUR1", 0xFF00FF00);
      int twentyFour = count(drawHeader(), 0xFF00FF00);
      activity.updateInt("HOUR_FORMAT", 1);
      int twelve = count(drawHeader(), 0xFF00FF00);
      // "1" lights 8 of its 15 dots and "0" 12.
      assertEquals(12f / 8, (float) twelve / twentyFour, 0.2f);
    } finally {
      TimeZone.setDefault(saved);
    }
  }

  @Test
  public void powerBarsFollowLevelOrderAndDirection() {
    // 25 of 100 gives 0.25, which is 2 of the 8 dots.
    activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 25).putExtra("scale", 100));
    idle();
    activity.updateInt("POWER_ON", 0xFF00FF00);
    activity.updateInt("POWER_OFF", 0xFF0000FF);
    // The phone has sent no level: its bar on the left is all off; the watch's own quarter is lit
    // from the bottom.
    float[] on = offset(drawHeader(), 0xFF00FF00);
    // The lit dots lie right of centre and below it, as a bottom-up bar.
    assertTrue(on[0] > radius / 2 && on[1] > radius / 10);
    float[] off = offset(drawHeader(), 0xFF0000FF);
    assertTrue(off[0] < 0);
    activity.updateInt("POWER_DIR", 1);
    on = offset(drawHeader(), 0xFF00FF00);
    // POWER_DIR 1 lights from the top instead.
    assertTrue(on[0] > radius / 2 && on[1] < -radius / 10);
    activity.updateInt("ICON_ORDER", 1);
    // ICON_ORDER 1 moves the watch's bar to the left.
    assertTrue(offset(drawHeader(), 0xFF00FF00)[0] < -radius / 2);
  }

  @Test
  public void widgetsAlongTheTopAndBottom() {
    activity.updateInt("TEXT_COLOR", 0xFF00FF00);
    activity.updateInt("LOWER_WIDGETS", 0);
    assertTrue(offset(drawHeader(), 0xFF00FF00)[1] < -radius / 2);
    activity.updateInt("UPPER_WIDGETS", 0);
    assertEquals(0, count(drawHeader(), 0xFF00FF00));
    // 3 is AM/PM alone, shown under the bottom.
    activity.updateInt("LOWER_WIDGETS", 3);
    int lower = count(drawHeader(), 0xFF00FF00);
    assertTrue(offset(drawHeader(), 0xFF00FF00)[1] > radius / 2);
    activity.updateFloat("TEXT_SIZE", 1);
    // Larger text covers more pixels.
    assertTrue(count(drawHeader(), 0xFF00FF00) > lower);
  }
}
