// Stand-in for net.minecraft.client.player.LocalPlayer: only the members this project calls.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.StatsCounter;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends AbstractClientPlayer {
	public final ClientPacketListener connection;
	private final StatsCounter stats = new StatsCounter();

	public LocalPlayer(ClientLevel level, String name, ClientPacketListener connection) {
		super(level, name);
		this.connection = connection;
	}

	public StatsCounter getStats() { return stats; }

	/** Throws one item (or the whole stack) from the selected slot to the ground in front; false when the slot is empty. */
	public boolean drop(boolean fullStack) {
		ItemStack held = getInventory().getSelectedItem();
		if (held.isEmpty()) return false;
		ItemStack thrown = held.copyWithCount(fullStack ? held.getCount() : 1);
		held.shrink(thrown.getCount());
		if (held.isEmpty()) getInventory().setItem(getInventory().getSelectedSlot(), ItemStack.EMPTY);
		// Thrown two blocks ahead; it can be picked up again after two seconds.
		Vec3 at = getEyePosition().add(getViewVector(1f).scale(2));
		ItemEntity item = new ItemEntity(level(), at.x, at.y - 0.3, at.z, thrown);
		item.setPickUpDelay(40);
		((ClientLevel) level()).addEntity(item);
		return true;
	}

	@Override
	public void sendSystemMessage(Component message) {
		Minecraft.getInstance().gui.hud.getChat().addClientSystemMessage(message);
	}
}
