/*
 * Runs a scripted tour of the project, share, quick-wheel, loadout and HUD-editor screens during
 * client ticks, for development runs only. It drives each screen through its own hit areas and
 * private fields, and counts every assertion in check, which throws on the first failure. Steps
 * are keyed to fixed tick numbers, so each screen renders frames between steps. The state it
 * disturbs (config, GUI scale, HUD visibility, clipboard, cape) is saved at tick 20 and put back
 * at tick 235, before the game stops. Screenshots pause the tour until their callback fires.
 */
package dev.zalvidor.client.dev;

import com.google.gson.JsonObject;

import dev.zalvidor.Goon;
import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.cosmetics.CapeCatalog;
import dev.zalvidor.client.cosmetics.Cosmetics;
import dev.zalvidor.client.gui.CompanionScreen;
import dev.zalvidor.client.gui.GoonTitleScreen;
import dev.zalvidor.client.gui.HudEditorScreen;
import dev.zalvidor.client.gui.LoadoutScreen;
import dev.zalvidor.client.gui.ProjectExchangeScreen;
import dev.zalvidor.client.gui.ProjectScreen;
import dev.zalvidor.client.gui.QuickWheelScreen;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.modules.hud.MinimapHud;
import dev.zalvidor.client.modules.world.AdventureTools;
import dev.zalvidor.client.tools.ProjectModel;
import dev.zalvidor.client.tools.ToolStore;
import dev.zalvidor.client.waypoint.WaypointManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class DevProjectToolsChecks {
    /**
     * ticks counts only ticks the tour actually ran, so steps keyed to tick numbers wait out
     * screenshot pauses; checks is the total reported at the end; scale is the GUI scale to
     * restore.
     */
    private static int ticks, checks, scale;
    /**
     * started lets the tour keep running after it disconnects from the world; pending is true
     * while a screenshot is being written; hidden, visible and sharing hold the HUD and cosmetic
     * state saved at tick 20.
     */
    private static boolean started, pending, hidden, visible, sharing;
    /**
     * clipboard is null until tick 20, which is how the failure handler knows whether there is
     * anything to put back.
     */
    private static String clipboard, cape, savedCape;
    private static JsonObject before, project;
    /**
     * Both stores write to a fresh directory made by fixtures, so the player's real project and
     * loadout files are never touched.
     */
    private static ToolStore projects, loadouts;
    private static ProjectScreen screen;
    private static ProjectExchangeScreen exchange;
    private static LoadoutScreen wardrobe;
    private static Path root;

    /**
     * Increments the counter before testing, so the logged total includes the failing check when a
     * run aborts.
     */
    private static void check(boolean ok, String why) { checks++; if (!ok) throw new IllegalStateException(why); }

    // Reads a possibly private field, searching up the class hierarchy.
    private static Object field(Object o, String k) throws Exception {
        Class<?> c = o.getClass();
        // A missing field moves the search to the superclass, so a field declared on a shared base
        // screen is still found; after Object the loop ends and the throw below runs.
        while (c != null) try { Field f = c.getDeclaredField(k); f.setAccessible(true); return f.get(o); } catch (NoSuchFieldException e) { c = c.getSuperclass(); }
        throw new NoSuchFieldException(k);
    }

    // Writes a possibly private field, searching up the class hierarchy.
    private static void set(Object o, String k, Object v) throws Exception {
        Class<?> c = o.getClass();
        while (c != null) try { Field f = c.getDeclaredField(k); f.setAccessible(true); f.set(o, v); return; } catch (NoSuchFieldException e) { c = c.getSuperclass(); }
        throw new NoSuchFieldException(k);
    }

    // Clicks the centre of the screen's hit area registered under the given key.
    private static void click(CompanionScreen s, String key) throws Exception {
        // Each hit entry is read through its no-argument accessors key, x, y, w and h, and the
        // first entry whose key matches is clicked.
        for (Object h : (List<?>) field(s, "hits")) {
            Class<?> c = h.getClass();
            Method m = c.getDeclaredMethod("key"); m.setAccessible(true);
            if (!m.invoke(h).equals(key)) continue;
            float[] a = new float[4];
            String[] n = {"x", "y", "w", "h"};
            for (int i = 0; i < 4; i++) { m = c.getDeclaredMethod(n[i]); m.setAccessible(true); a[i] = (float) m.invoke(h); }
            float sc = (float) field(s, "scale");
            // Hit areas are stored in unscaled units, so the centre is multiplied by the screen's
            // own scale. For example, x 10, w 20 and scale 2 give a click at (10 + 10) * 2 = 40.
            s.mouseClicked(new MouseButtonEvent((a[0] + a[2] / 2) * sc, (a[1] + a[3] / 2) * sc, new MouseButtonInfo(1, 0)), false);
            return;
        }
        throw new IllegalStateException("Missing action " + key);
    }

    private static void shot(Minecraft mc, String name) {
        // Setting pending before the grab makes tick return early until the callback clears it, so
        // no later step changes the screen while the image is captured.
        pending = true;
        Screenshot.grab(mc.gameDirectory, "goon-tools-0190-" + name + ".png", mc.gameRenderer.mainRenderTarget(), 1, m -> pending = false);
    }

    private static void reject(String value) {
        // Only IllegalArgumentException counts as a rejection; any other exception escapes,
        // reaches the handler in tick and fails the tour.
        boolean bad = false; try { ProjectModel.decode(value); } catch (IllegalArgumentException e) { bad = true; }
        check(bad, "Invalid project accepted");
    }

    /**
     * Looks up the stored row with the fixture's id, so checks read the saved state rather than
     * the in-memory fixture. It throws if the row is gone.
     */
    private static JsonObject selected() { return projects.rows().stream().filter(r -> ToolStore.str(r, "id").equals(ToolStore.str(project, "id"))).findFirst().orElseThrow(); }

    private static void fixtures(Minecraft mc) throws Exception {
        // The nanoTime suffix gives each run its own empty directory, so results from earlier runs
        // cannot affect the capacity and row-count checks.
        root = mc.gameDirectory.toPath().resolve("project-test-" + System.nanoTime());
        Files.createDirectories(root);
        projects = new ToolStore(root.resolve("projects.json"), ProjectModel::validate);
        loadouts = new ToolStore(root.resolve("loadouts.json"), LoadoutScreen::validate);
        JsonObject d = ProjectModel.empty();
        // 65536 is a material target above 16 bits, which the decode check below must keep intact.
        // The 1_000_001 case further down checks that validation rejects an over-large target.
        JsonObject material = new JsonObject(); material.addProperty("item", "minecraft:stone"); material.addProperty("target", 65536);
        d.getAsJsonArray("materials").add(material);
        JsonObject stage = new JsonObject(); stage.addProperty("label", "Build foundation"); stage.addProperty("role", "Alex"); stage.addProperty("done", true);
        d.getAsJsonArray("stages").add(stage);
        d.addProperty("measurement", "16 \u00d7 8 \u00d7 16 blocks; solid 2048");
        // The fixture is saved before encoding, so the decoded copy collides with a stored name
        // and fresh has to pick the " (2)" suffix.
        project = ToolStore.entry("Friends' tower", d);
        check(projects.save(project), "Project save");
        String code = ProjectModel.encode(project);
        JsonObject decoded = ProjectModel.decode(code);
        // A decoded share gets a new id and has its stage completion cleared, so importing cannot
        // overwrite or mark progress on the sender's project.
        check(!ToolStore.str(decoded, "id").equals(ToolStore.str(project, "id")), "Share new identity");
        check(!ToolStore.bool(decoded.getAsJsonObject("data").getAsJsonArray("stages").get(0).getAsJsonObject(), "done"), "Completion reset");
        check(ProjectModel.fresh(decoded, projects.rows()).get("name").getAsString().endsWith(" (2)"), "Project collision copy");
        check(decoded.getAsJsonObject("data").getAsJsonArray("materials").get(0).getAsJsonObject().get("target").getAsInt() == 65536, "Large material target");
        check(!code.contains(ToolStore.str(project, "id")), "No identity plaintext");
        // Rejected inputs are an empty string, a valid code followed by a stray character, and a
        // 49153-character string. The next line adds a correctly prefixed code whose JSON has
        // trailing content.
        reject(""); reject(code + "%"); reject("x".repeat(49153));
        reject("GOON-PROJECT1:" + Base64.getUrlEncoder().encodeToString("{} false".getBytes(StandardCharsets.UTF_8)));
        JsonObject over = d.deepCopy(); over.getAsJsonArray("materials").get(0).getAsJsonObject().addProperty("target", 1_000_001);
        boolean bad = false; try { ProjectModel.validate(over); } catch (Exception e) { bad = true; }
        check(bad, "Project target bound");
        ToolStore full = new ToolStore(root.resolve("full.json"), ProjectModel::validate);
        // Thirty-two saves fill the store. The next line expects the thirty-third save to return
        // false and leave exactly 32 rows, and a fresh store on the same file must reload all 32.
        for (int i = 0; i < 32; i++) check(full.save(ToolStore.entry("Project " + i, ProjectModel.empty())), "Project capacity setup " + i);
        check(!full.save(ToolStore.entry("Overflow", ProjectModel.empty())) && full.rows().size() == 32, "Project capacity retention");
        check(new ToolStore(root.resolve("full.json"), ProjectModel::validate).rows().size() == 32, "Project reload");
        BlockPos pos = mc.player.blockPosition();
        HitResult original = mc.hitResult;
        // The build assistant reads its corners from mc.hitResult, so a block hit is faked at the
        // player's position and at an offset of 3 on each axis. The original hit is put back
        // afterwards. The measure check at tick 35 expects this region as 4 × 4 × 4.
        mc.hitResult = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        AdventureTools.BuildAssistant.select(true);
        mc.hitResult = new BlockHitResult(Vec3.atCenterOf(pos.offset(3, 3, 3)), Direction.UP, pos.offset(3, 3, 3), false);
        AdventureTools.BuildAssistant.select(false);
        mc.hitResult = original;
        // Points 100 units straight up, right, down and left of the centre must fall in sectors 0,
        // 2, 4 and 6. The next line expects the exact centre and a far-away point to return -1,
        // meaning no sector.
        check(QuickWheelScreen.sector(0, -100) == 0 && QuickWheelScreen.sector(100, 0) == 2 && QuickWheelScreen.sector(0, 100) == 4 && QuickWheelScreen.sector(-100, 0) == 6, "Wheel quadrants");
        check(QuickWheelScreen.sector(0, 0) == -1 && QuickWheelScreen.sector(1000, 1000) == -1, "Wheel cancellation zones");
    }

    public static void init() {
        // Both the system property and a development environment are required; otherwise no tick
        // handler is registered and the tour never runs.
        if (Boolean.getBoolean("zalvidor.projectToolsChecks") && FabricLoader.getInstance().isDevelopmentEnvironment())
            ClientTickEvents.END_CLIENT_TICK.register(DevProjectToolsChecks::tick);
    }

    private static void tick(Minecraft mc) {
        // Before the tour starts it needs a world and a player. Once started is set, only loading,
        // an overlay or a pending screenshot hold it back, so the no-world steps after tick 155
        // still run.
        if (!mc.isGameLoadFinished() || mc.gui.overlay() != null || pending || !started && (mc.level == null || mc.player == null)) return;
        started = true; ticks++;
        mc.getFramerateLimitTracker().onInputReceived();
        try {
            if (ticks == 20) {
                // Everything the tour changes is captured here, before fixtures or any screen
                // runs, so tick 235 can restore it.
                before = ConfigManager.capture(); scale = mc.options.guiScale().get();
                hidden = mc.gui.hud.isHidden(); clipboard = mc.keyboardHandler.getClipboard();
                cape = Cosmetics.selected(); visible = Cosmetics.visible(); sharing = Cosmetics.sharing();
                // GUI scale 2 is applied before the first screen opens, so its screenshots and
                // click coordinates use that scale.
                fixtures(mc); mc.options.guiScale().set(2); mc.resizeGui();
                screen = new ProjectScreen(null, projects); mc.gui.setScreen(screen);
            }
            if (ticks == 35) {
                set(screen, "entry", "minecraft:torch 128"); click(screen, "add");
                check(selected().getAsJsonObject("data").getAsJsonArray("materials").size() == 2, "Material add");
                click(screen, "measure"); check(ToolStore.str(selected().getAsJsonObject("data"), "measurement").contains("4 \u00d7 4 \u00d7 4"), "Attach actual measure");
            }
            if (ticks == 45) { shot(mc, "projects-materials-scale2"); click(screen, "mode:stages"); }
            if (ticks == 55) {
                set(screen, "entry", "Build roof | Sam"); click(screen, "add");
                check(selected().getAsJsonObject("data").getAsJsonArray("stages").size() == 2, "Stage/role add");
            }
            if (ticks == 65) {
                click(screen, "row:1"); check(ToolStore.bool(selected().getAsJsonObject("data").getAsJsonArray("stages").get(1).getAsJsonObject(), "done"), "Stage check");
                // The exchange action replaces the current screen, so the new screen is taken from
                // mc.gui and cast.
                click(screen, "exchange"); exchange = (ProjectExchangeScreen) mc.gui.screen();
            }
            if (ticks == 75) {
                click(exchange, "copy"); check(mc.keyboardHandler.getClipboard().startsWith("GOON-PROJECT1:"), "Share project action");
                // Paste has to fill the preview only; the project count must stay at 1 until
                // import is clicked.
                click(exchange, "paste"); check(field(exchange, "preview") != null && projects.rows().size() == 1, "Import preview no mutation");
            }
            if (ticks == 85) {
                shot(mc, "projects-share-scale2"); click(exchange, "import"); check(projects.rows().size() == 2, "Import new project");
                // A second import click in the same tick must not add another row, and the
                // imported copy must get the " (2)" name.
                click(exchange, "import"); check(projects.rows().size() == 2, "Import exactly once before redraw");
                check(projects.rows().getLast().get("name").getAsString().endsWith(" (2)"), "UI collision name");
                // Scale 4 is applied here, so the next screenshots show the layouts at a larger
                // scale.
                exchange.onClose(); mc.options.guiScale().set(4); mc.resizeGui();
            }
            if (ticks == 100) {
                shot(mc, "projects-stages-scale4"); mc.gui.setScreen(null);
                QuickWheelScreen wheel = new QuickWheelScreen(null, -1); mc.gui.setScreen(wheel);
                // With no hold key (-1), keys 30 then 41 are sent; the wheel must close and add no
                // waypoint.
                wheel.keyPressed(new KeyEvent(30, 0, 0));
                int count = WaypointManager.all().size(); wheel.keyPressed(new KeyEvent(41, 0, 0));
                check(WaypointManager.all().size() == count && mc.gui.screen() == null, "Wheel Escape cancel");
                // The quick_wheel module is enabled before the hold-key test. A wheel opened with
                // hold key 67 must run the highlighted action exactly once when 67 is released,
                // even if the release is sent twice.
                ModuleManager.all().stream().filter(m -> m.id().equals("quick_wheel")).findFirst().orElseThrow().setEnabled(true);
                wheel = new QuickWheelScreen(null, 67); mc.gui.setScreen(wheel);
                wheel.keyPressed(new KeyEvent(30, 0, 0)); wheel.keyReleased(new KeyEvent(67, 0, 0));
                check(WaypointManager.all().size() == count + 1, "Wheel hold release action");
                wheel.keyReleased(new KeyEvent(67, 0, 0)); check(WaypointManager.all().size() == count + 1, "Wheel exactly once");
                mc.gui.setScreen(new QuickWheelScreen(null, -1));
            }
            if (ticks == 115) {
                // Keys 34 then 40 are sent to the wheel left open at tick 100; they must leave a
                // ProjectScreen open.
                shot(mc, "wheel-scale4"); mc.gui.screen().keyPressed(new KeyEvent(34, 0, 0));
                mc.gui.screen().keyPressed(new KeyEvent(40, 0, 0));
                check(mc.gui.screen() instanceof ProjectScreen, "Wheel project action");
                // The first cape other than "none" is equipped before the loadout screen opens, so
                // that cape is what the save at tick 130 records.
                savedCape = CapeCatalog.CAPES.stream().filter(c -> !c.id().equals("none")).findFirst().orElseThrow().id();
                Cosmetics.equip(savedCape); wardrobe = new LoadoutScreen(null, loadouts); mc.gui.setScreen(wardrobe);
            }
            if (ticks == 130) { set(wardrobe, "name", "Crew night"); click(wardrobe, "save"); check(loadouts.rows().size() == 1, "Loadout save"); }
            if (ticks == 140) {
                // Another cape is equipped first so that apply can be seen to change the
                // appearance back; visible and sharing must stay as they were saved at tick 20.
                CapeCatalog.Cape other = CapeCatalog.CAPES.stream().filter(c -> !c.id().equals(savedCape) && !c.id().equals("none")).findFirst().orElseThrow();
                Cosmetics.equip(other.id()); check(!Cosmetics.selected().equals(savedCape), "Loadout setup");
                shot(mc, "loadouts-scale4"); click(wardrobe, "apply");
                check(Cosmetics.selected().equals(savedCape) && Cosmetics.visible() == visible && Cosmetics.sharing() == sharing, "Apply saved appearance without changing sharing");
                check(new ToolStore(root.resolve("loadouts.json"), LoadoutScreen::validate).rows().size() == 1, "Loadout persistence");
                mc.options.guiScale().set(2); mc.resizeGui();
            }
            if (ticks == 155) {
                // Closing the loadout screen must put back the HUD visibility from tick 20. The
                // disconnect afterwards lets the screens be shown with no world.
                shot(mc, "loadouts-scale2"); wardrobe.onClose(); check(mc.gui.hud.isHidden() == hidden, "Loadout HUD restore");
                mc.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE);
                mc.gui.setScreen(new ProjectScreen(new GoonTitleScreen(), projects));
            }
            if (ticks == 175) { shot(mc, "projects-no-world"); mc.gui.setScreen(new LoadoutScreen(null, loadouts)); }
            if (ticks == 190) { shot(mc, "loadouts-no-world"); mc.gui.setScreen(new QuickWheelScreen(null, -1)); }
            if (ticks == 205) {
                // Key 41 closes the wheel, as it did at tick 100; then every HUD module is
                // switched on so the editor shows all of them.
                shot(mc, "wheel-no-world"); mc.gui.screen().keyPressed(new KeyEvent(41, 0, 0));
                for (HudModule hud : ModuleManager.hudModules()) hud.setEnabled(true);
                mc.gui.setScreen(new HudEditorScreen(null));
            }
            if (ticks == 220) {
                // Fixed totals, with the minimap HUD only when its mod is present. Adding or removing a module or HUD module means updating these.
                int minimap = MinimapHud.available() ? 1 : 0;
                check(ModuleManager.hudModules().size() == 43 + minimap && ModuleManager.all().size() == 86 + minimap, "Module counts");
                shot(mc, "final-all-hud-no-world");
            }
            if (ticks == 235) {
                // Config is reapplied first, then the cape, cape visibility, GUI scale, HUD
                // visibility and clipboard, undoing the changes made since tick 20.
                mc.gui.setScreen(null); ConfigManager.apply(before, true, false); Cosmetics.equip(cape);
                // Visibility is only toggled when it differs, because toggleVisible flips the
                // current value rather than setting it.
                if (Cosmetics.visible() != visible) Cosmetics.toggleVisible();
                mc.options.guiScale().set(scale); mc.resizeGui();
                if (mc.gui.hud.isHidden() != hidden) mc.gui.hud.toggle();
                mc.keyboardHandler.setClipboard(clipboard);
                Goon.LOGGER.info("TOOLS BATCH C PASSED: {} assertions; projects/materials/stages/roles/measurement/sharing/bounds/persistence, wheel sectors/cancel/release/exactly-once/actions, cosmetic save/preview/apply/privacy, scales/no-world/all43HUDs.", checks);
                mc.stop();
            }
        } catch (Exception e) {
            // The clipboard is restored only if tick 20 saved it. The rethrown error carries the
            // tick count, which points to the step that failed.
            if (clipboard != null) mc.keyboardHandler.setClipboard(clipboard);
            throw new IllegalStateException("Project tools tour failed at " + ticks, e);
        }
    }
}
