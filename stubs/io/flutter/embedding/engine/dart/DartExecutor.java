// Stand-in for the Flutter engine's DartExecutor: a messenger that keeps each channel's handler,
// so that the Dart side's part (a test, the start command) can call a channel and read the reply.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public Object invokeMethod(String channel, String method) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            throw new IllegalArgumentException("No handler on channel " + channel);
        }
        Object[] reply = new Object[1];
        handler.onMethodCall(new MethodCall(method), result -> reply[0] = result);
        return reply[0];
    }
}
