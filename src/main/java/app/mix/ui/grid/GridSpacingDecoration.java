/*
 * Item decoration for a GridLayoutManager that gives every column the same item width:
 * horizontalMargin appears only at the outer grid edges, and itemSpacing only between columns.
 * Items in the first row get topSpacing above them, and every item gets itemSpacing below it.
 * Insets are recomputed from the parent width and span count on each call.
 */
package app.mix.ui.grid;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public GridLayoutManager layoutManager;
    public int itemSpacing;
    public int bottomSpacing;
    public int topSpacing;
    public int horizontalMargin;

    public GridSpacingDecoration(GridLayoutManager layoutManager, int itemSpacing, int horizontalMargin, int topSpacing, int lineSpacing) {
        this.layoutManager = layoutManager;
        this.itemSpacing = itemSpacing;
        // The spacing below each row reuses itemSpacing.
        this.bottomSpacing = itemSpacing;
        this.horizontalMargin = horizontalMargin;
        this.topSpacing = topSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int spanCount = layoutManager.getSpanCount();
        int childAdapterPosition = parent.getChildAdapterPosition(view);
        int column = childAdapterPosition % spanCount;
        outRect.top = 0;
        if (childAdapterPosition >= 0 && childAdapterPosition < spanCount) {
            outRect.top = topSpacing;
        }
        outRect.bottom = bottomSpacing;
        float width = parent.getWidth();
        float spanCountF = spanCount;
        float spanWidth = width / spanCountF;
        int margin = horizontalMargin;
        int gapCount = spanCount - 1;
        int spacing = itemSpacing;
        // every item gets the same width; left and right insets fill the rest of its span
        float itemWidth = (width - margin * 2 - gapCount * spacing) / spanCountF;
        // Example: width 1000, 3 spans, margin 20 and spacing 10 give spanWidth 333.3 and
        // itemWidth 313.3; columns 0, 1 and 2 get left/right insets of 20/0, 10/10 and 0/20, so
        // items sit 10 px apart and 20 px from both edges.
        float left = (spacing + itemWidth - spanWidth) * column + margin;
        outRect.left = (int) left;
        outRect.right = (int) (spanWidth - itemWidth - left);
    }
}
