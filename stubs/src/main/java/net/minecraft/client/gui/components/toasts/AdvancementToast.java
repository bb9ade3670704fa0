// Stand-in for net.minecraft.client.gui.components.toasts.AdvancementToast: the toast for a completed advancement.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.advancements.AdvancementHolder;

/**
 * Keeps nothing from the advancement and, unlike Minecraft's, is no Toast, so it draws nothing.
 */
public class AdvancementToast {
	public AdvancementToast(AdvancementHolder advancement) {
	}
}
