// Stand-in for net.minecraft.client.gui.components.toasts.AdvancementToast: the toast for a completed advancement.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.advancements.AdvancementHolder;

public class AdvancementToast {
	private final AdvancementHolder advancement;

	public AdvancementToast(AdvancementHolder advancement) {
		this.advancement = advancement;
	}

	public AdvancementHolder advancement() {
		return advancement;
	}
}
