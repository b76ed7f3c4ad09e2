/*
 * Suggests a free file name from the chosen ring type and the audio title. On confirm it turns the
 * trim activity's current selection into either audio sources for FadeRenderDialog or CutParams
 * for CutDispatcher. The trim mode decides which parts are kept: mode 1 keeps the selection, mode
 * 3 puts the inserted sounds at the right handle, and other modes drop the selection. RingTypeMenu
 * reports choices through onRingtoneTypePicked, which also runs once at creation to fill the name
 * field.
 */
package app.ringtone.dialog;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.entity.AudioSource;

import app.util.AppUtils;
import app.privacy.AndroidUtils;
import app.ringtone.audio.dialog.BaseDialogFragment;
import app.kit.ringtone.model.manager.ClipSession;
import app.kit.ringtone.model.manager.CutDispatcher;
import app.audio.parser.SoundFile;
import app.kit.ringtone.model.sound.SoundRange;
import menu.RingTypeMenu;
import app.style.ThemeManager;
import app.base.FileUtils;
import app.base.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

/**
 * Dialog that names and saves a trimmed clip. It either cuts directly or, when effects apply,
 * renders through FadeRenderDialog. Type defaults to 8 together with R.string.ring_type_0.
 */
public class SaveClipDialog extends BaseDialogFragment implements View.OnClickListener, RingTypeMenu.RingTypeCallback {

    public EditText saveEdit;
    /**
     * Includes the leading dot. It is fixed in onCreateView: ".mp3" when fade is enabled,
     * otherwise the source file's extension.
     */
    public String extension;
    public TextView ringtoneTypeView;
    public Audio audio;
    /**
     * From the "enableFade" argument; here it only decides the extension.
     */
    public boolean enableFade;
    /**
     * Ring type passed on with the saved clip; replaced on each onRingtoneTypePicked call.
     */
    public int type = 8;

    /**
     * Stores the main type, shows the sub label and suggests "<label>_<title>", with [ ] \ / : * ?
     * " < > | removed from the title; a null title contributes nothing. The cut directory string
     * is joined to the name as given. If "<label>_song.mp3" exists, the loop tries
     * "<label>_song_1", then "_2", until the path is free. The field gets the name without
     * extension.
     */
    public void onRingtoneTypePicked(int main, int sub) {
        type = main;
        ringtoneTypeView.setText(sub);
        String parent = AndroidUtils.getCutDirectory();
        String name = getString(sub) + "_" + (audio.title == null ? "" : audio.title.replaceAll("[\\[\\\\/:*?\"<>|\\]]", ""));
        String path = new StringBuilder(parent).append(name).append(this.extension).toString();
        int index = 1;
        String candidate = name;
        // Append a numeric suffix until the file name is free
        while (new File(path).exists()) {
            candidate = name + "_" + index;
            path = new StringBuilder(parent).append(candidate).append(this.extension).toString();
            index++;
        }

        saveEdit.setText(candidate);
    }

