/*
 * Calls DaNativeInterface directly for a saved place and checks its Choghadiya output against
 * references. It checks sunrise, sunset and next sunrise of both sunrise kinds, the name order for
 * each weekday, and the display strings in both clocks against the UTC ones. It also checks
 * Location2 equality and that clearCache deletes the cache files. Each period entry is
 * "start-end,id,flag": utc parses one end of an entry in UTC, and time parses "dd/MM/yyyy
 * HH:mm:ss" text in a given zone. Tests set the JVM default zone to the place's zone, because
 * assertNear parses in the default zone, and restoreZone puts back the zone held before each test.
 */
package com.jalrovio.drikastrolib.jni;

import android.app.Application;

import com.jalrovio.choghadiya.AppTestSupport;
import com.jalrovio.drikastrolib.settings.Settings;
import com.torbetra.core.views.choghadiya.ChoghadiyaHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The native core through DaNativeInterface, location and sunrise kind set through Settings. */
@RunWith(RobolectricTestRunner.class)
public class DaNativeInterfaceTest {

    private static final int CHOGHADIYA = AstroConstants.MuhurtaType.CHOGHADIYA;
    private static final TimeZone IST = TimeZone.getTimeZone("Asia/Kolkata");
    /**
     * JUnit builds a new instance for each test, so this holds the default zone as it was before
     * that test.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(defaultZone);
    }

    /**
     * Place as saved, then local Hindu rise, set, next rise and astronomical ones, computed with
     * IAU SOFA (pyerfa 2.0.1.5 in astropy 8.0.1, builtin ephemeris): the true altitude of the
     * Sun's centre bisected for 0 deg (Hindu) and -50' (upper limb, 34' refraction).
     */
    private static final String[][] REFERENCES = {
        // Ujjain as AppTestSupport.savedCity saves it; Tuesday.
        {"8633|Ujjain|Madhya Pradesh|India|23.18239|75.77643|494|Asia/Kolkata|5.5",
            "14/01/2025 07:14:17", "14/01/2025 17:57:46", "15/01/2025 07:14:17",
            "14/01/2025 07:10:21", "14/01/2025 18:01:42", "15/01/2025 07:10:21"},
        // South, west, daylight saving (UTC+13:45), a day ahead of its longitude; Tuesday.
        {"0|Waitangi|Chatham Islands|New Zealand|-43.9535|-176.5597|0|Pacific/Chatham|12.75",
            "14/01/2025 06:11:31", "14/01/2025 21:08:19", "15/01/2025 06:12:44",
            "14/01/2025 06:06:07", "14/01/2025 21:13:42", "15/01/2025 06:07:21"},
    };

    /**
     * Sunrise, sunset and next sunrise of both kinds within two minutes of the reference, the
     * Hindu day inside the astronomical one, and 16 windows (8 equal by day, 8 by night) joined
     * end to start.
     */
    @Test
    public void sunriseAndSunsetMatchReference() throws Exception {
        Application app = AppTestSupport.savedCity();
        for (String[] ref : REFERENCES) {
            // The -1 limit keeps empty trailing fields, so all nine fields reach saveLocation;
            // index 7 is the zone name, e.g. Asia/Kolkata.
            String[] place = ref[0].split("\\|", -1);
            Settings.saveLocation(app, new ArrayList<>(Arrays.asList(place)));
            TimeZone zone = TimeZone.getTimeZone(place[7]);
            TimeZone.setDefault(zone);
            GregorianCalendar date = new GregorianCalendar(zone);
            // The date is set to the reference sunrise instant in the place's zone.
            date.setTimeInMillis(time(ref[1], zone));
            // The core is created after saveLocation, so it works on the place just saved.
            DaNativeInterface core = new DaNativeInterface(app);
            String[][] kinds = new String[2][];
            for (int k = 0; k < 2; k++) {
                // k 0 is Hindu and k 1 is astronomical; the reference columns for kind k are 1+3k,
                // 2+3k and 3+3k, i.e. 1 to 3 and 4 to 6.
                Settings.setSunriseSnapshot(k == 0 ? "hindu" : "astronomical");
                String label = place[1] + " " + Settings.getSunriseSnapshot();
                String[] periods = kinds[k] = core.getMuhurtaForDateType(date, CHOGHADIYA);
                String rise = ref[1 + 3 * k];
                // getPanchangForDate supplies only a time of day, so it is prefixed with the
                // reference's first 11 characters, "dd/MM/yyyy ", and then parsed in the zone.
                assertNear(label + " panchang sunrise", rise,
                        time(rise.substring(0, 11) + core.getPanchangForDate(date), zone));
                // periods[0] starts at sunrise, periods[8], the first night window, starts at
                // sunset, and periods[15] ends at the next sunrise.
                assertNear(label + " sunrise", rise, utc(periods[0], 0));
                assertNear(label + " sunset", ref[2 + 3 * k], utc(periods[8], 0));
                assertNear(label + " next sunrise", ref[3 + 3 * k], utc(periods[15], 1));
                for (int i = 1; i < 16; i++) {
                    // Each window must start exactly where the one before it ends.
                    assertEquals(label + " join " + i, utc(periods[i - 1], 1), utc(periods[i], 0));
                    // Each window's length is compared with window 0 (day half) or window 8 (night
                    // half), within 1000 ms, so the eight windows of each half are of equal
                    // length.
                    int first = i < 8 ? 0 : 8;
                    assertTrue(label + " " + i, Math.abs(utc(periods[i], 1) - utc(periods[i], 0)
                            - utc(periods[first], 1) + utc(periods[first], 0)) <= 1000);
                }
            }
            // Hindu (centre, no refraction) against astronomical: a later rise, an earlier set.
            assertTrue(utc(kinds[0][0], 0) > utc(kinds[1][0], 0));
            assertTrue(utc(kinds[0][8], 0) < utc(kinds[1][8], 0));
            assertTrue(utc(kinds[0][15], 1) > utc(kinds[1][15], 1));
        }
    }

