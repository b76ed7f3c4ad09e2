/*
 * Shared language bookkeeping: per-context English flags keyed by hash code, plus a sticky RTL
 * flag.
 */
package app.language;

import android.util.SparseBooleanArray;

public class LanguageState {
    public final SparseBooleanArray contextEnglish;
    public boolean rtlApplied;

    public LanguageState() {
        contextEnglish = new SparseBooleanArray();
    }
}
