package dev.zalvidor.client.modules.world;

import dev.zalvidor.client.GoonChat;
import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.ButtonSetting;
import dev.zalvidor.client.module.setting.ModeSetting;
import dev.zalvidor.client.module.setting.NumberSetting;
import dev.zalvidor.client.render.WorldRender;
import dev.zalvidor.client.util.VolumeCursor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.gizmos.TextGizmo;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** In-world overlays: spawn spots, chunk borders, and spawn-sphere rings. */
public final class Overlays {

    /**
     * Holder for the nested overlay modules only; it is never instantiated.
     */
    private Overlays() {
    }

    /**
     * Where hostile mobs can spawn on solid ground. Red means it is dark
     * enough right now; amber means only once the sky darkens at night.
     *
     * <p>The scan is spread over several ticks with a per-tick cap on cells
     * and a wall clock budget. Columns in chunks the client has not loaded
     * are skipped. The finished result replaces the shown spots only when a
     * whole scan completes.
     */
    public static class SpawnOverlay extends Module implements WorldRender.Renderable {

        /** Ticks to wait after a finished scan before starting the next. */
        private static final int SCAN_EVERY_TICKS = 10;
        /** Hard ceiling on cells checked in one tick. */
        private static final int CELLS_PER_TICK = 4096;
        /** Wall clock ceiling per tick: a backstop for a genuinely slow block read. */
        private static final long SCAN_BUDGET_NANOS = 1_500_000L;

        private final NumberSetting radius = add(new NumberSetting("radius", "Radius", 16, 4, 32, 1, " blocks"));
        private final BooleanSetting nightSpots = add(new BooleanSetting("night_spots", "Show night-only spots", true));
        private final ModeSetting style = add(new ModeSetting("style", "Marker", "Square", "Square", "Cross"));

        /**
         * Spots shown by renderWorld; only ever replaced as a whole when a scan completes, so a
         * frame never shows a half-finished scan.
         */
        private final List<Spot> spots = new ArrayList<>();
        private int cooldown;

        /** Scan in progress. {@code spots} is only replaced when it finishes. */
        private final List<Spot> pending = new ArrayList<>();
        /**
         * Reused for every cell to avoid an allocation per block; checkSpot overwrites all three
         * on each call.
         */
        private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        private final BlockPos.MutableBlockPos below = new BlockPos.MutableBlockPos();
        private final BlockPos.MutableBlockPos above = new BlockPos.MutableBlockPos();
        private VolumeCursor cursor;
        private ClientLevel scanWorld;
        private BlockPos scanCentre;
        private int scanRadius;
        /**
         * -1 matches no column, so the first cell of a scan always looks up its chunk.
         */
        private int lastColumn = -1;
        private int lastTickCells;
        /** Number of finished scans. */
        private int completedScans;
        /** Night option the scan started with; a change restarts the scan. */
        private boolean scanNight;
        /**
         * Loaded state of lastColumn, reused until the cursor enters another column.
         */
        private boolean loadedColumn;

        public SpawnOverlay() {
            super("spawn_overlay", "Spawn Overlay",
                "Marks blocks where mobs can spawn: red now, amber at night", Category.WORLD, false);
        }

        /**
         * Any change of enabled state here drops the scan and spots before the new state is
         * applied, so a reload starts from an empty scan.
         */
        @Override
        public void loadEnabled(boolean enabled) {
            if (isEnabled() != enabled) onDisable();
            super.loadEnabled(enabled);
        }

        @Override
        protected void onDisable() {
            spots.clear();
            pending.clear();
            cursor = null;
            scanWorld = null;
            scanCentre = null;
            cooldown = 0;
            lastTickCells = 0;
        }

