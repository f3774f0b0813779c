package com.jalrovio.drikastrolib.jni;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * A date and time held both as text and as parsed numbers. Equality uses only the text, the scheme
 * and the two flags.
 */
public final class DateTime implements Serializable {
  public static final class Scheme {
    public static final int first = 1;
    public static final int second = 2;
    public static final int third = 3;
    public static final int fourth = 4;
    /**
     * values() hands out a copy, so callers cannot change this shared array.
     */
    private static final int[] all =
      new int[] { first, second, third, fourth };
    public static int[] values() {
      return all.clone();
    }
    protected Scheme() {
    }
  }

  int scheme;

  String dateText;

  String timeText;

  boolean leap;

  boolean adhika;

  private int day;

  private int month;

  private long year;

  private int hour;

  private int minute;

  private int second;

  /** The default constructor. */
  public DateTime() {
    super();
    dateText = "";
    timeText = "";
    leap = false;
    adhika = false;
    // Matches the scheme DaNativeInterface.setDate passes in.
    scheme = Scheme.second;
  }

  /**
   * The custom constructor.
   * @param date The date to use.
   * @param time The time to use.
   * @param calendarScheme The calendar scheme to use.
   */
  public DateTime(String date, String time, int calendarScheme) {
    super();
    leap = false;
    adhika = false;
    scheme = calendarScheme;
    dateText = date;
    // Drops the last three characters and appends ":00", so "10:15:42" becomes "10:15:00". A time
    // shorter than three characters throws StringIndexOutOfBoundsException.
    timeText = time.substring(0, time.length() - 3) + ":00";
    try {
      StringTokenizer tokenizer =
        new StringTokenizer(dateText, Separators.DATE_SEPARATOR, false);
      // On a malformed date, the fields parsed before the failure keep their values and the rest
      // stay 0.
      day   = Integer.parseInt(tokenizer.nextToken());
      month = Integer.parseInt(tokenizer.nextToken());
      // year is a long but is parsed as an int.
      year  = Integer.parseInt(tokenizer.nextToken());
    } catch (Exception e) {
      // A malformed date is ignored.
    }

    try {
      StringTokenizer tokenizer =
        new StringTokenizer(timeText, Separators.TIME_SEPARATOR, false);
      // On a malformed time, the fields parsed before the failure keep their values and the rest
      // stay 0.
      hour   = Integer.parseInt(tokenizer.nextToken());
      minute = Integer.parseInt(tokenizer.nextToken());
      second = Integer.parseInt(tokenizer.nextToken());
    } catch (Exception e) {
      // A malformed time is ignored.
    }
  }

  /**
   * Checks if another object is equal to this one.
   * @param obj An object to compare equality with.
   */
  @Override
  public final boolean equals(Object obj) {
    boolean out = false;
    if (obj instanceof DateTime) {
      DateTime objDTime = (DateTime) obj;
      // The parsed day, month, year and time fields take no part in equality.
      boolean schemeMatch = (this.scheme == objDTime.scheme);
      boolean dateTextMatch = (this.dateText.equals(objDTime.dateText));
      boolean timeTextMatch = (this.timeText.equals(objDTime.timeText));
      boolean leapMatch = (this.leap == objDTime.leap);
      boolean adhikaMatch = (this.adhika == objDTime.adhika);
      out = schemeMatch && dateTextMatch && timeTextMatch && leapMatch
        && adhikaMatch;
    }
    return out;
  }

  /** Gets a hash number computed from the various properties of this class. */
  @Override
  public final int hashCode() {
    int out = 0;
    // Built from the same fields as equals, so equal objects hash alike.
    out += scheme - 1 + dateText.hashCode() + timeText.hashCode();
    out += (leap ? 0 : 1) + (!adhika ? 1 : 0);
    out += 37;
    return out;
  }
}
