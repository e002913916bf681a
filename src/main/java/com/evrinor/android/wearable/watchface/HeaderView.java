/*
 * Renders a preview header: a vertical gradient background, a circular watch preview at the top
 * right that a WatchFaceDrawer paints, a logo centred in the space to its left and, while
 * copyColor is non-zero, a colour swatch at the bottom left. initialize must run before the first
 * draw, because it creates the drawer and decodes the logo, and it starts the redraw loop that
 * onDetachedFromWindow stops. Touches under 200 ms go to onClick and longer ones to onLongClick.
 * Both hit-test against rectangles that onDraw recomputes on every frame.
 */
package com.evrinor.android.wearable.watchface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.wearable.DataMap;
import com.evrinor.mylibrary.WatchFaceDrawer;

import java.util.Calendar;

public class HeaderView extends View {

  public int getCopyColor() {
    return copyColor;
  }

  public void setCopyColor(int c) {
    copyColor = c;
  }

  private Rect bounds = new Rect();
  private Rect watchBounds = new Rect();
  public int baseColor1 = 0xff969696;
  private Rect sourceBounds = new Rect();
  private Rect targetBounds = new Rect();
  public Paint watchBgPaint = getPaint();
  public Paint bgPaint = getPaint();
  public Paint watchBgPaint2 = getPaint();
  /**
   * Full header height in pixels, which fixes three things: where both gradients end, the side of
   * the square that holds the watch preview, and so the preview size.
   */
  public int headerHeight = getDp(200);
  public int watchMargin = getDp(15);
  public int watchBgWidth = getDp(4);
  /**
   * Zero means no colour is held: onDraw skips the swatch and a tap on the swatch sets it back to
   * zero. Volatile because the setter may be called off the UI thread while onDraw reads it.
   */
  private volatile int copyColor = 0;
  public Paint bitmapPaint = getPaint();
  Handler viewHandler = new Handler();
  /**
   * Redraws the preview about every 10 ms and reposts itself, so once initialize has started it,
   * it keeps running until the view leaves its window.
   */
  Runnable updateView = new Runnable() {
    @Override
    public void run() {
      invalidate();
      viewHandler.postDelayed(this, 10);
    }
  };
  private Bitmap upperLogo;
  private Paint colorPaint = getPaint();
  private WatchFaceDrawer drawer;
  /**
   * Set only when the swatch is drawn; until then it is empty, so onClick's contains check on it
   * is false.
   */
  Rect colorCoord = new Rect();

  public HeaderView(Context context) {
    super(context);
  }

