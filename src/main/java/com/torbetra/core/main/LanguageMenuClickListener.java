/*
 * Maps the picked popup item to a two-letter language code. When that code differs from the
 * activity's current one, it stores the code in Settings, applies the locale and sends the
 * language action through WidgetBroadcaster. Only a DpMainActivity host then reloads name
 * resources and restarts to redraw in the new language.
 */
package com.torbetra.core.main;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.torbetra.core.widget.WidgetBroadcaster;
import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.resources.NameResources;
import com.jalrovio.drikastrolib.settings.Settings;

/**
 * Sets the language currently picked from the popup menu.
 *
 */

final class LanguageMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    final LanguagePickerLongClickListener picker;

    LanguageMenuClickListener(LanguagePickerLongClickListener picker) {
        this.picker = picker;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Stays empty when the item id matches none of the ten language entries, which the check
        // below treats as no choice.
        String languageCodeToSet = "";

        final int itemId = item.getItemId();
        if (itemId == R.id.action_language_english) {
            languageCodeToSet = "en";
        } else if (itemId == R.id.action_language_hindi) {
            languageCodeToSet = "hi";
        } else if (itemId == R.id.action_language_gujarati) {
            languageCodeToSet = "gu";
        } else if (itemId == R.id.action_language_marathi) {
            languageCodeToSet = "mr";
        } else if (itemId == R.id.action_language_tamil) {
            languageCodeToSet = "ta";
        } else if (itemId == R.id.action_language_malayalam) {
            languageCodeToSet = "ml";
        } else if (itemId == R.id.action_language_telugu) {
            languageCodeToSet = "te";
        } else if (itemId == R.id.action_language_kannada) {
            languageCodeToSet = "kn";
        } else if (itemId == R.id.action_language_bengali) {
            languageCodeToSet = "bn";
        } else if (itemId == R.id.action_language_oriya) {
            languageCodeToSet = "or";
        }

        // The comparison ignores case, so picking Hindi while languageCode is "hi" or "HI" changes
        // nothing and returns false.
        if (!languageCodeToSet.equals("") &&
                !languageCodeToSet.equalsIgnoreCase(picker.activity.languageCode)) {
            Settings.setLanguage(languageCodeToSet);
            Settings.applyLocale(picker.activity.getBaseContext());
            WidgetBroadcaster.
                    sendAction("com.torbetra.core.action.LANGUAGE",
                            picker.activity.getBaseContext());

            // For any other NavDrawerActivity the new language is saved and applied, but the
            // screen is not restarted and the method returns false.
            if (picker.activity instanceof DpMainActivity) {
                DpMainActivity activityOfInterest = (DpMainActivity) picker.activity;
                NameResources.
                        loadResources(picker.activity.getBaseContext());

                activityOfInterest.restartActivity();
                return true;
            }
        }
        // False is returned for an unknown item, for an unchanged language, or for a host that is
        // not a DpMainActivity.
        return false;
    }
}
