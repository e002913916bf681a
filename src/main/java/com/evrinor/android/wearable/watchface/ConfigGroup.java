/*
 * A titled, mutable list of settings rows; preset rows add to and remove from elems directly.
 */
package com.evrinor.android.wearable.watchface;

import java.util.ArrayList;
import java.util.List;

public class ConfigGroup {
  /**
   * Starts with an empty list.
   */
  ConfigGroup(String t) {
    title = t;
    elems = new ArrayList<>();
  }
  public String title;
  public List<ConfigElem> elems;
}
