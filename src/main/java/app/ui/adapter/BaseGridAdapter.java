/*
 * Base RecyclerView adapter that passes holder creation, binding and item count to three abstract
 * hooks and adjusts grid layouts: under GridLayoutManager every item takes one span, and under
 * StaggeredGridLayoutManager only position 0 spans the full width. Every item reports view type 1,
 * and binding and attachment cast each holder to ItemViewHolder.
 */
package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class BaseGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The layout manager must already be set when the adapter is attached, or the span lookup
        // below is never installed.
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // every item takes a single span
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A holder of another class would throw ClassCastException here; createItem's return type
        // keeps every holder this adapter makes an ItemViewHolder.
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // bindItem gets the holder's layout position rather than the position argument, and the
        // two can differ while adapter updates are still pending.
        bindItem(itemViewHolder, itemViewHolder.getLayoutPosition());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItem(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        super.onViewAttachedToWindow(itemViewHolder);
        ViewGroup.LayoutParams params = itemViewHolder.itemView.getLayoutParams();
        // Params are null until the view has been added to a parent, so nothing is set in that
        // case.
        if (params != null) {
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                // only the first item spans the full width
                boolean that = itemViewHolder.getLayoutPosition() == 0;
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(that);
            }
        }
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    @Override
    public int getItemViewType(int position) {
        // With one constant type, all holders share one recycled pool and DragCallback.onMove
        // never rejects a move for a type mismatch.
        return 1;
    }

    public abstract int getDataCount();

    public abstract ItemViewHolder createItem(ViewGroup parent, int viewType);

    public abstract void bindItem(ItemViewHolder holder, int position);
}
