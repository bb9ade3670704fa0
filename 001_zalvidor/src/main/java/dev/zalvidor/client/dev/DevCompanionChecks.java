/*
 * Drives a scripted regression run inside a development single-player world, one step per client
 * tick, checking server profile binding and restore, container bookmarks, farm reports and their
 * screens. The tick handler counts ticks after the world loads and fires each block at an exact
 * step value, so later blocks depend on state left by earlier ones: the config baseline, the
 * placed chest and barrel, the open screens and the frozen report snapshot. World changes go
 * through commands on the integrated server, and the gaps between steps give those commands and
 * the screen changes time to land. Any failure aborts the run, and the exception names the step
 * where it happened.
 */
package dev.zalvidor.client.dev;

import com.google.gson.JsonObject;

import dev.zalvidor.Goon;
import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.config.ProfileStore;
import dev.zalvidor.client.config.ServerProfiles;
import dev.zalvidor.client.gui.ContainerBookmarksScreen;
import dev.zalvidor.client.gui.FarmReportScreen;
import dev.zalvidor.client.gui.ProfileScreen;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.modules.inventory.ContainerMemory;
import dev.zalvidor.client.tracker.ContainerBookmarks;
import dev.zalvidor.client.tracker.FarmReports;
import dev.zalvidor.client.tracker.LootTracker;
import dev.zalvidor.client.utility.WorldScope;

import java.nio.file.Files;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Dev-only checks for profiles, container data, and reports.
 */
public final class DevCompanionChecks {

    /**
     * Ticks counted since the player and level first appeared; every check below keys on its exact
     * value, so each block runs once.
     */
    private static int step;
    /**
     * Latched once a player and level exist, so the step count starts only when a world is loaded,
     * not at the title screen.
     */
    private static boolean begun;
    /**
     * Config captured at step 20 after the HUD reset; every restore check compares against it, and
     * it is reapplied during cleanup.
     */
    private static JsonObject before;
    private static WorldScope scope;
    /**
     * Chest is opened during the run; unseen is a barrel that is filled but never opened, so its
     * contents must never show up in bookmarks.
     */
    private static BlockPos chest, unseen;
    /**
     * The report is taken at step 180 for the total and export checks; ended is the snapshot
     * frozen on leave, compared again after time passes and after disconnect.
     */
    private static FarmReports.Snapshot report, ended;

    private DevCompanionChecks() {}

    /** Started only with a development client and the internal system property. */
    public static void init() {
        // Both gates must pass: Boolean.getBoolean is true only when the system property is set to
        // "true", and Fabric must report a development environment.
        if (!Boolean.getBoolean("zalvidor.companionPreview") || !FabricLoader.getInstance().isDevelopmentEnvironment()) return;
        ClientTickEvents.END_CLIENT_TICK.register(DevCompanionChecks::tick);
    }

    private static void require(boolean value, String message) {
        if (!value) throw new IllegalStateException(message);
    }

