/*
 * Runs scripted, tick-driven tours of the client's own screens and HUD modules, chosen by system
 * properties, and writes screenshots along the way. Each handler counts ticks and does one step on
 * a fixed tick: it opens a screen, sends input, runs a server command or changes a setting. It
 * then checks the result and throws IllegalStateException to abort the run if the check fails.
 * Every handler stops counting while a screenshot is still being written, so a step never lands
 * before the previous capture finishes. The in-world tour ends by disconnecting and switching the
 * same handler into a title-screen phase. The two startup and title runs both end with mc.stop();
 * the title preview run is handed to DevTitlePreview.
 */
package dev.zalvidor.client.dev;

import dev.zalvidor.Goon;
import dev.zalvidor.client.compat.XaeroCompat;
import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.config.PerformancePreset;
import dev.zalvidor.client.cosmetics.Cosmetics;
import dev.zalvidor.client.gui.AdventureLogScreen;
import dev.zalvidor.client.gui.ClickGuiScreen;
import dev.zalvidor.client.gui.CosmeticsScreen;
import dev.zalvidor.client.gui.GoonOptionsScreen;
import dev.zalvidor.client.gui.GoonTitleScreen;
import dev.zalvidor.client.gui.HudEditorScreen;
import dev.zalvidor.client.gui.PerformanceScreen;
import dev.zalvidor.client.gui.ScreenshotScreen;
import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.hud.HudLayout;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.module.setting.ButtonSetting;
import dev.zalvidor.client.module.setting.ModeSetting;
import dev.zalvidor.client.modules.visual.CustomCrosshair;
import dev.zalvidor.client.tracker.AdventureLog;
import dev.zalvidor.client.waypoint.Waypoint;
import dev.zalvidor.client.waypoint.WaypointManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.CameraType;
import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.options.VideoSettingsScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.tutorial.TutorialSteps;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public final class DevSnapshots {
    private static int ticksInWorld;
    /**
     * Stays at -1 while the in-world tour runs; setting it to 0 at the end of that tour moves
     * tick() into the title-screen phase for good.
     */
    private static int ticksOnTitle = -1;
    /**
     * Shared by many steps, because later ClickGui checks and screens opened with the menu as
     * parent all expect this same instance.
     */
    private static ClickGuiScreen menu;
    private static PerformanceScreen performance;
    /**
     * Video option dump and interface setting values taken before the performance preset is
     * applied, compared verbatim after it is restored.
     */
    private static String performanceBefore, interfaceBefore;
    private static ScreenshotScreen screenshots;
    /**
     * Temporary copy of an earlier screenshot that the gallery preview, remove and undo steps work
     * on, so the real file is never touched.
     */
    private static Path galleryFixture;
    private static int startupTicks;
    /**
     * The minimap found during the startup run, with its position, scale and width saved so the
     * drag and resize test can be undone.
     */
    private static HudModule startupMap;
    private static HudPosition startupMapPosition;
    private static double startupMapScale;
    private static int startupMapWidth;
    /**
     * Set by shot() and cleared by the screenshot callback; volatile so a clear made by whichever
     * thread runs the callback is seen by the tick thread.
     */
    private static volatile boolean screenshotPending;
    /**
     * pauseOnLostFocus as it was before the tour, put back at tick 780.
     */
    private static boolean originalFocusPause;
    /**
     * Minimap module and its saved layout for the in-world minimap steps; while it is null, every
     * minimap step returns without acting.
     */
    private static HudModule minimap;
    private static HudPosition minimapPosition;
    private static double minimapScale;
    private static int minimapWidth;
    /**
     * Scale reached by the editor wheel at tick 550, set again after the shrink check at 578 so
     * later steps start from the resized map.
     */
    private static double minimapResizedScale;
    private static boolean minimapEnabled;
    /**
     * GUI scale before the minimap and menu steps change it, put back at 655 and again at 750.
     */
    private static int originalGuiScale;
    private static HudEditorScreen mapEditor;

    /**
     * HUD module ids switched on for the in-world showcase shots; ids that match no module are
     * simply never found.
     */
    private static final List<String> SHOWCASE = List.of(
            "coordinates", "compass", "fps", "ping", "armor", "potions",
            "item_counter", "target", "danger_meter", "pickup_notifier",
            "health_bars", "damage_numbers", "crosshair", "shield_status",
            "loot_tracker", "attack_indicator", "adventure_log",
            "hardware_usage");
    /**
     * Overlay modules shown together for the night-time overlays shot.
     */
    private static final List<String> OVERLAYS = List.of(
            "spawn_overlay", "chunk_borders", "spawn_range");
    /**
     * Each touched module mapped to its enabled state before the tour changed it;
     * forEach(Module::loadEnabled) puts every recorded module back in one call.
     */
    private static final Map<Module, Boolean> restore = new HashMap<>();

    private DevSnapshots() {}

    /**
     * Reads the properties in this order and registers only the first matching handler, so the
     * title preview wins over both snapshot modes.
     */
    public static void init() {
        if (Boolean.getBoolean("zalvidor.titlePreview")) {
            ClientTickEvents.END_CLIENT_TICK.register(DevTitlePreview::tick);
            return;
        }
        if (Boolean.getBoolean("zalvidor.devStartupSnapshots")) {
            ClientTickEvents.END_CLIENT_TICK.register(DevSnapshots::startupTick);
            return;
        }
        if (!Boolean.getBoolean("zalvidor.devSnapshots")) return;
        Goon.LOGGER.info("Dev snapshot mode enabled");
        ClientTickEvents.END_CLIENT_TICK.register(DevSnapshots::tick);
    }

    /**
     * Startup run on a fresh launch, with no world loaded: it checks the title and options
     * replacements, checks the HUD editor previews with no player, then stops the client.
     */
    private static void startupTick(Minecraft mc) {
        // Counting starts only once loading is done, so tick 60 is measured from a ready title
        // screen and not from process start.
        if (!mc.isGameLoadFinished()) return;
        // Reports input on every tick so the framerate limiter always sees recent activity during
        // the scripted run.
        mc.getFramerateLimitTracker().onInputReceived();
        // Wait until the previous screenshot has been written.
        if (screenshotPending) return;
        startupTicks++;
        if (startupTicks == 60) {
            // A fresh launch must skip the accessibility onboarding and land straight on the
            // replacement title screen; anything else aborts the run.
            if (mc.options.onboardAccessibility
                    || !(mc.gui.screen() instanceof GoonTitleScreen))
                throw new IllegalStateException(
                        "Clean launch did not reach the Goon title screen directly");
            Goon.LOGGER.info("Dev clean launch: Goon title reached directly, narrator onboarding skipped");
            shot(mc, "startup-title");
        } else if (startupTicks == 65) {
            // Opens the vanilla Options screen on purpose; tick 95 expects to find the replacement
            // screen in its place.
            mc.gui.setScreen(new OptionsScreen(mc.gui.screen(), mc.options));
        } else if (startupTicks == 95) {
            if (!(mc.gui.screen() instanceof GoonOptionsScreen))
                throw new IllegalStateException("Options replacement failed");
            shot(mc, "startup-options");
        } else if (startupTicks == 100) {
            // Sends a key event to the options screen; by tick 125 the result must be neither the
            // options screen nor the vanilla video settings screen.
            mc.gui.screen().keyPressed(new KeyEvent(40, 0, 0));
        } else if (startupTicks == 125) {
            if (mc.gui.screen() instanceof GoonOptionsScreen
                    || mc.gui.screen() instanceof VideoSettingsScreen)
                throw new IllegalStateException("Pack Video button did not open Sodium settings");
            Goon.LOGGER.info("Dev Options Video button opened {}", mc.gui.screen().getClass().getName());
            shot(mc, "startup-video");
        } else if (startupTicks == 130) {
            // Closing the video screen must lead back to the replacement options screen, which
            // tick 140 checks.
            mc.gui.screen().onClose();
        } else if (startupTicks == 140) {
            if (!(mc.gui.screen() instanceof GoonOptionsScreen))
                throw new IllegalStateException("Video settings didn't return to Goon Options");
            // The HUD preview check counts only if no world is loaded, so previews must draw
            // without a player or level.
            if (mc.player != null || mc.level != null)
                throw new IllegalStateException("Startup HUD check requires no world");
            // Turns on every HUD module for the preview, recording its earlier state so tick 185
            // can restore it.
            for (var hud : ModuleManager.hudModules()) {
                restore.put(hud, hud.isEnabled());
                hud.loadEnabled(true);
            }
            // The editor opened at tick 155 gets this menu as its parent, which is what tick 210
            // relies on when it closes the editor.
            menu = new ClickGuiScreen(new TitleScreen());
            mc.gui.setScreen(menu);
        } else if (startupTicks == 155) {
            mc.gui.setScreen(new HudEditorScreen(menu));
        } else if (startupTicks == 180) {
            // A preview narrower or shorter than 3 units is treated as never drawn and aborts the
            // run.
            for (var hud : ModuleManager.hudModules())
                if (hud.screenWidth() < 3 || hud.screenHeight() < 3)
                    throw new IllegalStateException("Missing menu preview: " + hud.id());
            Goon.LOGGER.info("Dev main-menu HUD: all {} modules rendered without a player or level", ModuleManager.hudModules().size());
            startupMap = ModuleManager.hudModules().stream()
                    .filter(m -> m.id().equals("minimap")).findFirst().orElse(null);
            if (startupMap != null) {
                startupMapPosition = startupMap.position();
                startupMapScale = startupMap.scale.get();
                startupMapWidth = startupMap.screenWidth();
                var editor = (HudEditorScreen) mc.gui.screen();
                // Aims 8 units inside the preview's top-left corner so the press hits the preview
                // and not its edge.
                double x = startupMap.screenX() + 8, y = startupMap.screenY() + 8;
                var press = new MouseButtonEvent(x, y, new MouseButtonInfo(1, 0));
                if (!editor.mouseClicked(press, false))
                    throw new IllegalStateException("Preview cannot be selected");
                // Drags by (12, 16) from the press point; for a press at (108, 58) the drag ends
                // at (120, 74), and the minimap's stored position must then differ.
                var drag = new MouseButtonEvent(x + 12, y + 16, press.buttonInfo());
                editor.mouseDragged(drag, 12, 16);
                editor.mouseReleased(drag);
                if (startupMap.position().equals(startupMapPosition))
                    throw new IllegalStateException("Preview drag did not move the minimap");
                // The wheel direction depends on the current scale: at 2.0 or above it scrolls by
                // -1, below that by +1. For example, 1.0 scrolls up, and the scale must then
                // differ from the saved value.
                editor.mouseScrolled(x + 12, y + 16, 0, startupMapScale >= 2.0 ? -1 : 1);
                if (startupMap.scale.get() == startupMapScale)
                    throw new IllegalStateException("Preview wheel did not resize the minimap");
            }
        } else if (startupTicks == 185) {
            // Checked a few ticks after the scroll, so the width has been laid out again at the
            // new scale.
            if (startupMap != null) {
                if (startupMap.screenWidth() == startupMapWidth)
                    throw new IllegalStateException("Preview size did not follow the scale");
                // Puts back the saved position and scale, then restores and forgets every recorded
                // enabled state.
                startupMap.setPosition(startupMapPosition);
                startupMap.scale.set(startupMapScale);
            }
            restore.forEach(Module::loadEnabled);
            restore.clear();
            Goon.LOGGER.info("Dev main-menu HUD: preview drag and resize passed; positions, scales and module states restored");
        } else if (startupTicks == 190) {
            shot(mc, "startup-hud-editor");
        } else if (startupTicks == 195) {
            ((HudEditorScreen) mc.gui.screen()).showElements();
        } else if (startupTicks == 205) {
            shot(mc, "startup-hud-elements");
        } else if (startupTicks == 210) {
            // Restores again before closing the editor, so any state recorded since tick 185 is
            // also put back.
            restore.forEach(Module::loadEnabled);
            restore.clear();
            mc.gui.screen().onClose();
            // The editor has to close back to the same menu instance it was opened from.
            if (mc.gui.screen() != menu)
                throw new IllegalStateException("HUD editor did not return to its menu");
            Goon.LOGGER.info("Dev main-menu HUD: drawer and return navigation passed; module states restored");
            mc.stop();
        }
    }

    /**
     * In-world tour and the title phase that follows it. Nothing counts until a player and level
     * exist, and each step acts on one exact tick of ticksInWorld or ticksOnTitle.
     */
    private static void tick(Minecraft mc) {
        mc.getFramerateLimitTracker().onInputReceived();
        if (screenshotPending) return;
        // Once the title phase has started, only its schedule runs and the in-world switch below
        // is skipped.
        if (ticksOnTitle >= 0) {
            ticksOnTitle++;
            if (ticksOnTitle == 60) { shot(mc, "title"); }
            else if (ticksOnTitle == 62) { setMenuBackground("Custom image"); }
            else if (ticksOnTitle == 90) shot(mc, "title-custom");
            else if (ticksOnTitle == 92) {
                // Resets the background to its default before the panorama-only screen is shown.
                setMenuBackground("Goon");
                mc.gui.setScreen(new PanoramaOnly());
            }
            else if (ticksOnTitle == 115) shot(mc, "panorama");
            else if (ticksOnTitle == 118) {
                // Needs goon-hud.png, written by the in-world "hud" shot, to exist already in the
                // screenshots folder.
                try {
                    galleryFixture = Files.createTempFile(
                            mc.gameDirectory.toPath().resolve("screenshots"),
                            "dev-gallery-",
                            ".png");
                    Files.copy(mc.gameDirectory.toPath()
                                    .resolve("screenshots/goon-hud.png"),
                            galleryFixture,
                            StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    throw new IllegalStateException("Couldn't create gallery fixture", e);
                }
                screenshots = new ScreenshotScreen(new TitleScreen());
                mc.gui.setScreen(screenshots);
            }
            else if (ticksOnTitle == 155) shot(mc, "screenshots");
            else if (ticksOnTitle == 158) {
                // The gallery must load and preview the temporary copy; false aborts the run.
                if (!screenshots.previewFile(galleryFixture))
                    throw new IllegalStateException("Screenshot library didn't load");
            }
            else if (ticksOnTitle == 185) shot(mc, "screenshot-preview");
            else if (ticksOnTitle == 190) {
                // Removing the selected image must delete the file from disk.
                screenshots.removeSelected();
                if (Files.exists(galleryFixture))
                    throw new IllegalStateException("Gallery remove failed");
            }
            else if (ticksOnTitle == 210) {
                screenshots.undoRemove();
                try {
                    // Files.mismatch returns -1 only when both files hold the same bytes, so undo
                    // must bring the image back byte for byte before the copy is deleted.
                    if (Files.mismatch(galleryFixture,
                            mc.gameDirectory.toPath().resolve(
                                    "screenshots/goon-hud.png")) != -1)
                        throw new IllegalStateException(
                                "Gallery restore changed image");
                    Files.delete(galleryFixture);
                    Goon.LOGGER.info(
                            "Dev screenshot manager: preview, remove and byte-identical undo passed");
                } catch (IOException e) {
                    throw new IllegalStateException("Gallery undo failed", e);
                }
            }
            else if (ticksOnTitle == 215) {
                // By now disconnect must have dropped both player and level; the editor below is
                // then opened with nothing loaded.
                if (mc.player != null || mc.level != null)
                    throw new IllegalStateException("Disconnect did not unload the world");
                mc.gui.setScreen(new HudEditorScreen(new TitleScreen()));
            }
            else if (ticksOnTitle == 240) {
                Goon.LOGGER.info(
                        "Dev HUD editor after disconnect: world-free preview rendered safely");
                shot(mc, "hud-editor-after-disconnect");
            }
            else if (ticksOnTitle == 245) { mc.gui.screen().onClose(); mc.stop(); }
            return;
        }
        // Waits for a world; ticksInWorld only advances while both player and level exist.
        if (mc.player == null || mc.level == null) return;
        ticksInWorld++;
        switch (ticksInWorld) {
            case 10 -> {
                // Saves the option and turns it off, so losing window focus can't open the pause
                // menu and spoil later shots.
                originalFocusPause = mc.options.pauseOnLostFocus;
                mc.options.pauseOnLostFocus = false;
                if (mc.options.onboardAccessibility)
                    throw new IllegalStateException("Narrator onboarding was not skipped");
                // The accent comes from the zalvidor.devAccent property and defaults to "Mint".
                setInterface("theme", System.getProperty("zalvidor.devAccent", "Mint"));
                mc.getTutorial().setStep(TutorialSteps.NONE);
                mc.options.tutorialStep = TutorialSteps.NONE;
                // Unlike setEnabled, put overwrites any earlier entry, so these states are read at
                // this tick.
                for (Module module : ModuleManager.all())
                    if (SHOWCASE.contains(module.id())) {
                        restore.put(module, module.isEnabled());
                        module.loadEnabled(true);
                    }
                // Builds a fixed scene for the shots: daytime, clear weather, no other entities
                // within 30 blocks, and a known set of gear, partly damaged items and effects with
                // particles hidden.
                for (String command : List.of(
                        "time set 1000",
                        "weather clear",
                        "kill @e[type=!player,distance=..30]",
                        "clear @s",
                        "item replace entity @s armor.head with diamond_helmet",
                        "item replace entity @s armor.chest with diamond_chestplate",
                        "item replace entity @s armor.legs with iron_leggings[damage=110]",
                        "item replace entity @s armor.feet with iron_boots[damage=170]",
                        "item replace entity @s weapon.mainhand with diamond_pickaxe[damage=1460]",
                        "item replace entity @s weapon.offhand with shield",
                        "give @s arrow 64",
                        "give @s cooked_beef 9",
                        "give @s diamond_sword[damage=400]",
                        "give @s bow",
                        "give @s totem_of_undying 2",
                        "give @s ender_pearl 16",
                        "give @s golden_apple 12",
                        "effect give @s speed 90 1 true",
                        "effect give @s haste 200 1 true",
                        "effect give @s fire_resistance 465 0 true"
                )) run(mc, command);
            }
            case 20 -> {
                // Places two waypoints at fixed offsets from the player, in the player's current
                // dimension, so both fall within range of the HUD.
                BlockPos pos = mc.player.blockPosition();
                String dimension = mc.level.dimension().identifier().toString();
                WaypointManager.add(new Waypoint("DevBase", pos.getX() + 40, pos.getY(),
                        pos.getZ() - 60, dimension, 0xFF5BE37D, false, 0));
                WaypointManager.add(new Waypoint("DevDeath", pos.getX() - 30, pos.getY(),
                        pos.getZ() - 80, dimension, WaypointManager.DEATH_COLOR, true, 0));
                // Fixes yaw at 180 and pitch at 10, so the husks summoned at tick 30 with local
                // coordinates appear in front of the camera.
                mc.player.setYRot(180f); mc.player.setXRot(10f);
            }
            case 30 -> {
                // Caret coordinates are relative to the look direction, so one husk stands 4
                // blocks straight ahead and one is offset 4 sideways and 8 ahead.
                run(mc, "summon husk ^ ^ ^4 {NoAI:1b,PersistenceRequired:1b}");
                run(mc, "summon husk ^4 ^ ^8 {NoAI:1b,PersistenceRequired:1b}");
            }
            case 45 -> {
                // Damages the nearest and the furthest husk by different amounts, so the two are
                // left with different health before the shot.
                run(mc, "damage @e[type=husk,limit=1,sort=nearest] 7");
                run(mc, "damage @e[type=husk,limit=1,sort=furthest] 9");
            }
            case 105 -> {
                run(mc, "summon item ~ ~ ~ {Item:{id:\"minecraft:cobblestone\",count:37}}");
                run(mc, "summon item ~ ~ ~ {Item:{id:\"minecraft:diamond\",count:3}}");
            }
            case 130 -> {
                // Clears chat and toasts just before the HUD shot, so nothing from setup covers
                // the showcase.
                mc.gui.hud.getChat().clearMessages(false);
                mc.gui.toastManager().clear();
            }
            case 134 -> {
                // A second, smaller round of damage a few ticks before the shot keeps recent hits
                // on screen at tick 140.
                run(mc, "damage @e[type=husk,limit=1,sort=nearest] 2");
                run(mc, "damage @e[type=husk,limit=1,sort=furthest] 3");
            }
            case 140 -> {
                Goon.LOGGER.info("Dev fps in game with the HUD showcase: {}", mc.getFps());
                shot(mc, "hud");
            }
            case 142 -> {
                // Swaps to the tool modules for the "tools" shot; setEnabled keeps the first
                // recorded state of each, so the later restores return them to their pre-tour
                // states.
                setEnabled(List.of("boss_prep", "frame_graph",
                        "hardware_usage"), true);
                setEnabled(List.of("potions", "pickup_notifier",
                        "loot_tracker"), false);
            }
            case 152 -> {
                Goon.LOGGER.info("Dev GPU frame utilization with HUD timing enabled: {}%",
                        mc.getGpuUtilization());
                // Logs the rectangle of each enabled HUD module to help check the layout against
                // the shot.
                for (HudModule hud : ModuleManager.hudModules())
                    if (hud.isEnabled())
                        Goon.LOGGER.info("Dev rect {} x={} y={} w={} h={} moved={}",
                                hud.id(), hud.screenX(), hud.screenY(),
                                hud.screenWidth(), hud.screenHeight(),
                                hud.isMoved());
                shot(mc, "tools");
            }
            case 154 -> {
                setEnabled(List.of("boss_prep", "frame_graph",
                        "hardware_usage"), false);
                setEnabled(List.of("potions", "pickup_notifier",
                        "loot_tracker"), true);
                // Repeated lines give the chat shot runs of identical messages.
                var chat = mc.gui.hud.getChat();
                chat.addClientSystemMessage(Component.literal("Server restarting in 5 minutes"));
                chat.addClientSystemMessage(Component.literal("Server restarting in 5 minutes"));
                chat.addClientSystemMessage(Component.literal("Server restarting in 5 minutes"));
                chat.addClientSystemMessage(Component.literal("Welcome back!"));
                chat.addClientSystemMessage(Component.literal("Welcome back!"));
            }
            case 157 -> shot(mc, "chat");
            case 160 -> { menu = new ClickGuiScreen(null); mc.gui.setScreen(menu); }
            // Toggles one module with the menu open; tick 187 reads its card animation and tick
            // 195 toggles it back.
            case 182 -> ModuleManager.all().stream()
                    .filter(m -> m.id().equals("memory")).findFirst()
                    .ifPresent(Module::toggle);
            // Logged 5 ticks after the toggle; a value of 1.0 means the animation has finished.
            case 187 -> Goon.LOGGER.info(
                    "Dev toggle animation after 250 ms: {} (1.0 = finished)",
                    Ui.animate("cg:card:on:memory", 1f, 0.42f));
            case 190 -> { Goon.LOGGER.info("Dev fps with the menu open: {}", mc.getFps()); shot(mc, "menu"); }
            case 195 -> ModuleManager.all().stream()
                    .filter(m -> m.id().equals("memory")).findFirst()
                    .ifPresent(Module::toggle);
            // The ClickGui checks run in a fixed order on the same menu: full check, card options,
            // card toggle, scroll to bottom, verify, scroll to middle, verify, drag to top.
            case 196 -> ClickGuiChecks.all(menu);
            case 198 -> ClickGuiChecks.cardOptions(menu);
            case 199 -> ClickGuiChecks.cardToggle(menu);
            case 200 -> ClickGuiChecks.bottom(menu);
            case 207 -> { ClickGuiChecks.verify(menu); shot(mc, "menu-scroll-bottom"); }
            case 208 -> ClickGuiChecks.middle(menu);
            case 215 -> { ClickGuiChecks.verify(menu); shot(mc, "menu-scroll-middle"); }
            case 216 -> ClickGuiChecks.dragTop(menu);
            // orElseThrow aborts the run if no CustomCrosshair module is registered.
            case 220 -> menu.openSettingsFor(ModuleManager.all().stream()
                    .filter(m -> m instanceof CustomCrosshair).findFirst().orElseThrow());
            case 245 -> { shot(mc, "settings"); }
            case 250 -> {
                // A leftover backup would make this run overwrite or misread real options, so the
                // tour refuses to start this step while one exists.
                if (PerformancePreset.canRestore())
                    throw new IllegalStateException(
                            "Restore the existing dev performance backup before running the tour");
                performanceBefore = mc.options.dumpOptionsForReport();
                interfaceBefore = interfaceValues();
                performance = new PerformanceScreen(menu);
                mc.gui.setScreen(performance);
                performance.applyPreset();
                // The preset counts as applied only if a backup now exists and each option is
                // within its limit: render distance 8, simulation distance 5, frame limit 90,
                // clouds off.
                if (!PerformancePreset.canRestore()
                        || mc.options.renderDistance().get() > 8
                        || mc.options.simulationDistance().get() > 5
                        || mc.options.framerateLimit().get() > 90
                        || mc.options.cloudStatus().get() != CloudStatus.OFF)
                    throw new IllegalStateException("Performance preset wasn't applied");
            }
            case 265 -> shot(mc, "performance");
            case 270 -> {
                // A fresh screen restores the preset; the option dump and interface values must
                // match their earlier text exactly, and the backup must be gone.
                performance = new PerformanceScreen(menu);
                mc.gui.setScreen(performance);
                performance.restorePreset();
                if (!performanceBefore.equals(mc.options.dumpOptionsForReport())
                        || !interfaceBefore.equals(interfaceValues())
                        || PerformancePreset.canRestore())
                    throw new IllegalStateException("Performance preset did not restore options");
                Goon.LOGGER.info("Dev performance preset: applied and restored all video options");
            }
            // The element drawer is shown right away, so the shot at 305 includes it.
            case 280 -> { var editor = new HudEditorScreen(null); mc.gui.setScreen(editor); editor.showElements(); }
            case 305 -> shot(mc, "editor");
            // Closes the editor and sets night-time, so the overlays stand out in the shot.
            case 315 -> { mc.gui.setScreen(null); run(mc, "time set 18000"); setEnabled(OVERLAYS, true); }
            case 345 -> shot(mc, "overlays");
            case 350 -> {
                setEnabled(OVERLAYS, false);
                run(mc, "time set 1000");
                BlockPos pos = mc.player.blockPosition();
                String overworld = "minecraft:overworld";
                // Clears the log first, so the screen shows only these six entries, each at a
                // fixed offset from the player.
                AdventureLog.clear();
                AdventureLog.add(AdventureLog.Type.TRAVEL, "Entered The Nether", "",
                        "minecraft:the_nether", pos.offset(-12, 0, 40));
                AdventureLog.add(AdventureLog.Type.DEATH, "Died",
                        mc.player.getName().getString() + " was blown up by Creeper",
                        overworld, pos.offset(210, -40, -95));
                AdventureLog.add(AdventureLog.Type.DROP, "Found Diamond ×5",
                        "Diamond", overworld, pos.offset(180, -52, -120));
                AdventureLog.add(AdventureLog.Type.ADVANCEMENT, "Diamonds!",
                        "Advancement made: Acquire diamonds", overworld,
                        pos.offset(180, -52, -120));
                AdventureLog.add(AdventureLog.Type.BOSS, "Defeated Elder Guardian",
                        "Boss fight", overworld, pos.offset(-640, -20, 812));
                AdventureLog.add(AdventureLog.Type.DROP, "Found Totem of Undying ×2",
                        "Totem of Undying", overworld, pos.offset(-30, 4, 66));
                mc.gui.setScreen(new AdventureLogScreen(null));
            }
            case 375 -> shot(mc, "log");
            // The pause screen is opened directly, because pauseOnLostFocus is off.
            case 380 -> mc.gui.setScreen(new PauseScreen(true));
            case 405 -> shot(mc, "pause");
            case 406 -> {
                // Replacement has to happen inside setScreen itself, since the check runs
                // immediately after it.
                mc.gui.setScreen(new OptionsScreen(mc.gui.screen(), mc.options));
                if (!(mc.gui.screen() instanceof GoonOptionsScreen))
                    throw new IllegalStateException("Vanilla Options wasn't replaced");
            }
            case 409 -> shot(mc, "options");
            case 410 -> {
                mc.gui.setScreen(null);
                // Removes the waypoints and restores every recorded module; the restore map is not
                // cleared, so later restores apply the same original states again.
                WaypointManager.remove("DevBase");
                WaypointManager.remove("DevDeath");
                restore.forEach(Module::loadEnabled);
            }
            case 420 -> {
                setEnabled(List.of("item_physics"), true);
                mc.player.setXRot(40f);
                // With yaw 180 the -2 z offset is in front of the player; pickup delay 32767 keeps
                // the items on the ground for the shot.
                run(mc, "summon item ~-1 ~ ~-2 {Item:{id:\"minecraft:diamond_sword\",count:1},PickupDelay:32767}");
                run(mc, "summon item ~ ~ ~-2 {Item:{id:\"minecraft:diamond\",count:1},PickupDelay:32767}");
                run(mc, "summon item ~1 ~ ~-2 {Item:{id:\"minecraft:cobblestone\",count:1},PickupDelay:32767}");
            }
            case 455 -> shot(mc, "item-physics");
            case 460 -> {
                restore.forEach(Module::loadEnabled);
                mc.player.setXRot(10f);
                // Puts modules and pitch back and removes items within 5 blocks, including the
                // three summoned above.
                run(mc, "kill @e[type=item,distance=..5]");
            }
            case 465 -> {
                setEnabled(List.of("time_changer"), true);
                Module module = ModuleManager.all().stream()
                        .filter(m -> m.id().equals("time_changer")).findFirst().orElseThrow();
                // Sets the time mode setting to Night; if no setting has the id "time", nothing
                // changes.
                module.settings().stream()
                        .filter(s -> s.id().equals("time"))
                        .findFirst()
                        .ifPresent(s -> ((ModeSetting) s).set("Night"));
            }
            case 495 -> {
                // floorMod wraps the clock into one day, so 25000 becomes 1000; any value past
                // 6000 means the visual change moved the real clock.
                long realTime = Math.floorMod(mc.level.getDefaultClockTime(), 24000);
                if (realTime > 6000)
                    throw new IllegalStateException("Visual time changed the real client clock");
                Goon.LOGGER.info(
                        "Dev time changer: visual night, real client clock still {}",
                        realTime);
                shot(mc, "time-changer");
            }
            case 500 -> {
                setEnabled(List.of("time_changer"), false);
                restore.forEach(Module::loadEnabled);
            }
            case 525 -> shot(mc, "time-restored");
            case 530 -> {
                // Starts the minimap checks only if a module with that id exists; otherwise every
                // later minimap step is skipped.
                minimap = ModuleManager.hudModules().stream()
                        .filter(m -> m.id().equals("minimap")).findFirst().orElse(null);
                if (minimap == null) return;
                minimapPosition = minimap.position();
                minimapScale = minimap.scale.get();
                minimapEnabled = minimap.isEnabled();
                // Forces the map on for the checks; its earlier enabled state is kept and put back
                // at 704 and 780.
                minimap.setEnabled(true);
                originalGuiScale = mc.options.guiScale().get();
                mapEditor = new HudEditorScreen(null);
                mc.gui.setScreen(mapEditor);
            }
            case 540 -> {
                if (minimap == null) return;
                minimapWidth = minimap.screenWidth();
                // Presses 8 units inside the map, then drags so its right edge sits 8 units in
                // from the screen's right edge and its top 8 units down.
                var press = new MouseButtonEvent(minimap.screenX() + 8,
                        minimap.screenY() + 8,
                        new MouseButtonInfo(1, 0));
                mapEditor.mouseClicked(press, false);
                var drag = new MouseButtonEvent(mc.getWindow().getGuiScaledWidth()
                        - minimap.screenWidth() - 8, 8, press.buttonInfo());
                mapEditor.mouseDragged(drag, 100, 0);
                mapEditor.mouseReleased(drag);
            }
            case 550 -> {
                if (minimap == null) return;
                if (minimap.position().equals(minimapPosition))
                    throw new IllegalStateException("Minimap drag didn't move it");
                // Scrolling by 8 over the map must raise its scale; that scale is saved for tick
                // 578.
                mapEditor.mouseScrolled(minimap.screenX() + 8,
                        minimap.screenY() + 8, 0, 8);
                minimapResizedScale = minimap.scale.get();
            }
            case 565 -> {
                if (minimap == null) return;
                if (minimap.scale.get() <= minimapScale)
                    throw new IllegalStateException("Minimap editor resize failed");
                // Width must follow scale, and in editing mode the map must not overlap any
                // enabled module, even one hidden in game.
                assertMapResize(minimapWidth, minimapScale);
                assertMapClear(mc, true);
                shot(mc, "minimap-editor");
            }
            case 570 -> { if (minimap != null) mc.gui.setScreen(null); }
            // Shrinks to 0.5, so tick 578 checks a size change made outside the editor.
            case 573 -> { if (minimap != null) minimap.scale.set(0.5); }
            case 578 -> {
                if (minimap == null) return;
                assertMapResize(minimapWidth, minimapScale);
                assertMapClear(mc, false);
                minimap.scale.set(minimapResizedScale);
            }
            case 585 -> {
                if (minimap == null) return;
                assertMapClear(mc, false);
                HudPosition moved = minimap.position();
                double resized = minimap.scale.get();
                // Saves, resets the position in memory, then loads; only the saved config can
                // bring back the moved position and the resized scale.
                ConfigManager.save();
                minimap.resetPosition();
                ConfigManager.load();
                if (!minimap.position().equals(moved)
                        || minimap.scale.get() != resized)
                    throw new IllegalStateException(
                            "Minimap layout didn't survive config reload");
                shot(mc, "minimap-moved");
            }
            case 590 -> { if (minimap != null) minimap.setEnabled(false); }
            case 600 -> { if (minimap != null) shot(mc, "minimap-hidden"); }
            case 605 -> {
                if (minimap == null) return;
                minimap.setEnabled(true);
                minimap.resetPosition();
                // Runs the next size checks at GUI scale 2; resizeGui applies the option right
                // away.
                mc.options.guiScale().set(2);
                mc.resizeGui();
            }
            case 610 -> {
                if (minimap == null) return;
                minimapWidth = minimap.screenWidth();
                // Doubles the scale from the width measured at tick 610.
                minimap.scale.set(2.0);
            }
            case 618 -> {
                if (minimap == null) return;
                // The reference scale is 1.0, so the expected width ratio is 2.0 / 1.0 = 2.
                assertMapResize(minimapWidth, 1.0);
                assertMapClear(mc, false);
                minimap.scale.set(1.0);
            }
            case 625 -> {
                if (minimap == null) return;
                assertMapClear(mc, false);
                shot(mc, "minimap-scale2");
            }
            case 630 -> {
                if (minimap == null) return;
                // GUI scale 4 plus the enlarged map is the largest layout checked for overlap.
                mc.options.guiScale().set(4);
                mc.resizeGui();
                XaeroCompat.enlarged(true);
            }
            case 650 -> {
                if (minimap == null) return;
                assertMapClear(mc, false);
                shot(mc, "minimap-enlarged");
            }
            case 655 -> {
                if (minimap == null) return;
                XaeroCompat.enlarged(false);
                // Undoes the enlarged map and GUI scale and puts back the saved position and
                // scale, then opens the minimap settings in a new menu.
                mc.options.guiScale().set(originalGuiScale);
                mc.resizeGui();
                minimap.setPosition(minimapPosition);
                minimap.scale.set(minimapScale);
                menu = new ClickGuiScreen(null);
                mc.gui.setScreen(menu);
                menu.openSettingsFor(minimap);
            }
            case 680 -> { if (minimap != null) shot(mc, "minimap-settings"); }
            case 685 -> {
                // Presses the module's map_settings button; the screen it opens must offer a
                // Change Position button, found at tick 695.
                if (minimap != null) ((ButtonSetting) minimap.settings().stream()
                        .filter(s -> s.id().equals("map_settings")).findFirst().orElseThrow())
                        .press();
            }
            case 695 -> {
                if (minimap == null) return;
                // Finds the button by its label and clicks 3 units inside its corner; the click
                // has to open the HUD editor.
                Button button = mc.gui.screen().children().stream()
                        .filter(w -> w instanceof Button b
                                && b.getMessage().getString().equals("Change Position"))
                        .map(w -> (Button) w).findFirst().orElseThrow();
                mc.gui.screen().mouseClicked(new MouseButtonEvent(
                        button.getX() + 3, button.getY() + 3,
                        new MouseButtonInfo(1, 0)), false);
                if (!(mc.gui.screen() instanceof HudEditorScreen))
                    throw new IllegalStateException(
                            "Xaero Change Position didn't open Goon HUD editor");
            }
            // Closing the editor must lead back to the native settings screen, which is recognised
            // by its class name starting with "xaero.".
            case 697 -> { if (minimap != null) mc.gui.screen().onClose(); }
            case 700 -> {
                if (minimap == null) return;
                if (!mc.gui.screen().getClass().getName().startsWith("xaero."))
                    throw new IllegalStateException("Native minimap settings didn't open");
                shot(mc, "minimap-native-settings");
            }
            case 702 -> {
                if (minimap == null) return;
                // Closing the native screen must return to the menu opened at tick 655.
                mc.gui.screen().onClose();
                if (mc.gui.screen() != menu)
                    throw new IllegalStateException("Minimap settings didn't return to ClickGUI");
            }
            case 704 -> {
                if (minimap != null) {
                    // Restores the map's enabled state and saves, so the config on disk no longer
                    // holds the forced value.
                    minimap.setEnabled(minimapEnabled);
                    ConfigManager.save();
                }
            }
            // Repeats the ClickGui scroll checks at GUI scales 2 and 3 in a fresh menu, then the
            // settings scroll, before putting the saved scale back.
            case 705 -> {
                menu = new ClickGuiScreen(null);
                mc.gui.setScreen(menu);
                ClickGuiChecks.all(menu);
                mc.options.guiScale().set(2);
                mc.resizeGui();
            }
            case 712 -> ClickGuiChecks.bottom(menu);
            case 720 -> { ClickGuiChecks.verify(menu); shot(mc, "menu-scroll-scale2"); }
            case 722 -> { mc.options.guiScale().set(3); mc.resizeGui(); }
            case 730 -> { ClickGuiChecks.verify(menu); shot(mc, "menu-scroll-scale3"); }
            case 732 -> menu.openSettingsFor(ModuleManager.all().stream()
                    .filter(m -> m.id().equals("interface")).findFirst().orElseThrow());
            case 740 -> ClickGuiChecks.bottom(menu);
            case 748 -> { ClickGuiChecks.verify(menu); shot(mc, "settings-scroll"); }
            case 750 -> { mc.options.guiScale().set(originalGuiScale); mc.resizeGui(); }
            // Equips a cosmetic and opens the wardrobe with the menu as parent.
            case 752 -> { Cosmetics.equip("nation_noir"); mc.gui.setScreen(new CosmeticsScreen(menu)); }
            case 760 -> shot(mc, "wardrobe");
            case 762 -> {
                mc.gui.setScreen(null);
                // Third-person view with the chest slot cleared for the cape shot; tick 776
                // switches back to first person and unequips.
                mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                run(mc, "item replace entity @s armor.chest with air");
            }
            case 775 -> shot(mc, "cape-third-person");
            case 776 -> { mc.options.setCameraType(CameraType.FIRST_PERSON); Cosmetics.equip("none"); }
            case 780 -> {
                if (minimap != null) {
                    minimap.setEnabled(minimapEnabled);
                    ConfigManager.save();
                    Goon.LOGGER.info("Dev minimap: drag/resize, config reload, hidden state, GUI scale changes, enlarged map, native navigation and collision checks passed");
                }
                // Puts focus pausing back, then starts the title phase by setting its counter to 0
                // before disconnecting to a new title screen.
                mc.options.pauseOnLostFocus = originalFocusPause;
                ticksOnTitle = 0;
                mc.disconnect(new TitleScreen(), false);
            }
            default -> {}
        }
    }

    /**
     * Screen with an empty title that draws only the panorama background, used for the panorama
     * shot.
     */
    private static final class PanoramaOnly extends Screen {
        private PanoramaOnly() { super(Component.empty()); }

        @Override public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY,
                                                float partialTick) {
            extractPanorama(g, partialTick);
        }
    }

    private static void setMenuBackground(String mode) {
        setInterface("menu_background", mode);
    }

    /**
     * Throws if the minimap's rectangle overlaps any other enabled HUD module. It skips the map
     * itself, modules of 2 units or less in width or height, and, outside editing, modules not
     * visible in game. It then logs the map bounds, the native drawn bounds and the GUI scale.
     */
    private static void assertMapClear(Minecraft mc, boolean editing) {
        HudLayout.Rect map = new HudLayout.Rect(minimap.screenX(), minimap.screenY(),
                minimap.screenWidth(), minimap.screenHeight());
        for (HudModule hud : ModuleManager.hudModules()) {
            if (hud == minimap || !hud.isEnabled() || (!editing && !hud.isVisible(mc))
                    || hud.screenWidth() <= 2 || hud.screenHeight() <= 2) continue;
            HudLayout.Rect rect = new HudLayout.Rect(hud.screenX(), hud.screenY(),
                    hud.screenWidth(), hud.screenHeight());
            if (map.overlaps(rect))
                throw new IllegalStateException("Minimap overlaps " + hud.id()
                        + ": " + map + " vs " + rect);
        }
        Goon.LOGGER.info("Dev minimap bounds: {} native PIP {} GUI scale {}",
                map, XaeroCompat.drawnBounds(), mc.getWindow().getGuiScale());
    }

    /**
     * Checks that width follows scale, treating 6 units of each width as fixed. For example, scale
     * 1.0 → 2.0 gives an expected ratio of 2, and widths 106 → 206 give (206 − 6) / (106 − 6) =
     * 2.0, which passes; the tolerance is 0.04.
     */
    private static void assertMapResize(int width, double scale) {
        double expectedRatio = minimap.scale.get() / scale;
        double actualRatio = (minimap.screenWidth() - 6.0) / (width - 6.0);
        if (Math.abs(actualRatio - expectedRatio) > 0.04)
            throw new IllegalStateException("Native auto size cancelled Goon resize: expected "
                    + expectedRatio + " got " + actualRatio);
        Goon.LOGGER.info("Dev minimap resize: {} -> {} GUI units, scale {} -> {}",
                width, minimap.screenWidth(), scale, minimap.scale.get());
    }

    /**
     * Builds "id=json" pairs for the interface module's menu blur and menu background settings, in
     * settings order and joined by commas; it throws if no interface module exists.
     */
    private static String interfaceValues() {
        return ModuleManager.all().stream()
                .filter(m -> m.id().equals("interface")).findFirst().orElseThrow()
                .settings().stream()
                .filter(s -> s.id().equals("menu_blur")
                        || s.id().equals("menu_background"))
                .map(s -> s.id() + "=" + s.toJson())
                .collect(Collectors.joining(","));
    }

    /**
     * Sets a mode setting on the interface module; an unknown setting id changes nothing, and a
     * setting that is not a ModeSetting fails the cast.
     */
    private static void setInterface(String id, String value) {
        for (Module module : ModuleManager.all())
            if (module.id().equals("interface"))
                module.settings().stream().filter(setting -> setting.id().equals(id))
                        .findFirst().ifPresent(setting -> ((ModeSetting) setting).set(value));
    }

    /**
     * putIfAbsent keeps the first recorded state, so toggling a module twice still restores its
     * pre-tour state.
     */
    private static void setEnabled(List<String> ids, boolean on) {
        for (Module module : ModuleManager.all()) if (ids.contains(module.id())) {
            restore.putIfAbsent(module, module.isEnabled());
            module.loadEnabled(on);
        }
    }

    // Runs the command as the nearest player on the integrated server, without chat output.
    private static void run(Minecraft mc, String command) {
        // Without an integrated server, as in multiplayer, the command is skipped. Otherwise it is
        // queued on the server thread, so its effects appear on later ticks.
        IntegratedServer server = mc.getSingleplayerServer();
        if (server != null)
            server.execute(() -> server.getCommands().performPrefixedCommand(
                    server.createCommandSourceStack().withSuppressedOutput(),
                    "execute as @p at @p run " + command));
    }

    /**
     * Writes goon-<name>.png from the main render target and blocks the schedule until the
     * callback clears the pending flag.
     */
    private static void shot(Minecraft mc, String name) {
        Goon.LOGGER.info("Dev snapshot: {}", name);
        screenshotPending = true;
        Screenshot.grab(mc.gameDirectory, "goon-" + name + ".png",
                mc.gameRenderer.mainRenderTarget(), 1,
                message -> screenshotPending = false);
    }
}
