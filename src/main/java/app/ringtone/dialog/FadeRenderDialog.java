/*
 * Non-cancelable progress dialog that merges the audio sources from its arguments into one new
 * mp3, applying fades, tempo and volume, then hands the result to the host activity. onCreateView
 * builds an Audio record for the output, configures the AudioRenderer's processor, adds every
 * source and starts processing at once. As the renderer's RenderListener, the dialog posts each
 * callback through the main handler before touching views. Completion passes the saved audio to
 * AudioTrimActivity, and failure shows a toast.
 */
package app.ringtone.dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.audio.AudioMerger;
import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.entity.AudioSource;

import app.base.MainHandler;
import app.base.ToastUtils;
import app.ringtone.audio.dialog.BaseDialogFragment;
import app.ringtone.render.task.AudioRenderer;
import app.ringtone.render.task.RenderListener;
import app.privacy.AndroidUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class FadeRenderDialog extends BaseDialogFragment implements View.OnClickListener, RenderListener {
    public TextView progressText;
    public ProgressBar progressBar;
    public String fileName;
    public float fadeIn;
    public float fadeOut;
    public Audio audio;
    public AudioRenderer renderer;
    public MainHandler mainHandler;
    public float volume;
    public float speed;

    public List<AudioSource> sources;
    public int audioType;

    @Override
    public void notifyPrepared(Audio audio) {

    }

    @Override
    public void notifyProgress(final Audio audio, final int progress) {
        // Posting through the main handler makes the view update run on that handler's thread,
        // whatever thread reports the progress.
        mainHandler.handler.post(new Runnable() {
            @Override
            public void run() {
                progressText.setText(progress + "%");
                progressBar.setProgress(progress);
            }
        });
    }

    @Override
    public void finishCurrent() {
        mainHandler.handler.post(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        });

    }

    @Override
    public void notifyCancelled(Audio audio) {

    }

    @Override
    public void notifyError(final Audio audio, int error) {
        Log.v("myout","error = "+error);
        mainHandler.handler.post(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
                ToastUtils.showToast(activity, R.string.convert_fail);
            }
        });
    }

    @Override
    public void notifyComplete(final Audio audio) {
        mainHandler.handler.post(new Runnable() {
            @Override
            public void run() {
                // The host activity must be an AudioTrimActivity or this cast fails; the audio
                // passed on is the record built in onCreateView.
                dismissAllowingStateLoss();
                ((AudioTrimActivity) activity).onAudioSaved(audio, 3);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only asks the processor to stop; the dialog closes later, when a renderer callback such
        // as finishCurrent or notifyError dismisses it.
        renderer.processor.cancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainHandler = MainHandler.getInstance();
        Bundle bundle = getArguments();
        // In practice the arguments are required, because sources is iterated below without a null
        // check.
        if (bundle != null) {
            this.sources = bundle.getParcelableArrayList("sourceList");
            this.fileName = bundle.getString("fileName");
            this.fadeIn = bundle.getFloat("fadeIn");
            this.fadeOut = bundle.getFloat("fadeOut");
            this.volume = bundle.getFloat("volume");
            this.speed = bundle.getFloat("speed");
            this.audioType = bundle.getInt("audioType");
        }

        // Back presses and outside touches cannot close the dialog, so the cancel button is the
        // only way for the user to stop it.
        setCancelable(false);
        View view = inflater.inflate(R.layout.dialog_fade_render, container, false);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.title)).setText(fileName);
        progressText = view.findViewById(R.id.progress_text);
        progressBar = view.findViewById(R.id.progress);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressText.setText("0");

        // The output path is the cut directory plus the file name plus ".mp3"; the folder field
        // below is the parent of that path.
        String path = AndroidUtils.getCutDirectory() + fileName + ".mp3";
        audio = new Audio();
        audio.id = -1;
        audio.title = fileName;
        audio.data = path;

        audio.size = 1024;
        int duration = 0;
        // The duration is the sum of the source durations, so sources of 3000 and 5000 give 8000.
        for (AudioSource item : sources) {
            duration += item.duration;
        }
        audio.duration = duration;
        audio.spell = AndroidUtils.toPinyinUpperCase(audio.title);
        audio.extension = "mp3";
        audio.folder = new File(path).getParent();
        audio.album = "RingtoneMaker";
        audio.artist = "RingtoneMaker";
        audio.quality = 1;
        audio.audioType = audioType;
        audio.state = 1;
        audio.lastModified = new Date().getTime();

        // The processor gets its fades and tempo, then every source with the same volume, before
        // start is called.
        renderer = new AudioRenderer(this.activity, this, this.audio);
        renderer.processor.setFadeIn(fadeIn);
        renderer.processor.setFadeOut(fadeOut);
        renderer.processor.setTempo(speed);
        for (AudioSource item : sources) {
            ((AudioMerger) renderer.processor).addAudioSource(item.path, item.startPos, item.duration, volume);
        }
        // process runs only if start succeeded; otherwise error code -1 is posted after 230 ms,
        // which dismisses the dialog and shows the conversion-failure toast.
        if (renderer.start()) {
            ((AudioMerger) renderer.processor).process(renderer.outputPath);
        } else {
            mainHandler.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FadeRenderDialog.this.notifyError(audio, -1);
                }
            },230L);
        }
        return view;
    }

}
