/*
 * Builds snapshots of the loot tracker's session and writes them as a paired CSV and Markdown
 * report, or as a short text for sharing. onJoin marks a session active and records the world
 * name. While a session is active, snapshot() builds a live snapshot from LootTracker; onLeave
 * freezes a final one into last, which snapshot() returns afterwards. All state is static and
 * shared by these calls. export names both files from the capture time plus a random suffix, and
 * deletes both if either write fails.
 */
package dev.zalvidor.client.tracker;

import dev.zalvidor.client.utility.LocalFiles;
import dev.zalvidor.client.utility.WorldScope;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;

/** Exportable snapshots for the local farming tracker. */
public final class FarmReports {
    /**
     * One item line of a report: registry id, display name cleaned to at most 96 characters, count
     * picked up, and hourly rate from rate().
     */
    public record ItemRow(String id, String name, long count, long perHour) {}

    /**
     * Times are epoch milliseconds, except elapsedMs. rateBasisMs is elapsedMs raised to at least
     * 60,000. finished is true only for the snapshot frozen by onLeave.
     */
    public record Snapshot(String world, long startedAt, long capturedAt, long elapsedMs,
            long rateBasisMs, int xp, int kills, long total, List<ItemRow> items, boolean finished) {
    }

    /** Paired CSV + Markdown files with an identical generated basename. */
    public record Export(Path csv, Path summary) {}

    /**
     * True from onJoin until onLeave; it decides whether snapshot() builds a live view or returns
     * the stored one.
     */
    private static boolean active;
    private static String world = "World";
    /**
     * Stays null until a session has been left once, so snapshot() returns null before the first
     * join.
     */
    private static Snapshot last;

    private FarmReports() {}

    public static void onJoin(Minecraft mc) {
        active = true;
        WorldScope scope = WorldScope.current(mc);
        world = scope == null ? "World" : scope.name();
    }

    public static void onLeave() {
        // The guard stops a second leave from replacing the finished snapshot with one taken
        // outside a session.
        if (active) {
            last = current(true);
            active = false;
        }
    }

    public static Snapshot snapshot() {
        return active ? current(false) : last;
    }

    private static Snapshot current(boolean finished) {
        long elapsed = LootTracker.elapsedMs();
        // The 60 s floor keeps short sessions from inflating rates. With 30 s elapsed and 10
        // items, the rate is 10 × 3,600,000 / 60,000 = 600/h, not 1,200.
        long basis = Math.max(60_000L, elapsed);
        ArrayList<ItemRow> rows = new ArrayList<>();
        long total = 0L;
        // rows(false) returns every item, sorted by count from highest to lowest, so reports keep
        // that order.
        for (LootTracker.Row row : LootTracker.rows(false)) {
            total += row.count();
            rows.add(new ItemRow(
                    BuiltInRegistries.ITEM.getKey(row.icon().getItem()).toString(),
                    WorldScope.clean(row.icon().getHoverName().getString(), 96),
                    row.count(), rate(row.count(), basis)));
        }
        return new Snapshot(world, LootTracker.startedEpochMs(), System.currentTimeMillis(),
                elapsed, basis, LootTracker.xpGained(), LootTracker.kills(), total, List.copyOf(rows), finished);
    }

    /**
     * Negative counts become 0, and the result is rounded rather than truncated. For example, 7
     * items over 90,000 ms gives 7 × 3,600,000 / 90,000 = 280.
     */
    public static long rate(long count, long basisMs) {
        return Math.round(Math.max(0L, count) * 3_600_000D / Math.max(60_000L, basisMs));
    }

