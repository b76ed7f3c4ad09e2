/*
 * Item decoration that puts the same inset on all four sides of every item, so neighbouring items
 * end up two insets apart, e.g. 16 px for an 8 px inset.
 */
package app.mix.ui.touch;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class UniformInsetDecoration extends RecyclerView.ItemDecoration {
    public final int inset;

    public UniformInsetDecoration(int inset) {
        this.inset = inset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(inset, inset, inset, inset);
    }
}
