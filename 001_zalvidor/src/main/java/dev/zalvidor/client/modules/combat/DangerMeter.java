/*
 * Builds short warning strings from the local player's health, food, air, fire, harmful effects
 * and equipped gear durability, and draws them as stacked, centred pills with a pulsing marker.
 * measure and render each call warnings on their own and size the panel with the same formula, so
 * the two stay in step. While editing with no live warnings, two sample rows fill the panel so it
 * can be placed. render also keeps the first word of each warning in lastWarnings between calls
 * and plays a chime when a kind not seen on the previous call appears.
 */
package dev.zalvidor.client.modules.combat;

import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.NumberSetting;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/** Compact warnings for real, locally-known risks. */
public class DangerMeter extends HudModule {
    /**
     * Slots checked for wear, in the order their warnings are listed; the offhand is not among
     * them.
     */
    private static final EquipmentSlot[] GEAR = {
            EquipmentSlot.MAINHAND, EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private final NumberSetting healthThreshold = add(new NumberSetting("health", "Low health below", 35, 10, 80, 5, "%"));
    private final NumberSetting durabilityThreshold = add(new NumberSetting("durability", "Low durability below", 10, 2, 50, 1, "%"));
    private final BooleanSetting hunger = add(new BooleanSetting("hunger", "Warn when hungry", true));
    private final BooleanSetting sound = add(new BooleanSetting("sound", "Warning sound", true));
    /**
     * First words of the warnings from the previous non-editing render with a player, compared by
     * playSoundForNew to detect a newly appearing kind.
     */
    private final Set<String> lastWarnings = new HashSet<>();

    public DangerMeter() {
        super("danger_meter", "Danger Meter",
                "Warns about low health, hunger, drowning, fire, poison and breaking gear",
                Category.COMBAT, true, HudPosition.bottomCenter(0, 62));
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
        List<String> values = mc.player != null ? warnings(mc.player) : new ArrayList<>();
        if (values.isEmpty() && editing) values.addAll(List.of("LOW HEALTH", "Diamond Pickaxe 6%"));
        int max = 1;
        // Each row adds 18 pixels to the bold text width for the marker bar and padding; max
        // starts at 1 so the width stays positive.
        for (String value : values) max = Math.max(max, Ui.boldWidth(mc.font, value) + 18);
        // n rows take n*17-2 pixels, 15 per pill plus a 2-pixel gap between pills; three warnings
        // give 49, and an empty list collapses to 1x1.
        setSize(max, values.isEmpty() ? 1 : values.size() * 17 - 2);
    }

    @Override
    protected void render(GuiGraphicsExtractor g, Minecraft mc, boolean editing) {
        List<String> warnings = mc.player != null ? warnings(mc.player) : new ArrayList<>();
        if (warnings.isEmpty() && editing) warnings.addAll(List.of("LOW HEALTH", "Diamond Pickaxe 6%"));
        // Skipped while editing, so the sample rows never chime and never enter lastWarnings.
        if (mc.player != null && !editing) playSoundForNew(mc, warnings);
        if (warnings.isEmpty()) {
            setSize(1, 1);
            return;
        }

        Font font = mc.font;
        // Alpha factor swings between 0.2 and 1.0, one full cycle about every 1.38 seconds (2π ×
        // 220 ms).
        float pulse = 0.6f + 0.4f * (float) Math.sin((System.currentTimeMillis()) / 220.0);
        int max = 0;
        for (String warning : warnings) max = Math.max(max, Ui.boldWidth(font, warning) + 18);
        int y = 0;
        for (String warning : warnings) {
            int w = Ui.boldWidth(font, warning) + 18;
            // Centres each pill within the widest one; with max 100 and w 80 the pill starts at x
            // 10.
            int x = (max - w) / 2;
            Ui.roundRect(g, x, y, x + w, y + 15, 4, 0xE0131416);
            Ui.roundRect(g, x + 4, y + 4, x + 6, y + 11, 1, Ui.withAlpha(0xFFF0616D, pulse));
            Ui.bold(g, font, warning, x + 11, y + 4, 0xFFF0616D, true);
            y += 17;
        }
        setSize(max, y - 2);
    }

    private List<String> warnings(LocalPlayer player) {
        List<String> warnings = new ArrayList<>();
        // Dead, creative and spectator players get an empty list, so nothing is shown.
        if (player.isDeadOrDying() || player.isCreative() || player.isSpectator()) return warnings;
        // Inclusive percentage test; at the default of 35, 6 of 20 health is 30% and warns.
        if (player.getHealth() / player.getMaxHealth() * 100f <= healthThreshold.get().doubleValue()) {
            warnings.add(String.format("LOW HEALTH %.0f\u2764", player.getHealth()));
        }
        if (hunger.isOn() && player.getFoodData().getFoodLevel() <= 6) {
            warnings.add("HUNGRY - can't sprint");
        }
        // Warns once air falls below a third of the maximum; integer division turns a maximum of
        // 300 into 100.
        if (player.isUnderWater() && player.getAirSupply() < player.getMaxAirSupply() / 3) {
            warnings.add("DROWNING");
        }
        // Lava takes precedence over fire, and fire resistance suppresses only the fire warning,
        // not the lava one.
        if (player.isInLava()) {
            warnings.add("IN LAVA");
        } else if (player.isOnFire() && !player.hasEffect(MobEffects.FIRE_RESISTANCE)) {
            warnings.add("ON FIRE");
        }
        // Wither is shown instead of poison when both are active.
        if (player.hasEffect(MobEffects.WITHER)) {
            warnings.add("WITHERING");
        } else if (player.hasEffect(MobEffects.POISON)) {
            warnings.add("POISONED");
        }
        for (EquipmentSlot slot : GEAR) {
            ItemStack stack = player.getItemBySlot(slot);
            if (stack.isDamageableItem()) {
                // Remaining durability as a rounded percentage; max 1561 with 1470 damage leaves
                // 91, and 9100/1561 ≈ 5.83 rounds to 6%.
                int percent = Math.round((stack.getMaxDamage() - stack.getDamageValue()) * 100f / stack.getMaxDamage());
                if (percent <= durabilityThreshold.get().doubleValue()) {
                    warnings.add(stack.getHoverName().getString() + " " + percent + "%");
                }
            }
        }
        return warnings;
    }

    private void playSoundForNew(Minecraft mc, List<String> warnings) {
        Set<String> keys = new HashSet<>();
        // The key is the text before the first space, so "LOW HEALTH 6❤" keys as "LOW" and a
        // changing health value doesn't retrigger; gear warnings whose item names share a first
        // word share one key.
        for (String warning : warnings) keys.add(warning.split(" ")[0]);
        // Chimes only when some key was absent last time; warnings that disappear make no sound.
        if (sound.isOn() && !lastWarnings.containsAll(keys)) {
            mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_PLING, 0.6f));
        }
        // Replaced on every call even with sound off, so turning sound on later doesn't chime for
        // warnings already showing.
        lastWarnings.clear();
        lastWarnings.addAll(keys);
    }
}
