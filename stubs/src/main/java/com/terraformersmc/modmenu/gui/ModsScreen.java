// Stand-in for Mod Menu's mods screen: a row per loaded mod (name and version), with a Config button where the mod's "modmenu" entrypoint gave a config screen factory.
package com.terraformersmc.modmenu.gui;

import java.util.List;

import com.terraformersmc.modmenu.ModMenu;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.fabricmc.loader.impl.FabricLoaderImpl.Mod;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ModsScreen extends Screen {
	private final Screen previous;
	private final List<Mod> mods = FabricLoaderImpl.INSTANCE.mods();

	public ModsScreen(Screen previous) {
		super(Component.literal("Mods"));
		this.previous = previous;
	}

	@Override
	protected void init() {
		for (int i = 0; i < mods.size(); i++) {
			ConfigScreenFactory<?> factory = ModMenu.CONFIG_FACTORIES.get(mods.get(i).metadata().getId());
			if (factory == null) continue;
			Button config = addRenderableWidget(Button.builder(Component.literal("Config"), b -> {
				Screen screen = factory.create(this);
				if (screen != null) minecraft.gui.setScreen(screen);
			}).build());
			config.setPosition(width / 2 + 60, 30 + i * 16);
			config.setSize(60, 14);
		}
		Button done = addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose()).build());
		done.setPosition(width / 2 - 100, height - 26);
		done.setSize(200, 20);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		graphics.centeredText(font, title, width / 2, 12, 0xFFFFFFFF);
		// Each mod gets a fixed 16-pixel row with no scrolling or search box, unlike Mod Menu's
		// scrollable, searchable list.
		for (int i = 0; i < mods.size(); i++)
			graphics.text(font, mods.get(i).metadata().getName() + " " + mods.get(i).metadata().getVersion().getFriendlyString(), width / 2 - 120, 33 + i * 16, 0xFFFFFFFF);
	}

	@Override
	public void onClose() {
		minecraft.gui.setScreen(previous);
	}
}
