/*
 * Runs one shared, static frame-time capture for the client. start records the current video
 * settings, a memory sample and the connection, then starts the capture clock. beginFrame and
 * endFrame are then called around each rendered frame to pass timing and eligibility to the
 * capture until it stops on its own, is cancelled, or sees a different connection. After it stops,
 * snapshot freezes the result together with a review-time memory sample. That snapshot can be kept
 * as a baseline, rendered as a Markdown summary and a per-sample CSV, and written to the reports
 * folder.
 */
package dev.zalvidor.client.tracker;

import com.mojang.blaze3d.platform.Window;

import dev.zalvidor.client.util.MemoryStats;
import dev.zalvidor.client.utility.LocalFiles;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

public final class PerformanceNotebook {
   public record Settings(int renderDistance, int simulationDistance, int fpsCap, boolean vsync, int guiScale, int width, int height, String graphicsPreset) {}
   public record Snapshot(NotebookCapture.Result result, Settings settings, MemoryStats.Sample startMemory, MemoryStats.Sample reviewMemory) {}
   public record Export(Path csv, Path summary) {}

   /**
    * A single capture instance used by every method; start reuses it, so only one capture can
    * exist at a time.
    */
   private static final NotebookCapture capture = new NotebookCapture();
   /**
    * Holds the connection seen at start and is only compared by identity; a frame under any other
    * connection, including a new one after reconnecting, ends the capture as disconnected.
    */
   private static Object connection;
   private static Settings settings;
   private static MemoryStats.Sample startMemory;
   /**
    * Cached snapshot of the last stopped capture, so repeated snapshot calls return the same
    * review memory sample; start clears it.
    */
   private static Snapshot finished;
   /**
    * Survives new captures until clearBaseline, so a later run can be compared against it.
    */
   private static Snapshot baseline;

   public static final String INSUFFICIENT = "Provisional metrics: insufficient sample (need at least 5 s active and 120 samples).";
   public static final String CAVEATS = "Frame times are consecutive renderFrame start intervals, including pacing, CPU work and possible GPU waits; this is not GPU instrumentation or pure CPU render time. Menus, overlays/loading, unfocused, paused and no-world frames are excluded; intervals touching exclusions are dropped rather than bridged. The first eligible frame establishes an anchor. The 60-second window includes excluded time; an interval ending after its deadline is omitted. Active duration is the sum of retained intervals. Mean FPS = sample count / active seconds. P95/P99 use nearest-rank frame-time percentiles; they are not 1% low FPS. Counts use strict >33 ms and >50 ms thresholds. At most 240,000 samples are retained, then capture stops early without overwriting samples. Zero samples have no FPS or percentile estimate. Settings are a start snapshot, not a controlled benchmark. Memory uses MemoryStats and may be cached up to 0.5 s; review memory can be later than capture completion, and process resident RAM is separate from Java heap and may be unavailable. No accounts, server identities, paths, coordinates or logs are included. Nothing is uploaded.";

   /**
    * A new capture needs a loaded world, a player and a live connection, and must not overlap one
    * already running.
    */
   public static boolean canStart(Minecraft mc) {
      return mc != null && mc.level != null && mc.player != null && mc.getConnection() != null && !capture.running();
   }

   public static boolean start(Minecraft mc) {
      if (!canStart(mc)) return false;
      final Options options = mc.options;  final Window window = mc.getWindow();
      settings = new Settings(options.renderDistance().get(), options.simulationDistance().get(), options.framerateLimit().get(), options.enableVsync().get(), options.guiScale().get(), window.getWidth(), window.getHeight(), options.graphicsPreset().get().name());
      startMemory = MemoryStats.sample();
      // Dropping the cached snapshot makes the next snapshot call build from this run instead of
      // returning the previous one.
      finished = null;
      connection = mc.getConnection();
      capture.start(System.nanoTime());
      return true;
   }

