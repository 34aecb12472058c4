/*
 * Exercises the non-music parts of PluginUnityClass under Robolectric: the accelerometer,
 * connectivity, the mail chooser, the storage-permission flow with its three dialogs, the pop-up
 * and the rating dialog. Each test uses a fresh plugin. Context and activity are set through
 * instance(), and setMessage supplies the dialog texts. Results are read back from shadows of the
 * activity, the package manager and the dialogs. shown and click drain the main looper, so dialogs
 * and click handlers have run before anything is asserted.
 */
package com.solvetro.MainPlugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class PluginUnityClassDeviceTest {
    private Activity activity;
    private PluginUnityClass plugin;

    @Before
    public void startAsUnityDoes() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = new PluginUnityClass();
        PluginUnityClass.instance().setContext(activity);
        PluginUnityClass.instance().setActivity(activity);
        // The first two strings are the explanation and refusal messages, the next two are the
        // explanation title and the title shared by the retry and settings dialogs, and the last
        // three are button labels.
        plugin.setMessage("Storage is needed", "Storage was refused", "Permission", "No permission",
                "Retry", "Settings", "Quit");
    }

    private AlertDialog shown() {
        // Idling first makes a dialog posted to the main thread exist before the latest dialog is
        // fetched. Only the latest dialog is returned, so each test reads it right after showing
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void click(AlertDialog dialog, int button) {
        // Idling after the click lets listener work posted by the click run before the caller
        // asserts.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertTexts(AlertDialog dialog, String title, String message) {
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void accelerometerValuesReachGetAccelero() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is added before Initialisation, so it is already there when the plugin looks
        // up the accelerometer.
        shadowOf(sensors).addSensor(accelerometer);
        plugin.Initialisation();

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0.5f, -9.8f, 1.25f}).build());

        // A delta of 0 demands that each value arrives exactly as sent.
        assertEquals(0.5f, plugin.GetAccelero(0), 0f);
        assertEquals(-9.8f, plugin.GetAccelero(1), 0f);
        assertEquals(1.25f, plugin.GetAccelero(2), 0f);
    }

    @Test
    public void internetFollowsTheActiveNetwork() {
        // With the default shadow connectivity, CheckInternet reports true; clearing the active
        // network below turns it false.
        assertTrue(plugin.CheckInternet());

        ConnectivityManager connectivity =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        assertFalse(plugin.CheckInternet());
    }

    @Test
    public void sendMailStartsAMailChooser() {
        plugin.SendMail("player@example.com", "Feedback", "Send with");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The data is a bare "mailto:" URI; the recipient is carried in EXTRA_EMAIL, not in the
        // URI.
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[] {"player@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void storagePermissionIsRequestedThenGranted() {
        // A fresh Robolectric app has neither the permission granted nor a rationale flagged.
        assertFalse(plugin.DoyouHavePermission());
        assertFalse(plugin.PermissionShouldAppear());

        plugin.ShowPermissionRequest();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Read and write storage are requested together, with request code 1.
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals(1, request.requestCode);

        shadowOf(activity.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        assertTrue(plugin.PermissionShouldAppear());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(plugin.DoyouHavePermission());

        ShadowEnvironment.setIsExternalStorageLegacy(true);
        assertTrue(plugin.IsExternalStorageLegacy());
    }

    @Test
    public void permissionRequestClearsBothFlagsAndAsksOnlyWhenNotGranted() {
        // Clicking through both dialogs sets both flags, so the reset below has something to
        // clear.
        plugin.ShowMessageExplainationPermission();
        click(shown(), AlertDialog.BUTTON_POSITIVE);
        plugin.ShowDialogRetryRequestPermission();
        click(shown(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(plugin.GetExplainationPermissionShowed());
        assertTrue(plugin.GetRetryPermissionShowed());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission is already granted here, yet ShowPermissionRequest still clears both
        // flags and records no request.
        plugin.ShowPermissionRequest();

        assertFalse(plugin.GetExplainationPermissionShowed());
        assertFalse(plugin.GetRetryPermissionShowed());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void permissionDialogsShowTheTextsGivenToSetMessage() {
        plugin.ShowMessageExplainationPermission();
        AlertDialog explanation = shown();
        assertTexts(explanation, "Permission", "Storage is needed");
        // Showing the dialog does not set the flag; only the positive click does.
        assertFalse(plugin.GetExplainationPermissionShowed());
        click(explanation, AlertDialog.BUTTON_POSITIVE);
        assertTrue(plugin.GetExplainationPermissionShowed());

        plugin.ShowDialogRetryRequestPermission();
        AlertDialog retry = shown();
        assertTexts(retry, "No permission", "Storage was refused");
        assertEquals("Retry", retry.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Quit", retry.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        click(retry, AlertDialog.BUTTON_POSITIVE);
        assertTrue(plugin.GetRetryPermissionShowed());

        plugin.ShowDialogParameters();
        AlertDialog parameters = shown();
        assertTexts(parameters, "No permission", "Storage was refused");
        assertEquals("Quit", parameters.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        click(parameters, AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // Under Robolectric the app's package is com.solvetro.MainPlugin, so the settings screen
        // targets this package; it uses request code 1, like the permission request.
        assertEquals("package:com.solvetro.MainPlugin", settings.intent.getDataString());
        assertEquals(1, settings.requestCode);
    }

    @Test
    public void popUpShowsTheMessage() {
        plugin.ShowMessagePopUp("Level saved");

        AlertDialog popUp = shown();
        assertEquals("Level saved", shadowOf(popUp).getMessage().toString());
        click(popUp, AlertDialog.BUTTON_POSITIVE);
        // Clicking the positive button dismisses the pop-up.
        assertFalse(popUp.isShowing());
    }

    @Test
    public void eachRatingButtonReachesItsListenerMethod() {
        final List<String> calls = new ArrayList<>();
        plugin.SetListenerInterfacePlugin(new InterfacePlugin() {
            public void SetNegativeButton() { calls.add("negative"); }
            public void SetNeutralButton() { calls.add("neutral"); }
            public void SetPositiveButton() { calls.add("positive"); }
        });
        String url = "market://details?id=com.solvetro.game";

        plugin.ShowMessageRatingApp("Rate us", "Enjoying it?", url);
        AlertDialog rating = shown();
        assertTexts(rating, "Rate us", "Enjoying it?");
        // The positive button opens the given URL before its listener method runs; each later
        // button needs a newly shown dialog.
        click(rating, AlertDialog.BUTTON_POSITIVE);
        assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
        plugin.ShowMessageRatingApp("Rate us", "Enjoying it?", url);
        click(shown(), AlertDialog.BUTTON_NEGATIVE);
        plugin.ShowMessageRatingApp("Rate us", "Enjoying it?", url);
        click(shown(), AlertDialog.BUTTON_NEUTRAL);

        // Each button reaches exactly one listener method, in click order.
        assertEquals(Arrays.asList("positive", "negative", "neutral"), calls);
    }
}
