// Stand-in for net.minecraft.world.inventory.tooltip.TooltipComponent: only the members this project calls.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
