/*
 * Each client tick the module picks a launch model from the item being used or held. It rebuilds a
 * list of points by stepping velocity one game tick at a time and stops at the first block or
 * entity box a step crosses. The world render pass then draws that polyline, plus a marker and a
 * distance label at the impact point. onTick clears the previous result first, so path, origin and
 * impact describe only the latest tick. Rendering skips drawing when the level has changed or the
 * player's eye has moved away from the stored origin.
 */
package dev.zalvidor.client.modules.combat;

import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.NumberSetting;
import dev.zalvidor.client.render.WorldRender;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.gizmos.TextGizmo;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Predicts a projectile's flight -- a drawn bow, ender pearls, snowballs, eggs,
 * splash / lingering potions and bottled xp -- by stepping the projectile's drag
 * and gravity tick by tick and clipping each step against solid blocks, so the
 * path stops at the actual terrain. Optionally, nearby visible entities are
 * tested along the path to flag a likely direct hit.
 */
public final class ProjectileGuide extends dev.zalvidor.client.module.Module implements WorldRender.Renderable {

    private final BooleanSetting bow = add(new BooleanSetting("bow", "Bows (while drawing)", true));
    private final BooleanSetting throwables =
            add(new BooleanSetting("throwables", "Pearls, eggs, snowballs and bottles", true));
    private final BooleanSetting entityHits =
            add(new BooleanSetting("entity_hits", "Estimate hits on visible entities", true));
    private final BooleanSetting label = add(new BooleanSetting("label", "Estimated impact distance", true));
    /**
     * Upper bound on simulated steps. The loop also ends earlier on a hit, on an unloaded chunk,
     * below the world's minimum Y, or more than 96 blocks from the origin.
     */
    private final NumberSetting ticks =
            add(new NumberSetting("ticks", "Simulation limit", 80.0, 20.0, 120.0, 10.0, " ticks"));
    private final NumberSetting width =
            add(new NumberSetting("width", "Line width", 2.0, 1.0, 4.0, 0.25));

    public ProjectileGuide() {
        super("projectile_guide", "Projectile Guide", "Bow and throwable paths with estimated impact markers", Category.COMBAT, false);
    }

    /**
     * Predicted flight points, starting at origin. Each later entry is either the end of a full
     * step or the clipped hit point.
     */
    private final List<Vec3> path = new ArrayList<>();
    private ClientLevel level;
    private Vec3 impact;
    private Vec3 origin;
    /**
     * Only meaningful while impact is non-null. It is written together with impact and is not
     * reset by clear.
     */
    private boolean mobImpact;

    /**
     * speed is blocks per tick at launch, and gravity is taken from vertical velocity each tick.
     * pitchOffset is in degrees and applies to the vertical component only. arrow selects the
     * order in which drag and gravity are applied.
     */
    private record Launch(double speed, double gravity, float pitchOffset, boolean arrow) {
    }

    @Override
    protected void onDisable() {
        clear();
    }

    private void clear() {
        path.clear();
        impact = null;
        origin = null;
        level = null;
    }

    /**
     * Returns null when the stack has no model or its toggle is off. The bow case applies only
     * while a bow is being drawn: power below 0.1 gives null, and power 1 gives speed 3.
     */
    private Launch launch(Minecraft mc, ItemStack stack) {
        if (bow.isOn() && stack.is(Items.BOW) && mc.player.isUsingItem()
                && mc.player.getUseItem().is(Items.BOW)) {
            float power = BowItem.getPowerForTime(stack.getUseDuration(mc.player) - mc.player.getUseItemRemainingTicks());
            return power >= 0.1 ? new Launch(power * 3.0f, 0.05, 0f, true) : null;
        }
        if (!throwables.isOn()) return null;
        if (stack.is(Items.ENDER_PEARL) || stack.is(Items.SNOWBALL) || stack.is(Items.EGG)) {
            return new Launch(1.5, 0.03, 0f, false);
        }
        if (stack.is(Items.SPLASH_POTION) || stack.is(Items.LINGERING_POTION)) {
            return new Launch(0.5, 0.05, -20f, false);
        }
        if (stack.is(Items.EXPERIENCE_BOTTLE)) return new Launch(0.7, 0.07, -20f, false);
        return null;
    }

