/*
 * Shows an action menu for one entry of the merge list, identified by index and audio, with delete
 * and volume, plus trim and replace only when type is 2. onCreateView reads type, index and audio
 * from the arguments built by newInstance and wires the matching items. onClick dismisses, then
 * acts through the shared AudioList singleton, through a VolumeDialog, or by launching activities
 * that carry the index.
 */
package app.ringtone.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.ringtone.activity.AudioMergeActivity;
import com.prisario.ringtone.activity.AudioSelectActivity;
import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.entity.Audio;

import app.ringtone.player.AudioList;
import app.ringtone.audio.dialog.BaseDialogFragment;

import music.mixer.audio.effect.dj.mixer.R;

public class MergeItemMoreDialog extends BaseDialogFragment implements View.OnClickListener {
    public Audio audio;
    /**
     * Position of this audio in the merge list. Without arguments it stays 0, and type stays 0,
     * which hides trim and replace.
     */
    public int index;
    public int type;
    public Callback callback;


    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();
        switch (v.getId()) {
            case R.id.menu_item_delete:
                // Volume is reset to 1 on the removed audio object before AudioList drops it.
                audio.volume = 1f;
                AudioList.getInstance().removeAudio(audio, true);
                if (callback != null) {
                    // callback is cast to AudioMergeActivity, so only that activity may be
                    // assigned; another Callback implementation would throw ClassCastException.
                    // The list is refreshed from its adapter after the removal.
                    AudioMergeActivity audioMergeActivity = (AudioMergeActivity) callback;
                    audioMergeActivity.refreshAudioList(audioMergeActivity.adapter.audioList);
                }
                break;
            case R.id.menu_item_replace:
            {
                // The index is stored on the AudioList singleton, not in the intent; the intent
                // carries only type 4 and request code 100.
                AudioList.getInstance().replaceIndex = this.index;
                Intent intent = new Intent(activity, AudioSelectActivity.class);
                intent.putExtra("type", 4);
                activity.startActivityForResult(intent, 100);
                break;
            }
            case R.id.menu_item_volume:
            {
                VolumeDialog volumeDialog = new VolumeDialog();
                Bundle bundle = new Bundle();
                // VolumeDialog gets the entry index and its current volume under "index" and
                // "volume".
                bundle.putInt("index", index);
                bundle.putFloat("volume", audio.volume);
                volumeDialog.setArguments(bundle);
                volumeDialog.show(activity.getSupportFragmentManager(), null);
                break;
            }
            case R.id.menu_item_trim:
            {
                Intent intent = new Intent(activity, AudioTrimActivity.class);
                intent.putExtra("audio", audio);
                // The trim screen receives the audio, the index and a from value of 0.
                intent.putExtra("from", 0);
                intent.putExtra("index", index);
                activity.startActivity(intent);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
            index = bundle.getInt("index");
            audio = bundle.getParcelable("audio");
        }
        View view = inflater.inflate(R.layout.dialog_merge_item_more, container, false);
        TextView tvTitle = view.findViewById(com.google.android.material.R.id.title);
        view.findViewById(R.id.menu_item_volume).setOnClickListener(this);
        if (type == 2) {
            view.findViewById(R.id.menu_item_trim).setOnClickListener(this);
            view.findViewById(R.id.menu_item_replace).setOnClickListener(this);
        } else {
            view.findViewById(R.id.menu_item_trim).setVisibility(View.GONE);
            view.findViewById(R.id.menu_item_replace).setVisibility(View.GONE);
        }
        view.findViewById(R.id.menu_item_delete).setOnClickListener(this);
        if (audio != null)
            tvTitle.setText(audio.title);
        return view;

    }

    @Override
    public float getDimAmount() {
        return 0.5f;
    }

    /**
     * Declares no methods; a non-null callback only enables the list refresh after delete.
     */
    public interface Callback {
    }

    /**
     * audio should be non-null: delete, volume and trim dereference it, and only the title is
     * guarded.
     */
    public static MergeItemMoreDialog newInstance(int type, int index, Audio audio) {
        MergeItemMoreDialog more = new MergeItemMoreDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("index", index);
        bundle.putParcelable("audio", audio);
        more.setArguments(bundle);
        return more;
    }
}
