/*
 * On a long press, shows a popup of language shortcuts anchored to the pressed view and styled
 * from the theme's popup menu attribute. The choice is handled by LanguageMenuClickListener, which
 * reaches the activity through this listener's activity field.
 */
package com.torbetra.core.main;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.PopupMenu;

import com.jalrovio.choghadiya.R;

/**
 * Shows an additional language options that can be picked.
 *
 */

final class LanguagePickerLongClickListener implements View.OnLongClickListener {
    final NavDrawerActivity activity;

    LanguagePickerLongClickListener(NavDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View v) {
        int popupThemeId = activity.themeManager.
                resolveThemeColor(R.attr.popupMenuStyle);
        ContextThemeWrapper wrapper = new ContextThemeWrapper(activity.getBaseContext(),
                popupThemeId);

        PopupMenu popupMenu = new PopupMenu(wrapper, v);
        popupMenu.getMenuInflater().
                inflate(R.menu.app_language_shortcuts, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(
                new LanguageMenuClickListener(this));

        popupMenu.show();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
