/*
 * Base class for screen tests. Before each test it builds SpottedActivity through its create,
 * start and resume steps, finds the settings list view and the header preview, and draws the list
 * once. Tests act only through touch events and the latest alert dialog, then read results from
 * SharedPreferences or from bitmaps drawn from the views; NATIVE graphics mode makes those bitmaps
 * hold real pixels. titleY turns a group index into a y position that allows for the open group,
 * and tapRow builds on it.
 */
package com.evrinor.android.wearable.watchface;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts SpottedActivity as Android does and taps its views. At the default mdpi density a dp is
 * a pixel: rows are 48 high, groups 7 apart, and the 320 wide rows run from x 14 to 306.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ScreenTestBase {
  ActivityController<SpottedActivity> controller;
  SpottedActivity activity;
  WatchView watch;
  HeaderView header;

  @Before
  public void start() {
    start(new Intent());
  }

  void start(Intent intent) {
    controller = Robolectric.buildActivity(SpottedActivity.class, intent).setup();
    activity = controller.get();
    watch = activity.findViewById(R.id.watch_view);
    header = activity.findViewById(R.id.header_view);
    drawWatch();
  }

  SharedPreferences prefs() {
    // Mode 0 keeps the preferences private to the app.
    return activity.getSharedPreferences("SpottedWatch", 0);
  }

  Bitmap drawWatch() {
    // The height is at least 1, since a bitmap cannot be zero high.
    Bitmap b = Bitmap.createBitmap(320, Math.max(watch.getMinimumHeight(), 1), Bitmap.Config.ARGB_8888);
    watch.draw(new Canvas(b));
    return b;
  }

  Bitmap drawHeader() {
    // The header is drawn at 8:5, width to height.
    Bitmap b = Bitmap.createBitmap(header.headerHeight * 8 / 5, header.headerHeight, Bitmap.Config.ARGB_8888);
    header.draw(new Canvas(b));
    return b;
  }

  static void press(View v, int x, int y, long millis) throws InterruptedException {
    long now = SystemClock.uptimeMillis();
    // A down event, a real wait of millis, then an up event at the same point; idle then runs
    // whatever the touch posted to the main looper.
    v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    Thread.sleep(millis);
    v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    idle();
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  void tap(int x, int y) throws InterruptedException {
    press(watch, x, y, 0);
    drawWatch();
  }

  int titleY(int group) {
    // Titles are 55 apart, with their middle 24 down. Rows of an open group above push later
    // titles down by 48 each, so with group 1 open at 12 rows, group 3's title is at 3 x 55 + 24 +
    // 576 = 765.
    int y = group * 55 + 24;
    if (watch.openGroup >= 0 && watch.openGroup < group)
      y += activity.groups.get(watch.openGroup).elems.size() * 48;
    return y;
  }

  /** Opens the group when it is closed, then taps its row at x. */
  void tapRow(int group, int row, int x) throws InterruptedException {
    // A tap on the open group's title would close it, so the title is tapped only when another
    // group or none is open.
    if (watch.openGroup != group)
      tap(100, titleY(group));
    // The middle of row r lies 48 x (r + 1) below its title.
    tap(x, titleY(group) + 48 * (row + 1));
  }

  static int count(Bitmap b, int color) {
    // Only exact ARGB matches count, so smoothed edge pixels of a colour are left out.
    int n = 0;
    for (int x = 0; x < b.getWidth(); ++x)
      for (int y = 0; y < b.getHeight(); ++y)
        if (b.getPixel(x, y) == color)
          ++n;
    return n;
  }

  /** Each channel within 4, for pixels that a gradient or smoothing may shift a little. */
  static void assertNear(int expected, int actual) {
    // All four channels are compared, alpha included.
    for (int shift = 0; shift < 32; shift += 8)
      if (Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) > 4)
        throw new AssertionError(String.format("expected near %08X but was %08X", expected, actual));
  }

  static AlertDialog dialog() {
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  static List<CharSequence> items() {
    return Arrays.asList(shadowOf(dialog()).getItems());
  }

  static void choose(CharSequence item) {
    // The item is found by its label in the dialog's list.
    shadowOf(dialog()).clickOnItem(items().indexOf(item));
    idle();
  }
}
