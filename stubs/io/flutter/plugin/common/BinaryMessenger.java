// Stand-in for the Flutter engine's messenger between the Dart side and the host.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** The Dart side's call: runs the channel's handler and gives back its reply. */
    Object invokeMethod(String channel, String method);
}
