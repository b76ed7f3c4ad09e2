/*
 * ItemTouchHelper callback for reordering by drag, with swiping disabled: a long press starts the
 * drag, onMove reports each step to an adapter that implements ItemMoveListener, and onMoved then
 * calls notifyItemMoved. View holders implementing ItemTouchViewHolder are told when a drag
 * selects them and when their view is cleared. When a host is set, only items of view type 1000 in
 * its fragment's adapter can be dragged.
 */
package app.mix.ui.touch;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import androidx.recyclerview.widget.ItemTouchHelper;

import app.audio.library.LibraryFragmentHolder;

public class DragReorderCallback extends ItemTouchHelper.Callback {
    /**
     * May be null, which skips the view type check; otherwise getMovementFlags casts it to
     * LibraryFragmentHolder.
     */
    public ReorderHost host;

    /**
     * Declares no methods; any instance passed in must also be a LibraryFragmentHolder.
     */
    public interface ReorderHost {
    }

    public DragReorderCallback(ReorderHost host) {
        this.host = host;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags;
        if (host != null) {
            int position = viewHolder.getAdapterPosition();
            // only items of view type 1000 can be dragged
            if (((LibraryFragmentHolder) host).fragment.adapter.getItemViewType(position) != 1000) {
                return 0;
            }
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Grids allow all four directions (UP|DOWN|LEFT|RIGHT = 15), lists only up and down
        // (UP|DOWN = 3); the swipe flags are 0, so items are never swiped.
        if ((layoutManager instanceof GridLayoutManager) || (layoutManager instanceof StaggeredGridLayoutManager)) {
            dragFlags = 15;
        } else {
            dragFlags = 3;
        }
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Holders of different view types never swap; returning false leaves the dragged item in
        // place.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // Returns true in both branches, so ItemTouchHelper goes on to call onMoved either way.
        if (recyclerView.getAdapter() instanceof ItemMoveListener) {
            ((ItemMoveListener) recyclerView.getAdapter()).onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        // Uses the holders' current adapter positions rather than fromPos and toPos.
        recyclerView.getAdapter().notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any non-idle state selects the holder; the idle state 0 is left to clearView.
        if (actionState != 0 && viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemSelected();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemClear();
        }
        // The holder's hook runs before the default clearView handling.
        super.clearView(recyclerView, viewHolder);
    }
}
