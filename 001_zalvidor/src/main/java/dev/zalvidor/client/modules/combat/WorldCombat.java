/*
 * Two in-world combat modules that share the entity filter below. HealthBars redraws every frame
 * from live entity health. It searches a box around the player, skips mobs at full health when
 * asked, and draws a camera-facing track, a fill sized by the health fraction, and optional
 * numbers. DamageNumbers works across ticks instead: onTick compares each entity's health with the
 * value stored on the previous tick and queues a popup for each loss, or for each gain when
 * healing is on. renderWorld then animates the shared popup list and drops entries once they are a
 * second old.
 */
package dev.zalvidor.client.modules.combat;

import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.NumberSetting;
import dev.zalvidor.client.render.WorldRender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.gizmos.TextGizmo;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Combat visualisers drawn in the world: health bars and damage numbers. */
public final class WorldCombat {
    private WorldCombat() {}

    /** Living, visible entities that are not armour stands; players only when asked for. */
    private static boolean shown(Entity entity, boolean includePlayers) {
        // All five conditions must hold. Player entities pass only when includePlayers is true.
        return entity instanceof LivingEntity living
                && living.isAlive()
                && !(entity instanceof ArmorStand)
                && !entity.isInvisible()
                && (includePlayers || !(entity instanceof Player));
    }

    /** A health bar above mobs, so you can see what's nearly dead without walking over. */
    public static class HealthBars extends Module implements WorldRender.Renderable {
        /**
         * Opaque ARGB colour for the track behind the fill.
         */
        private static final int BAR_BACKGROUND = 0xFF101113;

        private final NumberSetting range = add(new NumberSetting("range", "Range", 24, 8, 64, 4, " blocks"));
        private final BooleanSetting onlyDamaged = add(new BooleanSetting("only_damaged", "Only hurt mobs", true));
        private final BooleanSetting players = add(new BooleanSetting("players", "Include players", false));
        private final BooleanSetting numbers = add(new BooleanSetting("numbers", "Show numbers", true));

        public HealthBars() {
            super("health_bars", "Health Bars", "A health bar above mobs, so you can see what's nearly dead", Category.COMBAT, false);
        }

        @Override
        public void renderWorld(Minecraft mc, Camera camera, float partialTick) {
            // The search area is the player's bounding box grown by r on every side, so it is a
            // box rather than a sphere.
            double r = range.get().doubleValue();
            for (Entity entity : mc.level.getEntities(mc.player, mc.player.getBoundingBox().inflate(r), e -> shown(e, players.isOn()))) {
                LivingEntity living = (LivingEntity) entity;
                float max = living.getMaxHealth();
                // Health is capped at max so the fraction and the text never go above full.
                float health = Math.min(living.getHealth(), max);
                // Skipping max <= 0 avoids dividing by zero below. With onlyDamaged on, anything
                // at or above max is left out.
                if (max <= 0f || onlyDamaged.isOn() && health >= max) continue;

                // Just over the nametag, when there is one, otherwise just over the head.
                double lift = entity.getBbHeight() + (entity.shouldShowName() ? 0.75 : 0.45);
                Vec3 centre = entity.getPosition(partialTick).add(0, lift, 0);
                // Bar half-width follows the mob's width. A width of 0.6 gives 0.36, which is
                // inside 0.35 to 0.8 and so stays unchanged.
                double half = Mth.clamp(entity.getBbWidth() * 0.6, 0.35, 0.8);
                double h = 0.045;
                float fraction = Mth.clamp(health / max, 0f, 1f);

                // Dark track, then the bar itself anchored to the left so lost health drains towards the right.
                Vec3[] back = WorldRender.billboard(camera, centre, -half - 0.025, half + 0.025, -h - 0.025, h + 0.025, 0);
                Gizmos.rect(back[0], back[1], back[2], back[3], GizmoStyle.fill(BAR_BACKGROUND));
                // The fill spans from -half to -half + 2·half·fraction. At fraction 0.5 it ends at
                // 0, the centre, and at 1 it reaches +half.
                Vec3[] fill = WorldRender.billboard(camera, centre, -half, -half + half * 2.0 * fraction, -h, h, 0.01);
                Gizmos.rect(fill[0], fill[1], fill[2], fill[3], GizmoStyle.fill(Ui.healthColor(fraction)));

                if (numbers.isOn()) {
                    // For example, 7.5 health of 20 reads "7.5 / 20".
                    String text = format(health) + " / " + format(max);
                    Gizmos.billboardText(text, centre.add(0, 0.20, 0), TextGizmo.Style.forColorAndCentered(0xFFF4F5F7).withScale(0.26f));
                }
            }
        }

        private static String format(float value) {
            // Whole values print with no decimals, and others get one decimal in the default
            // locale, so 20.0 gives "20" and 7.25 gives "7.3" or "7,3".
            return value == Math.floor(value) ? Integer.toString((int) value) : String.format("%.1f", value);
        }
    }

    /** Floating numbers showing how much damage each hit did, and optionally healing, inferred from health changes
     * between ticks. */
    public static class DamageNumbers extends Module implements WorldRender.Renderable {
        /**
         * Popups expire this many milliseconds after creation.
         */
        private static final long LIFETIME_MS = 1_000;

