/*
 * Process-wide cache of the time display mode, read in place of the stored preference.
 */
package app.core.mix.util;

/**
 * Cache of the "time_mode" preference used by the deck time text: 0 elapsed, 1 elapsed and
 * remaining, 2 elapsed and total. -1 means not loaded yet; changing the setting resets it.
 */
public class TimeFormatter {
    public static int timeMode = -1;
}
