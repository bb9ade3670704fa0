/*
 * Checks ClickGuiScreen's card clicks, wheel scrolling and thumb dragging. It reaches the screen's
 * private fields and methods through reflection and feeds it made-up mouse and key events. Canvas
 * points are mapped to window pixels through the screen's scale, zoom and rise, so clicks land
 * where the last frame's hit areas are. Most steps need a drawn frame with the grid in front,
 * while all() only resets the view. bottom and middle store their goal in expected, and verify
 * later compares both the scroll target and the shown scroll against it.
 */
package dev.zalvidor.client.dev;

import dev.zalvidor.Goon;
import dev.zalvidor.client.gui.ClickGuiScreen;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.ModuleManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

/**
 * ClickGUI card and scrolling checks for the dev tours. Each step drives the open screen through
 * its own input handlers, which walk the hit list of the last frame, and throws
 * IllegalStateException with what failed. Steps that scroll record where they went; verify, a few
 * ticks later, checks that the list settled there.
 */
public final class ClickGuiChecks {
    /** Card geometry, mirroring ClickGuiScreen. */
    private static final float CARD_H = 90f, CARD_STEP = 98f;
    /** Where the last bottom or middle step sent the list, as a fraction of its scroll range. */
    private static float expected;

    private ClickGuiChecks() {}

    /**
     * Shows every module: the All tab, any state and no search, with both lists back at the top.
     * Needs no frame, so it also works before the screen is opened.
     */
    public static void all(ClickGuiScreen menu) {
        set(menu, "selected", null);
        // The filter value is found by name among the constants of the field's own enum type, so
        // this class never names that enum. orElseThrow fails if no constant is called ALL.
        Field filter = field("filter");
        set(menu, "filter", Arrays.stream(filter.getType().getEnumConstants())
                .filter(constant -> ((Enum<?>) constant).name().equals("ALL")).findFirst().orElseThrow());
        set(menu, "search", "");
        // changeView runs only after all three fields are set, and visibleModules is read after
        // it. The count must then equal every registered module.
        call(menu, "changeView");
        int shown = ((List<?>) call(menu, "visibleModules")).size();
        require(shown == ModuleManager.all().size(), "All tab shows " + shown + " of " + ModuleManager.all().size() + " modules");
    }

    /** A click on the first card's OPTIONS strip opens its settings, and Escape leads back to the grid. */
    public static void cardOptions(ClickGuiScreen menu) {
        Module first = firstCard(menu);
        float[] card = card(menu, 0);
        // The strip runs from 27 to 14 units above the card's bottom; the cog sits in its last 22.
        click(menu, card[0] + (card[2] - 22f) / 2f, card[1] + CARD_H - 20.5f);
        require(get(menu, "settingsFor") == first, "OPTIONS didn't open the settings of " + first.id());
        // Sends the key press this check treats as Escape, then expects settingsFor to be null
        // again.
        menu.keyPressed(new KeyEvent(41, 0, 0));
        require(get(menu, "settingsFor") == null, "Escape didn't leave the settings of " + first.id());
        Goon.LOGGER.info("CLICKGUI CHECKS: card options opened and closed {}", first.id());
    }

    /** A click on the first card's body toggles the module; it is then switched back. */
    public static void cardToggle(ClickGuiScreen menu) {
        Module first = firstCard(menu);
        boolean before = first.isEnabled();
        float[] card = card(menu, 0);
        // Below the name, above the OPTIONS strip and clear of the favourite heart.
        click(menu, card[0] + card[2] / 2f, card[1] + 40f);
        require(first.isEnabled() != before, "Card click didn't toggle " + first.id());
        require(get(menu, "settingsFor") == null, "Card click opened settings of " + first.id());
        // The toggle is judged against the state read before the click, and setEnabled puts that
        // state back so the check leaves the module as it found it.
        first.setEnabled(before);
        Goon.LOGGER.info("CLICKGUI CHECKS: card click toggled {}", first.id());
    }

