package com.jalrovio.drikastrolib.calendar;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.torbetra.core.views.muhurta.MuhurtaPagerFragment;
import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.settings.Settings;
import com.jalrovio.drikastrolib.util.theme.ThemeDrawables;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Date picker that opens at the listener's display date and passes the picked date back to the
 * listener.
 */
public final class DatePickerFragment extends DialogFragment
implements DatePickerDialog.OnDateSetListener {

	/** Fragment that supplies the display date and receives the picked date. */
	public MuhurtaPagerFragment dateListener;

	/**
	 * Creates the date picker dialog for entering/altering the date.
	 *
	 * @return the date picker dialog.
	 */
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		GregorianCalendar calendar = dateListener.getDataSource()
				.getDisplayDate();

		// DatePickerDialog takes 0-based months, like Calendar.MONTH, so no adjustment is needed.
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int date = calendar.get(Calendar.DATE);

		int styleId = new ThemeDrawables(getContext())
				.resolveThemeColor(R.attr.datePickerStyle);

		Settings.getInstance(getContext());
		// The styled constructor is used only for the Classic theme on Lollipop or later;
		// otherwise the platform default style applies.
		if (Settings.getTheme().equalsIgnoreCase("Classic")
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return new DatePickerDialog(
					getActivity(), styleId, this, year, month, date);
		}
		return new DatePickerDialog(getActivity(), this, year, month, date);
	}

	/**
	 * Handles the user choice to OK the date picked.
	 */
	@Override
	public final void onDateSet(
			DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// The month passed on is still 0-based.
		dateListener.onDateSelected(year, monthOfYear, dayOfMonth);
	}
}
