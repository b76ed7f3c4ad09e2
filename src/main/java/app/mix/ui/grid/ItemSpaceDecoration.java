/*
 * Vertical spacing decoration for a list: the item at adapter position 0 gets topSpacing above it,
 * and every item gets bottomSpacing below it except the last one, which gets lastBottomSpacing.
 */
package app.mix.ui.grid;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {
    public int bottomSpacing;
    public int lastBottomSpacing;
    public int topSpacing;

    public ItemSpaceDecoration(int bottomSpacing, int topSpacing, int lastBottomSpacing) {
        this.bottomSpacing = bottomSpacing;
        this.topSpacing = topSpacing;
        this.lastBottomSpacing = lastBottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int childAdapterPosition = parent.getChildAdapterPosition(view);
        outRect.top = 0;
        if (childAdapterPosition == 0) {
            outRect.top = topSpacing;
        }
        outRect.bottom = bottomSpacing;
        int itemCount = state.getItemCount();
        // The last item is taken from State's item count; with no items this rule is skipped, and
        // a view without an adapter position (-1) matches neither the first nor the last item.
        if (itemCount > 0 && childAdapterPosition == itemCount - 1) {
            outRect.bottom = lastBottomSpacing;
        }
    }
}