    public static Path folder() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("zalvidor").resolve("reports");
    }

    public static Export export(Snapshot s) throws IOException {
        if (s == null) throw new IOException("Join a world to start a session first.");
        // The stamp uses the system's local time zone, while the file contents use UTC instants.
        String stamp = Instant.ofEpochMilli(s.capturedAt()).atZone(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss"));
        // Eight characters of a random UUID keep two exports captured in the same second from
        // sharing a basename.
        String base = "farm-" + stamp + "-" + UUID.randomUUID().toString().substring(0, 8);
        Path csv = folder().resolve(base + ".csv");
        Path md = folder().resolve(base + ".md");
        try {
            // The byte-order mark lets spreadsheet programs detect the file as UTF-8.
            LocalFiles.write(csv, "\uFEFF" + csv(s));
            LocalFiles.write(md, markdown(s));
            return new Export(csv, md);
        } catch (IOException e) {
            // Removes whichever file was written, so a failed export never leaves an unpaired
            // report; the original exception is then rethrown.
            Files.deleteIfExists(csv);
            Files.deleteIfExists(md);
            throw e;
        }
    }

    /**
     * Turns line breaks into spaces and doubles quotes inside a quoted field. If the first
     * non-blank character is =, +, - or @, it adds a leading apostrophe so spreadsheets read the
     * field as text, not a formula. For example, -5 becomes "'-5".
     */
    private static String cell(String text) {
        String safe = text.replace('\r', ' ').replace('\n', ' ');
        String leading = safe.stripLeading();
        if (!leading.isEmpty() && "=+-@".indexOf(leading.charAt(0)) >= 0) safe = "'" + safe;
        return "\"" + safe.replace("\"", "\"\"") + "\"";
    }

    public static String csv(Snapshot s) {
        // The ten header columns match the field order written by csvRow, and rows end with CRLF.
        StringBuilder out = new StringBuilder("kind,id,name,count,per_hour,elapsed_seconds,rate_basis_seconds,world,started_utc,captured_utc\r\n");
        for (ItemRow i : s.items()) {
            csvRow(out, s, "item", i.id(), i.name(), i.count(), i.perHour());
        }
        // Summary rows reuse the count and per_hour columns, with rates recomputed against the
        // snapshot's rateBasisMs.
        csvRow(out, s, "summary", "xp", "Observed XP gained", s.xp(), rate(s.xp(), s.rateBasisMs()));
        csvRow(out, s, "summary", "kills", "Locally credited kills", s.kills(), rate(s.kills(), s.rateBasisMs()));
        csvRow(out, s, "summary", "total_items", "Items picked up", s.total(), rate(s.total(), s.rateBasisMs()));
        return out.toString();
    }

    private static void csvRow(StringBuilder out, Snapshot s, String kind, String id, String name,
                               long count, long rate) {
        // Durations are written as decimal seconds. Instant.toString gives ISO-8601 UTC text, such
        // as the start and capture times.
        out.append(cell(kind)).append(',').append(cell(id)).append(',')
                .append(cell(name)).append(',').append(count)
                .append(',').append(rate)
                .append(',').append(s.elapsedMs() / 1000.0)
                .append(',').append(s.rateBasisMs() / 1000.0)
                .append(',').append(cell(s.world()))
                .append(',').append(cell(Instant.ofEpochMilli(s.startedAt()).toString()))
                .append(',').append(cell(Instant.ofEpochMilli(s.capturedAt()).toString()))
                .append("\r\n");
    }

    private static String md(String text) {
        // Backslashes are escaped first so the backslashes added for the other characters are not
        // doubled. Pipes become slashes so names cannot split a table cell.
        return text.replace("\\", "\\\\").replace("*", "\\*").replace("_", "\\_")
                .replace("[", "\\[").replace("]", "\\]").replace("`", "\\`")
                .replace('|', '/').replace('\n', ' ').replace('\r', ' ');
    }

    public static String markdown(Snapshot s) {
        // The fixed text is followed by one table row per item, in the snapshot's order.
        StringBuilder out = new StringBuilder("# Goon Client farm report\n\n");
        out.append("World: ").append(md(s.world())).append("\n\n");
        out.append("Session: ").append(SessionStats.formatDuration(s.elapsedMs()))
                .append(s.finished() ? " (ended)" : " (snapshot)").append("\n\n");
        out.append("Captured: ").append(Instant.ofEpochMilli(s.capturedAt())).append("\n\n");
        out.append("Items picked up: ").append(s.total()).append("\n\n");
        out.append("Observed XP gained: ").append(s.xp()).append(" · ")
                .append(rate(s.xp(), s.rateBasisMs())).append(" XP/hour\n\n");
        out.append("Locally credited kills: ").append(s.kills()).append(" · ")
                .append(rate(s.kills(), s.rateBasisMs())).append(" /hour\n\n");
        out.append("| Item | Item ID | Picked up | Per hour |\n| --- | --- | ---: | ---: |\n");
        for (ItemRow i : s.items()) {
            out.append("| ").append(md(i.name())).append(" | ").append(md(i.id()))
                    .append(" | ").append(i.count()).append(" | ").append(i.perHour()).append(" |\n");
        }
        out.append("\nRates use at least 60 seconds, matching the Loot Tracker. Session time includes menus/pauses. ");
        out.append("Counts are local pickups, not items left on the ground. ");
        out.append("XP is observed positive XP changes; kills use local hit/death credit, not server-wide totals.\n");
        return out.toString();
    }

    /**
     * Returns a message instead of failing when no snapshot exists. It lists at most the first 10
     * items.
     */
    public static String share(Snapshot s) {
        if (s == null) return "No farm session yet.";
        StringBuilder out = new StringBuilder();
        out.append("Goon Client farm session · ").append(md(s.world())).append('\n');
        out.append(SessionStats.formatDuration(s.elapsedMs())).append(" · ").append(s.total()).append(" items picked up · ")
                .append(s.xp()).append(" XP\n");
        out.append(rate(s.xp(), s.rateBasisMs())).append(" XP/hour · ").append(s.kills()).append(" credited kills\n");
        List<ItemRow> top = s.items().stream().limit(10).toList();
        for (ItemRow i : top) {
            String line = "• " + md(i.name()) + ": " + i.count() + " (" + i.perHour() + "/hour)\n";
            // Once adding the next line would push the text past 1,850 characters, a pointer to
            // the exported report replaces the remaining items.
            if (out.length() + line.length() > 1850) {
                out.append("More items in the exported report.\n");
                break;
            }
            out.append(line);
        }
        out.append("Local pickups; rates use at least 60 seconds.");
        return out.toString();
    }
}
