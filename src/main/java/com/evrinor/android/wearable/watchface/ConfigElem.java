/*
 * Defines the rows of a watch face settings screen. Each row draws itself into a rectangle it is
 * given, responds to a tap at x/y inside that rectangle, and reloads its value from a DataMap. A
 * tap changes a value either directly or through a dialog, and the new value goes to the activity
 * through updateInt, updateFloat or updateString under the row's config key. Preset rows work on
 * whole configurations instead: they save, load, rename or delete them through the activity and
 * edit the presets group's elems list. All rows share the PaintConfig paints, and rows that change
 * text alignment put it back after drawing.
 */
package com.evrinor.android.wearable.watchface;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.widget.EditText;

import com.google.android.gms.wearable.DataMap;
import com.evrinor.mylibrary.DefaultConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Rows keep no bounds of their own between calls; Slider and Color only reuse a scratch Rect that
 * they recompute from coord on every draw and click.
 */
public abstract class ConfigElem {
  public abstract void onClick(Rect coord, int x, int y, WatchView.PaintConfig config);
  public abstract void draw(Canvas canvas, Rect coord, WatchView.PaintConfig config);
  public abstract void updateFrom(DataMap config);
  /**
   * A single choice stored as an index into values, not as the string itself.
   */
  public static class DiscreteOption extends ConfigElem {
    public DiscreteOption(String text, String configKey, List<String> values, int currentValue,
                          SpottedActivity activity) {
      this.text = text;
      this.configKey = configKey;
      this.currentValue = currentValue;
      this.activity = activity;
      this.values = values;
    }

    @Override
    public void updateFrom(DataMap config) {
      currentValue = config.getInt(configKey);
    }

    @Override
    public void onClick(Rect coord, int x, int y, final WatchView.PaintConfig config) {
      // With one or two values a tap cycles to the next one, e.g. index 1 of 2 becomes (1+1)%2 =
      // 0; with three or more a list dialog opens, whose item positions match the value indices
      // because elems is copied in order.
      if (values.size() < 3)
        setValue((currentValue + 1) % values.size());
      else {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(text);
        CharSequence[] elems = new CharSequence[values.size()];
        for (int i = 0; i < values.size(); ++i)
          elems[i] = values.get(i);
        builder.setItems(elems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
              setValue(item);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
      }
    }

    /**
     * Updates the local copy first so the next draw shows it, then persists it through the
     * activity.
     */
    private void setValue(int v) {
      currentValue = v;
      activity.updateInt(configKey, v);
    }

    @Override
    public void draw(Canvas canvas, Rect coord, WatchView.PaintConfig config) {
      // Title left-aligned at the left edge and value right-aligned at the right edge, both on a
      // baseline raised by textOffsetY.
      canvas.drawText(text, coord.left, coord.bottom - config.textOffsetY, config.elemTitlePaint);
      // Alignment is state on the shared paint, so it is saved and restored for the rows drawn
      // after this one.
      Paint.Align saved = config.elemTitlePaint.getTextAlign();
      config.elemTitlePaint.setTextAlign(Paint.Align.RIGHT);
      // currentValue must be a valid index into values, including after updateFrom.
      canvas.drawText(values.get(currentValue), coord.right, coord.bottom - config.textOffsetY,
          config.elemTitlePaint);
      config.elemTitlePaint.setTextAlign(saved);
    }
    private String text;
    private String configKey;
    private volatile int currentValue;
    private SpottedActivity activity;
    private List<String> values;
  }
  /**
   * Stores an ordered list of picks as decimal digits of one int, each digit being a name index
   * plus one, with the first pick in the lowest digit; 0 means nothing picked, so a digit can hold
   * only indices 0 to 8.
   */
  public static class WidgetOption extends ConfigElem {
    public WidgetOption(String text, String configKey, List<String> names, int currentValue,
        SpottedActivity activity) {
      this.configKey = configKey;
      this.names = names;
      this.activity = activity;
      this.currentValue = currentValue;
      this.text = text;
      rebuild();
    }

    void rebuild() {
      StringBuilder builder = new StringBuilder();
      // Reads digits from the lowest up, so 312 gives the digits 2, 1, 3 and the text "names[1],
      // names[0], names[2]".
      for (int value = currentValue; value > 0; value /= 10) {
        if (builder.length() > 0)
          builder.append(", ");
        builder.append(names.get(value % 10 - 1));
      }
      currentText = builder.toString();
    }

    @Override
    public void updateFrom(DataMap config) {
      currentValue = config.getInt(configKey);
      rebuild();
    }