    /**
     * Each weekday's day and night start with that weekday's Choghadiya and cycle on in its
     * orders. Letters: Amrita, Shubh, Labh, Char, Rog, Kala, Udveg (ids 536870913 to 919).
     */
    @Test
    public void namesFollowWeekdayOrders() throws Exception {
        Application app = AppTestSupport.savedCity();
        TimeZone.setDefault(IST);
        // letters maps id minus 536870913 to a letter, e.g. 536870913 gives A; each cycle is
        // doubled so that a 7-character substring from any start wraps around the cycle.
        String letters = "ASLCRKU";
        String dayCycle = "UCLAKSR" + "UCLAKSR";
        String nightCycle = "SACRKLU" + "SACRKLU";
        // For weekday 0 (Sunday) the first window is U, at index 0 of dayCycle, giving "UCLAKSR"
        // then U again; the night starts with S, giving "SACRKLU" then S, so each half's eighth
        // window repeats its first.
        String dayFirst = "UARLSCK";
        String nightFirst = "SCKUARL";
        DaNativeInterface core = new DaNativeInterface(app);
        for (int d = 0; d < 7; d++) {
            // Sunday 12/01/2025 to Saturday 18/01/2025.
            GregorianCalendar date = new GregorianCalendar(2025, Calendar.JANUARY, 12 + d, 12, 0);
            StringBuilder names = new StringBuilder();
            for (String period : core.getMuhurtaForDateType(date, CHOGHADIYA)) {
                // Field 1 of an entry is the name id.
                names.append(letters.charAt(Integer.parseInt(period.split(",")[1]) - 536870913));
            }
            int day = dayCycle.indexOf(dayFirst.charAt(d));
            int night = nightCycle.indexOf(nightFirst.charAt(d));
            assertEquals("weekday " + d, dayCycle.substring(day, day + 7) + dayFirst.charAt(d)
                    + nightCycle.substring(night, night + 7) + nightFirst.charAt(d), names.toString());
        }
    }

