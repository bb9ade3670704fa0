/*
 * onTick rebuilds the list of boxed entities on every client tick. It scans up to 2048 rendered
 * entities and keeps the allowed, alive, visible ones within range. It then sorts them nearest
 * first, trims the list to the maximum, and drops any the player has no line of sight to.
 * renderWorld, called through WorldRender.Renderable, draws one stroked cuboid per listed entity.
 * Because line of sight is checked after trimming, fewer than the maximum boxes can be drawn.
 */
package dev.zalvidor.client.modules.visual;

import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.NumberSetting;
import dev.zalvidor.client.render.WorldRender;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

/**
 * Shows exact boxes for mobs and projectiles, and optionally dropped items and other players.
 * The data is collected on the client tick from client entities and rendered from WorldRender's
 * world layer.
 */
public final class Hitboxes extends Module implements WorldRender.Renderable {
    private final BooleanSetting mobs = add(new BooleanSetting("mobs", "Mobs and animals", true));

     /**
      * The type toggles are read both when the list is built and again when it is rendered, so
      * switching one off hides boxes on the next frame.
      */
     private final BooleanSetting players = add(new BooleanSetting("players", "Other players", false));
     private final BooleanSetting items = add(new BooleanSetting("items", "Dropped items", false));
     private final BooleanSetting projectiles =
          add(new BooleanSetting("projectiles", "Projectiles", true));

    private final NumberSetting range = add(new NumberSetting("range", "Maximum distance", 24, 4, 48, 1, " m"));
    private final NumberSetting maximum = add(new NumberSetting("maximum", "Maximum boxes", 32, 4, 64, 1));
    private final NumberSetting width = add(new NumberSetting("width", "Line width", 1.5, 1, 3, 0.25));
    /**
     * Rebuilt from scratch on every tick and read by renderWorld between ticks.
     */
    private final List<Entity> visible = new ArrayList<>();
    /**
     * The world the list was built in; renderWorld compares it with the current world so entities
     * from a previous world are not drawn.
     */
    private ClientLevel level;

    public Hitboxes() {
        super("hitboxes", "Hitboxes", "Draw the real bounds of visible mobs, projectiles, items and optional players", Category.VISUAL, false);
    }

    @Override
    protected void onDisable() {
        // Drops the entity references so nothing from the old world is kept while the module is
        // off.
        visible.clear();
        level = null;
    }

    /**
     * The order matters. Players and armour stands are both living entities, so they must be
     * tested before the LivingEntity branch: players follow their own toggle, and armour stands
     * are always excluded. Anything else is allowed only if it is a Projectile.
     */
    private boolean allowed(Entity entity) {
        if (entity instanceof Player) {
            return players.isOn();
        }
        if (entity instanceof ArmorStand) {
            return false; // decorative entities such as holograms and statues
        }
        if (entity instanceof LivingEntity) {
            return mobs.isOn();
        }
        if (entity instanceof ItemEntity) {
            return items.isOn();
        }
        return entity instanceof Projectile && projectiles.isOn();
    }

    @Override
    public void onTick(Minecraft mc) {
        // Cleared and updated even when there is no world or player, so rendering then sees an
        // empty list.
        visible.clear();
        level = mc.level;
        if (mc.level == null || mc.player == null) {
            return;
        }
        int inspected = 0;
        for (Entity entity : mc.level.entitiesForRendering()) {
            // Every entity scanned counts toward the cap, including ones skipped afterwards.
            if (++inspected > 2048) {
                break;
            }
            if (entity == mc.player || !entity.isAlive()
                    || entity.isInvisible() || entity.isSpectator() || !allowed(entity)) {
                continue;
            }
             // Compares squared distances, so no square root is needed: a range of 24 compares
             // against 576.
             if (entity.distanceToSqr(mc.player) <= range.get().doubleValue() * range.get().doubleValue()) {
                 visible.add(entity);
             }
        }
        // Sorting before trimming makes the cap keep the nearest entities.
        visible.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(mc.player)));
         if (visible.size() > maximum.intValue()) {
             visible.subList(maximum.intValue(), visible.size()).clear();
         }
        // Keep only entities the player can directly see.
        visible.removeIf(entity -> !mc.player.hasLineOfSight(entity));
    }

    @Override
    public void renderWorld(Minecraft mc, Camera camera, float partialTick) {
        // Also skips when the world has changed since the last tick.
        if (mc.player == null || level != mc.level) {
            return;
        }
        for (Entity entity : visible) {
            // Rechecked because an entity can die or a toggle can change between the tick and this
            // frame.
            if (!entity.isAlive() || entity.isInvisible() || !allowed(entity)) {
                continue;
            }
             // Dropped items are amber, projectiles near white, and mobs and players use the
             // accent colour.
             int color = entity instanceof ItemEntity ? 0xFFF5B83D
                     : entity instanceof Projectile ? 0xFFF4F5F7 : Ui.accent();
            // Offset the bounds to the entitys interpolated render position, so motion stays smooth.
            Vec3 movement = entity.getPosition(partialTick).subtract(entity.position());
             // Drawn as a stroke only, at 80% opacity and with the line width from the setting.
             Gizmos.cuboid(entity.getBoundingBox().move(movement),
                     GizmoStyle.stroke(Ui.withAlpha(color, 0.8f), width.floatValue()));
         }
     }
}
