/*
 * Each frame, measure resolves the living entity the player is looking at, keeps it for a short
 * linger after the look moves away, and sizes the panel. render then draws a card with the name,
 * numeric health and an animated health bar. The card uses a fixed 112 by 40 layout, scaled by the
 * resolution factor times 3.28. The target field and lastSeen timestamp are written by measure and
 * read by render for content and fade. In editing mode with no target, the local player's name and
 * face are shown with 20 of 20 health.
 */
package dev.zalvidor.client.modules.combat;

import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.gui.render.BackdropBlur;
import dev.zalvidor.client.gui.render.GoonFont;
import dev.zalvidor.client.gui.render.Shapes;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.hud.HudRenderUtil;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.NumberSetting;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3x2fStack;

/**
 * Mob Info HUD module: shows the name, health and a portrait of the living
 * entity under the crosshair.
 *
 * <p>The last target is kept for up to {@link #LINGER_MS} after the crosshair
 * leaves it so the panel fades out instead of blinking; the reference is
 * dropped once that time has passed or the entity is no longer alive.
 * Players are drawn as their skin face, other mobs through vanilla's
 * inventory entity renderer.
 */
public class TargetHud extends HudModule {

    /**
     * Multiplier applied on top of the resolution scale; the layout constants below are in
     * unscaled card units.
     */
    private static final float SCALE = 3.28f;
    private static final float BASE_WIDTH = 112f;
    private static final float BASE_HEIGHT = 40f;
    private static final float PANEL_INSET = 2f;
    private static final float PANEL_RADIUS = 6f;
    private static final float FACE_X = 9f;
    private static final float FACE_Y = 8f;
    private static final float FACE_SIZE = 24f;
    private static final float FACE_RADIUS = 4f;
    private static final float CONTENT_GAP = 6f;
    private static final float NAME_Y = 13f;
    private static final float BAR_Y_OFFSET = 12f;
    private static final float BAR_WIDTH = 64f;
    private static final float BAR_HEIGHT = 4f;
    private static final float TEXT_SCALE = 0.34f;
    private static final int BG_ALPHA = 0xA2;
    private static final int SHADOW_ALPHA = 0x60;
    private static final long LINGER_MS = 1500L;

    /**
     * Length of the view ray used when nothing living is under the crosshair.
     */
    private final NumberSetting range =
            add(new NumberSetting("range", "Range", 32.0, 4.0, 64.0, 2.0, " blocks"));

    /**
     * Last entity chosen by measure; it stays set through the linger period.
     */
    private LivingEntity target;
    /**
     * Wall-clock milliseconds when the target was last found under the look. It drives both the
     * linger timeout and the fade.
     */
    private long lastSeen;

    public TargetHud() {
        super("target", "Mob Info", "Look at a mob to see its health, type, armour and distance",
                Category.COMBAT, true, new HudPosition(0.500, 0.715, 0, 0, 0.5, 0.5));
    }

    @Override
    public boolean isVisible(Minecraft mc) {
        return mc.player != null;
    }

    @Override
    protected boolean isTransient() {
        return true;
    }

    @Override
    protected void measure(Minecraft mc, boolean editing) {
        // Without a player or level, the target is dropped and no search runs.
        if (mc.player == null || mc.level == null) {
            target = null;
        }
        LivingEntity looked = mc.player != null && mc.level != null ? findTarget(mc, range.get().doubleValue()) : null;
        long now = System.currentTimeMillis();
        if (looked != null) {
            target = looked;
            lastSeen = now;
        } else if (target != null && (now - lastSeen > LINGER_MS || !target.isAlive())) {
            target = null;
        }

        float k = HudRenderUtil.resolutionScale() * SCALE;
        // At resolution scale 1 the panel is round(112 * 3.28) = 367 by round(40 * 3.28) = 131
        // pixels. Without a target outside editing, it collapses to 1 by 1.
        setSize(target == null && !editing ? 1 : Math.round(BASE_WIDTH * k),
                target == null && !editing ? 1 : Math.round(BASE_HEIGHT * k));
    }

