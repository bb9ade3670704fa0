/*
 * Holds a fixed list of named color themes, each built from an accent, a companion accent and a
 * base color. Theme.swatches expands those three inputs into a twelve-color palette by blending.
 * find resolves a stored name to a Theme and falls back to the list's first entry.
 */
package dev.zalvidor.client.gui;

import java.util.List;

import net.minecraft.util.ARGB;

public final class Themes {
    /** Primary and companion colors: other surfaces derive from these by one rule. */
    public record Theme(String name, int accent, int accent2, int base) {
        /**
         * Returns twelve colors in a fixed order, so every position must stay where it is. Index 0
         * is base, 1 and 11 are accent, and 5 is accent2. Each linearLerp moves from its second
         * argument toward its third: dim sits 62% of the way from accent to base, deep sits 82%,
         * and light moves accent 45% toward white.
         */
        public int[] swatches() {
            int dim = ARGB.linearLerp(0.62F, accent, base);
            int deep = ARGB.linearLerp(0.82F, accent, base);
            int light = ARGB.linearLerp(0.45F, accent, 0xFFFFFFFF);
            int grey = ARGB.linearLerp(0.5F, base, 0xFFB8B4C0);
            return new int[] {
                base,
                accent,
                dim,
                deep,
                ARGB.linearLerp(0.5F, base, deep),
                accent2,
                light,
                grey,
                0xFFE4E2EA,
                0xFFF4F3F7,
                ARGB.linearLerp(0.35F, grey, 0xFFFFFFFF),
                accent
            };
        }
    }

    /**
     * names() keeps this order, and the first entry is the fallback for find.
     */
    public static final List<Theme> ALL = List.of(
        new Theme("Noir", 0xFFE16B78, 0xFFE07A88, 0xFF16141A),
        new Theme("Classic", 0xFF5CC8E7, 0xFF6FD3E2, 0xFF11181C),
        new Theme("Legacy", 0xFF767C94, 0xFFB7BCCB, 0xFF141518),
        new Theme("Amber", 0xFFE69A43, 0xFFF2C27A, 0xFF1A1510),
        new Theme("Purple", 0xFF9B6BFF, 0xFFB397FF, 0xFF15121E),
        new Theme("Blue", 0xFF2E64CC, 0xFF7AA8FF, 0xFF10141E),
        new Theme("Azure", 0xFF5DA7FF, 0xFF8CC6FF, 0xFF0F161D),
        new Theme("Nitro", 0xFF7A5CFF, 0xFF3D8BF0, 0xFF12121E),
        new Theme("Sunset", 0xFFFF7A45, 0xFFE05C8A, 0xFF1C1314),
        new Theme("Aurora", 0xFF2DD9C3, 0xFF7A6CF0, 0xFF0F1718),
        new Theme("Mint", 0xFF43E0B2, 0xFF7FEBBE, 0xFF0F1513),
        new Theme("Sky", 0xFF4DA3FF, 0xFF8EC6FF, 0xFF0F1520),
        new Theme("Violet", 0xFF9D8CFF, 0xFFC4B9FF, 0xFF14121D),
        new Theme("Rose", 0xFFFF6B9A, 0xFFFF9DBC, 0xFF1C1218),
        new Theme("Red", 0xFFFF4655, 0xFFFF7D88, 0xFF1C1012),
        new Theme("White", 0xFFE6E7EA, 0xFFFFFFFF, 0xFF151518));

    /**
     * Matches the name of ALL's first entry, so find gives the same theme for the default and for
     * any unknown name.
     */
    public static final String DEFAULT = "Noir";

    private Themes() {
    }

    public static String[] names() {
        return ALL.stream().map(Theme::name).toArray(String[]::new);
    }

    /** Unknown names fall back to the first theme. */
    public static Theme find(String name) {
        // A null or unrecognized name matches no entry, because equals returns false, and the loop
        // falls through to the first theme.
        for (Theme theme : ALL) {
            if (theme.name().equals(name)) {
                return theme;
            }
        }
        return ALL.getFirst();
    }
}
