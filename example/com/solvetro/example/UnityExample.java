/*
 * Drives the three plugin singletons through one JUnit run under Robolectric and prints what each
 * call yields instead of asserting it. run builds one Activity first, and preparePhone seeds the
 * device before mainPlugin, ads and billing run, because those calls read that content.
 * preparePhone seeds a MediaStore provider, media info for each track path, an accelerometer, a
 * synchronous AsyncTask executor and a MediaPlayer create listener. The activity and player fields
 * are the shared state: the create listener fills player when the plugin builds its MediaPlayer,
 * and playerState reads it. dialog and tap drain the main looper so that posted work and dialogs
 * exist before they are read.
 */
package com.solvetro.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.MediaStore;

import com.solvetro.InAppPurshase.InterfacePluginIAP;
import com.solvetro.InAppPurshase.PluginUnityClassIAP;
import com.solvetro.MainPlugin.InterfacePlugin;
import com.solvetro.MainPlugin.PluginUnityClass;
import com.solvetro.PluginUnityClassAdmob.InterfacePluginAdmob;
import com.solvetro.PluginUnityClassAdmob.PluginUnityClassAdmob;
import com.solvetro.stubs.MediaStoreProvider;
import com.solvetro.stubs.PlayStoreBillingService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays Unity's part under Robolectric: the phone's content, the C# calls into the three plugins,
 * the AndroidJavaProxy listeners and the player's taps on the dialogs. Run it with
 * {@code mvn -q test -Dtest=UnityExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    /**
     * Each row holds a title, an artist, a file path, a MIME type and the IS_MUSIC flag as text.
     * preparePhone parses the last column with Integer.parseInt, so it must stay a number. The
     * middle row is flagged 0 and the other two 1. The path column is also the key under which
     * ShadowMediaPlayer gets its media info.
     */
    private static final String[][] TRACKS = {
            {"Walking Home", "The Strays", "/sdcard/Music/walking_home.mp3", "audio/mpeg", "1"},
            {"Alarm", "Phone", "/sdcard/Alarms/alarm.ogg", "audio/ogg", "0"},
            {"Blue Hour", "Mira Lane", "/sdcard/Music/blue_hour.ogg", "audio/ogg", "1"},
    };

    /**
     * Set once in run and passed to every plugin as both context and activity; shadowOf(activity)
     * later reads the intents and permission requests the plugins start.
     */
    private Activity activity;
    /**
     * Stays null until the create listener from preparePhone sees a MediaPlayer being built, so
     * playerState is only called after LoadAudioFile.
     */
    private MediaPlayer player;

    @Test
    public void run() {
        // The activity must exist before preparePhone uses its content resolver and sensor
        // service, and the phone must be prepared before mainPlugin initialises and queries songs
        // and sensors.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        preparePhone();
        mainPlugin();
        ads();
        billing();
    }

    /** What the phone already holds: scanned tracks, an accelerometer, a background thread. */
    private void preparePhone() {
        // Registers MediaStoreProvider under the MediaStore authority, so content-resolver calls
        // on MediaStore URIs, including the inserts below, go to that class.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        for (String[] track : TRACKS) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.TITLE, track[0]);
            values.put(MediaStore.Audio.Media.ARTIST, track[1]);
            values.put(MediaStore.Audio.Media.DATA, track[2]);
            values.put(MediaStore.Audio.Media.MIME_TYPE, track[3]);
            // IS_MUSIC is stored as an integer, not as the string held in the row.
            values.put(MediaStore.Audio.Media.IS_MUSIC, Integer.parseInt(track[4]));
            activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // Lets ShadowMediaPlayer accept this path as a data source, reporting a duration of
            // 200000 ms and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track[2]), new ShadowMediaPlayer.MediaInfo(200000, 0));
        }
        // Without a registered accelerometer, getDefaultSensor returns null and mainPlugin has no
        // sensor to send its event from.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Runs every AsyncTask on the calling thread, so background work has finished before the
        // next line reads its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Captures each MediaPlayer created from now on; if several are made, the last one wins.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
    }

    private String playerState() {
        ShadowMediaPlayer shadow = shadowOf(player);
        // Combines the shadow's state and left volume with the speed and pitch of the player's
        // PlaybackParams.
        return shadow.getState() + ", volume " + shadow.getLeftVolume() + ", speed " + player.getPlaybackParams().getSpeed()
                + ", pitch " + player.getPlaybackParams().getPitch();
    }

    private SensorManager sensors() {
        return (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Advances the paused main looper's clock by millis and runs every task due by then; idle(0)
     * only runs what is already posted. The 1.5 s and 1 s waits in mainPlugin rely on this to move
     * the played position.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private AlertDialog dialog(String name) {
        // Runs posted work first, so that a dialog shown from a posted task exists before it is
        // looked up. It then returns the most recent AlertDialog only.
        idle(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println(name + ": \"" + shadowOf(dialog).getTitle() + "\" / \"" + shadowOf(dialog).getMessage() + "\"");
        return dialog;
    }

    /**
     * Prints the label, clicks the button and drains the looper, so work posted by the click runs
     * before the caller checks flags or started intents.
     */
    private void tap(AlertDialog dialog, int button) {
        System.out.println("  tap " + dialog.getButton(button).getText());
        dialog.getButton(button).performClick();
        idle(0);
    }

    private void mainPlugin() {
        PluginUnityClass plugin = PluginUnityClass.instance();
        // Uses the same order as the tests: context and activity first, then the dialog texts,
        // then Initialisation.
        plugin.setContext(activity);
        plugin.setActivity(activity);
        // The seven texts are, in order, the explanation message, the refusal message, the
        // explanation title, the title shared by the retry and settings dialogs, and then three
        // button labels.
        plugin.setMessage("The game needs your music files.", "Without storage access no music can be played.",
                "Storage access", "Storage refused", "Retry", "Settings", "Quit");
        plugin.Initialisation();

        // Delivers one event through the shadow sensor manager to every registered listener; the
        // three values come back unchanged from GetAccelero(0), (1) and (2).
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {0.3f, 9.7f, -1.2f}).build());
        System.out.println("accelerometer: " + plugin.GetAccelero(0) + ", " + plugin.GetAccelero(1) + ", " + plugin.GetAccelero(2));

        // Only the two tracks with IS_MUSIC 1 are expected back, sorted by title, so index 0 is
        // "Blue Hour" and the alarm is left out.
        plugin.getSongListFromStorage();
        System.out.println("songs: " + plugin.Getcount());
        for (int i = 0; i < plugin.Getcount(); i++) {
            System.out.println("  " + plugin.GetTitle(i) + " | " + plugin.GetArtist(i) + " | " + plugin.GetPath(i) + " | " + plugin.GetFormat(i));
        }

        // The first listed path has media info from preparePhone, so GetLoaded should report true.
        plugin.LoadAudioFile(plugin.GetPath(0));
        System.out.println("loaded " + plugin.GetPath(0) + ": " + plugin.GetLoaded());
        plugin.SetPlayAudioMusic();
        idle(1500);
        System.out.println("play, GetTimeAudio after 1.5 s: " + plugin.GetTimeAudio() + " ms; player " + playerState());
        plugin.SetPauseAudioMusic();
        idle(1000);
        System.out.println("pause, GetTimeAudio 1 s later: " + plugin.GetTimeAudio() + " ms; player " + playerState());
        // PluginUnityClassMusicTest expects the player to be back in PREPARED after a stop, not in
        // STOPPED.
        plugin.SetStopAudioMusic();
        System.out.println("stop: player " + playerState());
        plugin.SetVolumeAudioMusic(0.5f);
        // One value sets both the pitch and the speed.
        plugin.SetPitchSPeedAudioMusic(1.25f);
        System.out.println("volume 0.5, pitch and speed 1.25: player " + playerState());
        // These visualizer values come from the captures delivered while the looper idled above;
        // before any capture, GetByteWaveForm is null.
        System.out.println("waveform: " + plugin.GetByteWaveFormLenght() + " bytes, sample 50 = " + plugin.GetByteWaveForm50()
                + "; capture size " + plugin.GetCaptureSizeRange() + ", max rate " + plugin.GetMaxCaptureRate() + " mHz");

        System.out.println("internet: " + plugin.CheckInternet());
        // The third argument becomes the chooser title; the mail itself is the chooser's
        // EXTRA_INTENT, with the address in EXTRA_EMAIL.
        plugin.SendMail("support@example.com", "Bug report", "Send mail with");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("mail chooser \"" + chooser.getStringExtra(Intent.EXTRA_TITLE) + "\": to "
                + mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0] + ", subject " + mail.getStringExtra(Intent.EXTRA_SUBJECT));

        System.out.println("storage permission: " + plugin.DoyouHavePermission() + ", rationale: " + plugin.PermissionShouldAppear()
                + ", legacy storage: " + plugin.IsExternalStorageLegacy());
        // Each of the two flags turns true only when the positive button of its dialog is clicked.
        plugin.ShowMessageExplainationPermission();
        tap(dialog("explanation"), AlertDialog.BUTTON_POSITIVE);
        System.out.println("  explanation showed: " + plugin.GetExplainationPermissionShowed());
        plugin.ShowDialogRetryRequestPermission();
        tap(dialog("retry"), AlertDialog.BUTTON_POSITIVE);
        System.out.println("  retry showed: " + plugin.GetRetryPermissionShowed());
        // ShowPermissionRequest resets both flags to false. Because storage is not granted yet, a
        // permission request is recorded and read back here.
        plugin.ShowPermissionRequest();
        System.out.println("requested: " + String.join(", ", shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                + "; flags now " + plugin.GetExplainationPermissionShowed() + ", " + plugin.GetRetryPermissionShowed());
        // Granting WRITE_EXTERNAL_STORAGE alone is enough for DoyouHavePermission to report true.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        System.out.println("storage permission after the grant: " + plugin.DoyouHavePermission());
        // The positive button of the parameters dialog starts the app-details settings screen for
        // a result; getNextStartedActivityForResult takes that intent off the queue.
        plugin.ShowDialogParameters();
        tap(dialog("parameters"), AlertDialog.BUTTON_POSITIVE);
        System.out.println("  opens " + shadowOf(activity).getNextStartedActivityForResult().intent.getDataString());

        plugin.ShowMessagePopUp("Your score was saved.");
        tap(dialog("pop-up"), AlertDialog.BUTTON_POSITIVE);

        // The printouts show which listener method each rating button reaches.
        plugin.SetListenerInterfacePlugin(new InterfacePlugin() {
            public void SetNegativeButton() { System.out.println("  InterfacePlugin.SetNegativeButton"); }
            public void SetNeutralButton() { System.out.println("  InterfacePlugin.SetNeutralButton"); }
            public void SetPositiveButton() { System.out.println("  InterfacePlugin.SetPositiveButton"); }
        });
        String url = "market://details?id=com.solvetro.game";
        // A new rating dialog is shown for each button. Positive, negative and neutral reach
        // SetPositiveButton, SetNegativeButton and SetNeutralButton respectively.
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            plugin.ShowMessageRatingApp("Rate the game", "Do you like it?", url);
            tap(dialog("rating"), button);
        }
        // The positive button also starts an intent whose data is the URL passed in, as
        // PluginUnityClassDeviceTest asserts.
        System.out.println("  RATE NOW opened " + shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private void ads() {
        // The listener is an empty InterfacePluginAdmob, so only the plugin's lines under the tag
        // "tag" show what happened. ShadowLog.clear drops earlier lines, so the show-before-load
        // message prints first.
        PluginUnityClassAdmob ads = PluginUnityClassAdmob.instance();
        ads.setContext(activity);
        ads.setActivity(activity);
        ads.SetListenerInterfacePlugin(new InterfacePluginAdmob() {});
        ShadowLog.clear();
        ads.ShowInterstitialAd();
        // After this load, the next show is expected to open and close the ad, as
        // PluginUnityClassAdmobTest asserts.
        ads.LoadInterstitialAd("app-code", "interstitial-unit");
        ads.ShowInterstitialAd();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tag")) {
            System.out.println("ads: " + item.msg);
        }
    }

    private void billing() {
        // Maps the store component name to the PlayStoreBillingService stub, so the plugin's bind
        // to that component reaches the stub; this must happen before BilingInitialisation.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), new PlayStoreBillingService());
        PluginUnityClassIAP billing = PluginUnityClassIAP.instance();
        billing.setContext(activity);
        billing.setActivity(activity);
        billing.SetListenerInterfacePluginIAP(new InterfacePluginIAP() {
            public void OnProductPurchased() { System.out.println("billing: OnProductPurchased"); }
            public void OnBillingError(int errorCode) { System.out.println("billing: OnBillingError " + errorCode); }
            public void OnPurchaseHistoryRestored() { System.out.println("billing: OnPurchaseHistoryRestored"); }
            public void OnBillingInitialized() { System.out.println("billing: OnBillingInitialized"); }
        });
        // With the plain stub and the looper drained, the IAP test expects
        // OnPurchaseHistoryRestored and then OnBillingInitialized.
        billing.BilingInitialisation("no-licence-key");
        idle(0);
        // The plain stub owns neither product, so each purchase is expected to print
        // OnBillingError 101.
        for (String product : new String[] {"remove_ads", "gold_pack"}) {
            System.out.println("billing: Purchase " + product);
            billing.Purchase(product);
            idle(0);
        }
    }
}