    /**
     * The list's times (getMuhurtaForDate) are the widget's (formatTime of the UTC times) in both
     * clocks: 24 and more past midnight, or 01 to 12 with the AM/PM markers. In New York on the
     * nights the clocks change, the rows after 02:00 are at the new offset: the next sunrise at
     * 31:2x+ (07:2x EDT) after 7 March 2026 and at 30:3x+ (06:3x EST) after 31 October 2026.
     */
    @Test
    public void displayTimesMatchUtcTimesInBothClocks() throws Exception {
        Application app = AppTestSupport.savedCity();
        // Place (null: Ujjain as saved), date, and the hour that the last row ends at, 24 h clock.
        String newYork =
                "0|New York|New York|United States|40.71427|-74.00597|10|America/New_York|-5";
        // The third field is the 24-hour prefix of the last row's end; it is past 24 because the
        // next sunrise falls on the next calendar day.
        String[][] cases = {{null, "14/01/2025", "31:"}, {newYork, "07/03/2026", "31:"},
            {newYork, "31/10/2026", "30:"}};
        for (String[] test : cases) {
            // In the null case the place saved by savedCity stays in use.
            if (test[0] != null) {
                Settings.saveLocation(app, new ArrayList<>(Arrays.asList(test[0].split("\\|"))));
            }
            TimeZone zone = TimeZone.getTimeZone(Settings.getTimezone());
            TimeZone.setDefault(zone);
            GregorianCalendar date = new GregorianCalendar(zone);
            date.setTimeInMillis(time(test[1] + " 12:00:00", zone));
            DaNativeInterface core = new DaNativeInterface(app);
            ChoghadiyaHelper helper = new ChoghadiyaHelper(app);
            String[] utcPeriods = core.getMuhurtaForDateType(date, CHOGHADIYA);
            for (String clock : new String[] {"24", "12"}) {
                Settings.setClockFormat(clock);
                String[] shown = core.getMuhurtaForDate(date);
                assertEquals(16, shown.length);
                if (clock.equals("24")) {
                    // Splitting on "-" and "," leaves the last row's end time at index 1.
                    assertTrue(test[1] + " " + shown[15],
                            shown[15].split("[-,]")[1].startsWith(test[2]));
                }
                // The 32 steps cover both ends of the 16 windows: i / 2 picks the window and i % 2
                // its start (0) or end (1); a window's id and flag must match between the shown
                // and the UTC entries.
                for (int i = 0; i < 32; i++) {
                    String[] local = shown[i / 2].split(",");
                    String[] utc = utcPeriods[i / 2].split(",");
                    assertEquals(utc[1] + utc[2], local[1] + local[2]);
                    // formatTime of the UTC time must equal the shown local time after
                    // localizeTimeMarkers, which ties the list's text to the widget's for every
                    // row.
                    assertEquals(test[1] + " " + clock + " " + i,
                            helper.formatTime(utc[0].split("-")[i % 2], date),
                            helper.localizeTimeMarkers(local[0].split("-")[i % 2]));
                }
            }
        }
    }

    /** Places set field by field differ by their coordinates alone. */
    @Test
    public void placesDifferByTheirCoordinates() {
        // Only latitude is set and every other field keeps its default, so north and south differ
        // by the sign of the latitude alone, while same must equal north.
        Location2 north = new Location2();
        Location2 south = new Location2();
        north.latitude = 23.18239;
        south.latitude = -23.18239;
        assertNotEquals(north, south);
        // Different hash codes are asserted as well, which is more than the equals contract
        // requires.
        assertNotEquals(north.hashCode(), south.hashCode());
        Location2 same = new Location2();
        same.latitude = 23.18239;
        assertEquals(north, same);
    }

    /** clearCache deletes the files of the cache folder. */
    @Test
    public void clearCacheDeletesCacheFiles() throws Exception {
        Application app = AppTestSupport.savedCity();
        File folder = new File(app.getFilesDir(), Separators.CACHE_DIRECTORY);
        File first = new File(folder, "14012025.dat");
        File second = new File(folder, "15012025.dat");
        // mkdirs returns false when the folder already exists, so the test also fails if the cache
        // folder was there before.
        assertTrue(folder.mkdirs() && first.createNewFile() && second.createNewFile());
        new DaNativeInterface(app).clearCache();
        assertFalse(first.exists() || second.exists());
    }

    /** A "dd/MM/yyyy HH:mm:ss" time in the zone, as epoch milliseconds. */
    private static long time(String text, TimeZone zone) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        format.setTimeZone(zone);
        return format.parse(text).getTime();
    }

    /** Start (0) or end (1) of an entry "start-end,id,flag" in UTC. */
    private static long utc(String entry, int part) throws Exception {
        // Both ends must be in "dd/MM/yyyy HH:mm:ss" form, since that is what time parses.
        return time(entry.split(",")[0].split("-")[part], TimeZone.getTimeZone("UTC"));
    }

    private static void assertNear(String what, String expected, long actual) throws Exception {
        // The expected text is parsed in the default zone, which the test sets to the place's
        // zone; 120000 ms is the two-minute allowance, and the message reports the error in whole
        // seconds.
        long off = actual - time(expected, TimeZone.getDefault());
        assertTrue(what + ": off by " + off / 1000 + " s", Math.abs(off) <= 120000);
    }
}
