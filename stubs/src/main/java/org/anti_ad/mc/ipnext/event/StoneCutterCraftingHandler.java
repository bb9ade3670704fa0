// Stand-in for Inventory Profiles Next's stonecutter auto-crafting handler.
package org.anti_ad.mc.ipnext.event;

public final class StoneCutterCraftingHandler extends CutterCraftingHandlerBase {
	public static final StoneCutterCraftingHandler INSTANCE = new StoneCutterCraftingHandler();

	private StoneCutterCraftingHandler() {
	}
}
