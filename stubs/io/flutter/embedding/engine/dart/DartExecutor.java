// Stand-in for the Flutter engine's DartExecutor (io.flutter is not served): runs no Dart, it
// only holds the messenger that a caller playing the Dart side talks through.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor {
    private final BinaryMessenger messenger = new BinaryMessenger();

    public BinaryMessenger getBinaryMessenger() {
        return messenger;
    }
}
