/*
 * Shows a recovery checklist for the latest recorded death waypoint. It syncs Recovery state,
 * prints the waypoint's coordinates and direction, and compares the player's current inventory
 * with the recovery plan's supply targets. It also lists three tasks whose done state is read and
 * toggled through Recovery by label. One button copies the recovery plan into the
 * ExpeditionPlanner store under a name that is not yet taken.
 */
package dev.zalvidor.client.gui;

import dev.zalvidor.client.expedition.ExpeditionInventory;
import dev.zalvidor.client.expedition.ExpeditionPlan;
import dev.zalvidor.client.expedition.ExpeditionStore;
import dev.zalvidor.client.modules.inventory.ExpeditionPlanner;
import dev.zalvidor.client.tools.Recovery;
import dev.zalvidor.client.waypoint.Waypoint;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public final class RecoveryScreen extends CompanionScreen {
    public RecoveryScreen(Screen parent) { super("Recovery checklist", parent); }
    @Override
    protected void content(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Sync runs before latest() on every draw, so the waypoint shown matches the current
        // Recovery state.
        Recovery.sync();
        Waypoint waypoint = Recovery.latest();
        text(graphics, "Death Tracker must record a waypoint. Guidance does not predict item despawn or safe routes.", x + 18, y + 54, 8, 0xFFD4D2DC);
        // The screen needs both a waypoint and a loaded level. Without either it shows only the
        // hint and returns, so nothing below runs with a null waypoint.
        if (waypoint == null || minecraft.level == null) {
            text(graphics, "No recorded death in this world. Enable Death Tracker before your next trip.", x + 18, y + 91, 9, 0xFFF4F5F7);
            return;
        }
        text(graphics, waypoint.name() + " · " + waypoint.x() + " " + waypoint.y() + " " + waypoint.z(), x + 18, y + 87, 10, 0xFFF4F5F7);
        text(graphics, fit(Recovery.direction(minecraft, waypoint), w - 36), x + 18, y + 108, 9, 0xFFF4F5F7);
        ExpeditionInventory.Snapshot stock = ExpeditionInventory.capture(minecraft);
        List<ExpeditionPlan.Supply> supplies = Recovery.plan().supplies();
        // Each supply takes a 22-pixel row. It is green when the held count meets the target and
        // amber otherwise, so 3 / 5 is amber and 5 / 5 is green.
        for (int i = 0; i < supplies.size(); i++) {
            ExpeditionPlan.Supply supply = supplies.get(i); int have = stock.count(supply.item());
            text(graphics, supply.item() + "   " + have + " / " + supply.target(), x + 18, y + 147 + i * 22, 9, have >= supply.target() ? 0xFF4ADE80 : 0xFFF5B83D);
        }
        String[] tasks = {"Equip spare armor/tools", "Choose a safe route", "Retrieve gear"};
        for (int i = 0; i < tasks.length; i++) {
            // The button id carries the row index, while the lambda captures the label text that
            // Recovery toggles.
            String task = tasks[i]; button(graphics, "task:" + i, (Recovery.done(task) ? "✓ " : "○ ") + task, x + 342, y + 140 + i * 35, 300, mouseX, mouseY, true, () -> Recovery.toggle(task));
        }
        text(graphics, "Food counts cooked beef only. Edit the saved packing list for your preferred supplies.", x + 18, y + 261, 8, 0xFFD4D2DC);
        button(graphics, "packing", "Create recovery packing list", x + 18, y + 298, 270, mouseX, mouseY, true, () -> {
            ExpeditionStore store = ExpeditionPlanner.store(); ExpeditionPlan base = Recovery.plan(); String name = "Recovery"; int suffix = 2;
            while (used(store, name)) name = "Recovery " + suffix++;
            ExpeditionPlan plan = new ExpeditionPlan(base.id(), name, base.supplies(), base.tasks(), base.destination());
            // When the save fails, the status shows the error text the store reports.
            status = store.save(plan) ? "Saved " + name + ". Open Expedition Planner to edit or watch supplies." : store.error();
        });
        button(graphics, "planner", "Open Expedition Planner", x + 300, y + 298, 260, mouseX, mouseY, true, () -> minecraft.gui.setScreen(new ExpeditionScreen(this)));
    }
    /**
     * Checks every saved plan name, ignoring case; an empty store leaves any name free.
     */
    private static boolean used(ExpeditionStore store, String name) { return store.plans().stream().anyMatch(plan -> plan.name().equalsIgnoreCase(name)); }
}
