/*
 * Runs a scripted in-game regression pass over toggle sprint, the shortcut overview, module key
 * bindings and the custom title screen, and is active only when the zalvidor.comfortChecks system
 * property is set in a development environment. init hooks tick onto the end of every client tick;
 * tick counts ticks once a world is ready and fires each step at one fixed tick number. Steps
 * share state through static fields: the saved config and bindings, the current overview screen
 * and the module under test. Private fields of the overview and its hit records are read
 * reflectively. A failed check throws, wrapped with the tick number, and tick 160 restores
 * settings, logs the assertion count and stops the client.
 */
package dev.zalvidor.client.dev;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.InputConstants;

import dev.zalvidor.Goon;
import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.gui.GoonTitleScreen;
import dev.zalvidor.client.gui.ShortcutScreen;
import dev.zalvidor.client.input.ModuleBindings;
import dev.zalvidor.client.input.ShortcutIndex;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.modules.utility.UtilityModules;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.world.entity.player.Input;

public final class DevComfortChecks {
    /**
     * Counts only ticks that pass the early-return guard in tick, so ticks spent waiting on an
     * overlay or a screenshot shift every later step; each step matches one exact value.
     */
    private static int ticks;
    /**
     * Incremented by every check call, passing or failing, and logged in the final summary.
     */
    private static int assertions;
    /**
     * GUI scale saved at tick 20 and put back at tick 160 after the steps force scales 2 and 4.
     */
    private static int scale;
    /**
     * Once set, tick no longer needs a player or level, which lets the no-world steps run after
     * tick 100 leaves the world.
     */
    private static boolean started;
    /**
     * True while a screenshot is being written; tick returns early until the grab callback clears
     * it.
     */
    private static boolean pending;

    /**
     * HUD hidden state before the overview opens, compared after it closes at tick 100 to show the
     * overview's temporary hide was undone.
     */
    private static boolean hidden;
    /**
     * Snapshot from tick 20, reapplied after the direct checks, at tick 100 and at tick 160.
     */
    private static JsonObject config;
    /**
     * Binding snapshot from tick 20, restored in indexChecks' finally block and again at ticks 100
     * and 160.
     */
    private static JsonObject bindings;
    /**
     * Current overview screen; replaced at ticks 80 and 114, so click and the reflective reads
     * always act on the one opened most recently.
     */
    private static ShortcutScreen overview;

    /**
     * Screen read back after opening a TitleScreen at tick 100, used as the overview's parent and
     * as the target of the title-key steps.
     */
    private static Screen title;
    /**
     * The sound_control module whose binding the capture and clear steps edit.
     */
    private static dev.zalvidor.client.module.Module sound;
    /**
     * First free key code found by indexChecks; it stays 0 when none of the tried codes is free,
     * which fails the check right after the search.
     */
    private static int unused;

    private DevComfortChecks() {
    }

    public static void init() {
        if (Boolean.getBoolean("zalvidor.comfortChecks") && FabricLoader.getInstance().isDevelopmentEnvironment()) {
            ClientTickEvents.END_CLIENT_TICK.register(DevComfortChecks::tick);
        }
    }

