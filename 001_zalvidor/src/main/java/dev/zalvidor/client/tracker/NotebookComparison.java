/*
 * Compares two finished PerformanceNotebook snapshots and produces metric rows showing baseline,
 * current and a signed delta (current minus baseline), plus one warning. If either snapshot is
 * missing, it returns no rows and a prompt. summary renders the rows as a Markdown table and then
 * adds each capture's own summary.
 */
package dev.zalvidor.client.tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Pure baseline/current delta model; contains no optimisation scoring. */
public final class NotebookComparison {
    private NotebookComparison() {}

    public record Row(String label, String baseline, String current, String delta) {}
    public record Review(List<Row> rows, String warning) {}

    public static Review review(PerformanceNotebook.Snapshot baseline, PerformanceNotebook.Snapshot current) {
        if (baseline == null || current == null) {
            return new Review(List.of(), "Keep a baseline and finish another capture to compare.");
        }
        NotebookCapture.Result b = baseline.result();
        NotebookCapture.Result c = current.result();
        // Frame-based metrics need samples in both captures; otherwise they show N/A. Active
        // seconds are compared regardless.
        boolean sampled = b.samples() > 0 && c.samples() > 0;
        ArrayList<Row> rows = new ArrayList<>();
        rows.add(row("Mean FPS", b.meanFps(), c.meanFps(), sampled));
        rows.add(row("P95 frame time (ms)", b.p95Ms(), c.p95Ms(), sampled));
        rows.add(row("P99 frame time (ms)", b.p99Ms(), c.p99Ms(), sampled));
        rows.add(row("Max frame time (ms)", b.maxMs(), c.maxMs(), sampled));
        // Normalising per 1,000 samples makes captures with different sample counts comparable.
        // For example, 12 long frames in 4,000 samples gives 3.000.
        rows.add(row("Frames >33 ms / 1,000", rate(b.over33(), b.samples()), rate(c.over33(), c.samples()), sampled));
        rows.add(row("Frames >50 ms / 1,000", rate(b.over50(), b.samples()), rate(c.over50(), c.samples()), sampled));
        rows.add(row("Active seconds", b.activeSeconds(), c.activeSeconds(), true));
        // The sample delta is a whole number, formatted with a sign and no decimals.
        rows.add(new Row("Samples", Integer.toString(b.samples()), Integer.toString(c.samples()),
                signed(c.samples() - b.samples(), 0)));
        // Only the first matching warning is used, in this order: no samples, then provisional,
        // then stopped early, then the general note.
        String warning = !sampled ? "No eligible samples in one capture; FPS and frame-time deltas are unavailable."
                : b.provisional() || c.provisional() ? "Provisional comparison: one capture has less than 5 s active or 120 samples."
                : b.early() || c.early() ? "One capture stopped early. Repeat the same scene for a fair comparison."
                : "Repeat the same route and scene. These captures do not prove what caused a change.";
        // The settings note is appended to whichever warning was chosen.
        if (!baseline.settings().equals(current.settings())) {
            warning += " Start settings differ.";
        }
        return new Review(List.copyOf(rows), warning);
    }

    private static double rate(int count, int samples) {
        return samples == 0 ? 0D : count * 1_000D / samples;
    }

    private static Row row(String label, double baseline, double current, boolean sampled) {
        if (!sampled) return new Row(label, "N/A", "N/A", "N/A");
        return new Row(label, number(baseline), number(current), signed(current - baseline, 3));
    }

    private static String number(double value) {
        // Locale.ROOT keeps the decimal separator a period whatever the system locale.
        return String.format(Locale.ROOT, "%.3f", value);
    }

    private static String signed(double value, int places) {
        // Values smaller than half the last shown digit become exactly zero, so a tiny negative
        // prints as +0.000 rather than -0.000. For example, -0.0004 at 3 places becomes +0.000.
        if (Math.abs(value) < .5D * Math.pow(10D, -places)) value = 0D;
        String format = "%+." + places + "f";
        return String.format(Locale.ROOT, format, value);
    }

    public static String summary(PerformanceNotebook.Snapshot baseline, PerformanceNotebook.Snapshot current) {
        Review review = review(baseline, current);
        StringBuilder out = new StringBuilder("# Goon Client Performance Comparison\n\n");
        out.append(review.warning()).append("\n\n");
        out.append("Delta = current minus baseline. Higher FPS and lower frame times are usually preferable; no automatic winner is assigned.\n");
        out.append("Long-frame rates are per 1,000 retained frames, allowing different sample counts.\n\n");
        out.append("| Metric | Baseline | Current | Delta |\n| --- | ---: | ---: | ---: |\n");
        for (Row row : review.rows()) {
            out.append("| ").append(row.label()).append(" | ").append(row.baseline()).append(" | ")
                    .append(row.current()).append(" | ").append(row.delta()).append(" |\n");
        }
        if (baseline != null && current != null) {
            out.append("\n## Baseline capture\n\n").append(PerformanceNotebook.summary(baseline));
            out.append("\n## Current capture\n\n").append(PerformanceNotebook.summary(current));
        }
        return out.toString();
    }
}
