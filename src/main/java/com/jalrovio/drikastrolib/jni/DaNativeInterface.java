package com.jalrovio.drikastrolib.jni;

import android.content.Context;
import android.util.Log;

import com.jalrovio.drikastrolib.config.AstroConfig;
import com.jalrovio.drikastrolib.settings.Settings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Class for all interactions between native code internal to DrikAstro core library
 * and Java code.
 */
public class DaNativeInterface {

  static {
    // Load DrikAstro core library.
    System.loadLibrary("drikastro");
  }

  // Application context needed to access storage and preferences.
  private Context context = null;

  // DrikAstro preference/settings manager.
  private Settings settings = null;

  /**
   * Instantiate an interface to DrikAstro library from Java class.
   *
   * @param mContext Caller context
   */
  public DaNativeInterface(Context mContext) {
    // Keep the caller context; Location2 and the cache path both read from it.
    this.context = mContext;
    // Settings.getInstance fills the static settings that applyCalendarMode, the clock format
    // check and Location2 read, so it has to run before any data method.
    settings = Settings.getInstance(context);
  }

  /**
   * Method to get panchang data for the given date.
   *
   * @param date GregorianCalendar object with calendar for which panchang data is required.
   * @return Panchang data string.
   */
  public final String getPanchangForDate(GregorianCalendar date) {
    AstroConstants consts = new AstroConstants(context);
    consts.sunrise = AstroConstants.Sunrise.HINDU;
    consts.panchangType = AstroConstants.PanchangType.DEFAULT;
    // applyDefaults resets output to DEFAULT, so any output choice has to be made after this call.
    applyDefaults(consts);

    // Hindu vs Astronomical calendar.
    applyCalendarMode(consts);

    // Set after applyDefaults; setting it earlier would be overwritten.
    consts.output = AstroConstants.Output.PANCHANG;

    // Set date parameters in config object.
    setDate(consts.getConfig(), date);

    // Set Location parameters in config object.
    applyLocation(consts.getConfig());

    // Only the first element of the native result is returned; an empty array throws
    // ArrayIndexOutOfBoundsException here.
    return getPanchangData(consts.toParams())[0];
  }

  /**
   * Method to get muhurta data for the given date.
   *
   * @param date GregorianCalendar object with calendar for which muhurta data is required.
   * @return Muhurta data string array.
   */
  public final String[] getMuhurtaForDate(GregorianCalendar date) {
    AstroConstants consts = new AstroConstants(context);
    consts.sunrise = AstroConstants.Sunrise.ASTRONOMICAL;
    consts.muhurtaType = AstroConstants.MuhurtaType.DEFAULT;
    applyDefaults(consts);

    // Clock format options are 24 hour and 12 hour.
    if (Settings.getClockFormat().equals("12")) {
      consts.output = AstroConstants.Output.TWELVE_HOUR;
    } else {
      consts.output = AstroConstants.Output.DEFAULT;
    }

    // Hindu vs Astronomical calendar.
    applyCalendarMode(consts);

    // Set date parameters in config object.
    setDate(consts.getConfig(), date);

    // Set Location parameters in config object.
    applyLocation(consts.getConfig());

    return getMuhurtaData(consts.toParams());
  }

  /**
   * Method to get muhurta data of the given type for the given date.
   *
   * @param date GregorianCalendar object with calendar for which muhurta data is required.
   * @param mode Requested muhurta lookup mode
   * @return Muhurta data string array.
   */
  public final String[] getMuhurtaForDateType(GregorianCalendar date, int mode) {
    AstroConstants consts = new AstroConstants(context);
    consts.sunrise = AstroConstants.Sunrise.ASTRONOMICAL;
    // The caller's mode is passed through unchecked.
    consts.muhurtaType = mode;
    applyDefaults(consts);

    // Hindu vs Astronomical calendar.
    applyCalendarMode(consts);

    // Set after applyDefaults, which would otherwise reset it to DEFAULT.
    consts.output = AstroConstants.Output.MUHURTA;

    // Set date parameters in config object.
    setDate(consts.getConfig(), date);

    // Set Location parameters in config object.
    applyLocation(consts.getConfig());

    return getMuhurtaData(consts.toParams());
  }

  /**
   * Method to clear all cached calendar data by deleting every file in the cache directory.
   */
  public final void clearCache() {
    // The cache directory sits under the app's private files directory.
    String path = context.getFilesDir().getPath() + Separators.SEPARATOR
        + Separators.CACHE_DIRECTORY + Separators.SEPARATOR;

    // Get handle to cache directory and iterate over all cache files.
    File cacheDirectory = new File(path);
    if (cacheDirectory.exists()) {
      // Only entries directly inside the directory are deleted; a failed delete is logged and the
      // loop carries on with the next file.
      for (File file : cacheDirectory.listFiles()) {
        if (!file.delete()) {
          Log.d("DrikAstro", "failed to remove cached file - " + file.getName());
        } else {
          Log.d("DrikAstro", "successfully removed cached file - " + file.getName());
        }
      }
    }
  }

  /**
   * Set date for config object.
   *
   * @param config Target DrikAstro config object.
   * @param date GregorianCalendar object representing input date.
   */
  private static void setDate(AstroConfig config, GregorianCalendar date) {
    // Locale.US keeps the digits ASCII whatever the device language. The formatter uses the
    // default time zone, not the calendar's own zone.
    String dateString = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date.getTime());
    // The time is always midnight. Scheme.second is the same scheme the DateTime default
    // constructor uses.
    config.calcParams = new DateTime(dateString, "00:00:00", DateTime.Scheme.second);
  }

  /**
   * Apply location parameters to config object.
   *
   * @param config Target DrikAstro config object.
   */
  private void applyLocation(AstroConfig config) {
    // The location is read from Settings on every call, so a newly saved location applies to the
    // next request.
    config.calculator = new Location2(context);
  }

  /**
   * Apply default values to objects from AstroConstants collection.
   *
   * @param consts Target AstroConstants object.
   */
  private static void applyDefaults(AstroConstants consts) {
    // Every request starts from these values; callers change only the fields they set after this
    // call.
    consts.mode = AstroConstants.Mode.DRIK;
    consts.output = AstroConstants.Output.DEFAULT;
    consts.getConfig().ayanamsha = Ayanamsha.kAyanamshaChitraPaksha;
    consts.monthScheme = AstroConstants.MonthScheme.PURNIMANTA;
    consts.adhikaMode = AstroConstants.AdhikaMode.DEFAULT;
  }

  /**
   * Set Hindu vs Astronomical calendar mode for internal calculations.
   *
   * @param consts Target AstroConstants object.
   */
  private static void applyCalendarMode(AstroConstants consts) {
    // Any value other than "hindu" selects the astronomical almanac.
    if (Settings.getSunriseSnapshot().equals("hindu")) {
      consts.almanac = AstroConstants.Almanac.HINDU;
    } else {
      consts.almanac = AstroConstants.Almanac.ASTRONOMICAL;
    }
  }

  /**
   * Core library method to fetch panchang data. The argument is built from the
   * AstroConstants object by its toParams() call.
   *
   * @param params Input arguments string.
   * @return Panchang data string array.
   */
  public native String[] getPanchangData(String params);

  /**
   * Core library method to fetch muhurta data as string array. The argument is built from the
   * AstroConstants object by its toParams() call.
   *
   * @param params Input arguments string.
   * @return Muhurta data string array.
   */
  public native String[] getMuhurtaData(String params);
}