  public HeaderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public HeaderView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
  }

  /**
   * Vertical gradient from color1 at y = 0 to color2 at y = headerHeight, clamped to the end
   * colours outside that span.
   */
  private void getGradientPaint(Paint p, int color1, int color2) {
    p.setDither(true);
    p.setShader(new LinearGradient(0, 0, 0, headerHeight, color1, color2, Shader.TileMode.CLAMP));
  }

  private Paint getPaint() {
    Paint p = new Paint();
    p.setAntiAlias(true);
    return p;
  }

  /**
   * Converts dp to whole pixels, truncated to an int.
   */
  public int getDp(float dp) {
    // The fraction is dropped, e.g. at density 1.5 getDp(15) gives 22.5 and returns 22.
    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
  }

  public void initialize(SpottedActivity activity, Typeface font) {
    viewHandler.postDelayed(updateView, 10);
    getGradientPaint(bgPaint, Color.WHITE, baseColor1);
    getGradientPaint(watchBgPaint, baseColor1, Color.WHITE);
    watchBgPaint2.setColor(Color.BLACK);
    // The drawer is built from the stored config merged with defaults. Its step count is fixed so
    // the preview has a value to show.
    drawer = new WatchFaceDrawer(getContext(), activity.readConfig(), false);
    drawer.setStepCount(12345);
    setOnTouchListener(new View.OnTouchListener() {

      private static final int MAX_CLICK_DURATION = 200;
      private long startClickTime;
      @Override
      public boolean onTouch(View v, MotionEvent event) {
      // Duration runs from ACTION_DOWN to ACTION_UP, e.g. 150 ms goes to onClick and 200 ms or
      // more goes to onLongClick. Other actions are ignored, and returning true keeps this view
      // receiving the whole gesture so ACTION_UP arrives.
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          startClickTime = Calendar.getInstance().getTimeInMillis();
          break;
        case MotionEvent.ACTION_UP:
          long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
          if(clickDuration < MAX_CLICK_DURATION) {
            onClick((int) event.getX(), (int) event.getY());
          }else {
            onLongClick((int) event.getX(), (int) event.getY());
          }
        }
        return true;
      }
    });
    upperLogo = BitmapFactory.decodeResource(getResources(), R.drawable.spotted_nazwa_01);
    colorPaint.setTypeface(font);
  }

  public void updateConfig(DataMap config) {
    drawer.updateConfig(config);
  }

  @Override
  protected void onDetachedFromWindow() {
    viewHandler.removeCallbacks(updateView);
    super.onDetachedFromWindow();
  }

  public void onLongClick(int x, int y) {
    if (watchBounds.contains(x, y)) {
      // The hit test uses the preview's bounding square, so its corners outside the circle count
      // too.
      drawer.setAmbient(!drawer.isInAmbient());
    }
  }

  public void onClick(int x, int y) {
    if (watchBounds.contains(x, y)) {
      drawer.toggleInnerRing();
    } else if (colorCoord.contains(x, y))
      copyColor = 0;
  }

  /**
   * Scales the whole bitmap into the target rectangle, stretching it if the aspect ratios differ.
   */
  void drawBitmap(Canvas canvas, Bitmap b, int left, int top, int right, int bottom) {
    sourceBounds.set(0, 0, b.getWidth(), b.getHeight());
    targetBounds.set(left, top, right, bottom);
    canvas.drawBitmap(b, sourceBounds, targetBounds, bitmapPaint);
  }

  private void drawTopLogo(Canvas canvas) {
    // Logo space runs from the left edge up to a margin before the watch. The logo takes 80% of
    // that width, centred, with its height scaled to keep its aspect ratio. Example with bounds
    // 1080 wide and density 3: the watch is 510 wide, so logoEnd = 525, logoWidth = 420 and
    // logoMargin = 52, and a 400×100 logo is drawn 105 high.
    int logoEnd = bounds.width() - watchBounds.width() - watchMargin;
    int logoWidth = logoEnd * 8/10;
    int logoMargin = (logoEnd - logoWidth)/2;
    int logoHeight = upperLogo.getHeight() * logoWidth / upperLogo.getWidth();
    drawBitmap(canvas, upperLogo, logoMargin,
        watchBounds.centerY() - logoHeight / 2,
        logoEnd - logoMargin,
        watchBounds.centerY() + logoHeight / 2);
  }

  private void drawCopyColor(Canvas canvas) {
    // Colour and style are set again on each call because the previous call leaves the paint black
    // and in stroke mode. The label text is drawn with those black stroke settings.
    colorPaint.setColor(copyColor);
    colorPaint.setStyle(Paint.Style.FILL);
    canvas.drawCircle(colorCoord.centerX(), colorCoord.centerY(), colorCoord.height() / 2, colorPaint);
    colorPaint.setColor(Color.BLACK);
    colorPaint.setStyle(Paint.Style.STROKE);
    colorPaint.setStrokeWidth(getDp(1.2f));
    canvas.drawCircle(colorCoord.centerX(), colorCoord.centerY(), colorCoord.height() / 2, colorPaint);
    colorPaint.setTextSize(getDp(14));
    canvas.drawText("Color tray", colorCoord.right + getDp(5), colorCoord.top + getDp(11), colorPaint);
    canvas.drawText("Tap to clear", colorCoord.right + getDp(5), colorCoord.top + getDp(28), colorPaint);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Layout is recomputed each frame from the clip bounds: the watch sits in a square of side
    // headerHeight − 2·watchMargin, inset by watchMargin from the top and right edges.
    canvas.getClipBounds(bounds);
    watchBounds.set(bounds.width() - headerHeight + watchMargin, watchMargin,
        bounds.width() - watchMargin, headerHeight - watchMargin);
    canvas.drawRect(bounds, bgPaint);
    // A gradient ring watchBgWidth wide, then a black disc the size of the preview, then the
    // drawer paints the face over that disc.
    canvas.drawCircle(watchBounds.centerX(), watchBounds.centerY(), watchBounds.height() / 2 + watchBgWidth,
        watchBgPaint);
    canvas.drawCircle(watchBounds.centerX(), watchBounds.centerY(), watchBounds.height() / 2, watchBgPaint2);
    drawTopLogo(canvas);
    drawer.onDraw(canvas, watchBounds, Calendar.getInstance());
    if (copyColor != 0) {
      // The swatch is a 30dp square, 20dp from the left, with its top 50dp above the bottom,
      // leaving a 20dp gap below it.
      int colorPosX = bounds.left + getDp(20);
      int colorPosY = bounds.bottom - getDp(50);
      colorCoord.set(colorPosX, colorPosY,
          getDp(30) + colorPosX, getDp(30) + colorPosY);
      drawCopyColor(canvas);
    }
  }
}