    @Override
    protected void render(GuiGraphicsExtractor g, Minecraft mc, boolean editing) {
        long now = System.currentTimeMillis();
        // Opacity stays at 1 for 750 ms after the last sighting and then falls linearly. For
        // example, 1125 ms gives 1 - 375/750 = 0.5, and it reaches 0 at the 1500 ms linger limit.
        float alpha = target == null ? 1f : (1f - Math.max(0f, (now - lastSeen - 750f) / 750f));
        if (target == null && !editing) {
            setSize(1, 1);
            return;
        }

        String name = target != null ? target.getDisplayName().getString()
                : (mc.player != null ? mc.player.getName().getString() : "Steve");
        float health = target != null ? target.getHealth() : 20f;
        float maxHealth = target != null ? target.getMaxHealth() : 20f;
        float k = HudRenderUtil.resolutionScale() * SCALE;
        // Size is set again here. The pose is then scaled by k so that drawCard can lay out in
        // card units.
        setSize(Math.round(BASE_WIDTH * k), Math.round(BASE_HEIGHT * k));
        g.pose().pushMatrix();
        g.pose().scale(k, k);
        drawCard(g, mc, name, health, maxHealth, alpha);
        g.pose().popMatrix();
    }

    /** One continuous dark-mode surface: the portrait is inset as an app tile. */
    private void drawCard(GuiGraphicsExtractor g, Minecraft mc, String name, float health, float maxHealth,
                          float alpha) {
        // The panel is inset by 2 on each side, giving 108 by 36. The shadow, glass fill, top
        // glint over 42% of the height and rim are all multiplied by the fade alpha.
        float px = PANEL_INSET;
        float py = PANEL_INSET;
        float pw = BASE_WIDTH - PANEL_INSET * 2f;
        float ph = BASE_HEIGHT - PANEL_INSET * 2f;
        HudRenderUtil.CompactPalette p = HudRenderUtil.CompactPalette.current();
        int bgTop = HudRenderUtil.setAlpha(p.bgPrimary(), BG_ALPHA);
        int bgBot = HudRenderUtil.setAlpha(p.bgSecondary(), BG_ALPHA);
        HudRenderUtil.shadow(g, px, py, pw, ph, PANEL_RADIUS, Math.round(SHADOW_ALPHA * alpha));
        HudRenderUtil.glassFill(g, px, py, pw, ph, PANEL_RADIUS, PANEL_RADIUS,
                HudRenderUtil.scaleAlpha(bgTop, alpha), HudRenderUtil.scaleAlpha(bgBot, alpha),
                BackdropBlur.available(), alpha);
        HudRenderUtil.glint(g, px + 1f, py + 1f, pw - 2f, ph * 0.42f, PANEL_RADIUS - 1f,
                Math.max(HudRenderUtil.alpha01(bgTop), HudRenderUtil.alpha01(bgBot)) * alpha);
        HudRenderUtil.rim(g, px, py, pw, ph, PANEL_RADIUS, alpha);

        // The portrait tile runs from (9, 8) to (33, 32) in card units.
        float bodyLeft = FACE_X;
        float bodyCenterY = FACE_Y + FACE_SIZE * 0.5f;
        float faceRight = bodyLeft + FACE_SIZE;
        float faceBottom = bodyCenterY + FACE_SIZE * 0.5f;

        Shapes.roundRect(g, bodyLeft, FACE_Y, faceRight, faceBottom, FACE_RADIUS,
                Ui.withAlpha(0xFF2B2622, alpha));

        if (target instanceof AbstractClientPlayer ap) {
            face(g, ap);
        } else if (target != null) {
            // Portrait rect in screen coordinates, taken from the current pose's scale and translation
            Matrix3x2fStack pose = g.pose();
            int scissorLeft = Math.round(pose.m00() * bodyLeft + pose.m20());
            int scissorTop = Math.round(pose.m11() * FACE_Y + pose.m21());
            int scissorRight = Math.round(pose.m00() * faceRight + pose.m20());
            int scissorBottom = Math.round(pose.m11() * faceBottom + pose.m21());
            // The zoom is the tile's on-screen width times 0.78, divided by the entity's larger
            // bounding dimension (at least 0.4), and never below 3. A 79 pixel tile and a 1.95
            // tall mob give round(61.6 / 1.95) = 32.
            float mobSize = Math.max(target.getBbWidth(), target.getBbHeight());
            int mobScale = Math.max(3,
                    Math.round((scissorRight - scissorLeft) * 0.78f / Math.max(0.4f, mobSize)));
            // The tile's centre is passed as the mouse position, so the entity faces straight
            // ahead inside the clipped tile.
            InventoryScreen.extractEntityInInventoryFollowsMouse(g,
                    scissorLeft, scissorTop, scissorRight, scissorBottom,
                    mobScale, 0.0625f,
                    (scissorLeft + scissorRight) / 2f,
                    (scissorTop + scissorBottom) / 2f,
                    target);
        } else if (mc.player != null) {
            // Editing preview with no target shows the local player's face.
            face(g, mc.player);
        }

        float textScale = 6.12f;
        // The text column starts at 39 (9 + 24 + 6) and ends at 104 (112 - 4 - 4).
        float textLeft = FACE_X + FACE_SIZE + CONTENT_GAP;
        float textRight = BASE_WIDTH - PANEL_INSET * 2f - 4f;
        String hp = String.format("%.1f", health);
        float hpWidth = HudRenderUtil.width(hp, textScale, HudRenderUtil.Font.INTER_BOLD);
        // The name gets the width left after the health text and a 12 unit gap, never less than
        // 12, and is ellipsized to fit.
        float maxNameWidth = Math.max(12f, textRight - textLeft - hpWidth - 12f);
        HudRenderUtil.text(g, Ui.ellipsize(name, maxNameWidth, textScale / 1.21f, GoonFont.Weight.BOLD),
                textLeft, NAME_Y, textScale, HudRenderUtil.Font.INTER_BOLD, Ui.withAlpha(HudRenderUtil.TEXT_PRIMARY, alpha));
        HudRenderUtil.text(g, hp, textRight - hpWidth, NAME_Y, textScale, HudRenderUtil.Font.INTER_BOLD,
                HudRenderUtil.scaleAlpha(HudRenderUtil.TEXT_MUTED, alpha));

        // The health fraction is clamped to 0..1 and is 0 when max health is not positive.
        float fraction = maxHealth > 0f ? Math.max(0f, Math.min(1f, health / maxHealth)) : 0f;
        float shown = Ui.animate("target:health", fraction, 0.5f);
        float barY = NAME_Y + BAR_Y_OFFSET;
        Shapes.roundRect(g, textLeft, barY, textLeft + BAR_WIDTH, barY + BAR_HEIGHT,
                BAR_HEIGHT * 0.5f, HudRenderUtil.scaleAlpha(HudRenderUtil.BAR_BACKGROUND, alpha));
        // The fill follows the animated value and is skipped below 0.001. Otherwise its width is
        // at least BAR_HEIGHT, so the rounded ends still fit.
        if (shown > 0.001f) {
            int accent = HudRenderUtil.accent();
            Shapes.gradientRect(g, textLeft, barY,
                    textLeft + Math.max(BAR_HEIGHT, BAR_WIDTH * shown), barY + BAR_HEIGHT,
                    BAR_HEIGHT * 0.5f, BAR_HEIGHT * 0.5f,
                    Ui.withAlpha(HudRenderUtil.mixColor(accent, 0xFFFFFFFF, 0.18f), alpha),
                    Ui.withAlpha(accent, alpha));
        }
    }

