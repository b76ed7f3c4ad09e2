/*
 * View holder hooks that DragReorderCallback calls when a drag selects the holder and when its
 * view is cleared.
 */
package app.mix.ui.touch;

public interface ItemTouchViewHolder {
    void onItemClear();

    void onItemSelected();
}