        @Override
        public void onTick(Minecraft mc) {
            // The per-tick cell cap counts from zero on every tick.
            lastTickCells = 0;
            if (mc.player == null || mc.level == null) {
                // Without a player or level all scan state is dropped, so a scan from the previous
                // world is never resumed.
                onDisable();
                return;
            }
            int r = radius.intValue();
            BlockPos centre = mc.player.blockPosition();

            // A new dimension, a radius change, a setting toggle, or the player
            // walking off restarts the scan. Old spots otherwise linger in view.
            if (scanWorld != mc.level
                    || scanRadius != r
                    || scanNight != nightSpots.isOn()
                    || (scanCentre != null && scanCentre.distSqr(centre) > Math.max(8, r / 2) * Math.max(8, r / 2))) {
                // Also clears spots and the cooldown, so the new scan starts this same tick.
                // Walk-off limit is max(8, r/2) squared: radius 16 restarts beyond 8 blocks
                // (distSqr over 64), radius 32 beyond 16 (over 256).
                onDisable();
            }

            if (cursor == null) {
                // Post-decrement: with a cooldown of 10, ten ticks return here and the eleventh
                // starts a scan, leaving cooldown at -1.
                if (cooldown-- > 0) return;
                scanWorld = mc.level;
                scanRadius = r;
                scanNight = nightSpots.isOn();
                scanCentre = centre.immutable();
                pending.clear();
                lastColumn = -1;

                // Only a slab around the player's height is scanned, not the full cube.
                int vertical = Math.max(6, r / 2);
                // One block of margin at each end so the cell below and the cell above stay inside
                // the world height.
                int minY = Math.max(mc.level.getMinY() + 1, centre.getY() - vertical);
                int maxY = Math.min(mc.level.getMaxY() - 1, centre.getY() + vertical);
                // The slab lies wholly outside the world height; nothing can spawn, so the shown
                // spots are cleared and the scan waits.
                if (maxY < minY) {
                    spots.clear();
                    cooldown = SCAN_EVERY_TICKS;
                    return;
                }
                // Radius 16 gives 33 x 17 x 33 = 18513 cells, about five ticks at 4096 cells per
                // tick.
                cursor = new VolumeCursor(centre.getX() - r, minY, centre.getZ() - r,
                    2 * r + 1, maxY - minY + 1, 2 * r + 1);
            }

            long began = System.nanoTime();
            // Read once per tick from the world the scan started in, not from mc.level.
            int lightLimit = scanWorld.dimensionType().monsterSpawnBlockLightLimit();
            while (!cursor.done() && lastTickCells < CELLS_PER_TICK) {
                pos.set(cursor.x(), cursor.y(), cursor.z());
                int column = cursor.column();
                // A skipped column counts as one cell toward the cap.
                lastTickCells++;

                // hasChunkAt is only worth calling once per column.
                if (lastColumn != column) {
                    lastColumn = column;
                    loadedColumn = scanWorld.hasChunkAt(pos);
                }
                if (!loadedColumn) {
                    // An unloaded column has nothing to read.
                    cursor.skipColumn();
                } else {
                    checkSpot(lightLimit);
                    cursor.advance();
                }

                // The clock is only sampled every 64 cells.
                if ((lastTickCells & 63) == 0 && System.nanoTime() - began >= SCAN_BUDGET_NANOS) break;
            }

            // Swap the finished scan into view, then wait SCAN_EVERY_TICKS before the next one.
            if (cursor.done()) {
                spots.clear();
                spots.addAll(pending);
                pending.clear();
                cursor = null;
                cooldown = SCAN_EVERY_TICKS;
                completedScans++;
            }
        }

        /**
         * Checks the cell at pos, which the caller has set, and appends to pending if a mob could
         * spawn there. The zombie stands in for a two-block-tall hostile mob.
         */
        private void checkSpot(int blockLightLimit) {
            // Block state checks first, then light; each stops at the first failure.
            BlockState state = scanWorld.getBlockState(pos);
            if (!NaturalSpawner.isValidEmptySpawnBlock(scanWorld, pos, state, state.getFluidState(),
                EntityTypes.ZOMBIE)) return;

            below.set(pos.getX(), pos.getY() - 1, pos.getZ());
            // The block underneath must accept a spawn on its top.
            if (!scanWorld.getBlockState(below).isValidSpawn(scanWorld, below, EntityTypes.ZOMBIE)) return;

            // The cell above must be clear too: headroom for a two-block-tall mob.
            above.set(pos.getX(), pos.getY() + 1, pos.getZ());
            BlockState aboveState = scanWorld.getBlockState(above);
            if (!NaturalSpawner.isValidEmptySpawnBlock(scanWorld, above, aboveState, aboveState.getFluidState(),
                EntityTypes.ZOMBIE)) return;

            // Too bright by block light means not a spawn spot at any time of day.
            if (scanWorld.getBrightness(LightLayer.BLOCK, pos) > blockLightLimit) return;

            // Raw light with the current sky darkening decides whether it is dark enough right now.
            boolean now = scanWorld.getRawBrightness(pos, scanWorld.getSkyDarken()) <= 7;
            // Night-only spots are kept only when the scan started with that option on.
            if (!now && !scanNight) return;

            double surface;
            VoxelShape shape = state.getCollisionShape(scanWorld, pos);
            // Marker height is the top of the cell's collision shape plus 0.02, just above what
            // the mob would stand on; an empty shape at y 64 gives 64.02.
            surface = pos.getY() + (shape.isEmpty() ? 0.0 : shape.max(Direction.Axis.Y)) + 0.02;

            pending.add(new Spot(pos.getX(), surface, pos.getZ(), now));
        }

