package com.lanvavia;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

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
