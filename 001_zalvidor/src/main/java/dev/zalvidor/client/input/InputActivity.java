package dev.zalvidor.client.input;

import net.minecraft.client.Minecraft;

/** Counts input events received by the focused game window while in a world. */
public final class InputActivity {
    private static long sequence;

    private InputActivity() {}

    public static long sequence() { return sequence; }

    public static void record(Minecraft mc, long window) {
        // Counts only events from the game's own focused window while a player and level exist, so
        // menus and other windows never advance it.
        if (mc.player == null || mc.level == null || window == 0L
                || mc.getWindow().handle() != window || !mc.isWindowActive()) return;
        sequence++;
    }
}
