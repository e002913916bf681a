/*
 * Checks that PhoneBatteryService stores the sticky battery broadcast as a fraction in its private
 * batteryState field, and that it starts background reply work only for messages on the
 * /phone_battery path. The reply work is detected by counting live threads that run code of the
 * service's nested classes.
 */
package com.evrinor.android.wearable.watchface;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.wearable.MessageEvent;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Without Play services the reply thread waits forever on the unconnected client, so the test
 * sees the level kept and which messages start a reply.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneBatteryServiceTest {

  /**
   * A MessageEvent carrying only a path and a fixed sender, so onMessageReceived can be called
   * directly.
   */
  static MessageEvent message(final String path) {
    return new MessageEvent() {
      public int getRequestId() { return 0; }
      public String getPath() { return path; }
      public byte[] getData() { return new byte[0]; }
      public String getSourceNodeId() { return "watch"; }
    };
  }

  /**
   * Counts each thread once, at its first frame from a nested or anonymous class of the service,
   * whose class name is the outer name followed by a dollar sign.
   */
  static int replyThreads() {
    int n = 0;
    for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
      for (StackTraceElement frame : stack)
        if (frame.getClassName().startsWith(PhoneBatteryService.class.getName() + "$")) {
          ++n;
          break;
        }
    return n;
  }

  @Test
  public void keepsTheStickyLevelAndAnswersBatteryRequests() throws Exception {
    RuntimeEnvironment.getApplication().sendStickyBroadcast(
        new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42));
    PhoneBatteryService service = Robolectric.setupService(PhoneBatteryService.class);
    // Runs the main looper so the sticky broadcast reaches the service before the field is read.
    shadowOf(Looper.getMainLooper()).idle();
    Field level = PhoneBatteryService.class.getDeclaredField("batteryState");
    level.setAccessible(true);
    // Level 42 with no scale extra is expected to give 0.42.
    assertEquals(0.42f, level.getFloat(service), 0.0001f);

    int before = replyThreads();
    service.onMessageReceived(message("/other"));
    // Waits 200 ms, so a thread started for the other path would have appeared by now.
    Thread.sleep(200);
    assertEquals(before, replyThreads());
    service.onMessageReceived(message("/phone_battery"));
    // Polls every 100 ms, for up to 5 seconds, until the new reply thread appears.
    for (int i = 0; i < 50 && replyThreads() == before; ++i)
      Thread.sleep(100);
    assertEquals(before + 1, replyThreads());
  }
}
