package com.torbetra.core.views.adapters.muhurta;

/**
 * One parsed entry: a numeric id, the raw time window text, and an optional extra field that is
 * null when the entry has none.
 */
public final class MuhurtaItem {
  
  /** Muhurta identifier. */
  public int muhurtaId;
  
  /** Start and end times. */
  public String timeWindow;

  /** Optional extra detail from the raw entry. */
  String extra;

  /** Constructor. */
  public MuhurtaItem(int id, String window) {
    muhurtaId = id;
    timeWindow = window;
  }

  /** Returns the id and time window on separate lines. */
  @Override
  public final String toString() { return "" + muhurtaId + "\n" + timeWindow; }
}