    /**
     * At quarter scale, the 96 pixel face drawn at (36, 32) lands at (9, 8) with size 24, exactly
     * on the portrait tile.
     */
    private static void face(GuiGraphicsExtractor g, AbstractClientPlayer ap) {
        g.pose().pushMatrix();
        g.pose().scale(0.25f, 0.25f);
        PlayerFaceExtractor.extractRenderState(g, ap.getSkin(), 36, 32, 96);
        g.pose().popMatrix();
    }

    // ─────────────────────────────────────────────────────────────────────
    // findTarget — uses the crosshair entity when it is a living mob,
    // otherwise casts the view ray against slightly inflated hitboxes of
    // living entities in range and returns the nearest one in line of sight.
    // ─────────────────────────────────────────────────────────────────────

    private static LivingEntity findTarget(Minecraft mc, double range) {
        // A living entity under the crosshair is returned directly, without the range and
        // line-of-sight checks used below.
        if (mc.crosshairPickEntity instanceof LivingEntity living && living.isAlive()) {
            return living;
        }
        Vec3 eye = mc.player.getEyePosition();
        Vec3 look = mc.player.getViewVector(1f);
        Vec3 end = eye.add(look.scale(range));
        // The candidate box is the player's box swept along the whole ray, plus a 1 block margin,
        // which limits which entities are tested.
        AABB search = mc.player.getBoundingBox().expandTowards(look.scale(range)).inflate(1.0);
        LivingEntity best = null;
        // Starting at range squared means only contacts within range can win, and the nearest
        // contact on a visible entity is kept.
        double bestDistance = range * range;
        for (Entity entity : mc.level.getEntities(mc.player, search,
                e -> e instanceof LivingEntity && e.isAlive())) {
            Optional<Vec3> hit = entity.getBoundingBox().inflate(0.3).clip(eye, end);
            if (hit.isPresent()) {
                double distance = eye.distanceToSqr(hit.get());
                // Line of sight is only checked for a contact nearer than the current best.
                if (distance < bestDistance && mc.player.hasLineOfSight(entity)) {
                    best = (LivingEntity) entity;
                    bestDistance = distance;
                }
            }
        }
        return best;
    }
}
