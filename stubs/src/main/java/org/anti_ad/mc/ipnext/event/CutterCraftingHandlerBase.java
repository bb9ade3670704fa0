// Stand-in for Inventory Profiles Next's base of the cutter auto-crafting handlers (AutoCraftingMixin makes getEnabled false).
package org.anti_ad.mc.ipnext.event;

import org.anti_ad.mc.ipnext.config.GuiSettings;

public abstract class CutterCraftingHandlerBase {
	public boolean getEnabled() {
		return GuiSettings.INSTANCE.getCONTINUOUS_CRAFTING_SAVED_VALUE().getBooleanValue();
	}
}
