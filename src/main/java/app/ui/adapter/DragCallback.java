package app.ui.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import c.u.c.n;

/**
 * Wires a RecyclerView drag so that the adapter and the holders hear of moves and of the start and
 * end of a drag.
 */
public class DragCallback extends n.d {

    /**
     * Public and mutable; h() reads it on each call, so changing it takes effect at the next
     * gesture.
     */
    public boolean longPressDragEnabled = true;

    public DragCallback(DragListener listener) {
    }

    @Override
    public boolean g() {
        return false;
    }

    @Override
    public boolean h() {
        return longPressDragEnabled;
    }

    @Override
    public int e(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        final int dragFlags;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // grids drag in all four directions, lists only up and down
        if (layoutManager instanceof GridLayoutManager
                || layoutManager instanceof StaggeredGridLayoutManager) {
            dragFlags = n.d.i(15, 0);
        } else {
            dragFlags = n.d.i(3, 0);
        }
        return dragFlags;
    }

    @Override
    public boolean k(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target) {
        if (current.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        if (recyclerView.getAdapter() instanceof ItemMoveListener) {
            ((ItemMoveListener) recyclerView.getAdapter()).onItemMove(current.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void l(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos, @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.l(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        recyclerView.getAdapter().notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void m(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // a non-idle state means a drag or swipe has started
        if (i != 0) {
            if (viewHolder instanceof DragAwareHolder) {
                ((DragAwareHolder) viewHolder).onDragStart();
            }
        }
    }

    @Override
    public void a(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof DragAwareHolder) {
            ((DragAwareHolder) viewHolder).onDragEnd();
        }
        super.a(recyclerView, viewHolder);
    }

    @Override
    public void n(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    public interface DragListener {
    }
}
