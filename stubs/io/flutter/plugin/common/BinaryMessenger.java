// Stand-in for the Flutter engine's BinaryMessenger (io.flutter is not served). No codec is
// rebuilt: calls cross as MethodCall objects. The platform side sets a handler per channel name;
// the Dart side (a caller playing Dart) sends calls to it and listens for the platform's calls.
package io.flutter.plugin.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> platformHandlers = new ConcurrentHashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new ConcurrentHashMap<>();

    /** Platform side: a null handler removes the channel's handler. */
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        put(platformHandlers, channel, handler);
    }

    /** Dart side: listens for the calls that the platform makes on the channel. */
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        put(dartHandlers, channel, handler);
    }

    /** Dart side: sends a call to the platform; with no handler it answers not implemented. */
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        deliver(platformHandlers.get(channel), call, reply);
    }

    /** Platform side: sends a call to whatever the Dart side listens with on the channel. */
    void sendToDart(String channel, MethodCall call, MethodChannel.Result reply) {
        deliver(dartHandlers.get(channel), call, reply);
    }

    private static void deliver(MethodChannel.MethodCallHandler handler, MethodCall call, MethodChannel.Result reply) {
        if (handler != null) {
            handler.onMethodCall(call, reply);
        } else {
            reply.notImplemented();
        }
    }

    private static void put(Map<String, MethodChannel.MethodCallHandler> handlers, String channel,
            MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }
}