    /** One big wheel turn over the shown list (the grid, or the open settings page) reaches its end. */
    public static void bottom(ClickGuiScreen menu) {
        boolean page = get(menu, "settingsFor") != null;
        if (page) {
            // renderedView must be near 1, the opposite of requireGrid's near-0 test, so the page
            // is fully in front before the wheel turns over it.
            require((float) get(menu, "renderedView") >= 0.999f, "Settings page isn't shown yet");
            require((float) call(menu, "maxScroll") > 0, "Settings page has nothing to scroll");
            // The wheel turns at the centre of the content area cl..cr by ctop..cbot, so it lands
            // over the page rather than the grid.
            scroll(menu, (num(menu, "cl") + num(menu, "cr")) / 2f, (num(menu, "ctop") + num(menu, "cbot")) / 2f);
        } else {
            requireGrid(menu);
            require(num(menu, "gridMax") > 0, "Module grid has nothing to scroll");
            scroll(menu, (num(menu, "gl") + num(menu, "gr")) / 2f, (num(menu, "gt") + num(menu, "gb")) / 2f);
        }
        // The -1000 wheel amount in scroll is far more than any range, so the target has to end at
        // the range's end, within half a unit. expected records 1 for verify.
        expected = 1f;
        require(Math.abs(target(menu) - range(menu)) < 0.5f, "Wheel stopped at " + target(menu) + " of " + range(menu));
    }

    /** Dragging the grid's scrollbar thumb to the middle of its track scrolls half way. */
    public static void middle(ClickGuiScreen menu) {
        requireGrid(menu);
        // Dropping the thumb's centre at the track's middle leaves its top at (viewport − thumb) /
        // 2, half its travel, so the grid should scroll max / 2.
        dragThumb(menu, num(menu, "gt") + (num(menu, "gb") - num(menu, "gt")) / 2f);
        expected = 0.5f;
        require(Math.abs(target(menu) - range(menu) / 2f) < 0.5f, "Thumb drag stopped at " + target(menu) + " of " + range(menu));
    }

    /** Dragging the thumb above the track returns the grid to the top at once. */
    public static void dragTop(ClickGuiScreen menu) {
        requireGrid(menu);
        // 40 units above the track is past its top, so the target must come out exactly 0, and the
        // release must have ended the drag.
        dragThumb(menu, num(menu, "gt") - 40f);
        require(num(menu, "gridTarget") == 0f, "Thumb drag didn't reach the top: " + num(menu, "gridTarget"));
        require(!(boolean) get(menu, "gridDragging"), "Release left the thumb dragging");
        Goon.LOGGER.info("CLICKGUI CHECKS: thumb dragged back to the top");
    }

    /** The list the last step scrolled has settled where it was sent, within its range. */
    public static void verify(ClickGuiScreen menu) {
        boolean page = get(menu, "settingsFor") != null;
        // shown is the scroll value being drawn and target its goal. Both must agree with expected
        // × max within half a unit, e.g. 0.5 × 600 = 300 after middle, and shown must stay inside
        // 0..max.
        float target = target(menu), shown = num(menu, page ? "scroll" : "gridScroll"), max = range(menu);
        require(Math.abs(target - expected * max) < 0.5f, "Scroll target " + target + " isn't " + expected + " of " + max);
        require(Math.abs(shown - target) < 0.5f, "Scrolling didn't settle: " + shown + " vs " + target);
        require(shown >= 0 && shown <= max, "Scroll " + shown + " outside 0.." + max);
        Goon.LOGGER.info("CLICKGUI CHECKS: {} settled at {} of {}", page ? "settings page" : "module grid", shown, max);
    }

    /**
     * Reads the scroll goal of whichever list is in front: scrollTarget for an open settings page,
     * gridTarget for the grid.
     */
    private static float target(ClickGuiScreen menu) {
        return num(menu, get(menu, "settingsFor") != null ? "scrollTarget" : "gridTarget");
    }

    /**
     * The scroll range of the list in front: the private maxScroll method for the settings page,
     * or the gridMax field for the grid.
     */
    private static float range(ClickGuiScreen menu) {
        return get(menu, "settingsFor") != null ? (float) call(menu, "maxScroll") : num(menu, "gridMax");
    }

    /** The grid must be in front and drawn, or the cards have no hit areas. */
    private static void requireGrid(ClickGuiScreen menu) {
        // renderedView below 0.001 with no settings open means the grid is fully in front. An
        // empty hits list means no frame has been drawn to click against.
        require(get(menu, "settingsFor") == null && (float) get(menu, "renderedView") < 0.001f, "Module grid isn't in front");
        require(!((List<?>) get(menu, "hits")).isEmpty(), "ClickGUI has drawn no hit areas yet");
    }

    private static Module firstCard(ClickGuiScreen menu) {
        requireGrid(menu);
        // card() subtracts gridScroll, but the first card is only sure to be in view when the grid
        // is unscrolled.
        require(num(menu, "gridScroll") == 0f, "Module grid isn't at the top");
        List<?> shown = (List<?>) call(menu, "visibleModules");
        require(!shown.isEmpty(), "No module cards shown");
        // The module returned is the first of visibleModules, the one card(menu, 0) positions.
        return (Module) shown.getFirst();
    }

