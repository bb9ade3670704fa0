package dev.zalvidor.client.modules.hud;

import java.util.Locale;

/** Small text helpers shared by the HUD modules. */
public final class Text {
    private static final int[] VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static final String[] NUMERALS = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

    private Text() {}

    /**
     * An id as words: any namespace is dropped, underscores become spaces and each word is
     * capitalised, so "minecraft:dark_oak_forest" gives "Dark Oak Forest" and "north" "North".
     */
    public static String prettify(String id) {
        String path = id.substring(id.indexOf(':') + 1);
        StringBuilder out = new StringBuilder();
        for (String word : path.split("_")) {
            if (word.isEmpty()) continue;
            if (!out.isEmpty()) out.append(' ');
            out.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return out.toString();
    }

    /**
     * A tick count (20 per second) as m:ss, or h:mm:ss from an hour: 1800 gives "1:30" and 72000
     * "1:00:00". Partial seconds are dropped and negative counts read as 0:00.
     */
    public static String ticks(int ticks) {
        int seconds = Math.max(0, ticks) / 20;
        return seconds >= 3600
                ? String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** Roman numerals for 1 to 3999 (4 gives "IV"); other numbers stay in digits. */
    public static String roman(int number) {
        if (number < 1 || number > 3999) return Integer.toString(number);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < VALUES.length; i++) {
            while (number >= VALUES[i]) {
                out.append(NUMERALS[i]);
                number -= VALUES[i];
            }
        }
        return out.toString();
    }
}
