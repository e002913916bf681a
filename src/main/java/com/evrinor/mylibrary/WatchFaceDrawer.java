/*
 * Draws a round watch face onto a Canvas from a DataMap of settings, scaling every size from the
 * radius of the bounds passed to onDraw. Callers set state through the setters (step count,
 * ambient mode, inner ring toggle, config updates) and then call onDraw for each frame. onDraw
 * advances the ambient fade first, because color() reads ambientLevel for every paint. The battery
 * receiver updates deviceBattery whenever a broadcast arrives, and drawPower reads it beside
 * PHONE_BATTERY from the config. Each drawing method sets the colour, width, shader or shape it
 * needs on the shared Paint, Path and RectF objects, and relies on onDraw having set cx, cy and
 * radius first.
 */
package com.evrinor.mylibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.google.android.gms.wearable.DataMap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Draws the round watch face from the settings that DefaultConfig lists, from the outside in: the
 * outer ring with the widgets and the power bars, the inner ring with the second dots, the 5 minute
 * marks and the hands, and the digital time circle in the middle.
 */
public class WatchFaceDrawer {

    /**
     * Digits 0 to 9 as 3 x 5 dot matrices, read row by row from the top left.
     */
    private static final String[] DIGITS = {
            "111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001",
            "111101111101111", "111101111001111"};
    /**
     * A level is rounded to the nearest whole number of these dots, so 0.25 lights 2 of the 8.
     */
    private static final int POWER_DOTS = 8;
    /** How long the change between interactive and ambient takes when AMBIENT_ANIM is 0. */
    private static final float SLOWEST_ANIM_MILLIS = 3000;

    /**
     * The settings every draw reads; the constructor and updateConfig both merge into this one
     * map.
     */
    private final DataMap config = new DataMap();
    private int stepCount;
    private boolean ambient;
    /** 0 interactive, 1 ambient; moves towards the mode set, at the AMBIENT_ANIM speed. */
    private float ambientLevel;
    /**
     * Stays -1 until the first draw, so stepAmbient jumps straight to the target on that frame.
     */
    private long lastDrawMillis = -1;
    private boolean innerRingShown = true;
    /**
     * The device's battery as a fraction of its scale; written by the receiver and read while
     * drawing, and volatile so a reader on another thread sees the latest write.
     */
    private volatile float deviceBattery;

    private Paint fillPaint = getPaint(Paint.Style.FILL);
    private Paint strokePaint = getPaint(Paint.Style.STROKE);
    private Paint textPaint = getPaint(Paint.Style.FILL);
    private Path textPath = new Path();
    private RectF oval = new RectF();
    private float cx, cy, radius;

