/*
 * Records intervals between render ends into a preallocated array for at most a 60 s window after
 * start, counting intervals over 33 ms and over 50 ms. The caller passes nanosecond timestamps to
 * frame() at each render end. A capture ends when the window passes, when the connection drops,
 * when the array fills, or when stop() is called directly. boundary() drops the anchor across
 * ineligible breaks, so gaps are never counted as frames. Once stopped, result() copies the
 * samples into a Result that computes percentiles.
 */
package dev.zalvidor.client.tracker;

import java.util.Arrays;

/** Fixed-capacity frame-time capture over a one-minute window. */
public final class NotebookCapture {
    public enum Stop { COMPLETE, CANCELLED, DISCONNECTED, SAMPLE_LIMIT }
    public static final long WINDOW_NANOS = 60_000_000_000L;
    /**
     * 240,000 samples allow an average of 4,000 frames per second across the full window.
     */
    public static final int CAPACITY = 240_000;

    /**
     * The array is reused across captures. start() only resets count, so old values beyond count
     * are ignored.
     */
    private final long[] frames = new long[CAPACITY];
    private boolean running;
    private boolean anchored;
    private long started;
    private long lastFrame;
    private long elapsed;
    private long measured;
    private int count;
    private int over33;
    private int over50;
    private Stop stop;

    public void start(long now) {
        started = now;
        measured = 0L;
        elapsed = 0L;
        over50 = 0;
        over33 = 0;
        count = 0;
        anchored = false;
        stop = null;
        running = true;
    }

    public boolean running() { return running; }
    /**
     * Stays true after a capture stops, because stop keeps its reason until the next start.
     */
    public boolean hasCapture() { return running || stop != null; }
    public int count() { return count; }
    public long measuredNanos() { return measured; }
    public long elapsedNanos() { return elapsed; }
    public Stop stopReason() { return stop; }

    /** Consecutive eligible render ends define one frame interval and restart after a break. */
    public void frame(long now, boolean eligible, boolean connected) {
        if (!running) return;
        elapsed = Math.max(0L, Math.min(WINDOW_NANOS, now - started));
        // Once the window has passed, this frame is not recorded; the capture ends as COMPLETE.
        if (now - started > WINDOW_NANOS) {
            stop(now, Stop.COMPLETE);
            return;
        }
        if (!connected) {
            stop(now, Stop.DISCONNECTED);
            return;
        }
        // An interval needs both this end and the previous one to be eligible. The first eligible
        // end after a break only sets the anchor.
        if (eligible && anchored) {
            long delta = now - lastFrame;
            // Non-positive intervals, such as repeated timestamps, are skipped and not counted.
            if (delta > 0L) {
                frames[count++] = delta;
                measured += delta;
                if (delta > 33_000_000L) over33++;
                if (delta > 50_000_000L) over50++;
                // Stopping right after the array fills keeps the next write from going past
                // CAPACITY.
                if (count == CAPACITY) {
                    stop(now, Stop.SAMPLE_LIMIT);
                    return;
                }
            }
        }
        anchored = eligible;
        lastFrame = now;
        // A frame landing exactly on the window edge is recorded first, and then the capture
        // completes.
        if (now - started == WINDOW_NANOS) stop(now, Stop.COMPLETE);
    }

    public void boundary(boolean eligible) {
        if (!eligible) anchored = false;
    }

    public void stop(long now, Stop reason) {
        if (!running) return;
        elapsed = Math.max(0L, Math.min(WINDOW_NANOS, now - started));
        // Any stop at or past the full window is recorded as COMPLETE, whatever reason was passed.
        stop = now - started >= WINDOW_NANOS ? Stop.COMPLETE : reason;
        running = false;
        anchored = false;
    }

    public Result result() {
        // Returns null while running or before any capture has stopped. copyOf trims the array to
        // the recorded samples.
        if (running || stop == null) return null;
        return new Result(Arrays.copyOf(frames, count), measured, elapsed, over33, over50, stop);
    }

    public static final class Result {
        private final long[] frames;
        private final long measured;
        private final long elapsed;
        private final int over33;
        private final int over50;
        private final Stop stop;
        private final double p95;
        private final double p99;
        private final double max;

        private Result(long[] frames, long measured, long elapsed, int over33, int over50, Stop stop) {
            this.frames = frames;
            this.measured = measured;
            this.elapsed = elapsed;
            this.over33 = over33;
            this.over50 = over50;
            this.stop = stop;
            // Sorting a clone keeps frames in capture order for frameNanos.
            long[] sorted = frames.clone();
            Arrays.sort(sorted);
            this.p95 = percentile(sorted, .95D);
            this.p99 = percentile(sorted, .99D);
            this.max = sorted.length == 0 ? 0D : sorted[sorted.length - 1] / 1_000_000D;
        }

        private static double percentile(long[] sorted, double p) {
            // Uses the nearest rank, ceil(p × n), counted from 1. With 10 samples, p99 gives
            // ceil(9.9) = 10, which is the largest sample.
            return sorted.length == 0 ? 0D : sorted[(int) Math.ceil(p * sorted.length) - 1] / 1_000_000D;
        }

        public int samples() { return frames.length; }
        public long frameNanos(int index) { return frames[index]; }
        public double activeSeconds() { return measured / 1_000_000_000D; }
        public double elapsedSeconds() { return elapsed / 1_000_000_000D; }
        /**
         * measured sums only the recorded intervals, so breaks are excluded. For example, 3,000
         * frames over 50 s measured gives 60 FPS.
         */
        public double meanFps() { return measured == 0L ? 0D : frames.length * 1_000_000_000D / measured; }
        public double p95Ms() { return p95; }
        public double p99Ms() { return p99; }
        public double maxMs() { return max; }
        public int over33() { return over33; }
        public int over50() { return over50; }
        public Stop stop() { return stop; }
        public boolean early() { return stop != Stop.COMPLETE; }
        /**
         * A result is provisional with under 5 s of measured frame time or fewer than 120 samples.
         */
        public boolean provisional() { return measured < 5_000_000_000L || frames.length < 120; }
    }
}
