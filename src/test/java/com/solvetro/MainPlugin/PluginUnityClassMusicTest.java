/*
 * Checks the music side of PluginUnityClass: the MediaStore song list, loading, the play, pause
 * and stop states, volume, pitch and speed, and the visualizer waveform. startAsUnityDoes installs
 * MediaStoreProvider and registers media info for SONG. It then sets context and activity through
 * instance() and calls Initialisation on a fresh plugin, so each test starts with a player and an
 * empty store. player() reaches the ShadowMediaPlayer behind the plugin's mPlayer field. logged
 * counts the plugin's lines under the tag "tag" to show whether a call acted.
 */
package com.solvetro.MainPlugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.PlaybackParams;
import android.os.Looper;
import android.provider.MediaStore;

import com.solvetro.stubs.MediaStoreProvider;

import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PluginUnityClassMusicTest {
    private static final String SONG = "/sdcard/Music/song.mp3";

    private Activity activity;
    private PluginUnityClass plugin;

    @Before
    public void startAsUnityDoes() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // SONG reports a duration of 180000 ms and no preparation delay, so loading it succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(180000, 0));
        plugin = new PluginUnityClass();
        PluginUnityClass.instance().setContext(activity);
        PluginUnityClass.instance().setActivity(activity);
        plugin.Initialisation();
    }

    private ShadowMediaPlayer player() {
        return Shadow.extract(plugin.mPlayer);
    }

    private void addTrack(String title, String artist, String path, String format, int isMusic) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.DATA, path);
        values.put(MediaStore.Audio.Media.MIME_TYPE, format);
        values.put(MediaStore.Audio.Media.IS_MUSIC, isMusic);
        activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Counts exact matches only, so callers must include the trailing space the plugin's messages
     * carry.
     */
    private int logged(String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tag")) {
            if (item.msg.equals(message)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void initialisationMakesThePlayerAndListensToTheAccelerometer() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

        // Initialisation sets the player's volume to 0.9 and registers exactly one sensor
        // listener.
        assertEquals(0.9f, player().getLeftVolume(), 0f);
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void songListHoldsMusicOnlySortedByTitle() {
        addTrack("Zebra", "Band Z", "/sdcard/Music/z.ogg", "audio/ogg", 1);
        // This row has IS_MUSIC 0 and must be left out; Zebra is inserted before Alpha, so the
        // expected order proves the list is sorted by title.
        addTrack("Ringtone", "Phone", "/sdcard/Ringtones/r.ogg", "audio/ogg", 0);
        addTrack("Alpha", "Band A", "/sdcard/Music/a.mp3", "audio/mpeg", 1);

        plugin.getSongListFromStorage();

        assertEquals(2, plugin.Getcount());
        assertEquals("Alpha", plugin.GetTitle(0));
        assertEquals("Band A", plugin.GetArtist(0));
        assertEquals("/sdcard/Music/a.mp3", plugin.GetPath(0));
        assertEquals("audio/mpeg", plugin.GetFormat(0));
        assertEquals("Zebra", plugin.GetTitle(1));
    }

    @Test
    public void anEmptyStoreLeavesTheCountAtZero() {
        plugin.getSongListFromStorage();

        assertEquals(0, plugin.Getcount());
    }

    @Test
    public void loadedOnlyWhileTheLastFilePrepared() {
        String broken = "/sdcard/Music/broken.mp3";
        // Setting this path as a data source will throw the given IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("unreadable"));

        plugin.LoadAudioFile(SONG);
        assertTrue(plugin.GetLoaded());

        plugin.LoadAudioFile(broken);
        // GetLoaded reflects the last load only, so a failed load after a good one turns it false.
        assertFalse(plugin.GetLoaded());
    }

    @Test
    public void playPauseStopFollowTheMusicState() {
        plugin.LoadAudioFile(SONG);

        plugin.SetPlayAudioMusic();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        // After 2 s of looper time the position is expected to be 2000 ms, give or take 100.
        assertEquals(2000f, plugin.GetTimeAudio(), 100f);

        plugin.SetPauseAudioMusic();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());

        plugin.SetStopAudioMusic();
        // Stop leaves the player in PREPARED, ready to start again.
        assertEquals(ShadowMediaPlayer.State.PREPARED, player().getState());

        plugin.SetVolumeAudioMusic(0.4f);
        assertEquals(0.4f, player().getLeftVolume(), 0f);
    }

    @Test
    public void pauseAndStopWhileStoppedDoNothingAndPlayStartsOnce() {
        plugin.LoadAudioFile(SONG);

        plugin.SetPauseAudioMusic();
        plugin.SetStopAudioMusic();
        plugin.SetPlayAudioMusic();
        plugin.SetPlayAudioMusic();

        // Pause and stop before any play write no log line, and of the two plays only the first
        // does.
        assertEquals(0, logged("SetPauseAudioMusic "));
        assertEquals(0, logged("SetStopAudioMusic "));
        assertEquals(1, logged("SetPlayAudioMusic "));
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
    }

    @Test
    public void pitchAndSpeedBothReachThePlayer() {
        plugin.LoadAudioFile(SONG);

        plugin.SetPitchSPeedAudioMusic(1.2f);

        PlaybackParams params = plugin.mPlayer.getPlaybackParams();
        assertEquals(1.2f, params.getPitch(), 0f);
        assertEquals(1.2f, params.getSpeed(), 0f);
    }

    @Test
    public void visualizerCapturesReachTheWaveform() {
        // The waveform is null until a capture arrives; 100 ms of looper time is enough for one.
        assertNull(plugin.GetByteWaveForm());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(1024, plugin.GetCaptureSizeRange());
        assertEquals(20000, plugin.GetMaxCaptureRate());
        assertEquals(1024, plugin.GetByteWaveFormLenght());
        assertEquals(-128, plugin.GetByteWaveForm50());
    }
}
