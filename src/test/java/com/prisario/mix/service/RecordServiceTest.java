/*
 * Checks that the recording service's notification commands drive the shared beat player. A first
 * play-pause puts the service in the foreground and starts playback, and a second one pauses it.
 * Exit makes the service stop itself and clear its running flag on destroy.
 */
package com.prisario.mix.service;

import static app.audio.mixer.stream.record.RecordHost.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.prisario.mix.data.AudioItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import app.audio.mixer.stream.AudioEngine;
import app.audio.mixer.stream.record.RecordHost;
import app.audio.system.MusicPlayer;
import app.audio.system.PlaybackController;

@RunWith(RobolectricTestRunner.class)
public class RecordServiceTest {

    @Test
    public void notificationActionsPlayPauseTheBeatPlayerAndExit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File song = RecordHost.writeWav(new File(app.getExternalFilesDir(null), "beat.wav"), 1000);
        // Registering the file with ShadowMediaPlayer as 1000 ms long with no preparation delay
        // lets the shadow player prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        PlaybackController beat = AudioEngine.getInstance().crossfader;
        // The crossfader comes from the AudioEngine instance, so it is reset both here and at the
        // end to keep player state out of other tests.
        beat.reset(true);
        AudioItem item = new AudioItem();
        item.path = song.getPath();
        ((MusicPlayer) beat.player).setDataSource(item.path, false);
        beat.currentItem = item;
        // Commands are sent only once the player reaches state 2; waitFor reports whether the
        // condition held, and the test fails otherwise.
        assertTrue(waitFor(() -> ((MusicPlayer) beat.player).state == 2));

        Intent playPause = new Intent(app, RecordService.class).setAction(RecordService.ACTION_PLAY_PAUSE_BEAT);
        // Each startCommand gets a new start id, as successive commands would.
        ServiceController<RecordService> controller = Robolectric.buildService(RecordService.class, playPause).create().startCommand(0, 1);
        assertTrue(RecordService.running);
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        assertTrue(waitFor(beat::isPlaying));
        controller.withIntent(playPause).startCommand(0, 2);
        assertTrue(waitFor(() -> !beat.isPlaying()));

        controller.withIntent(new Intent(app, RecordService.class).setAction(RecordService.ACTION_EXIT)).startCommand(0, 3);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertFalse(RecordService.running);
        beat.reset(true);
    }
}