    @Override
    public void onClick(Rect coord, int x, int y, final WatchView.PaintConfig config) {
      // Offers only the names not yet picked; remove is given an Integer object so it removes by
      // value rather than by list position.
      final List<Integer> choices = new ArrayList<>();
      for (int i = 0; i < names.size(); ++i)
        choices.add(i);
      for (int value = currentValue; value > 0; value /= 10)
        choices.remove(new Integer(value % 10 - 1));

      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(text);
      // Position 0 is Reset, so dialog item k > 0 maps to choices.get(k - 1).
      CharSequence[] elems = new CharSequence[choices.size() + 1];
      elems[0] = "Reset";
      for (int i = 0; i < choices.size(); ++i)
        elems[i + 1] = "Add " + names.get(choices.get(i));
      builder.setItems(elems, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int item) {
          if (item > 0)
            addElem(choices.get(item - 1));
          else reset();
        }
      });
      AlertDialog alert = builder.create();
      alert.show();
    }

    private void reset() {
      // Zero clears every digit, so rebuild produces an empty string.
      currentValue = 0;
      activity.updateInt(configKey, currentValue);
      rebuild();
    }

    /**
     * Appends the pick as the next higher digit: i starts as v+1 and gains a factor of 10 per
     * existing digit, so 12 plus index 2 gives 3 * 100 + 12 = 312, which rebuild lists last.
     */
    private void addElem(int v) {
      int i = v + 1;
      int tmp = currentValue;
      while (tmp > 0) {
        tmp /= 10;
        i *= 10;
      }
      currentValue += i;
      activity.updateInt(configKey, currentValue);
      rebuild();
    }

