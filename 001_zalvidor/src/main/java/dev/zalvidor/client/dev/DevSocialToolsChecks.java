/*
 * Runs a scripted tour of the chat workspace and recovery tools inside a running development
 * client, firing one step at each of several fixed tick counts and stopping the game once every
 * assertion passes. init registers tick on the end-of-client-tick event only when a system
 * property is set and the loader reports a development environment. From tick 20 to 170, tick
 * injects chat, clicks screen hit targets by reflection, takes screenshots, and checks archive,
 * bookmark, clipboard, HUD and recovery state. User settings captured at tick 20 are put back at
 * tick 170, and the clipboard is put back if any step throws.
 */
package dev.zalvidor.client.dev;

import com.google.gson.JsonObject;

import dev.zalvidor.Goon;
import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.expedition.ExpeditionPlan;
import dev.zalvidor.client.gui.ChatWorkspaceScreen;
import dev.zalvidor.client.gui.CompanionScreen;
import dev.zalvidor.client.gui.GoonTitleScreen;
import dev.zalvidor.client.gui.MessageDetailScreen;
import dev.zalvidor.client.gui.RecoveryScreen;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.tools.ChatArchive;
import dev.zalvidor.client.tools.Recovery;
import dev.zalvidor.client.tools.ToolStore;
import dev.zalvidor.client.waypoint.Waypoint;
import dev.zalvidor.client.waypoint.WaypointManager;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * Dev-only chat workspace and recovery checks through real client state and hit targets.
 */
public final class DevSocialToolsChecks {
    /**
     * Counts ticks since a world and player first appeared. Each step fires on one exact value, so
     * the order of steps comes from these numbers alone.
     */
    private static int ticks;
    /**
     * Number of assertions run, reported in the final pass log.
     */
    private static int checks;
    /**
     * The config, GUI scale, HUD visibility and clipboard are captured at tick 20 and restored at
     * tick 170.
     */
    private static int scale;
    private static boolean started;
    /**
     * True while a screenshot grab is outstanding. tick returns early until the grab callback
     * clears it, so ticks stops advancing and later steps wait for the capture.
     */
    private static boolean pending;
    private static boolean hidden;
    private static String clipboard;
    private static JsonObject before;
    /**
     * Bookmark store in a directory named with System.nanoTime under the game directory, so each
     * run gets its own file. The same instance is kept across the disconnect to check that
     * bookmarks survive it.
     */
    private static ToolStore saved;
    private static ChatWorkspaceScreen screen;
    private static RecoveryScreen recovery;

    /**
     * Increments the count before testing, so a failing assertion is included in the count. The
     * exception it throws reaches tick's catch, which adds the tick number.
     */
    private static void check(boolean ok, String why) {
        checks++;
        if (!ok) throw new IllegalStateException(why);
    }

