/*
 * Runs up to eight countdown timers against an injected clock whose readings must be nanoseconds,
 * because each duration is seconds times SECOND. Each timer keeps the time it has already used
 * plus the clock reading at which its current running stretch began, and pauseOrResume folds that
 * stretch into the stored total. Every change bumps a revision counter. rows reuses its last list
 * while the revision and the quarter-second slice of the clock stay the same. tick marks running
 * timers whose time has run out and returns only those.
 */
package dev.zalvidor.client.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.LongSupplier;

/** Fixed-capacity countdown timers. */
public final class TimerEngine {
	private static final long SECOND = 1_000_000_000L;

	public record Row(String id, String name, int seconds, boolean paused, boolean finished, String display) {}

	private static final class Timer {
		String id, name;
		long duration, elapsed, start;
		boolean paused, finished;
	}

	private final LongSupplier clock;
	private final List<Timer> timers = new ArrayList<>();
	/**
	 * cachedRevision starts at -1 and cachedSlice at Long.MIN_VALUE, so the first rows call can
	 * never match the cache.
	 */
	private long revision, cachedRevision = -1, cachedSlice = Long.MIN_VALUE;
	private List<Row> cached = List.of();

	public TimerEngine(LongSupplier clock) { this.clock = clock; }
	public int size() { return timers.size(); }

	/** Seconds must be 1–86400; at most eight timers exist at once. */
	public String start(String label, int seconds) {
		String name = ToolStore.text(label, 32);
		if (seconds < 1 || seconds > 86400) throw new IllegalArgumentException("Use 1–86400 seconds.");
		if (timers.size() >= 8) throw new IllegalArgumentException("Eight timers maximum. Stop one or clear finished timers.");
		// seconds is widened to long before the multiply, so 86400 gives 86,400,000,000,000 ns
		// with no int overflow.
		Timer t = new Timer(); t.id = UUID.randomUUID() + ""; t.name = name; t.duration = seconds * SECOND;
		t.start = clock.getAsLong(); timers.add(t); revision++;
		return t.id;
	}

	private Timer find(String id) {
		return timers.stream().filter(t -> t.id.equals(id)).findFirst()
			.orElseThrow(() -> new IllegalArgumentException("Timer is no longer available."));
	}

	private long elapsed(Timer t, long now) {
		// The running stretch is clamped to what remains. For example, with duration 10 s, elapsed
		// 3 s, start at 100 s and now at 110 s, this gives 3 + min(7, 10) = 10 s, never more than
		// the duration.
		return t.elapsed + (t.paused || t.finished ? 0 : Math.min(t.duration - t.elapsed, Math.max(0, now - t.start)));
	}

	public void pauseOrResume(String id) {
		Timer t = find(id); if (t.finished) return; long now = clock.getAsLong(); t.elapsed = elapsed(t, now);
		// start is reset to now in both directions, so a resumed timer counts from the moment it
		// resumes and the paused gap is never added.
		t.paused = !t.paused; t.start = now;
		// A timer that runs out here is marked finished directly, so a later tick will not report
		// it.
		if (t.elapsed >= t.duration) { t.finished = true; t.paused = false; }
		revision++;
	}

	public void restart(String id) {
		Timer t = find(id); t.elapsed = 0; t.start = clock.getAsLong(); t.paused = t.finished = false; revision++;
	}

	public void stop(String id) { if (timers.removeIf(t -> t.id.equals(id))) revision++; }

	public void clearFinished() {
		if (timers.removeIf(t -> t.finished)) { revision++; if (timers.isEmpty()) cached = List.of(); }
	}

	public void clear() { if (!timers.isEmpty()) { timers.clear(); cached = List.of(); revision++; } }

	/** Returns only the timers that finished during this tick. */
	public List<Row> tick() {
		if (timers.isEmpty()) return List.of();
		long now = clock.getAsLong(); List<Row> done = null;
		for (Timer t : timers) if (!t.finished && !t.paused && elapsed(t, now) >= t.duration) {
			t.elapsed = t.duration; t.finished = true; revision++;
			if (done == null) done = new ArrayList<>();
			done.add(new Row(t.id, t.name, 0, false, true, "Done"));
		}
		return done == null ? List.of() : List.copyOf(done);
	}

	public List<Row> rows() {
		if (timers.isEmpty()) return List.of();
		// floorDiv groups clock readings into quarter-second slices, rounding down for negative
		// readings too. The cached list is therefore rebuilt at most four times a second unless a
		// change bumps the revision.
		long now = clock.getAsLong(), slice = Math.floorDiv(now, SECOND / 4);
		if (cachedRevision == revision && cachedSlice == slice) return cached;
		ArrayList<Row> out = new ArrayList<>(timers.size());
		for (Timer t : timers) {
			// Remaining time is rounded up: 1.2 s left shows 2, and 0 appears only when no time is
			// left at all.
			long left = Math.max(0, t.duration - elapsed(t, now)); int seconds = (int) ((left + SECOND - 1) / SECOND);
			out.add(new Row(t.id, t.name, seconds, t.paused, t.finished, t.finished ? "Done" : (t.paused ? "Paused " : "") + time(seconds)));
		}
		cached = List.copyOf(out); cachedRevision = revision; cachedSlice = slice; return cached;
	}

	public static String time(int seconds) {
		if (seconds < 0) throw new IllegalArgumentException();
		String tail = two(seconds % 60);
		// 3725 gives 1:02:05 and 65 gives 1:05; the leading field is never zero-padded.
		return seconds >= 3600 ? (seconds / 3600) + ":" + two(seconds / 60 % 60) + ":" + tail : (seconds / 60) + ":" + tail;
	}

	private static String two(int n) { return n < 10 ? "0" + n : Integer.toString(n); }
}
