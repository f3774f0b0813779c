/*
 * Fills a muhurta list with one day's choghadiya slots. onPrepare rebuilds the entries from the
 * native interface for the adapter's current calendar date. onRowBound gives each row an alert
 * icon, and only a row whose icon is not transparent gets a pressable background and a click that
 * opens a dialog with that slot's overlap note. The row layout ids come from a resource array.
 */
package com.torbetra.core.views.choghadiya;

import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torbetra.core.views.adapters.muhurta.MuhurtaListAdapter;
import com.torbetra.core.views.muhurta.MuhurtaListFragment;
import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.util.theme.ThemeDrawables;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Sets Choghadiya elements to the view.
 *
 */

public final class ChoghadiyaRowAdapter extends MuhurtaListAdapter {

    /* Row adapter constructor. */
    public ChoghadiyaRowAdapter(MuhurtaListFragment listFragment) {
        super(listFragment);
        sunsetPosition = 8;
    }

    @Override
    public final void onPrepare() {
        if (rawEntries != null && rawEntries.size() > 0) {
            rawEntries.clear();
            rawEntries = null;
        }
        String[] choghadiyaDates =
                nativeInterface.getMuhurtaForDate(calendar);
        // The result is copied into an ArrayList because the list from Arrays.asList has a fixed
        // size, and the clear() call above would throw on the next onPrepare.
        rawEntries = new ArrayList<>(Arrays.asList(choghadiyaDates));
    }

    @Override
    public final void onRowBound(View view, final int position) {
        // Set slot alert icon.
        ImageView alertIcon = (ImageView)
                view.findViewById(R.id.imageview_slot_alert_icon);
        int iconResourceId = choghadiyaHelper.getChoghadiyaAlertIcon(calendar, position);
        alertIcon.setImageResource(iconResourceId);

        // Add onclick listener.
        LinearLayout timeLayout = (LinearLayout)
                view.findViewById(R.id.layout_listitem_muhurta_time);
        // A transparent icon marks a slot with no alert, so its row gets no click. Recycled rows
        // have their listener reset to null so that they do not keep an earlier row's handler.
        if (iconResourceId != android.R.color.transparent) {
            ThemeDrawables.setBackgroundCompat(timeLayout, themeDrawables.createColorSelector(
                    R.attr.transparentBackground, R.attr.navigationItemPressed));
            timeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The calendar field is read when the click happens, not when the row is
                    // bound.
                    String entry = choghadiyaHelper.getOverlapNote(calendar, position);
                    choghadiyaHelper.showAlertDialog(fragment.getActivity(), entry);
                }
            });
        } else {
            // Remove onclick listener.
            timeLayout.setOnClickListener(null);
        }
    }

    @Override
    public final TypedArray getResourceArray() {
        return context.getResources().obtainTypedArray(
                R.array.choghadiya_row_ids);
    }
}
