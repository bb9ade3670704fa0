/*
 * Shows the most recent death recorded by Recovery as HUD rows: its name, the direction to it from
 * the player, and whether the "Retrieve gear" checklist item is checked. The rows appear only
 * while a level is loaded and a death exists, and a button opens the recovery checklist screen
 * over the current one.
 */
package dev.zalvidor.client.modules.world;

import dev.zalvidor.client.gui.RecoveryScreen;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.hud.TextHudModule;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.ButtonSetting;
import dev.zalvidor.client.tools.Recovery;

import java.util.List;

import net.minecraft.client.Minecraft;

public final class RecoveryHud extends TextHudModule {
    public RecoveryHud() { super("recovery_mode", "Recovery Mode", "Latest death direction and a manual recovery packing checklist", Category.WORLD, false, HudPosition.leftColumn(160));
        add(new ButtonSetting("open", "Review death and recovery supplies", "Recovery checklist", () -> { Minecraft mc = Minecraft.getInstance(); mc.gui.setScreen(new RecoveryScreen(mc.gui.screen())); })); }
    @Override public boolean isVisible(Minecraft mc) { return mc.level != null && Recovery.latest() != null; }
    @Override protected void collect(Minecraft mc, List<Line> rows, boolean editing) { var d = Recovery.latest();
        // With no player or death, only the layout editor gets a placeholder row; otherwise the
        // HUD collects no rows.
        if (mc.player == null || d == null) { if (editing) rows.add(new Line("Recovery", "No recorded death")); return; }
        rows.add(new Line("Return", d.name())); rows.add(new Line("Direction", Recovery.direction(mc, d))); rows.add(new Line("Gear retrieved", Recovery.done("Retrieve gear") ? "Checked" : "Not checked")); }
}
