/*
 * Robolectric tests for the channels MainActivity answers on its Flutter engine. Each test calls a
 * channel by name with "get" through the Dart executor's binary messenger and checks the string
 * reply. Before calling, it sets up permissions, network state, settings or app-op modes through
 * Robolectric shadows. A new activity is built and resumed before each test.
 */
package com.ralvanix.galrenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the channel's reply unchanged; the replies checked are strings such as "true",
     * "false" or "wifi".
     */
    private Object call(String channel) {
        return activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().invokeMethod(channel, "get");
    }

    @Test
    public void flavorAndWindowBackground() {
        assertEquals("gosurveyprod", call("flavor"));
        // The activity's window is left with no background drawable.
        assertNull(shadowOf(activity.getWindow()).getBackgroundDrawable());
    }

    @Test
    public void locationPermissions() {
        // A fresh activity has no location permission. Fine and coarse are reported separately, on
        // channels spelled FineLocation and CourseLocation.
        assertEquals("false", call("FineLocation"));
        assertEquals("false", call("CourseLocation"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("true", call("FineLocation"));
        assertEquals("false", call("CourseLocation"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals("true", call("CourseLocation"));
    }

    /**
     * Gives the active network a connected NetworkInfo of the legacy type and capabilities holding
     * the one transport; each call replaces the state set by the one before.
     */
    private void network(int transport, int legacyType) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are detailed state, legacy type, subtype 0, available, and state.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, legacyType, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        // Capabilities are attached to whatever network is now active, so the channel sees both
        // the transport and the legacy type.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    @Test
    public void networkType() {
        network(NetworkCapabilities.TRANSPORT_WIFI, ConnectivityManager.TYPE_WIFI);
        assertEquals("wifi", call("NetworkType"));
        network(NetworkCapabilities.TRANSPORT_CELLULAR, ConnectivityManager.TYPE_MOBILE);
        assertEquals("mobile", call("NetworkType"));
        // None of the listed transports: the legacy type decides.
        network(NetworkCapabilities.TRANSPORT_LOWPAN, ConnectivityManager.TYPE_ETHERNET);
        assertEquals("ethernet", call("NetworkType"));
        // A legacy MMS type with an unlisted transport maps to "none".
        network(NetworkCapabilities.TRANSPORT_LOWPAN, ConnectivityManager.TYPE_MOBILE_MMS);
        assertEquals("none", call("NetworkType"));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info at all, the reply is also "none".
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("none", call("NetworkType"));
    }

    @Test
    public void developerMode() {
        assertEquals("false", call("DeveloperMode"));
        // On a device Secure hands this moved key to Global; Robolectric keeps them apart, so it is written as read.
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        assertEquals("true", call("DeveloperMode"));
    }

    @Test
    public void redirectsStartTheSettingsScreens() {
        // Each redirect replies "true" and starts a settings activity. getNextStartedActivity
        // consumes the intent it returns, so the second check sees the second redirect.
        assertEquals("true", call("RedirectToDeveloperSettings"));
        assertEquals("android.settings.APPLICATION_DEVELOPMENT_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("true", call("RedirectToPrivacySettings"));
        assertEquals("android.settings.PRIVACY_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void microphoneAccessFollowsTheAppOpMode() {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        int uid = activity.getApplicationInfo().uid;
        // The record-audio op mode is set for this app's uid and package: MODE_ALLOWED gives
        // "true" and MODE_IGNORED gives "false".
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_RECORD_AUDIO, uid, activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertEquals("true", call("IsMicrophoneAccess"));
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_RECORD_AUDIO, uid, activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals("false", call("IsMicrophoneAccess"));
    }
}
