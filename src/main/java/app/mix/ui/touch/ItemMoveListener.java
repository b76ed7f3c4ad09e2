/*
 * Adapter hook that DragReorderCallback.onMove calls with the dragged and target adapter
 * positions.
 */
package app.mix.ui.touch;

public interface ItemMoveListener {
    void onItemMove(int fromPosition, int toPosition);
}
