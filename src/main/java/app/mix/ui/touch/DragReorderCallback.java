package app.mix.ui.touch;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import c.u.c.n;

import app.audio.library.LibraryFragmentHolder;

/**
 * Lets items be reordered by dragging. Swiping does nothing.
 */
public class DragReorderCallback extends n.d_2 {
    public ReorderHost host;

    public interface ReorderHost {
    }

    public DragReorderCallback(ReorderHost host) {
        this.host = host;
    }

    @Override
    public int e(RecyclerView recyclerView, RecyclerView.b0 viewHolder) {
        int dragFlags;
        // If a host is set, it must be a LibraryFragmentHolder. Only items whose view type is 1000
        // can then be dragged.
        if (host != null) {
            int position = viewHolder.getAdapterPosition();
            // only items of view type 1000 can be dragged
            if (((LibraryFragmentHolder) host).fragment.adapter.getItemViewType(position) != 1000) {
                return 0;
            }
        }
        RecyclerView.o layoutManager = recyclerView.getLayoutManager();
        // Grid layouts get flag set 15, all other layouts 3. Swipe flags are always 0.
        if ((layoutManager instanceof GridLayoutManager) || (layoutManager instanceof StaggeredGridLayoutManager)) {
            dragFlags = 15;
        } else {
            dragFlags = 3;
        }
        return n.d_2.i(dragFlags, 0);
    }

    @Override
    public boolean h() {
        return true;
    }

    @Override
    public boolean k(RecyclerView recyclerView, RecyclerView.b0 source, RecyclerView.b0 target) {
        // Items may only change places with items of the same view type.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // The move is reported as accepted whether or not the adapter implements ItemMoveListener.
        if (recyclerView.getAdapter() instanceof ItemMoveListener) {
            ((ItemMoveListener) recyclerView.getAdapter()).onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }
        return true;
    }

    @Override
    public void n(RecyclerView.b0 viewHolder, int direction) {
    }

    @Override
    public void l(RecyclerView recyclerView, RecyclerView.b0 viewHolder, int fromPos, RecyclerView.b0 target, int toPos, int x, int y) {
        super.l(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        // Refreshes the display using the holders' current adapter positions after the base
        // handling.
        recyclerView.getAdapter().notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void m(RecyclerView.b0 viewHolder, int actionState) {
        // Any non-zero action state counts as selecting the holder.
        if (actionState != 0 && viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemSelected();
        }
    }

    @Override
    public void a(RecyclerView recyclerView, RecyclerView.b0 viewHolder) {
        // The holder is cleared before the base cleanup runs.
        if (viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemClear();
        }
        super.a(recyclerView, viewHolder);
    }
}