   public static boolean running() { return capture.running(); }
   public static int samples() { return capture.count(); }
   /**
    * Converts nanoseconds to seconds, e.g. 2_500_000_000 ns gives 2.5.
    */
   public static double activeSeconds() { return capture.measuredNanos() / 1_000_000_000D; }
   public static double elapsedSeconds() { return capture.elapsedNanos() / 1_000_000_000D; }

   /**
    * A frame counts only with a world and player present, no screen or overlay open, the window
    * focused and the game not paused.
    */
   private static boolean eligible(Minecraft mc) {
      return mc.level != null && mc.player != null && mc.gui.screen() == null && mc.gui.overlay() == null && mc.isWindowActive() && !mc.isPaused();
   }

   public static void beginFrame(Minecraft mc) {
      if (!capture.running()) return;
      // Passes whether this frame qualifies and whether the connection is still the one from
      // start; if the capture stops inside frame, the stored connection is released.
      capture.frame(System.nanoTime(), eligible(mc), mc.getConnection() != null && mc.getConnection() == connection);
      if (!capture.running()) connection = null;
   }

   public static void endFrame(Minecraft mc) {
      if (!capture.running()) return;
      // Rechecks the connection at the end of the frame, so a disconnect or reconnect during
      // rendering stops the capture as DISCONNECTED.
      if (mc.getConnection() != null && mc.getConnection() == connection) capture.boundary(eligible(mc));
      else { capture.stop(System.nanoTime(), NotebookCapture.Stop.DISCONNECTED); connection = null; }
   }

   /**
    * Sends the same ineligible boundary that endFrame sends for a frame failing eligible, for
    * callers that know a boundary should not count.
    */
   public static void invalidateBoundary() { if (capture.running()) capture.boundary(false); }
   public static void cancel() { capture.stop(System.nanoTime(), NotebookCapture.Stop.CANCELLED); connection = null; }

   /**
    * Returns null while running or when nothing was captured. The first call after stopping
    * samples review memory, so that reading reflects when the result was first requested rather
    * than when capture ended.
    */
   public static Snapshot snapshot() {
      if (capture.running() || !capture.hasCapture()) return null;
      if (finished == null) finished = new Snapshot(capture.result(), settings, startMemory, MemoryStats.sample());
      return finished;
   }

   /**
    * Only a stopped capture with at least one sample becomes the baseline; otherwise it returns
    * false and leaves any earlier baseline in place.
    */
   public static boolean keepBaseline() { final var result = snapshot(); if (result == null || result.result().samples() == 0) return false; baseline = result; return true; }
   public static Snapshot baseline() { return baseline; }
   public static void clearBaseline() { baseline = null; }

   public static Path exportComparison(Snapshot a, Snapshot b, Path folder) throws IOException {
      if (a == null || b == null) throw new IOException("Keep a baseline and finish a capture first");
      // The epoch-millisecond timestamp plus a random UUID keep two exports in the same
      // millisecond from sharing a name.
      final var file = folder.resolve("performance-comparison-" + Instant.now().toEpochMilli() + "-" + UUID.randomUUID() + ".md");
      LocalFiles.write(file, NotebookComparison.summary(a, b));
      return file;
   }

   public static Path folder() { return Minecraft.getInstance().gameDirectory.toPath().resolve("zalvidor/reports"); }

   /**
    * The switch expression has no default, so a new stop reason will not compile until it gets a
    * label here.
    */
   public static String stopLabel(NotebookCapture.Result r) {
      return switch (r.stop()) { case COMPLETE -> "60-second window finished"; case CANCELLED -> "Stopped early: cancelled"; case DISCONNECTED -> "Stopped early: disconnected"; case SAMPLE_LIMIT -> "Stopped early: sample capacity reached"; };
   }

