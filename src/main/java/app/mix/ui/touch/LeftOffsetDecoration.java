/*
 * Item decoration that indents each item by leftOffset on the left and nothing elsewhere; items of
 * view type 1 and views with no containing view holder get no offset at all.
 */
package app.mix.ui.touch;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LeftOffsetDecoration extends RecyclerView.ItemDecoration {
    public final int leftOffset;

    public LeftOffsetDecoration(int leftOffset) {
        this.leftOffset = leftOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.ViewHolder holder = parent.findContainingViewHolder(view);
        if (holder == null || holder.getItemViewType() == 1) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.left = leftOffset;
            outRect.top = 0;
            outRect.right = 0;
            outRect.bottom = 0;
        }
    }
}