    /**
     * Throws on failure so tick's catch wraps the message with the current tick number.
     */
    private static void check(boolean ok, String message) {
        assertions++;
        if (!ok) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * getDeclaredField searches only the runtime class itself, not its superclasses, so the field
     * must be declared on owner's concrete class.
     */
    private static Object get(Object owner, String field) throws Exception {
        Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Uses the same lookup as get, so the same concrete-class rule applies.
     */
    private static void set(Object owner, String field, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /**
     * Key event with the given key code, zero scancode and zero modifiers.
     */
    private static KeyEvent key(int key) {
        return new KeyEvent(key, 0, 0);
    }

    // Clicks the centre of the overview hit area whose id matches.
    private static void click(String id) throws Exception {
        List<?> hits = (List<?>) get(overview, "hits");
        Object hit = null;
        // The loop does not stop at a match, so if ids repeat the last matching hit is the one
        // clicked.
        for (Object candidate : hits) {
            Method idMethod = candidate.getClass().getDeclaredMethod("id");
            idMethod.setAccessible(true);
            if (id.equals(idMethod.invoke(candidate))) {
                hit = candidate;
            }
        }
        check(hit != null, "Missing visible action " + id);
        // Reads the hit's x, y, w and h accessors, in the overview's own units, and clicks their
        // centre scaled by the screen's s field; for x 10, w 40 and s 2 the click lands at (10 +
        // 20) * 2 = 60.
        Class<?> type = hit.getClass();
        float[] box = new float[4];
        String[] names = {"x", "y", "w", "h"};
        for (int i = 0; i < 4; i++) {
            Method accessor = type.getDeclaredMethod(names[i]);
            accessor.setAccessible(true);
            box[i] = (Float) accessor.invoke(hit);
        }
        float s = (Float) get(overview, "s");
        overview.mouseClicked(new MouseButtonEvent((box[0] + box[2] / 2f) * s, (box[1] + box[3] / 2f) * s, new MouseButtonInfo(1, 0)), false);
    }

    /**
     * Sets pending before the grab so tick pauses until the callback reports the write and clears
     * it.
     */
    private static void shot(Minecraft client, String name) {
        pending = true;
        Screenshot.grab(client.gameDirectory, "goon-comfort-0185-" + name + ".png", client.gameRenderer.mainRenderTarget(), 1, message -> pending = false);
    }

    /**
     * Drives a fresh KeyboardInput against the real key mappings with toggle sprint on, checking
     * that sprint intent appears in keyPresses only for forward movement without back, sneak, an
     * open screen or lost focus, and that the sprint key mapping is never pressed for the player.
     * Key states and window focus are saved first and restored in the finally block even when a
     * check throws.
     */
    private static void sprintChecks(Minecraft client) throws Exception {
        UtilityModules.ToggleSprint mod = (UtilityModules.ToggleSprint) ModuleManager.all().stream().filter(v -> v.id().equals("toggle_sprint")).findFirst().orElseThrow();
        List<KeyMapping> keys = java.util.List.of(client.options.keyUp, client.options.keyDown, client.options.keyLeft, client.options.keyRight, client.options.keyJump, client.options.keyShift, client.options.keySprint);
        List<Boolean> saved = keys.stream().map(KeyMapping::isDown).toList();
        // Window focus lives in a private field, read and written reflectively so the unfocused
        // case can be simulated and then undone.
        Field focused = client.getWindow().getClass().getDeclaredField("focused");
        focused.setAccessible(true);
        boolean wasFocused = focused.getBoolean(client.getWindow());
        try {
            // No screen and a focused window form the baseline in which sprint intent is expected.
            client.gui.setScreen(null);
            focused.setBoolean(client.getWindow(), true);
            keys.forEach(k -> k.setDown(false));
            mod.loadEnabled(true);
            KeyboardInput input = new KeyboardInput(client.options);
            input.tick();
            // With every key released the result must equal Input.EMPTY exactly, not just lack
            // sprint.
            check(input.keyPresses.equals(Input.EMPTY), "Idle requested sprint");
            client.options.keyUp.setDown(true);
            input.tick();
            check(input.keyPresses.forward() && input.keyPresses.sprint(), "Forward sprint intent missing");
            check(!client.options.keySprint.isDown(), "Sprint key was forced down");
            client.options.keyJump.setDown(true);
            client.options.keyLeft.setDown(true);
            input.tick();
            check(input.keyPresses.jump() && input.keyPresses.left() && input.keyPresses.sprint(), "Other input lost");
            client.options.keyDown.setDown(true);
            input.tick();
            check(!input.keyPresses.sprint(), "Opposed forward/back requested sprint");
            client.options.keyDown.setDown(false);
            client.options.keyShift.setDown(true);
            input.tick();
            check(!input.keyPresses.sprint() && input.keyPresses.shift(), "Sneak requested auto sprint");
            client.options.keyShift.setDown(false);
            client.options.keyUp.setDown(false);
            input.tick();
            check(!input.keyPresses.sprint(), "Strafe-only requested sprint");
            client.options.keyUp.setDown(true);
            // An open pause screen must suppress sprint even though forward stays held.
            client.gui.setScreen(new PauseScreen(true));
            client.options.keyUp.setDown(true);
            input.tick();
            check(!input.keyPresses.sprint(), "Menu requested sprint");
            client.gui.setScreen(null);
            focused.setBoolean(client.getWindow(), false);
            input.tick();
            check(!input.keyPresses.sprint(), "Unfocused window requested sprint");
            focused.setBoolean(client.getWindow(), true);
            // loadEnabled(false) stands for a profile switch turning the module off; sprint must
            // drop and the sprint key must not be left down.
            mod.loadEnabled(false);
            input.tick();
            check(!input.keyPresses.sprint() && !client.options.keySprint.isDown(), "Profile disable left sprint stuck");
            client.options.keySprint.setDown(true);
            input.tick();
            check(input.keyPresses.sprint(), "Manual sprint lost while disabled");
            mod.loadEnabled(true);
            // adjust must return this already-sprinting input as the same object, checked by
            // reference with ==, not rebuild it.
            Input manual = new Input(false, true, false, false, false, true, true);
            check(UtilityModules.ToggleSprint.adjust(manual) == manual, "Manual input reconstructed/changed");
            mod.loadEnabled(false);
            // Turning the module off again must not release a sprint key the player holds.
            check(client.options.keySprint.isDown(), "Disable released manual sprint key");
        } finally {
            focused.setBoolean(client.getWindow(), wasFocused);
            for (int i = 0; i < keys.size(); i++) {
                keys.get(i).setDown(saved.get(i));
            }
        }
    }

    /**
     * Checks that assign refuses two key codes and accepts the free one, then binds the vanilla
     * forward key to that code so the overview must report the clash on both sides, and then to a
     * mouse button with the same number, which must not count as a clash.
     */
    private static void indexChecks(Minecraft client) {
        sound = ModuleManager.all().stream().filter(v -> v.id().equals("sound_control")).findFirst().orElseThrow();
        // Tries codes 63 through 69 and keeps the first one for which conflict reports nothing.
        for (int k = 63; k <= 69; k++) {
            if (ModuleBindings.conflict(client, sound, k).isEmpty()) {
                unused = k;
                break;
            }
        }
        check(unused != 0, "No available test binding");
        check(!ModuleBindings.assign(client, sound, 227).ok(), "Windows modifier allowed");
        check(!ModuleBindings.assign(client, sound, 231).ok(), "Right Windows modifier allowed");
        check(ModuleBindings.assign(client, sound, unused).ok(), "Valid shortcut rejected");

        InputConstants.Key original = KeyMappingHelper.getBoundKeyOf(client.options.keyUp);
        try {
            client.options.keyUp.setKey(InputConstants.Type.KEYBOARD.getOrCreate(unused));
            // resetMapping refreshes the key lookup after setKey so collect sees the new binding.
            KeyMapping.resetMapping();
            List<ShortcutIndex.Entry> entries = ShortcutIndex.collect(client);
            ShortcutIndex.Entry e = entries.stream().filter(v -> v.module() == sound).findFirst().orElseThrow();
            check(e.shared() && !e.blocked().isEmpty(), "Late conflict missing from overview");
            // At least two shared entries are expected: the module and the vanilla forward key.
            check(entries.stream().filter(ShortcutIndex.Entry::shared).count() >= 2, "Other side of shared key missing");
            client.options.keyUp.setKey(InputConstants.Type.MOUSE.getOrCreate(unused));
            KeyMapping.resetMapping();
            e = ShortcutIndex.collect(client).stream().filter(v -> v.module() == sound).findFirst().orElseThrow();
            check(!e.shared() && e.blocked().isEmpty(), "Mouse and keyboard IDs conflated");
        } finally {
            client.options.keyUp.setKey(original);
            KeyMapping.resetMapping();
            // Restores the forward key and the bindings even when a check throws, so the later
            // overview steps start from the saved state.
            ModuleBindings.restore(bindings);
        }
        // After the restore, the number of entries with a module must equal the number of
        // registered modules.
        check(ShortcutIndex.collect(client).stream().filter(v -> v.module() != null).count() == ModuleManager.all().size(), "Module list incomplete");
    }

    // Scripted regression run, each step keyed to the client tick count.
    private static void tick(Minecraft client) {
        // Waits for loading to finish, no overlay and no pending screenshot; before the first
        // counted tick a player and level are also required.
        if (!client.isGameLoadFinished() || client.gui.overlay() != null || pending || !started && (client.player == null || client.level == null)) {
            return;
        }
        started = true;
        // Reports input every tick so the frame-rate tracker treats the client as active while no
        // real input arrives.
        client.getFramerateLimitTracker().onInputReceived();
        ticks++;
        try {
            // Takes the snapshots, runs the direct checks, reapplies the config, forces GUI scale
            // 2 and opens the overview that the following steps drive.
            if (ticks == 20) {
                config = ConfigManager.capture();
                bindings = ModuleBindings.capture();
                scale = client.options.guiScale().get();
                hidden = client.gui.hud.isHidden();
                sprintChecks(client);
                indexChecks(client);
                ConfigManager.apply(config, true, false);
                client.options.guiScale().set(2);
                client.resizeGui();
                overview = new ShortcutScreen(null);
                client.gui.setScreen(overview);
            }

            // Scroll events are sent in overview units times s: over the header at y and at the
            // origin they must be refused, over the list at top they must be accepted and move the
            // scroll offset above 0.
            if (ticks == 35) {
                check(client.gui.hud.isHidden(), "Overview didn't temporarily hide HUD");
                float s = (Float) get(overview, "s");
                float x = (Float) get(overview, "x");
                float y = (Float) get(overview, "y");
                float top = (Float) get(overview, "top");
                check(!overview.mouseScrolled((x + 20) * s, (y + 20) * s, 0, -3), "Header scrolled list");
                check(!overview.mouseScrolled(0, 0, 0, -3), "Outside scrolled list");
                check(overview.mouseScrolled((x + 20) * s, (top + 20) * s, 0, -3), "List didn't scroll");
                check((Float) get(overview, "scroll") > 0, "Scroll offset didn't move");
            }
            if (ticks == 45) shot(client, "all-scale2");

            // The modules filter must show every module; after a key event whose modifier value is
            // Integer.lowestOneBit(192), which is 64, the name is typed one code point at a time
            // and must leave exactly one visible row.
            if (ticks == 47) {
                click("filter:MODULES");
                check(((List<?>) get(overview, "visible")).size() == ModuleManager.all().size(), "Module filter incomplete");
                overview.keyPressed(new KeyEvent(9, 0, Integer.lowestOneBit(192)));
                for (int c : "Sound Control".codePoints().toArray()) {
                    overview.charTyped(new CharacterEvent(c));
                }
                check(((List<?>) get(overview, "visible")).size() == 1, "Name search didn't isolate module");
            }

            // The first key is expected to conflict, so capture stays open and the binding is
            // unchanged; the second key must end capture while the overview stays on screen.
            if (ticks == 53) {
                click("bind:module:sound_control");
                overview.keyPressed(key(26));
                check(get(overview, "capturing") != null, "Conflicting key closed capture");
                check(ModuleBindings.key(sound) != 26, "Conflicting key assigned");
                overview.keyPressed(key(41));
                check(client.gui.screen() == overview && get(overview, "capturing") == null, "Capture Esc closed overview");
            }

            // The free key with modifier value 192 must be refused with capture still open, and
            // the same key with no modifiers must be bound and end capture.
            if (ticks == 59) {
                click("bind:module:sound_control");
                overview.keyPressed(new KeyEvent(unused, 0, 192));
                check(get(overview, "capturing") != null && ModuleBindings.key(sound) != unused, "Modifier chord silently accepted");
                overview.keyPressed(key(unused));
                check(ModuleBindings.key(sound) == unused && get(overview, "capturing") == null, "Valid capture failed");
            }
            if (ticks == 65) shot(client, "module-scale2");

            if (ticks == 67) {
                click("clear:module:sound_control");
                check(ModuleBindings.key(sound) < 0, "Clear didn't remove binding");
            }
            // This capture key must end capture and leave the module without a binding, shown by a
            // negative key.
            if (ticks == 70) {
                click("bind:module:sound_control");
                overview.keyPressed(key(76));
                check(get(overview, "capturing") == null && ModuleBindings.key(sound) < 0, "Delete capture failed");
            }
            // The controls action must open the key-binding screen, and closing it must return to
            // the overview as its parent.
            if (ticks == 73) {
                click("controls");
                check(client.gui.screen() instanceof KeyBindsScreen, "Minecraft keys action failed");
                client.gui.screen().onClose();
                check(client.gui.screen() == overview, "Key editor lost overview parent");
            }

            // A fresh overview at scale 4 so the later click and screenshots use the larger
            // layout.
            if (ticks == 80) {
                client.options.guiScale().set(4);
                client.resizeGui();
                overview = new ShortcutScreen(null);
                client.gui.setScreen(overview);
            }
            if (ticks == 90) shot(client, "all-scale4");
            if (ticks == 92) click("filter:SHARED");
            // Closes the overview, checks the HUD state, reverts settings, leaves the world, then
            // enables the interface module and its main_menu setting; opening a vanilla
            // TitleScreen must leave a GoonTitleScreen on screen.
            if (ticks == 100) {
                shot(client, "shared-scale4");
                overview.onClose();
                check(client.gui.hud.isHidden() == hidden, "HUD state not restored");
                ConfigManager.apply(config, true, false);
                ModuleBindings.restore(bindings);
                client.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE);
                var appearance = ModuleManager.all().stream().filter(v -> v.id().equals("interface")).findFirst().orElseThrow();
                appearance.loadEnabled(true);
                BooleanSetting menu = (BooleanSetting) appearance.settings().stream().filter(v -> v.id().equals("main_menu")).findFirst().orElseThrow();
                menu.set(true);
                client.gui.setScreen(new TitleScreen());
                title = client.gui.screen();
                check(title instanceof GoonTitleScreen, "Enabled custom title is vanilla");
            }

            // Opens the overview with the title as parent, now with no player or level.
            if (ticks == 114) {
                overview = new ShortcutScreen(title);
                client.gui.setScreen(overview);
                check(client.player == null && client.level == null, "No-world fixture has world");
            }
            // Two key presses on the overview must reach the controls action by keyboard focus
            // alone.
            if (ticks == 120) {
                overview.keyPressed(key(43));
                overview.keyPressed(key(40));
                check(client.gui.screen() instanceof KeyBindsScreen, "Keyboard focus activation failed");
                client.gui.screen().onClose();
                check(client.gui.screen() == overview, "Keyboard controls return failed");
            }
            if (ticks == 125) {
                shot(client, "no-world-scale4");
                overview.onClose();
                check(client.gui.screen() == title, "Overview lost title parent");
            }
            if (ticks == 132) {
                title.keyPressed(key(43));
                title.keyPressed(key(40));
                check(client.gui.screen() instanceof SelectWorldScreen, "Singleplayer action failed");
                client.gui.screen().onClose();
                check(client.gui.screen() == title, "Singleplayer Esc lost custom title");
            }
            // The same two key presses as at tick 132 are only checked to leave the title, then
            // closing must return to it.
            if (ticks == 142) {
                title.keyPressed(key(43));
                title.keyPressed(key(40));
                check(client.gui.screen() != title, "Multiplayer action failed");
                client.gui.screen().onClose();
                check(client.gui.screen() == title, "Multiplayer back lost custom title");
            }
            if (ticks == 155) shot(client, "title-return");
            // Restores config, bindings and GUI scale, logs the pass and stops the client.
            if (ticks == 160) {
                ConfigManager.apply(config, true, false);
                ModuleBindings.restore(bindings);
                client.options.guiScale().set(scale);
                client.resizeGui();
                Goon.LOGGER.info("COMFORT GAME CHECKS PASSED: {} assertions; actual KeyboardInput mixin, manual/profile/menu/focus guards; shortcut index/search/capture/conflicts/clear/scroll/controls/scales2+4/no-world/HUD restore; title Singleplayer/Multiplayer return", assertions);
                client.stop();
            }
        } catch (Exception e) {
            throw new IllegalStateException("Comfort regression tick " + ticks, e);
        }
    }
}
