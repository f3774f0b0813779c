/*
 * Collects the constant strings used to split and join the date, time, time-window and
 * muhurta-entry texts exchanged with the native core, along with the cache folder name and the
 * platform path separator. Nothing is computed; every field is a compile-time or class-load
 * constant.
 */
package com.jalrovio.drikastrolib.jni;

import java.io.File;

/**
 * Separators of the texts that pass between the DrikAstro core and the views. Values given to
 * String.split are regular expressions, so each one here is a character with no special meaning
 * there.
 */
public final class Separators {

  /** Path separator of the cache folder path. */
  public static final String SEPARATOR = File.separator;

  /** Name of the cache folder under the app's files folder. */
  public static final String CACHE_DIRECTORY = "cache";

  /** Splits a dd/MM/yyyy date. */
  public static final String DATE_SEPARATOR = "/";

  /** Splits a HH:mm:ss time. */
  public static final String TIME_SEPARATOR = ":";

  /** Joins start and end of a time window, e.g. "14/01/2025 01:08:40-14/01/2025 02:36:12". */
  public static final String HYPHEN = "-";

  /** Plain space between words. */
  public static final String SPACE = " ";

  /** Splits a "dd/MM/yyyy HH:mm:ss" text into date and time. */
  public static final String DATE_TIME = SPACE;

  /** Splits one muhurta entry into time window, id and current flag. */
  public static final String FIELD = ",";

  /**
   * Private, so this holder of constants is never instantiated.
   */
  private Separators() {
  }
}