    /** {x, y, width} of card i in canvas units, as drawWorkspace lays it out. */
    private static float[] card(ClickGuiScreen menu, int i) {
        int cols = (int) call(menu, "columns");
        // Columns share gl..gr less 5 units and the 8-unit gaps, e.g. 413 wide with 4 columns
        // gives (413 − 5 − 24) / 4 = 96 per card. Card i sits in column i % cols and row i / cols.
        // Rows are CARD_STEP (90 high plus 8) apart and shifted up by gridScroll.
        float gl = num(menu, "gl"), width = (num(menu, "gr") - gl - 5 - 8 * (cols - 1)) / cols;
        return new float[]{gl + (i % cols) * (width + 8), num(menu, "gt") + (i / cols) * CARD_STEP - num(menu, "gridScroll"), width};
    }

    /** Grabs the thumb at its centre, drags it to y, and lets go. */
    private static void dragThumb(ClickGuiScreen menu, float y) {
        float top = num(menu, "gt"), viewport = num(menu, "gb") - top, max = num(menu, "gridMax");
        require(max > 0, "Module grid has nothing to scroll");
        // The thumb's length is the viewport's share of all content, viewport² / (max + viewport),
        // kept between 18 and the viewport. A 200-unit viewport over 600 of range gives 40000 /
        // 800 = 50. thumbY then maps gridScroll over the 150 units the thumb can travel.
        float thumb = Math.min(viewport, Math.max(18, viewport * viewport / (max + viewport)));
        float thumbY = top + (viewport - thumb) * num(menu, "gridScroll") / max;
        // x is 1.7 units inside the grid's right edge. A click there must set gridDragging, or the
        // grab missed.
        float x = num(menu, "gr") - 1.7f;
        click(menu, x, thumbY + thumb / 2f);
        require((boolean) get(menu, "gridDragging"), "Scrollbar thumb wasn't grabbed");
        // One event serves both the drag and the release, so both happen at the target y, with
        // zero deltas.
        MouseButtonEvent drop = event(menu, x, y);
        menu.mouseDragged(drop, 0, 0);
        menu.mouseReleased(drop);
    }

    private static void click(ClickGuiScreen menu, float x, float y) {
        menu.mouseClicked(event(menu, x, y), false);
    }

    private static void scroll(ClickGuiScreen menu, float x, float y) {
        MouseButtonEvent at = event(menu, x, y);
        // Only the event's mapped coordinates are used. The vertical amount of -1000 is one very
        // large downward turn, and the horizontal amount is 0.
        menu.mouseScrolled(at.x(), at.y(), 0, -1000);
    }

    /** A left-button event at a canvas point, mapped back through the screen's scale, zoom and rise. */
    private static MouseButtonEvent event(ClickGuiScreen menu, float x, float y) {
        // Zoom scales about the canvas centre and rise shifts the vertical. With vw 400, zoom 0.9
        // and x 100, the result is 200 + (−100 × 0.9) = 110, and s of 2 makes that 220 window
        // pixels.
        float s = num(menu, "s"), vw = num(menu, "vw"), vh = num(menu, "vh");
        float zoom = num(menu, "renderScale"), rise = num(menu, "renderRise");
        return new MouseButtonEvent(s * (vw / 2f + (x - vw / 2f) * zoom), s * (vh / 2f + rise + (y - vh / 2f) * zoom),
                new MouseButtonInfo(1, 0));
    }

    private static Field field(String name) {
        try {
            // getDeclaredField sees only fields declared on ClickGuiScreen itself, not inherited
            // ones. setAccessible opens private fields and is repeated on every lookup.
            Field f = ClickGuiScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException("ClickGuiScreen has no field " + name, e);
        }
    }

    private static Object get(ClickGuiScreen menu, String name) {
        try {
            return field(name).get(menu);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static float num(ClickGuiScreen menu, String name) {
        // The cast unboxes a Float, so reading a field of another type fails with
        // ClassCastException.
        return (float) get(menu, name);
    }

    private static void set(ClickGuiScreen menu, String name, Object value) {
        try {
            field(name).set(menu, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object call(ClickGuiScreen menu, String name) {
        try {
            // getDeclaredMethod with no parameter types finds only no-argument methods. A throw
            // inside the method arrives as InvocationTargetException and is wrapped like a failed
            // lookup.
            Method m = ClickGuiScreen.class.getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(menu);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("ClickGuiScreen." + name + " failed", e);
        }
    }

    private static void require(boolean ok, String message) {
        if (!ok) throw new IllegalStateException(message);
    }
}
