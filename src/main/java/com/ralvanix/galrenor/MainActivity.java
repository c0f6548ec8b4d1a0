/*
 * Hosts the Flutter UI and answers its platform queries over eight single-purpose method channels
 * registered in configureFlutterEngine. Each channel hands every call, whatever its method name,
 * to one handler. That handler replies with a string giving a fixed flavor, location permission
 * state, network type, developer-options state or microphone app-op state, or it opens a system
 * settings screen and replies "true". Network type comes first from the active network's
 * capabilities and falls back to the older NetworkInfo type mapping. Booleans cross the channel as
 * the strings "true" and "false".
 */
package com.ralvanix.galrenor;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;

import androidx.core.content.ContextCompat;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends FlutterActivity {

   /**
    * Reports microphone access from the record-audio app op rather than the runtime permission.
    * Only MODE_ALLOWED counts, so modes such as ignored or default give false, and below API 29
    * the check is skipped so the result stays false.
    */
   private boolean hasMicrophoneAccess(Context context) {
       boolean granted = false;
       try {
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
               // Method to check for API level 29 and above.
               AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
               // Looks up this app's own package for its uid; a NameNotFoundException lands in the
               // catch below and yields false.
               ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(), 0);
               int mode = appOpsManager.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_RECORD_AUDIO, appInfo.uid, getApplicationContext().getPackageName());
               granted = (mode == AppOpsManager.MODE_ALLOWED);
           }
       } catch (PackageManager.NameNotFoundException e) {
           granted = false;
       }
       return granted;
   }
    /**
     * Fallback used by getNetworkType when the capabilities match none of its transports. Only a
     * connected active network is classified: WiMAX counts as wifi, the three mobile types as
     * mobile, and any other type or no connection gives "none".
     */
    private String getLegacyNetworkType() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnected()) {
            switch (activeNetwork.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                    return "wifi";
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    return "mobile";
                case ConnectivityManager.TYPE_VPN:
                    return "vpn";
                case ConnectivityManager.TYPE_BLUETOOTH:
                    return "bluetooth";
                case ConnectivityManager.TYPE_ETHERNET:
                    return "ethernet";
                default:
                    return "none";
            }
        } else {
            return "none";
        }
    }

    /**
     * Parses the SDK string as an integer before comparing, and below API 17 reports false without
     * reading settings. Otherwise it reads the development-settings flag, treating a missing value
     * as 0 and any nonzero value as enabled.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean isDeveloperModeEnabled(Context context) {
        if (Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        } else {
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
        }
    }

    /**
     * Answers every call with the same fixed string and ignores the call's method and arguments.
     */
    private static void handleFlavor(MethodCall call, MethodChannel.Result result) {
        String flavor = "gosurveyprod";
        result.success(flavor);
    }

    /**
     * Replies "true" only when the fine location permission is granted, else "false". The coarse
     * handler below follows the same pattern.
     */
    private void handleFineLocationPermission(MethodCall call, MethodChannel.Result result) {
        String response = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED ? "true" : "false";
        result.success(response);
    }

    private void handleCoarseLocationPermission(MethodCall call, MethodChannel.Result result) {
        String response = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED ? "true" : "false";
        result.success(response);
    }

    private void handleNetworkType(MethodCall call, MethodChannel.Result result) {
        String response = getNetworkType();
        result.success(response);
    }

    /**
     * String.valueOf turns the boolean into "true" or "false" to match the other handlers.
     */
    private void handleDeveloperMode(MethodCall call, MethodChannel.Result result) {
        String response = String.valueOf(isDeveloperModeEnabled(getContext()));
        result.success(response);
    }

    /**
     * The reply "true" is sent once startActivity returns. It only records that the intent was
     * started, not what the user did in settings.
     */
    private void handleRedirectToDeveloperSettings(MethodCall call, MethodChannel.Result result) {
        startDeveloperSettings(getContext());
        result.success("true");
    }

    private void handleRedirectToPrivacySettings(MethodCall call, MethodChannel.Result result) {
        startPrivacySettings(getContext());
        result.success("true");
    }

    private void handleIsMicrophoneAccess(MethodCall call, MethodChannel.Result result) {
        result.success(String.valueOf(hasMicrophoneAccess(getContext())));
    }

    /**
     * Starts the screen by its raw action string. The privacy variant below differs only in the
     * action.
     */
    private void startDeveloperSettings(Context context) {
        context.startActivity(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
    }

    private void startPrivacySettings(Context context) {
        context.startActivity(new Intent("android.settings.PRIVACY_SETTINGS"));
    }

    /**
     * Plugins are registered before the custom channels. Each channel name is a contract with the
     * Dart side, so a rename here must be matched there exactly, spelling included.
     */
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "flavor").setMethodCallHandler((methodCall, result) -> {
            handleFlavor(methodCall, result);
        });

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "FineLocation").setMethodCallHandler((call, result) -> {
            handleFineLocationPermission(call, result);
        });

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "CourseLocation").setMethodCallHandler((call, result) -> {
            handleCoarseLocationPermission(call, result);
        });

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "NetworkType").setMethodCallHandler((call, result) -> {
            handleNetworkType(call, result);
        });

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "DeveloperMode").setMethodCallHandler((call, result) -> {
            handleDeveloperMode(call, result);
        });

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "RedirectToDeveloperSettings").setMethodCallHandler((call, result) -> {
            handleRedirectToDeveloperSettings(call, result);
        });

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "RedirectToPrivacySettings").setMethodCallHandler((call, result) -> {
            handleRedirectToPrivacySettings(call, result);
        });

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "IsMicrophoneAccess").setMethodCallHandler((call, result) -> {
            handleIsMicrophoneAccess(call, result);
        });
    }

    /**
     * Checks transports in a fixed order and returns the first match. For example, a network
     * reporting both VPN and wifi transports returns "wifi".
     */
    String getNetworkType() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        
        // A null result, as when there is no active network, maps to "none" without consulting the
        // legacy path.
        if (capabilities == null) {
            return "none";
        }
        
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "ethernet";
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            return "vpn";
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "mobile";
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
            return "bluetooth";
        } else {
            // Reached only when capabilities exist but none of the five transports above match.
            return getLegacyNetworkType();
        }
    }

    /**
     * Clearing the window background after super.onCreate leaves the Flutter view as the only
     * thing drawn.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setBackgroundDrawable(null);
    }
}
