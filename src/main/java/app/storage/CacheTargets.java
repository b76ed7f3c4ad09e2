/*
 * Holds fixed name lists: preference and database file names or name prefixes, one journal file
 * suffix, and the column names "_data" and "_size".
 */
package app.storage;

public class CacheTargets {
	public static final String[] prefFileNames = {
			"androidx.work.", "ua.db", "appwall", "google_app_measurement_local",
			"umeng_", "admob.xml", "com.google.android.gms.measurement.prefs.xml", "delayed_transmission_flag_new.xml",
			"FirebaseAppHeartBeat.xml", "pcvmspf.xml", "preference_advertisement.xml", "um_session_id.xml",
			"umeng_common_config.xml", "umeng_general_config.xml", "umeng_sp_oaid.xml", "WebViewChromiumPrefs.xml",
	};
	public static final String[] journalFileSuffixes = {"db_journal"};
	public static final String[] dbColumnNames = {"_data", "_size"};
}
