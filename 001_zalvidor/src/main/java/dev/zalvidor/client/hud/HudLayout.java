/*
 * Places HUD items in screen corners without overlap, shrinking all of them together when they do
 * not fit. arrange places items in list order at a trial scale. Each item gets its corner, or else
 * the nearest free spot that find locates. Each placed rect then blocks the items after it, so
 * earlier items get first choice. Rect.overlaps requires a 2-pixel gap, and find's candidate
 * offsets add exactly that gap.
 */
package dev.zalvidor.client.hud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Deterministic placement of Interface-owned HUD elements. Every HUD module
 * renders every frame while enabled, but an arrangement is only replaced when
 * the screen dimensions, the enabled elements or their natural sizes change.
 * This keeps the layout stable and completely independent of whichever module
 * last measured itself.
 */
public final class HudLayout {

    public record Item(String id, int width, int height, boolean right, boolean bottom) {}

    public record Arrangement(Map<String, Rect> positions, float scale) {}

    private HudLayout() {
    }

    public static Arrangement arrange(List<Item> items, int screenWidth, int screenHeight, List<Rect> obstacles) {
        Arrangement last = null;
        // Sixteen scales are tried, from 1.0 down to 0.25 in steps of 0.05; the first scale at
        // which every item fits is returned.
        for (int step = 0; step <= 15; step++) {
            float scale = 1.0F - step * 0.05F;
            // Each attempt starts from a fresh copy of the caller's obstacles, plus a centre block
            // spanning 34–66% of the width and 18–78% of the height.
            List<Rect> occupied = new ArrayList<>(obstacles);
            // Keep the centre of the screen clear.
            occupied.add(new Rect(screenWidth * 34 / 100, screenHeight * 18 / 100,
                    screenWidth * 32 / 100, screenHeight * 60 / 100));
            Map<String, Rect> positions = new LinkedHashMap<>();
            boolean fits = true;
            for (Item item : items) {
                int w = Math.max(1, Math.round(item.width() * scale));
                int h = Math.max(1, Math.round(item.height() * scale));
                // A 50x20 item on a 400x240 screen with right and bottom set prefers (344, 214),
                // leaving a 6-pixel margin.
                Rect preferred = new Rect(item.right() ? screenWidth - w - 6 : 6,
                        item.bottom() ? screenHeight - h - 6 : 6, w, h);
                Rect placed = find(preferred, screenWidth, screenHeight, occupied);
                if (placed == null) {
                    fits = false;
                    break;
                }
                positions.put(item.id(), placed);
                occupied.add(placed);
            }
            // When no scale fits, the 0.25 attempt is returned holding only the items placed
            // before the failing one, so callers can find ids missing.
            last = new Arrangement(Map.copyOf(positions), scale);
            if (fits) return last;
        }
        return last;
    }

    public static boolean free(Rect rect, List<Rect> occupied) {
        for (int i = 0, n = occupied.size(); i < n; i++) {
            if (rect.overlaps(occupied.get(i))) return false;
        }
        return true;
    }

    /**
     * Avoids the soft list first, then only the hard list; if neither leaves room, the overlapping
     * preferred rect is returned.
     */
    public static Rect place(Rect preferred, int width, int height, List<Rect> occupied, List<Rect> hard) {
        Rect result = find(preferred, width, height, occupied);
        if (result == null) result = find(preferred, width, height, hard);
        return result != null ? result : preferred;
    }

    private static Rect find(Rect preferred, int width, int height, List<Rect> occupied) {
        if (preferred.x() >= 0 && preferred.y() >= 0
                && preferred.x() + preferred.width() <= width
                && preferred.y() + preferred.height() <= height && free(preferred, occupied)) {
            return preferred;
        }

        // Candidates are the preferred coordinate, both screen edges, and positions 2 pixels past
        // either side of each occupied rect. A rect at x=100 with width 50 yields x=152, and
        // overlaps tests 152 < 152, so that spot counts as free.
        List<Integer> ys = new ArrayList<>(List.of(preferred.y(), 0,
                Math.max(0, height - preferred.height())));
        List<Integer> xs = new ArrayList<>(List.of(preferred.x(), 0,
                Math.max(0, width - preferred.width())));
        for (Rect rect : occupied) {
            ys.add(rect.y() + rect.height() + 2);
            ys.add(rect.y() - preferred.height() - 2);
            xs.add(rect.x() + rect.width() + 2);
            xs.add(rect.x() - preferred.width() - 2);
        }

        // Horizontal distance is weighted above any vertical move, so a
        // candidate in the preferred column always wins over one that drifts
        // sideways.
        Rect best = null;
        long score = Long.MAX_VALUE;
        for (int x : xs) {
            if (x < 0 || x + preferred.width() > width) continue;
            for (int y : ys) {
                if (y < 0 || y + preferred.height() > height) continue;
                Rect candidate = new Rect(x, y, preferred.width(), preferred.height());
                // |dy| never exceeds height, so one pixel of sideways movement always costs more
                // than any vertical move. On a 240-high screen, dx=1 scores 241 while the largest
                // dy scores 240.
                long distance = Math.abs(y - preferred.y()) + (long) Math.abs(x - preferred.x()) * (height + 1);
                if (distance < score && free(candidate, occupied)) {
                    best = candidate;
                    score = distance;
                }
            }
            // xs begins with preferred.x, so a hit in that column ends the search; no later column
            // can score lower.
            if (x == preferred.x() && best != null) return best;
        }
        return best;
    }

    public record Rect(int x, int y, int width, int height) {
        public boolean overlaps(Rect other) {
            // Rects closer than 2 pixels on both axes count as overlapping; rects exactly 2 apart
            // do not.
            return x < other.x + other.width + 2 && x + width + 2 > other.x
                    && y < other.y + other.height + 2 && y + height + 2 > other.y;
        }
    }
}
