/*
 * Turns Choghadiya data into display values: the seven Muhurta ids map to names, icons and label
 * colors, and a per-weekday ChoghadiyaTable maps each period slot to an alert icon and an overlap
 * note. Period times arrive as UTC strings, are shifted into the configured time zone and are
 * formatted for the configured clock. Strings and colors come through the Context given to the
 * constructor, while icon style, alert, clock-format and time-zone choices are read from static
 * Settings calls on every use, so a changed setting applies on the next call.
 * getChoghadiyaAlertIcon and getOverlapNote use the same table lookup, so an icon and the text
 * later shown by showAlertDialog agree for the same weekday and slot.
 */
package com.torbetra.core.views.choghadiya;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.jni.Separators;
import com.jalrovio.drikastrolib.settings.Settings;
import com.jalrovio.drikastrolib.util.theme.ThemeDrawables;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * <p>Helper providing Choghadiya names, icons, colors and times for display.
 */
public final class ChoghadiyaHelper {

    private Context context;
    private Settings settings;
    private ThemeDrawables colorResolver;
    /**
     * Per-weekday overlap codes read by getChoghadiyaAlertIcon and getOverlapNote; its context
     * also supplies the overlap note strings.
     */
    private ChoghadiyaTable table;


    public ChoghadiyaHelper(Context context) {
        super();
        this.context = context;
        this.settings = Settings.getInstance(context);
        this.colorResolver = new ThemeDrawables(context);
        this.table = new ChoghadiyaTable(context);
    }

    // Muhurta ids 536870913 to 536870919: Amrita, Shubh, Labh, Char, Rog, Kala, Udveg.
    public static int getMuhurtaIcon(int muhurta) {

        String chosenIconStyle = Settings.getIconStyle();
        // Stays 0 for ids outside the seven handled cases; any icon style other than "traditional"
        // picks the modern set.
        int iconResource = 0;

        // Icons come in three groups, coarser than getMuhurtaColor, which gives the first id a
        // shade of its own.
        switch (muhurta) {

            case 536870913:
            case 536870914:
            case 536870915:
                iconResource = chosenIconStyle.equals("traditional")
                        ? R.mipmap.icon_muhurta_traditional_shubh
                        : R.mipmap.icon_muhurta_modern_shubh;
                break;

            case 536870916:
                iconResource = chosenIconStyle.equals("traditional")
                        ? R.mipmap.icon_muhurta_traditional_neutral
                        : R.mipmap.icon_muhurta_modern_neutral;
                break;

            case 536870917:
            case 536870918:
            case 536870919:
                iconResource = chosenIconStyle.equals("traditional")
                        ? R.mipmap.icon_muhurta_traditional_ashubh
                        : R.mipmap.icon_muhurta_modern_ashubh;
                break;

            default:
                break;
        }

        return iconResource;
    }

    public final int getMuhurtaNameColor() {
        // Resolved from the theme attribute on every call, nothing is cached.
        return colorResolver.resolveThemeColor(R.attr.muhurtaNameTextColor);
    }

    /**
     * <p>Returns the alert icon for the period, depending on the alert and icon style settings.
     *
     * @param calendar The date for which the data is displayed.
     * @param index The index of the Choghadiya period.
     * @return Drawable resource, or a transparent color when there is no alert.
     */
    public final int getChoghadiyaAlertIcon(GregorianCalendar calendar, int index) {

        // The transparent color is returned when alerts are off or the slot code is 0 or outside 1
        // to 6.
        int iconResource = android.R.color.transparent;
        String chosenIconStyle = Settings.getIconStyle();

        if (Settings.isAlertIconEnabled()) {

            // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 gives the table row with
            // Sunday first.
            int dayIndex = calendar.get(GregorianCalendar.DAY_OF_WEEK) - 1;
            // index must be a column from 0 to 15 or the array access throws; e.g. a Monday with
            // index 1 reads code 6 and gets the combined Rahu-Vela icon in the current style.
            int periodType = table.periods[dayIndex][index];

            if (periodType <= 3 && periodType > 0) {
                iconResource = R.mipmap.icon_choghadiya_alert_vela;
            } else if (periodType == 4) {
                iconResource = chosenIconStyle.equals("traditional")
                        ? R.mipmap.icon_choghadiya_alert_rahu_kala
                        : R.mipmap.icon_choghadiya_alert_rahu_kala_modern;
            } else if (periodType <= 6 && periodType >= 5) {
                iconResource = chosenIconStyle.equals("traditional")
                        ? R.mipmap.icon_choghadiya_alert_rahu_vela_combined
                        : R.mipmap.icon_choghadiya_alert_rahu_vela_combined_modern;
            }
        }

        return iconResource;
    }

