/*
 * Takes scripted screenshots of the client's own screens when it starts with a development system
 * property. init hooks tick into the end of every client tick. tick counts ticks and passes the
 * count to one of five tick-numbered schedules, chosen by which preview flag is set. Each schedule
 * saves settings at tick 30, opens screens, calls shot some ticks later, then calls restore and
 * stops the client. shot sets pending so the tick count pauses until the screenshot callback
 * clears it. restore puts back the saved config, GUI scale, cape and favorites, and it also runs
 * when the client stops.
 */
package dev.zalvidor.client.dev;

import com.google.gson.JsonObject;

import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.cosmetics.Cosmetics;
import dev.zalvidor.client.gui.AppearanceScreen;
import dev.zalvidor.client.gui.ClickGuiScreen;
import dev.zalvidor.client.gui.CosmeticsScreen;
import dev.zalvidor.client.gui.DiscordStatusScreen;
import dev.zalvidor.client.gui.HudEditorScreen;
import dev.zalvidor.client.gui.ProfileScreen;
import dev.zalvidor.client.gui.StudioScreen;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.ModuleManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.Screen;

public final class DevUiPreview {
    /**
     * Config snapshot taken at tick 30 of a schedule; restore applies it back, and null means
     * there is nothing to restore.
     */
    private static JsonObject original;
    /**
     * Counts only ticks after the game has finished loading and while no screenshot is pending, so
     * schedule numbers measure active ticks rather than elapsed ones.
     */
    private static int ticks;
    /**
     * GUI scale in effect before a schedule switched it to 2 or 3.
     */
    private static int scale;
    /**
     * Cape selected before wardrobe mode equipped others; only wardrobe mode sets this.
     */
    private static String originalCape;
    /**
     * Favorite flag per module id, recorded only by features mode before it rewrites favorites.
     */
    private static final Map<String, Boolean> originalFavorites = new HashMap<>();
    /**
     * Module ids that features mode marks favorite; every other module is unfavorited there.
     */
    private static final Set<String> FEATURES = Set.of(
            "block_info",
            "block_focus",
            "breadcrumbs",
            "projectile_guide",
            "hitboxes",
            "player_tags",
            "camera_comfort",
            "view_model",
            "weather_changer");
    /**
     * shot sets this and the screenshot callback clears it; volatile so the cleared value is
     * visible to the tick handler whichever thread runs the callback.
     */
    private static volatile boolean pending;
    /**
     * Screen that was open at tick 30, passed as the parent screen to every preview screen.
     */
    private static Screen title;
    /**
     * HUD ids that the default schedule favorites at tick 30 and leaves enabled in the HUD editor
     * at tick 170.
     */
    private static final Set<String> NEW_HUDS = Set.of(
            "notifications",
            "active_modules",
            "tool_info",
            "inventory_hud");

    private DevUiPreview() {
    }

    public static void init() {
        // Does nothing unless the JVM runs with -Dzalvidor.devUiPreview=true.
        if (!Boolean.getBoolean("zalvidor.devUiPreview")) return;
        ClientTickEvents.END_CLIENT_TICK.register(DevUiPreview::tick);
        // Covers a quit before a schedule reaches its last step. When a schedule calls restore
        // itself, the fields are already empty or null, so this second call changes nothing.
        ClientLifecycleEvents.CLIENT_STOPPING.register(DevUiPreview::restore);
    }

    /**
     * Favorites and cape are restored whatever the state of original, but config and GUI scale
     * only when a snapshot exists. If the client quits before tick 30, only the first two parts
     * can run. Clearing and nulling the fields turns repeated calls into no-ops.
     */
    private static void restore(Minecraft mc) {
        for (Module module : ModuleManager.all()) {
            // Modules missing from the map, which is every module outside features mode, keep
            // their current favorite flag.
            if (originalFavorites.containsKey(module.id())) {
                module.loadFavorite(originalFavorites.get(module.id()));
            }
        }
        originalFavorites.clear();
        if (originalCape != null) {
            Cosmetics.equip(originalCape);
            originalCape = null;
        }
        if (original == null) return;
        ConfigManager.apply(original, true, false);
        ConfigManager.save();
        original = null;
        // The scale is set after the config is applied, and resizeGui then recomputes the layout
        // for it.
        mc.options.guiScale().set(scale);
        mc.resizeGui();
    }

