/*
 * Shows the audio's name over a single-choice list of four options and applies the checked one
 * with RingtoneSetter. The entry's current audioType picks the first checked row. Rows write the
 * dialog's selectedIndex field, and the confirm button maps that index back to a type.
 */
package app.ringtone.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.entity.Audio;

import app.privacy.AndroidUtils;
import app.ringtone.audio.dialog.BaseDialogFragment;
import app.ringtone.RingtoneSetter;
import app.style.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class SeniorDialog extends BaseDialogFragment implements View.OnClickListener {
    public Audio audio;
    public List<Integer> options;
    public ItemAdapter adapter;
    /**
     * Index of the checked row, 0 to 3 once onCreateView has run; rows and the confirm mapping
     * follow the order of options.
     */
    public int selectedIndex = -1;

    /**
     * Every click dismisses first; only the confirm button then applies the type, and cancel just
     * closes.
     */
    @Override
    public void onClick(View view) {
        dismissAllowingStateLoss();
        switch (view.getId()) {
            case R.id.dialog_button_ok:
                // List index to ring type: 0 -> 8, 1 -> 4, 2 -> 2, otherwise 1
                RingtoneSetter.setRingtone(activity, audio.id, selectedIndex == 0 ? 8 : (selectedIndex == 1 ? 4 : (selectedIndex == 2 ? 2 : 1)), false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle b = this.getArguments();
        if (b != null) {
            audio = b.getParcelable("audio");
        }
        if (audio == null) {
            audio = Audio.createDefault();
        }

        View view = inflater.inflate(R.layout.dialog_senior, container, false);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        TextView v = view.findViewById(R.id.title);
        v.setText(audio.getDisplayName());
        // Type 8 checks row 0, 4 row 1, 2 row 2, and any other value row 3. Confirming without a
        // change passes the same type back, except a value outside 8, 4 and 2, which becomes 1.
        int type = audio.audioType;
        if (type == 8) {
            selectedIndex = 0;
        } else if (type == 4) {
            selectedIndex = 1;
        } else if (type == 2) {
            selectedIndex = 2;
        } else {
            selectedIndex = 3;
        }

        options = new ArrayList<>();
        options.add(R.string.set_ringtone);
        options.add(R.string.set_notifaction);
        options.add(R.string.set_alarm);
        options.add(R.string.set_music);
        // Ids are positions, which stay stable because options is not changed after this point.
        adapter = new ItemAdapter(inflater);
        adapter.setHasStableIds(true);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        return view;
    }

    public class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
        public LayoutInflater inflater;

        public ItemAdapter(LayoutInflater f) {
            inflater = f;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return AndroidUtils.sizeOf(options);
        }

        /**
         * Each bind applies the theme to the row and stores the position in the holder for its
         * click handler.
         */
        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            ThemeManager.getInstance().apply(holder.itemView);
            int r = options.get(position);
            holder.position = position;
            holder.title.setText(r);
            holder.checkbox.setSelected(selectedIndex == position);
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(inflater.inflate(R.layout.dialog_senior_item, parent, false));
        }
    }

    /**
     * A row click stores its position as the selection and rebinds every row, so only that row's
     * checkbox shows as selected. Nothing is applied until confirm.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int position;
        public ImageView checkbox;
        public TextView title;

        public ItemHolder(View view) {
            super(view);
            title = view.findViewById(com.google.android.material.R.id.title);
            checkbox = view.findViewById(com.google.android.material.R.id.checkbox);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            selectedIndex = position;
            adapter.notifyDataSetChanged();
        }
    }
}
