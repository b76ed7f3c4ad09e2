/*
 * Feeds the auto-mixer list from one items list where the first and last positions use a plain
 * header layout and every position between is a tile with rounded album art loaded by Glide.
 * Positions map directly to items indexes, so the entries at both ends of items are never
 * displayed. A tile tap goes to the listener with its item and position.
 */
package ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.ObjectKey;

import com.prisario.mix.activity.ActivityAutoMixer;
import com.prisario.mix.data.AudioItem;

import app.base.ResUtils;
import d.f.b.callback.ItemClickListener;
import album.image.RoundCornerTransform;
import app.util.AppUtils;
import app.privacy.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class AutoMixerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final List<AudioItem> items = new ArrayList<>();
    public final AudioItem headerItem = new AudioItem();
    public final AudioItem footerItem = new AudioItem();
    public final ActivityAutoMixer activity;
    public ItemClickListener<AudioItem> listener;

    public final class AutoMixerHeaderHolder extends RecyclerView.ViewHolder {
        public AutoMixerHeaderHolder(View itemView) {
            super(itemView);
        }
    }

    public final class AutoMixerItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView imageView;
        public final TextView textView;
        public AudioItem item;

        public AutoMixerItemHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_image);
            textView = itemView.findViewById(R.id.item_text);

            View container = itemView.findViewById(R.id.item_container);
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(item, v, getAdapterPosition());
            }
        }
    }

    public AutoMixerAdapter(ActivityAutoMixer activity) {
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 5 items: positions 0 and 4 get type 1 and positions 1 to 3 get the default
        // type; a single item is both first and last, so it is drawn as a header.
        return (position == 0 || position == (getItemCount() - 1)) ? 1 : super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AutoMixerHeaderHolder) {
            // header and footer rows have nothing to bind
        } else {
            AutoMixerItemHolder itemHolder = (AutoMixerItemHolder) holder;
            AudioItem item = items.get(position);
            itemHolder.item = item;
            itemHolder.textView.setText(item.title);

            String uri = AppUtils.getAlbumArtUri(item);
            ImageView imageView = itemHolder.imageView;
            int cornerPx = AndroidUtils.dpToPx(itemHolder.itemView.getContext(), 6f);

            Context context = imageView.getContext();
            // With a destroyed activity no load starts: the title is already set, but the image
            // view keeps whatever it showed before.
            if (AppUtils.isActivityDestroyed(context)) {
                return;
            }
            float screenPercent = 0.78f;
            // The integer division makes the size even: a screen width of 720 gives 561.6, cut to
            // 561, halved to 280, so equalWidth is 560.
            int halfWidth = (int) (ResUtils.getScreenWidth(context) * screenPercent) / 2;
            int equalWidth = halfWidth * 2;
            RequestBuilder<Drawable> request = Glide.with(context)
                    .load(uri)
                    .placeholder(R.drawable.vector_audio_item_default)
                    .error(R.drawable.vector_audio_item_default)
                    .override(equalWidth, equalWidth)
                    .signature(new ObjectKey("loadCorner"))
                    .transform(new RoundCornerTransform(cornerPx));
            request.into(imageView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates the header layout for both ends; onBindViewHolder recognises these
        // holders by class and binds nothing to them.
        if (viewType == 1) {
            View itemView = activity.getLayoutInflater().inflate(R.layout.activity_auto_mixer_header_item,
                    parent, false);
            return new AutoMixerHeaderHolder(itemView);
        }
        View itemView = activity.getLayoutInflater().inflate(R.layout.activity_auto_mixer_item, parent, false);
        return new AutoMixerItemHolder(itemView);
    }
}