    /**
     * Mode flags are read every tick in this order, so if several are set, wardrobe wins, then
     * features, studio and glass; with none set, the default schedule below runs.
     */
    private static void tick(Minecraft mc) {
        // While a screenshot is pending, the handler returns before incrementing ticks, so the
        // next step waits for the image. Example: after the shot at tick 60, ticks stays 60 until
        // the callback runs, then goes on to 61.
        if (!mc.isGameLoadFinished() || pending) return;
        // Reports input every tick so the frame-rate limiter treats the unattended client as
        // active rather than idle.
        mc.getFramerateLimitTracker().onInputReceived();
        ticks++;
        if (Boolean.getBoolean("zalvidor.wardrobePreview")) {
            wardrobe(mc);
            return;
        }
        if (Boolean.getBoolean("zalvidor.featurePreview")) {
            features(mc);
            return;
        }
        if (Boolean.getBoolean("zalvidor.studioPreview")) {
            studio(mc);
            return;
        }
        if (Boolean.getBoolean("zalvidor.glassPreview")) {
            glass(mc);
            return;
        }
        // Each step opens a screen, waits 30 ticks, shoots, and 5 ticks later opens the next one.
        // Tick values that match no case do nothing.
        switch (ticks) {
            case 30 -> {
                // The config, scale and parent screen are saved before anything is changed, so
                // restore can undo the changes.
                original = ConfigManager.capture();
                scale = mc.options.guiScale().get();
                title = mc.gui.screen();
                for (Module module : ModuleManager.all()) {
                    // These favorites are set directly and not recorded in originalFavorites.
                    if (NEW_HUDS.contains(module.id())) module.loadFavorite(true);
                }
                mc.options.guiScale().set(2);
                mc.resizeGui();
                mc.gui.setScreen(new ProfileScreen(title));
            }
            case 60 -> shot(mc, "profiles");
            case 65 -> mc.gui.setScreen(modules("FAVORITES"));
            case 95 -> shot(mc, "favorites");
            case 100 -> mc.gui.setScreen(modules("ENABLED"));
            case 130 -> shot(mc, "enabled");
            case 135 -> {
                ClickGuiScreen menu = modules("ALL");
                // orElseThrow throws NoSuchElementException if no module has this id, which ends
                // the tour with an exception.
                menu.openSettingsFor(ModuleManager.all().stream()
                        .filter(m -> m.id().equals("inventory_hud")).findFirst().orElseThrow());
                mc.gui.setScreen(menu);
            }
            case 165 -> shot(mc, "inventory-settings");
            case 170 -> {
                // Only the new HUDs plus minimap and coordinates end up enabled; every other HUD
                // module is disabled, so the editor shows just these.
                for (HudModule module : ModuleManager.hudModules()) {
                    module.loadEnabled(
                            NEW_HUDS.contains(module.id())
                            || module.id().equals("minimap")
                            || module.id().equals("coordinates"));
                }
                mc.gui.setScreen(new HudEditorScreen(title));
            }
            case 200 -> shot(mc, "new-huds");
            case 205 -> {
                mc.options.guiScale().set(3);
                mc.resizeGui();
                mc.gui.setScreen(new ProfileScreen(title));
            }
            case 235 -> shot(mc, "profiles-scale3");
            case 240 -> mc.gui.setScreen(modules("FAVORITES"));
            case 270 -> shot(mc, "favorites-scale3");
            case 275 -> {
                // Restore runs before stop so the saved settings are written back while the client
                // is still running.
                restore(mc);
                mc.stop();
            }
        }
    }

    /**
     * Same step pattern as the default schedule, but it also saves the selected cape before
     * equipping preview capes, and it ends at tick 205.
     */
    private static void wardrobe(Minecraft mc) {
        switch (ticks) {
            case 30 -> {
                original = ConfigManager.capture();
                scale = mc.options.guiScale().get();
                title = mc.gui.screen();
                originalCape = Cosmetics.selected();
                mc.options.guiScale().set(2);
                mc.resizeGui();
                Cosmetics.equip("nation_noir");
                mc.gui.setScreen(new CosmeticsScreen(title));
            }
            case 60 -> shot(mc, "wardrobe-mint");
            case 65 -> {
                Cosmetics.equip("ember");
                mc.gui.setScreen(new CosmeticsScreen(title));
            }
            case 95 -> shot(mc, "wardrobe-ember");
            case 100 -> {
                mc.options.guiScale().set(3);
                mc.resizeGui();
                Cosmetics.equip("ghost");
                mc.gui.setScreen(new CosmeticsScreen(title));
            }
            case 130 -> shot(mc, "wardrobe-scale3");
            case 135 -> {
                ClickGuiScreen menu = modules("ALL");
                menu.openSettingsFor(ModuleManager.all().stream()
                        .filter(m -> m.id().equals("schematics")).findFirst().orElseThrow());
                mc.gui.setScreen(menu);
            }
            case 165 -> shot(mc, "schematics");
            case 170 -> mc.gui.setScreen(new DiscordStatusScreen(title));
            case 200 -> shot(mc, "discord");
            case 205 -> {
                restore(mc);
                mc.stop();
            }
        }
    }

