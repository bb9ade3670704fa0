// Stand-in for Mod Menu's main class: keeps the config screen factories of the mods' "modmenu" entrypoints.
package com.terraformersmc.modmenu;

import java.util.LinkedHashMap;
import java.util.Map;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.minecraft.client.gui.screens.Screen;

public final class ModMenu {
	private static final Map<String, ConfigScreenFactory<?>> CONFIG_FACTORIES = new LinkedHashMap<>();

	private ModMenu() {
	}

	/** Called by the stand-in loader for each "modmenu" entrypoint of mod {@code modId}. */
	public static synchronized void register(String modId, ModMenuApi api) {
		CONFIG_FACTORIES.put(modId, api.getModConfigScreenFactory());
	}

	/** The config screen of mod {@code modId}, or null when it has none. */
	public static synchronized Screen getConfigScreen(String modId, Screen parent) {
		ConfigScreenFactory<?> factory = CONFIG_FACTORIES.get(modId);
		return factory == null ? null : factory.create(parent);
	}

	public static synchronized Map<String, ConfigScreenFactory<?>> configFactories() {
		return Map.copyOf(CONFIG_FACTORIES);
	}
}
