/*
 * Shows a per-audio action menu and dispatches each tapped item. The items set the ringtone,
 * notification or alarm sound, share, edit in the trim screen, rename, delete, open advanced
 * options or details, and play or pause. onCreateView reads the audio from the "audio" argument,
 * hides rename outside AudioOutputActivity and labels the play item from the shared PlayerManager
 * state. onClick closes the menu first and then acts, opening follow-up dialogs by handing the
 * audio over in a new arguments Bundle.
 */
package app.ringtone.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.ringtone.activity.AudioOutputActivity;
import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.entity.Audio;

import app.privacy.AndroidUtils;
import app.ringtone.player.PlayerManager;
import app.ringtone.RingtoneSetter;
import app.ringtone.audio.dialog.BaseDialogFragment;

import java.util.ArrayList;

import music.mixer.audio.effect.dj.mixer.R;

/**
 * 音频列表每一项的更多button
 */
public class ItemMoreDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Non-null after onCreateView, since a missing argument is replaced by Audio.createDefault.
     */
    public Audio audio;

    @Override
    public void onClick(View v) {
        // Every item, including play, closes the menu before its action runs; the actions then use
        // the activity field for context and the fragment manager.
        dismissAllowingStateLoss();
        switch (v.getId()) {
            case R.id.menu_item_set_ringtone://设置来电铃声
                // The three ringtone items differ only in the integer type code passed to
                // RingtoneSetter along with the audio id.
                RingtoneSetter.setRingtone(activity, audio.id, 8, true);
                break;
            case R.id.menu_item_set_notifaction://设置通知提示音
                RingtoneSetter.setRingtone(activity, audio.id, 4, true);
                break;
            case R.id.menu_item_set_alarm://设置闹钟铃声
                RingtoneSetter.setRingtone(activity, audio.id, 2, true);
                break;
            case R.id.menu_item_share://分享
                AndroidUtils.shareAudioFile(activity, audio);
                break;
            case R.id.menu_item_edit://编辑
                //先停止播放再编辑
                if (PlayerManager.getInstance().isPlaying())
                    PlayerManager.getInstance().stop();
                AudioTrimActivity.start(activity, this.audio);
                break;
            case R.id.menu_item_rename://重命名
            {
                // Rename hands the audio over under "audio" and is shown through the host
                // activity's support fragment manager without a tag.
                RenameDialog renameDialog = new RenameDialog();
                Bundle bundle = new Bundle();
                bundle.putParcelable("audio", audio);
                renameDialog.setArguments(bundle);
                renameDialog.show(activity.getSupportFragmentManager(), null);
                break;
            }
            case R.id.menu_item_delete://删除
            {
                // A single audio is wrapped in a one-element list under "audioList", the key
                // DeleteDialog reads, so its prompt names this audio's title.
                ArrayList<Audio> list = new ArrayList<>();
                list.add(audio);
                DeleteDialog deleteDialog = new DeleteDialog();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("audioList", list);
                deleteDialog.setArguments(bundle);
                deleteDialog.show(activity.getSupportFragmentManager(), null);
                break;
            }
            case R.id.menu_item_senior://高级
            {
                SeniorDialog seniorDialog = new SeniorDialog();
                Bundle bundle = new Bundle();
                bundle.putParcelable("audio", audio);
                seniorDialog.setArguments(bundle);
                seniorDialog.show(activity.getSupportFragmentManager(), null);
                break;
            }
            case R.id.menu_item_details://详情
            {
                // DetailsDialog reads the same "audio" key, falling back to a default audio if it
                // is missing.
                DetailsDialog detailsDialog = new DetailsDialog();
                Bundle bundle = new Bundle();
                bundle.putParcelable("audio", audio);
                detailsDialog.setArguments(bundle);
                detailsDialog.show(activity.getSupportFragmentManager(), null);
                break;
            }
            case R.id.menu_item_play://播放
                // Tapping this item while the current audio is playing pauses it; otherwise this
                // audio starts playing, replacing the current one.
                if (!PlayerManager.getInstance().isPlaying() || !this.audio.equals(PlayerManager.getInstance().getCurrentAudio())) {
                    // If this audio is current but paused, isPlaying is false, so play is called
                    // with it again rather than a separate resume call.
                    PlayerManager.getInstance().play(audio);
                } else {
                    PlayerManager.getInstance().pause();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //获取音频
        Bundle bundle = getArguments();
        if (bundle != null) audio = bundle.getParcelable("audio");
        if (audio == null) audio = Audio.createDefault();
        //初始化视图
        View view = inflater.inflate(R.layout.dialog_item_more, container, false);
        view.findViewById(R.id.menu_item_edit).setOnClickListener(this);
        view.findViewById(R.id.menu_item_set_ringtone).setOnClickListener(this);
        view.findViewById(R.id.menu_item_set_notifaction).setOnClickListener(this);
        view.findViewById(R.id.menu_item_set_alarm).setOnClickListener(this);
        view.findViewById(R.id.menu_item_delete).setOnClickListener(this);
        view.findViewById(R.id.menu_item_senior).setOnClickListener(this);
        // Rename is wired only when the host is AudioOutputActivity; elsewhere the item is removed
        // from the layout with GONE.
        if (activity instanceof AudioOutputActivity)
            view.findViewById(R.id.menu_item_rename).setOnClickListener(this);
        else
            view.findViewById(R.id.menu_item_rename).setVisibility(View.GONE);

        view.findViewById(R.id.menu_item_details).setOnClickListener(this);
        view.findViewById(R.id.menu_item_share).setOnClickListener(this);
        view.findViewById(R.id.menu_item_edit).setOnClickListener(this);
        TextView play = view.findViewById(R.id.menu_item_play);
        // Shows Pause only when the player is playing and its current audio equals this one, the
        // same test onClick inverts, so label and action stay in step.
        play.setText(PlayerManager.getInstance().isPlaying() && this.audio.equals(PlayerManager.getInstance().getCurrentAudio()) ? R.string.main_audio_list_pause : R.string.main_audio_list_play);
        play.setOnClickListener(this);
        //初始化音频
        TextView tvTitle = view.findViewById(com.google.android.material.R.id.title);
        if (this.audio != null) tvTitle.setText(this.audio.title);
        return view;
    }

    /**
     * Stores the audio under "audio", the key onCreateView reads.
     */
    public static ItemMoreDialog newInstance(Audio audio) {
        ItemMoreDialog audioItemMoreDialog = new ItemMoreDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("audio", audio);
        audioItemMoreDialog.setArguments(bundle);
        return audioItemMoreDialog;
    }
}
