/*
 * Keeps a map from module id to keyboard key code, checks each new binding against a supported
 * range, reserved keys, every vanilla or mod key mapping and other modules, and writes the map to
 * keybinds.json in the config directory after each change. load reads the file back through
 * restore, which keeps only ids of registered modules that have integral, in-range codes. press is
 * the runtime path: it filters a key event by window, action, game state and modifiers, then
 * toggles the first module whose key matches and still has no conflict, posting feedback through
 * FeedbackHud.
 */
package dev.zalvidor.client.input;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import dev.zalvidor.Goon;
import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.modules.hud.FeedbackHud;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/** Keyboard shortcuts that toggle modules, saved to keybinds.json. */
public final class ModuleBindings {
    /**
     * Module id to key code; an absent id means unbound, which key reports as -1.
     */
    private static final Map<String, Integer> KEYS = new HashMap<>();
    private ModuleBindings() {}

    public record Result(boolean ok, String message) {}

    public static int key(Module module) { return KEYS.getOrDefault(module.id(), -1); }
    public static String label(Module module) {
        int k = key(module);
        // The k < 0 test covers the -1 returned for unbound modules; bound codes are named through
        // the keyboard key type's display name.
        return k < 0 ? "Not bound" :
                InputConstants.Type.KEYBOARD.getOrCreate(k).getDisplayName().getString();
    }

    private static boolean supported(int key) {
        // Codes outside 4 to 286, including -1, are rejected by conflict and dropped by restore.
        return key >= 4 && key <= 286;
    }

    /** Why `key` should not be assigned to `owner`, or empty when available. */
    public static String conflict(Minecraft mc, Module owner, int key) {
        if (!supported(key)) return "Choose a regular keyboard key.";
        // Navigation and modifier keys are never bound.
        if (key == 41 || key == 60
                || key == 224 || key == 228 || key == 225 || key == 229
                || key == 226 || key == 230 || key == 227 || key == 231)
            return "This key is reserved for navigation or modifiers.";
        // Only keyboard-type bindings count here, so a mouse binding that happens to carry the
        // same number does not block the key.
        for (KeyMapping mapping : mc.options.keyMappings) {
            InputConstants.Key bound = KeyMappingHelper.getBoundKeyOf(mapping);
            if (bound.getType() == InputConstants.Type.KEYBOARD && bound.getValue() == key)
                return "Already used by " + Component.translatable(mapping.getName()).getString() + ".";
        }
        // The owner is skipped, so giving a module the key it already has is not reported as a
        // conflict.
        for (Module other : ModuleManager.all())
            if (other != owner && key(other) == key)
                return "Already used by " + other.name() + ".";
        // The empty string signals no conflict; assign and press test for it with isEmpty.
        return "";
    }

    public static Result assign(Minecraft mc, Module module, int key) {
        String problem = conflict(mc, module, key);
        if (!problem.isEmpty()) return new Result(false, problem);
        KEYS.put(module.id(), key);
        // Every successful assignment is written to disk at once; a refused one leaves both the
        // map and the file untouched.
        save();
        return new Result(true, "Bound to " + label(module) + ". Shortcuts work while playing.");
    }

    public static void clear(Module module) {
        KEYS.remove(module.id());
        save();
    }

    public static JsonObject capture() {
        JsonObject data = new JsonObject();
        KEYS.forEach(data::addProperty);
        return data;
    }

    public static void restore(JsonObject data) {
        // The map is cleared first, so any registered module missing from data ends up unbound.
        KEYS.clear();
        for (Module module : ModuleManager.all()) {
            JsonElement element = data.get(module.id());
            if (element == null || !element.isJsonPrimitive()
                    || !element.getAsJsonPrimitive().isNumber()) continue;
            // Numbers are read as doubles so that infinite or non-integral values can be rejected
            // before the int cast; for example 65.0 is kept as 65 while 65.5 is skipped.
            double raw = element.getAsDouble();
            if (!Double.isFinite(raw) || raw != Math.rint(raw)) continue;
            int key = (int) raw;
            if (supported(key)) KEYS.put(module.id(), key);
        }
    }

    public static void load() {
        Path path = ConfigManager.dir().resolve("keybinds.json");
        try {
            // A missing file or one over 32,768 bytes is skipped and the current bindings stay;
            // parse failures, including a top-level value that is not an object, are logged and
            // also leave them unchanged.
            if (Files.exists(path) && Files.size(path) <= 32_768)
                restore(JsonParser.parseString(Files.readString(path)).getAsJsonObject());
        } catch (Exception e) {
            Goon.LOGGER.warn("Couldn't load module shortcuts", e);
        }
    }

    private static void save() {
        ConfigManager.writeAtomically(ConfigManager.dir().resolve("keybinds.json"),
                ConfigManager.GSON.toJson(capture()));
    }

    /** Toggles the module bound to a key pressed while playing with no screen open. */
    public static void press(Minecraft mc, long window, int action, KeyEvent event) {
        // Only events for the window the game renders into with action value 1 go further; other
        // action values for the same key are ignored.
        if (window != mc.getWindow().handle() || action != 1) return;
        if (mc.player == null || mc.level == null || mc.gui.screen() != null
                || mc.gui.overlay() != null || mc.player.isDeadOrDying()
                || mc.options.keyDebugModifier.isDown()) return;
        // Only the modifiers of held sprint/sneak keys are allowed; any other modifier
        // means the chord is left to Minecraft.
        if (!gameplayModifiers(mc, event.modifiers())) return;
        for (Module module : ModuleManager.all())
            if (key(module) == event.key() && conflict(mc, module, event.key()).isEmpty()) {
                toggle(module);
                return;
            }
    }

    private static boolean gameplayModifiers(Minecraft mc, int modifiers) {
        // Shift, control, alt and GUI modifier bits.
        int relevant = 4035;
        int allowed = movementModifier(mc.options.keySprint)
                | movementModifier(mc.options.keyShift);
        // A modifier bit passes only if it lies outside relevant or is cleared by allowed; with
        // sprint held on key 224, allowed is 64, so an event carrying only bit 64 passes, while
        // one that also sets bit 1 does not.
        return (modifiers & relevant & ~allowed) == 0;
    }

    private static int movementModifier(KeyMapping mapping) {
        // A movement key that is not held, or is bound to a non-keyboard input, allows no
        // modifier.
        if (!mapping.isDown()) return 0;
        InputConstants.Key bound = KeyMappingHelper.getBoundKeyOf(mapping);
        if (bound.getType() != InputConstants.Type.KEYBOARD) return 0;
        // Maps a held left/right control or shift key to its own modifier bit.
        return switch (bound.getValue()) {
            // lowestOneBit(192) is 64 and lowestOneBit(3) is 1, and the two XOR cases give 128 and
            // 2, so keys 224, 225, 228 and 229 map to 64, 1, 128 and 2.
            case 224 -> Integer.lowestOneBit(192);
            case 225 -> Integer.lowestOneBit(3);
            case 228 -> 0xC0 ^ Integer.lowestOneBit(192);
            case 229 -> 3 ^ Integer.lowestOneBit(3);
            default -> 0;
        };
    }

    public static void toggle(Module module) {
        module.toggle();
        // Feedback is posted under an id built from the module id, with the state read after the
        // toggle.
        FeedbackHud.post("toggle:" + module.id(), module.name(),
                module.isEnabled() ? "Enabled" : "Disabled", module.isEnabled());
    }
}
