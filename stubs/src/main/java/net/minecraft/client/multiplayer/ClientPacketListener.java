// Stand-in for net.minecraft.client.multiplayer.ClientPacketListener: the client's side of the connection (players online, advancements) and the handlers of the packets the stand-in world's server sends.
package net.minecraft.client.multiplayer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.PacketListener;
import net.minecraft.network.PacketProcessor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketUtils;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.network.protocol.game.ClientboundTakeItemEntityPacket;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;

public class ClientPacketListener implements PacketListener {
	private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();
	private final ClientAdvancements advancements = new ClientAdvancements();
	private final PacketProcessor packetProcessor = new PacketProcessor(Thread.currentThread());

	/**
	 * serverData is ignored and no network connection is held; packets arrive as direct calls.
	 */
	public ClientPacketListener(ServerData serverData) {
	}

	public ClientAdvancements getAdvancements() { return advancements; }
	public PlayerInfo getPlayerInfo(UUID id) { return players.get(id); }
	public void addPlayerInfo(PlayerInfo info) { players.put(info.getProfileId(), info); }

	/** The server's clock: the level takes its time of day. */
	public void handleSetTime(ClientboundSetTimePacket packet) {
		PacketUtils.ensureRunningOnSameThread(packet, this, packetProcessor);
		ClientLevel level = Minecraft.getInstance().level;
		if (level != null) level.setDayTime(packet.dayTime());
	}

	/** A chat line sent by the player: the server sends it back to each player, and it lands in the chat as a player's message. */
	public void sendChat(String message) {
		Minecraft mc = Minecraft.getInstance();
		// Nothing goes over a network, unlike the game's sendChat: the line goes into the local
		// chat with no signature or tag.
		mc.gui.hud.getChat().addPlayerMessage(Component.literal("<" + mc.player.getScoreboardName() + "> " + message), null, null);
	}

	/** The local player died: the death screen opens with the server's death message. */
	public void handlePlayerCombatKill(Component message) {
		// Takes the message itself where the game's handler takes a packet, and makes no thread
		// check.
		Minecraft.getInstance().gui.setScreen(new DeathScreen(message, false));
	}

	/** An entity's event (35: it used a totem of undying); the stand-in plays no effects for it. */
	public void handleEntityEvent(ClientboundEntityEventPacket packet) {
		PacketUtils.ensureRunningOnSameThread(packet, this, packetProcessor);
	}

	/** An item entity was picked up: its stack shrinks by the amount taken, and the entity goes once nothing is left. */
	public void handleTakeItemEntity(ClientboundTakeItemEntityPacket packet) {
		PacketUtils.ensureRunningOnSameThread(packet, this, packetProcessor);
		ClientLevel level = Minecraft.getInstance().level;
		// Other entities are left alone here, whereas the game also removes picked-up arrows; no
		// pickup sound or particle plays either.
		if (level == null || !(level.getEntity(packet.getItemId()) instanceof ItemEntity item)) return;
		ItemStack rest = item.getItem().copy();
		rest.shrink(packet.getAmount());
		if (rest.isEmpty()) level.removeEntity(item.getId());
		else item.setItem(rest);
	}

	/** A container window opens (the stand-in's server opens chests and barrels only: a chest window of three rows). */
	public void handleOpenScreen(ClientboundOpenScreenPacket packet) {
		PacketUtils.ensureRunningOnSameThread(packet, this, packetProcessor);
		Minecraft mc = Minecraft.getInstance();
		LocalPlayer player = mc.player;
		if (player == null) return;
		// No menu type is read, whereas the game builds the screen for the packet's menu type.
		ChestMenu menu = ChestMenu.threeRows(packet.getContainerId(), player.getInventory());
		mc.gui.setScreen(new ContainerScreen(menu, player.getInventory(), packet.getTitle()));
		player.containerMenu = menu;
	}

	/** Every slot of a window (the open one, or the inventory's: id 0), then the carried stack. */
	public void handleContainerContent(ClientboundContainerSetContentPacket packet) {
		PacketUtils.ensureRunningOnSameThread(packet, this, packetProcessor);
		AbstractContainerMenu menu = menu(packet.containerId());
		if (menu == null) return;
		// No state id is recorded, unlike the game's initializeContents.
		for (int i = 0; i < Math.min(menu.slots.size(), packet.items().size()); i++) menu.getSlot(i).set(packet.items().get(i));
		menu.setCarried(packet.carriedItem());
	}

	/** One slot of a window changed. */
	public void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {
		PacketUtils.ensureRunningOnSameThread(packet, this, packetProcessor);
		AbstractContainerMenu menu = menu(packet.getContainerId());
		// Container ids -1 and -2 get no special case, whereas the game uses them to set the
		// carried stack or an inventory slot.
		if (menu != null && packet.getSlot() >= 0 && packet.getSlot() < menu.slots.size()) menu.getSlot(packet.getSlot()).set(packet.getItem());
	}

	private static AbstractContainerMenu menu(int containerId) {
		LocalPlayer player = Minecraft.getInstance().player;
		if (player == null) return null;
		if (player.containerMenu.containerId == containerId) return player.containerMenu;
		return player.inventoryMenu.containerId == containerId ? player.inventoryMenu : null;
	}
}
