// Stand-in for net.minecraft.client.player.LocalPlayer: only the members this project calls.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.StatsCounter;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends AbstractClientPlayer {
	public final ClientPacketListener connection;
	public ClientInput input = new ClientInput();
	private final StatsCounter stats = new StatsCounter();

	public LocalPlayer(ClientLevel level, String name, ClientPacketListener connection) {
		super(level, name);
		this.connection = connection;
	}

	public StatsCounter getStats() { return stats; }

	@Override
	public void tick() {
		super.tick();
		aiStep();
	}

	/**
	 * The input of this tick moves the player on the flat floor at the game's speeds (blocks a second: walking 4.317,
	 * sprinting 5.612, sneaking 1.295; diagonals no faster), and no other physics. Sprinting starts with the sprint
	 * input while going forward and stops when forward is let go or sneaking.
	 */
	private void aiStep() {
		input.tick();
		Input keys = input.keyPresses;
		boolean alive = isAlive();
		// Hunger and the other conditions Minecraft checks before letting a player sprint are not
		// checked here.
		if (!alive || !keys.forward() || keys.backward() || keys.shift()) setSprinting(false);
		else if (keys.sprint()) setSprinting(true);
		double strafe = (keys.left() ? 1 : 0) - (keys.right() ? 1 : 0), forward = (keys.forward() ? 1 : 0) - (keys.backward() ? 1 : 0);
		double length = Math.hypot(strafe, forward);
		if (!alive || length == 0) {
			setDeltaMovement(Vec3.ZERO);
			return;
		}
		double step = (isSprinting() ? 5.612 : keys.shift() ? 1.295 : 4.317) / 20 / length, yaw = Math.toRadians(getYRot());
		setDeltaMovement((strafe * Math.cos(yaw) - forward * Math.sin(yaw)) * step, 0, (forward * Math.cos(yaw) + strafe * Math.sin(yaw)) * step);
		setPos(getX() + getDeltaMovement().x, getY(), getZ() + getDeltaMovement().z);
	}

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
