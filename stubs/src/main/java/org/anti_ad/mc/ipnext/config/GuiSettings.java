// Stand-in for Inventory Profiles Next's GuiSettings: the continuous-crafting options the mod's mixins and checks name.
package org.anti_ad.mc.ipnext.config;

import org.anti_ad.mc.common.config.options.ConfigBoolean;
import org.anti_ad.mc.common.config.options.ConfigKeyToggleBoolean;

public final class GuiSettings {
	public static final GuiSettings INSTANCE = new GuiSettings();

	private final ConfigBoolean continuousCraftingSavedValue = new ConfigBoolean(false);
	private final ConfigKeyToggleBoolean showContinuousCraftingCheckbox = new ConfigKeyToggleBoolean(true);

	private GuiSettings() {
	}

	public ConfigBoolean getCONTINUOUS_CRAFTING_SAVED_VALUE() {
		return continuousCraftingSavedValue;
	}

	public ConfigKeyToggleBoolean getSHOW_CONTINUOUS_CRAFTING_CHECKBOX() {
		return showContinuousCraftingCheckbox;
	}
}
