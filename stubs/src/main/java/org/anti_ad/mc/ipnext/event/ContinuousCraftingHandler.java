// Stand-in for Inventory Profiles Next's crafting-grid auto-crafting handler (AutoCraftingMixin makes getEnabled false).
package org.anti_ad.mc.ipnext.event;

import org.anti_ad.mc.ipnext.config.GuiSettings;

public final class ContinuousCraftingHandler {
	public static final ContinuousCraftingHandler INSTANCE = new ContinuousCraftingHandler();

	private ContinuousCraftingHandler() {
	}

	public boolean getEnabled() {
		return GuiSettings.INSTANCE.getCONTINUOUS_CRAFTING_SAVED_VALUE().getBooleanValue();
	}
}
