/*
 * Adapters implement this so DragCallback can move an item's data.
 */
package app.ui.adapter;

public interface ItemMoveListener {
    void onItemMove(int oldPos, int newPos);
}
