// Stand-in for Inventory Profiles Next's Fabric client entrypoint: each tick with a container screen open it puts its buttons on a newly opened screen and asks its auto-crafting handlers whether they run (the stand-in crafts nothing).
package org.anti_ad.mc.ipnext;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import org.anti_ad.mc.ipnext.event.ContinuousCraftingHandler;
import org.anti_ad.mc.ipnext.event.StoneCutterCraftingHandler;
import org.anti_ad.mc.ipnext.gui.inject.SortingButtonCollectionWidget;
import org.anti_ad.mc.ipnext.integration.HintClassData;

public class IPNextClient implements ClientModInitializer {
	private AbstractContainerScreen<?> screen;
	private SortingButtonCollectionWidget.InitWidgets widgets;
	private boolean autoCrafting;

	@Override
	public void onInitializeClient() {
		ClientTickEvents.END_CLIENT_TICK.register(mc -> {
			if (!(mc.gui.screen() instanceof AbstractContainerScreen<?> open)) {
				screen = null;
				widgets = null;
				return;
			}
			if (open != screen) widgets = new SortingButtonCollectionWidget(screen = open, new HintClassData()).new InitWidgets();
			autoCrafting = ContinuousCraftingHandler.INSTANCE.getEnabled() || StoneCutterCraftingHandler.INSTANCE.getEnabled();
		});
	}
}
