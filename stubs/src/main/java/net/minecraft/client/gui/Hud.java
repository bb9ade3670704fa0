// Stand-in for net.minecraft.client.gui.Hud: the in-game HUD layers (crosshair, hotbar, chat) drawn through Fabric's HUD registry, the chat and the boss bars.
package net.minecraft.client.gui;

import java.util.List;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.impl.client.rendering.hud.HudElementRegistryImpl;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Draws only the crosshair, hotbar and chat, unlike Minecraft's HUD, which also draws health,
 * hunger, experience, effects and boss bars; the boss overlay here is held and handed out but
 * never drawn.
 */
public class Hud {
	private static final Identifier HOTBAR = Identifier.withDefaultNamespace("hud/hotbar");
	private static final Identifier HOTBAR_SELECTION = Identifier.withDefaultNamespace("hud/hotbar_selection");
	private static final Identifier HOTBAR_OFFHAND_LEFT = Identifier.withDefaultNamespace("hud/hotbar_offhand_left");
	private final Minecraft minecraft;
	private final ChatComponent chat = new ChatComponent();
	private final BossHealthOverlay bossOverlay = new BossHealthOverlay();

	public Hud(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public ChatComponent getChat() {
		return chat;
	}

	public BossHealthOverlay getBossOverlay() {
		return bossOverlay;
	}

	/** The sprite of an effect's icon: mob_effect/<effect name>. */
	public static Identifier getMobEffectSprite(Holder<MobEffect> effect) {
		return effect.unwrapKey().map(k -> k.identifier().withPath("mob_effect/" + k.identifier().getPath()))
				.orElse(Identifier.withDefaultNamespace("mob_effect/unknown"));
	}

	/** The F1 state: the HUD is not drawn. */
	public boolean isHidden() {
		return minecraft.options.hideGui;
	}

	public void toggle() {
		minecraft.options.hideGui = !minecraft.options.hideGui;
	}

	/** Draws the HUD layers in order; mods' layers come in before, after or instead of them. */
	public void extractRenderState(GuiGraphicsExtractor g, DeltaTracker deltaTracker) {
		if (isHidden()) return;
		HudElementRegistryImpl.extract(VanillaHudElements.CROSSHAIR, this::extractCrosshair, g, deltaTracker);
		if (minecraft.player != null && !minecraft.player.isSpectator()) extractItemHotbar(g, deltaTracker);
		HudElementRegistryImpl.extract(VanillaHudElements.CHAT, this::extractChat, g, deltaTracker);
	}

	private void extractCrosshair(GuiGraphicsExtractor g, DeltaTracker deltaTracker) {
		// A cross of two white 9-pixel bars rather than Minecraft's crosshair sprite, and none
		// outside first person.
		if (minecraft.player == null || !minecraft.options.getCameraType().isFirstPerson()) return;
		int cx = g.guiWidth() / 2, cy = g.guiHeight() / 2;
		g.fill(cx - 4, cy, cx + 5, cy + 1, 0xFFFFFFFF);
		g.fill(cx, cy - 4, cx + 1, cy + 5, 0xFFFFFFFF);
	}

	/** The hotbar: its sprite, the selected slot's and the off hand's, then the nine items (sprites without a texture draw nothing here). */
	private void extractItemHotbar(GuiGraphicsExtractor g, DeltaTracker deltaTracker) {
		Inventory inventory = minecraft.player.getInventory();
		int x = g.guiWidth() / 2 - 91, y = g.guiHeight() - 22;
		g.blitSprite(RenderPipelines.GUI_TEXTURED, HOTBAR, x, y, 182, 22);
		g.blitSprite(RenderPipelines.GUI_TEXTURED, HOTBAR_SELECTION, x - 1 + inventory.getSelectedSlot() * 20, y - 1, 24, 23);
		ItemStack offhand = minecraft.player.getOffhandItem();
		if (!offhand.isEmpty()) {
			g.blitSprite(RenderPipelines.GUI_TEXTURED, HOTBAR_OFFHAND_LEFT, x - 29, y - 1, 29, 24);
			g.item(offhand, x - 26, y + 3);
			g.itemDecorations(minecraft.font, offhand, x - 26, y + 3);
		}
		for (int i = 0; i < 9; i++) {
			ItemStack stack = inventory.getItem(i);
			g.item(stack, x + 3 + i * 20, y + 3);
			g.itemDecorations(minecraft.font, stack, x + 3 + i * 20, y + 3);
		}
	}

	private void extractChat(GuiGraphicsExtractor g, DeltaTracker deltaTracker) {
		chat.extractRenderState(g, minecraft.font, minecraft.gui.screen() instanceof ChatScreen);
	}
}
