/*
 * Runs one named stopwatch on an injected nanosecond clock, capped at seven days. Time is the
 * banked elapsed plus, while running, the span since anchor. start, pauseOrResume, lap and reset
 * move it between not started, running and paused, each bumping revision. snapshot builds the
 * display state and caches it by revision and, while running, by tenth-of-a-second slice. report
 * formats the current snapshot and its laps as text.
 */
package dev.zalvidor.client.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.LongSupplier;

public final class StopwatchEngine {
    private final LongSupplier clock;

    /**
     * Seven days in nanoseconds, about 6.05e14, well inside long range.
     */
    private static final long MAX = 7L * 24 * 60 * 60 * 1_000_000_000L;

    public record Lap(int number, String label, long splitMillis, long totalMillis,
                      String split, String total) {
    }

    public record Snapshot(String name, boolean started, boolean running, long millis,
                           String display, List<Lap> laps) {
    }

    private String name = "Session";
    private boolean started, running;
    private long elapsed, anchor, lastLap, revision;
    private long cachedRevision = -1, cachedSlice;
    private List<Lap> laps = List.of();
    private Snapshot cache;

    public StopwatchEngine(LongSupplier clock) {
        this.clock = Objects.requireNonNull(clock);
    }

    /**
     * Strips the name and rejects it if empty, if longer than 32 UTF-16 chars, or if it holds any
     * control code point.
     */
    private static String label(String raw) {
        if (raw == null)
            throw new IllegalArgumentException("Enter a name.");
        String s = raw.strip();
        if (s.isEmpty() || s.length() > 32 || s.codePoints().anyMatch(Character::isISOControl))
            throw new IllegalArgumentException("Use 1–32 printable characters.");
        return s;
    }

    /**
     * A clock that goes backwards counts as zero, and the running part is clipped so the total
     * never passes MAX.
     */
    private long elapsed(long now) {
        return elapsed + (running
                ? Math.min(MAX - elapsed, Math.max(0L, now - anchor)) : 0L);
    }

    public void start(String name) {
        if (started)
            throw new IllegalArgumentException(
                    "Resume this stopwatch or Reset before starting a new run.");
        this.name = label(name);
        started = true;
        running = true;
        anchor = clock.getAsLong();
        revision++;
    }

    public void pauseOrResume() {
        if (!started)
            throw new IllegalArgumentException("Start a run first.");
        long now = clock.getAsLong();
        elapsed = elapsed(now);
        // Banks time before flipping; a resume is refused once MAX is reached, so the watch stays
        // paused.
        running = !running && elapsed < MAX;
        anchor = now;
        revision++;
    }

    public Lap lap(String name) {
        if (!running)
            throw new IllegalArgumentException("Resume the stopwatch before adding a lap.");
        if (laps.size() >= 32)
            throw new IllegalArgumentException(
                    "32 laps maximum. Copy the report, then Reset for a new run.");
        String title = label(name);
        long total = elapsed(clock.getAsLong());
        // lastLap is the total at the previous lap (0 after start or reset); a lap at 1,500,000 ns
        // after one at 800,000 ns is refused, and splits are truncated to whole milliseconds.
        if (total - lastLap < 1_000_000L)
            throw new IllegalArgumentException("Wait at least one millisecond between laps.");
        Lap lap = new Lap(laps.size() + 1, title, (total - lastLap) / 1_000_000L,
                total / 1_000_000L, format((total - lastLap) / 1_000_000L),
                format(total / 1_000_000L));
        var next = new ArrayList<>(laps);
        next.add(lap);
        laps = List.copyOf(next);
        lastLap = total;
        revision++;
        return lap;
    }

    public void reset() {
        name = "Session";
        running = false;
        started = false;
        // Bumping revision below makes the next snapshot rebuild instead of returning the old
        // cache.
        lastLap = anchor = elapsed = 0;
        laps = List.of();
        revision++;
    }

    public Snapshot snapshot() {
        // While paused, elapsed(now) ignores now, so the clock is not read.
        long now = running ? clock.getAsLong() : 0L;
        long total = elapsed(now);
        long slice = total / 100_000_000L;
        // Reaching MAX while running banks it and stops, and the revision bump forces a rebuild
        // that shows the watch paused.
        if (total == MAX && running) {
            elapsed = MAX;
            running = false;
            revision++;
        }
        // A paused snapshot stays cached until the next change; a running one is rebuilt at most
        // once per 100 ms slice.
        if (cache != null && cachedRevision == revision && (!running || cachedSlice == slice))
            return cache;
        cache = new Snapshot(name, started, running, total / 1_000_000L,
                format(total / 1_000_000L), laps);
        cachedRevision = revision;
        cachedSlice = slice;
        return cache;
    }

    public String report() {
        Snapshot snap = snapshot();
        var out = new StringBuilder("Goon Client stopwatch\n").append(snap.name())
                .append("\nReal elapsed time: ").append(snap.display())
                .append(snap.running() ? " (running)\n" : " (paused)\n")
                .append("Menus and focus loss count; manually paused time does not. Session-only.\n\n")
                .append("Lap | Name | Split | Total\n");
        for (var lap : snap.laps()) {
            out.append(lap.number()).append(" | ").append(lap.label()).append(" | ")
                    .append(lap.split()).append(" | ").append(lap.total()).append('\n');
        }
        return out.toString();
    }

    /**
     * Shows m:ss.t under an hour and h:mm:ss.t from an hour on: 65,432 ms gives "1:05.4" and
     * 3,725,400 ms gives "1:02:05.4".
     */
    public static String format(long millis) {
        if (millis < 0)
            throw new IllegalArgumentException("Negative elapsed time.");
        long seconds = millis / 1000;
        return (seconds >= 3600 ? seconds / 3600 + ":" + two(seconds / 60 % 60) : Long.toString(seconds / 60))
                + ":" + two(seconds % 60) + "." + (millis / 100 % 10);
    }

    private static String two(long n) {
        return n < 10 ? "0" + n : Long.toString(n);
    }
}
