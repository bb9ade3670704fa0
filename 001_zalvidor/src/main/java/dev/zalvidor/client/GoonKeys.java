package dev.zalvidor.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.zalvidor.Goon;
import dev.zalvidor.client.gui.AdventureLogScreen;
import dev.zalvidor.client.gui.ClickGuiScreen;
import dev.zalvidor.client.gui.QuickWheelScreen;
import dev.zalvidor.client.hud.HudRenderer;
import dev.zalvidor.client.modules.utility.QuickWheel;
import dev.zalvidor.client.modules.world.AdventureTools;
import dev.zalvidor.client.waypoint.Waypoint;
import dev.zalvidor.client.waypoint.WaypointManager;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/**
 * Key mappings registered under one category. tick drains every mapping's queued presses once per
 * client tick.
 */
public final class GoonKeys {
    private static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(Goon.id("general"));

    public static final KeyMapping OPEN_MENU =
            register("open_menu", 229);
    public static final KeyMapping TOGGLE_HUD =
            register("toggle_hud", 11);
    public static final KeyMapping ZOOM =
            register("zoom", 6);
    public static final KeyMapping FREELOOK =
            register("freelook", 226);
    // Unbound by default; rebind in Controls to use it.
    public static final KeyMapping ADD_WAYPOINT =
            register("add_waypoint", InputConstants.UNKNOWN.getValue());
    public static final KeyMapping ADVENTURE_LOG =
            register("adventure_log", 13);
    // Unbound until a key is chosen in Controls.
    // The press is still consumed while the module is off.
    public static final KeyMapping QUICK_WHEEL =
            register("quick_wheel", InputConstants.UNKNOWN.getValue());
    public static final KeyMapping BUILD_A =
            register("build_corner_a", InputConstants.UNKNOWN.getValue());
    public static final KeyMapping BUILD_B =
            register("build_corner_b", InputConstants.UNKNOWN.getValue());

    private GoonKeys() {
    }

    /**
     * The translation key is "key.zalvidor." plus the name. Every mapping here is a keyboard
     * binding.
     */
    private static KeyMapping register(String name, int key) {
        return KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.zalvidor." + name, InputConstants.Type.KEYBOARD, key, CATEGORY));
    }

    /**
     * Intentionally empty. Calling it loads the class, which runs the static fields above and so
     * registers every mapping.
     */
    static void init() {
    }

    /**
     * Each loop drains all queued presses. A press that arrives while its action is blocked is
     * discarded, not kept for a later tick.
     */
    static void tick(Minecraft mc) {
        // Opens only in a world with no screen or overlay, and only for a bound keyboard key.
        while (QUICK_WHEEL.consumeClick()) {
            if (mc.player != null && mc.level != null && mc.gui.screen() == null
                    && mc.gui.overlay() == null && mc.isWindowActive()
                    && QuickWheel.active()) {
                // The current binding is read, not the default, because the user rebinds this key
                // in Controls.
                var bound = KeyMappingHelper.getBoundKeyOf(QUICK_WHEEL);
                if (bound.getType() == InputConstants.Type.KEYBOARD
                        && bound.getValue() != InputConstants.UNKNOWN.getValue()) {
                    // The wheel screen receives the raw key value of the bound key.
                    mc.gui.setScreen(new QuickWheelScreen(null, bound.getValue()));
                }
            }
        }

        // Build Assistant corners; presses are consumed even while a screen is open.
        while (BUILD_A.consumeClick()) {
            if (mc.gui.screen() == null) AdventureTools.BuildAssistant.select(true);
        }
        while (BUILD_B.consumeClick()) {
            if (mc.gui.screen() == null) AdventureTools.BuildAssistant.select(false);
        }

        // Only open with no screen showing, so the menu can't be reopened on top of itself.
        while (OPEN_MENU.consumeClick()) {
            if (mc.gui.screen() == null) mc.gui.setScreen(new ClickGuiScreen(null));
        }
        while (ADVENTURE_LOG.consumeClick()) {
            if (mc.gui.screen() == null) mc.gui.setScreen(new AdventureLogScreen(null));
        }

        // The HUD toggle works regardless of which screen is open.
        while (TOGGLE_HUD.consumeClick()) {
            HudRenderer.toggleHidden();
        }

        while (ADD_WAYPOINT.consumeClick()) {
            if (mc.player != null && mc.level != null) {
                BlockPos pos = mc.player.blockPosition();
                // The number counts existing waypoints. With 3 saved, the new one is "Waypoint 4".
                String name = "Waypoint " + (WaypointManager.all().size() + 1);
                WaypointManager.add(new Waypoint(name, pos.getX(), pos.getY(), pos.getZ(),
                        mc.level.dimension().identifier().toString(),
                        WaypointManager.nextColor(), false, System.currentTimeMillis()));
                GoonChat.info("Added '" + name + "' at "
                        + pos.getX() + " " + pos.getY() + " " + pos.getZ());
            }
        }
    }
}
