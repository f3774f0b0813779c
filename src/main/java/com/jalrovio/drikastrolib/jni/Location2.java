package com.jalrovio.drikastrolib.jni;

import android.content.Context;

import com.jalrovio.drikastrolib.settings.Settings;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Class to represent chosen geographic location as a bunch of data properties.
 */
public final class Location2 implements Serializable {

  /* Latitude hemisphere directions
   ********************************/
  public static final String[] latitudeDirections = { "S", "N" };

  /* Longitude hemisphere directions
   *********************************/
  public static final String[] longitudeDirections = { "E", "W" };

  /* Unique city ID
   ****************/
  public int cityId = 0;

  /* City timezone name
   ********************/
  public String timezone = "";

  /* Name of country
   *****************/
  public String country = "";

  /* Name of state or province
   ***************************/
  public String state = "";

  /* Name of city
   **************/
  public String city = "";

  /* Timezone offset
   *****************/
  public double timezoneOffset = 0.0;

  /* Altitude
   **********/
  public double altitude = 0.0;

  /* Longitude in degrees
   **********************/
  public double longitude = 0.0;

  /* Latitude in degrees
   *********************/
  public double latitude = 0.0;

  /* Latitude degrees element.
   ***************************/
  private String latDegrees;

  /* Latitude minutes element.
   ***************************/
  private String latMinutes;

  /* Latitude seconds element.
   ***************************/
  private String latSeconds;

  /* Latitude hemisphere element.
   ******************************/
  private String latHemisphere;

  /* Longitude degrees element.
   ****************************/
  private String lonDegrees;

  /* Longitude minutes element.
   ****************************/
  private String lonMinutes;

  /* Longitude seconds element.
   ****************************/
  private String lonSeconds;

  /* Longitude hemisphere element.
   *******************************/
  private String lonHemisphere;

  /* Latitude as delimited degrees, minutes, seconds and hemisphere. */
  private String latitudeText;

  /* Longitude as delimited degrees, minutes, seconds and hemisphere. */
  private String longitudeText;

  /* For formatting floating point numbers. */
  private DecimalFormat decimalFormat = new DecimalFormat("#.00");

  /** Default constructor. */
  public Location2() {
    // Leaves the text fields null; equals and hashCode build them on demand.
    super();
  }

  /**
   * Constructs location object from the values held by the Settings object.
   *
   * @param context Caller context
   */
  public Location2(Context context) {
    super();
    // Ensures the static settings are loaded before the getters below read them; the returned
    // object itself is not used.
    Settings settings = Settings.getInstance(context);
    cityId = Settings.getCityId();
    city = Settings.getCity();
    state = Settings.getState();
    country = Settings.getCountry();
    latitude = Settings.getLatitude();
    longitude = Settings.getLongitude();
    altitude = Settings.getAltitude();
    timezone = Settings.getTimezone();
    timezoneOffset = Settings.getTimezoneOffset();
    decimalFormat = new DecimalFormat("#.00");

    // Build text components of latitude and longitude.
    parseLatitude();
    // Both parse calls must follow the latitude and longitude assignments, since they read those
    // fields.
    parseLongitude();
  }

  /**
   * Constructs properly formatted text representation of a component.
   *
   * @param component Source component such as latitude or longitude
   * @param hemisphere Hemisphere such as N/S or E/W
   * @return Location text representation
   */
  private static String formatCoordinate(float component, String hemisphere) {
    // Split into degrees.
    int degrees = (int) component;

    // Remainder in minutes.
    float minutes = (component % 1.0f) * 60;

    // Remainder for seconds.
    int seconds = (int) ((minutes % 1.0f) * 60);
    // Values are truncated, not rounded. For example 23.18239 gives 23 degrees, 10.94 minutes, and
    // then 56 seconds, so the result is "23|10|56|N". The input must be non-negative; both callers
    // strip the sign first.
    int minutesComponent = (int) minutes;

    // The parse methods split this text on "|" and expect exactly four parts in this order.
    return Integer.toString(degrees) + "|" + Integer.toString(minutesComponent) + "|"
        + Integer.toString(seconds) + "|" + hemisphere;
  }

  /**
   * Generates string representation for location.latitude property.
   *
   * @param location Source geo location object
   */
  private static void updateLatitudeText(Location2 location) {
    // Builds the text and its parts from the numeric latitude.
    location.parseLatitude();
  }

  /**
   * Generates string representation for location.longitude property.
   *
   * @param location Source geo location object
   */
  private static void updateLongitudeText(Location2 location) {
    location.parseLongitude();
  }

