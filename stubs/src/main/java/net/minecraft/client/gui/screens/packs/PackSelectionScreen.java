// Stand-in for net.minecraft.client.gui.screens.packs.PackSelectionScreen: shows the selected packs; Done hands the repository to the callback.
package net.minecraft.client.gui.screens.packs;

import java.nio.file.Path;
import java.util.function.Consumer;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.StandInScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.PackRepository;

public class PackSelectionScreen extends StandInScreen {
	private final PackRepository repository;
	private final Consumer<PackRepository> output;

	/**
	 * packDir is ignored here, whereas the game's screen watches that folder and lets packs be
	 * moved between available and selected.
	 */
	public PackSelectionScreen(PackRepository repository, Consumer<PackRepository> output, Path packDir, Component title) {
		super(title, null);
		this.repository = repository;
		this.output = output;
	}

	@Override
	public void onClose() {
		output.accept(repository);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		graphics.centeredText(font, "Selected: " + String.join(", ", repository.getSelectedIds()), width / 2, 28, 0xFFA0A0A0);
	}
}
