/*
 * Records how far the last attack landed from the player's eye and the target's name through a
 * static hook, then shows both as two text lines for a configurable number of seconds. attacked
 * writes into the single instance the constructor stores; isVisible and collect read lastHit,
 * where 0 means no hit yet or cleared. In the editor with no hit, fixed sample values fill both
 * lines.
 */
package dev.zalvidor.client.modules.combat;

import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.gui.render.Icons;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.hud.TextHudModule;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.NumberSetting;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** Client-side estimate of the distance of the most recent attack. */
public final class HitDistance extends TextHudModule {
    /**
     * Assigned by the constructor; a later construction replaces it.
     */
    private static HitDistance instance;
    private final NumberSetting linger = add(new NumberSetting("linger", "Keep visible", 3, 1, 10, 1, " s"));
    private long lastHit;
    private double distance;
    private String mob = "";

    public HitDistance() {
        super("hit_distance", "Hit Distance", "Recent attack distance to the visible target; a client estimate",
                Category.COMBAT, false, HudPosition.rightMiddle(2, 85));
        instance = this;
    }

    @Override
    protected Icons.Icon icon() {
        return Icons.Icon.SWORDS;
    }

    public static void attacked(Entity entity, EntityHitResult hit) {
        Minecraft mc = Minecraft.getInstance();
        // Ignores the call when the module is off, there is no player, or the hit result names a
        // different entity from the one attacked.
        if (instance == null || !instance.isEnabled() || mc.player == null || hit == null
                || hit.getEntity() != entity) return;
        Vec3 eye = mc.player.getEyePosition();
        // Measured to the exact hit location rather than the entity's position.
        instance.distance = eye.distanceTo(hit.getLocation());
        instance.mob = entity.getDisplayName().getString();
        // nanoTime measures elapsed time, so the linger window is unaffected by changes to the
        // wall clock.
        instance.lastHit = System.nanoTime();
    }

    public static void clear() {
        if (instance != null) instance.lastHit = 0L;
    }

    @Override
    public boolean isVisible(Minecraft mc) {
        // Linger seconds converted to nanoseconds; the default 3 gives a window of 3e9.
        return mc.player != null && lastHit != 0L
                && System.nanoTime() - lastHit < linger.get().doubleValue() * 1_000_000_000d;
    }

    @Override
    protected boolean isTransient() {
        return true;
    }

    @Override
    protected void collect(Minecraft mc, List<Line> out, boolean editing) {
        // Outside the editor nothing is added once the linger window has passed.
        if (!editing && !isVisible(mc)) return;
        out.add(new Line("Hit distance", String.format(Locale.ROOT, "%.2f m", lastHit == 0 ? 2.45 : distance)));
        out.add(new Line("", lastHit == 0 ? "Zombie" : Ui.ellipsize(mc.font, mob, 120, false)));
    }
}
