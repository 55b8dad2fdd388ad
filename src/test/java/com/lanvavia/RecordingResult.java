package com.lanvavia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Plays the Dart side of a channel: records every answer that a call gets. */
public class RecordingResult implements MethodChannel.Result {
    public final List<Object> answers = new ArrayList<>();
    public String errorCode;
    public boolean notImplemented;

    public static RecordingResult send(BinaryMessenger messenger, String channel, String method, Object arguments) {
        RecordingResult result = new RecordingResult();
        messenger.send(channel, new MethodCall(method, arguments), result);
        return result;
    }

    /**
     * Runs the main looper until done, for answers that come later from other threads: about 30 s
     * of real time at most, while the main looper's clock moves on a second at each step.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    public boolean answered() {
        return !answers.isEmpty() || errorCode != null || notImplemented;
    }

    public Object answer() {
        if (answers.size() != 1) {
            throw new AssertionError("expected one answer, got " + answers + " error " + errorCode);
        }
        return answers.get(0);
    }

    @Override
    public void success(Object result) {
        answers.add(result);
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        this.errorCode = errorCode;
    }

    @Override
    public void notImplemented() {
        notImplemented = true;
    }
}
