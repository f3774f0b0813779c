package com.torbetra.core.main.version;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalrovio.choghadiya.R;

/**
 * Holds the installed version from the package manager next to the version last saved in this
 * app's private preferences.
 */
public final class AppVersionTracker {

  /** Application context. */
  public Context context;

  /** Current version result from package manager. */
  public String versionName;

  /** Current version result from package manager. */
  public int versionCode;

  /** Version code stored in preferences. */
  public int storedVersionCode;

  /** Version name stored in preferences. */
  private String storedVersionName;

  /** Application preferences. */
  public SharedPreferences preferences;

	/** Constructor. */
  public AppVersionTracker(Context context) {
  
    // Set context.
    this.context = context;
    
    // Fetch package information.
    String appPackageName = this.context.getPackageName();
    PackageManager packageManager = this.context.getPackageManager();
    // If the package lookup throws, the exception is ignored, versionName stays null and
    // versionCode stays 0.
    try {
      PackageInfo appPackageInfo = packageManager.getPackageInfo(appPackageName, 0);
      versionName = appPackageInfo.versionName;
		  versionCode = appPackageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		// Read existing values.
		String appPreferenceStorageKey = 
			this.context.getResources().getString(R.string.app_preference_storage_key);
		preferences = this.context.getSharedPreferences(appPreferenceStorageKey, Context.MODE_PRIVATE);
		String versionCodeKey = this.context.getResources().getString(R.string.key_sp_version_code_intval);
		String versionNameKey = this.context.getResources().getString(R.string.key_sp_version_code);
		// When nothing has been saved yet, storedVersionCode reads as -108 and storedVersionName
		// as null.
		storedVersionCode = preferences.getInt(versionCodeKey, -108);
		storedVersionName = preferences.getString(versionNameKey, null);
  }
}
