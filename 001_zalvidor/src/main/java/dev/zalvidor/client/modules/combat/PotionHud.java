/*
 * Lists active effects as text lines sorted by remaining time and can post a single FeedbackHud
 * notice when a beneficial effect drops under the warning threshold. onTick maintains the warned
 * set: a key leaves it when its effect ends or its duration rises back above the threshold, so a
 * renewed effect warns again on its next countdown. collect builds each line with the name,
 * Roman-numeral level, remaining time and colours, and warningSeconds drives both the notices and
 * the amber time colour.
 */
package dev.zalvidor.client.modules.combat;

import dev.zalvidor.client.gui.render.Icons;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.hud.TextHudModule;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.NumberSetting;
import dev.zalvidor.client.modules.hud.FeedbackHud;
import dev.zalvidor.client.modules.hud.Text;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Hud;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * Active potion effects with their amplifier and a color-coded countdown.
 */
public class PotionHud extends TextHudModule {
    private final BooleanSetting effectColors = add(new BooleanSetting("effect_colors", "Colour by effect", false));
    private final BooleanSetting expiryAlerts = add(new BooleanSetting("expiry_alerts", "Warn before beneficial effects expire", false));
    private final NumberSetting warningSeconds = add(new NumberSetting("warning_seconds", "Expiry warning", 10, 3, 30, 1, "s"));
    /**
     * Effects already announced during their current countdown.
     */
    private final Set<Holder<MobEffect>> warned = new HashSet<>();

    @Override
    protected void onDisable() { warned.clear(); }

    @Override
    public void onTick(Minecraft mc) {
        // With alerts off or no player the set is emptied, so turning alerts back on starts fresh.
        if (mc.player == null || !expiryAlerts.isOn()) {
            warned.clear();
            return;
        }
        Collection<MobEffectInstance> active = mc.player.getActiveEffects();
        // Forgets keys whose effect is no longer active.
        warned.removeIf(key -> active.stream().noneMatch(instance -> instance.getEffect().equals(key)));
        for (MobEffectInstance instance : active) {
            Holder<MobEffect> key = instance.getEffect();
            // Seconds become ticks at 20 per second; the default 10 gives 200.
            int duration = instance.getDuration(), threshold = warningSeconds.intValue() * 20;
            // Infinite effects and those above the threshold are never announced and are reset for
            // a later countdown.
            if (duration > threshold || instance.isInfiniteDuration()) { warned.remove(key); continue; }
            // warned.add returns false when the key is already present, so each countdown posts at
            // most once.
            if (duration > 0 && key.value().isBeneficial() && warned.add(key)) {
                // The notice id uses the registry key when one exists and falls back to the
                // holder's string form.
                FeedbackHud.post("effect:" + key.unwrapKey().map(Object::toString).orElse(key.toString()),
                        key.value().getDisplayName().getString(), "Expires in " + Text.ticks(duration), false);
            }
        }
    }

    public PotionHud() {
        super("potions", "Potion Effects", "Active effects with level and time left", Category.COMBAT, true,
                HudPosition.topLeft(4, 45));
    }

    @Override
    protected Icons.Icon icon() { return Icons.Icon.FLASK; }

    @Override
    protected String title() { return "Potions"; }

    @Override
    protected String countLabel() { return "Active"; }

    @Override
    public boolean isVisible(Minecraft mc) { return mc.player != null && !mc.player.getActiveEffects().isEmpty(); }

    @Override
    protected void collect(Minecraft mc, List<Line> out, boolean editing) {
        List<MobEffectInstance> effects = mc.player != null ? new ArrayList<>(mc.player.getActiveEffects()) : new ArrayList<>();
        if (effects.isEmpty()) {
            if (editing) {
                out.add(new Line("Speed II", "1:30", 0xFF8B9099, 0xFFF4F5F7));
                out.add(new Line("Fire Resistance", "7:45", 0xFF8B9099, 0xFFF4F5F7));
                out.add(new Line("Poison", "0:12", 0xFFF5B83D, 0xFFF0616D));
            }
            return;
        }
        // Ascending remaining duration, so the effects closest to running out come first.
        effects.sort(Comparator.comparingInt(MobEffectInstance::getDuration));
        for (MobEffectInstance effect : effects) {
            MobEffect mobEffect = effect.getEffect().value();
            String name = mobEffect.getDisplayName().getString();
            if (effect.getAmplifier() > 0) name += " " + Text.roman(effect.getAmplifier() + 1);
            String time = effect.isInfiniteDuration() ? "\u221e" : Text.ticks(effect.getDuration());
            // With effect colours on, OR-ing in 0xFF000000 gives the effect colour full opacity;
            // otherwise beneficial effects are near-white and the rest red.
            int nameColour = effectColors.isOn() ? 0xFF000000 | mobEffect.getColor() : mobEffect.isBeneficial() ? 0xFFF4F5F7 : 0xFFF0616D;
            // Time turns amber within the threshold, for example at or below 200 ticks with the
            // default of 10 seconds.
            int timeColour = !effect.isInfiniteDuration() && effect.getDuration() <= warningSeconds.intValue() * 20
                    ? 0xFFF5B83D : 0xFF8B9099;
            out.add(new Line(name, time, timeColour, nameColour).withIcon(Hud.getMobEffectSprite(effect.getEffect())));
        }
    }
}
