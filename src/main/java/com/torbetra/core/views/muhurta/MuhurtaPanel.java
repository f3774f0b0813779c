/*
 * Drives the current-muhurta header of a muhurta pager: the running muhurta's name, time window,
 * date, icons, and a countdown to its end that ticks once a second. The constructor wires
 * singletons, builds a MuhurtaSchedule from the fragment's data source, starts the hourglass
 * animation and registers a time-change receiver. refresh() then loads the sunrise-adjusted day
 * and its entries, and only when a current entry is found does it call updateCurrentMuhurta() and
 * startCountdown(). Timer ticks do their work on the UI thread, where they move to the next entry
 * or to the next day. The schedule's currentDate, currentIndex and muhurtas list are read and
 * written both here and in MuhurtaSchedule.
 */
package com.torbetra.core.views.muhurta;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbetra.core.main.DpBaseActivity;
import com.torbetra.core.views.adapters.muhurta.MuhurtaItem;
import com.torbetra.core.views.choghadiya.ChoghadiyaHelper;
import com.torbetra.core.widget.WidgetBroadcaster;
import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.calendar.DateCalendars;
import com.jalrovio.drikastrolib.jni.AstroConstants;
import com.jalrovio.drikastrolib.jni.Separators;
import com.jalrovio.drikastrolib.resources.NameResources;
import com.jalrovio.drikastrolib.settings.Settings;
import com.jalrovio.drikastrolib.text.DisplayText;
import com.jalrovio.drikastrolib.util.receiver.TimeChangeReceiver;
import com.jalrovio.drikastrolib.util.theme.ThemeDrawables;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public final class MuhurtaPanel {
    DisplayText numberFormatter;
    MuhurtaPagerFragment parentFragment;
    private ThemeDrawables themeProvider;
    private NameResources dateNames;
    Context context;
    /**
     * Task scheduled on timer by the latest startCountdown() call.
     */
    TimerTask countdownTask;
    /**
     * Cancelled and replaced with a new Timer when the countdown passes the day's last entry.
     */
    Timer timer;
    TimeChangeReceiver timeChangeReceiver;

    MuhurtaSchedule muhurtaSchedule;
    private Settings settings;

    ChoghadiyaHelper muhurtaFormatter;
    private WidgetBroadcaster broadcaster;

    /**
     * Views are looked up here, so the parent fragment's view must already exist. The cast to
     * DpBaseActivity assumes the host returned by parentFragment.getActivity() is one.
     */
    public MuhurtaPanel(MuhurtaPagerFragment parentFragment) {
        this.parentFragment = parentFragment;
        this.context = this.parentFragment.getActivity();

        timer = new Timer();
        dateNames = NameResources.getInstance(this.context);
        settings = Settings.getInstance(this.context);
        numberFormatter = DisplayText.getInstance(this.context);
        broadcaster = new WidgetBroadcaster();

        muhurtaFormatter = new ChoghadiyaHelper(this.context);
        DateCalendars dateSource = parentFragment.getDataSource();
        muhurtaSchedule = new MuhurtaSchedule(this.context, dateSource);
        int style = this.parentFragment.getNavigationStyle();
        // The schedule keeps the pager's navigation style, which is also passed to loadEntries on
        // each load.
        muhurtaSchedule.muhurtaType = style;

        this.themeProvider = parentFragment.getHelper();
        ImageView hourGlassIcon = (ImageView) parentFragment.getView()
                .findViewById(R.id.imageview_hourglass);
        // The background must be set before getBackground() is cast, and the cast to
        // AnimationDrawable holds only when this resource is an animation-list.
        hourGlassIcon.setBackgroundResource(R.drawable.tiny_glass_hour_anim);
        AnimationDrawable hourGlass = (AnimationDrawable) hourGlassIcon.getBackground();
        hourGlass.start();

        DpBaseActivity baseActivity = (DpBaseActivity) parentFragment.getActivity();
        timeChangeReceiver = new TimeChangeReceiver(baseActivity);
        // Registered on the receiver's own context, with its registered flag set to match.
        timeChangeReceiver.context.registerReceiver(
                timeChangeReceiver.receiver, TimeChangeReceiver.intentFilter);
        timeChangeReceiver.registered = true;
    }

    /**
     * Once an earlier load has set currentIndex, loadEntries returns false without querying again,
     * so a later refresh keeps the list and index it already has. When loadEntries reports no
     * current entry (true), the header is left as it was and no countdown starts.
     */
    public final void refresh() {
        muhurtaSchedule.loadCurrentDate();
        int style = parentFragment.getNavigationStyle();
        boolean passedDay = muhurtaSchedule.loadEntries(style);
        if (!passedDay) {
            updateCurrentMuhurta();

            startCountdown();
        }
    }

    /**
     * Fills the header from muhurtaSchedule.getCurrentMuhurta(), so currentIndex must be a valid
     * index and the fragment's view must exist. It reads the views again on each call.
     */
    final void updateCurrentMuhurta() {
        final TextView textViewDate = (TextView) parentFragment.getView()
                .findViewById(R.id.textview_current_muhurta_date);
        TextView textViewCurrentMuhurta =
                (TextView) parentFragment.getView().findViewById(
                        R.id.textview_current_muhurta_title);
        TextView textViewMuhurtaTime = (TextView) parentFragment.getView().findViewById(
                R.id.textview_current_muhurta_time);

        MuhurtaItem currentMuhurta = muhurtaSchedule.getCurrentMuhurta();
        String muhurtaTime = currentMuhurta.timeWindow;
        int muhurtaId = currentMuhurta.muhurtaId;
        int muhurtaColor = muhurtaFormatter.getMuhurtaColor(muhurtaId);
        String muhurtaName = muhurtaFormatter.getMuhurtaName(muhurtaId);
        int muhurtaNameColor = muhurtaFormatter.getMuhurtaNameColor();

        textViewCurrentMuhurta.setSelected(true);
        textViewCurrentMuhurta.setText(muhurtaName);
        textViewCurrentMuhurta.setTextColor(muhurtaNameColor);

        // timeWindow holds start and end joined by a hyphen: times[0] is the start and times[1]
        // the end, and each is formatted against the schedule's current day.
        String[] times = muhurtaTime.split(Separators.HYPHEN);
        String startTime, endTime;

        startTime = muhurtaFormatter.formatTime(times[0], muhurtaSchedule.currentDate);
        endTime = muhurtaFormatter.formatTime(times[1], muhurtaSchedule.currentDate);

        startTime = startTime.trim();
        endTime = endTime.trim();
        String separator = " - ";
        // A 12-hour clock keeps " - ". Any other setting uses the localized "to" string. The
        // single spaces added on both sides stay around either separator.
        if (!Settings.getClockFormat().equals("12")) {
            separator = context.getString(R.string.string_to);
        }

        textViewMuhurtaTime.setText(
                DisplayText.localizeDigits(startTime) + Separators.SPACE
                + separator + Separators.SPACE + DisplayText.localizeDigits(endTime));
        textViewMuhurtaTime.setTextColor(muhurtaColor);

        RelativeLayout eventLayout =
                (RelativeLayout) parentFragment.getView().findViewById(
                        R.id.muhurta_name_with_date);
        RelativeLayout timeLayout =
                (RelativeLayout) parentFragment.getView().findViewById(
                        R.id.event_current_muhurta);
        ImageView muhurtaIcon =
                (ImageView) parentFragment.getView().findViewById(
                        R.id.imageview_muhurta_bad_good);
        ThemeDrawables.setBackgroundCompat(
                eventLayout, themeProvider.getMuhurtaBox());
        timeLayout.setBackgroundColor(muhurtaColor);
        muhurtaIcon.setImageResource(ChoghadiyaHelper.getMuhurtaIcon(muhurtaId));

        int day = muhurtaSchedule.currentDate.get(Calendar.DAY_OF_MONTH);
        int month = muhurtaSchedule.currentDate.get(Calendar.MONTH);
        // DAY_OF_WEEK runs 1 (Sunday) to 7, so subtracting 1 gives a 0–6 index, e.g. Tuesday 3 →
        // 2. MONTH is already 0-based and is passed unchanged, and the day number gets localized
        // digits.
        String dateLine = NameResources.getWeekdayShort(
                muhurtaSchedule.currentDate.get(Calendar.DAY_OF_WEEK) - 1)
                + ", " + NameResources.getMonthName(month)
                + " " + DisplayText.localizeDigits(Integer.toString(day));
        textViewDate.setText(dateLine);

        ImageView alertView = (ImageView) parentFragment
                .getView().findViewById(R.id.imageview_rahu_kala_vela);

        // today is the schedule's calendar object itself, which the day rollover in startCountdown
        // advances in place. index is a copy taken now.
        final GregorianCalendar today = muhurtaSchedule.currentDate;
        final int index = muhurtaSchedule.currentIndex;

        // Stays transparent for any navigation style other than choghadiya, and then the else
        // branch below runs. alertView is only updated on the choghadiya path.
        int alertIcon = android.R.color.transparent;
        if (AstroConstants.CHOGHADIYA.id
                == parentFragment.getNavigationStyle()) {
            alertIcon = muhurtaFormatter.getChoghadiyaAlertIcon(today, index);
            alertView.setImageResource(alertIcon);
        }

        RelativeLayout timeBox = (RelativeLayout) parentFragment
                .getView().findViewById(R.id.layout_current_muhurta_countdown_time);

        // With an alert icon, the countdown box gets a pressed-state rounded background, and a tap
        // shows the overlap note for the captured day and index.
        if (alertIcon != android.R.color.transparent) {
            Drawable gradientDrawable = themeProvider.createRoundedBox(
                    R.attr.drawableStrokeColor,
                    R.attr.muhurtaHeaderBackground,
                    2.0F);
            Drawable gradientDrawablePressed = themeProvider.createRoundedBox(
                    R.attr.drawableStrokeColorPressed,
                    R.attr.drawableSolidColorPressed,
                    2.0F);
            Drawable selector = ThemeDrawables.createPressedSelector(
                    gradientDrawable, gradientDrawablePressed);
            ThemeDrawables.setBackgroundCompat(timeBox, selector);

            timeBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String message = muhurtaFormatter.getOverlapNote(
                            today, index);
                    muhurtaFormatter.showAlertDialog(
                            parentFragment.getActivity(), message);
                }
            });

        } else {
            // Clearing the listener and restoring the plain box keeps an earlier entry's alert
            // click from carrying over to one without an alert.
            timeBox.setOnClickListener(null);
            ThemeDrawables.setBackgroundCompat(
                    timeBox, themeProvider.getMuhurtaBox());
        }

    }

    /**
     * Schedules a tick with no delay and a 1000 ms period. Each tick hops to the UI thread through
     * the activity, so it needs the fragment to still have an activity.
     */
    final void startCountdown() {
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                parentFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long remaining = muhurtaSchedule.getRemainingMillis();
                        // A negative value means the current entry's window has ended. It is also
                        // negative when the end time failed to parse, because parseUtcMillis then
                        // returns 0.
                        if (remaining < 0) {
                            // Moves to the next entry on the first tick after the end. This same
                            // tick then either redraws the header or, past the last entry, rolls
                            // over the day.
                            muhurtaSchedule.currentIndex++;
                            if (muhurtaSchedule.currentIndex >
                                    muhurtaSchedule.muhurtas.size() - 1) {
                                if (timer != null) {
                                    // Cancelling the timer stops every task on it, including this
                                    // one. The new task started below, if any, runs on the
                                    // replacement timer.
                                    timer.cancel();
                                }
                                if (countdownTask != null) {
                                    countdownTask.cancel();
                                }
                                // A cancelled Timer accepts no new tasks, so a fresh one is
                                // needed before scheduling again, here or in a later refresh.
                                timer = new Timer();

                                // Move the schedule on to the next day
                                muhurtaSchedule.currentIndex = -1;
                                muhurtaSchedule.currentDate.add(Calendar.DATE, 1);
                                muhurtaSchedule.muhurtas.clear();
                                muhurtaSchedule.entries = null;
                                int style = parentFragment.getNavigationStyle();
                                boolean passedDay = muhurtaSchedule.loadEntries(style);
                                if (!passedDay) {
                                    updateCurrentMuhurta();

                                    startCountdown();
                                }
                                // Called whether or not a current entry was found for the new day.
                                parentFragment.showDate(muhurtaSchedule.currentDate);
                            } else {
                                updateCurrentMuhurta();
                                parentFragment.reloadContent();
                            }
                            // Sent on every entry change, both within the day and at rollover.
                            WidgetBroadcaster.sendAction("com.torbetra.core.action.UPDATE",
                                    MuhurtaPanel.this.context);
                        } else {
                            // A tick can fire after the fragment's view is gone. In that case the
                            // countdown text is skipped.
                            if (parentFragment != null && parentFragment.getView() != null) {
                                TextView textViewCurrentMuhurtaRemainingTime =
                                        (TextView) parentFragment.getView().findViewById(
                                                R.id.textview_current_muhurat_remaining_time);

                                // Splits the remaining milliseconds into fields, e.g. 3,725,000 ms
                                // → 3725 s, giving 5 s, 62 min % 60 = 2 and 1 h, shown as
                                // "01:02:05". Hours wrap at 24.
                                int secondsRemaining = (int) (remaining / 1000) % 60;
                                int minutesRemaining = (int) ((remaining / (1000 * 60)) % 60);
                                int hoursRemaining   = (
                                        int) ((remaining / (1000 * 60 * 60)) % 24);

                                String remainingTime =
                                        String.format(Locale.US, "%02d:%02d:%02d",
                                                hoursRemaining, minutesRemaining, secondsRemaining);

                                remainingTime = DisplayText.localizeDigits(remainingTime);
                                textViewCurrentMuhurtaRemainingTime.setText(remainingTime);
                            }
                        }
                    }
                });
            }

        };
        timer.scheduleAtFixedRate(countdownTask, 0, 1000);
    }

}
