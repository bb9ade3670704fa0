// Stand-in for Mod Menu's main class: keeps the config screen factories of the mods' "modmenu" entrypoints.
package com.terraformersmc.modmenu;

import java.util.LinkedHashMap;
import java.util.Map;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class ModMenu {
	/** The config screen factory of each mod with a "modmenu" entrypoint, by mod id. */
	public static final Map<String, ConfigScreenFactory<?>> CONFIG_FACTORIES = new LinkedHashMap<>();

	private ModMenu() {
	}

	/** Called by the stand-in loader for each "modmenu" entrypoint of mod {@code modId}. */
	public static synchronized void register(String modId, ModMenuApi api) {
		CONFIG_FACTORIES.put(modId, api.getModConfigScreenFactory());
	}
}
