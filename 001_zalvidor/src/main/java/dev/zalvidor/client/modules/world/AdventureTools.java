/*
 * Groups three toggleable helpers as nested classes, plus a sweep that resets disabled ones.
 * FlightHud and InventoryPressure each rebuild a list of text rows on a throttled tick and
 * remember the level those rows were built for; collect shows rows only for that level. Each of
 * the two posts a one-time notification when its warning condition begins. BuildAssistant keeps
 * two selected block corners, turns them into a BuildMeasure, and outlines the selection in the
 * world. Its static methods act on the most recently constructed instance.
 */
package dev.zalvidor.client.modules.world;

import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.hud.TextHudModule;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.ButtonSetting;
import dev.zalvidor.client.module.setting.NumberSetting;
import dev.zalvidor.client.modules.hud.FeedbackHud;
import dev.zalvidor.client.render.WorldRender;
import dev.zalvidor.client.tools.BuildMeasure;
import dev.zalvidor.client.tools.ToolScreens;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class AdventureTools {
    private AdventureTools() {}
    /**
     * Checks every module: a disabled FlightHud or InventoryPressure that still has a remembered
     * level or leftover rows, or a disabled BuildAssistant with a remembered level, is reset
     * through its own onDisable so stale rows or selections do not linger.
     */
    public static void sync(Minecraft mc) {
        for (dev.zalvidor.client.module.Module m : ModuleManager.all()) {
            if (m.isEnabled()) continue;
            if (m instanceof FlightHud f && (f.level != null || !f.display.isEmpty())) f.onDisable();
            if (m instanceof InventoryPressure i && (i.level != null || !i.display.isEmpty())) i.onDisable();
            if (m instanceof BuildAssistant a && a.level != null) a.onDisable();
        }
    }

    public static final class FlightHud extends TextHudModule {
        private final NumberSetting rocketsLow = add(new NumberSetting("rockets_low",
                "Low rocket threshold", 8, 0, 64, 1));
        private final BooleanSetting warnings = add(new BooleanSetting("warnings",
                "Flight warnings", true));
        private List<Line> display = List.of();
        /**
         * Rows from the last refresh, the level they belong to, the nanoTime before which no
         * refresh happens, and whether the last refresh saw danger.
         */
        private Object level; private long next; private boolean warned;

        public FlightHud() { super("flight_hud", "Flight HUD",
                "Flight speed, vertical speed, rockets, elytra wear and local collision warnings",
                Category.WORLD, false, HudPosition.rightMiddle(3, -30)); }
        @Override public boolean isVisible(Minecraft mc) { return mc.player != null && mc.player.isFallFlying(); }
        @Override public void onTick(Minecraft mc) {
            // A level change discards everything, including the throttle, so the new level
            // refreshes at once.
            if (mc.level != level) { level = mc.level; next = 0; display = List.of(); warned = false; }
            if (mc.player == null || mc.level == null || !mc.player.isFallFlying()) {
                display = List.of(); warned = false; return;
            }
            // Refreshes at most every 200 ms (200,000,000 ns) and never while paused; rows keep
            // their last values in between.
            if (mc.isPaused() || System.nanoTime() < next) return;
            next = System.nanoTime() + 200_000_000L;
            LocalPlayer player = mc.player;
            Vec3 velocity = player.getDeltaMovement();
            int rockets = 0;
            // Counts rockets in the main inventory and the offhand only.
            for (ItemStack stack : player.getInventory().getNonEquipmentItems()) if (stack.is(Items.FIREWORK_ROCKET)) rockets += stack.getCount();
            if (player.getOffhandItem().is(Items.FIREWORK_ROCKET)) rockets += player.getOffhandItem().getCount();
            ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
            boolean elytra = chest.is(Items.ELYTRA);
            // Remaining uses are max damage minus damage taken, floored at 0; without an elytra
            // the value stays 0 and the row reads N/A.
            int durability = elytra && chest.isDamageableItem() ? Math.max(0, chest.getMaxDamage() - chest.getDamageValue()) : 0;
            ArrayList<Line> rows = new ArrayList<>();
            // Delta movement is in blocks per tick, so multiplying by 20 gives blocks per second:
            // a length of 1.4 shows 28.0 b/s. The vertical row keeps its sign.
            rows.add(new Line("Speed", String.format(Locale.ROOT, "%.1f b/s", velocity.length() * 20.0)));
            rows.add(new Line("Vertical", String.format(Locale.ROOT, "%+.1f b/s", velocity.y * 20.0)));
            rows.add(new Line("Rockets", Integer.toString(rockets), rockets <= rocketsLow.intValue() ? Ui.WARN : Ui.TEXT));
            rows.add(new Line("Elytra", elytra ? durability + " / " + chest.getMaxDamage() : "N/A", elytra && durability <= 20 ? Ui.BAD : Ui.TEXT));
            // Ray-cast half a second ahead, only when every chunk on the path is loaded
            Vec3 from = player.getEyePosition(), to = from.add(velocity.scale(10)); boolean loaded = velocity.lengthSqr() <= 256.0;
            boolean collision = false;
            // Ten ticks of the current velocity make the half second, and the check is skipped
            // above 16 blocks per tick (length squared over 256). Chunk coordinates of both ends
            // come from shifting block x and z right by 4: eye at x=5 and end at x=40 span chunks
            // 0 to 2.
            int minX=Math.min(BlockPos.containing(from).getX()>>4,BlockPos.containing(to).getX()>>4), maxX=Math.max(BlockPos.containing(from).getX()>>4,BlockPos.containing(to).getX()>>4), minZ=Math.min(BlockPos.containing(from).getZ()>>4,BlockPos.containing(to).getZ()>>4), maxZ=Math.max(BlockPos.containing(from).getZ()>>4,BlockPos.containing(to).getZ()>>4);
            // The rectangle between the two ends must hold at most 100 chunks; the long cast keeps
            // the product from overflowing.
            loaded &= (long)(maxX-minX+1)*(maxZ-minZ+1)<=100;
            // Probes each chunk at its corner at the player's height; the first unloaded chunk
            // clears loaded, which breaks the inner loop and stops the outer one through its
            // condition.
            for (int x=minX;loaded&&x<=maxX;x++) for (int z=minZ;z<=maxZ;z++) if(!mc.level.hasChunkAt(new BlockPos(x<<4,player.getBlockY(),z<<4))){loaded=false;break;}
            // Only block colliders count and fluids are ignored; any block hit on the segment
            // marks an obstacle.
            if (loaded) { BlockHitResult hit = mc.level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)); collision = hit.getType() == HitResult.Type.BLOCK; }
            rows.add(new Line("Ahead", !loaded ? "Terrain unavailable" : collision ? "Obstacle close" : "No nearby hit", collision ? Ui.BAD : Ui.MUTED));
            display = List.copyOf(rows);
            // Danger is an obstacle, low rockets, or 20 or fewer elytra uses. The notice goes out
            // only on a refresh where danger begins, with no screen open and the window focused.
            // It names the first of those causes, in that order.
            boolean danger = collision || rockets <= rocketsLow.intValue() || elytra && durability <= 20;
            if (danger && !warned && this.warnings.isOn() && mc.gui.screen() == null && mc.isWindowActive()) FeedbackHud.post("flight-warning", "Flight HUD", collision ? "Obstacle ahead" : elytra && durability <= 20 ? "Elytra nearly broken" : "Rockets running low", false);
            warned = danger;
        }
        /**
         * Rows appear only when built for the current level; in the HUD editor an empty list gets
         * fixed sample rows.
         */
        @Override protected void collect(Minecraft mc, List<Line> lines, boolean editing) { if (level == mc.level) lines.addAll(display); if (lines.isEmpty() && editing) { lines.add(new Line("Flight HUD", "Preview")); lines.add(new Line("Speed", "28.0 b/s")); lines.add(new Line("Rockets", "32")); } }
        @Override protected void onDisable() { display = List.of(); level = null; next = 0; warned = false; }
    }

    public static final class InventoryPressure extends TextHudModule {
        private final NumberSetting low = add(new NumberSetting("slots_low",
                "Warn at free slots", 3, 0, 12, 1));
        private final BooleanSetting alerts = add(new BooleanSetting("alerts",
                "Notify when nearly full", true));
        private List<Line> display = List.of();
        private Object level;
        private long next;
        private boolean warned;

        public InventoryPressure() {
            super("inventory_pressure", "Inventory Pressure",
                    "Free inventory slots and remaining capacity for the held item",
                    Category.INVENTORY, false, HudPosition.rightMiddle(3, 40));
        }

        @Override
        public void onTick(Minecraft mc) {
            if (mc.level != level) { level = mc.level; next = 0; display = List.of(); warned = false; }
            // Leaving the world empties the rows but keeps the throttle and the warned flag.
            if (mc.player == null || mc.level == null) {
                display = List.of();
                return;
            }
            if (mc.isPaused() || System.nanoTime() < next) return;
            // Refreshes at most every half second and never while paused.
            next = System.nanoTime() + 500_000_000L;
            ItemStack held = mc.player.getMainHandItem();
            int free = 0;
            int room = 0;
            // For each main-inventory slot, an empty one adds a free slot and, when something is
            // held, a full stack of room. A stack matching the held item and its components adds
            // what it can still take: holding stone (64) with one 40-stack and two empty slots
            // gives 24 + 128 = 152.
            for (ItemStack stack : mc.player.getInventory().getNonEquipmentItems()) {
                if (stack.isEmpty()) {
                    free++;
                    if (!held.isEmpty()) room += held.getMaxStackSize();
                } else if (!held.isEmpty() && ItemStack.isSameItemSameComponents(stack, held)) {
                    room += Math.max(0, Math.min(stack.getMaxStackSize(), held.getMaxStackSize()) - stack.getCount());
                }
            }
            ArrayList<Line> rows = new ArrayList<>();
            // Free slots at or below the threshold are highlighted; the default 3 warns at 3, 2, 1
            // or 0.
            rows.add(new Line("Free slots", free + " / 36", free <= low.intValue() ? Ui.WARN : Ui.TEXT));
            if (!held.isEmpty()) {
                rows.add(new Line("Held item", Ui.ellipsize(mc.font, held.getHoverName().getString(), 130, false)));
                rows.add(new Line("Room for", room + " more"));
            }
            display = List.copyOf(rows);
            // The alert can fire only on the refresh where the count first reaches the threshold,
            // and not again until a refresh sees it above the threshold.
            boolean full = free <= low.intValue();
            if (full && !warned && this.alerts.isOn() && mc.gui.screen() == null && mc.isWindowActive()) {
                FeedbackHud.post("inventory-pressure", "Inventory", "Only " + free + " empty slots left", false);
            }
            warned = full;
        }

        @Override
        protected void collect(Minecraft mc, List<Line> lines, boolean editing) {
            if (level == mc.level) lines.addAll(display);
            if (lines.isEmpty() && editing) {
                lines.add(new Line("Free slots", "4 / 36"));
                lines.add(new Line("Room for", "128 stone"));
            }
        }

        @Override
        protected void onDisable() { level = null; next = 0; display = List.of(); warned = false; }
    }

    public static final class BuildAssistant extends TextHudModule implements WorldRender.Renderable {
        /**
         * Set by the constructor, so the static buttons and accessors act on the last instance
         * created; they do nothing while it is null.
         */
        private static BuildAssistant instance;
        /**
         * Selected corners as immutable positions, the level they were picked in, and the
         * measurement built once both corners are set.
         */
        private BlockPos a, b; private Object level; private BuildMeasure measure;
        private String status = "Select corners with the keybinds or Options.";
        private final BooleanSetting box = add(new BooleanSetting("box","Show selection box",true));

        public BuildAssistant() {
            super("build_assistant","Build Assistant","Measure two block corners; solid/shell estimates and saved project measurements",Category.WORLD,false,HudPosition.leftColumn(120));
            instance = this;
            add(new ButtonSetting("corner_a","Select the block under your crosshair","Corner A",() -> select(true)));
            add(new ButtonSetting("corner_b","Select the block under your crosshair","Corner B",() -> select(false)));
            add(new ButtonSetting("copy","Copy inclusive dimensions and material estimates","Copy measure",() -> { if(measure!=null) Minecraft.getInstance().keyboardHandler.setClipboard(measure.summary()); }));
            add(new ButtonSetting("library","Save or review measurements","Open library",() -> ToolScreens.measurements()));
            add(new ButtonSetting("clear","Clear current selection","Clear",BuildAssistant::clear));
        }
        /**
         * Returns the measurement only while the current level is the one the corners were picked
         * in, otherwise null.
         */
        public static BuildMeasure measurement(){ return instance!=null&&instance.level==Minecraft.getInstance().level?instance.measure:null; }
        /**
         * Needs a player, a level and a crosshair on a block; otherwise only the status changes.
         * Selecting enables the module and first clears any selection made in another level, then
         * stores the corner and rebuilds.
         */
        public static void select(boolean first) { if(instance==null)return; Minecraft mc=Minecraft.getInstance(); if(mc.player==null||mc.level==null||!(mc.hitResult instanceof BlockHitResult h)||h.getType()!=HitResult.Type.BLOCK){instance.status="Look at a block in a world first."; return;} instance.setEnabled(true); instance.sync(mc); if(first) instance.a=h.getBlockPos().immutable(); else instance.b=h.getBlockPos().immutable(); instance.update(); }
        public static void clear(){ if(instance!=null){instance.b=instance.a=null;instance.measure=null;instance.status="Selection cleared.";} }
        private void sync(Minecraft mc){ if(level!=mc.level){ clear(); level=mc.level; } }
        /**
         * With one corner missing, the status asks for the other one. With both set, BuildMeasure
         * is built from the two corners, and any IllegalArgumentException it throws becomes the
         * status, with no measurement.
         */
        private void update(){ if(a==null||b==null){status=a==null?"Corner B set; select A.":"Corner A set; select B.";return;} try{measure=new BuildMeasure(a.getX(),a.getY(),a.getZ(),b.getX(),b.getY(),b.getZ());status="Solid estimate assumes one block per cell.";}catch(IllegalArgumentException e){measure=null;status=e.getMessage();} }
        /**
         * Each tick only checks for a level change, which clears the selection.
         */
        @Override public void onTick(Minecraft mc){ sync(mc); }
        @Override protected void onDisable(){ clear(); level=null; }
        /**
         * Without a measurement, only the status row shows, and only in the editor or once a
         * corner is picked; with one, four rows come from BuildMeasure.
         */
        @Override protected void collect(Minecraft mc,List<Line> rows,boolean editing){ if(mc.level==null||mc.player==null)return; if(measure==null){if(editing||a!=null||b!=null)rows.add(new Line("Build",status));return;} rows.add(new Line("Dimensions",measure.dimensions())); rows.add(new Line("Footprint",measure.area()+" blocks")); rows.add(new Line("Solid / shell",measure.volume()+" / "+measure.shell())); rows.add(new Line("64-stacks",measure.stacks()+" (solid)")); }
        /**
         * Skipped when the box's centre is over 256 blocks away (squared distance above 65536).
         * Corners are inclusive, so the max side gets +1: corners (0,64,0) and (2,64,3) draw a
         * 3×1×4 box from (0,64,0) to (3,65,4).
         */
        @Override public void renderWorld(Minecraft mc,Camera camera,float dt){ if(measure==null||!this.box.isOn()||level!=mc.level||a==null||b==null)return; if(mc.player.distanceToSqr((a.getX()+b.getX())*.5,(a.getY()+b.getY())*.5,(a.getZ()+b.getZ())*.5)>256*256)return; Gizmos.cuboid(new AABB(Math.min(a.getX(),b.getX()),Math.min(a.getY(),b.getY()),Math.min(a.getZ(),b.getZ()),Math.max(a.getX(),b.getX())+1,Math.max(a.getY(),b.getY())+1,Math.max(a.getZ(),b.getZ())+1),GizmoStyle.stroke(Ui.accent(),1.5f)); }
    }
}
