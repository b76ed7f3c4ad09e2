/*
 * Shows a single-choice list for either the record source or the recording format. The type
 * argument picks which list. The current choice is read from RecordPreferences and drawn in the
 * highlight color. Tapping a row dismisses the dialog, stores the row's position as the new
 * preference value and informs a hosting SettingActivity. Because the saved value is the row
 * position, the order in which options are added defines what each stored number means.
 */
package app.mix.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.activity.SettingActivity;

import java.util.ArrayList;
import java.util.List;

import ui.base.BaseDialogFragment;
import app.misc.RecordPreferences;
import app.style.Theme;
import app.style.ThemeManager2;
import app.privacy.AndroidUtils;
import music.mixer.audio.effect.dj.mixer.R;

public class RecordingSettingDialog extends BaseDialogFragment {
    /**
     * The default applies only when there are no arguments. A bundle without a type key yields 0,
     * which matches neither type, so the list has no options, no selection and a hidden title.
     */
    public int type = TYPE_RECORDING_FORMAT;
    private static final int TYPE_RECORDING_FORMAT = 2;    //录音格式
    private static final int TYPE_RECORD_SOURCE = 1;
    public List<OptionItem> options;
    public int selectedIndex = -1;
    public OptionAdapter optionAdapter;
    public RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getInt("type");
        }
        // Type 1 highlights the stored record type and type 2 the stored format; -1 highlights no
        // row.
        if (type == TYPE_RECORD_SOURCE) {
            selectedIndex = RecordPreferences.getInstance().getRecordType();
        } else if (type == TYPE_RECORDING_FORMAT) {
            selectedIndex = RecordPreferences.getInstance().getRecordFormat();
        } else {
            selectedIndex = -1;
        }

        List<OptionItem> options = new ArrayList<>();
        // Index 0 is microphone or WAV and index 1 internal audio or MP3, matching the positions
        // saved on click.
        if (type == TYPE_RECORD_SOURCE) {
            options.add(new OptionItem(R.string.microphone, null));
            options.add(new OptionItem(R.string.internal_audio, null));
        } else if (type == TYPE_RECORDING_FORMAT) {
            options.add(new OptionItem(R.string.pref_recording_format_wav, null));
            options.add(new OptionItem(R.string.pref_recording_format_mp3, null));
        }

        this.options = options;
        View view = inflater.inflate(R.layout.dialog_common_list, container, false);
        TextView title = view.findViewById(com.google.android.material.R.id.title);
        String titleString = null;
        if (type == TYPE_RECORD_SOURCE) {
            titleString = getString(R.string.pref_record_type);
        } else if (type == TYPE_RECORDING_FORMAT) {
            titleString = getString(R.string.pref_recording_format);
        }
        if (titleString != null) {
            title.setText(titleString);
        } else {
            title.setVisibility(View.GONE);
        }
        optionAdapter = new OptionAdapter(inflater);
        // Row ids equal positions, which holds because the option list does not change while the
        // dialog is shown.
        optionAdapter.setHasStableIds(true);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(optionAdapter);
        return view;
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView;
        public TextView summaryView;
        /**
         * Set on every bind, so a recycled holder saves the row it currently shows.
         */
        public int position;

        public OptionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(com.google.android.material.R.id.title);
            summaryView = itemView.findViewById(R.id.summary);
            itemView.setOnClickListener(this);
            ThemeManager2.getInstance().applyToTree(itemView, ThemeManager2.getInstance().getStyle(), null);
        }

        @Override
        public void onClick(View v) {
            // Saves under key_record_type or key_record_format; any other type only dismisses. A
            // SettingActivity host is also passed the type and chosen position through
            // updateRecordTip.
            dismissAllowingStateLoss();
            if (type == TYPE_RECORD_SOURCE) {
                RecordPreferences.getInstance().putInt("key_record_type", position);
            } else if (type == TYPE_RECORDING_FORMAT) {
                RecordPreferences.getInstance().putInt("key_record_format", position);
            }
            if (activity instanceof SettingActivity) {
                ((SettingActivity) activity).updateRecordTip(type, position);
            }
        }
    }

    public class OptionAdapter extends RecyclerView.Adapter {

        public LayoutInflater inflater;
        public int selectedTextColor;
        public int normalTextColor;
        public int subTextColor;

        public OptionAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            Theme theme = ThemeManager2.getInstance().getStyle();
            // Selected rows use the theme's debug color. Other rows use the subtitle color, with
            // their summaries at alpha 0x80.
            selectedTextColor = theme.getDebugColor();
            normalTextColor = theme.getSubtitleColor();
            subTextColor = ColorUtils.setAlphaComponent(theme.getSubtitleColor(), 0x80);
        }

        @Override
        public int getItemCount() {
            return AndroidUtils.sizeOf(options);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OptionViewHolder(inflater.inflate(R.layout.dialog_common_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            OptionViewHolder h = (OptionViewHolder) holder;
            // Reapplies the theme to the row with this dialog passed along. It runs before the
            // color assignments below, which come last and so set the text colors.
            ThemeManager2.getInstance().applyToTree(h.itemView, ThemeManager2.getInstance().getStyle(), RecordingSettingDialog.this);
            OptionItem option = options.get(position);
            h.position = position;
            h.titleView.setText(option.titleRes);
            // A row without a summary hides its summary view.
            if (option.summary != null) {
                h.summaryView.setVisibility(View.VISIBLE);
                h.summaryView.setText(option.summary);
            } else {
                h.summaryView.setVisibility(View.GONE);
            }
            if (position == selectedIndex) {
                h.titleView.setTextColor(selectedTextColor);
                h.summaryView.setTextColor(selectedTextColor);
            } else {
                h.titleView.setTextColor(normalTextColor);
                h.summaryView.setTextColor(subTextColor);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    public static class OptionItem {
        public OptionItem(int titleRes, String summary) {
            this.titleRes = titleRes;
            this.summary = null;
        }

        public int titleRes;
        public String summary;
    }
}