  /**
   * Converts location object into a delimited string representation.
   *
   * @return String representation for location object.
   */
  public final String serialize() {
    // The field order must match the indices Settings.getInstance parses: id, lat, lon, alt, zone,
    // offset, city, state, country. Names must not contain "|". For the default location the
    // result is "8633|23.18239000|75.77643000|494.00|Asia/Kolkata|5.50|Ujjain|Madhya
    // Pradesh|India|".
    String[] allprops = new String[9];

    // Set unique city ID
    allprops[0] = Integer.toString(cityId);

    // Latitude as string with 8 decimal places.
    allprops[1] = String.format(Locale.US, "%.8f", latitude);

    // Longitude as string with 8 decimal places.
    allprops[2] = String.format(Locale.US, "%.8f", longitude);

    // Altitude as string with 2 decimal places.
    allprops[3] = String.format(Locale.US, "%.2f", altitude);

    // Timezone string is directly placed as property.
    allprops[4] = timezone;

    // Timezone offset as string with 2 decimal places.
    allprops[5] = String.format(Locale.US, "%.2f", timezoneOffset);
    allprops[6] = city;
    allprops[7] = state;
    allprops[8] = country;

    // Every field, including the last, is followed by "|", so the result always ends with the
    // delimiter.
    String configStr = "";
    for (String prop : allprops) {
      // Concatenate each property with a delimiter.
      String property = prop + "|";
      configStr += property;
    }

    return configStr;
  }

  /**
   * Converts numeric latitude value to text format.
   */
  public final void parseLatitude() {
    String latitudeStr = Double.toString(latitude);
    // Going through the string narrows the value to float precision before it is split into
    // degrees, minutes and seconds.
    float latitudeVal = Float.parseFloat(latitudeStr);
    String hemisphere = "N";
    // A negative latitude becomes positive with hemisphere "S".
    if (latitudeVal < 0.0f) {
      hemisphere = "S";
      latitudeVal *= -1;
    }
    this.latitudeText = formatCoordinate(latitudeVal, hemisphere);
    // String.split takes a regex, so the pipe must be escaped.
    String[] values = latitudeText.split("\\|");
    latDegrees = values[0];
    latMinutes = values[1];
    latSeconds = values[2];
    latHemisphere = values[3];
  }

  /**
   * Converts numeric longitude value to text format.
   */
  public final void parseLongitude() {
    String longitudeStr = Double.toString(longitude);
    float longitudeVal = Float.parseFloat(longitudeStr);
    // A negative longitude becomes positive with hemisphere "W"; otherwise the hemisphere is "E".
    String hemisphere = "E";
    if (longitudeVal < 0.0f) {
      hemisphere = "W";
      longitudeVal *= -1;
    }
    this.longitudeText = formatCoordinate(longitudeVal, hemisphere);
    String[] values = longitudeText.split("\\|");
    lonDegrees = values[0];
    lonMinutes = values[1];
    lonSeconds = values[2];
    lonHemisphere = values[3];
  }

  @Override
  public final boolean equals(Object o) {
    boolean out = false;
    if (o instanceof Location2) {
      Location2 otherObj = (Location2) o;
      // Altitudes are compared after truncation to whole units. Offsets are compared as "#.00"
      // text, so 5.5 and 5.50 match.
      int alt1 = (int) altitude;
      int alt2 = (int) otherObj.altitude;
      String offset1 = decimalFormat.format(timezoneOffset);
      String offset2 = decimalFormat.format(otherObj.timezoneOffset);
      // Missing text is built on demand, which also mutates the other object.
      if (latitudeText == null) {
        updateLatitudeText(this);
      }
      if (longitudeText == null) {
        updateLongitudeText(this);
      }
      if (otherObj.latitudeText == null) {
        updateLatitudeText(otherObj);
      }
      if (otherObj.longitudeText == null) {
        updateLongitudeText(otherObj);
      }
      // The city id and the raw coordinates are not compared. Positions that give the same degree,
      // minute and whole-second text count as equal.
      out = latitudeText.equals(otherObj.latitudeText)
          && longitudeText.equals(otherObj.longitudeText)
          && alt1 == alt2
          && offset1.equals(offset2)
          && timezone.equals(otherObj.timezone)
          && city.equals(otherObj.city)
          && state.equals(otherObj.state)
          && country.equals(otherObj.country);
    }
    return out;
  }

  @Override
  public final int hashCode() {
    int out = 0;

    // Make sure text representations are available.
    if (latitudeText == null) {
      updateLatitudeText(this);
    }
    if (longitudeText == null) {
      updateLongitudeText(this);
    }
    // Uses the same truncated altitude, formatted offset and text fields as equals, so equal
    // objects hash alike.
    out += latitudeText.hashCode() + longitudeText.hashCode()
        + ((int) altitude) + decimalFormat.format(timezoneOffset).hashCode()
        + timezone.hashCode() + city.hashCode() + state.hashCode() + country
        .hashCode();

    // Return hashcode.
    out += 37;
    return out;
  }
}
