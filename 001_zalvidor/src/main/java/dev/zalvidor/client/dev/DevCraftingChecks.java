/*
 * Checks, in a development environment with the inventory mod loaded, that the mod's
 * continuous-crafting feature stays off and its checkbox stays hidden even when both of its
 * settings are forced true, while its sorting widget still appears. Every mod class is reached by
 * name through reflection. A caller drives tick with a rising step number. Step 0 switches the
 * player to survival and checks the handlers. Steps 20, 40 and 60 open the inventory, crafting
 * table and stonecutter and inspect their widgets, steps 30, 50 and 70 take screenshots, and step
 * 80 rechecks the handlers and calls done.
 */
package dev.zalvidor.client.dev;

import dev.zalvidor.Goon;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.inventory.StonecutterScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.StonecutterMenu;

public final class DevCraftingChecks {
	/**
	 * Holds the widget set built by the most recent screen check.
	 */
	private static Object initWidgets;

	private DevCraftingChecks() {}

	private static void require(boolean ok, String message) {
		if (!ok) throw new IllegalStateException(message);
	}

	private static Object field(Object object, String name) throws Exception {
		Field f = object.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(object);
	}

	/**
	 * Calls a no-argument getter on the settings singleton held in its public static INSTANCE
	 * field.
	 */
	private static Object config(String getter) throws Exception {
		Class<?> c = Class.forName("org.anti_ad.mc.ipnext.config.GuiSettings");
		return c.getMethod(getter).invoke(c.getField("INSTANCE").get(null));
	}

	/**
	 * Sets both the saved continuous-crafting value and the checkbox display setting to true. This
	 * is the case in which the checks below must still find the feature off.
	 */
	private static void forceSettingsOn() throws Exception {
		config("getCONTINUOUS_CRAFTING_SAVED_VALUE").getClass().getMethod("setValue", boolean.class)
				.invoke(config("getCONTINUOUS_CRAFTING_SAVED_VALUE"), true);
		Object checkbox = config("getSHOW_CONTINUOUS_CRAFTING_CHECKBOX");
		checkbox.getClass().getMethod("setValue", boolean.class).invoke(checkbox, true);
	}

	/**
	 * Each handler's enabled flag is read from its INSTANCE singleton and must be false.
	 */
	private static void handlersOff() throws Exception {
		Class<?> grid = Class.forName("org.anti_ad.mc.ipnext.event.ContinuousCraftingHandler");
		Method enabled = grid.getDeclaredMethod("getEnabled");
		enabled.setAccessible(true);
		require(!(Boolean) enabled.invoke(grid.getField("INSTANCE").get(null)), "Grid auto-crafting remained enabled");
		Class<?> base = Class.forName("org.anti_ad.mc.ipnext.event.CutterCraftingHandlerBase");
		// The stonecutter's flag getter is declared on the shared base class, so it is looked up
		// there and invoked on the stonecutter handler's singleton.
		Method cutterEnabled = base.getDeclaredMethod("getEnabled");
		cutterEnabled.setAccessible(true);
		Class<?> stone = Class.forName("org.anti_ad.mc.ipnext.event.StoneCutterCraftingHandler");
		require(!(Boolean) cutterEnabled.invoke(stone.getField("INSTANCE").get(null)),
				"Stonecutter auto-crafting remained enabled");
	}

	/**
	 * The screen is set on the client before the widget collection is built for it. The checks
	 * then require a hidden crafting checkbox and a present player sort button, followed by the
	 * handler check.
	 */
	private static void checkScreen(Minecraft mc, AbstractContainerScreen<?> screen) throws Exception {
		mc.gui.setScreen(screen);
		Class<?> hints = Class.forName("org.anti_ad.mc.ipnext.integration.HintClassData");
		Class<?> collection = Class.forName("org.anti_ad.mc.ipnext.gui.inject.SortingButtonCollectionWidget");
		Object owner = collection.getConstructor(AbstractContainerScreen.class, hints)
				.newInstance(screen, hints.getConstructor().newInstance());
		Class<?> init = Class.forName("org.anti_ad.mc.ipnext.gui.inject.SortingButtonCollectionWidget$InitWidgets");
		initWidgets = init.getConstructor(collection).newInstance(owner);
		Object box = field(initWidgets, "continuousCraftingCheckbox");
		require(!(Boolean) box.getClass().getMethod("getVisible").invoke(box), "Auto-craft checkbox visible");
		require(field(initWidgets, "sortButtonPlayer") != null, "Sorting widget removed");
		handlersOff();
		Goon.LOGGER.info("0.17.9 CRAFT CHECK: {} hides crafting checkbox; sorting widget retained",
				screen.getClass().getSimpleName());
	}

	public static void tick(Minecraft mc, int step, Runnable done) {
		try {
			// Both requirements are checked on every call, so a call outside a development setup
			// or without the mod throws at once. Step numbers not listed below do nothing.
			require(FabricLoader.getInstance().isDevelopmentEnvironment(), "Development environment required");
			require(FabricLoader.getInstance().isModLoaded("inventoryprofilesnext"),
					"IPN required for crafting regression tour");
			if (step == 0) {
				mc.gui.setScreen(null);
				IntegratedServer server = mc.getSingleplayerServer();
				require(server != null, "Integrated dev world required");
				// The game mode command is queued onto the integrated server's thread with its
				// output suppressed, so it takes effect after this call returns.
				server.execute(() -> server.getCommands().performPrefixedCommand(
						server.createCommandSourceStack().withSuppressedOutput(),
						"execute as @p run gamemode survival"));
				forceSettingsOn();
				handlersOff();
			}
			if (step == 20) {
				// Settings are forced true again before each later check as well, not only at step
				// 0.
				forceSettingsOn();
				checkScreen(mc, new InventoryScreen(mc.player));
			}
			if (step == 30) shot(mc, "inventory");
			if (step == 40) {
				forceSettingsOn();
				checkScreen(mc, new CraftingScreen(new CraftingMenu(77, mc.player.getInventory()),
						mc.player.getInventory(), Component.literal("Crafting")));
			}
			if (step == 50) shot(mc, "crafting-table");
			if (step == 60) {
				forceSettingsOn();
				checkScreen(mc, new StonecutterScreen(new StonecutterMenu(78, mc.player.getInventory()),
						mc.player.getInventory(), Component.literal("Stonecutter")));
			}
			if (step == 70) shot(mc, "stonecutter");
			if (step == 80) {
				forceSettingsOn();
				handlersOff();
				Goon.LOGGER.info("0.17.9 CRAFT CHECKS PASSED: both handlers stay off with true settings; "
						+ "inventory/table/stonecutter checkbox hidden; sorting widgets retained");
				done.run();
			}
		} catch (Exception e) {
			throw new IllegalStateException("Crafting regression failed", e);
		}
	}

	private static void shot(Minecraft mc, String name) {
		// The grab's callback ignores its message, and nothing here waits for the file to be
		// written.
		Screenshot.grab(mc.gameDirectory, "goon-0179-" + name + ".png", mc.gameRenderer.mainRenderTarget(), 1,
				message -> {});
	}
}
