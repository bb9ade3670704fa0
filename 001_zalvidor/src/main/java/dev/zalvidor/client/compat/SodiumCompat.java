/*
 * Builds Sodium's video settings screen for a caller, which passes the screen to return to. The
 * class holds only this static call and can't be instantiated.
 */
package dev.zalvidor.client.compat;

import net.caffeinemc.mods.sodium.client.gui.SodiumOptionsGUI;
import net.minecraft.client.gui.screens.Screen;

/**
 * Opens Sodium's own video settings. Only call it when Sodium is loaded, since the class is
 * resolved on first call.
 */
public final class SodiumCompat {
    private SodiumCompat() {}

    /** Sodium's video settings screen, returning to the given parent. */
    public static Screen videoScreen(Screen parent) {
        return SodiumOptionsGUI.createScreen(parent);
    }
}
