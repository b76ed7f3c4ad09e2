/*
 * Shows a read-only details sheet for one audio taken from the "audio" argument, or from
 * Audio.createDefault when none is given. onCreateView fills five label and value rows with the
 * title, the file extension of the data path, the formatted size, the formatted duration and the
 * full path. onClick is wired only to OK and dismisses the dialog.
 */
package app.ringtone.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.ringtone.entity.Audio;

import app.privacy.AndroidUtils;
import app.ringtone.audio.dialog.BaseDialogFragment;
import app.base.DateUtils;
import app.base.FileUtils;

import music.mixer.audio.effect.dj.mixer.R;

public class DetailsDialog extends BaseDialogFragment implements View.OnClickListener {
    public Audio audio;

    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) audio = bundle.getParcelable("audio");
        if (audio == null) audio = Audio.createDefault();
        View view = inflater.inflate(R.layout.dialog_details, container, false);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        setItemText(view.findViewById(R.id.item_title), R.string.music_name, audio.title);
        setItemText(view.findViewById(R.id.item_format), R.string.music_form, FileUtils.getFileExtension(audio.data, false));
        setItemText(view.findViewById(R.id.item_size), R.string.music_size, AndroidUtils.formatFileSize(activity, audio.size));
        setItemText(view.findViewById(R.id.item_time), R.string.music_duration, DateUtils.formatDuration(audio.duration));
        setItemText(view.findViewById(R.id.item_path), R.string.music_path, audio.data);
        return view;
    }

    /**
     * Each row view holds a name TextView set from a string resource id and a content TextView set
     * to the raw detail text, so every row layout must contain both ids.
     */
    public final void setItemText(View parent, int name, String detail) {
        TextView tvName = parent.findViewById(R.id.name);
        TextView tvDetail = parent.findViewById(com.google.android.material.R.id.content);
        tvName.setText(name);
        tvDetail.setText(detail);
    }
}
