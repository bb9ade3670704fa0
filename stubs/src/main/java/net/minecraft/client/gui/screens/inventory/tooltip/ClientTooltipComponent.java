// Stand-in for net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent: only the members this project calls.
package net.minecraft.client.gui.screens.inventory.tooltip;

public interface ClientTooltipComponent {
}
