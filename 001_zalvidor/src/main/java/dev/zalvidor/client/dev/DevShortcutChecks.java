/*
 * Checks the module shortcut handler with a real client, in development runs only, all within the
 * 25th tick that has a world and player. It binds the sound_control module to a spare key, then
 * sends key events with various modifier bits, action values, windows and movement-key states.
 * Each press resets the module first, so the module's enabled state shows whether that one press
 * toggled it. Bindings, config and the sprint and sneak keys are restored before the disconnect,
 * and config again after the last press. Then the game stops.
 */
package dev.zalvidor.client.dev;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.InputConstants;

import dev.zalvidor.Goon;
import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.input.ModuleBindings;
import dev.zalvidor.client.module.ModuleManager;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientLevel;

public final class DevShortcutChecks {
	private DevShortcutChecks() {
	}

	/**
	 * key stays 0 until a free candidate is found, and 0 is how the tour detects that none was
	 * free.
	 */
	private static int ticks, assertions, key;
    private static dev.zalvidor.client.module.Module module;

    public static void init() {
        if (Boolean.getBoolean("zalvidor.shortcutChecks") && FabricLoader.getInstance().isDevelopmentEnvironment()) ClientTickEvents.END_CLIENT_TICK.register(DevShortcutChecks::tick);
    }

    private static void require(boolean value, String message) {
        assertions++;
        if (!value) throw new IllegalStateException(message);
    }

    private static void press(Minecraft mc, int modifiers, int action, long window, boolean enabled, String message) {
        // Turning the module off first makes every press start from the same state, so enabled ==
        // true means exactly this event toggled it.
        module.loadEnabled(false);
        ModuleBindings.press(mc, window, action, new KeyEvent(key, 0, modifiers));
        require(module.isEnabled() == enabled, message);
    }

    /**
     * Uses action 1 and the real window handle; the long form below varies these to test repeat,
     * release and foreign-window events.
     */
    private static void press(Minecraft mc, int modifiers, boolean enabled, String message) { press(mc, modifiers, 1, mc.getWindow().handle(), enabled, message); }

    private static void movement(Minecraft mc, int sprint, int sneak, boolean sprinting, boolean sneaking) {
        mc.options.keySprint.setKey(InputConstants.Type.KEYBOARD.getOrCreate(sprint));
        mc.options.keyShift.setKey(InputConstants.Type.KEYBOARD.getOrCreate(sneak));
        // Rebinding with setKey does not update the key lookup by itself; resetMapping rebuilds it
        // before the held states are set.
        KeyMapping.resetMapping();
        mc.options.keySprint.setDown(sprinting);
        mc.options.keyShift.setDown(sneaking);
    }