    /**
     * Walks from the runtime class up through each superclass and returns the first declared field
     * named k. A subclass field therefore wins over a same-named field higher up. Throws
     * NoSuchFieldException if no class in the chain declares it.
     */
    private static Object field(Object o, String k) throws Exception {
        Class<?> c = o.getClass();
        while (c != null) {
            try {
                var f = c.getDeclaredField(k);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(k);
    }

    /**
     * Same superclass walk as field, but writes v into the first matching field.
     */
    private static void set(Object o, String k, Object v) throws Exception {
        Class<?> c = o.getClass();
        while (c != null) {
            try {
                var f = c.getDeclaredField(k);
                f.setAccessible(true);
                f.set(o, v);
                return;
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(k);
    }

    /**
     * Scans the screen's private hits list for the first entry whose key() equals key, reads its
     * x, y, w and h accessors, and clicks the centre multiplied by the screen's scale field. For
     * example, x=10, y=20, w=40, h=10 at scale 2 clicks (60, 50). Throws if no entry matches.
     */
    private static void click(CompanionScreen s, String key) throws Exception {
        for (Object h : (java.util.List<?>) field(s, "hits")) {
            Class<?> c = h.getClass();
            var m = c.getDeclaredMethod("key");
            m.setAccessible(true);
            if (!m.invoke(h).equals(key)) continue;
            float[] a = new float[4];
            String[] n = {"x", "y", "w", "h"};
            for (int i = 0; i < 4; i++) {
                m = c.getDeclaredMethod(n[i]);
                m.setAccessible(true);
                a[i] = (float) m.invoke(h);
            }
            float sc = (float) field(s, "scale");
            s.mouseClicked(new MouseButtonEvent((a[0] + a[2] / 2) * sc, (a[1] + a[3] / 2) * sc,
                    new MouseButtonInfo(1, 0)), false);
            return;
        }
        throw new IllegalStateException("Missing hit " + key);
    }

    /**
     * Sets pending before the grab; the callback clears it once the file is written.
     */
    private static void shot(Minecraft mc, String name) {
        pending = true;
        Screenshot.grab(mc.gameDirectory, "goon-tools-0190-" + name + ".png",
                mc.gameRenderer.mainRenderTarget(), 1, m -> pending = false);
    }

    public static void init() {
        // Both the property and a development environment are required, otherwise nothing is
        // registered.
        if (!Boolean.getBoolean("zalvidor.socialToolsChecks") || !FabricLoader.getInstance().isDevelopmentEnvironment()) return;
        ClientTickEvents.END_CLIENT_TICK.register(DevSocialToolsChecks::tick);
    }

    private static void tick(Minecraft mc) {
        // No tick is counted while the game is loading, an overlay is shown, or a screenshot is
        // pending.
        if (!mc.isGameLoadFinished() || mc.gui.overlay() != null || pending) return;
        if (!started) {
            // Latches once, so after the disconnect at tick 110 the steps keep running with no
            // world.
            if (mc.level == null || mc.player == null) return;
            started = true;
        }
        ticks++;
        mc.getFramerateLimitTracker().onInputReceived();
        try {
            if (ticks == 20) {
                before = ConfigManager.capture();
                scale = mc.options.guiScale().get();
                hidden = mc.gui.hud.isHidden();
                clipboard = mc.keyboardHandler.getClipboard();
                // orElseThrow fails the tour if no module has the id chat_workspace.
                ModuleManager.all().stream().filter(m -> m.id().equals("chat_workspace")).findFirst().orElseThrow().setEnabled(true);
                // Emptied first so the size checks below count only the messages this tour adds.
                ChatArchive.clear();
                // Feed messages through the real chat component.
                mc.gui.hud.getChat().addPlayerMessage(Component.literal("Friend: meet at the base"), null, null);
                mc.gui.hud.getChat().addServerSystemMessage(Component.literal("Server restarts soon"));
                check(ChatArchive.messages().size() == 2, "Actual chat injection");
                check(ChatArchive.messages().getFirst().source().equals("Player")
                        && ChatArchive.messages().getLast().source().equals("Server"), "Known source classification");
                // Together with the two messages above this makes 512 captures, and the check
                // expects exactly 500 to remain.
                for (int i = 0; i < 510; i++) ChatArchive.capture("Session line " + i, GuiMessageSource.SYSTEM_SERVER);
                check(ChatArchive.messages().size() == 500, "Session cap");
                // Roughly 1200 characters long; tick 55 checks that copying it yields text
                // containing "words words".
                ChatArchive.capture("Full long message " + "words ".repeat(200), GuiMessageSource.PLAYER);
                saved = new ToolStore(mc.gameDirectory.toPath().resolve("chat-test-" + System.nanoTime() + "/bookmarks.json"), ChatArchive::validate);
                // resizeGui applies the new scale before the workspace opens.
                mc.options.guiScale().set(2);
                mc.resizeGui();
                screen = new ChatWorkspaceScreen(null, saved);
                mc.gui.setScreen(screen);
            }
            if (ticks == 35) click(screen, "filter:Player");
            if (ticks == 45) {
                // With the Player filter active, exactly one row is expected. The first row is
                // bookmarked, then opened in the detail screen.
                check(((java.util.List<?>) field(screen, "rows")).size() == 1, "Player filter");
                click(screen, "bookmark:0");
                check(saved.rows().size() == 1, "Bookmark persistence");
                click(screen, "message:0");
                check(mc.gui.screen() instanceof MessageDetailScreen, "Full message navigation");
            }
            if (ticks == 55) {
                MessageDetailScreen detail = (MessageDetailScreen) mc.gui.screen();
                click(detail, "copy");
                check(mc.keyboardHandler.getClipboard().contains("words words"), "Copy full message");
                detail.onClose();
                // Closing the detail screen should return to the workspace, with the HUD still
                // hidden while it is open.
                check(mc.gui.screen() == screen && mc.gui.hud.isHidden(), "Parent/HUD retention");
            }
            if (ticks == 65) click(screen, "filter:Saved");
            if (ticks == 75) {
                check(((java.util.List<?>) field(screen, "rows")).size() == 1, "Saved filter");
                shot(mc, "chat-scale2");
                set(screen, "query", "No matching thing");
            }
            if (ticks == 85) {
                check(((java.util.List<?>) field(screen, "rows")).isEmpty(), "Search");
                set(screen, "query", "");
                mc.options.guiScale().set(4);
                mc.resizeGui();
            }
            if (ticks == 95) {
                shot(mc, "chat-scale4");
                screen.onClose();
                // Closing the workspace should bring the HUD back to the visibility captured at
                // tick 20.
                check(mc.gui.hud.isHidden() == hidden, "Chat close HUD restore");
                BlockPos p = mc.player.blockPosition();
                // Fixture waypoint 50 blocks along x from the player in the current dimension.
                // Recovery.latest is expected to return a waypoint whose direction text contains
                // "m ·".
                WaypointManager.add(new Waypoint("Recovery fixture", p.getX() + 50, p.getY(), p.getZ(),
                        mc.level.dimension().identifier().toString(), 0xFF55AAFF, true, System.currentTimeMillis()));
                check(Recovery.latest() != null && Recovery.direction(mc, Recovery.latest()).contains("m ·"), "Recovery direction");
                Recovery.toggle("Retrieve gear");
                check(Recovery.done("Retrieve gear"), "Manual recovery check");
                ExpeditionPlan plan = Recovery.plan();
                // The recovery plan must have a destination and exactly three supplies.
                check(plan.destination() != null && plan.supplies().size() == 3, "Recovery packing destination");
                recovery = new RecoveryScreen(null);
                mc.gui.setScreen(recovery);
            }
            if (ticks == 110) {
                click(recovery, "task:0");
                check(Recovery.done("Equip spare armor/tools"), "Recovery pointer check");
                shot(mc, "recovery-scale4");
                Waypoint d = Recovery.latest();
                // Copy of the latest waypoint with created one millisecond later, which should
                // make it the newer entry and clear the manual check ticked at tick 95.
                WaypointManager.add(new Waypoint("New death fixture", d.x(), d.y(), d.z(), d.dimension(),
                        d.color(), true, d.created() + 1));
                check(!Recovery.done("Retrieve gear"), "New death resets checks");
                mc.gui.setScreen(null);
                // The workspace is reopened over a title screen parent so the no-world state can
                // be checked.
                mc.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE);
                screen = new ChatWorkspaceScreen(new GoonTitleScreen(), saved);
                mc.gui.setScreen(screen);
            }
            if (ticks == 130) {
                // Disconnecting should clear session chat but keep the bookmark written at tick
                // 45.
                check(ChatArchive.messages().isEmpty(), "Disconnect clears session chat");
                check(saved.rows().size() == 1, "Explicit bookmarks retained");
                click(screen, "filter:Saved");
            }
            if (ticks == 140) {
                shot(mc, "chat-no-world");
                // Any focus value other than the empty string after the key press counts as a
                // pass.
                screen.keyPressed(new KeyEvent(43, 0, 0));
                check(!field(screen, "focus").equals(""), "Keyboard focus");
                screen.onClose();
                mc.gui.setScreen(new RecoveryScreen(null));
            }
            if (ticks == 155) {
                // With no world, there should be no latest recovery waypoint.
                check(Recovery.latest() == null, "No-world recovery");
                shot(mc, "recovery-no-world");
            }
            if (ticks == 170) {
                mc.gui.setScreen(null);
                ConfigManager.apply(before, true, false);
                mc.options.guiScale().set(scale);
                mc.resizeGui();
                // toggle flips visibility, so it is called only when the current state differs
                // from the snapshot.
                if (mc.gui.hud.isHidden() != hidden) mc.gui.hud.toggle();
                mc.keyboardHandler.setClipboard(clipboard);
                Goon.LOGGER.info("TOOLS BATCH B PASSED: {} assertions; real chat mixin/sources/bounds/search/bookmarks/full message, recovery/destination/reset, scales/disconnect/no-world.", checks);
                // Stops the client once every step has passed.
                mc.stop();
            }
        } catch (Exception e) {
            // clipboard is still null if the failure happened before tick 20, so there is nothing
            // to restore then. The exception is rethrown with the tick at which it failed.
            if (clipboard != null) mc.keyboardHandler.setClipboard(clipboard);
            throw new IllegalStateException("Social tools tour failed at " + ticks, e);
        }
    }
}