        private final NumberSetting range = add(new NumberSetting("range", "Range", 24, 8, 64, 4, " blocks"));
        private final NumberSetting size = add(new NumberSetting("size", "Size", 1.0, 0.5, 2.0, 0.1, "x"));
        private final BooleanSetting healing = add(new BooleanSetting("healing", "Show healing", false));
        private final BooleanSetting players = add(new BooleanSetting("players", "Include players", true));

        /**
         * Maps entity id to the health seen on the previous tick. The map is replaced, not
         * mutated, on every tick.
         */
        private Map<Integer, Float> lastHealth = new HashMap<>();
        /**
         * onTick appends to this list, and renderWorld removes expired entries from it.
         */
        private final List<Popup> popups = new ArrayList<>();

        public DamageNumbers() {
            super("damage_numbers", "Damage Numbers", "Floating numbers showing how much damage each hit did", Category.COMBAT, false);
        }

        @Override
        protected void onDisable() {
            // Clearing both means a re-enable starts from a fresh baseline and can't compare
            // against stale health.
            lastHealth.clear();
            popups.clear();
        }

        @Override
        public void onTick(Minecraft mc) {
            // With no world, the baseline is dropped, so on the first tick after joining health is
            // only recorded and nothing pops.
            if (mc.player == null || mc.level == null) {
                lastHealth.clear();
                return;
            }

            // The new map is built from scratch, so entities that leave range or vanish lose their
            // baseline and show no popup when they return.
            Map<Integer, Float> seen = new HashMap<>();
            long now = System.currentTimeMillis();
            double r = range.get().doubleValue();
            for (Entity entity : mc.level.getEntities(mc.player, mc.player.getBoundingBox().inflate(r),
                    e -> e instanceof LivingEntity && !(e instanceof ArmorStand) && (players.isOn() || !(e instanceof Player)))) {
                LivingEntity living = (LivingEntity) entity;
                float health = living.getHealth();
                Float previous = lastHealth.get(entity.getId());
                if (previous != null) {
                    float change = health - previous;
                    // Changes within 0.05 are ignored. A drop from 20 to 14.5 gives change -5.5
                    // and the text "-5.5" in red.
                    if (change < -0.05f) popups.add(new Popup(spawnPoint(entity), "-" + format(-change), 0xFFF0616D, now));
                    else if (change > 0.05f && healing.isOn()) popups.add(new Popup(spawnPoint(entity), "+" + format(change), 0xFF4ADE80, now));
                }
                // Dead entities still pass the filter, so the killing hit is compared against last
                // tick's health. They are not stored, so they produce nothing afterwards.
                if (living.isAlive()) seen.put(entity.getId(), health);
            }
            lastHealth = seen;
        }

        private static Vec3 spawnPoint(Entity entity) {
            ThreadLocalRandom random = ThreadLocalRandom.current();
            // The spawn point is at 80% of the entity's height, with a random ±0.35 horizontal
            // offset so hits landing together don't stack exactly.
            return entity.position().add(random.nextDouble(-0.35, 0.35), entity.getBbHeight() * 0.8, random.nextDouble(-0.35, 0.35));
        }

        private static String format(float value) {
            // Values of 10 or more are rounded to an integer, so 12.6 gives "13". Smaller values
            // keep one decimal, so 5.5 gives "5.5".
            return value >= 10 ? Integer.toString(Math.round(value)) : String.format("%.1f", value);
        }

        @Override
        public void renderWorld(Minecraft mc, Camera camera, float partialTick) {
            long now = System.currentTimeMillis();
            Iterator<Popup> it = popups.iterator();
            while (it.hasNext()) {
                Popup popup = it.next();
                // Age as a fraction of the lifetime. 500 ms old gives t = 0.5.
                float t = (now - popup.time) / (float) LIFETIME_MS;
                // Removal goes through the iterator because the list is modified mid-loop.
                if (t >= 1f) {
                    it.remove();
                    continue;
                }
                // The text climbs up to 0.70 blocks, fast at first, then easing off.
                float rise = Ui.easeOutCubic(t) * 0.70f;
                // Pop in big, settle, then fade over the last third.
                float alpha = t < 0.65f ? 1f : 1f - (t - 0.65f) / 0.35f;
                // For t below 0.12 the scale shrinks from 1.25× to about 1.01× before settling at
                // 1×. At t = 0.8, alpha above is 1 − 0.15/0.35 ≈ 0.57.
                float scale = 0.42f * size.floatValue() * (t < 0.12f ? 1.25f - t * 2f : 1f);
                Gizmos.billboardText(popup.text, popup.pos.add(0, rise, 0),
                        TextGizmo.Style.forColorAndCentered(Ui.withAlpha(popup.color, alpha)).withScale(scale));
            }
        }

        /**
         * Position is fixed at spawn, so the popup stays put even if the entity moves. time is the
         * creation time in wall-clock milliseconds.
         */
        private record Popup(Vec3 pos, String text, int color, long time) {}
    }
}
