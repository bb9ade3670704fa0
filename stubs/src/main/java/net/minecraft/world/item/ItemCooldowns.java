// Stand-in for net.minecraft.world.item.ItemCooldowns: only the members this project calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class ItemCooldowns {
	private record Cooldown(int start, int end) {
	}

	private final Map<Identifier, Cooldown> cooldowns = new HashMap<>();
	private int tickCount;

	public void tick() {
		tickCount++;
		cooldowns.values().removeIf(c -> c.end <= tickCount);
	}

	/**
	 * Always the item's id here; the game first uses a group set on the stack's use-cooldown
	 * component.
	 */
	public Identifier getCooldownGroup(ItemStack stack) { return stack.getItem().id(); }
	public boolean isOnCooldown(ItemStack stack) { return getCooldownPercent(stack, 0f) > 0f; }

	public float getCooldownPercent(ItemStack stack, float partialTick) {
		Cooldown c = cooldowns.get(getCooldownGroup(stack));
		if (c == null) return 0f;
		float left = c.end - (tickCount + partialTick);
		return Math.max(0f, Math.min(1f, left / (c.end - c.start)));
	}

	public void addCooldown(ItemStack stack, int ticks) { addCooldown(getCooldownGroup(stack), ticks); }
	public void addCooldown(Identifier group, int ticks) { cooldowns.put(group, new Cooldown(tickCount, tickCount + ticks)); }
	public void removeCooldown(Identifier group) { cooldowns.remove(group); }
}