        @Override
        public void renderWorld(Minecraft mc, Camera camera, float partialTick) {
            boolean cross = style.is("Cross");
            // Built once per frame for all spots; the square marker uses these, the cross uses the
            // plain colour.
            GizmoStyle red = GizmoStyle.strokeAndFill(Ui.withAlpha(0xfff0616d, 0.85f), 1.5f, Ui.withAlpha(0xfff0616d, 0.25f));
            GizmoStyle amber = GizmoStyle.strokeAndFill(Ui.withAlpha(0xfff5b83d, 0.85f), 1.5f, Ui.withAlpha(0xfff5b83d, 0.25f));
            for (Spot spot : spots) {
                int color = spot.now ? 0xfff0616d : 0xfff5b83d;
                if (cross) {
                    Gizmos.line(new Vec3(spot.x + 0.15, spot.y, spot.z + 0.15), new Vec3(spot.x + 0.85, spot.y, spot.z + 0.85), color, 2.0f);
                    Gizmos.line(new Vec3(spot.x + 0.85, spot.y, spot.z + 0.15), new Vec3(spot.x + 0.15, spot.y, spot.z + 0.85), color, 2.0f);
                } else {
                    Gizmos.rect(new Vec3(spot.x + 0.08, spot.y, spot.z + 0.08), new Vec3(spot.x + 0.92, spot.y, spot.z + 0.92), Direction.UP, spot.now ? red : amber);
                }
            }
        }

        /**
         * x and z are block coordinates; y is the marker height from checkSpot.
         */
        private record Spot(int x, double y, int z, boolean now) {
        }
    }

    /**
     * Draws the borders of the chunk under your feet as vertical lines at its
     * four corners. The grid option adds lines every 2 blocks on the four
     * walls plus horizontal rings; the neighbours option marks the corners of
     * the surrounding chunks.
     */
    public static class ChunkBorders extends Module implements WorldRender.Renderable {

        private final ModeSetting height = add(new ModeSetting("height", "Height", "Around you", "Around you", "Full height"));
        private final BooleanSetting grid = add(new BooleanSetting("grid", "Grid on the walls", true));
        private final BooleanSetting neighbours = add(new BooleanSetting("neighbours", "Neighbouring chunks", true));

        public ChunkBorders() {
            super("chunk_borders", "Chunk Borders", "Shows the edges of the chunk you're standing in",
                Category.WORLD, false);
        }

        @Override
        public void renderWorld(Minecraft mc, Camera camera, float partialTick) {
            ClientLevel level = mc.level;
            // Shifting right then left by 4 rounds down to the chunk's origin, also for negatives:
            // x -1 gives -16, x 17 gives 16.
            int x0 = mc.player.getBlockX() >> 4 << 4;
            int z0 = mc.player.getBlockZ() >> 4 << 4;
            boolean full = height.is("Full height");
            // "Around you" spans 16 blocks below to 17 above the player.
            int playerY = mc.player.getBlockY();
            int minY = full ? level.getMinY() : Math.max(level.getMinY(), playerY - 16);
            // The +1 reaches the top face of the highest block. With the player at y 64 the
            // "Around you" span is 48 to 81, clamped to the world.
            int maxY = full ? level.getMaxY() + 1 : Math.min(level.getMaxY() + 1, playerY + 17);

            int corner = Ui.accent();
            int wall = 0x66ffffff;
            int faint = 0x40ffffff;
            // Offsets 0 and 16 on both axes give the four corners.
            for (int cx = 0; cx <= 16; cx += 16) {
                for (int cz = 0; cz <= 16; cz += 16) {
                    Gizmos.line(new Vec3(x0 + cx, minY, z0 + cz), new Vec3(x0 + cx, maxY, z0 + cz), corner, 2.5f);
                }
            }
            if (grid.isOn()) {
                // Vertical lines every 2 blocks on all four walls.
                for (int i = 2; i < 16; i += 2) {
                    Gizmos.line(new Vec3(x0 + i, minY, z0), new Vec3(x0 + i, maxY, z0), wall, 1);
                    Gizmos.line(new Vec3(x0 + i, minY, z0 + 16), new Vec3(x0 + i, maxY, z0 + 16), wall, 1);
                    Gizmos.line(new Vec3(x0, minY, z0 + i), new Vec3(x0, maxY, z0 + i), wall, 1);
                    Gizmos.line(new Vec3(x0 + 16, minY, z0 + i), new Vec3(x0 + 16, maxY, z0 + i), wall, 1);
                }
                // Horizontal rings: every 16 blocks at full height, every 2 otherwise.
                int step = full ? 16 : 2;
                // Integer division rounds toward zero, so the start can fall below minY for
                // positive heights (minY 47 gives 46); the next line skips those.
                for (int y = (minY / step) * step; y <= maxY; y += step) {
                    if (y < minY) continue;
                    Gizmos.line(new Vec3(x0, y, z0), new Vec3(x0 + 16, y, z0), wall, 1);
                    Gizmos.line(new Vec3(x0 + 16, y, z0), new Vec3(x0 + 16, y, z0 + 16), wall, 1);
                    Gizmos.line(new Vec3(x0 + 16, y, z0 + 16), new Vec3(x0, y, z0 + 16), wall, 1);
                    Gizmos.line(new Vec3(x0, y, z0 + 16), new Vec3(x0, y, z0), wall, 1);
                }
            }
            if (neighbours.isOn()) {
                // Corner lines of the surrounding chunks, skipping this chunk's own corners.
                for (int cx = -16; cx <= 32; cx += 16) {
                    for (int cz = -16; cz <= 32; cz += 16) {
                        boolean own = (cx == 0 || cx == 16) && (cz == 0 || cz == 16);
                        if (own) continue;
                        Gizmos.line(new Vec3(x0 + cx, minY, z0 + cz), new Vec3(x0 + cx, maxY, z0 + cz), faint, 1.5f);
                    }
                }
            }
        }
    }

