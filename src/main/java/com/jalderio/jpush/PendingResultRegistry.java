/*
 * Tracks Flutter method-channel replies so that each one is answered at most once and none outlive
 * a detach. start wraps a Result in a Pending tagged with the current generation. success or error
 * queues the reply on the dispatcher, where an atomic flag lets the first completion through and
 * drops later ones. detach fails every outstanding entry, and attach bumps the generation, so an
 * entry started before a later attach is answered with PLUGIN_DETACHED even if it reports success.
 */
package com.jalderio.jpush;

import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

final class PendingResultRegistry {
    private final Set<Pending> pending = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final Executor dispatcher;
    private volatile boolean attached;
    private volatile long generation;

    PendingResultRegistry(Executor dispatcher) {
        this.dispatcher = dispatcher;
    }

    synchronized void attach() {
        generation += 1;
        attached = true;
    }

    /**
     * Starting while detached still registers the entry, then immediately queues its
     * PLUGIN_DETACHED error.
     */
    synchronized Pending start(MethodChannel.Result result) {
        Pending entry = new Pending(result, generation);
        pending.add(entry);
        if (!attached) {
            entry.error("PLUGIN_DETACHED", "Plugin is detached");
        }
        return entry;
    }

    synchronized void detach() {
        attached = false;
        // Iterates over a snapshot because each queued completion removes its own entry from the
        // set.
        for (Pending entry : pending.toArray(new Pending[0])) {
            entry.error("PLUGIN_DETACHED", "Plugin is detached");
        }
    }

    final class Pending {
        private final long ownerGeneration;
        private final AtomicBoolean completed = new AtomicBoolean();
        private MethodChannel.Result result;

        Pending(MethodChannel.Result result, long ownerGeneration) {
            this.result = result;
            this.ownerGeneration = ownerGeneration;
        }

        void success(Object value) {
            finish(value, null, null);
        }

        void error(String errorCode, String errorMessage) {
            finish(null, errorCode, errorMessage);
        }

        private void finish(Object value, String errorCode, String errorMessage) {
            dispatcher.execute(() -> {
                if (!completed.compareAndSet(false, true)) {
                    return;
                }
                pending.remove(this);
                MethodChannel.Result finalResult = result;
                result = null;
                // Example: an entry is started in generation 1, then a detach and an attach raise
                // the generation to 2; a success now fails because 1 differs from 2.
                if (!attached || ownerGeneration != generation) {
                    finalResult.error("PLUGIN_DETACHED", "Plugin is detached", null);
                } else if (errorCode != null) {
                    finalResult.error(errorCode, errorMessage, null);
                } else {
                    finalResult.success(value);
                }
            });
        }
    }
}
