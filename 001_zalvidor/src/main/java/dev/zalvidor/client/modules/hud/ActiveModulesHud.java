/*
 * Builds the overlay's rows from the module registry. It keeps every enabled module except itself,
 * or only those with a bound key when boundOnly is on, and sorts them by name. The list is capped
 * at the maximum row count, with one summary row for the rest. When nothing qualifies, two sample
 * rows appear only while editing.
 */
package dev.zalvidor.client.modules.hud;

import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.gui.render.Icons;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.hud.TextHudModule;
import dev.zalvidor.client.input.ModuleBindings;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.NumberSetting;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;

/** The module bindings overlay: enabled modules and their shortcut keys, sorted by name. Shows sample rows in the
 * editor when nothing qualifies. */
public final class ActiveModulesHud extends TextHudModule {
    private final BooleanSetting boundOnly = add(new BooleanSetting("bound_only", "Only modules with shortcuts", true));
    /**
     * This caps the number of module rows. The "+N more" row comes on top of it.
     */
    private final NumberSetting maximum = add(new NumberSetting("maximum", "Maximum rows", 8, 3, 15, 1));

    public ActiveModulesHud() {
        super("active_modules", "Keybinds", "Enabled features and their shortcut keys, with an optional full module list",
                Category.HUD, true, HudPosition.topRight(92, 64));
    }

    @Override
    protected Icons.Icon icon() {
        return Icons.Icon.KEYBOARD;
    }

    @Override
    protected Variant variant() {
        return Variant.KEYBINDS;
    }

    @Override
    protected String countLabel() {
        return "Active";
    }

    @Override
    protected void collect(Minecraft mc, List<Line> lines, boolean editing) {
        // A key of 0 or more counts as bound. With boundOnly on, every remaining module has a key,
        // so the "On" text below appears only when it is off.
        List<Module> active = ModuleManager.all().stream()
                .filter(m -> m != this && m.isEnabled() && (!boundOnly.isOn() || ModuleBindings.key(m) >= 0))
                .sorted(Comparator.comparing(Module::name)).toList();

        // Outside the editor an empty result adds no lines at all.
        if (active.isEmpty()) {
            if (editing) {
                lines.add(new Line("Fullbright", "F8", Ui.accent()));
                lines.add(new Line("Spawn Overlay", "F9", Ui.accent()));
            }
            return;
        }

        for (int i = 0; i < Math.min(active.size(), maximum.intValue()); i++) {
            Module m = active.get(i);
            // Unbound modules show their state rather than an empty key tag.
            lines.add(new Line(m.name(), ModuleBindings.key(m) < 0 ? "On" : ModuleBindings.label(m), Ui.accent(), 0xFFF4F5F7)
                    .withIcon(Icons.forCategory(m.category())));
        }
        // For example, 11 qualifying modules with a maximum of 8 show 8 rows followed by "+3
        // more".
        if (active.size() > maximum.intValue()) {
            lines.add(new Line("", "+" + (active.size() - maximum.intValue()) + " more", 0xFF8B9099));
        }
    }
}
