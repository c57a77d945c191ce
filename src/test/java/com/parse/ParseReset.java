/*
 * Nulls Parse's offline queue, then destroys Parse so the next initialize applies, and sets the
 * initial retry delay to 10.
 */
package com.parse;

/**
 * Test helper: lets the next Parse.initialize take effect (Parse keeps static state), and makes
 * the SDK's retries of failed connections wait milliseconds instead of seconds.
 */
public final class ParseReset {
    public static void reset() {
        // The old queue is bound to the previous test's context; destroy() would wait on it.
        Parse.eventuallyQueue = null;
        Parse.destroy();
        ParseRequest.setDefaultInitialRetryDelay(10);
    }
}
