/*
 * Connects a caller to Android services through one shared object: music playback with a waveform
 * visualizer, accelerometer readings, a scan of the device music library, connectivity and mail,
 * and storage-permission dialogs. The caller must set the context and the activity, then call
 * Initialisation before any playback, sensor or waveform getter, because Initialisation creates
 * the player, the visualizer and the sensor array. Loading, transport and dialog methods post
 * their work to the UI thread through the activity, so their effects appear later. Callers learn
 * the outcome by polling getters such as GetLoaded, Getcount and the two permission flags. The
 * rating dialog's button presses go to the listener set with SetListenerInterfacePlugin.
 */
package com.solvetro.MainPlugin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.audiofx.Visualizer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;

public class PluginUnityClass
{
    /**
     * Holds the last object constructed. The constructor overwrites it, so creating another object
     * with new changes what instance() returns.
     */
    private static PluginUnityClass instance;

    /**
     * Used for system services, dialog builders and content queries, so setContext must come
     * before any of those calls.
     */
    private Context context;
    /**
     * Target for runOnUiThread posts, permission requests and activity launches; most public
     * methods dereference it, so setActivity must come first.
     */
    private Activity _activity;
    /**
     * Each rating-dialog button handler calls this directly, so it must be set before
     * ShowMessageRatingApp's buttons are pressed.
     */
    InterfacePlugin interfacePlugin = null;

    /**
     * Becomes true only when the user taps OK in the explanation dialog. The constructor and
     * ShowPermissionRequest clear it, and callers poll it to learn the dialog was acknowledged.
     */
    private boolean _explainationPermissionShowed;
    private boolean _retryPermissionShowed;
    /**
     * Dialog texts supplied by setMessage. The explanation dialog uses the required pair, while
     * the retry and settings dialogs both use the error pair.
     */
    private String _requiredAuthorizatioMessage;
    private String _errorAuthorizationMessage;
    private String _requiredAuthorizatioTitle;
    private String _errorAuthorizationTitle;
    private String _retryString;
    private String _parametersString;
    private String _exitString;
    /**
     * Number of rows filled by the last getSongListFromStorage run; the four song arrays hold
     * valid entries at indices 0 to count-1.
     */
    private int count = 0;
    private SensorManager mySensorManager;
    /**
     * Holds the x, y and z values written by the sensor listener; it stays null until
     * Initialisation allocates it.
     */
    private float[] accelero;
    /**
     * Latest waveform capture, replaced by reference on each visualizer callback; null until the
     * first capture arrives.
     */
    private byte[] _byteWaveForm;
    /**
     * Parallel arrays indexed by song position, so entry i of each describes the same MediaStore
     * row.
     */
    private String[] thisTitle;
    private String[] thisArtist;
    private String[] thisPath;
    private String[] thisFormat;
    /**
     * Attached to mPlayer's audio session, so it captures what that player outputs; both are
     * recreated together by Initialisation.
     */
    Visualizer _Visualizer;
    MediaPlayer mPlayer;
    /**
     * True only after a successful prepare in LoadAudioFile; SetPlayAudioMusic refuses to start
     * while it is false.
     */
    boolean loaded = false;

    /**
     * Taken from the player after each load on API 23 and above. While it is still null,
     * SetPitchSPeedAudioMusic does nothing on those versions.
     */
    PlaybackParams playbackParams;

