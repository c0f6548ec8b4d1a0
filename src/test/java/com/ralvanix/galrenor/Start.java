package com.ralvanix.galrenor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * The start command (README): Robolectric, the host here, takes MainActivity through its lifecycle;
 * this plays the Dart side's part, calling each channel once and printing the reply.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        for (String channel : new String[]{"flavor", "FineLocation", "CourseLocation", "NetworkType", "DeveloperMode",
                "RedirectToDeveloperSettings", "RedirectToPrivacySettings", "IsMicrophoneAccess"}) {
            System.out.println(channel + ": " + messenger.invokeMethod(channel, "get"));
        }
    }
}