    /**
     * Here the first shot comes 35 ticks after the click GUI opens, and the schedule ends at tick
     * 350.
     */
    private static void studio(Minecraft mc) {
        switch (ticks) {
            case 30 -> {
                original = ConfigManager.capture();
                scale = mc.options.guiScale().get();
                title = mc.gui.screen();
                mc.options.guiScale().set(2);
                mc.resizeGui();
                mc.gui.setScreen(modules("ALL"));
            }
            case 65 -> shot(mc, "columns");
            case 70 -> mc.gui.setScreen(new StudioScreen(title, StudioScreen.Page.HUD));
            case 100 -> shot(mc, "hud-browser");
            case 105 -> mc.gui.setScreen(new AppearanceScreen(title));
            case 135 -> shot(mc, "themes");
            case 140 -> mc.gui.setScreen(new StudioScreen(title, StudioScreen.Page.INTERFACE));
            case 170 -> shot(mc, "interface");
            case 175 -> mc.gui.setScreen(new ProfileScreen(title));
            case 205 -> shot(mc, "profiles");
            case 210 -> {
                // Only the six listed HUD modules stay enabled; the editor then opens with
                // coordinates selected in its inspector.
                for (HudModule module : ModuleManager.hudModules()) {
                    module.loadEnabled(Set.of("coordinates", "potions", "fps", "inventory_hud",
                            "active_modules", "minimap").contains(module.id()));
                }
                HudEditorScreen editor = new HudEditorScreen(title);
                editor.inspect(ModuleManager.hudModules().stream()
                        .filter(h -> h.id().equals("coordinates")).findFirst().orElseThrow());
                mc.gui.setScreen(editor);
            }
            case 240 -> shot(mc, "hud-inspector");
            case 245 -> {
                mc.options.guiScale().set(3);
                mc.resizeGui();
                mc.gui.setScreen(new StudioScreen(title, StudioScreen.Page.HUD));
            }
            case 275 -> shot(mc, "hud-browser-scale3");
            case 280 -> mc.gui.setScreen(new AppearanceScreen(title));
            case 310 -> shot(mc, "themes-scale3");
            case 315 -> {
                HudEditorScreen editor = new HudEditorScreen(title);
                editor.inspect(ModuleManager.hudModules().stream()
                        .filter(h -> h.id().equals("coordinates")).findFirst().orElseThrow());
                mc.gui.setScreen(editor);
            }
            case 345 -> shot(mc, "hud-inspector-scale3");
            case 350 -> {
                restore(mc);
                mc.stop();
            }
        }
    }

    /**
     * Runs the same three screens at scale 2 and then at scale 3, ending at tick 270.
     */
    private static void glass(Minecraft mc) {
        switch (ticks) {
            case 30 -> {
                original = ConfigManager.capture();
                scale = mc.options.guiScale().get();
                title = mc.gui.screen();
                mc.options.guiScale().set(2);
                mc.resizeGui();
                mc.gui.setScreen(modules("ALL"));
            }
            case 65 -> shot(mc, "columns");
            case 70 -> settings(mc, "projectile_guide");
            case 105 -> shot(mc, "settings");
            case 110 -> mc.gui.setScreen(new AppearanceScreen(title));
            case 145 -> shot(mc, "appearance");
            case 150 -> {
                mc.options.guiScale().set(3);
                mc.resizeGui();
                mc.gui.setScreen(modules("ALL"));
            }
            case 185 -> shot(mc, "columns-scale3");
            case 190 -> settings(mc, "interface");
            case 225 -> shot(mc, "settings-scale3");
            case 230 -> mc.gui.setScreen(new AppearanceScreen(title));
            case 265 -> shot(mc, "appearance-scale3");
            case 270 -> {
                restore(mc);
                mc.stop();
            }
        }
    }