    private static void tick(Minecraft mc) {
        if (mc.player == null || mc.level == null || mc.gui.overlay() != null) return;
        mc.getFramerateLimitTracker().onInputReceived();
        // The counter moves only on ticks with a world and player; everything runs once on the
        // 25th, and later ticks return early.
        if (++ticks != 25) return;
        JsonObject before = ConfigManager.capture(), bindings = ModuleBindings.capture();
        InputConstants.Key sprint = KeyMappingHelper.getBoundKeyOf(mc.options.keySprint), sneak = KeyMappingHelper.getBoundKeyOf(mc.options.keyShift);
        boolean sprintDown = mc.options.keySprint.isDown(), sneakDown = mc.options.keyShift.isDown();
        try {
            mc.gui.setScreen(null);
            module = ModuleManager.all().stream().filter(m -> m.id().equals("sound_control")).findFirst().orElseThrow();
            // Codes 63 to 69 are tried in order, and the first with no conflict for this module
            // becomes the fixture key.
            for (int candidate = 63; candidate <= 69; candidate++) if (ModuleBindings.conflict(mc, module, candidate).isEmpty()) { key = candidate; break; }
            require(key != 0, "No unused fixture shortcut");
            JsonObject fixture = new JsonObject();
            fixture.addProperty(module.id(), key);
            ModuleBindings.restore(fixture);
            // Side-specific modifier bits: 0xC0 covers both Ctrl keys, 0x3 both Shift keys.
            int leftCtrl = Integer.lowestOneBit(0xc0);
            // For example, lowestOneBit(0xc0) is 0x40, so rightCtrl is 0x80; likewise leftShift is
            // 1 and rightShift is 2.
            int rightCtrl = 0xc0 ^ leftCtrl;
            int leftShift = Integer.lowestOneBit(3);
            int rightShift = 3 ^ leftShift;
            // Sprint and sneak are bound to 224 and 225 with neither held. The presses that follow
            // expect the Ctrl and Shift bits to be accepted only while the matching movement key
            // is held, and only for the matching side.
            movement(mc, 224, 225, false, false);
            press(mc, 0, true, "Plain shortcut failed");
            press(mc, leftCtrl, false, "Unheld Ctrl accepted");
            press(mc, leftShift, false, "Unheld Shift accepted");
            mc.options.keySprint.setDown(true);
            press(mc, leftCtrl, true, "Shortcut while sprinting failed");
            press(mc, rightCtrl, false, "Wrong-side Ctrl accepted");
            mc.options.keyShift.setDown(true);
            press(mc, leftCtrl | leftShift, true, "Shortcut with both movement keys failed");
            mc.options.keySprint.setDown(false);
            press(mc, leftShift, true, "Shortcut while sneaking failed");
            // The extra modifier bits here and below are the ones the failure messages label Alt,
            // OS and lock keys; only the lock bits may pass.
            press(mc, leftShift | 0x300, false, "Alt shortcut slipped through");
            press(mc, 3072, false, "OS shortcut slipped through");
            press(mc, 12288, true, "Lock keys blocked shortcut");
            // Sprint and sneak move to 229 and 228, so the right-hand bits are now accepted and
            // the left-hand ones are refused.
            movement(mc, 229, 228, true, true);
            press(mc, rightCtrl | rightShift, true, "Remapped right-hand movement shortcut failed");
            press(mc, leftCtrl | leftShift, false, "Unbound left-hand modifiers accepted");
            movement(mc, 26, 225, true, false);
            press(mc, leftCtrl, false, "Rebound sprint still accepted Ctrl");
            movement(mc, 224, 225, true, true);
            // Action -1 and then 0 must be ignored, and so must an action 1 sent with a handle one
            // above the real window.
            press(mc, leftCtrl, -1, mc.getWindow().handle(), false, "Repeat toggled module");
            press(mc, leftCtrl, 0, mc.getWindow().handle(), false, "Release toggled module");
            press(mc, leftCtrl, 1, mc.getWindow().handle() + 1, false, "Wrong window toggled module");
            mc.options.keyDebugModifier.setDown(true);
            press(mc, 0, false, "Debug chord toggled module");
            mc.options.keyDebugModifier.setDown(false);
            mc.gui.setScreen(new PauseScreen(true));
            press(mc, leftCtrl, false, "Menu shortcut toggled module");
            mc.gui.setScreen(null);
            // Assigning a code that is bound to sprint, or the one sneak was bound to at 334, must
            // fail.
            require(!ModuleBindings.assign(mc, module, 224).ok(), "Reserved key accepted");
            require(!ModuleBindings.assign(mc, module, 26).ok(), "Vanilla conflict accepted");
            // Binding sprint to the fixture key after it was assigned must also stop the shortcut
            // from firing.
            mc.options.keySprint.setKey(InputConstants.Type.KEYBOARD.getOrCreate(key));
            KeyMapping.resetMapping();
            press(mc, 0, false, "Late conflict ignored");
            ModuleBindings.restore(bindings);
            ConfigManager.apply(before, true, false);
            mc.options.keySprint.setKey(sprint);
            mc.options.keyShift.setKey(sneak);
            KeyMapping.resetMapping();
            mc.options.keySprint.setDown(sprintDown);
            mc.options.keyShift.setDown(sneakDown);
            mc.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE);
            press(mc, 0, false, "No-world shortcut toggled module");
            // Config is applied again because the no-world press just above reset the module
            // through loadEnabled.
            ConfigManager.apply(before, true, false);
            Goon.LOGGER.info("SHORTCUT GAME CHECKS PASSED: {} assertions; held sprint/sneak and remapped sides, locks, conflicts, menu/no-world, debug/OS/repeat/release/window guards", assertions);
            mc.stop();
        } catch (Exception exception) {
            throw new IllegalStateException("Shortcut regression", exception);
        }
    }
}
