/*
 * Callback that receives a clicked item of type T, its view and its position.
 */
package d.f.b.callback;

import android.view.View;

public interface ItemClickListener<T> {

	void onItemClick(T item, View view, int position);
}
