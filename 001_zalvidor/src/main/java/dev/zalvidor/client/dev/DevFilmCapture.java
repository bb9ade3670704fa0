/*
 * Runs a scripted capture of demonstration scenes, and only when the zalvidor.filmCapture property
 * is set. Each client tick it places the player along a camera path and saves one screenshot,
 * pausing until that screenshot's callback returns. For each selected scene, prepare switches
 * modules, HUD and camera on the client thread, then queues world building on the integrated
 * server, which sets ready when done. The threads share static state: scene, frame and warmup on
 * the client, and ready, pending and ground, which are volatile because the server task or the
 * screenshot callback writes them. The client stops itself after the last selected scene.
 */
package dev.zalvidor.client.dev;

import dev.zalvidor.Goon;
import dev.zalvidor.client.cosmetics.Cosmetics;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.module.ModuleManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.tutorial.TutorialSteps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Captures screenshot frames of scripted feature demonstration scenes in an isolated singleplayer
 * world. The run directory is verified before commands can touch a level.
 */
public final class DevFilmCapture {
    /**
     * Each index is one scene, and XS and ZS hold that scene's block x and z. The numeric cases in
     * tick, prepare and camera rely on this order.
     */
    private static final String[] NAMES = {"explore", "combat", "build", "cave", "farm", "overlay", "cape"};
    private static final int[] XS = {-160, 60, 240, 120, 360, 400, 240};
    private static final int[] ZS = {220, 120, 60, 300, 100, 300, 60};
    /**
     * A value of -1 means no scene has started yet; NAMES.length means every selected scene is
     * done.
     */
    private static int scene = -1;
    private static int frame;
    private static int warmup;
    private static int startup;
    /**
     * The queued server task sets this to true when it finishes, and prepare clears it before
     * queuing the next task.
     */
    private static volatile boolean ready;
    /**
     * This is true from Screenshot.grab until its callback runs, so no two frames are written at
     * once.
     */
    private static volatile boolean pending;
    /**
     * The server task writes the floor height here, and camera reads it as the base for every y
     * coordinate.
     */
    private static volatile int ground;
    /**
     * Frames per scene. The camera parameter is frame / (frames - 1), so with the default of 80,
     * frame 79 gives t = 1.
     */
    private static int frames = Integer.getInteger("zalvidor.filmFrames", 80);
    /**
     * The names are split on commas without trimming, so "cave, farm" yields " farm", which
     * matches no scene.
     */
    private static final Set<String> SELECTED = new HashSet<>(Arrays.asList(
            System.getProperty("zalvidor.filmScenes", String.join(",", NAMES)).split(",")));

    /**
     * Returns the first index at or after from whose name is selected, or NAMES.length if there is
     * none. For example, with only cave and cape selected, next(0) is 3, next(4) is 6 and next(7)
     * is 7.
     */
    private static int next(int from) {
        while (from < NAMES.length && !SELECTED.contains(NAMES[from])) from++;
        return from;
    }

    public static void init() {
        if (!Boolean.getBoolean("zalvidor.filmCapture")) return;
        ClientTickEvents.END_CLIENT_TICK.register(DevFilmCapture::tick);
    }

