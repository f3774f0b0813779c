/*
 * Collects the option codes of one DrikAstro request together with its AstroConfig and turns them
 * into the native params text. Callers set the public int fields and then call toParams. toParams
 * reads the date text and the Location2 from the config, works out the zone's offset at noon of
 * that date and the next offset change by bisection, and formats everything with fixed-point
 * numbers.
 */
package com.jalrovio.drikastrolib.jni;

import android.content.Context;

import com.jalrovio.drikastrolib.config.AstroConfig;

import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Options of one request to the DrikAstro core and the config (date, location, ayanamsha) it
 * applies to. toParams() turns them into the text the native methods read.
 */
public final class AstroConstants {

  /** Sunrise kind asked for by a request; the horizon of rise and set follows the almanac. */
  public static final class Sunrise {
    public static final int HINDU = 1;
    public static final int ASTRONOMICAL = 2;
  }

  /** Panchang kinds. */
  public static final class PanchangType {
    public static final int DEFAULT = 0;
  }

  /** Muhurta kinds; the core answers every kind with the Choghadiya periods. */
  public static final class MuhurtaType {
    public static final int DEFAULT = 0;
    public static final int CHOGHADIYA = 1;
  }

  /** Output forms of the core. */
  public static final class Output {
    /** Local display times, 24 hour clock. */
    public static final int DEFAULT = 0;
    /** Local sunrise time HH:mm:ss as element 0. */
    public static final int PANCHANG = 1;
    /** Local display times, 12 hour clock with AM/PM markers. */
    public static final int TWELVE_HOUR = 2;
    /** UTC dd/MM/yyyy HH:mm:ss times. */
    public static final int MUHURTA = 3;
  }

  /** Calculation modes. */
  public static final class Mode {
    public static final int DRIK = 1;
  }

  /** Lunar month schemes. */
  public static final class MonthScheme {
    public static final int PURNIMANTA = 1;
  }

  /** Adhika month modes. */
  public static final class AdhikaMode {
    public static final int DEFAULT = 0;
  }

  /**
   * Almanacs. HINDU takes sunrise and sunset at the Sun's centre on the horizon without
   * refraction, ASTRONOMICAL at the upper limb with standard refraction.
   */
  public static final class Almanac {
    public static final int HINDU = 1;
    public static final int ASTRONOMICAL = 2;
  }

  /** Navigation styles of the muhurta pager. */
  public static final class NavigationStyle {
    public static final int WEEK_VIEW = 0;
  }

  /** A muhurta kind as the views name it. */
  public static final class Muhurta {
    /** Its muhurta type. */
    public final int id;

    Muhurta(int id) {
      this.id = id;
    }
  }

  /** The Choghadiya muhurta; its id is MuhurtaType.CHOGHADIYA. */
  public static final Muhurta CHOGHADIYA = new Muhurta(MuhurtaType.CHOGHADIYA);

  /**
   * Of these fields, toParams writes only almanac, output and muhurtaType; this class never reads
   * the others.
   */
  public int sunrise = Sunrise.HINDU;
  public int panchangType = PanchangType.DEFAULT;
  public int muhurtaType = MuhurtaType.DEFAULT;
  public int output = Output.DEFAULT;
  public int mode = Mode.DRIK;
  public int monthScheme = MonthScheme.PURNIMANTA;
  public int adhikaMode = AdhikaMode.DEFAULT;
  public int almanac = Almanac.HINDU;

  private AstroConfig config;

  /**
   * @param context Caller context; the config starts with the saved location.
   */
  public AstroConstants(Context context) {
    // getConfig hands out this same object, so callers change the request's date or location
    // through it.
    config = new AstroConfig(context);
  }

  /** @return The config that the request applies to. */
  public AstroConfig getConfig() {
    return config;
  }

  /**
   * Builds the params text of the native methods: key=value pairs joined by ";", e.g.
   * "date=14/01/2025;latitude=23.18333000;longitude=75.76667000;altitude=494.00;
   * timezone=Asia/Kolkata;offset=19800;change=1736965800;offset_after=19800;almanac=1;output=3;
   * muhurta=1". The date is dd/MM/yyyy, latitude north and longitude east are positive degrees,
   * altitude is in metres, offset is the zone's offset from UTC in seconds at noon of the date,
   * change is the zone's next change of offset after the date's start (Unix seconds; with none
   * within two days, the date's start plus two days) and offset_after its offset from then on.
   *
   * @return Params text.
   */
  public String toParams() {
    // Both values are read on every call, so changes made through getConfig appear in the next
    // params text.
    Location2 location = config.calculator;
    String date = config.calcParams.dateText;

    // The offset of the location's own zone on that date, daylight saving included.
    TimeZone zone = TimeZone.getTimeZone(location.timezone);
    GregorianCalendar noon = new GregorianCalendar(zone);
    // With returnDelims false only the numbers come back, read as day, month and year in that
    // order.
    StringTokenizer tokenizer = new StringTokenizer(date, Separators.DATE_SEPARATOR, false);
    int day = Integer.parseInt(tokenizer.nextToken());
    int month = Integer.parseInt(tokenizer.nextToken());
    int year = Integer.parseInt(tokenizer.nextToken());
    // clear() drops the current time's fields, milliseconds included, so the instant is exactly
    // 12:00:00.000 local time.
    noon.clear();
    // Calendar months start at 0, so month 3 is set as 2.
    noon.set(year, month - 1, day, 12, 0, 0);
    // Taken at noon, so an offset change in the early hours of the date is already counted.
    // Milliseconds become seconds, for example 19800000 gives 19800.
    int offset = zone.getOffset(noon.getTimeInMillis()) / 1000;
    // The zone's next change of offset within two days from 12 hours before noon (or their end).
    long start = noon.getTimeInMillis() - 12 * 3600000L, change = start + 2 * 86400000L;
    // start always keeps the starting offset, and the interval halves on each pass. About 28
    // passes bring 172800000 ms down to 1, leaving change on the first millisecond of a new
    // offset. When the offset never differs, start climbs and change stays at the window's end.
    while (change - start > 1) {
      long middle = (start + change) / 2;
      if (zone.getOffset(middle) == zone.getOffset(start)) {
        start = middle;
      } else {
        change = middle;
      }
    }

    // Locale.US keeps a decimal point whatever the device locale. change / 1000 truncates to whole
    // seconds, and offset_after is read at change itself, so with no change it is the offset at
    // the window's end.
    return String.format(Locale.US,
        "date=%s;latitude=%.8f;longitude=%.8f;altitude=%.2f;timezone=%s;offset=%d;"
        + "change=%d;offset_after=%d;almanac=%d;output=%d;muhurta=%d",
        date, location.latitude, location.longitude, location.altitude, location.timezone,
        offset, change / 1000, zone.getOffset(change) / 1000, almanac, output, muhurtaType);
  }
}
