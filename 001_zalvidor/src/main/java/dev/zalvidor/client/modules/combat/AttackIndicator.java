/*
 * Draws a small attack-charge bar under the crosshair and a CRIT marker when the next swing would
 * crit. measure and render each read getAttackStrengthScale and the crit test, so they agree on
 * whether the panel is shown. Without a player, a charge of 0.6 is used as a preview. The panel
 * only appears in first-person view.
 */
package dev.zalvidor.client.modules.combat;

import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.BooleanSetting;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.effect.MobEffects;

/**
 * Attack-cooldown bar that only shows while the attack is recharging, with a
 * crit marker when the next swing would crit.
 */
public class AttackIndicator extends HudModule {

    /**
     * Width of the charge bar in pixels; the CRIT label is centred against it.
     */
    private static final int WIDTH = 28;

    private final BooleanSetting always = add(new BooleanSetting("always", "Always show the bar", false));
    private final BooleanSetting crits = add(new BooleanSetting("crits", "Show when a hit will crit", true));

    public AttackIndicator() {
        super("attack_indicator", "Attack Indicator", "Attack cooldown under the crosshair and a crit-ready marker",
                Category.COMBAT, true, HudPosition.center(0, 12));
    }

    @Override
    public boolean isVisible(Minecraft mc) {
        return mc.player != null && mc.options.getCameraType().isFirstPerson();
    }

    @Override
    protected boolean isTransient() {
        return true;
    }

    @Override
    protected void measure(Minecraft mc, boolean editing) {
        // A charge of 0.6 stands in when there is no player, so the preview bar is partly filled.
        float charge = mc.player == null ? 0.6f : mc.player.getAttackStrengthScale(0f);
        // The crit decision combines the 0.9 charge threshold with critReady's movement checks.
        boolean crit = mc.player != null && crits.isOn() && charge > 0.9f && critReady(mc.player);
        boolean show = editing || charge < 1.0f || crit || always.isOn();
        setSize(show ? WIDTH : 1, show ? 11 : 1);
    }

    @Override
    protected void render(GuiGraphicsExtractor g, Minecraft mc, boolean editing) {
        LocalPlayer player = mc.player;
        float charge = player != null ? player.getAttackStrengthScale(0f) : 0.6f;
        boolean crit = player != null && crits.isOn() && charge > 0.9f && critReady(player);
        boolean charging = charge < 1.0f;

        boolean show = editing || charging || crit || always.isOn();
        if (!show) {
            setSize(WIDTH, 8);
            return;
        }

        if (charging || always.isOn() || editing) {
            Ui.roundRect(g, 0, 0, WIDTH, 3, 1, 0xB0000000);
            // Example: a charge of 0.5 fills round(28*0.5) = 14px. The max with 2 keeps a stub
            // visible right after a swing, and a full bar switches from white to the accent
            // colour.
            int filled = Math.round(WIDTH * charge);
            Ui.roundRect(g, 0, 0, Math.max(2, filled), 3, 1, charging ? 0xE6FFFFFF : Ui.accent());
        }
        if (crit || editing) {
            String word = "CRIT";
            g.pose().pushMatrix();
            // The text is drawn at 0.7 scale, so half its scaled width is boldWidth*0.35;
            // subtracting that from 14 centres it. For example, a 24px word starts at 5.6.
            g.pose().translate(WIDTH / 2f - Ui.boldWidth(mc.font, word) * 0.25f * 1.4f, 5f);
            g.pose().scale(0.7f, 0.7f);
            Ui.bold(g, mc.font, word, 0, 0, Ui.accent(), true);
            g.pose().popMatrix();
        }
        setSize(WIDTH, 11);
    }

    /**
     * True only while falling and airborne, not on anything climbable, out of water, not blind,
     * not riding, not sprinting and not flying.
     */
    private static boolean critReady(LocalPlayer player) {
        return player.fallDistance > 0
                && !player.onGround()
                && !player.onClimbable()
                && !player.isInWater()
                && !player.hasEffect(MobEffects.BLINDNESS)
                && !player.isPassenger()
                && !player.isSprinting()
                && !player.getAbilities().flying;
    }
}
