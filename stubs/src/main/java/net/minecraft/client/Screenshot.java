// Stand-in for net.minecraft.client.Screenshot: writes the render target's image as a PNG under <game dir>/screenshots/.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;

public class Screenshot {
	/** Saves target's image (scaled down by scale when above 1) as gameDir/screenshots/name (a dated name when null). */
	public static void grab(File gameDir, String name, RenderTarget target, int scale, Consumer<Component> callback) {
		File folder = new File(gameDir, "screenshots");
		// The dated name is used even when that file exists, so two shots in one second overwrite
		// each other; Minecraft adds _2, _3 and so on.
		File file = new File(folder, name != null ? name : new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date()) + ".png");
		try {
			folder.mkdirs();
			var image = target.image();
			if (scale > 1) {
				var small = new java.awt.image.BufferedImage(Math.max(1, image.getWidth() / scale), Math.max(1, image.getHeight() / scale), java.awt.image.BufferedImage.TYPE_INT_ARGB);
				var g = small.createGraphics();
				g.drawImage(image, 0, 0, small.getWidth(), small.getHeight(), null);
				g.dispose();
				image = small;
			}
			ImageIO.write(image, "png", file);
			callback.accept(Component.literal("Saved screenshot as " + file.getName()));
		} catch (IOException | RuntimeException e) {
			callback.accept(Component.literal("Couldn't save screenshot: " + e.getMessage()));
		}
	}

	/** The screenshot key's path: a dated file from the main render target (its last frame); the message goes to the chat. */
	public static void grab(Minecraft minecraft, boolean unused) {
		grab(minecraft.gameDirectory, null, minecraft.gameRenderer.mainRenderTarget(), 1, message -> minecraft.gui.hud.getChat().addMessage(message));
	}
}
