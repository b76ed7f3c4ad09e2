/*
 * Decides whether the beat music screen's header may scroll away: it checks whether the list's
 * last row is fully on screen and sets the header's AppBarLayout scroll flags to match.
 */
package app.listener;

import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.prisario.mix.activity.BeatMusicActivity;

import java.util.Objects;

public final class BeatMusicScrollFlagsUpdater implements Runnable {
    public final BeatMusicActivity activity;

    public BeatMusicScrollFlagsUpdater(BeatMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        BeatMusicActivity host = this.activity;
        Objects.requireNonNull(host);
        try {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) host.headView.getLayoutParams();
            RecyclerView rv = host.recyclerView;
            int itemCount = host.adapter.getItemCount();
            boolean isPlayingFlag = true;
            // Only the last adapter position is checked; if no view holder is bound for it, the
            // flag stays true and the header keeps scrolling.
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(itemCount - 1);
            if (holder != null) {
                Rect rect = new Rect();
                holder.itemView.getLocalVisibleRect(rect);
                // A visible area as tall as the whole row turns header scrolling off.
                if (rect.height() == holder.itemView.getHeight()) {
                    isPlayingFlag = false;
                }
            }
            if (isPlayingFlag) {
                // scroll | enterAlways | snap
                params.setScrollFlags(21);
            } else {
                params.setScrollFlags(0);
            }
            // The params are set back on the header so the new flags take effect; errors such as a
            // failed cast are printed, not thrown.
            host.headView.setLayoutParams(params);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
