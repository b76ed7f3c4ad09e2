/*
 * Holds the version code parsed from the update response; 0 means none found.
 */
package app.update;

public class VersionInfo {
	public int appVersion;
}
