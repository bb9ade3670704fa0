/*
 * Watches which sounds are requested during a one-minute window and holds per-sound volume
 * overrides. record counts requests per ID, keeping at most 128 IDs. adjust, restore and
 * resetLevels edit a map of up to 16 percentages, which gain reads without locking. rows merges
 * both into one list for display and caches it. Every change bumps revision, while gainRevision
 * moves only when overrides change. The injected clock is read in nanoseconds.
 */
package dev.zalvidor.client.tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.LongSupplier;

public final class SoundJournal {
    private final LongSupplier clock;
    private static final long SECOND = 1_000_000_000L;

    public record Row(String id, String source, long requests, boolean adjusted, int percent) {
    }

    private static final class Entry {
        String source;
        long requests;
        long order;
        Entry(String source, long order) { this.source = source; this.order = order; this.requests = 1; }
    }

    private final LinkedHashMap<String, Entry> events = new LinkedHashMap<>();
    /**
     * Each change replaces this with a new immutable map, and volatile lets gain read it from any
     * thread without the lock.
     */
    private volatile Map<String, Integer> gains = Map.of();
    /**
     * A cachedRevision of −1 marks the rows cache as invalid.
     */
    private long order, revision, gainRevision, started, cachedRevision = -1, cachedSlice;
    private boolean watching;
    private List<Row> cache = List.of();

    public SoundJournal(LongSupplier clock) {
        this.clock = Objects.requireNonNull(clock);
    }

    public synchronized void watch() {
        events.clear();
        watching = true;
        started = clock.getAsLong();
        revision++;
        cachedRevision = -1;
    }

    public synchronized void stop() {
        watching = false;
    }

    public synchronized boolean watching() {
        // The window closes lazily, on the first check 60 seconds or more after watch.
        if (watching && clock.getAsLong() - started >= 60 * SECOND)
            watching = false;
        return watching;
    }

    public synchronized void record(String id, String source) {
        if (!watching() || id == null || id.length() > 256 || source == null || source.length() > 32)
            return;
        Entry entry = events.get(id);
        if (entry == null) {
            // Evicts the first key in insertion order; updating an existing ID does not reorder
            // the map, so the earliest first-seen sound goes, even if it was heard recently.
            if (events.size() == 128)
                events.remove(events.keySet().iterator().next());
            events.put(id, new Entry(source, ++order));
        } else {
            // Saturates at Long.MAX_VALUE instead of wrapping negative.
            if (entry.requests < Long.MAX_VALUE)
                entry.requests++;
            entry.source = source;
            entry.order = ++order;
        }
        revision++;
    }

    public float gain(String id, float fallback) {
        Integer percent = gains.get(id);
        // 75 gives 0.75f; with no override the caller's fallback is returned.
        return percent == null ? fallback : percent * 0.01f;
    }

    public synchronized void adjust(String id, int percent) {
        // Only a sound seen since watch, or one already overridden, can be set, and a new override
        // needs one of the 16 slots.
        if (!events.containsKey(id) && !gains.containsKey(id))
            throw new IllegalArgumentException("Choose an observed sound first.");
        if (percent < 0 || percent > 100)
            throw new IllegalArgumentException("Volume must be 0–100%.");
        if (!gains.containsKey(id) && gains.size() >= 16)
            throw new IllegalArgumentException("Sixteen adjustments maximum. Restore one or Reset levels.");
        // Setting the same percentage again changes nothing and leaves the revisions as they are.
        if (Objects.equals(gains.get(id), percent)) return;
        LinkedHashMap<String, Integer> next = new LinkedHashMap<>(gains);
        next.put(id, percent);
        gains = Map.copyOf(next);
        revision++;
        gainRevision++;
        cachedRevision = -1;
    }

    public synchronized void restore(String id) {
        if (!gains.containsKey(id)) return;
        LinkedHashMap<String, Integer> next = new LinkedHashMap<>(gains);
        next.remove(id);
        gains = Map.copyOf(next);
        revision++;
        gainRevision++;
        cachedRevision = -1;
    }

    public synchronized void resetLevels() {
        if (gains.isEmpty()) return;
        gains = Map.of();
        revision++;
        gainRevision++;
        cachedRevision = -1;
    }

    public synchronized int adjustments() {
        return gains.size();
    }

    public synchronized long gainRevision() {
        return gainRevision;
    }

    public synchronized void clear() {
        watching = false;
        events.clear();
        // Bumps gainRevision only when overrides existed.
        resetLevels();
        cache = List.of();
        revision++;
    }

    public synchronized List<Row> rows() {
        // Quarter-second slices: a clock of 1.3 s is slice 5, and further calls within that slice
        // return the cached list even after new records, unless an override change set
        // cachedRevision to −1.
        long slice = Math.floorDiv(clock.getAsLong(), SECOND / 4);
        // Rebuild at most once per quarter second unless the cache was invalidated
        if (cachedRevision == revision || (cachedSlice == slice && cachedRevision >= 0))
            return cache;
        // Most recently requested first, by the order stamp; overrides for sounds not seen since
        // watch follow, sorted by ID, shown as "earlier" with zero requests.
        ArrayList<Map.Entry<String, Entry>> ordered = new ArrayList<>(events.entrySet());
        ordered.sort((a, b) -> Long.compare(b.getValue().order, a.getValue().order));
        ArrayList<Row> next = new ArrayList<>();
        for (var e : ordered) {
            Integer percent = gains.get(e.getKey());
            next.add(new Row(e.getKey(), e.getValue().source, e.getValue().requests,
                    percent != null, percent == null ? 100 : percent));
        }
        gains.entrySet().stream().filter(e -> !events.containsKey(e.getKey()))
                .sorted(Map.Entry.comparingByKey())
                .forEach(e -> next.add(new Row(e.getKey(), "earlier", 0, true, e.getValue())));
        cache = List.copyOf(next);
        cachedRevision = revision;
        cachedSlice = slice;
        return cache;
    }
}