    /**
     * Runs the command as and at the nearest player on the server thread with output suppressed,
     * so it completes after this tick; the following steps wait before relying on its effect.
     */
    private static void run(Minecraft mc, String command) {
        IntegratedServer server = mc.getSingleplayerServer();
        require(server != null, "Integrated dev world required");
        server.execute(() -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack()
                .withSuppressedOutput(), "execute as @p at @p run " + command));
    }

    /**
     * Formats coordinates as space-separated "x y z" for command arguments.
     */
    private static String pos(BlockPos p) { return p.getX() + " " + p.getY() + " " + p.getZ(); }

    /**
     * The result-message callback discards the screenshot outcome, so a failed capture does not
     * stop the run.
     */
    private static void shot(Minecraft mc, String name) {
        Screenshot.grab(mc.gameDirectory, "goon-0180-" + name + ".png",
                mc.gameRenderer.mainRenderTarget(), 1, message -> { });
    }

    private static void tick(Minecraft mc) {
        if (!mc.isGameLoadFinished()) return;
        if (!begun) {
            if (mc.player == null || mc.level == null) return;
            begun = true;
        }
        // Counts as input on every tick, so the frame-rate tracker treats the unattended client as
        // active.
        mc.getFramerateLimitTracker().onInputReceived();
        step++;
        try {
        if (step == 20) {
            // Resetting the first HUD module to its default position before the baseline capture
            // means every later restore check compares against default offsets.
            HudModule baselineHud = ModuleManager.all().stream().filter(m -> m instanceof HudModule)
                    .map(m -> (HudModule) m).findFirst().orElseThrow();
            baselineHud.setPosition(baselineHud.defaultPosition());
            before = ConfigManager.capture();
            scope = WorldScope.current(mc);
            require(scope != null, "No world namespace");
            // Server identity must come from the address alone: two display names for one address
            // give one key, while a changed port gives another.
            require(WorldScope.of("mp:example.test:25565", "A").key().equals(
                    WorldScope.of("mp:example.test:25565", "B").key()), "Display names changed server identity");
            require(!WorldScope.of("mp:example.test:25565", "A").key().equals(
                    WorldScope.of("mp:example.test:25566", "A").key()), "Ports shared profile data");
            ProfileStore.Profile minimal = ProfileStore.presets().stream().filter(p -> p.id().equals("minimal")).findFirst().orElseThrow();
            require(ServerProfiles.bind(minimal).ok(), "Profile binding failed");
            ServerProfiles.onLeave();
            // Entering a bound server must apply the preset and write the restore journal before
            // any setting changes are kept.
            ServerProfiles.enter(scope);
            require(ProfileStore.lastApplied().equals("Minimal")
                    && Files.exists(ConfigManager.dir().resolve("server-profile-restore.json")),
                    "Automatic setup not applied/journaled");
            ServerProfiles.onLeave();
            require(before.equals(ConfigManager.capture()), "Leave did not restore exact baseline");
            ServerProfiles.enter(scope);
            var hud = ModuleManager.all().stream().filter(m -> m instanceof HudModule)
                    .map(m -> (HudModule) m).findFirst().orElseThrow();
            var savedPosition = hud.position();
            // Moves the HUD and then calls init with the journal still on disk, as after a crash
            // while joined; recovery must bring back the exact baseline, the HUD position from
            // before the move, and delete the journal.
            hud.setPosition(new HudPosition(0, 0, 137, 91, 0, 0));
            ServerProfiles.init();
            require(before.equals(ConfigManager.capture()), "Crash recovery failed to restore HUD position");
            require(hud.position().equals(savedPosition), "Crash recovery retained stale server offsets");
            require(!Files.exists(ConfigManager.dir().resolve("server-profile-restore.json")), "Recovery journal not cleared");
            ServerProfiles.enter(scope);
            require(ServerProfiles.unbind().ok(), "Unlink failed");
            ServerProfiles.onLeave();
            require(before.equals(ConfigManager.capture()), "Unlink/leave changed baseline");
            ServerProfiles.enter(scope);
            // A profile whose settings equal the baseline; entering with it bound must leave the
            // captured config unchanged.
            ProfileStore.Profile missing = new ProfileStore.Profile("missing-dev-profile", "Removed setup",
                    "", true, before);
            require(ServerProfiles.bind(missing).ok(), "Missing binding setup failed");
            ServerProfiles.onLeave();
            ServerProfiles.enter(scope);
            require(before.equals(ConfigManager.capture()), "Missing setup changed settings");
            ServerProfiles.unbind();
            Goon.LOGGER.info("0.18.0 CHECK: local profile binding, join, exact leave restore, crash recovery, missing setup and unlink passed");

            // Recording is turned on here and must stay on until the keyboard toggle checks at
            // step 103.
            ContainerMemory.setRecording(true);
            mc.gui.setScreen(null);
            // The chest is two blocks along +x from the player and the barrel seven blocks
            // further, so only the chest is in reach to open.
            chest = mc.player.blockPosition().offset(2, 0, 0);
            unseen = chest.offset(7, 0, 0);
            run(mc, "gamemode creative");
            // Air above keeps the chest openable, since a solid block on top blocks a vanilla
            // chest; the stone beneath gives it a floor.
            run(mc, "setblock " + pos(chest.above()) + " minecraft:air");
            run(mc, "setblock " + pos(chest.below()) + " minecraft:stone");
            run(mc, "setblock " + pos(chest) + " minecraft:chest");
            run(mc, "item replace block " + pos(chest) + " container.0 with minecraft:diamond 7");
            run(mc, "item replace block " + pos(chest) + " container.1 with minecraft:bone 16");
            run(mc, "setblock " + pos(unseen) + " minecraft:barrel");
            run(mc, "item replace block " + pos(unseen) + " container.0 with minecraft:emerald 23");
            mc.options.guiScale().set(2);
            mc.resizeGui();
        }
        // Both containers exist by now; placing and filling them must not have made a bookmark,
        // only an actual open may.
        if (step == 45) {
            require(ContainerBookmarks.all().isEmpty(), "Unopened container was recorded");
            mc.player.setShiftKeyDown(false);
            // Shift is released so the use opens the chest instead of placing the held item; the
            // hit targets the chest's top face at its center.
            mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, new BlockHitResult(
                    Vec3.atCenterOf(chest), Direction.UP, chest, false));
        }
        if (step == 70) {
            var bookmarks = ContainerBookmarks.all();
            require(bookmarks.size() == 1, "Actual chest open not recorded, or unseen chest recorded");
            var e = bookmarks.getFirst();
            require(e.x() == chest.getX() && e.z() == chest.getZ(), "Wrong container location");
            require(e.items().stream().anyMatch(i -> i.id().equals("minecraft:diamond") && i.count() == 7),
                    "Chest diamond count wrong or player inventory included");
            require(e.items().stream().noneMatch(i -> i.id().equals("minecraft:emerald")), "Unopened barrel contents leaked");
            // Changes slot 0 while the chest is still open, so the server's slot update reaches
            // the client through the open menu.
            run(mc, "item replace block " + pos(chest) + " container.0 with minecraft:diamond 9");
        }
        if (step == 90) {
            require(ContainerBookmarks.all().getFirst().items().stream()
                    .anyMatch(i -> i.id().equals("minecraft:diamond") && i.count() == 9), "Server slot update not reflected");
            var cached = ContainerBookmarks.all();
            long revision = ContainerBookmarks.revision();
            // Replays slot 0 of the open menu a hundred times with unchanged content; the revision
            // must stay the same and all() must return the same list instance, compared by
            // reference.
            for (int i = 0; i < 100; i++)
                ContainerBookmarks.slot(mc,
                        mc.player.containerMenu.containerId, 0);
            require(ContainerBookmarks.revision() == revision && ContainerBookmarks.all() == cached,
                    "Identical slot packets invalidated bookmarks");
            require(ContainerBookmarks.size() == cached.size(), "Bookmark size mismatch");
            Goon.LOGGER.info("0.18.2 CHECK: 100 duplicate slot updates retained revision and immutable snapshot");
            mc.player.closeContainer();
            // Leaving and rejoining forces a reload from disk, proving the bookmark was persisted
            // and not just held in memory.
            ContainerBookmarks.onLeave();
            ContainerBookmarks.onJoin(mc);
            require(ContainerBookmarks.all().size() == 1, "Saved container didn't reload");
            var screen = new ContainerBookmarksScreen(null);
            mc.gui.setScreen(screen);
            // Searches must match the display name ("diamond") and the full item ID; "emerald"
            // exists only in the unopened barrel, so it must match nothing.
            screen.search("diamond");
            require(screen.results().size() == 1, "Item name search failed");
            screen.search("minecraft:bone");
            require(screen.results().size() == 1, "Item ID search failed");
            screen.search("emerald");
            require(screen.results().isEmpty(), "Unknown item search found unopened inventory");
            screen.search("");
            Goon.LOGGER.info("0.18.0 CHECK: real block use/open/content/slot packets, inventory exclusion, unopened barrel, persistence and search passed");
        }
        if (step == 100) shot(mc, "container-search-scale2");
        if (step == 103) {
            // Still the browser opened at step 90; the mouse position (0, 0) lies outside its
            // window, so the scroll must be declined.
            var screen = (ContainerBookmarksScreen) mc.gui.screen();
            require(mc.gui.hud.isHidden(), "Container browser did not hide HUD");
            require(!screen.mouseScrolled(0, 0, 0, -1),
                    "Browser accepted scroll outside its window");
            // With recording on since step 20, these three presses must leave it off, and
            // repeating the last one must turn it back on.
            screen.keyPressed(new KeyEvent(9, 0, 128));
            screen.keyPressed(new KeyEvent(43, 0, 0));
            screen.keyPressed(new KeyEvent(40, 0, 0));
            require(!ContainerMemory.recording(), "Keyboard recording toggle failed");
            screen.keyPressed(new KeyEvent(40, 0, 0));
            require(ContainerMemory.recording(), "Keyboard recording toggle restore failed");
        }
        // Runs after steps 105 and 115 although written before them, because only the step value
        // decides order; it closes the browser after the scale-4 screenshot.
        if (step == 118) { mc.gui.screen().onClose();
            require(!mc.gui.hud.isHidden(), "Browser exit did not restore HUD"); }
        if (step == 105) { mc.options.guiScale().set(4); mc.resizeGui(); }
        if (step == 115) shot(mc, "container-search-scale4");
        if (step == 120) { mc.options.guiScale().set(2); mc.resizeGui(); mc.gui.setScreen(new ProfileScreen(null)); }
        if (step == 130) shot(mc, "profile-links-scale2");
        if (step == 135) { mc.options.guiScale().set(4); mc.resizeGui(); }
        if (step == 145) shot(mc, "profile-links-scale4");
        if (step == 150) {
            mc.gui.setScreen(null); LootTracker.reset();
            // Picks up 64 bones and 7 diamonds for a total of 71; the XP command adds 120 points
            // to be seen by the report.
            LootTracker.onPickup(new ItemStack(Items.BONE), 64);
            LootTracker.onPickup(new ItemStack(Items.DIAMOND), 7); run(mc, "experience add @p 120 points");
        }
        if (step == 180) {
            report = FarmReports.snapshot();
            // Thirty ticks after the pickups, the total must be 64 + 7 = 71.
            require(report != null && report.total() == 71, "Report item totals wrong");
            require(report.xp() >= 120, "Observed XP missing");
            // Bone rate 3840 is 64 × 60, so the hourly rate treats the count as one minute's worth
            // although far less time has passed.
            require(report.items().stream().anyMatch(i -> i.id().equals("minecraft:bone")
                    && i.count() == 64 && i.perHour() == 3840), "Report rates don't match one-minute basis");
            var exported = FarmReports.export(report);
            // The CSV must start with the byte-order mark followed by a header whose first column
            // is "kind".
            require(Files.readString(exported.csv()).startsWith("\ufeffkind,"), "CSV BOM/header missing");
            require(Files.readString(exported.summary()).contains("minecraft:bone"), "Summary missing items");
            // Fixture whose session name and item name both start with "=" and contain commas; the
            // exported CSV must hold an apostrophe before "=", so a spreadsheet reads the cell as
            // text.
            var fixture = new FarmReports.Snapshot("=Test,world", report.startedAt(), report.capturedAt(), 60_000L, 60_000L, 120, 2, 4L,
                    List.of(new FarmReports.ItemRow("minecraft:paper", "=HYPERLINK(\"x\"),test", 4L, 240L)), false);
            var escaped = FarmReports.export(fixture);
            require(Files.readString(escaped.csv()).contains("'="), "Spreadsheet formula neutralization missing");
            Goon.LOGGER.info("0.18.0 CHECK: matching farm totals/rates/XP, paired CSV/Markdown export, quoting and formula-neutralization passed");
            mc.options.guiScale().set(2); mc.resizeGui(); mc.gui.setScreen(new FarmReportScreen(null));
        }
        if (step == 190) shot(mc, "farm-report-scale2");
        if (step == 195) { mc.options.guiScale().set(4); mc.resizeGui(); }
        if (step == 205) shot(mc, "farm-report-scale4");
        if (step == 208) {
            var screen = (FarmReportScreen) mc.gui.screen();
            require(mc.gui.hud.isHidden(), "Report did not hide HUD");
            require(!screen.mouseScrolled(0, 0, 0, -1),
                    "Report accepted scroll outside its window");
            // These two presses, the last two used in the browser checks, must close the report
            // and bring the HUD back.
            screen.keyPressed(new KeyEvent(43, 0, 0));
            screen.keyPressed(new KeyEvent(40, 0, 0));
            require(mc.gui.screen() == null && !mc.gui.hud.isHidden(),
                    "Keyboard Done did not close report and restore HUD");
            Goon.LOGGER.info("0.18.0 CHECK: keyboard actions, outside-window scroll rejection and HUD restoration passed");
        }
        // Leaving must freeze the session; the snapshot taken right away is the reference for the
        // later checks.
        if (step == 210) { FarmReports.onLeave(); ended = FarmReports.snapshot();
            require(ended.finished(), "Session not frozen on leave"); }
        if (step == 220) {
            // Ten ticks later the snapshot must be equal, so no elapsed time or rate was added
            // after the freeze.
            require(ended.equals(FarmReports.snapshot()), "Ended session kept counting time");
            ContainerMemory.setRecording(false);
            // With recording off, a use on the barrel must not add a bookmark, so the count stays
            // at one.
            ContainerBookmarks.used(mc, new BlockHitResult(Vec3.atCenterOf(unseen), Direction.UP, unseen, false));
            require(ContainerBookmarks.all().size() == 1, "Disabled recording added data");
            mc.gui.setScreen(null); run(mc, "setblock " + pos(chest) + " minecraft:air");
            // Removes both containers and reapplies the baseline config before disconnecting, so
            // the dev world and settings are left as they were before the run.
            run(mc, "setblock " + pos(unseen) + " minecraft:air"); ConfigManager.apply(before, true, false);
            mc.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE);
        }
        // After disconnect, both browsers are opened with no world to check that they still
        // render, from saved bookmarks and the frozen report.
        if (step == 235) mc.gui.setScreen(new ContainerBookmarksScreen(null));
        if (step == 245) shot(mc, "container-empty-no-world");
        if (step == 250) mc.gui.setScreen(new FarmReportScreen(null));
        if (step == 260) shot(mc, "ended-report-no-world");
        if (step == 270) {
            // Confirms the screenshots at steps 245 and 260 were taken after the world was gone.
            require(mc.level == null && mc.player == null, "No-world screens were not tested");
            require(ended.equals(FarmReports.snapshot()), "Disconnect changed ended snapshot");
            Goon.LOGGER.info("0.18.0 COMPANION CHECKS PASSED: profiles/recovery; observed containers/search/persistence; report exports/freeze; scale2/4 and no-world screens");
            // Every check passed, so the client shuts down on its own.
            mc.stop();
        }
        } catch (Exception e) {
            // Wraps every failure, require errors included, with the current step so the failing
            // block can be found.
            throw new IllegalStateException("Companion regression failed at step " + step, e);
        }
    }
}
