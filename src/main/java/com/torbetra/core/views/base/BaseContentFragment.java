package com.torbetra.core.views.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.torbetra.core.main.DpMainActivity;
import com.torbetra.core.widget.WidgetBroadcaster;
import com.jalrovio.drikastrolib.app.DaApplication;
import com.jalrovio.drikastrolib.calendar.DateCalendars;
import com.jalrovio.drikastrolib.resources.NameResources;
import com.jalrovio.drikastrolib.settings.Settings;
import com.jalrovio.drikastrolib.text.DisplayText;
import com.jalrovio.drikastrolib.util.url.UrlBuilder;
import com.jalrovio.drikastrolib.util.theme.ThemeDrawables;
import com.google.android.gms.analytics.Tracker;

import java.util.GregorianCalendar;

/**
 * Base for page content fragments: it builds shared helpers in onActivityCreated(), calls
 * onLoad(), and expects the host to implement FragmentUpdateListener.
 */
public class BaseContentFragment extends Fragment {
    /** Main activity root view in adapter. */
    protected View rootView;

    /** Main activity reference. */
    protected DpMainActivity mainActivity;

    /** Instance reference to content fragment update listener. */
    protected FragmentUpdateListener updateListener;

    /** Instance reference for broadcasting app values. */
    protected WidgetBroadcaster broadcaster;

    /** Instance reference to ThemeDrawables. */
    protected ThemeDrawables themeDrawables;

    /** Instance reference to preference handler. */
    protected Settings settings;

    /** Instance reference to DisplayText. */
    protected DisplayText displayText;

    /** Instance reference to NameResources. */
    protected NameResources nameResources;

    /** Instance reference to UrlBuilder. */
    protected UrlBuilder urlBuilder;

    /** Instance reference for app tracking. */
    protected Tracker appTracker;

    /** Instance reference to data source. */
    protected DateCalendars dataSource;

    /** Instance reference to shared date. */
    protected GregorianCalendar calendar;

    /** Calendar fragment index. */
    protected int pageIndex;

    /** Calendar fragment view mode. */
    protected int viewMode;

    /** Primary color of the theme. */
    protected int primaryColor;


    /** Types of fragment update listeners. */
    public interface FragmentUpdateListener {
    }

    /**
     * Called when the fragment is concreted to make query calls.
     */
    public void onLoad() {
        // Empty hook for subclasses. It is called from onActivityCreated() before appTracker is
        // assigned, so an override must not use appTracker.
        return;
    }

    /**
     * Called when the fragment is visible to the user again.
     */
    public void onRefresh() {
        // Empty hook; subclasses override it to refresh their content.
        return;
    }

    /* Takes the update listener from the host activity. */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = null;
        // A context that is not an Activity leaves activity null; casting null succeeds, so
        // updateListener is then null and nothing is thrown.
        try {
            if (context instanceof Activity) {
                activity = (Activity) context;
            }
            // This cast throws when the host activity does not implement FragmentUpdateListener;
            // the exception is rethrown with a clearer message.
            updateListener = (FragmentUpdateListener) activity;
        } catch (ClassCastException exception) {
            throw new ClassCastException(activity.toString()
                    + " must implement DpFragmentUpdateListener");
        }
    }

    /**
     * Returns data source.
     *
     * @return  DateCalendars instance.
     */
    public final DateCalendars getDataSource() {
        return dataSource;
    }

    /**
     * Returns the theme drawables.
     *
     * @return  ThemeDrawables instance.
     */
    public final ThemeDrawables getThemeDrawables() {
        return themeDrawables;
    }

    /**
     * Returns page fragment calendar date.
     *
     * @return   GregorianCalendar date.
     */
    public final GregorianCalendar getCalendar() {
        return calendar;
    }

    /**
     * Returns the content fragment index.
     *
     * @param    None.
     * @return   Content fragment index value.
     */
    public final int getPageIndex() {
        return pageIndex;
    }

    /**
     * Returns the content root view.
     *
     * @param    None.
     * @return   View instance to the content root view.
     */
    @Override
    public final View getView() {
        // Returns the rootView field, not the view held by the base class; it stays null until a
        // subclass assigns it.
        return this.rootView;
    }

    /**
     * Sets data source.
     *
     * @param    DateCalendars instance.
     */
    protected final void setDataSource(DateCalendars dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Sets shared date.
     *
     * @param    GregorianCalendar date.
     */
    protected final void setCalendar(GregorianCalendar calendar) {
        this.calendar = calendar;
    }

    /**
     * Sets page fragment index.
     *
     * @param   pageIndex   Fragment index value.
     */
    protected final void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /* Initialize the content-fragment parameters */
        broadcaster = new WidgetBroadcaster();
        themeDrawables = new ThemeDrawables(getContext());
        settings = Settings.getInstance(getContext());
        nameResources = NameResources.getInstance(getContext());
        urlBuilder = UrlBuilder.getInstance(getActivity());
        displayText = DisplayText.getInstance(getContext());
        primaryColor = themeDrawables.getPrimaryColor();
        // Every content fragment starts in slot 1 view mode.
        viewMode = SlotType.SLOT_1;
        // getActivity() must return a DpMainActivity, or this cast throws.
        mainActivity = (DpMainActivity) getActivity();

        /* Update fragment. */
        onLoad();

        // Retrieve the Tracker object.
        appTracker =
                ((DaApplication) getActivity().getApplication()).getTracker();
    }

    /**
     * A class with all view types.
     */
    public static final class SlotType {
        /**
         * Slot ids run from 1 to 8 with no zero slot; SLOT_IDS lists all eight in order.
         */
        public static final int SLOT_1 = 1;
        public static final int SLOT_2 = 2;
        public static final int SLOT_3 = 3;
        public static final int SLOT_4 = 4;
        public static final int SLOT_5 = 5;
        public static final int SLOT_6 = 6;
        public static final int SLOT_7 = 7;
        public static final int SLOT_8 = 8;

        private static final int[] SLOT_IDS =
                new int[] {SLOT_1, SLOT_2, SLOT_3, SLOT_4, SLOT_5, SLOT_6,
                           SLOT_7, SLOT_8};

        /**
         * The class only holds constants and needs no instances.
         */
        protected SlotType() {
        }

        /**
         * Returns the array of slot ids.
         *
         * @param    NA.
         * @return   Returns all suppored slot ids.
         */
        public static int[] getSlotIds() {
            // A copy is returned so callers cannot change the shared array.
            return SLOT_IDS.clone();
        }
    }
}