    @Override
    public void draw(Canvas canvas, Rect coord, WatchView.PaintConfig config) {
      canvas.drawText(text, coord.left, coord.bottom - config.textOffsetY, config.elemTitlePaint);
      Paint.Align saved = config.elemTitlePaint.getTextAlign();
      config.elemTitlePaint.setTextAlign(Paint.Align.RIGHT);
      canvas.drawText(currentText, coord.right, coord.bottom - config.textOffsetY,
          config.elemTitlePaint);
      config.elemTitlePaint.setTextAlign(saved);
    }
    private String currentText;
    private String text;
    private String configKey;
    private List<String> names;
    private SpottedActivity activity;
    private volatile int currentValue;
  }
  /**
   * Several side-by-side fields, each with its own config key and its own option list; configKey,
   * values and current are matched by position.
   */
  public static class DateFormat extends ConfigElem {
    public DateFormat(String text, List<String> configKey, List<List<String>> values,
                      List<String> current, SpottedActivity activity) {
      this.text = text;
      this.configKey = configKey;
      this.activity = activity;
      this.values = values;
      // The field count comes from values, so configKey and current need at least that many
      // entries.
      this.numElems = values.size();
      this.current = current;
    }

    @Override
    public void updateFrom(DataMap config) {
      for (int i = 0; i < numElems; ++i) {
        current.set(i, config.getString(configKey.get(i)));
      }
    }

    /**
     * Fields start at one third of the width, and each pair of fields spans width/4; with width
     * 120 and left 0 the edges are 40, 60, 70, 90, 100, so even fields are width/6 wide and odd
     * ones width/12.
     */
    private int elemX(int i, Rect coord) {
      return coord.left + coord.width() / 3 + (i / 2) * coord.width() / 4 + (i % 2) *
          coord.width() / 6;
    }

    @Override
    public void onClick(Rect coord, int x, int y, final WatchView.PaintConfig config) {
      // A tap hits field i when x is in [elemX(i), elemX(i+1)); taps in the title area left of
      // width/3 match no field.
      for (int elem1 = 0; elem1 < numElems; ++elem1)
        if (x >= elemX(elem1, coord) && x < elemX(elem1 + 1, coord)) {
          // A final copy lets the dialog listener capture the index.
          final int elem = elem1;
          AlertDialog.Builder builder = new AlertDialog.Builder(activity);
          builder.setTitle(text);
          CharSequence[] elems = new CharSequence[values.get(elem).size()];
          for (int i = 0; i < values.get(elem).size(); ++i)
            elems[i] = "[" + values.get(elem).get(i) + "]";
          builder.setItems(elems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
              setValue(elem, values.get(elem).get(item));
            }
          });
          AlertDialog alert = builder.create();
          alert.show();
        }
    }

    private void setValue(int i, String v) {
      current.set(i, v);
      activity.updateString(configKey.get(i), v);
    }

    @Override
    public void draw(Canvas canvas, Rect coord, WatchView.PaintConfig config) {
      canvas.drawText(text, coord.left, coord.bottom - config.textOffsetY, config.elemTitlePaint);
      Paint.Align saved = config.elemTitlePaint.getTextAlign();
      config.elemTitlePaint.setTextAlign(Paint.Align.CENTER);
      for (int elem = 0; elem < numElems; ++elem) {
        int x1 = elemX(elem, coord);
        int x2 = elemX(elem + 1, coord);
        // The box is inset by half the horizontal margin on each side, with its top 1.5 vertical
        // margins below the row top.
        canvas.drawRect(config.sliderHorMargin / 2 + x1, coord.top + config.sliderVerMargin * 3 / 2,
            x2 - config.sliderHorMargin / 2, coord.bottom - config.sliderVerMargin,
            config.dateRectPaint);
        canvas.drawText(current.get(elem), (x1 + x2) / 2, coord.bottom - config.textOffsetY,
            config.elemTitlePaint);
      }
      config.elemTitlePaint.setTextAlign(saved);
    }

    private String text;
    private List<String> configKey;
    private SpottedActivity activity;
    private List<List<String>> values;
    private int numElems;
    private List<String> current;
  }
  /**
   * Holds a fraction from 0 to 1 that is set by tapping along the right half of the row.
   */
  public static class Slider extends ConfigElem {
    public Slider(String text, String configKey, float currentValue, SpottedActivity activity) {
      this.text = text;
      this.configKey = configKey;
      this.value = currentValue;
      this.activity = activity;
    }

    @Override
    public void onClick(Rect coord, int x, int y, WatchView.PaintConfig config) {
      setSliderCoord(coord);
      // Maps linearly from the slider's left edge (0) to its right edge (1), e.g. a tap 25 px in
      // on a 100 px slider gives 0.25; taps on the left half are ignored.
      if (x >= sliderCoord.left && x <= sliderCoord.right)
        setValue((float)(x - sliderCoord.left) / sliderCoord.width());
    }

    private void setValue(float v) {
      value = v;
      activity.updateFloat(configKey, v);
    }

    @Override
    public void updateFrom(DataMap config) {
      value = config.getFloat(configKey);
    }

    private void setSliderCoord(Rect coord) {
      sliderCoord.set(coord.centerX(), coord.top, coord.right, coord.bottom);
    }
    @Override
    public void draw(Canvas canvas, Rect coord, WatchView.PaintConfig config) {
      canvas.drawText(text, coord.left, coord.bottom - config.textOffsetY, config.elemTitlePaint);
      setSliderCoord(coord);
      // Draws numElems bars whose bottoms sit on a common line; their tops rise linearly across
      // the slider from sliderMinHeight at the left to the row height minus the vertical margin at
      // the right, giving a ramp.
      for (int i = 0; i < numElems; ++i) {
        path.reset();
        float x1 = (float)i * sliderCoord.width() / numElems + config.sliderHorMargin;
        float x2 = (float)(i + 1) * sliderCoord.width() / numElems - config.sliderHorMargin;
        // Bar heights interpolate between sliderMinHeight and height - sliderVerMargin by x1's
        // share of the slider width; x1 and x2 are measured from the slider's left edge.
        float y1 = (x1 * (sliderCoord.height() - config.sliderVerMargin) +
            (sliderCoord.width() - x1) * config.sliderMinHeight) / sliderCoord.width();
        float y2 = (x2 * (sliderCoord.height() - config.sliderVerMargin) +
            (sliderCoord.width() - x2) * config.sliderMinHeight) / sliderCoord.width();
        path.moveTo(sliderCoord.left + x1, coord.bottom - config.sliderVerMargin);
        path.lineTo(sliderCoord.left + x2, coord.bottom - config.sliderVerMargin);
        path.lineTo(sliderCoord.left + x2, coord.bottom - y2);
        path.lineTo(sliderCoord.left + x1, coord.bottom - y1);
        path.close();
        // Bar i is filled when value * numElems >= i; e.g. 0.25 gives 2.5, which fills bars 0, 1
        // and 2, and 0 still fills bar 0.
        if (value * numElems >= i)
          canvas.drawPath(path, config.sliderFullPaint);
        else
          canvas.drawPath(path, config.sliderEmptyPaint);
        // The border is drawn after the fill so it stays visible on filled bars.
        canvas.drawPath(path, config.sliderBorderPaint);
      }
    }
    private Rect sliderCoord = new Rect();
    private String text;
    private Path path = new Path();
    private String configKey;
    /**
     * Static, so every Slider draws the same number of bars.
     */
    private static int numElems = 10;
    private volatile float value;
    private SpottedActivity activity;
  }
  /**
   * Each color row builds its own picker on its first tap, with the row's screen, and the picker's
   * result goes to that row.
   */
  public static class Color extends ConfigElem {
    public Color(String text, String configKey, int currentColor, SpottedActivity activity,
        HeaderView headerView) {
      this.text = text;
      this.configKey = configKey;
      this.activity = activity;
      this.color = currentColor;
      this.headerView = headerView;
    }

    @Override
    public void updateFrom(DataMap config) {
      color = config.getInt(configKey);
    }

    /**
     * Also called by the picker's OK callback and by paste.
     */
    public void setColor(int c) {
      color = c;
      activity.updateInt(configKey, color);
    }

    @Override
    public void onClick(Rect coord, int x, int y, WatchView.PaintConfig config) {
      // The rightmost square (height by height) opens the picker; otherwise paste is checked
      // before copy because its start lies further right (centerX + width/4.5 versus centerX +
      // width/10). When no color is copied, taps in the paste area fall through to copy.
      setColorCoord(coord);
      if (colorCoord.contains(x, y)) {
        if (dialog == null) {
          // The picker is built once per row, starting at black rather than the current color, and
          // is reused on later taps.
          dialog = new AmbilWarnaDialog(activity, android.graphics.Color.BLACK,
              new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onCancel(AmbilWarnaDialog dialog) {}

                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                  setColor(color);
                }
              });
        }
        dialog.show();
      } else if (x >= pasteButtonX(coord) && headerView.getCopyColor() != 0)
        setColor(headerView.getCopyColor());
      else if (x >= copyButtonX(coord))
        headerView.setCopyColor(color);
    }

    private void setColorCoord(Rect coord) {
      colorCoord.set(coord.right - coord.height(), coord.top, coord.right, coord.bottom);
    }

    /**
     * Example: width 300 with centerX 150 puts Copy at x = 180 and Paste at x = 216.
     */
    private int copyButtonX(Rect coord) {
      return coord.centerX() + coord.width() / 10;
    }

    private int pasteButtonX(Rect coord) {
      return (int) (coord.centerX() + coord.width() / 4.5); 
    }

    @Override
    public void draw(Canvas canvas, Rect coord, WatchView.PaintConfig config) {
      final int textPosY = coord.bottom - config.textOffsetY;
      canvas.drawText(text, coord.left, textPosY, config.elemTitlePaint);
      canvas.drawText("Copy", copyButtonX(coord), textPosY, config.groupTitlePaint);
      // A copy color of 0 means nothing has been copied, which matches the condition the click
      // test uses before pasting.
      if (headerView.getCopyColor() != 0)
        canvas.drawText("Paste", pasteButtonX(coord), textPosY, config.groupTitlePaint);
      // colorInteriorPaint is shared, so it is recolored on every draw before it is used.
      config.colorInteriorPaint.setColor(color);
      setColorCoord(coord);
      // The filled disc and its outline use the same radius, which is inset by elemButtonMargin
      // from the square's half-height.
      canvas.drawCircle(colorCoord.centerX(), colorCoord.centerY(),
          colorCoord.height() / 2 - config.elemButtonMargin, config.colorInteriorPaint);
      canvas.drawCircle(colorCoord.centerX(), colorCoord.centerY(),
          colorCoord.height() / 2 - config.elemButtonMargin, config.colorExteriorPaint);
    }
    private volatile int color;
    private Rect colorCoord = new Rect();
    private SpottedActivity activity;
    private String text;
    private String configKey;
    private AmbilWarnaDialog dialog;
    /**
     * The header holds the copied color that all color rows share.
     */
    HeaderView headerView;
  }
  /**
   * Saves the current configuration as a new numbered custom preset and adds a row for it.
   */
  public static class SavePreset extends ConfigElem {
    public SavePreset(String text, SpottedActivity activity) {
      this.text = text;
      this.activity = activity;
    }

    @Override
    public void updateFrom(DataMap config) {
    }

    String generateName(int number) {
      return "Custom " + Integer.toString(number);
    }

    @Override
    public void onClick(Rect coord, int x, int y, final WatchView.PaintConfig config) {
      ConfigGroup presets  = activity.getPresetsGroup();
      Set<String> allPresets = activity.getPresetNames();
      String name = generateName(1);
      // Picks one past the highest taken "Custom i" for i from 1 to 9999, e.g. taken names 1 and 3
      // give "Custom 4", and no taken names give "Custom 1".
      for (int i = 1; i < 10000; ++i)
        if (allPresets.contains(generateName(i)))
          name = generateName(i + 1);
      // Inserts at index 1, right after the group's first element.
      presets.elems.add(1, new Preset(name, activity));
      // The configuration is written to the new name's preferences before the name is registered.
      DefaultConfig.saveConfig(activity.getPreferences(name).edit(), activity.readConfig());
      activity.addPresetName(name);
    }

    @Override
    public void draw(Canvas canvas, Rect coord, WatchView.PaintConfig config) {
      canvas.drawText(text, coord.left, coord.bottom - config.textOffsetY, config.groupTitlePaint);
    }
    private String text;
    private SpottedActivity activity;
  }
  /**
   * num is zero-based and indexes StaticPresets, while the label shows num + 1.
   */
  public static class StaticPreset extends ConfigElem {
    public StaticPreset(int num, SpottedActivity activity) {
      this.num = num;
      this.activity = activity;
      this.text = "Default " + (num + 1);
    }

    @Override
    public void updateFrom(DataMap config) {
    }

    private void loadPreset() {
      activity.loadPreset(StaticPresets.get(num));
    }

    @Override
    public void onClick(Rect coord, int x, int y, final WatchView.PaintConfig config) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(text);
      CharSequence[] elems = {"Load"};
      builder.setItems(elems, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int item) {
          loadPreset();
        }
      });
      AlertDialog alert = builder.create();
      alert.show();
    }

    @Override
    public void draw(Canvas canvas, Rect coord, WatchView.PaintConfig config) {
      canvas.drawText(text, coord.left, coord.bottom - config.textOffsetY, config.elemTitlePaint);
    }
    private String text;
    private SpottedActivity activity;
    private int num;
  }
  /**
   * text is both the shown label and the name the activity uses to load, rename and delete the
   * preset.
   */
  public static class Preset extends ConfigElem {
    public Preset(String text, SpottedActivity activity) {
      this.text = text;
      this.activity = activity;
    }

    @Override
    public void updateFrom(DataMap config) {
    }

    private void loadPreset() {
      activity.loadPreset(text);
    }

    private void showMsg(String text) {
      new AlertDialog.Builder(activity)
        .setTitle("Error")
        .setMessage(text)
        .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              // do nothing
            }
        })
        .setIcon(android.R.drawable.ic_dialog_alert)
        .show();
    }
    /**
     * Rejects an empty or already used name with an error dialog; otherwise the activity renames
     * the preset and this row adopts the new name. Names are not trimmed.
     */
    private void renamePreset() {
      final EditText textField = new EditText(activity);
      new AlertDialog.Builder(activity)
          .setTitle("Rename " + text)
          .setView(textField)
          .setPositiveButton("Rename", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                String newName = textField.getText().toString();
                if (newName.isEmpty())
                  showMsg("The new name is empty");
                else if (activity.getPresetNames().contains(newName)) {
                  showMsg(newName + " already exists");
                } else {
                  activity.renamePreset(text, newName);
                  text = newName;
                }
              }
          }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
              }
          }).show();
    }
    /**
     * After confirmation the name is dropped from the activity, and this row is removed from the
     * presets list by identity.
     */
    private void deletePreset() {
      new AlertDialog.Builder(activity)
          .setTitle("Delete " + text)
          .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) { 
                activity.removePresetName(text);
                activity.getPresetsGroup().elems.remove(Preset.this);
              }
          })
          .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) { 
                // do nothing
              }
          })
          .setIcon(android.R.drawable.ic_dialog_alert)
          .show();
    }

    @Override
    public void onClick(Rect coord, int x, int y, final WatchView.PaintConfig config) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(text);
      CharSequence[] elems = {"Load", "Rename", "Delete"};
      builder.setItems(elems, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int item) {
            // Index 2, Delete, is handled by default.
            switch (item) {
              case 0: loadPreset(); break;
              case 1: renamePreset(); break;
              default: deletePreset(); break;
            }
          }
      });
      AlertDialog alert = builder.create();
      alert.show();
    }

    @Override
    public void draw(Canvas canvas, Rect coord, WatchView.PaintConfig config) {
      canvas.drawText(text, coord.left, coord.bottom - config.textOffsetY, config.elemTitlePaint);
    }
    private String text;
    private SpottedActivity activity;
  }
}
