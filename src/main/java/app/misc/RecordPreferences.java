/*
 * Lazily created shared preference store backed by MmkvPreferences "local_preference". On creation
 * it writes install_version once, never overwriting it later; getRecordType and getRecordFormat
 * return stored ints, defaulting to 0 and 1.
 */
package app.misc;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import app.base.AppContext;
import app.base.Logger;
import app.prefs.MmkvPreferences;
import app.prefs.hook.SharedPreferenceHelper;

public class RecordPreferences extends SharedPreferenceHelper {
	public static RecordPreferences instance;

	public static RecordPreferences getInstance() {
		if (instance == null) {
			synchronized (RecordPreferences.class) {
				// The second check under the class lock keeps two threads from both creating an
				// instance.
				if (instance == null) {
					instance = new RecordPreferences();
					instance.saveInstallVersion();
				}
			}
		}
		return instance;
	}

	public RecordPreferences() {
		super(new MmkvPreferences("local_preference", true));
	}

	public final void saveInstallVersion() {
		SharedPreferences pref = resolvePreferences() ;
		boolean contains = pref == null ? false : pref.contains("install_version");
		if (contains) {
			return;
		}
		int versionCode = 100; // 老版本
		try {
			final Application application = AppContext.getInstance().application ;
			PackageInfo pi = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
			// Equal times mean the app was never updated since install, so its current versionCode
			// is stored; after an update, or if the lookup throws, 100 is stored.
			if (pi.firstInstallTime == pi.lastUpdateTime) {
				versionCode = pi.versionCode;
			}
		} catch (Exception e) {
			Logger.logException(RecordPreferences.class.getSimpleName(), e);
		}
		putInt("install_version", versionCode);
	}

	public int getRecordType() {
		SharedPreferences pref = resolvePreferences() ;
		return pref == null ? 0 : pref.getInt("key_record_type", 0) ;
	}

	public int getRecordFormat() {
		SharedPreferences pref = resolvePreferences() ;
		return pref == null ? 1 : pref.getInt("key_record_format", 1) ;
	}
}
