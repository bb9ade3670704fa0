// Stand-in for net.minecraft.client.multiplayer.MultiPlayerGameMode: the local player's actions on the world (use, mine, attack, container clicks).
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.event.client.player.ClientPlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

public class MultiPlayerGameMode {
	private final LocalPlayer player;

	/**
	 * Holds the player, whereas the game's constructor takes the client and its connection.
	 */
	public MultiPlayerGameMode(LocalPlayer player) {
		this.player = player;
	}

	public GameType getPlayerMode() { return player.gameMode(); }

	public void setLocalMode(GameType type) { player.setGameMode(type); }

	/** Uses a block as a right click would: the Fabric UseBlockCallback decides (the stand-in blocks do nothing more). */
	public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
		return StandInWorld.useBlock(player, hand, hit);
	}

	/** Uses the held item with no block to use: an ender pearl starts its cooldown (20 ticks); the stand-in's other items do nothing. */
	public InteractionResult useItem(Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		if (!stack.is(Items.ENDER_PEARL) || player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
		player.getCooldowns().addCooldown(stack, 20);
		return InteractionResult.SUCCESS;
	}

	/** Starts mining a block; stand-in blocks break at once (then Fabric's AFTER break event fires). False when nothing broke. */
	public boolean startDestroyBlock(BlockPos pos, Direction face) {
		Minecraft mc = Minecraft.getInstance();
		BlockState state = mc.level.getBlockState(pos);
		// Breaks in any game mode, whereas the game refuses in spectator mode and in adventure
		// mode without a permitting tool.
		if (state.isAir()) return false;
		mc.level.removeBlock(pos);
		if (mc.singleplayerServer != null && mc.singleplayerServer.overworld() != null) mc.singleplayerServer.overworld().removeBlock(pos);
		ClientPlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(mc.level, player, pos, state);
		return true;
	}

	/** Goes on mining a block while the attack key is held. */
	public boolean continueDestroyBlock(BlockPos pos, Direction face) {
		// Each call breaks a block at once, with none of the game's build-up of progress or delay
		// between blocks.
		return startDestroyBlock(pos, face);
	}

	/** Attacks an entity: Fabric's AttackEntityCallback first; unless a listener answers, the hit lands (one point of damage). */
	public void attack(Player attacker, Entity target) {
		InteractionResult result = AttackEntityCallback.EVENT.invoker().interact(attacker, attacker.level(), InteractionHand.MAIN_HAND, target, new EntityHitResult(target));
		if (result == InteractionResult.PASS) {
			// Spectators land hits too, whereas the game's attack does nothing in spectator mode.
			attacker.resetAttackStrengthTicker();
			// A dead mob stays in the level for its death time; the server removes it then (StandInWorld.tick).
			if (target instanceof LivingEntity living && living.isAlive()) {
				living.setHealth(living.getHealth() - 1f);
				if (living.isDeadOrDying()) StandInWorld.protectFromDeath(living);
			}
		}
		System.out.println("[world] attack " + target.getName().getString() + ": " + result);
	}

	/** A click in the open container: PICKUP swaps the carried stack with the slot's (outside the window it drops the carried stack); THROW drops from the slot (button 1: the whole stack). */
	public void handleContainerInput(int containerId, int slotId, int button, ContainerInput input, Player player) {
		AbstractContainerMenu menu = player.containerMenu;
		// Only the local menu changes; the game's handler also sends the click to the server.
		if (menu == null || menu.containerId != containerId) return;
		if (input == ContainerInput.PICKUP && slotId == AbstractContainerMenu.SLOT_CLICKED_OUTSIDE) {
			if (!menu.getCarried().isEmpty()) throwStack(player, menu.getCarried());
			menu.setCarried(ItemStack.EMPTY);
		} else if (input == ContainerInput.PICKUP && slotId >= 0 && slotId < menu.slots.size()) {
			Slot slot = menu.getSlot(slotId);
			ItemStack carried = menu.getCarried();
			// A plain swap for any button, without the game's right-click half split or merging of
			// like stacks.
			menu.setCarried(slot.getItem());
			slot.set(carried);
		} else if (input == ContainerInput.THROW && slotId >= 0 && slotId < menu.slots.size() && menu.getCarried().isEmpty()) {
			Slot slot = menu.getSlot(slotId);
			ItemStack held = slot.getItem();
			if (held.isEmpty()) return;
			ItemStack thrown = held.copyWithCount(button == 1 ? held.getCount() : 1);
			held.shrink(thrown.getCount());
			if (held.isEmpty()) slot.set(ItemStack.EMPTY);
			throwStack(player, thrown);
		}
	}

	private static void throwStack(Player player, ItemStack stack) {
		var at = player.getEyePosition().add(player.getViewVector(1f).scale(2));
		ItemEntity item = new ItemEntity(player.level(), at.x, at.y - 0.3, at.z, stack);
		item.setPickUpDelay(40);
		((ClientLevel) player.level()).addEntity(item);
	}
}
