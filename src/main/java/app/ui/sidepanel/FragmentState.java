/*
 * Pairs a class with an argument array in two final fields.
 */
package app.ui.sidepanel;

public class FragmentState {
    public final Object[] args;
    public final Class<?> type;
    public FragmentState(final Class<?> type, final Object[] args) {
        this.type = type;
        this.args = args;
    }
}