    /**
     * Rings at the ranges that matter for AFK and farms: 24 is where hostile
     * spawning stops, 32 is where mobs may start to despawn, and 128 is where
     * they despawn. Follows the player or sits at a fixed point so a farm
     * can be laid out around whatever you are standing on.
     */
    public static class SpawnRange extends Module implements WorldRender.Renderable {

        private final ModeSetting centre = add(new ModeSetting("centre", "Centre", "Follow me", "Follow me", "Fixed spot"));
        private final BooleanSetting farRing = add(new BooleanSetting("far_ring", "Show the 128 block ring", true));
        private final BooleanSetting labels = add(new BooleanSetting("labels", "Labels", true));

        /**
         * Kept across disable and enable; only filled in automatically when still null.
         */
        private Vec3 anchor;

        public SpawnRange() {
            super("spawn_range", "Mob Spawn Range",
                "Rings at 24, 32 and 128 blocks for planning AFK spots and farms", Category.WORLD, false);
            // Setting the spot also switches the mode, so the ring jumps there at once.
            add(new ButtonSetting("set_centre", "Fixed spot", "Set to here", () -> {
                Minecraft mc = Minecraft.getInstance();
                if (mc.player != null) {
                    anchor = mc.player.position();
                    centre.set("Fixed spot");
                    GoonChat.info("Spawn range centred on "
                        + mc.player.getBlockX() + " " + mc.player.getBlockY() + " " + mc.player.getBlockZ());
                }
            }));
        }

        @Override
        protected void onEnable() {
            Minecraft mc = Minecraft.getInstance();
            if (anchor == null && mc.player != null) anchor = mc.player.position();
        }

        @Override
        public void renderWorld(Minecraft mc, Camera camera, float partialTick) {
            Vec3 middle = centre.is("Fixed spot") && anchor != null
                ? anchor : mc.player.getPosition(partialTick);
            Vec3 ground = middle.add(0, 0.05, 0);
            ring(ground, 24, 0xfff0616d, "24 blocks: nothing spawns closer");
            ring(ground, 32, 0xfff5b83d, "32 blocks: mobs may despawn further out");
            if (farRing.isOn()) ring(ground, 128, 0xff8b9099, "128 blocks: mobs despawn further out");
        }

        private void ring(Vec3 centre, double radius, int color, String label) {
            // More segments for the big ring so it stays round.
            int segments = radius > 64 ? 160 : 72;
            Vec3 previous = null;
            // Runs to segments inclusive so the last point meets the first and closes the ring.
            for (int i = 0; i <= segments; i++) {
                double angle = Math.TAU * i / segments;
                Vec3 point = centre.add(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
                if (previous != null) Gizmos.line(previous, point, color, 2.0f);
                previous = point;
            }
            if (labels.isOn()) {
                // Label sits on the ring's negative-z edge, 1.2 above it.
                Gizmos.billboardText(label, centre.add(0, 1.2, -radius), TextGizmo.Style.forColorAndCentered(color));
            }
        }
    }
}
