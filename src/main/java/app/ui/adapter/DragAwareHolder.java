/*
 * View holders implementing this hear from DragCallback when a drag starts and ends.
 */
package app.ui.adapter;

public interface DragAwareHolder {
    void onDragStart();
    void onDragEnd();
}
