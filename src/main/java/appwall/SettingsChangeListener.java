package appwall;

/**
 * A screen that shows an entry to the app wall and is told through AppWallManager.listeners when
 * the wall's settings change (for example when ads are turned off).
 */
public interface SettingsChangeListener {
}
