// Stand-in for net.minecraft.world.item.component.SwingAnimation: only the members this project calls.
package net.minecraft.world.item.component;

public record SwingAnimation(int duration) {
	public static final SwingAnimation DEFAULT = new SwingAnimation(6);
}
