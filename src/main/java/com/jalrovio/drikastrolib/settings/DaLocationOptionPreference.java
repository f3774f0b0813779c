/*
 * Shows a settings dialog that offers two ways to choose the location: one option opens the
 * city-add screen tagged for GPS, and the other opens city search. The constructor sets the dialog
 * layout. onBindDialogView wires the layout's two text views so that each click dismisses the
 * dialog and starts an activity through the stored context.
 */
package com.jalrovio.drikastrolib.settings;

import android.content.Context;
import android.content.Intent;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.geo.DaCityAddActivity;
import com.jalrovio.drikastrolib.geo.DaCitySearchActivity;

/**
 * Geo Location Options Preference class.
 */
public class DaLocationOptionPreference extends DialogPreference {

  // Application context.
  private Context context = null;

  /**
   * Constructs the dialog offering GPS or manual selection of the location.
   */
  public DaLocationOptionPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    setDialogLayoutResource(R.layout.search_city_dialog_preference_layout);
    // A null positive text leaves no confirm button, so the two option views take its place.
    setPositiveButtonText(null);
    setDialogIcon(null);
  }

  @Override
  protected void onBindDialogView(View view) {
    super.onBindDialogView(view);
    TextView gpsTextView = view.findViewById(R.id.textview_gps_option);
    gpsTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        getDialog().dismiss();
        Intent gpsLocationIntent = new Intent(context, DaCityAddActivity.class);
        // Tags the intent as the GPS choice, which sets it apart from the manual path.
        gpsLocationIntent.putExtra("kDpLaunchedActivityKey", "activity_gps");
        context.startActivity(gpsLocationIntent);
      }
    });

    TextView manualTextView = view.findViewById(R.id.textview_manually_option);
    manualTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        // Here the activity starts before the dialog is dismissed, the reverse of the GPS
        // handler's order.
        Intent addCityIntent = new Intent(context, DaCitySearchActivity.class);
        context.startActivity(addCityIntent);
        getDialog().dismiss();
      }
    });
  }
}
