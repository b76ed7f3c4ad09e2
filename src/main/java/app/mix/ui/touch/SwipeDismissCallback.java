/*
 * ItemTouchHelper callback that lets rows in the ActivityAutoMixer list be swiped up or down to
 * remove upcoming entries. onSwiped maps the swiped adapter row to the AutoMixer queue's upcoming
 * list, removes the entry when it matches, then calls dispatchQueueDiff. onChildDraw fades the row
 * during the swipe, and onSelectedChanged restores full opacity when the gesture ends.
 */
package app.mix.ui.touch;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.prisario.mix.activity.ActivityAutoMixer;
import com.prisario.mix.data.AudioItem;

import ui.adapter.AutoMixerAdapter;
import app.audio.mixer.automix.AutoMixQueue;
import app.audio.mixer.automix.AutoMixer;
import app.listener.AutoMixerHolder;
import app.privacy.AndroidUtils;
import app.base.StringUtils;

public class SwipeDismissCallback extends ItemTouchHelper.Callback {
    public final AutoMixerHolder owner;

    public SwipeDismissCallback(AutoMixerHolder owner) {
        this.owner = owner;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Swipe flags 3 are UP|DOWN, with no drag flags; rows of view type 1 cannot be swiped.
        return viewHolder.getItemViewType() != 1 ? ItemTouchHelper.Callback.makeMovementFlags(0, 3) : 0;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int adapterPosition = viewHolder.getAdapterPosition();
        ActivityAutoMixer activity = owner.activity;
        AutoMixerAdapter adapter = activity.adapter;
        AudioItem item;
        // A stale or -1 adapter position yields no item, so nothing is removed.
        if (AndroidUtils.isIndexOutOfBounds(adapter.items, adapterPosition)) {
            item = null;
        } else {
            item = adapter.items.get(adapterPosition);
        }
        if (item != null) {
            AutoMixer autoMixer = activity.mixer;
            // queue positions are one behind adapter positions
            adapterPosition--;
            AutoMixQueue queue = autoMixer.queue;
            // The entry is removed only if the upcoming entry at the shifted index equals the
            // swiped item; for example, swiping row 3 removes upcoming index 2 only if it holds
            // the same AudioItem. A mismatch or an out-of-range index removes nothing.
            if (!AndroidUtils.isIndexOutOfBounds(queue.upcoming, adapterPosition)
                    && StringUtils.equalsSafe(item, queue.upcoming.get(adapterPosition))) {
                queue.upcoming.remove(adapterPosition);
                queue.dispatchQueueDiff();
            }
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        // fade the item out while it is swiped
        if (actionState == 1) {
            // The fade runs over 60% of the row height: a 200 px row fades over 120 px, so a dY of
            // 60 gives alpha 0.5 and 120 or more gives 0. dY is used because these swipes are
            // vertical, and zero-height rows are not faded.
            int h = (int) ((float) viewHolder.itemView.getHeight() * 0.6f);
            if (h > 0) {
                viewHolder.itemView.setAlpha(Math.max(0.0f, 1.0f - ((float) Math.abs(dY) / (float) h)));
            }
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Back at idle, full opacity is restored so that a row faded during a swipe is shown fully
        // again.
        if (viewHolder != null && actionState == 0) {
            viewHolder.itemView.setAlpha(1.0f);
        }
    }
}
