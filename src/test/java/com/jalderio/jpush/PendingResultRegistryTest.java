/*
 * Unit tests of PendingResultRegistry's answer rules. Only the first answer to a pending result
 * reaches the caller. detach answers every pending result with PLUGIN_DETACHED. A new attach makes
 * results started earlier report detached. start while detached answers detached at once.
 */
package com.jalderio.jpush;

import static org.junit.Assert.assertEquals;

import com.lanvavia.RecordingResult;

import java.util.List;

import org.junit.Test;

public class PendingResultRegistryTest {
    /**
     * Runnable::run runs each posted answer inline on the test thread, so the assertions can
     * follow right after the calls without a looper.
     */
    private final PendingResultRegistry registry = new PendingResultRegistry(Runnable::run);

    @Test
    public void firstAnswerWins() {
        registry.attach();
        RecordingResult result = new RecordingResult();
        PendingResultRegistry.Pending pending = registry.start(result);
        pending.success("first");
        // The second success and the later error are dropped, so answers holds only "first" and
        // errorCode stays null.
        pending.success("second");
        pending.error("LATE", "late");
        assertEquals(List.of("first"), result.answers);
        assertEquals(null, result.errorCode);
    }

    @Test
    public void detachAnswersPendingResultsDetached() {
        registry.attach();
        RecordingResult result = new RecordingResult();
        PendingResultRegistry.Pending pending = registry.start(result);
        // detach answers the pending result with PLUGIN_DETACHED. The later success is then
        // ignored, and answers stays empty.
        registry.detach();
        pending.success("late");
        assertEquals("PLUGIN_DETACHED", result.errorCode);
        assertEquals(List.of(), result.answers);
    }

    @Test
    public void resultStartedBeforeAReattachReportsDetached() {
        registry.attach();
        RecordingResult result = new RecordingResult();
        PendingResultRegistry.Pending pending = registry.start(result);
        // A second attach without a detach in between still makes the earlier result report
        // detached.
        registry.attach();
        pending.success("value");
        assertEquals("PLUGIN_DETACHED", result.errorCode);
    }

    @Test
    public void startWhileDetachedAnswersDetached() {
        // No attach is made here, so the registry starts out detached.
        RecordingResult result = new RecordingResult();
        registry.start(result).success("value");
        assertEquals("PLUGIN_DETACHED", result.errorCode);
        assertEquals(List.of(), result.answers);
    }
}
