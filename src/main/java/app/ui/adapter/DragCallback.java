/*
 * ItemTouchHelper callback for drag-to-reorder with swiping turned off: grids may drag in four
 * directions, other layouts only vertically. When a dragged holder passes one of the same view
 * type, onMove asks an ItemMoveListener adapter to move its data, then onMoved notifies the
 * adapter of the move. Holders implementing DragAwareHolder are told when a drag begins and when
 * the view is cleared.
 */
package app.ui.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import androidx.recyclerview.widget.ItemTouchHelper;

public class DragCallback extends ItemTouchHelper.Callback {

    /**
     * Public and mutable; isLongPressDragEnabled() reads it on each call, so changing it takes effect at the next
     * gesture.
     */
    public boolean longPressDragEnabled = true;

    /**
     * The listener argument is not stored, and DragListener declares no methods.
     */
    public DragCallback(DragListener listener) {
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        final int dragFlags;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // grids drag in all four directions, lists only up and down
        if (layoutManager instanceof GridLayoutManager
                || layoutManager instanceof StaggeredGridLayoutManager) {
            // 15 combines UP, DOWN, LEFT and RIGHT (1, 2, 4 and 8 in ItemTouchHelper), and the
            // swipe flags are 0.
            dragFlags = ItemTouchHelper.Callback.makeMovementFlags(15, 0);
        } else {
            // 3 combines UP and DOWN only, so list items cannot be dragged sideways.
            dragFlags = ItemTouchHelper.Callback.makeMovementFlags(3, 0);
        }
        return dragFlags;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target) {
        // Returning false leaves the item in place, so a drag never crosses into a different view
        // type.
        if (current.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // An adapter that does not implement ItemMoveListener still gets notifyItemMoved in
        // onMoved, so its views move while its data keeps the old order.
        if (recyclerView.getAdapter() instanceof ItemMoveListener) {
            ((ItemMoveListener) recyclerView.getAdapter()).onItemMove(current.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos, @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        // Positions are read from the holders after onMove has run, not taken from the fromPos and
        // toPos arguments.
        recyclerView.getAdapter().notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // a non-idle state means a drag or swipe has started
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // The instanceof check also skips the null holder that ItemTouchHelper passes when the
            // state returns to idle.
            if (viewHolder instanceof DragAwareHolder) {
                ((DragAwareHolder) viewHolder).onDragStart();
            }
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // clearView runs when the interaction ends, which pairs this call with onDragStart in
        // onSelectedChanged.
        if (viewHolder instanceof DragAwareHolder) {
            ((DragAwareHolder) viewHolder).onDragEnd();
        }
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    public interface DragListener {
    }
}
