/*
 * Holds a fixed weekday-by-period grid of overlap codes together with the Context that
 * ChoghadiyaHelper uses to read overlap note strings.
 */
package com.torbetra.core.views.choghadiya;

import android.content.Context;

import com.jalrovio.drikastrolib.settings.Settings;

@SuppressWarnings("WeakerAccess")
public final class ChoghadiyaTable {

    /**
     * Package-visible so ChoghadiyaHelper can read note strings through it.
     */
    Context context;

    /*
    Rows: day of the week starting with Sunday, columns: the Choghadiya periods.
    0 --> no period, 1 --> Vara, 2 --> Kala, 3 --> Ratri, 4 --> Rahu Kala
    5 --> Rahu Vara, 6 --> Rahu-Vara-Kala
     */
    final int [][] periods = {	{0,0,0,1,2,0,0,4,0,0,0,0,0,3,0,0},
                                {0,6,0,0,0,0,1,0,0,0,0,3,0,0,0,0},
                                {0,1,0,0,0,2,4,0,0,3,0,0,0,0,0,0},
                                {0,0,2,0,5,0,0,0,0,0,0,0,0,0,3,0},
                                {0,0,0,0,0,4,2,1,0,0,0,0,3,0,0,0},
                                {0,0,1,6,0,0,0,0,0,0,3,0,0,0,0,0},
                                {2,0,4,0,0,1,0,2,3,0,0,0,0,0,0,3}};

    private Settings settings;

    public ChoghadiyaTable(Context context) {
        super();
        this.context = context;
        this.settings = Settings.getInstance(context);
    }
}