    /**
     * Keeps the device's own battery level; ACTION_BATTERY_CHANGED is sticky, so registering
     * delivers the current level right away.
     */
    final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing level reads as 0 and a missing scale as 100, so level 25 of scale 100
            // stores 0.25.
            deviceBattery = intent.getIntExtra("level", 0) / (float) intent.getIntExtra("scale", 100);
        }
    };

    /**
     * onWatch is true where the face runs on the watch itself; the phone's preview passes false.
     */
    public WatchFaceDrawer(Context context, DataMap config, boolean onWatch) {
        this.config.putAll(config);
        context.getApplicationContext().registerReceiver(batteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    private static Paint getPaint(Paint.Style style) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStyle(style);
        return p;
    }

    public void setStepCount(int steps) {
        stepCount = steps;
    }

    /**
     * Takes a partial or a whole map; the keys it does not name keep their values.
     */
    public void updateConfig(DataMap newConfig) {
        config.putAll(newConfig);
    }

    public void setAmbient(boolean inAmbient) {
        ambient = inAmbient;
    }

    public boolean isInAmbient() {
        return ambient;
    }

    public void toggleInnerRing() {
        // This only changes what onDraw draws; the time circle keeps its size, because its radius
        // comes from innerWidth whether or not the ring is shown.
        innerRingShown = !innerRingShown;
    }

    /**
     * The colour of key, dimmed towards AMBIENT_BRIGHTNESS as far as the ambient change has come.
     */
    private int color(String key) {
        int c = config.getInt(key);
        // f runs from 1 when interactive down to AMBIENT_BRIGHTNESS when fully ambient; with
        // brightness 0.5 at level 1, 0xC08040 becomes 0x604020. Alpha is kept as it is.
        float f = 1 - ambientLevel * (1 - config.getFloat("AMBIENT_BRIGHTNESS"));
        return Color.argb(Color.alpha(c), (int) (Color.red(c) * f), (int) (Color.green(c) * f),
                (int) (Color.blue(c) * f));
    }

    private void stepAmbient(long now) {
        float target = ambient ? 1 : 0;
        // AMBIENT_ANIM 0 gives the 3000 ms change, 0.5 gives 1500 ms, and 1 gives 0, which makes
        // the change instant.
        float duration = (1 - config.getFloat("AMBIENT_ANIM")) * SLOWEST_ANIM_MILLIS;
        // The step is the share of the whole change that the time since the last frame covers: 300
        // ms into a 1500 ms change moves ambientLevel by 0.2. The first frame, or a zero duration,
        // uses 1, which reaches the target at once.
        float step = lastDrawMillis < 0 || duration <= 0 ? 1 : (now - lastDrawMillis) / duration;
        lastDrawMillis = now;
        // Snaps to the target once it is within one step, so the level does not pass the target.
        if (Math.abs(target - ambientLevel) <= step)
            ambientLevel = target;
        else
            ambientLevel += target > ambientLevel ? step : -step;
    }

    /**
     * Angles run clockwise from 12 o'clock: 0 degrees gives (cx, cy - r) and 90 gives (cx + r,
     * cy).
     */
    private float x(float r, float degrees) {
        return cx + r * (float) Math.sin(Math.toRadians(degrees));
    }

    private float y(float r, float degrees) {
        // Subtracts the cosine because screen y grows downward.
        return cy - r * (float) Math.cos(Math.toRadians(degrees));
    }

    public void onDraw(Canvas canvas, Rect bounds, Calendar time) {
        // The fade is stepped before any colour is picked, since color() reads ambientLevel.
        stepAmbient(time.getTimeInMillis());
        cx = bounds.exactCenterX();
        cy = bounds.exactCenterY();
        // The face fills the shorter side, centred in bounds.
        radius = Math.min(bounds.width(), bounds.height()) / 2f;
        // OUTER_RING 0 to 1 gives an outer ring 0.1 to 0.22 of the radius wide, so a radius of 100
        // with 0.5 gives 16 px; INNER_RING likewise gives 0.04 to 0.14.
        float outerWidth = radius * (0.1f + 0.12f * config.getFloat("OUTER_RING"));
        float innerWidth = radius * (0.04f + 0.1f * config.getFloat("INNER_RING"));
        fillPaint.setColor(color("OUTER_BACKGROUND"));
        canvas.drawCircle(cx, cy, radius, fillPaint);
        // Widgets and power bars sit on the middle line of the outer ring, half its width in from
        // the edge.
        drawWidgets(canvas, radius - outerWidth / 2, time);
        drawPower(canvas, radius - outerWidth / 2, outerWidth);
        float innerRadius = radius - outerWidth;
        if (innerRingShown)
            drawInnerRing(canvas, innerRadius, innerWidth, time);
        // The time circle leaves a gap of 2% of the radius inside the inner ring, and it is drawn
        // last, over the background.
        drawTimeCircle(canvas, innerRadius - innerWidth - radius * 0.02f, time);
    }

    private String widgetText(int packed, Calendar time) {
        List<String> items = new ArrayList<>();
        // Each decimal digit of packed names one item, read from the lowest digit up, so 21 gives
        // the date then the weekday, and 421 adds the step count last. Digits 0 and 5 to 9 add
        // nothing.
        for (int value = packed; value > 0; value /= 10) {
            switch (value % 10) {
                case 1:
                    // The date pattern is built from three parts and two separators in the config,
                    // joined into one SimpleDateFormat pattern.
                    items.add(format(config.getString("DATEF1") + config.getString("DATEF_SEP1")
                            + config.getString("DATEF2") + config.getString("DATEF_SEP2")
                            + config.getString("DATEF3"), time));
                    break;
                case 2: items.add(format("EEE", time)); break;
                case 3: items.add(format("a", time)); break;
                case 4: items.add(Integer.toString(stepCount)); break;
            }
        }
        // SEPARATOR 0 uses a bar and any other value a bullet; each item after the first gets a
        // space before the separator, as in A | B.
        String separator = config.getInt("SEPARATOR") == 0 ? "| " : "\u2022 ";
        StringBuilder builder = new StringBuilder();
        for (String item : items) {
            if (builder.length() > 0)
                builder.append(' ').append(separator);
            builder.append(item);
        }
        return builder.toString();
    }

    private static String format(String pattern, Calendar time) {
        // A new formatter is made for each call, set to the Calendar's own time zone so the text
        // agrees with the time passed in; names follow the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        dateFormat.setTimeZone(time.getTimeZone());
        return dateFormat.format(time.getTime());
    }

    /**
     * The upper widgets run left to right over the top of the ring and the lower ones left to right
     * under its bottom, both upright.
     */
    private void drawWidgets(Canvas canvas, float r, Calendar time) {
        textPaint.setColor(color("TEXT_COLOR"));
        // TEXT_SIZE 0 to 1 sets the text 0.06 to 0.14 of the radius high.
        textPaint.setTextSize(radius * (0.06f + 0.08f * config.getFloat("TEXT_SIZE")));
        oval.set(cx - r, cy - r, cx + r, cy + r);
        // Each path is a half circle of length pi r, so halfLength is its midpoint, and
        // subtracting half the text width centres the text on the top or bottom point.
        float halfLength = (float) Math.PI * r / 2;
        // The baseline moves 0.35 of the text size off the path: towards the centre on the top arc
        // and outwards on the bottom arc, where the path runs the other way round, so the letters
        // straddle the ring's middle line either way.
        float vOffset = textPaint.getTextSize() * 0.35f;
        String upper = widgetText(config.getInt("UPPER_WIDGETS"), time);
        textPath.reset();
        // Starting at 180 degrees, the left point, and sweeping +180 goes clockwise over the top
        // to the right.
        textPath.addArc(oval, 180, 180);
        canvas.drawTextOnPath(upper, textPath, halfLength - textPaint.measureText(upper) / 2, vOffset, textPaint);
        String lower = widgetText(config.getInt("LOWER_WIDGETS"), time);
        textPath.reset();
        // Sweeping -180 goes anticlockwise under the bottom, so the lower text also reads left to
        // right and upright.
        textPath.addArc(oval, 180, -180);
        canvas.drawTextOnPath(lower, textPath, halfLength - textPaint.measureText(lower) / 2, vOffset, textPaint);
    }

    /**
     * The first device stands on the left side of the outer ring and the second on the right, each
     * an icon over a bar of dots.
     */
    private void drawPower(Canvas canvas, float r, float ringWidth) {
        // ICON_ORDER 0 puts the phone on the left and the device on the right; any other value
        // swaps them.
        boolean phoneFirst = config.getInt("ICON_ORDER") == 0;
        float phone = config.getFloat("PHONE_BATTERY");
        // The cap of 0.35 of the ring width keeps the icon, 1.2 sizes wide at most, to about 0.42
        // of a thin ring.
        float size = Math.min(ringWidth * 0.35f, radius * 0.05f);
        drawPowerBar(canvas, cx - r, size, phoneFirst, phoneFirst ? phone : deviceBattery);
        drawPowerBar(canvas, cx + r, size, !phoneFirst, phoneFirst ? deviceBattery : phone);
    }

    private void drawPowerBar(Canvas canvas, float x, float size, boolean phoneIcon, float level) {
        float spacing = size * 1.1f;
        // Centres the 8 dots on cy: with a spacing of 11 the first dot is 38.5 above cy and the
        // last 38.5 below.
        float top = cy - spacing * (POWER_DOTS - 1) / 2;
        fillPaint.setColor(color("ICON_COLOR"));
        // The icon's centre sits one spacing plus 1.2 sizes above the first dot.
        float iconY = top - spacing - size * 1.2f;
        // The phone icon is a rounded rectangle 1.2 sizes wide and 2 high; the other icon is a bar
        // 0.8 wide and 2.2 high with a circle of radius 0.75 over its middle.
        if (phoneIcon) {
            oval.set(x - size * 0.6f, iconY - size, x + size * 0.6f, iconY + size);
            canvas.drawRoundRect(oval, size * 0.2f, size * 0.2f, fillPaint);
        } else {
            canvas.drawRect(x - size * 0.4f, iconY - size * 1.1f, x + size * 0.4f, iconY + size * 1.1f, fillPaint);
            canvas.drawCircle(x, iconY, size * 0.75f, fillPaint);
        }
        // Level 0.25 lights 2 dots; 0.3 rounds 2.4 down to 2, and 0.32 rounds 2.56 up to 3.
        int lit = Math.round(level * POWER_DOTS);
        boolean bottomUp = config.getInt("POWER_DIR") == 0;
        for (int i = 0; i < POWER_DOTS; ++i) {
            // fromStart counts dots from where filling begins: with POWER_DIR 0 the bottom dot (i
            // 7) is 0, so the lit dots grow upward; any other value fills downward from the top.
            int fromStart = bottomUp ? POWER_DOTS - 1 - i : i;
            fillPaint.setColor(color(fromStart < lit ? "POWER_ON" : "POWER_OFF"));
            canvas.drawCircle(x, top + i * spacing, size * 0.4f, fillPaint);
        }
    }

    private void drawInnerRing(Canvas canvas, float outer, float width, Calendar time) {
        // The band is a stroke centred on middle, so it covers the space from outer - width to
        // outer.
        float middle = outer - width / 2;
        strokePaint.setColor(color("INNER_BACKGROUND"));
        strokePaint.setStrokeWidth(width);
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        canvas.drawCircle(cx, cy, middle, strokePaint);
        // A dot's radius is at most 0.3 of the band, and at most 0.7 of half the arc between two
        // of the 60 second positions, so a dot's diameter is no more than 70% of that arc.
        float dot = Math.min(width * 0.3f, (float) Math.PI * middle / 60 * 0.7f);
        strokePaint.setColor(color("MINUTE_MARKS"));
        strokePaint.setStrokeWidth(dot);
        // Twelve marks, one every 30 degrees, each drawn as a line across the full band.
        for (int i = 0; i < 12; ++i)
            canvas.drawLine(x(outer, i * 30), y(outer, i * 30), x(outer - width, i * 30), y(outer - width, i * 30),
                    strokePaint);
        // The second dots vanish as soon as ambient is set, not gradually with ambientLevel.
        if (!ambient) {
            int second = time.get(Calendar.SECOND);
            for (int i = 0; i < 60; ++i) {
                // Dots up to and including the current second are lit, so second 0 shows one dot
                // and second 59 shows all 60.
                fillPaint.setColor(color(i <= second ? "SECOND_ON" : "SECOND_OFF"));
                canvas.drawCircle(x(middle, i * 6), y(middle, i * 6), dot, fillPaint);
            }
        }
        // The hands move smoothly: at 3:30:00 the minute hand is at (30 + 0) x 6 = 180 degrees and
        // the hour hand at (3 + 0.5) x 30 = 105. Calendar.HOUR runs 0 to 11, so noon and midnight
        // both give 0.
        float minute = (time.get(Calendar.MINUTE) + time.get(Calendar.SECOND) / 60f) * 6;
        float hour = (time.get(Calendar.HOUR) + time.get(Calendar.MINUTE) / 60f) * 30;
        strokePaint.setColor(color("HANDS"));
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(dot * 1.2f);
        // The minute hand spans the whole band; the hour hand, drawn thicker, stops at the band's
        // middle.
        canvas.drawLine(x(outer - width, minute), y(outer - width, minute), x(outer, minute), y(outer, minute), strokePaint);
        strokePaint.setStrokeWidth(dot * 2);
        canvas.drawLine(x(outer - width, hour), y(outer - width, hour), x(middle, hour), y(middle, hour), strokePaint);
    }

    /**
     * The hours stand over the minutes, each digit a 3 x 5 matrix of dots.
     */
    private void drawTimeCircle(Canvas canvas, float r, Calendar time) {
        int from = color("GRADIENT1"), to = color("GRADIENT2");
        // GRADIENT_TYPE 1 runs top to bottom, 2 runs left to right, and any other value is radial
        // from the centre; each starts with GRADIENT1.
        switch (config.getInt("GRADIENT_TYPE")) {
            case 1: fillPaint.setShader(new LinearGradient(cx, cy - r, cx, cy + r, from, to, Shader.TileMode.CLAMP)); break;
            case 2: fillPaint.setShader(new LinearGradient(cx - r, cy, cx + r, cy, from, to, Shader.TileMode.CLAMP)); break;
            default: fillPaint.setShader(new RadialGradient(cx, cy, r, from, to, Shader.TileMode.CLAMP)); break;
        }
        canvas.drawCircle(cx, cy, r, fillPaint);
        // The shader is cleared because fillPaint also paints the digit dots, which would
        // otherwise take the gradient.
        fillPaint.setShader(null);
        // HOUR_FORMAT 1 maps the 0 to 11 of Calendar.HOUR onto 1 to 12, so 0 becomes 12 and 3
        // stays 3; any other value shows 0 to 23.
        int hour = config.getInt("HOUR_FORMAT") == 1 ? (time.get(Calendar.HOUR) + 11) % 12 + 1
                : time.get(Calendar.HOUR_OF_DAY);
        int minute = time.get(Calendar.MINUTE);
        // The block is 7 cells wide and 11 high, so its corners stay inside the circle.
        float cell = r * 1.7f / (float) Math.hypot(7, 11);
        // Dot centres span 6 cells across and 10 down, so left and top centre the block on the
        // face: the first digit takes columns 0 to 2, the second 4 to 6, the hours rows 0 to 4 and
        // the minutes 6 to 10. With a hypotenuse of about 13.04, a cell is about 0.13 r.
        float left = cx - cell * 3, top = cy - cell * 5;
        drawDigit(canvas, hour / 10, "HOUR1", left, top, cell);
        drawDigit(canvas, hour % 10, "HOUR2", left + cell * 4, top, cell);
        drawDigit(canvas, minute / 10, "MINUTE1", left, top + cell * 6, cell);
        drawDigit(canvas, minute % 10, "MINUTE2", left + cell * 4, top + cell * 6, cell);
    }

    private void drawDigit(Canvas canvas, int digit, String key, float left, float top, float cell) {
        int on = color(key), off = color("DIGIT_OFF");
        // Dot i sits in column i % 3 and row i / 3, so i 7 is the middle of the third row; a
        // radius of 0.4 cell leaves 0.2 cell between dots. digit must be 0 to 9 to index DIGITS.
        for (int i = 0; i < 15; ++i) {
            fillPaint.setColor(DIGITS[digit].charAt(i) == '1' ? on : off);
            canvas.drawCircle(left + (i % 3) * cell, top + (i / 3) * cell, cell * 0.4f, fillPaint);
        }
    }
}
