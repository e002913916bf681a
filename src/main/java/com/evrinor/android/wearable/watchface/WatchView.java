/*
 * Draws a configuration screen as a vertical list of collapsible groups followed by a logo, and
 * turns short taps into clicks on the same layout. initialize must run before the first draw,
 * because it creates the shared PaintConfig, the calendar and the bitmaps, and it starts a Handler
 * loop that invalidates the view about every 10 ms. onDraw stacks the groups from the top, adds
 * the logo, and raises the minimum height to fit. Click handling walks the groups with the same
 * offsets as drawing to find a header or an element row. Header taps expand or collapse a group; a
 * tap in the logo band opens a web page through the activity.
 */
package com.evrinor.android.wearable.watchface;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.List;

public class WatchView extends View {

    /**
     * Paints and dp-based sizes shared by this view and by the group elements, which receive it in
     * their draw and onClick calls. Sizes are computed when the object is built, using the outer
     * view's resources.
     */
    public class PaintConfig {
        public int baseColor1 = 0xFF969696;
        public Paint groupTitlePaint = getPaint();
        public Paint elemTitlePaint = getPaint();
        public Paint groupBgPaint = getPaint();
        public Paint elemLinePaint = getPaint();
        public Paint colorInteriorPaint = getPaint();
        public Paint colorExteriorPaint = getPaint();
        public Paint bitmapPaint = getPaint();
        public Paint sliderBorderPaint = getPaint();
        public Paint sliderFullPaint = getPaint();
        public Paint sliderEmptyPaint = getPaint();
        public Paint dateRectPaint = getPaint();

        /**
         * Each size is converted from dp to whole pixels once. At density 2.0, elemHeight is 48
         * dp, which gives 96 px.
         */
        public int textOffsetY = getDp(15);
        public int elemHeight = getDp(48);
        public int groupMargin = getDp(7);
        public int groupPadding = getDp(7);
        public int elemButtonMargin = getDp(7);
        public int sliderHorMargin = getDp(3);
        public int sliderVerMargin = getDp(10);
        public int sliderMinHeight = getDp(15);
        public Paint bgPaint = getPaint();

        private Paint getPaint() {
            Paint p = new Paint();
            p.setAntiAlias(true);
            return p;
        }

        /**
         * applyDimension scales by the display density, and the cast truncates. For example, 1.2
         * dp at density 1.5 gives 1.8, which becomes 1.
         */
        public int getDp(float dp) {
            return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        }

        /**
         * Horizontal inset of group content: the margin outside the white group background plus
         * the padding inside it, 7 + 7 = 14 dp.
         */
        public int getContentMargin() {
            return groupMargin + groupPadding;
        }

        /**
         * Besides setting up the paints, this assigns the outer calendar and posts the first
         * redraw after 10 ms. onDraw uses the calendar, so this call has to happen before any
         * draw.
         */
        public void initialize(Typeface font) {
            calendar = Calendar.getInstance();
            viewHandler.postDelayed(updateView, 10);
            groupTitlePaint.setColor(Color.BLACK);
            groupTitlePaint.setFakeBoldText(true);
            groupTitlePaint.setTextSize(getDp(15));
            groupTitlePaint.setTypeface(font);
            elemTitlePaint.setColor(Color.BLACK);
            elemTitlePaint.setTextSize(getDp(15));
            elemTitlePaint.setTypeface(font);
            groupBgPaint.setColor(Color.WHITE);
            elemLinePaint.setColor(baseColor1);
            colorInteriorPaint.setStyle(Paint.Style.FILL);
            colorExteriorPaint.setStyle(Paint.Style.STROKE);
            colorExteriorPaint.setStrokeWidth(getDp(1.2f));
            colorExteriorPaint.setColor(Color.BLACK);
            sliderBorderPaint.setColor(Color.BLACK);
            sliderBorderPaint.setStyle(Paint.Style.STROKE);
            sliderBorderPaint.setStrokeWidth(getDp(1.2f));
            dateRectPaint.setColor(Color.BLACK);
            dateRectPaint.setStyle(Paint.Style.STROKE);
            dateRectPaint.setStrokeWidth(getDp(1.8f));
            sliderFullPaint.setColor(0xFF505050);
            sliderFullPaint.setStyle(Paint.Style.FILL);
            sliderEmptyPaint.setColor(0xFFD0D0D0);
            bgPaint.setColor(baseColor1);
            sliderEmptyPaint.setStyle(Paint.Style.FILL);
        }
    }

    public WatchView(Context context) {
        super(context);
        init();
    }

    public WatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WatchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Created with the constructing thread's looper, so updateView runs on that thread.
     */
    Handler viewHandler = new Handler();

