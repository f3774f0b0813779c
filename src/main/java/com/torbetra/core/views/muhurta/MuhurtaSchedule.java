/*
 * Holds one day's muhurta entries from the native interface and tracks which one is running.
 * loadCurrentDate() picks the day, which is the display date stepped back one day before sunrise.
 * loadEntries() turns the native strings into MuhurtaItems and sets currentIndex to the entry
 * flagged as current. getRemainingMillis() measures from now to the end of that entry's window.
 * getCurrentMuhurta() and getRemainingMillis() index the list directly, so they need currentIndex
 * ≥ 0, which a loadEntries() call returning false leaves in place. The panel also resets
 * currentIndex, entries and the list directly when it moves to the next day.
 */
package com.torbetra.core.views.muhurta;

import android.content.Context;

import com.torbetra.core.views.adapters.muhurta.MuhurtaItem;
import com.jalrovio.drikastrolib.calendar.DateCalendars;
import com.jalrovio.drikastrolib.jni.DaNativeInterface;
import com.jalrovio.drikastrolib.jni.Separators;
import com.jalrovio.drikastrolib.settings.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public final class MuhurtaSchedule {

    /**
     * Static, so shared by every instance. Each loadEntries call resets it to 0.
     */
    private static int retryCount = 0;
    GregorianCalendar currentDate;
    int muhurtaType;
    ArrayList<MuhurtaItem> muhurtas;
    public int currentIndex;
    String[] entries;
    DateCalendars dateSource;
    private DaNativeInterface nativeInterface;
    private Settings settings;

    public MuhurtaSchedule(final Context context, DateCalendars dateSource) {
        this.dateSource = dateSource;
        // -1 means no current entry. loadEntries only fetches while it has this value.
        this.currentIndex = -1;
        this.muhurtas = new ArrayList<>();
        this.settings = Settings.getInstance(context);
        this.nativeInterface = new DaNativeInterface(context);
    }

    /**
     * Takes the part after the hyphen as the window's end, read as "dd/MM/yyyy HH:mm:ss" in UTC.
     * On a parse failure it returns 0.
     */
    private static long parseUtcMillis(String muhurtaTime) {
        String[] timesForMuhurta = muhurtaTime.split(Separators.HYPHEN);
        long timeInMilliSeconds = 0;

        try {
            String dateFormat = "dd/MM/yyyy HH:mm:ss";
            TimeZone utcTimezone = TimeZone.getTimeZone("UTC");
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
            sdf.setTimeZone(utcTimezone);
            Date date = sdf.parse(timesForMuhurta[1]);
            timeInMilliSeconds = date.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeInMilliSeconds;
    }

    /**
     * The panel's day is the app's today, whatever date is shown. The panchang day begins at
     * sunrise: before today's sunrise in the configured timezone, the date steps back one day,
     * e.g. 04:30 with a 06:12 sunrise. On a parse failure the date is returned unshifted.
     */
    public final GregorianCalendar loadCurrentDate() {
        currentDate = dateSource.getDisplayDate();
        String localSunrise = nativeInterface.getPanchangForDate(
                currentDate);
        TimeZone timeZone = TimeZone.getTimeZone(Settings.getTimezone());

        try {
            String datePattern = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat formatter = new SimpleDateFormat(datePattern, Locale.US);
            formatter.setTimeZone(timeZone);

            GregorianCalendar lastDate = dateSource.getDisplayDate();
            // Builds an unpadded date such as "2024-3-5". SimpleDateFormat still reads this
            // against "yyyy-MM-dd", because the hyphens delimit each numeric field. The native
            // string is then used as the HH:mm:ss time part.
            String fullDate =
                    Integer.toString(lastDate.get(Calendar.YEAR))
                            + Separators.HYPHEN
                            + Integer.toString(lastDate.get(Calendar.MONTH) + 1)
                            + Separators.HYPHEN
                            + Integer.toString(lastDate.get(Calendar.DATE));
            fullDate = fullDate + Separators.SPACE + localSunrise;
            Date tempDate = formatter.parse(fullDate);
            long sunrise = tempDate.getTime();

            // Epoch milliseconds do not depend on the calendar's zone, so this is simply now,
            // compared against the sunrise instant.
            Calendar deviceTime = Calendar.getInstance(timeZone);
            long currentTime = deviceTime.getTimeInMillis();

            if (currentTime < sunrise) {
                currentDate.add(Calendar.DATE, -1);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return currentDate;
    }

    /**
     * Returns false once a current entry is set, at once if currentIndex is already ≥ 0. Otherwise
     * it fetches and parses the entries, and the last entry whose third field is "1" becomes
     * current. With none flagged it sleeps 100 ms and retries while retryCount ≤ 10, giving 12
     * fetches and about 1.1 s of blocking. It then returns true with currentIndex -1 and the last
     * fetch's list. An interrupt during the sleep is ignored and the loop goes on.
     */
    public final boolean loadEntries(final int type) {
        retryCount = 0;
        while (-1 == currentIndex) {
            this.entries = nativeInterface.getMuhurtaForDateType(
                    currentDate, type);
            muhurtas.clear();
            int index = -1;

            for (int i = 0; i < this.entries.length; i++) {
                String muhurta = this.entries[i];
                // Fields are the time window, a numeric id and a current flag.
                String[] items = muhurta.split(Separators.FIELD);

                if (items[2].equals("1")) {
                    index = i;
                }

                // Long.decode also reads "0x"/"#" hex and leading-zero octal ids.
                int muhurtaId = Long.decode(items[1]).intValue();
                MuhurtaItem currentMuhurta = new MuhurtaItem(
                        muhurtaId, items[0]);
                muhurtas.add(currentMuhurta);
            }

            currentIndex = index;

            if (-1 == currentIndex) {
                if (retryCount <= 10) {
                    try {
                        retryCount++;
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }

                    continue;
                }

                return true;
            }
        }

        return false;
    }

    /**
     * End of the current window minus now, in epoch milliseconds. It goes negative once the window
     * has ended.
     */
    public final long getRemainingMillis() {
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        Calendar currentTime = Calendar.getInstance(timeZone);
        long currentMillis = currentTime.getTimeInMillis();
        MuhurtaItem currentMuhurta = muhurtas.get(currentIndex);
        String muhurtaTime = currentMuhurta.timeWindow;
        long timeInMilliSeconds = parseUtcMillis(muhurtaTime);
        return timeInMilliSeconds - currentMillis;
    }

    public final MuhurtaItem getCurrentMuhurta() {
        return muhurtas.get(currentIndex);
    }

}