    /**
     * The confirm case has no break. Once the name checks pass, it falls into the cancel case and
     * always dismisses, even when the host is not AudioTrimActivity and nothing is saved.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_button_ok:
                String fileName = AndroidUtils.getTrimmedText(saveEdit, false);
                if (TextUtils.isEmpty(fileName)) {
                    ToastUtils.show(activity, R.string.filename_null);
                    return;
                }
                // The existence check uses the name as typed; "?" is replaced with "_" only
                // afterwards, for the name passed on.
                String parentPath = AndroidUtils.getCutDirectory();
                String album = fileName;
                String path = parentPath + album + this.extension;
                if (FileUtils.exists(path)) {
                    ToastUtils.showText(activity, 1, activity.getResources().getString(R.string.file_exists));
                    return;
                }
                if (activity instanceof AudioTrimActivity) {
                    AudioTrimActivity trimActivity = (AudioTrimActivity) activity;
                    int audioType = this.type;
                    if (!TextUtils.isEmpty(fileName)) {
                        fileName = fileName.replace("?", "_");
                    }
                    ClipSession session = ClipSession.getInstance();
                    float fadeIn = trimActivity.fadeIn;
                    float fadeOut = trimActivity.fadeOut;
                    float volume = trimActivity.volume;
                    float speed = trimActivity.speed;
                    SoundFile soundFile = trimActivity.waveView.getSoundFile();
                    int duration = trimActivity.audio.duration;
                    int leftClipPosition = trimActivity.waveView.getLeftClipPosition();
                    int rightClipPosition = trimActivity.waveView.getRightClipPosition();
                    int currentMode = trimActivity.modeView.getCurrentMode();
                    boolean hasMixTrack = trimActivity.audio.mixTrack != null;
                    // With no decoded sound file nothing is saved, but the dialog still dismisses.
                    // Otherwise, fades force rendering only in mode 1, while a mix track or a
                    // volume or speed other than 1 forces it in any mode; with none of these the
                    // clip is cut directly.
                    if (soundFile == null) {
                        ToastUtils.showText(trimActivity, 0, trimActivity.getResources().getString(R.string.invalid_file));
                    } else if (currentMode == 1 && (fadeIn > 0.0f || fadeOut > 0.0f) || hasMixTrack
                            || volume != 1.0f || speed != 1.0f) {
                        // Effects require rendering the sources into a new file
                        ArrayList<AudioSource> sources;
                        // Sources are (path, start, length). With duration 10000, left 2000 and
                        // right 5000: mode 3 gives (0, 5000), each inserted range, then (5000,
                        // 5000). Mode 1 gives (2000, 3000). Other modes give (0, 2000) and (5000,
                        // 5000), which leaves out the selection.
                        if (currentMode == 3) {
                            // Head of the clip, the inserted sounds, then the tail of the clip
                            String sourcePath = soundFile.getPath();
                            List<SoundRange> insertedSounds = session.insertedSounds;
                            sources = new ArrayList<>();
                            sources.add(new AudioSource(sourcePath, 0, rightClipPosition));
                            for (SoundRange range : insertedSounds) {
                                sources.add(new AudioSource(range.soundFile.getPath(), range.start, range.length));
                            }
                            sources.add(new AudioSource(sourcePath, rightClipPosition, duration - rightClipPosition));
                        } else {
                            String sourcePath = soundFile.getPath();
                            sources = new ArrayList<>();
                            AudioSource source;
                            if (currentMode == 1) {
                                source = new AudioSource(sourcePath, leftClipPosition, rightClipPosition - leftClipPosition);
                            } else {
                                sources.add(new AudioSource(sourcePath, 0, leftClipPosition));
                                source = new AudioSource(sourcePath, rightClipPosition, duration - rightClipPosition);
                            }
                            sources.add(source);
                        }
                        // FadeRenderDialog gets the sources, the name, the effect values and the
                        // ring type through its arguments.
                        FadeRenderDialog renderDialog = new FadeRenderDialog();
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("sourceList", sources);
                        bundle.putString("fileName", fileName);
                        bundle.putFloat("fadeIn", fadeIn);
                        bundle.putFloat("fadeOut", fadeOut);
                        bundle.putFloat("volume", volume);
                        bundle.putFloat("speed", speed);
                        bundle.putInt("audioType", audioType);
                        renderDialog.setArguments(bundle);
                        renderDialog.show(trimActivity.getSupportFragmentManager(), null);
                    } else {
                        // The dispatcher gets the handles, the mode and its own copy of the
                        // session's inserted-sounds list, so later additions or removals in the
                        // session do not reach this cut.
                        CutDispatcher.CutParams params = new CutDispatcher.CutParams();
                        params.insertedSounds = new ArrayList<>(session.insertedSounds);
                        params.soundFile = soundFile;
                        params.duration = duration;
                        params.start = leftClipPosition;
                        params.end = rightClipPosition;
                        params.mode = currentMode;
                        params.fileName = fileName;
                        params.audioType = audioType;
                        CutDispatcher.getInstance().cut(trimActivity, params);
                    }
                    // Set to the current time for a mode 1 save with a fade or a volume change,
                    // otherwise 0. Speed and mix track are not part of this test, and it also runs
                    // when the sound file was missing.
                    trimActivity.fadeSaveTime = trimActivity.modeView.getCurrentMode() == 1
                            && (trimActivity.fadeIn > 0.0f || trimActivity.fadeOut > 0.0f || trimActivity.volume != 1.0f)
                            ? System.currentTimeMillis() : 0L;
                }
            case R.id.dialog_button_cancel:
                dismissAllowingStateLoss();
                break;
            // The keyboard is hidden before the menu opens anchored to the tapped label.
            case R.id.ringtone_type:
                AndroidUtils.hideKeyboard(saveEdit, activity);
                RingTypeMenu ringtoneTypeMenu = new RingTypeMenu(activity, this);
                ringtoneTypeMenu.show(view);
                break;
        }
    }

    /**
     * The extension must be set before the first onRingtoneTypePicked call, which uses it to build
     * and test the default name. The field is capped at 100 characters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle b = this.getArguments();
        if (b != null) {
            audio = b.getParcelable("audio");
            enableFade = b.getBoolean("enableFade");
        }
        if (audio == null) {
            audio = Audio.createDefault();
        }

        View view = inflater.inflate(R.layout.dialog_save_clip, container, false);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        saveEdit = view.findViewById(R.id.save_edit);
        AndroidUtils.setMaxInputLength(saveEdit, 100);
        AppUtils.addInputFilter(saveEdit);
        ringtoneTypeView = view.findViewById(R.id.ringtone_type);
        ringtoneTypeView.setOnClickListener(this);
        extension = enableFade ? ".mp3" : FileUtils.getFileExtension(audio.data, true);
        onRingtoneTypePicked(8, R.string.ring_type_0);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        AndroidUtils.hideKeyboard(saveEdit, activity);

    }

    /**
     * The content layout gets the themed background, while createBackground keeps the window
     * transparent. A touch outside the layout's position and measured size dismisses the dialog
     * and is consumed; touches inside pass on.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View v = view.findViewById(R.id.save_layout);
        v.setBackground(ThemeManager.getInstance().getStyle().getErrorDrawable());
        // Touches outside the content layout dismiss the dialog
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touched, MotionEvent event) {
                if (event.getX() < v.getX() || event.getY() < v.getY() ||
                        event.getX() > v.getX() + v.getMeasuredWidth() ||
                        event.getY() > v.getY() + v.getMeasuredHeight()) {
                    dismissAllowingStateLoss();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getLayoutWidth(Configuration configuration) {
        return -1;
    }

    @Override
    public Drawable createBackground() {
        return new ColorDrawable(Color.TRANSPARENT);
    }
}
