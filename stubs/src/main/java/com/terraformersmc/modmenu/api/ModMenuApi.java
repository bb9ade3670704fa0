// Stand-in for Mod Menu's ModMenuApi: what a mod's "modmenu" entrypoint offers, and Mod Menu's own mods screen.
package com.terraformersmc.modmenu.api;

import com.terraformersmc.modmenu.gui.ModsScreen;

import net.minecraft.client.gui.screens.Screen;

public interface ModMenuApi {
	/** Mod Menu's list of mods, going back to {@code previous} when closed. */
	static Screen createModsScreen(Screen previous) {
		return new ModsScreen(previous);
	}

	/** The mod's config screen; by default none. */
	default ConfigScreenFactory<?> getModConfigScreenFactory() {
		return parent -> null;
	}
}
