// Stand-in for Inventory Profiles Next's button strip on container screens (CraftingCheckboxMixin hides its crafting checkbox).
package org.anti_ad.mc.ipnext.gui.inject;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import org.anti_ad.mc.ipnext.config.GuiSettings;
import org.anti_ad.mc.ipnext.gui.inject.base.SortButtonWidget;
import org.anti_ad.mc.ipnext.integration.HintClassData;

public class SortingButtonCollectionWidget {
	/**
	 * Both arguments are ignored here, while Inventory Profiles Next's widget places its buttons
	 * on that screen.
	 */
	public SortingButtonCollectionWidget(AbstractContainerScreen<?> screen, HintClassData hints) {
	}

	/** Builds the buttons; the continuous-crafting checkbox shows as its setting says. */
	public class InitWidgets {
		private final SortButtonWidget sortButtonPlayer = new SortButtonWidget();
		private final SortButtonWidget continuousCraftingCheckbox = new SortButtonWidget();

		public InitWidgets() {
			boolean show = GuiSettings.INSTANCE.getSHOW_CONTINUOUS_CRAFTING_CHECKBOX().getBooleanValue();
			continuousCraftingCheckbox.setVisible(show);
			sortButtonPlayer.setVisible(true);
		}
	}
}