    /**
     * Favorites only the FEATURES modules so the favorites view lists just them, then shoots
     * settings panels and the HUD editor at two scales.
     */
    private static void features(Minecraft mc) {
        switch (ticks) {
            case 30 -> {
                original = ConfigManager.capture();
                scale = mc.options.guiScale().get();
                title = mc.gui.screen();
                for (Module module : ModuleManager.all()) {
                    // Recorded before the overwrite so restore can give each module back its
                    // previous favorite flag.
                    originalFavorites.put(module.id(), module.isFavorite());
                    module.loadFavorite(FEATURES.contains(module.id()));
                }
                mc.options.guiScale().set(2);
                mc.resizeGui();
                mc.gui.setScreen(modules("FAVORITES"));
            }
            case 65 -> shot(mc, "features");
            case 70 -> settings(mc, "projectile_guide");
            case 105 -> shot(mc, "projectile-settings");
            case 110 -> settings(mc, "view_model");
            case 145 -> shot(mc, "view-model");
            case 150 -> {
                for (HudModule hud : ModuleManager.hudModules()) {
                    // Only block_info, coordinates and minimap stay enabled.
                    hud.loadEnabled(Set.of("block_info", "coordinates", "minimap").contains(hud.id()));
                }
                mc.gui.setScreen(new HudEditorScreen(title));
            }
            case 185 -> shot(mc, "block-hud");
            case 190 -> {
                mc.options.guiScale().set(3);
                mc.resizeGui();
                mc.gui.setScreen(modules("FAVORITES"));
            }
            case 225 -> shot(mc, "features-scale3");
            case 230 -> settings(mc, "camera_comfort");
            case 265 -> shot(mc, "camera-scale3");
            case 270 -> {
                restore(mc);
                mc.stop();
            }
        }
    }

    /**
     * Opens the click GUI listing every module, with the given module's settings expanded; it
     * throws NoSuchElementException if no module has that id.
     */
    private static void settings(Minecraft mc, String id) {
        ClickGuiScreen screen = modules("ALL");
        screen.openSettingsFor(ModuleManager.all().stream()
                .filter(m -> m.id().equals(id)).findFirst().orElseThrow());
        mc.gui.setScreen(screen);
    }

    /**
     * Builds a click GUI, then clears the selected category and sets the list filter by writing
     * private static fields of the screen class.
     */
    private static ClickGuiScreen modules(String filter) {
        ClickGuiScreen screen = new ClickGuiScreen(title);
        try {
            // The selected category and filter are private static fields of the click GUI.
            Field category = ClickGuiScreen.class.getDeclaredField("selected");
            category.setAccessible(true);
            // The field is static, so the receiver is null; the null value clears the category
            // selection.
            category.set(null, null);
            Field f = ClickGuiScreen.class.getDeclaredField("filter");
            f.setAccessible(true);
            // filter must name a constant of the field's enum type, such as "ALL" or "FAVORITES".
            // An unknown name makes Enum.valueOf throw IllegalArgumentException, which the catch
            // below does not handle. Because both fields are static, their values stay in place
            // for later click GUI screens too.
            f.set(null, Enum.valueOf((Class<Enum>) f.getType(), filter));
            return screen;
        } catch (ReflectiveOperationException e) {
            // A missing field or denied access is rethrown unchecked, which aborts the current
            // tick.
            throw new IllegalStateException(e);
        }
    }

    private static void shot(Minecraft mc, String name) {
        // Set before grabbing so no tick advances until the callback runs.
        pending = true;
        // The prefix depends on which mode flag is set, and the step name follows it. For example,
        // the default schedule's "favorites" step gives goon-080-favorites.png.
        String filename = Boolean.getBoolean("zalvidor.studioPreview") ? "goon-0120-"
                : Boolean.getBoolean("zalvidor.glassPreview") ? "goon-0110-"
                : Boolean.getBoolean("zalvidor.featurePreview") ? "goon-0100-"
                : Boolean.getBoolean("zalvidor.wardrobePreview") ? "goon-090-" : "goon-080-";
        filename += name + ".png";
        // Writes the main render target into the game directory's screenshots folder. The callback
        // ignores the result message and clears pending whether saving succeeded or failed.
        Screenshot.grab(
                mc.gameDirectory,
                filename,
                mc.gameRenderer.mainRenderTarget(),
                1,
                message -> pending = false);
    }
}