   /**
    * Locale.ROOT keeps the decimal separator a dot whatever the user's locale, so CSV commas stay
    * unambiguous; e.g. 16.66666 becomes "16.667".
    */
   public static String number(double n) { return String.format(Locale.ROOT, "%.3f", n); }
   /**
    * Negative byte counts mean the reading was unavailable; e.g. 1_572_864 bytes becomes "1.500
    * MiB".
    */
   public static String memory(long bytes) { return bytes < 0 ? "unavailable" : number(bytes / (1024.0 * 1024.0)) + " MiB"; }

   /**
    * With zero samples, FPS and percentiles print "unavailable" rather than numbers, while the
    * over-threshold counts still print.
    */
   public static String summary(Snapshot s) {
      final var r = s.result();  final var o = s.settings();
      return "# Goon Client Performance Notebook\n\n"
         + stopLabel(r) + (r.provisional() ? "\n\n" + INSUFFICIENT : "") + "\n\n"
         + "Window elapsed: " + number(r.elapsedSeconds()) + " s (target 60 s wall time)\n"
         + "Active measured duration: " + number(r.activeSeconds()) + " s\n"
         + "Samples: " + r.samples() + "\n"
         + "Mean FPS: " + (r.samples() == 0 ? "unavailable" : number(r.meanFps())) + "\n"
         + "P95 / P99 / max frame ms: " + (r.samples() == 0 ? "unavailable" : number(r.p95Ms()) + " / " + number(r.p99Ms()) + " / " + number(r.maxMs())) + "\n"
         + "Frames strictly >33 ms / >50 ms: " + r.over33() + " / " + r.over50() + "\n\n"
         + "Settings at start only (may change during capture): render distance " + o.renderDistance() + ", simulation distance " + o.simulationDistance() + ", FPS cap " + o.fpsCap() + ", VSync " + o.vsync() + ", GUI scale option " + o.guiScale() + ", window pixels " + o.width() + " x " + o.height() + ", graphics preset " + o.graphicsPreset() + "\n\n"
         + "Memory at start: heap " + memory(s.startMemory().heapUsed()) + " / " + memory(s.startMemory().heapLimit()) + "; process resident RAM " + memory(s.startMemory().processBytes()) + "\n"
         + "Memory when result first reviewed: heap " + memory(s.reviewMemory().heapUsed()) + " / " + memory(s.reviewMemory().heapLimit()) + "; process resident RAM " + memory(s.reviewMemory().processBytes()) + "\n\n"
         + CAVEATS + "\n";
   }

   public static String csv(Snapshot s) {
      // Rows end in CRLF, and active holds the running sum of retained frame times for the second
      // column.
      final var r = s.result();  final var out = new StringBuilder("sample,active_elapsed_seconds,frame_ms\r\n");  long active = 0;
      for (int i = 0; i < r.samples(); i++) {
         // Accumulates before appending, so frames of 16 ms and 17 ms give the rows
         // "1,0.016,16.000" and "2,0.033,17.000".
         final long n = r.frameNanos(i); active += n;
         out.append(i + 1).append(',').append(number(active / 1_000_000_000D)).append(',').append(number(n / 1_000_000D)).append("\r\n");
      }
      return out.toString();
   }

   public static Export export(Snapshot s, Path folder) throws IOException {
      if (s == null) throw new IOException("No finished capture");
      // Both files share one base name so the CSV and summary of an export can be matched.
      final var base = "performance-" + Instant.now().toEpochMilli() + "-" + UUID.randomUUID();
      final var csv = folder.resolve(base + ".csv");  final var summary = folder.resolve(base + ".md");
      try {
         LocalFiles.write(csv, csv(s));
         LocalFiles.write(summary, summary(s));
         return new Export(csv, summary);
      } catch (IOException e) {
         // After a failure, whichever file was already written is removed so no half pair remains;
         // a deletion error is attached to the original exception as suppressed.
         try { Files.deleteIfExists(csv); Files.deleteIfExists(summary); } catch (IOException cleanup) { e.addSuppressed(cleanup); }
         throw e;
      }
   }

   private PerformanceNotebook() {}
}
