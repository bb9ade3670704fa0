/*
 * Measures how long no input has arrived, using the nanosecond timestamps given to update. A
 * changed input sequence number or held input sets the idle time back to zero, and paused
 * intervals are not added. The first update only records a baseline.
 */
package dev.zalvidor.client.tracker;

public final class IdleClock {
    private boolean initialized;
    private long idleNanos;
    private long lastTick;
    private long lastInput;

    public void update(long now, long inputSequence, boolean heldInput, boolean paused) {
        if (!initialized) {
            initialized = true;
            lastTick = now;
            lastInput = inputSequence;
            return;
        }
        // The clamp keeps a timestamp that moves backwards from reducing the idle time.
        long elapsed = Math.max(0L, now - lastTick);
        lastTick = now;
        if (inputSequence != lastInput || heldInput) {
            idleNanos = 0L;
        } else if (!paused) {
            idleNanos += elapsed;
        }
        lastInput = inputSequence;
    }

    public long idleMillis() {
        return idleNanos / 1_000_000L;
    }

    public void reset() {
        initialized = false;
        idleNanos = 0L;
    }
}
