/*
 * Maps request codes to categories: 10001 and 10002 give 0, 10003 gives 1, 10004 gives 2, and any
 * other code gives 3. pendingCalls is a shared static SparseArray of FragmentState lists.
 */
package app.ui.sidepanel;

import android.util.SparseArray;

import java.util.List;

public class RequestCodes {
    public static final SparseArray<List<FragmentState>> pendingCalls;

    public static int categoryOf(final int n) {
        if (n == 10004) {
            return 2;
        }
        if (n == 10003) {
            return 1;
        }
        if (n == 10001 || n == 10002) {
            return 0;
        }
        return 3;
    }

    static {
        pendingCalls = new SparseArray<List<FragmentState>>();
    }
}