    /**
     * <p>Returns the name of the given Choghadiya Muhurta.
     *
     * @param index The Muhurta id.
     * @return The name, or null if the id is not a Choghadiya Muhurta.
     */
    public final String getMuhurtaName(int index) {
        String muhurtaName = null;

        // Ids outside the seven-value range return null, as getMuhurtaLabel would also give for
        // them.
        if (index >= 536870913 && index <= 536870919) {
            muhurtaName = getMuhurtaLabel(index);
        }

        return muhurtaName;
    }

    public final String localizeTimeMarkers(String timeText) {

        // Only in 12-hour mode are the literal marker texts swapped for their localized strings;
        // otherwise the text comes back unchanged, markers included.
        if (Settings.getClockFormat().equals("12")) {
            timeText = timeText.replace("0x10000001",
                    context.getString(R.string.dahex_0x10000001));
            timeText = timeText.replace("0x10000002",
                    context.getString(R.string.dahex_0x10000002));
        }
        return timeText;
    }

    /**
     * Takes a UTC timestamp in dd/MM/yyyy HH:mm:ss form and returns HH:mm for the sunrise-based
     * day; a time on a calendar day other than sunriseCal's gets 24 added to its hour, so a period
     * after midnight reads as 25:10 rather than 01:10.
     */
    public final String formatTime(String timeText, GregorianCalendar sunriseCal) {
        String time = null, formattedString = "";

        try {
            // we take UTC and convert it to the current set time zone
            SimpleDateFormat serverFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
            serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date serverDate = serverFormat.parse(timeText);

            SimpleDateFormat timeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
            timeFormat.setTimeZone(TimeZone.getTimeZone(Settings.getTimezone()));

            timeText = timeFormat.format(serverDate);
            String[] timeFields = timeText.split(Separators.DATE_TIME);

            // The text is parsed back in the target zone so timeDate holds the local wall-clock
            // date for the day comparison below.
            Date timeFormatDate = timeFormat.parse(timeText);
            Calendar timeDate = GregorianCalendar.getInstance
                                (TimeZone.getTimeZone(Settings.getTimezone()));
            timeDate.setTime(timeFormatDate);

            // Year and day-of-year must both match for the time to count as the sunrise day.
            if (timeDate.get(GregorianCalendar.YEAR) == sunriseCal.get(GregorianCalendar.YEAR) &&
                    timeDate.get(GregorianCalendar.DAY_OF_YEAR) ==
                    sunriseCal.get(GregorianCalendar.DAY_OF_YEAR)) {
                // Field 1 of the split is taken as the HH:mm:ss part.
                time = timeFields[1];
            } else {
                timeFields = timeFields[1].split(":");
                // For example 01:15:40 on the following day becomes 25:15:40.
                timeFields[0] = Integer.toString(24 +
                        Integer.parseInt(timeFields[0]));
                time = timeFields[0] + ":" + timeFields[1] + ":" + timeFields[2];
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        String[] timeComponents = time.split(":");
        int hour = Integer.parseInt(timeComponents[0]);
        int minute = Integer.parseInt(timeComponents[1]);
        // round the seconds to the nearest minute
        if (Integer.parseInt(timeComponents[2]) >= 30) {
            minute++;
        }
        // A carry from rounding, such as 23:59:30 turning into minute 60, becomes 24:00 here.
        if (60 == minute) {
            hour++;
            minute = 0;
        }
        String meridian = null;

        // In 12-hour mode hours 12 to 23 get the 0x10000002 string and every other hour, including
        // 24 and above, gets 0x10000001; the hour is then folded so 24 shows as 12, 25 as 1 and 13
        // as 1.
        if (Settings.getClockFormat().equals("12")) {
            if (hour >= 12 && hour < 24) {
                meridian = context.getString(R.string.dahex_0x10000002);
            } else {
                meridian = context.getString(R.string.dahex_0x10000001);
            }
            if (24 == hour) {
                hour = 12;
            } else if (hour > 24) {
                hour = hour - 24;
            } else if (hour > 12) {
                hour = hour - 12;
            }
        }

        formattedString += String.format(Locale.US, "%02d",
                Integer.valueOf(hour)) + ":";
        formattedString += String.format(Locale.US, "%02d",
                Integer.valueOf(minute));

        // The + suffix only appears in 24-hour mode, marking a time past midnight such as 25:16+;
        // in 12-hour mode meridian is always set, so this branch is skipped.
        if (meridian != null) {
            formattedString += " ";
            formattedString += meridian;
        } else if (hour >= 24) {
            formattedString += "+";
        }

        return formattedString;
    }

    /**
     * <p>Displays a dialog on screen with the given alert details.
     */
    public final void showAlertDialog(Context context, String dialogText) {

        // Built on the caller's context, while the box colors below still come from the
        // constructor's theme resolver.
        final Dialog alertDialog = new Dialog(context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_alert_icon_info);

        // set the text in the dialog
        TextView alertDetailsText = (TextView) alertDialog.findViewById(R.id.text_alert_icon_details);
        alertDetailsText.setText(dialogText);
        // Rounded box using the theme's stroke color and tile background with a stroke width of
        // 2.0.
        ThemeDrawables.setBackgroundCompat(alertDetailsText,
                colorResolver.createRoundedBox(R.attr.drawableStrokeColor,
                        R.attr.dashboardTilesBackground, 2.0F));

        Button okButton = (Button) alertDialog.findViewById(R.id.dialog_rahu_kala_ok_button);
        // alertDialog is final so this listener can capture it and dismiss it on tap.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Has no range check of its own, but any id without a case still yields null.
     */
    public final String getMuhurtaLabel(int index) {
        String muhurtaLabel = null;

        switch (index) {

            case 536870913:
                muhurtaLabel = context.getString(R.string.muhurta_choghadiya_amrita);
                break;

            case 536870916:
                muhurtaLabel = context.getString(R.string.muhurta_choghadiya_char);
                break;

            case 536870918:
                muhurtaLabel = context.getString(R.string.muhurta_choghadiya_kala);
                break;

            case 536870915:
                muhurtaLabel = context.getString(R.string.muhurta_choghadiya_labh);
                break;

            case 536870917:
                muhurtaLabel = context.getString(R.string.muhurta_choghadiya_rog);
                break;

            case 536870914:
                muhurtaLabel = context.getString(R.string.muhurta_choghadiya_shubh);
                break;

            case 536870919:
                muhurtaLabel = context.getString(R.string.muhurta_choghadiya_udveg);
                break;

            default:
                break;
        }

        return muhurtaLabel;
    }

    /**
     * <p>Returns the text to be set in an alert dialog displayed to the user
     * on tapping the alert icon.
     *
     * @param date Date for which data to be displayed.
     * @param index The index of the Choghadiya period.
     * @return Text to be displayed in dialog.
     */
    public final String getOverlapNote(GregorianCalendar date, int index) {
        // Starts empty so a slot code of 0 or an unknown code formats to an empty string.
        String note = "";
        int dayIndex = date.get(GregorianCalendar.DAY_OF_WEEK) - 1;

        // Same row and column lookup as getChoghadiyaAlertIcon; e.g. Tuesday (row 2) with index 6
        // reads 4 and picks the Rahu Kala overlap note.
        switch (table.periods[dayIndex][index]) {

            case 0:
                break;

            case 1:
                note = table.context.getString(R.string.alert_time_overlaps_vara);
                break;

            case 2:
                note = table.context.getString(R.string.alert_time_overlaps_kala);
                break;

            case 3:
                note = table.context.getString(R.string.alert_time_overlaps_kala_ratri);
                break;

            case 4:
                note = table.context.getString(R.string.alert_time_overlaps_rahu_kala);
                break;

            case 5:
                note = table.context.getString(R.string.alert_time_overlaps_rahu_vara);
                break;

            case 6:
                note = table.context.getString(R.string.alert_time_overlaps_rahu_and_kala_vela);
                break;

            default:
                break;
        }

        String keyword = table.context.getString(R.string.note_choghadiya_keyword);

        // The chosen note is used as a format string and the keyword string fills its placeholder.
        return String.format(Locale.US, note, keyword);
    }

    /**
     * <p>Returns the label background color of the given Muhurta.
     *
     * @param index The Muhurta id.
     * @return The color, or 0 for an unknown id.
     */
    public final int getMuhurtaColor(int index) {

        // Stays 0, a fully transparent color value, for ids outside the seven handled cases.
        int chosenLabelColor = 0;

        switch (index) {

            case 536870913:
                chosenLabelColor = ContextCompat.getColor(context,
                        R.color.theme_universal_muhurta_label_dark_green_background);
                break;

            case 536870914:
            case 536870915:
                chosenLabelColor = ContextCompat.getColor(context,
                        R.color.theme_universal_muhurta_label_light_green_background);
                break;

            case 536870916:
                chosenLabelColor = ContextCompat.getColor(context,
                        R.color.theme_universal_muhurta_label_dark_gray_background);
                break;

            case 536870917:
            case 536870918:
            case 536870919:
                chosenLabelColor = ContextCompat.getColor(context,
                        R.color.theme_universal_muhurta_label_red_background);
                break;

            default:
                break;
        }

        return chosenLabelColor;
    }
}
