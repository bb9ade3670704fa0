/*
 * Joins a world and teleports through an input line, then checks the coordinates module twice. It
 * checks the text line the module collects and the pixels inside its screen rectangle in the last
 * rendered frame.
 */
package dev.zalvidor.client.modules.hud;

import static dev.zalvidor.client.TestGame.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zalvidor.client.TestGame;
import dev.zalvidor.client.hud.TextHudModule;
import dev.zalvidor.client.module.ModuleManager;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/** The coordinates HUD, as the HUD renderer draws it each frame. */
class CoordinatesHudTest {
	@Test
	void drawsThePlayersPositionIntoTheFrame() {
		TestGame.join("{\"name\": \"Hud\", \"player\": {\"pos\": [-9.5, 70, 17.5]}}");
		TestGame.input("tp 1234.5 70 -77.5");
		CoordinatesHud hud = (CoordinatesHud) ModuleManager.all().stream().filter(m -> m.id().equals("coordinates")).findFirst().orElseThrow();
		assertTrue(call(hud::isEnabled));
		List<TextHudModule.Line> lines = new ArrayList<>();
		int drawn = call(() -> {
			Minecraft mc = Minecraft.getInstance();
			hud.collect(mc, lines, false);
			BufferedImage frame = mc.gameRenderer.mainRenderTarget().image();
			// The sky colour is sampled at the middle of the frame's right edge. HUD bounds are in
			// GUI units and are multiplied by the GUI scale to reach image pixels.
			int scale = mc.getWindow().getGuiScale(), count = 0, sky = frame.getRGB(frame.getWidth() - 1, frame.getHeight() / 2);
			for (int y = hud.screenY() * scale; y < (hud.screenY() + hud.screenHeight()) * scale; y++)
				for (int x = hud.screenX() * scale; x < (hud.screenX() + hud.screenWidth()) * scale; x++) if (frame.getRGB(x, y) != sky) count++;
			return count;
		});
		// 1234.5 and -77.5 floor to 1234 and -78; the bracket holds those values divided by 8 and
		// floored, 154 and -10.
		assertEquals("x1234y70z-78[154 -10]", lines.getFirst().value());
		// The count of differing image pixels must exceed the rectangle's area in GUI units, so an
		// empty box fails.
		assertTrue(hud.screenWidth() > 10 && drawn > hud.screenWidth() * hud.screenHeight(), "drawn pixels: " + drawn);
	}
}