    @Override
    public void onTick(Minecraft mc) {
        // Clearing first means every early return below leaves nothing to draw.
        clear();
        if (mc.level == null || mc.player == null || mc.gui.screen() != null || !mc.player.isAlive()) return;
        // While an item is in use, only that item is modelled; otherwise the main hand is tried,
        // then the offhand.
        Launch model = mc.player.isUsingItem() ? launch(mc, mc.player.getUseItem()) : launch(mc, mc.player.getMainHandItem());
        if (model == null && !mc.player.isUsingItem()) model = launch(mc, mc.player.getOffhandItem());
        if (model == null) return;
        this.level = mc.level;
        this.origin = mc.player.getEyePosition().add(0, -0.1, 0);
        Vec3 current = origin;
        double yaw = Math.toRadians(mc.player.getYRot());
        double pitch = Math.toRadians(mc.player.getXRot());
        // The offset shifts only the vertical component before normalising. At pitch 0 with offset
        // -20, y becomes sin(20°) ≈ 0.34, which tilts the launch upward.
        Vec3 movement = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch + Math.toRadians(model.pitchOffset)), Math.cos(yaw) * Math.cos(pitch))
                .normalize().scale(model.speed);
        Vec3 inherited = mc.player.getKnownMovement();
        // Player motion is added to the launch velocity, and vertical motion counts only while
        // airborne.
        movement = movement.add(inherited.x, mc.player.onGround() ? 0 : inherited.y, inherited.z);
        List<Entity> nearby = new ArrayList<>();
        if (entityHits.isOn()) {
            int inspected = 0;
            for (Entity e : level.entitiesForRendering()) {
                // At most 2048 entities are examined, and only those within 96 blocks (squared
                // distance 9216) are kept.
                if (++inspected > 2048) break;
                if (e != mc.player && e.isAlive() && e.isPickable() && !e.isInvisible() && !e.isSpectator()
                        && !e.isPassengerOfSameVehicle(mc.player) && e.distanceToSqr(mc.player) < 9216.0) {
                    nearby.add(e);
                }
            }
            nearby.sort(Comparator.comparingDouble(candidate -> candidate.distanceToSqr(mc.player)));
            // Trimming to the 64 nearest before the line-of-sight filter bounds how many
            // visibility checks run per tick.
            if (nearby.size() > 64) nearby.subList(64, nearby.size()).clear();
            nearby.removeIf(candidate -> !mc.player.hasLineOfSight(candidate));
        }
        path.add(current);
        for (int step = 0; step < ticks.intValue(); step++) {
            BlockPos pos = BlockPos.containing(current);
            if (!level.hasChunkAt(pos) || current.y < level.getMinY() || current.distanceToSqr(origin) > 9216.0) break;
            boolean water = level.getFluidState(pos).is(FluidTags.WATER);
            // Throwables get gravity and then drag (0.99 in air, 0.8 in water) before moving.
            // Arrows take only water drag here and get air drag and gravity after the move.
            if (!model.arrow) movement = movement.add(0, -model.gravity, 0).scale(water ? 0.8 : 0.99);
            else if (water) movement = movement.scale(0.6);
            Vec3 next = current.add(movement);
            boolean loaded = true;
            // The chunk columns spanned by this step are checked before clipping. For x from 15.5
            // to 17.2, chunks 0 and 1 are both checked, and any unloaded one ends the path.
            int fromChunkX = (int) Math.floor(Math.min(current.x, next.x)) >> 4;
            int toChunkX = (int) Math.floor(Math.max(current.x, next.x)) >> 4;
            int fromChunkZ = (int) Math.floor(Math.min(current.z, next.z)) >> 4;
            int toChunkZ = (int) Math.floor(Math.max(current.z, next.z)) >> 4;
            for (int x = fromChunkX; x <= toChunkX; x++) {
                for (int z = fromChunkZ; z <= toChunkZ; z++) {
                    if (!level.hasChunkAt(new BlockPos(x << 4, pos.getY(), z << 4))) loaded = false;
                }
            }
            if (!loaded) break;
            // Blocks are clipped by their collision shape and fluids are ignored, so fluid
            // surfaces never stop the path.
            BlockHitResult block = level.clipIncludingBorder(new ClipContext(
                    current, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.player));
            Vec3 end = block.getType() == HitResult.Type.MISS ? next : block.getLocation();
            boolean hit = block.getType() != HitResult.Type.MISS;
            double nearest = current.distanceToSqr(end);
            boolean entity = false;
            // Each candidate's box, grown by 0.3, is tested against the step segment. A contact
            // closer than the current end replaces it and marks an entity hit.
            for (Entity e : nearby) {
                Optional<Vec3> contact = e.getBoundingBox().inflate(0.3).clip(current, end);
                if (contact.isPresent() && current.distanceToSqr(contact.get()) < nearest) {
                    end = contact.get();
                    nearest = current.distanceToSqr(end);
                    hit = true;
                    entity = true;
                }
            }
            path.add(end);
            // The clipped point ends the path and becomes the impact. Without a hit, the loop
            // continues from the unclipped next point.
            if (hit) {
                impact = end;
                mobImpact = entity;
                break;
            }
            current = next;
            // For arrows, air drag 0.99 and then gravity apply after the move; in water only
            // gravity is added here.
            if (model.arrow) movement = (water ? movement : movement.scale(0.99)).add(0, -model.gravity, 0);
        }
    }

    @Override
    public void renderWorld(Minecraft mc, Camera camera, float partialTick) {
        // The stored path must belong to the current level, and the eye must be within 2 blocks
        // (squared distance 4) of the stored origin. Otherwise a path computed for an older
        // position would be shown.
        if (level != mc.level || mc.player == null || mc.gui.screen() != null || origin == null
                || origin.distanceToSqr(mc.player.getEyePosition()) > 4) return;
        for (int i = 1; i < path.size(); i++) {
            Gizmos.line(path.get(i - 1), path.get(i), Ui.withAlpha(Ui.accent(), 0.8f), width.floatValue());
        }
        if (impact == null) return;
        // Entity hits get their own colour; block hits use the accent.
        int color = mobImpact ? 0xFFF5B83D : Ui.accent();
        Gizmos.cuboid(new AABB(impact.x - 0.08, impact.y - 0.08, impact.z - 0.08,
                impact.x + 0.08, impact.y + 0.08, impact.z + 0.08), GizmoStyle.stroke(color, 2f));
        if (label.isOn()) {
            // The label shows the straight-line distance from origin to impact, not the length of
            // the curved path.
            Gizmos.billboardText(String.format(Locale.ROOT, "Estimated  %.1f m", impact.distanceTo(origin)),
                    impact.add(0, 0.25, 0), TextGizmo.Style.forColorAndCentered(color).withScale(0.2f));
        }
    }
}
