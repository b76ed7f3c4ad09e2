/*
 * Captures audio played by other apps through a MediaProjection instead of the microphone. It
 * reports source type 1 and overrides only how the AudioRecord is built; threading, messages and
 * export come from MicRecorder. mediaProjection must be set before the worker builds the
 * AudioRecord, or the failure reaches onError. onProjectionResult takes the result of the capture
 * permission request and starts RecordService in the foreground, passing the result data and the
 * current output folder name.
 */
package app.audio.mixer.stream.record;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import app.base.AppContext;
import com.prisario.mix.service.RecordService;

/**
 * MediaProjection 混音录制器
 */
public class ProjectionRecorder extends MicRecorder {

    public MediaProjectionManager projectionManager;
    public MediaProjection mediaProjection;

    public MediaProjectionManager getProjectionManager() {
        // Looked up once from the application context and then cached.
        if (projectionManager == null) {
            projectionManager = (MediaProjectionManager) AppContext.getInstance().context
                    .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        return projectionManager;
    }

    @Override
    public int getSourceType() {
        return 1;
    }

    @SuppressLint({"MissingPermission"})
    @Override
    public AudioRecord createAudioRecord(int bufferSize, int channelMask) {
        // Thrown on the worker thread, so it is reported through onError rather than to the caller
        // of start.
        if (mediaProjection == null) {
            throw new IllegalStateException();
        }
        AudioFormat format = new AudioFormat.Builder().setSampleRate(44100)
                .setChannelMask(channelMask)
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT).build();
        // Only playback tagged with the media, unknown or game usage is captured.
        AudioPlaybackCaptureConfiguration config = new AudioPlaybackCaptureConfiguration.Builder(mediaProjection)
                .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                .addMatchingUsage(AudioAttributes.USAGE_GAME).build();
        AudioRecord.Builder builder = new AudioRecord.Builder();
        // The buffer size comes from getMinBufferSize, computed by the caller for the same rate
        // and channel mask.
        return builder.setAudioFormat(format).setBufferSizeInBytes(bufferSize).setAudioPlaybackCaptureConfig(config).build();
    }

    public boolean onProjectionResult(Context context, int requestCode, int resultCode, Intent data) {
        // Other request codes, a cancelled request or missing data return false so the caller can
        // handle them elsewhere.
        if (requestCode == 1111 && resultCode == Activity.RESULT_OK && data != null) {
            Intent intent = new Intent(context, RecordService.class);
            intent.setAction("ACTION_RECORD_INTERNAL");
            intent.putExtra("resultCode", resultCode);
            intent.putExtra("resultData", data);
            // outputName is set only by start, so it is null if no recording has started yet.
            intent.putExtra("outputFolder", outputName);
            context.startForegroundService(intent);
            return true;
        }
        return false;
    }
}
