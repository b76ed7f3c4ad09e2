/*
 * Base scroll listener for recycler views that carries a public item index.
 */
package app.floatingbutton;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerItemBase extends RecyclerView.OnScrollListener {
    public int itemIndex;
}