    /**
     * Redraws roughly every 10 ms until the view leaves its window.
     */
    Runnable updateView = new Runnable() {
        @Override
        public void run() {
            // invalidate only schedules onDraw. Re-posting itself keeps the loop going until
            // onDetachedFromWindow removes the callback.
            invalidate();
            viewHandler.postDelayed(updateView, 10);
        }
    };

    private Rect bounds = new Rect();
    private Rect elemBounds = new Rect();
    private PaintConfig config;
    private Calendar calendar;
    private List<ConfigGroup> configGroups;
    /**
     * Index of the expanded group, or -1 when every group is collapsed, so at most one group is
     * open at a time.
     */
    public int openGroup = -1;
    private Rect sourceBounds = new Rect();
    private Rect targetBounds = new Rect();
    private Bitmap lowerLogo;
    private Bitmap groupArrow;
    private Bitmap groupArrowClosed;
    SpottedActivity activity;

    private void init() {
        // Starting floor in pixels; onDraw replaces it once the content height is known.
        setMinimumHeight(100);
    }

    /**
     * Must be called once before drawing. Without it, config, calendar, the bitmaps and activity
     * stay unset.
     */
    public void initialize(Typeface font, SpottedActivity activity) {
        setOnTouchListener(new OnTouchListener() {
            private static final int MAX_CLICK_DURATION = 200;
            private long startClickTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // A press counts as a click only when it lasts under 200 ms. Down at 1000
                        // and up at 1150 gives 150, which clicks; up at 1250 gives 250, which is
                        // ignored.
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        if(clickDuration < MAX_CLICK_DURATION) {
                            WatchView.this.onClick((int) event.getX(), (int) event.getY());
                        }
                    }
                }
                // Consuming every event keeps the gesture coming to this view through ACTION_UP.
                return true;
            }
        });
        config = new PaintConfig();
        config.initialize(font);
        lowerLogo = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        groupArrow = BitmapFactory.decodeResource(getResources(), R.drawable.strzalka01);
        // The collapsed-state arrow is the open arrow flipped vertically.
        groupArrowClosed = getMirrored(groupArrow);
        this.activity = activity;
    }

    private Bitmap getMirrored(Bitmap bitmap) {
        Matrix mirrorMatrix = new Matrix();
        // preScale(1, -1) mirrors top to bottom. createBitmap applies the matrix to a full-size
        // copy, and the copy is marked with the default density.
        mirrorMatrix.preScale(1.0f, -1.0f);
        Bitmap ret = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mirrorMatrix, false);
        ret.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        return ret;
    }

    /**
     * Both checks run for every click: the groups first, then the logo band.
     */
    public void onClick(int x, int y) {
        considerGroupsClick(x, y);
        considerLogoClick(x, y);
    }

    public void setConfigData(List<ConfigGroup> data) {
        configGroups = data;
    }

    @Override
    protected void onDetachedFromWindow() {
        viewHandler.removeCallbacks(updateView);
        super.onDetachedFromWindow();
    }

    /**
     * Stretches the whole bitmap into the target rectangle. It reuses two Rect fields instead of
     * allocating them on each frame.
     */
    void drawBitmap(Canvas canvas, Bitmap bitmap, int x1, int y1, int x2, int y2) {
        sourceBounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        targetBounds.set(x1, y1, x2, y2);
        canvas.drawBitmap(bitmap, sourceBounds, targetBounds, config.bitmapPaint);
    }

    /**
     * A group is a header row elemHeight tall, plus one row per element when open. With elemHeight
     * 96 and three elements, the background is 384 px open and 96 px closed.
     */
    private void drawGroup(Canvas canvas, ConfigGroup group, int startHeight, boolean open) {
        canvas.drawRect(config.groupMargin, startHeight, bounds.width() - config.groupMargin,
                startHeight + config.elemHeight * (1 + (open ? group.elems.size() : 0)), config.groupBgPaint);
        canvas.drawText(group.title, config.getContentMargin(), startHeight + config.elemHeight - config.textOffsetY, config.groupTitlePaint);
        // The arrow is a square at the right end of the header, inset by elemButtonMargin on every
        // side. With width 720, content margin 28, elemHeight 96 and margin 14: x1 = 610, x2 =
        // 678, and y spans startHeight + 14 to startHeight + 82.
        int x1 = bounds.width() - config.getContentMargin() - config.elemHeight + config.elemButtonMargin;
        int y1 = startHeight + config.elemButtonMargin;
        int x2 = x1 + config.elemHeight - 2 * config.elemButtonMargin;
        int y2 = y1 + config.elemHeight - 2 * config.elemButtonMargin;
        drawBitmap(canvas, open ? groupArrow : groupArrowClosed, x1, y1, x2, y2);
        if(open) {
            startHeight += config.elemHeight;
            for(int i = 0; i < group.elems.size(); ++i) {
                int elemy = startHeight + i * config.elemHeight;
                // Separator along the top edge of each element row.
                canvas.drawLine(config.getContentMargin(), elemy, bounds.width() - config.getContentMargin(),
                        elemy, config.elemLinePaint);
                elemBounds.set(config.getContentMargin(), elemy, bounds.width() - config.getContentMargin(),
                        config.elemHeight + elemy);
                group.elems.get(i).draw(canvas, elemBounds, config);
            }
        }
    }

    /**
     * Mirrors drawGroup's layout, so both must change together. It returns true when the click hit
     * this group's header, or hit a row of this group while it is open. A header tap opens this
     * group, which implicitly closes any other, or collapses it if it is already open.
     */
    private boolean considerGroupClick(ConfigGroup group, int startHeight, int x, int y, int groupNum) {
        boolean ret = false;
        if(y >= startHeight && y < startHeight + config.elemHeight) {
            if(openGroup != groupNum) {
                openGroup = groupNum;
            }
            else
                openGroup = -1;
            ret = true;
        }
        else {
            // Rows exist only while this group is open. Their horizontal bounds match drawing, so
            // taps in the side margins hit no row.
            startHeight += config.elemHeight;
            if(groupNum == openGroup) {
                for (int i = 0; i < group.elems.size(); ++i) {
                    int elemy = startHeight + i * config.elemHeight;
                    elemBounds.set(config.getContentMargin(), elemy, bounds.width() - config.getContentMargin(),
                            config.elemHeight + elemy);
                    if (elemBounds.contains(x, y)) {
                        // The element gets its row bounds and config so it can place the tap
                        // inside its own controls.
                        group.elems.get(i).onClick(elemBounds, x, y, config);
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * open is read before considerGroupClick can change openGroup. A handled click ends the loop,
     * so the offsets used always match the layout that was on screen.
     */
    private void considerGroupsClick(int x, int y) {
        int startHeight = 0;
        for (int i = 0; i < configGroups.size(); ++i) {
            boolean open = openGroup == i;
            ConfigGroup group = configGroups.get(i);
            if(considerGroupClick(group, startHeight, x, y, i))
                break;
            // Same advance as drawGroups. A closed group with elemHeight 96 and groupMargin 14
            // moves the next group down by 110.
            startHeight += config.elemHeight + (open ? group.elems.size() * config.elemHeight : 0);
            startHeight += config.groupMargin;
        }
    }

    /**
     * Returns the y just past the last group's trailing margin, which is where the logo starts.
     */
    private int drawGroups(Canvas canvas) {
        int startHeight = 0;
            for (int i = 0; i < configGroups.size(); ++i) {
            boolean open = openGroup == i;
            ConfigGroup group = configGroups.get(i);
            drawGroup(canvas, group, startHeight, open);
            startHeight += config.elemHeight + (open ? group.elems.size() * config.elemHeight : 0);
            startHeight += config.groupMargin;
        }
        return startHeight;
    }

    /**
     * The logo is 60% of the width, centered, with its height scaled to keep the aspect ratio.
     * With width 400 and a 200 by 50 bitmap: logoWidth 240, margin 80, height 60.
     */
    private int drawBottomLogo(Canvas canvas, int height) {
        int logoWidth = bounds.width() * 6 / 10;
        int logoMargin = (bounds.width() - logoWidth) / 2;
        int logoHeight = lowerLogo.getHeight() * logoWidth / lowerLogo.getWidth();
        logoY1 = height;
        logoY2 = height + logoHeight;
        drawBitmap(canvas, lowerLogo, logoMargin, height, bounds.width() - logoMargin, height + logoHeight);
        return logoHeight;
    }

    /**
     * Vertical span of the logo from the latest draw; both values are 0 until the first draw.
     */
    int logoY1 = 0, logoY2 = 0;

    private void considerLogoClick(int x, int y) {
        // Only y is tested, inclusive at both ends, so a tap anywhere across the full width of
        // that band counts.
        if(y >= logoY1 && y <= logoY2) {
            String href = "http://watchface-studio.example";
            Uri location = Uri.parse(href);
            Intent intent = new Intent(Intent.ACTION_VIEW, location);
            activity.startActivity(intent);
        }
    }

    /**
     * First clip height seen. It becomes the floor for the minimum height, so the view never asks
     * for less than its first size.
     */
    private int originalHeight = -1;

    @Override
    protected void onDraw(Canvas canvas) {
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The clip bounds give the width used by all drawing and, through the values from the last
        // frame, by hit testing.
        canvas.getClipBounds(bounds);
        if(originalHeight == -1)
            originalHeight = bounds.height();

        canvas.drawRect(bounds, config.bgPaint);
        int height = 0;
        if(configGroups != null)
            height = drawGroups(canvas) + config.getDp(40);
        height += drawBottomLogo(canvas, height) + config.getDp(40);
        // Raising the minimum height lets layout give the view enough room for every group and the
        // logo.
        setMinimumHeight(Math.max(height, originalHeight));
    }
}