    /**
     * One request code is shared by the permission request and the settings launch, so results
     * from both arrive under the same code.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together, while the checks in this class test only
     * the write permission.
     */
    private static final String[] PERMISSINOS_STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE    };

    /**
     * Registers itself as the shared object and clears both permission flags.
     */
    public PluginUnityClass()
    {
        instance = this;

        _explainationPermissionShowed = false;
        _retryPermissionShowed = false;
    }

    /**
     * Creates the shared object on first use; later calls return that same object unless the
     * constructor runs again.
     */
    public static PluginUnityClass instance()
    {
        if(instance == null)
        {
            instance = new PluginUnityClass();
        }
        return instance;
    }

    public void setContext(Context mContext)
    {
        context = mContext;
    }

    public void setActivity(Activity activity)
    {
        _activity = activity;
    }

    /**
     * Stores every dialog text in one call; the dialogs read these fields when they are built, so
     * set them before showing any.
     */
    public void setMessage(String  requiredAuthorizatioMessage, String errorAuthorizationMessage,
                           String requiredAuthorizatioTitle, String errorAuthorizationTitle,
                           String retryString, String parametersString, String exitString)
    {
        _requiredAuthorizatioMessage = requiredAuthorizatioMessage;
        _errorAuthorizationMessage = errorAuthorizationMessage;
        _requiredAuthorizatioTitle = requiredAuthorizatioTitle;
        _errorAuthorizationTitle = errorAuthorizationTitle;
        _retryString = retryString;
        _parametersString = parametersString;
        _exitString = exitString;
    }

    public int Getcount()
    {
        return count;
    }

    public boolean GetExplainationPermissionShowed()
    {
        return _explainationPermissionShowed;
    }

    public boolean GetRetryPermissionShowed()
    {
        return _retryPermissionShowed;
    }

    /**
     * Returns one axis, i from 0 to 2; it throws if Initialisation has not allocated the array or
     * i is out of range.
     */
    public float GetAccelero(int i)
    {
        return accelero[i];
    }

    /**
     * Index must be below Getcount(). After an empty scan count is 0, but the arrays keep the
     * previous scan's contents.
     */
    public String GetTitle(int i)
    {
        return thisTitle[i];
    }

    public String GetArtist(int i)
    {
        return thisArtist[i];
    }

    public String GetPath(int i)
    {
        return thisPath[i];
    }

    public String GetFormat(int i)
    {
        return thisFormat[i];
    }

    public boolean GetLoaded()
    {
        return loaded;
    }

    /**
     * Tracks the transport state so play, pause and stop call MediaPlayer only from states where
     * the call is allowed.
     */
    public enum  MusicState
    {
        isPlaying, isStopping, isPausing
    }
    MusicState musicState;


    /**
     * Must run after setContext. Creates a fresh player at volume 0.9, attaches the visualizer,
     * resets playback state and starts accelerometer updates at game rate.
     */
    public void Initialisation()
    {
        // A second call releases the previous visualizer and player before replacing them.
        if (_Visualizer != null)
        {
            _Visualizer.release();
        }
        if (mPlayer != null)
        {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        mPlayer.setVolume(0.9f, 0.9f);
        setupVisualizerFxAndUI();
        // Starting in the stopped state, with the new player empty, lets the first
        // SetPlayAudioMusic call after a load start the player.
        musicState = MusicState.isStopping;
        loaded = false;

        // Allocated before the listener is registered, so the first sensor callback has an array
        // to write into.
        accelero = new float[3];

        mySensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        mySensorManager.registerListener(mySensorEventListener,

                mySensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * The mailto: data limits the chooser to mail handlers; the recipient and subject travel as
     * extras.
     */
    public void SendMail(String email, String subject, String chooserTitle)
    {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /**
     * The load is posted to the UI thread, so loaded keeps its old value until that work runs;
     * poll GetLoaded to learn the outcome.
     */
    public void LoadAudioFile(String pathAudio)
    {
        _activity.runOnUiThread( new Runnable()
        {
            @Override
            public void run ()
            {
                Log.e("tag", "LoadAudioFile1 plugin");

                Uri uri = Uri.parse(pathAudio);
                // Cleared first, so a failed load never leaves the flag set from a previous track.
                loaded = false;
                try
                {
                    // reset returns the player to its idle state, which setDataSource needs
                    // whatever state the previous track left it in.
                    mPlayer.reset();
                    mPlayer.setDataSource(pathAudio);
                    // Synchronous prepare runs on the UI thread. If it throws, the player stays
                    // unprepared, GetLoaded() stays false and the error is only logged.
                    mPlayer.prepare();
                    loaded = true;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                // check version and set higher speed pitch shift
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                {
                    // Kept for later pitch and speed changes; on older versions the field is left
                    // as it was.
                    playbackParams = mPlayer.getPlaybackParams();
                }

                Log.e("tag", "LoadAudioFile2 plugin");
            }
        });
    }

    /**
     * True while a network is connected or connecting; false when there is no active network.
     */
    public boolean CheckInternet()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Applies the same level to the left and right channels, on MediaPlayer's 0.0 to 1.0 scale.
     */
    public void SetVolumeAudioMusic(float volume)
    {
        mPlayer.setVolume(volume, volume);
    }

    /**
     * Guarded by both the state and the loaded flag, so a play request made before loading
     * finishes is ignored, not queued.
     */
    public void SetPlayAudioMusic()
    {
        _activity.runOnUiThread( new Runnable()
        {
            @Override
            public void run ()
            {
                // Starts from either stopped or paused once a track has loaded; a second call while
                // playing does nothing.
                if(musicState != MusicState.isPlaying && loaded)
                {
                    mPlayer.start();
                    musicState = MusicState.isPlaying;
                    Log.e("tag", "SetPlayAudioMusic ");
                }
            }
        });
    }

    /**
     * Pauses only from the playing state; from stopped or paused it does nothing.
     */
    public void SetPauseAudioMusic()
    {
        _activity.runOnUiThread( new Runnable()
        {
            @Override
            public void run ()
            {
                if(musicState == MusicState.isPlaying)
                {
                    mPlayer.pause();
                    musicState = MusicState.isPausing;
                    Log.e("tag", "SetPauseAudioMusic ");
                }
            }
        });
    }

    /**
     * Stops from the playing or paused state, then prepares again so a later SetPlayAudioMusic can
     * call start without reloading the track.
     */
    public void SetStopAudioMusic()
    {
        _activity.runOnUiThread( new Runnable()
        {
            @Override
            public void run ()
            {
                if(musicState != MusicState.isStopping)
                {
                    mPlayer.stop();
                    try
                    {
                        mPlayer.prepare();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    // Even when the re-prepare fails, the state becomes stopped and loaded stays
                    // true.
                    musicState = MusicState.isStopping;
                    Log.e("tag", "SetStopAudioMusic ");
                }
            }
        });
    }

    /**
     * Returns the player's position in milliseconds, widened to float.
     */
    public float GetTimeAudio()
    {
        return mPlayer.getCurrentPosition();
    }

    /**
     * On API 23 and above one value sets both pitch and speed, so 1.0 is normal and 1.5 plays 50%
     * faster and higher. Below API 23 it sets volume instead: 1.0 gives 0.9 per channel, the level
     * Initialisation sets.
     */
    public void SetPitchSPeedAudioMusic(float value)
    {
        if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) && playbackParams != null)
        {
            playbackParams.setPitch(value);
            playbackParams.setSpeed(value);
            mPlayer.setPlaybackParams(playbackParams);
        }
        else
        {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
            {
                // old method to change volume
                mPlayer.setVolume(value-0.1f, value-0.1f);
            }
        }
        Log.e("tag", "SetPitchSPeedAudioMusic ");
    }

    /**
     * Sets up waveform-only capture at the largest capture size and the fastest rate. The
     * visualizer is disabled while its size and listener change, then enabled to start capturing.
     */
    private void setupVisualizerFxAndUI()
    {
        // Create the Visualizer object and attach it to our media player.
        _Visualizer = new Visualizer(mPlayer.getAudioSessionId());
        _Visualizer.setEnabled(false);
        // Index 1 of the range array is the largest supported capture size.
        _Visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        _Visualizer.setDataCaptureListener(
                new Visualizer.OnDataCaptureListener()
                {
                    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                                      int samplingRate)
                    {
                        UpdateByteWaveForm(bytes);
                    }

                    public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
                                                 int samplingRate) {}
                }, Visualizer.getMaxCaptureRate(), true, false);
        _Visualizer.setEnabled(true);
    }

    /**
     * Returns the largest capture size, the same value the visualizer is configured with.
     */
    public int GetCaptureSizeRange()
    {
        return Visualizer.getCaptureSizeRange()[1];
    }

    /**
     * Returns the maximum capture rate in millihertz, the rate the listener is registered with.
     */
    public int GetMaxCaptureRate()
    {
        return Visualizer.getMaxCaptureRate();
    }

    private void UpdateByteWaveForm(byte[] bytes)
    {
        _byteWaveForm = bytes;
    }

    public byte[] GetByteWaveForm()
    {
        return _byteWaveForm;
    }

    /**
     * Equals the capture size once the first capture arrives; it throws before then.
     */
    public int GetByteWaveFormLenght()
    {
        return _byteWaveForm.length;
    }

    /**
     * Returns the byte at index 50 sign-extended to int, so values range from -128 to 127; it
     * throws before the first capture.
     */
    public int GetByteWaveForm50()
    {
        return _byteWaveForm[50];
    }

    /**
     * Queries MediaStore on the calling thread and refills the four song arrays, resetting count
     * first so a failed or empty query leaves it at 0.
     */
    public void getSongListFromStorage()
    {
        count = 0;
        ContentResolver musicResolver = context.getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // The selection keeps rows whose IS_MUSIC column is non-zero, sorted by title.
        Cursor musicCursor = musicResolver.query(musicUri, null, MediaStore.Audio.Media.IS_MUSIC +
                "!= 0", null, MediaStore.Audio.Media.TITLE);

        if(musicCursor!=null && musicCursor.moveToFirst())
        {
            //get columns
            int titleColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int artistColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int pathColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int formatColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);


            // Sized from the row count so every row has a slot; with 3 songs, indices 0, 1 and 2
            // are filled and count ends at 3.
            thisTitle = new String[musicCursor.getCount()];
            thisArtist = new String[musicCursor.getCount()];
            thisPath = new String[musicCursor.getCount()];
            thisFormat = new String[musicCursor.getCount()];

            do
            {
                long thisId = musicCursor.getLong(idColumn);
                thisTitle[count] = musicCursor.getString(titleColumn);
                thisArtist[count] = musicCursor.getString(artistColumn);
                thisPath[count] = musicCursor.getString(pathColumn);
                thisFormat[count] = musicCursor.getString(formatColumn);
                count++;

            }
            while (musicCursor.moveToNext());
        }
        // Closes the cursor whether rows were read or not; a null cursor is skipped.
        if(musicCursor!=null)
        {
            musicCursor.close();
        }
    }

    /**
     * Below API 23, permissions are granted at install, so it returns true; otherwise it checks
     * only the write permission.
     */
    public boolean DoyouHavePermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return true;
        }
    }

    /**
     * Shows a non-cancelable explanation on API 23 and above only; on older versions no dialog
     * appears and the flag never becomes true.
     */
    public void ShowMessageExplainationPermission()
    {
        _activity.runOnUiThread( new Runnable()
        {
            @Override
            public void run ()
            {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(_requiredAuthorizatioMessage);
                    builder.setTitle(_requiredAuthorizatioTitle);
                    builder.setCancelable(false);
                    builder.setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    _explainationPermissionShowed = true;
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }
            }
        });
    }

    /**
     * Shows a non-cancelable message with a single OK button and no title.
     */
    public void ShowMessagePopUp(String _message)
    {
        _activity.runOnUiThread( new Runnable()
        {
            @Override
            public void run ()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(_message);
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        });
    }

    /**
     * Returns false below API 29; otherwise it reports whether the app runs in legacy
     * external-storage mode.
     */
    public boolean IsExternalStorageLegacy()
    {
        Log.e("tag", "IsExternalStorageLegacy1");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            Log.e("tag", "IsExternalStorageLegacy2");
            return Environment.isExternalStorageLegacy();
        }
        else
        {
            return false;
        }

    }

    /**
     * Builds a cancelable dialog: each button first notifies interfacePlugin, and dismissing it
     * with back or an outside tap notifies no callback.
     */
    public void ShowMessageRatingApp(String _title, String _message, String _url)
    {
        Log.e("tag", "ShowMessageRatingApp");
        _activity.runOnUiThread( new Runnable()
        {
            @Override
            public void run ()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(_message);
                builder.setTitle(_title);
                builder.setCancelable(true);
                builder.setPositiveButton("RATE NOW",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                interfacePlugin.SetPositiveButton();
                                try
                                {
                                    // If no app can open the URL, the exception is ignored and the
                                    // dialog still closes.
                                    _activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_url)));
                                }
                                catch (ActivityNotFoundException anfe)
                                {

                                }
                                dialog.cancel();
                            }
                        });

                builder.setNegativeButton("NO, THANKS",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                interfacePlugin.SetNegativeButton();
                                dialog.cancel();
                            }
                        });

                builder.setNeutralButton("LATER",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                interfacePlugin.SetNeutralButton();
                                dialog.cancel();
                            }
                        });


                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        });
    }


    /**
     * Clears both flags so polling starts over, then requests both storage permissions only when
     * write is not granted; the system delivers the result to the activity.
     */
    public void ShowPermissionRequest()
    {
        _explainationPermissionShowed = false;
        _retryPermissionShowed = false;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(_activity, PERMISSINOS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Mirrors the system's rationale hint for the write permission, which lets the caller choose
     * between the retry dialog and the settings dialog.
     */
    public boolean PermissionShouldAppear()
    {
        if(ActivityCompat.shouldShowRequestPermissionRationale(_activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Shown on API 23 and above: retry sets _retryPermissionShowed for the caller to poll, and
     * exit ends the process with status 1.
     */
    public void ShowDialogRetryRequestPermission()
    {
        _activity.runOnUiThread( new Runnable()
        {
            @Override
            public void run ()
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(_errorAuthorizationMessage);
                    builder.setTitle(_errorAuthorizationTitle);
                    builder.setCancelable(false);
                    builder.setPositiveButton(_retryString,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    _retryPermissionShowed = true;
                                    dialog.cancel();
                                }
                            });
                    builder.setNegativeButton(_exitString,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    System.exit(1);
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }
            }
        });
    }

    /**
     * Uses the same error texts as the retry dialog, but its positive button opens this app's page
     * in system settings, where the permission can be granted.
     */
    public void ShowDialogParameters()
    {
        _activity.runOnUiThread( new Runnable()
        {
            @Override
            public void run ()
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(_errorAuthorizationMessage);
                    builder.setTitle(_errorAuthorizationTitle);
                    builder.setCancelable(false);
                    builder.setPositiveButton(_parametersString,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {

                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // A package URI built from the app's own name selects its
                                    // details page.
                                    intent.setData(Uri.fromParts("package", _activity.getPackageName(), null));

                                    _activity.startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE);
                                    dialog.cancel();
                                }
                            });
                    builder.setNegativeButton(_exitString,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    System.exit(1);
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }
            }
        });
    }

    /**
     * The assignment is posted to the UI thread, so it runs in order with dialog work posted
     * around it and not at once.
     */
    public void SetListenerInterfacePlugin(InterfacePlugin interfaceListener)
    {
        _activity.runOnUiThread( new Runnable()
        {
            @Override
            public void run ()
            {
                Log.e("tag", "SetListenerInterfacePlugin1");
                interfacePlugin = interfaceListener;
                Log.e("tag", "SetListenerInterfacePlugin2");
            }
        });
    }

    /**
     * Copies the three axis values from each accelerometer event into accelero, which
     * Initialisation allocates before registering this listener.
     */
    private final SensorEventListener mySensorEventListener = new SensorEventListener()
    {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent)
        {
            if(sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            {
                accelero[0] = sensorEvent.values[0];
                accelero[1] = sensorEvent.values[1];
                accelero[2] = sensorEvent.values[2];
            }
        }
        // Accuracy changes are ignored.
        @Override
        public void onAccuracyChanged(Sensor sensor, int i)
        {

        }
    };
}
