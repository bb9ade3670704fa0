// Stand-in for net.minecraft.client.gui.components.toasts.AdvancementToast: only the members this project calls.
package net.minecraft.client.gui.components.toasts;

public class AdvancementToast {
}
