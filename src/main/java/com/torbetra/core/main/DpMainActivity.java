/*
 * Activity that shows one page at a time in a content frame and restarts or redraws itself when
 * settings changed while it was paused. Back first closes the drawer, then returns from the About
 * page to the main page, and otherwise needs two presses to exit. After setup it schedules a
 * java.util.Timer that first runs at the next midnight and then daily, advancing the displayed
 * date by one day on the UI thread. onPause calls loadSettings. onResume compares the kept setting
 * values with the current Settings and chooses between restartActivity and showPage.
 */
package com.torbetra.core.main;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.Toast;

import com.torbetra.core.views.about.AboutAppFragment;
import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.resources.NameResources;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class DpMainActivity extends NavDrawerActivity {

    /**
     * True for 2000 ms after a first Back press. A second press within that time exits.
     */
    private boolean exitPending;
    private TimerTask refreshTask;
    /**
     * Cancelled in onDestroy and before being replaced in onAfterSetup, so at most one timer from
     * this activity ticks.
     */
    private Timer refreshTimer;

    @Override
    protected final void attachFragment (Fragment fragment,
                                         String targetPageTag) {
        // replace swaps out any fragment in content_frame. executePendingTransactions makes the
        // swap happen now rather than later in the message loop.
        fragmentManager.beginTransaction ().replace (R.id.content_frame, fragment,
                targetPageTag).commit ();
        getSupportFragmentManager ().executePendingTransactions ();
    }

    @Override
    protected final void onBeforeSetup () {
        setContentView (R.layout.activity_choghadiya);
    }

    @Override
    protected final void onAfterSetup () {
        exitPending = false;
        // Set before showPage, which may reach attachFragment and use this manager.
        fragmentManager = getSupportFragmentManager ();
        showPage (selectedPage);

        // Set up a timer-task that advances the app's date every midnight
        Calendar cal = Calendar.getInstance ();

        // calculate the delay till the next midnight
        cal.add (Calendar.DAY_OF_MONTH, 1);
        cal.set (Calendar.HOUR_OF_DAY, 0);
        cal.set (Calendar.MINUTE, 0);
        cal.set (Calendar.SECOND, 0);
        cal.set (Calendar.MILLISECOND, 0);
        long msDelay = cal.getTimeInMillis () - System.currentTimeMillis ();

        refreshTask = new TimerTask () {
            @Override
            public final void run () {
                // The Timer runs on its own thread, so the date change is posted to the UI thread.
                runOnUiThread (new Runnable () {
                    @Override
                    public final void run () {
                        DpMainActivity.this.dateCalendars.displayDate.add (Calendar.DAY_OF_MONTH, 1);
                    }
                });
            }
        };

        // A timer from an earlier setup of this activity is stopped before it is replaced.
        if (refreshTimer != null)
            refreshTimer.cancel ();
        refreshTimer = new Timer ();
        // After the first run at midnight, later runs come every INTERVAL_DAY (86,400,000 ms),
        // counted from the scheduled start.
        refreshTimer.scheduleAtFixedRate (refreshTask,
                msDelay,
                AlarmManager.INTERVAL_DAY);
    }

    protected final void restartActivity () {
        // recreate is used from Ice Cream Sandwich on; older versions finish and restart with the
        // same intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            recreate ();
        else {
            Intent intent = getIntent ();
            intent.addFlags (Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish ();
            // Calling overridePendingTransition(0, 0) after both finish and startActivity
            // suppresses the exit and enter animations.
            overridePendingTransition (0, 0);
            startActivity (intent);
            overridePendingTransition (0, 0);
        }
    }

    @Override
    public void onBackPressed () {
        // The layout must contain app_drawer_layout, otherwise isDrawerOpen throws.
        DrawerLayout layout = (DrawerLayout) findViewById (R.id.app_drawer_layout);

        // Closing the drawer ends this press; the page and exit handling below does not run.
        if (layout.isDrawerOpen (GravityCompat.START)) { /* CLOSE_NAV_DRAWER */
            layout.closeDrawer (GravityCompat.START);
            return;
        }

        // On the About page, Back returns to the main page instead of counting toward exit.
        if (currentFragment instanceof AboutAppFragment)
            showPage (R.id.kViewChoghadiyaMuhurta);
        else {
            if (exitPending)
                super.onBackPressed ();
            else {
                exitPending = true;
                Toast.makeText (this,
                                getString (R.string.exit_app_help_string),
                                Toast.LENGTH_SHORT).
                        show ();
                // The Handler is created on the UI thread and uses its looper, so the flag is
                // cleared on the thread that reads it.
                new Handler ().postDelayed (new Runnable () {
                    @Override
                    public final void run () {
                        exitPending = false;
                    }
                }, 2000);
            }
        }
    }

    @Override
    protected void onCreate (Bundle instanceState) {
        super.onCreate (instanceState);
    }

    @Override
    public void onDestroy () {
        // Both the timer and the task are cancelled, so no midnight update runs after destroy.
        if (refreshTimer != null)
            refreshTimer.cancel ();
        if (refreshTask != null)
            refreshTask.cancel ();
        super.onDestroy ();
    }

    @Override
    public void onPause () {
        super.onPause ();
        // loadSettings runs on every pause, after the superclass has paused.
        loadSettings ();
    }

    @Override
    public void onResume () {
        super.onResume ();

        // reset the scene if the city has been changed
        String currentLocation = com.jalrovio.drikastrolib.settings.Settings.getLocation ().serialize ();
        // A city change resets the date calendars and restarts. A theme change only restarts, and
        // is checked only when the city is unchanged.
        if (!locationData.equals (currentLocation)) {
            dateCalendars.resetCalendars ();
            restartActivity ();
        } else {
            String currentTheme = com.jalrovio.drikastrolib.settings.Settings.getTheme ();
            if (!themeName.equalsIgnoreCase (currentTheme))
                restartActivity ();
        }

        // Language is checked even after a restart above, and a change reloads the name resources
        // before restarting.
        String currentLanguage = com.jalrovio.drikastrolib.settings.Settings.getLanguage ();
        if (!languageCode.equalsIgnoreCase (currentLanguage)) {
            NameResources.loadResources (getBaseContext ());
            restartActivity ();
        } else {
            // Display settings are checked in order: clock format, icon style, alert icon and
            // sunrise snapshot. The first difference redraws the page once and the rest are not
            // checked; for example, if both clock format and icon style changed, showPage runs
            // once.
            String currentClockFormat =
                    com.jalrovio.drikastrolib.settings.Settings.getClockFormat ();
            if (!clockFormat.equalsIgnoreCase (currentClockFormat))
                showPage (selectedPage);
            else {
                String currentIconStyle =
                        com.jalrovio.drikastrolib.settings.Settings.getIconStyle ();
                if (!iconStyle.equalsIgnoreCase (currentIconStyle))
                    showPage (selectedPage);
                else {
                    boolean currentAlertIconEnabled =
                            com.jalrovio.drikastrolib.settings.Settings.isAlertIconEnabled ();
                    if (alertIconEnabled != currentAlertIconEnabled)
                        showPage (selectedPage);
                    else {
                        String currentSnapshot =
                                com.jalrovio.drikastrolib.settings.Settings.getSunriseSnapshot ();
                        if (!sunriseSnapshot.equalsIgnoreCase (currentSnapshot))
                            showPage (selectedPage);
                    }
                }
            }
        }
    }
}
