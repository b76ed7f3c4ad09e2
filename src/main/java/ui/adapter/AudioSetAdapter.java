/*
 * Binds AudioItemSet rows with a placeholder icon chosen by the set's id, album art for two of
 * those ids, the name, an optional path line and a track count. Taps on the row or its menu view
 * go to a single listener.
 */
package ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.data.AudioItemSet;

import app.base.ToastUtils;
import d.f.b.callback.ItemClickListener;
import app.util.AppUtils;
import app.privacy.AndroidUtils;

import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class AudioSetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final LayoutInflater inflater;
    public List<AudioItemSet> albumSets;
    public BaseActivity activity;
    public ItemClickListener<AudioItemSet> listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.fragment_audio_set_item, parent, false);
        return new AudioSetHolder(view);
    }

    public final class AudioSetHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public final ImageView albumView;
        public final ImageView menuView;
        public final TextView titleView;
        public final TextView artistView;
        public final TextView countView;
        public AudioItemSet set;

        public AudioSetHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            countView = itemView.findViewById(R.id.music_item_count);
            menuView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the bound set and the tapped view, so the listener can tell a row tap from a
            // menu tap; nothing happens without a listener.
            if (listener != null) {
                listener.onItemClick(set, v, getAdapterPosition());
            }
        }
    }

    /**
     * The inflater comes from the caller rather than from the activity; the activity is used here
     * only for string lookups.
     */
    public AudioSetAdapter(BaseActivity activity, LayoutInflater inflater) {
        this.activity = activity;
        this.inflater = inflater;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AudioSetHolder audioHolder = (AudioSetHolder) holder;
        AudioItemSet set = albumSets.get(position);
        audioHolder.set = set;
        ImageView imageView = audioHolder.albumView;
        int id = set.id;
        // Ids -2, -3, -4, -6 and -7 each map to their own drawable; any other id, for example -5
        // or a positive one, falls back to the generic music drawable.
        int iconId = id == -2 ? R.drawable.vector_default_album : id == -3 ? R.drawable.vector_default_artist :
                id == -4 ? R.drawable.vector_default_folder : id == -6 ? R.drawable.vector_default_list :
                        id == -7 ? R.drawable.vector_default_recording : R.drawable.vector_default_music;
        // Only sets with id -2 or -3 load art, from the album-art content URI with albumId
        // appended; for example, albumId 17 ends the URI in albumart/17. Other sets pass an
        // empty URL.
        String imageUrl = (id == -2 || id == -3) ? "content://media/external/audio/albumart/"
                + set.albumId : "";
        AppUtils.loadImage(imageView, imageUrl, iconId);
        audioHolder.titleView.setText(set.name);
        // Rows are recycled, so the path line is shown or hidden on every bind rather than only
        // set when a path exists.
        if (set.path != null) {
            audioHolder.artistView.setVisibility(View.VISIBLE);
            audioHolder.artistView.setText(set.path);
        } else {
            audioHolder.artistView.setVisibility(View.GONE);
        }
        int count = set.count;
        // Only a count of exactly 1 takes the singular string: 1 gives "1 " plus R.string.track,
        // while 0 or 12 use R.string.tracks.
        int resId = count == 1 ? R.string.track : R.string.tracks;
        audioHolder.countView.setText(count + " " + this.activity.getString(resId));
        // The menu view is made gone on every bind, so it cannot be tapped and only row taps reach
        // the listener.
        ToastUtils.setGone(audioHolder.menuView, true);
    }

    @Override
    public int getItemCount() {
        return AndroidUtils.sizeOf(albumSets);
    }
}
