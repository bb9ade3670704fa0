// Stand-in for net.minecraft.client.gui.Hud: the in-game HUD layers (crosshair, chat) drawn through Fabric's HUD registry, the chat and the boss bars.
package net.minecraft.client.gui;

import java.util.List;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.impl.client.rendering.hud.HudElementRegistryImpl;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;

public class Hud {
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
		HudElementRegistryImpl.extract(VanillaHudElements.CHAT, this::extractChat, g, deltaTracker);
	}

	private void extractCrosshair(GuiGraphicsExtractor g, DeltaTracker deltaTracker) {
		if (minecraft.player == null || !minecraft.options.getCameraType().isFirstPerson()) return;
		int cx = g.guiWidth() / 2, cy = g.guiHeight() / 2;
		g.fill(cx - 4, cy, cx + 5, cy + 1, 0xFFFFFFFF);
		g.fill(cx, cy - 4, cx + 1, cy + 5, 0xFFFFFFFF);
	}

	private void extractChat(GuiGraphicsExtractor g, DeltaTracker deltaTracker) {
		chat.extractRenderState(g, minecraft.font, minecraft.gui.screen() instanceof ChatScreen);
	}
}
