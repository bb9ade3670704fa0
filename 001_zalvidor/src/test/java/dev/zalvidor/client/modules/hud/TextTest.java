/*
 * Checks Text's formatting helpers on ordinary values and edge cases: ids, tick counts and roman
 * numerals.
 */
package dev.zalvidor.client.modules.hud;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TextTest {

    @Test
    void prettifyTurnsIdsIntoWords() {
        assertEquals("Stone", Text.prettify("minecraft:stone"));
        assertEquals("North", Text.prettify("north"));
        assertEquals("Dark Oak Forest", Text.prettify("dark_oak_forest"));
        assertEquals("", Text.prettify(""));
    }

    @Test
    void ticksReadAsMinutesAndHours() {
        // At 20 ticks a second, 1800 is 90 seconds and 19 is under one. Negatives show 0:00, and
        // 72,100 is 3605 seconds, one hour and five seconds.
        assertEquals("1:30", Text.ticks(1800));
        assertEquals("0:00", Text.ticks(19));
        assertEquals("0:00", Text.ticks(-40));
        assertEquals("1:00:05", Text.ticks(72_100));
    }

    @Test
    void romanNumeralsWithDigitsOutsideTheirRange() {
        assertEquals("II", Text.roman(2));
        assertEquals("IV", Text.roman(4));
        assertEquals("XIV", Text.roman(14));
        assertEquals("CCLVI", Text.roman(256));
        // Zero has no numeral, so it shows as a digit.
        assertEquals("0", Text.roman(0));
    }
}
