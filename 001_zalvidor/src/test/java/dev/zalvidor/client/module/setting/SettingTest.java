/*
 * Pins down how the setting types store, limit and serialize values. NumberSetting snaps to a step
 * grid starting at min, clamps to its range, maps fractions onto that range and formats with the
 * step's decimals. BooleanSetting and ModeSetting round-trip through JSON and reject other JSON
 * types, and ButtonSetting stores nothing.
 */
package dev.zalvidor.client.module.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SettingTest {

    @Test
    void numberSnapsToItsStepFromMinAndStaysInRange() {
        NumberSetting n = new NumberSetting("n", "N", 0.6, 0.15, 0.95, 0.2);
        // Steps from 0.15 by 0.2 give 0.15, 0.35, 0.55, 0.75 and 0.95. 0.5 lies 1.75 steps above
        // min, which rounds to 2 steps and so to 0.55.
        n.set(0.5);
        assertEquals(0.55, n.get());
        n.set(100d);
        assertEquals(0.95, n.get());
        n.set(-100d);
        assertEquals(0.15, n.get());
    }

    @Test
    void numberIgnoresNullNanAndInfinity() {
        NumberSetting n = new NumberSetting("n", "N", 0.6, 0.15, 0.95, 0.2);
        n.set(null);
        n.set(Double.NaN);
        n.set(Double.NEGATIVE_INFINITY);
        // The default 0.6 is kept as given, though it isn't on the step grid.
        assertEquals(0.6, n.get());
    }

    @Test
    void numberFractionMapsOntoTheRange() {
        NumberSetting n = new NumberSetting("radius", "Radius", 16, 4, 32, 1, " blocks");
        // The range 4 to 32 spans 28, so half of it lands at 4 + 14 = 18; fractions above 1 clamp
        // to max.
        n.setFraction(0.5);
        assertEquals(18, n.intValue());
        assertEquals(0.5, n.fraction(), 1e-9);
        n.setFraction(2);
        assertEquals(32, n.get());
    }

    @Test
    void numberDisplaysTheStepsDecimalsAndUnit() {
        // The decimals follow the step (0.05 gives two, 0.5 gives one, 1 gives none), and the unit
        // is appended as given, leading space included.
        assertEquals("1.05x", withValue(new NumberSetting("s", "S", 1, 0.5, 2, 0.05, "x"), 1.05).display());
        assertEquals("2.5 s", withValue(new NumberSetting("d", "D", 3, 1, 6, 0.5, " s"), 2.5).display());
        assertEquals("8", new NumberSetting("m", "M", 8, 3, 15, 1).display());
    }

    @Test
    void numberJsonRoundTripsAndClampsOutOfRangeValues() {
        NumberSetting n = new NumberSetting("zoom", "Zoom", 4, 1.5, 15, 0.5, "x");
        n.set(7.5);
        NumberSetting copy = new NumberSetting("zoom", "Zoom", 4, 1.5, 15, 0.5, "x");
        // Going through a string makes the round trip cover parsing, not just the same
        // JsonElement.
        copy.fromJson(JsonParser.parseString(n.toJson().toString()));
        assertEquals(7.5, copy.get());
        // Values from JSON are clamped as set clamps them: 99 becomes the max of 15.
        copy.fromJson(new JsonPrimitive(99));
        assertEquals(15, copy.get());
        // A JSON string is rejected even when it reads as a number, and the value stays unchanged.
        assertThrows(IllegalArgumentException.class, () -> copy.fromJson(new JsonPrimitive("7")));
        assertEquals(15, copy.get());
    }

    @Test
    void booleanJsonRoundTripsAndRejectsOtherTypes() {
        BooleanSetting b = new BooleanSetting("b", "B", true);
        b.toggle();
        BooleanSetting copy = new BooleanSetting("b", "B", true);
        copy.fromJson(JsonParser.parseString(b.toJson().toString()));
        assertFalse(copy.isOn());
        assertThrows(IllegalArgumentException.class, () -> copy.fromJson(new JsonPrimitive(1)));
        copy.reset();
        assertTrue(copy.isOn());
    }

    @Test
    void modeCyclesBothWaysAndWraps() {
        ModeSetting m = new ModeSetting("time", "Time", "Day", "Day", "Sunrise", "Night");
        // The options are Day, Sunrise and Night. -1 from index 0 wraps to index 2, and 4 from
        // index 0 lands on 4 mod 3 = 1.
        m.cycle(-1);
        assertEquals("Night", m.get());
        m.cycle(1);
        assertEquals("Day", m.get());
        m.cycle(4);
        assertEquals("Sunrise", m.get());
    }

    @Test
    void modeKeepsItsChoiceForUnknownNames() {
        ModeSetting m = new ModeSetting("style", "Style", "Cross", "Cross", "Dot");
        // Names match by exact case, so "cross" is unknown; unknown names and null leave the
        // choice as it is.
        m.set("cross");
        m.set(null);
        m.fromJson(new JsonPrimitive("Removed"));
        assertTrue(m.is("Cross"));
        m.fromJson(JsonParser.parseString(new ModeSetting("style", "Style", "Dot", "Cross", "Dot").toJson().toString()));
        assertTrue(m.is("Dot"));
        assertThrows(IllegalArgumentException.class, () -> m.fromJson(new JsonPrimitive(2)));
    }

    @Test
    void buttonStoresNothingAndRunsItsAction() {
        AtomicInteger presses = new AtomicInteger();
        ButtonSetting button = new ButtonSetting("apply", "Apply", "Go", presses::incrementAndGet);
        JsonElement json = button.toJson();
        // toJson gives JSON null, and fromJson and reset leave the action alone; press runs it
        // exactly once.
        assertEquals(JsonNull.INSTANCE, json);
        button.fromJson(new JsonPrimitive("anything"));
        button.reset();
        button.press();
        assertEquals(1, presses.get());
    }

    private static NumberSetting withValue(NumberSetting n, double value) {
        n.set(value);
        return n;
    }
}