    private static void tick(Minecraft mc) {
        // This check comes before the world check and runs every tick, so the whole client fails
        // in any other game directory.
        if (!mc.gameDirectory.getName().equals("run-cinematic")) {
            throw new IllegalStateException("Film capture requires its isolated directory");
        }
        // Nothing happens until a player and a level exist.
        if (mc.player == null || mc.level == null) return;
        // Input is reported every tick so the framerate limiter treats the unattended client as
        // active.
        mc.getFramerateLimitTracker().onInputReceived();
        mc.options.pauseOnLostFocus = false;
        if (scene < 0) {
            // The first scene waits 80 ticks after the world appears, then sets GUI scale 2 and
            // turns off the tutorial hints.
            if (++startup < 80) return;
            mc.options.guiScale().set(2);
            mc.resizeGui();
            mc.getTutorial().setStep(TutorialSteps.NONE);
            mc.options.tutorialStep = TutorialSteps.NONE;
            scene = next(0);
            prepare(mc);
            return;
        }
        // Capture waits for two things: the server setup for the scene and the write of the
        // previous frame.
        if (!ready || pending) return;
        // Chat and toasts are cleared each tick so they never show in a frame.
        mc.gui.hud.getChat().clearMessages(false);
        mc.gui.toastManager().clear();
        // For the first 80 eligible ticks the camera stays at t = 0, giving the rebuilt area time
        // to load and render before frame 0.
        if (warmup++ < 80) { camera(mc, 0); return; }
        camera(mc, (double) frame / (frames - 1));
        // Combat scene events at set frames: damage the nearest husk and swing the arm.
        if (scene == 1 && (frame == 12 || frame == 35 || frame == 59)) {
            run(mc, "damage @e[type=husk,limit=1,sort=nearest] 3");
            mc.player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, false);
        }
        // The cave scene turns fullbright on partway through.
        if (scene == 3 && frame == 24) enabled("fullbright", true);
        // The cape scene changes cosmetics twice, at frames 27 and 54.
        if (scene == 6 && (frame == 27 || frame == 54)) Cosmetics.equip(frame == 27 ? "after_hours" : "nation_gold");
        // The farm scene drops wheat and carrot items at the player three times.
        if (scene == 4 && (frame == 12 || frame == 35 || frame == 57)) {
            run(mc, "summon item ~ ~ ~ {Item:{id:\"minecraft:wheat\",count:16}}");
            run(mc, "summon item ~ ~ ~ {Item:{id:\"minecraft:carrot\",count:12}}");
        }
        // For example, scene 1 at frame 7 gives film-combat-0007.png.
        String name = String.format(Locale.ROOT, "film-%s-%04d.png", NAMES[scene], frame);
        pending = true;
        // The lambda runs when the grab reports back, which clears pending and lets the next tick
        // take the next frame.
        Screenshot.grab(mc.gameDirectory, name, mc.gameRenderer.mainRenderTarget(), 1, message -> pending = false);
        if (frame % 20 == 0) Goon.LOGGER.info("Film {} frame {}/{}", NAMES[scene], frame, frames);
        // After the last frame, move on to the next selected scene. Past the end, the client logs
        // completion and stops.
        if (++frame == frames) {
            scene = next(scene + 1);
            if (scene == NAMES.length) { Goon.LOGGER.info("FILM CAPTURE COMPLETE"); mc.stop(); return; }
            prepare(mc);
        }
    }

    /**
     * Every module whose id matches is set; an unknown id changes nothing.
     */
    private static void enabled(String id, boolean value) {
        for (var m : ModuleManager.all()) if (m.id().equals(id)) m.setEnabled(value);
    }

    /**
     * Resets the frame counters and clears ready, so tick waits until the world setup queued at
     * the end has run.
     */
    private static void prepare(Minecraft mc) {
        ready = false;
        frame = 0;
        warmup = 0;
        // The interface and crosshair modules are on in every scene; each case adds the modules
        // that scene shows.
        var active = new HashSet<>(List.of("interface", "crosshair"));
        switch (scene) {
            case 0 -> active.addAll(List.of("minimap", "coordinates", "compass"));
            case 1 -> active.addAll(List.of("armor", "health_bars", "damage_numbers", "target", "attack_indicator"));
            case 2 -> active.addAll(List.of("minimap", "coordinates", "inventory_hud"));
            case 3 -> active.addAll(List.of("coordinates", "inventory_hud"));
            case 4 -> active.addAll(List.of("minimap", "loot_tracker", "pickup_notifier", "inventory_hud"));
            case 5 -> active.addAll(List.of("spawn_overlay", "chunk_borders", "light_level", "fullbright"));
            case 6 -> active.addAll(List.of("compass", "fullbright"));
            default -> {}
        }
        // Every module not in the active set is turned off, so no module stays on from an earlier
        // scene.
        for (var m : ModuleManager.all()) m.setEnabled(active.contains(m.id()));
        // All HUD elements go back to default positions at 0.85 scale. Only the target element is
        // moved, to the bottom right.
        for (var h : ModuleManager.hudModules()) {
            h.resetPosition();
            h.scale.set(0.85);
            if (h.id().equals("target")) h.setPosition(HudPosition.bottomRight(12, 90));
        }
        mc.options.setCameraType(scene == 6 ? CameraType.THIRD_PERSON_BACK : CameraType.FIRST_PERSON);
        Cosmetics.equip(scene == 6 ? "nation_mint" : "none");
        mc.gui.setScreen(null);

        // Copied into locals so the queued task uses this scene's values even if scene changes
        // before the task runs.
        int current = scene, x = XS[scene], z = ZS[scene];
        var server = mc.getSingleplayerServer();
        server.execute(() -> {
            ServerLevel level = server.overworld();
            // The cave sits at a fixed y of 36. Other scenes take the surface 28 blocks out on
            // both axes plus 2; explore at (-160, 220) samples (-132, 248). The cape scene uses a
            // point nearer the centre, plus 1.
            int y = current == 3 ? 36 : level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x + 28, z + 28) + 2;
            if (current == 6) y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x + 10, z + 12) + 1;
            // Published before the commands run. The camera reads it only after ready is set
            // below.
            ground = y;
            // Commands shared by every scene: the time is 18000 for overlay, 23000 for cape, 11000
            // for build and 3000 otherwise. The player is teleported to (x, y+5, z+8), and every
            // non-player entity within 35 blocks is removed, including the last scene's husks and
            // dropped items.
            for (String s : List.of("gamemode creative", "weather clear", "time set " + (current == 5 ? 18000 : current == 6 ? 23000 : current == 2 ? 11000 : 3000),
                    "clear @s", "effect clear @s", "tp @s " + x + " " + (y + 5) + " " + (z + 8),
                    "kill @e[type=!player,distance=..35]")) command(mc, s);
            if (current == 1) {
                // The combat arena is a 27 by 27 floor with the space above cleared, a pillar with
                // a soul lantern at each corner (±11), and three husks with no AI.
                command(mc, "fill " + (x - 13) + " " + y + " " + (z - 13) + " " + (x + 13) + " " + y + " " + (z + 13) + " polished_deepslate");
                command(mc, "fill " + (x - 12) + " " + (y + 1) + " " + (z - 12) + " " + (x + 12) + " " + (y + 8) + " " + (z + 12) + " air");
                for (int px : new int[]{-11, 11}) for (int pz : new int[]{-11, 11}) {
                    command(mc, "fill " + (x + px) + " " + (y + 1) + " " + (z + pz) + " " + (x + px) + " " + (y + 5) + " " + (z + pz) + " chiseled_stone_bricks");
                    command(mc, "setblock " + (x + px) + " " + (y + 6) + " " + (z + pz) + " soul_lantern");
                }
                // The husks stand at (x, z), (x-4, z-3) and (x+4, z-3), one block above the floor.
                for (int offset : new int[]{0, -4, 4}) command(mc, "summon husk " + (x + offset) + " " + (y + 1) + " " + (z - (offset == 0 ? 0 : 3)) + " {NoAI:1b,PersistenceRequired:1b}");
                command(mc, "item replace entity @s weapon.mainhand with diamond_sword");
                command(mc, "item replace entity @s armor.chest with diamond_chestplate");
            }
            if (current == 2) {
                command(mc, "fill " + (x - 15) + " " + y + " " + (z - 15) + " " + (x + 15) + " " + y + " " + (z + 15) + " grass_block");
                command(mc, "fill " + (x - 20) + " " + (y + 1) + " " + (z - 20) + " " + (x + 20) + " " + (y + 19) + " " + (z + 20) + " air");
                // A hollow concrete shell with spruce log corners. The roof is four plank layers
                // that shrink by one block per side per layer: k=0 spans x-6..x+6 at y+6, and k=3
                // spans x-3..x+3 at y+9.
                command(mc, "fill " + (x - 5) + " " + (y + 1) + " " + (z - 6) + " " + (x + 5) + " " + (y + 5) + " " + (z + 3) + " white_concrete hollow");
                for (int px : new int[]{-5, 5}) for (int pz : new int[]{-6, 3}) command(mc, "fill " + (x + px) + " " + (y + 1) + " " + (z + pz) + " " + (x + px) + " " + (y + 6) + " " + (z + pz) + " stripped_spruce_log");
                for (int k = 0; k < 4; k++) command(mc, "fill " + (x - 6 + k) + " " + (y + 6 + k) + " " + (z - 7) + " " + (x + 6 - k) + " " + (y + 6 + k) + " " + (z + 4) + " dark_oak_planks");
                command(mc, "fill " + (x - 3) + " " + (y + 2) + " " + (z + 3) + " " + (x - 1) + " " + (y + 3) + " " + (z + 3) + " glass");
                // This cuts a doorway in the front wall at z+3, and the path below runs outward
                // from it.
                command(mc, "fill " + (x + 1) + " " + (y + 1) + " " + (z + 3) + " " + (x + 2) + " " + (y + 3) + " " + (z + 3) + " air");
                command(mc, "fill " + (x + 1) + " " + y + " " + (z + 4) + " " + (x + 3) + " " + y + " " + (z + 14) + " dirt_path");
                for (int px : new int[]{-10, 10}) {
                    command(mc, "fill " + (x + px) + " " + (y + 4) + " " + (z - 5) + " " + (x + px + 3) + " " + (y + 7) + " " + (z - 1) + " cherry_leaves[persistent=true]");
                    command(mc, "fill " + (x + px + 1) + " " + (y + 1) + " " + (z - 3) + " " + (x + px + 1) + " " + (y + 5) + " " + (z - 3) + " cherry_log");
                }
                for (int px = -12; px <= 12; px += 3) command(mc, "setblock " + (x + px) + " " + (y + 1) + " " + (z + 8) + " pink_petals");
                command(mc, "give @s oak_planks 64"); command(mc, "give @s glass 32");
                command(mc, "give @s lantern 16"); command(mc, "give @s cherry_log 64");
                String[] blocks = {"oak_planks", "glass", "lantern", "cherry_log", "white_concrete", "dark_oak_planks", "stone_bricks", "spruce_log", "cherry_leaves"};
                // Nine building blocks go into inventory slots 0 to 8, 64 each.
                for (int k = 0; k < blocks.length; k++) command(mc, "item replace entity @s inventory." + k + " with " + blocks[k] + " 64");
            }
            if (current == 3) {
                // A deepslate block 15 wide with an 11 by 7 tunnel carved through it along z.
                command(mc, "fill " + (x - 7) + " " + y + " " + (z - 27) + " " + (x + 7) + " " + (y + 9) + " " + (z + 15) + " deepslate");
                command(mc, "fill " + (x - 5) + " " + (y + 1) + " " + (z - 25) + " " + (x + 5) + " " + (y + 7) + " " + (z + 13) + " air");
                // Seven supports, every 6 blocks from pz = -24 to 12. Each has spruce posts, a
                // plank beam, a hanging lantern and ore patches on both walls.
                for (int pz = -24; pz <= 12; pz += 6) {
                    for (int px : new int[]{-4, 4}) command(mc, "fill " + (x + px) + " " + (y + 1) + " " + (z + pz) + " " + (x + px) + " " + (y + 6) + " " + (z + pz) + " spruce_log");
                    command(mc, "fill " + (x - 4) + " " + (y + 6) + " " + (z + pz) + " " + (x + 4) + " " + (y + 6) + " " + (z + pz) + " spruce_planks");
                    command(mc, "setblock " + x + " " + (y + 5) + " " + (z + pz) + " lantern[hanging=true]");
                    command(mc, "fill " + (x - 5) + " " + (y + 2) + " " + (z + pz - 1) + " " + (x - 5) + " " + (y + 4) + " " + (z + pz + 1) + " deepslate_diamond_ore");
                    command(mc, "fill " + (x + 5) + " " + (y + 1) + " " + (z + pz) + " " + (x + 5) + " " + (y + 3) + " " + (z + pz + 2) + " deepslate_redstone_ore");
                }
                command(mc, "fill " + x + " " + (y + 1) + " " + (z - 24) + " " + x + " " + (y + 1) + " " + (z + 12) + " rail[shape=north_south]");
                command(mc, "item replace entity @s weapon.mainhand with diamond_pickaxe");
                command(mc, "give @s diamond 12"); command(mc, "give @s redstone 36");
                command(mc, "item replace entity @s inventory.0 with diamond 12");
                command(mc, "item replace entity @s inventory.1 with redstone 36");
                command(mc, "item replace entity @s inventory.2 with raw_iron 32");
                command(mc, "item replace entity @s inventory.3 with coal 64");
            }
            if (current == 4) {
                command(mc, "fill " + (x - 16) + " " + y + " " + (z - 16) + " " + (x + 16) + " " + y + " " + (z + 16) + " grass_block");
                command(mc, "fill " + (x - 15) + " " + (y + 1) + " " + (z - 15) + " " + (x + 15) + " " + (y + 7) + " " + (z + 15) + " air");
                // Seven 3-wide farmland strips at px = -12, -8, …, 12, each followed by a water
                // column. Strips with negative px grow wheat; px = 0 and above grow carrots.
                for (int px = -12; px <= 12; px += 4) {
                    command(mc, "fill " + (x + px) + " " + y + " " + (z - 12) + " " + (x + px + 2) + " " + y + " " + (z + 12) + " farmland[moisture=7]");
                    command(mc, "fill " + (x + px) + " " + (y + 1) + " " + (z - 12) + " " + (x + px + 2) + " " + (y + 1) + " " + (z + 12) + " " + (px < 0 ? "wheat[age=7]" : "carrots[age=7]"));
                    command(mc, "fill " + (x + px + 3) + " " + y + " " + (z - 12) + " " + (x + px + 3) + " " + y + " " + (z + 12) + " water");
                }
                command(mc, "fill " + (x - 16) + " " + y + " " + (z + 14) + " " + (x + 16) + " " + y + " " + (z + 16) + " dirt_path");
                for (int px = -12; px <= 12; px += 8) { command(mc, "setblock " + (x + px) + " " + (y + 1) + " " + (z + 14) + " hay_block"); command(mc, "setblock " + (x + px) + " " + (y + 2) + " " + (z + 14) + " lantern"); }
                command(mc, "give @s wheat 64"); command(mc, "give @s carrot 64");
                command(mc, "give @s potato 32"); command(mc, "give @s golden_carrot 16");
                command(mc, "item replace entity @s inventory.0 with wheat 64"); command(mc, "item replace entity @s inventory.1 with carrot 64");
                command(mc, "item replace entity @s inventory.2 with potato 32"); command(mc, "item replace entity @s inventory.3 with wheat_seeds 64");
            }
            if (current == 5) {
                command(mc, "fill " + (x - 20) + " " + y + " " + (z - 20) + " " + (x + 20) + " " + y + " " + (z + 20) + " stone_bricks");
                command(mc, "fill " + (x - 18) + " " + (y + 1) + " " + (z - 18) + " " + (x + 18) + " " + (y + 20) + " " + (z + 18) + " air");
                // Four corner posts at ±9, each with a wall block and a lantern.
                for (int px : new int[]{-9, 9}) for (int pz : new int[]{-9, 9}) { command(mc, "setblock " + (x + px) + " " + (y + 1) + " " + (z + pz) + " cobblestone_wall"); command(mc, "setblock " + (x + px) + " " + (y + 2) + " " + (z + pz) + " lantern"); }
            }
            if (current == 6) {
                // The chestplate and helmet are removed for the cape scene, leaving the cape and
                // upper body visible.
                command(mc, "item replace entity @s armor.chest with air");
                command(mc, "item replace entity @s armor.head with air");
                command(mc, "item replace entity @s armor.legs with netherite_leggings");
                command(mc, "item replace entity @s armor.feet with netherite_boots");
            }
            // Set last, so tick begins the warmup only after every command above has run.
            ready = true;
        });
    }

    /**
     * Each scene moves the camera in a straight line as t goes from 0 to 1 while it looks at a
     * target point. All coordinates are offsets from the scene centre and ground.
     */
    private static void camera(Minecraft mc, double t) {
        // The default target is 2 blocks above ground at the scene centre, and some cases override
        // it.
        double x = XS[scene], y = ground, z = ZS[scene], cx, cy, cz, tx = x, ty = y + 2.0, tz = z;
        switch (scene) {
            case 0 -> {
                cx = x + 28.0 - 26.0 * t; cy = y + 25.0 - 5.0 * t; cz = z + 38.0 - 24.0 * t;
                tx = x; ty = y + 3.0; tz = z - 15.0;
            }
            case 1 -> { cx = x + 1.2 - 2.4 * t; cy = y + 1.15; cz = z + 3.65; tx = x; ty = y + 2.2; tz = z; }
            case 2 -> { cx = x + 16.0 - 10.0 * t; cy = y + 10.0 - 2.0 * t; cz = z + 19.0 - 5.0 * t; tx = x; ty = y + 4.0; tz = z; }
            case 3 -> { cx = x + 1.6; cy = y + 1.3; cz = z + 10.0 - 22.0 * t; tx = x; ty = y + 2.8; tz = cz - 15.0; }
            case 4 -> { cx = x - 11.0 + 21.0 * t; cy = y + 2.6; cz = z + 13.0; tx = x; ty = y + 0.6; tz = z - 5.0; }
            case 5 -> { cx = x + 9.0 - 17.0 * t; cy = y + 4.0; cz = z + 16.0 - 4.0 * t; tx = x; ty = y; tz = z; }
            // Scene 6 (cape) moves forward along z and looks far down the -z axis.
            default -> { cx = x + 4.0; cy = y + 1.0; cz = z + 12.0 - 4.0 * t; tx = x; ty = y + 1.0; tz = z - 30.0; }
        }
        // Flying with zero velocity keeps gravity and momentum from moving the player off the set
        // position between ticks.
        mc.player.getAbilities().flying = true;
        mc.player.setDeltaMovement(Vec3.ZERO);
        mc.player.setPos(cx, cy, cz);
        // setPos places the feet, so the vertical offset is measured from eye height.
        double dx = tx - cx, dy = ty - (cy + mc.player.getEyeHeight()), dz = tz - cz;
        // The yaw follows the game's convention, where 0 faces +z. A target at -x gives dx < 0,
        // atan2(positive, 0) = 90°, which faces -x.
        mc.player.setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
        // The pitch is negated, so a target above the eye gives a negative pitch, which looks up.
        mc.player.setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }

    /**
     * Queues a command onto the server thread for calls made from the client tick.
     */
    private static void run(Minecraft mc, String s) { mc.getSingleplayerServer().execute(() -> command(mc, s)); }

    private static void command(Minecraft mc, String s) {
        var server = mc.getSingleplayerServer();
        server.getCommands().performPrefixedCommand(
                server.createCommandSourceStack().withSuppressedOutput(), "execute as @p at @p run " + s);
    }
}
