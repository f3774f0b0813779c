/*
 * Builds the about screen: onActivityCreated appends labelled rows for the app's version name and
 * code, read from the package manager, and for fixed release values, then fills a description text
 * from an HTML string. onResume reports a screen view to the analytics tracker. addVersionRow
 * needs getView() to be non-null, so it works only after onCreateView has returned the inflated
 * layout.
 */
package com.torbetra.core.views.about;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbetra.core.main.version.AppVersionTracker;
import com.torbetra.core.views.base.BaseAdFragment;
import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.util.HtmlCompat;
import com.google.android.gms.analytics.HitBuilders;

/**
 * About app screen.
 */
public final class AboutAppFragment extends BaseAdFragment
{
	/**
	 * Inflates one title/value row, appends it to the about layout's LinearLayout and returns it
	 * so the caller can adjust it further; style is a Typeface style constant applied only to the
	 * value text.
	 */
	private View addVersionRow(String title, String value, int style)
	{
		LinearLayout rootViewGroup = (LinearLayout)getView().findViewById(R.id.layout_about_app);

		LayoutInflater layoutInflater = (LayoutInflater)getContext().
			getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The row is inflated with no parent, so it gets default LinearLayout params when added;
		// this is why onActivityCreated can replace them afterwards.
		View versionRow = layoutInflater.inflate(R.layout.about_app_version_layout, null);

		TextView versionTitle = (TextView)versionRow.findViewById(R.id.textview_version_title);
		TextView versionValue = (TextView)versionRow.findViewById(R.id.textview_version_value);

		versionTitle.setText(title);
		versionValue.setText(value);
		// A null typeface with a style keeps the default font family and only switches it between
		// bold and normal.
		versionValue.setTypeface(null, style);

		rootViewGroup.addView(versionRow);
		return versionRow;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.content_about_fragment, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		AppVersionTracker versionTracker = new AppVersionTracker(getContext());

		// If the package lookup fails, versionName stays null and the code stays 0, so the first
		// row shows empty text and the second shows "0".
		String versionName = null;
		String packageName = getContext().getPackageName();
		PackageManager packageManager = getContext().getPackageManager();
		int appVersionCode = 0;

		try
		{
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

			versionName = packageInfo.versionName;
			appVersionCode = packageInfo.versionCode;
		}
		catch(PackageManager.NameNotFoundException nameNotFoundException)
		{
			;  // Ignore, since version can't be found.
		}

		String appVersionTitle = getString(R.string.string_app_version);
		addVersionRow(appVersionTitle, versionName, Typeface.BOLD);

		String appVersionCodeTitle = getString(R.string.string_app_version_code);
		String appVersionCodeValue = Integer.toString(appVersionCode);
		addVersionRow(appVersionCodeTitle, appVersionCodeValue, Typeface.BOLD);

		String appReleaseDateTitle = getString(R.string.string_app_release_date);
		String appReleaseDateValue = "Mon, Oct 09, 2017";
		addVersionRow(appReleaseDateTitle, appReleaseDateValue, Typeface.NORMAL);

		String drikAstroVersionTitle = getString(R.string.string_drik_astro_version);
		String drikAstroVersionValue = "1.6.0";
		View drikAstroVersionView = addVersionRow(drikAstroVersionTitle, drikAstroVersionValue,
			Typeface.BOLD);

		// The fourth row gets a top margin of 20 raw pixels (not dp), which splits the last two
		// rows visually from the first three.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 20, 0, 0);  // Left, top, right, bottom
		drikAstroVersionView.setLayoutParams(layoutParams);

		String drikAstroReleaseDateTitle = getString(R.string.string_drik_astro_release_date);
		String drikAstroReleaseDateValue = "Thu, Aug 03, 2017";
		addVersionRow(drikAstroReleaseDateTitle, drikAstroReleaseDateValue, Typeface.NORMAL);

		TextView aboutJalroVioTextView = (TextView)getView().findViewById(
			R.id.text_about_drik_panchang);

		String aboutJalroVio = getString(R.string.about_jalrovio);
		aboutJalroVioTextView.setText(HtmlCompat.fromHtml(aboutJalroVio));
	}

	@Override
	public void onResume()
	{
		super.onResume();

		String screenName = getString(R.string.analytics_screen_about_app);
		// "&cd" is the screen-name parameter; setting it on the shared tracker tags this
		// screen-view hit and any later hits with this name.
		tracker.set("&cd", screenName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
