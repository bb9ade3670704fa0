/*
 * Saves the Build Assistant's current two-corner selection as named entries in a JSON file through
 * ToolStore, and lists them with actions to project, copy or delete each one. Entries store only
 * the six corner coordinates. measure rebuilds a BuildMeasure from them for display and for
 * validate, which is the store's per-entry check. data is the inverse and writes a measurement
 * back to JSON. The live selection is read again on each render.
 */
package dev.zalvidor.client.gui;

import com.google.gson.JsonObject;

import dev.zalvidor.client.modules.world.AdventureTools;
import dev.zalvidor.client.tools.BuildMeasure;
import dev.zalvidor.client.tools.ToolStore;

import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public final class MeasurementScreen extends CompanionScreen {
    private final ToolStore store;
    private String name = "", selected = "", armed = "";

    public MeasurementScreen(Screen parent) {
        this(parent, new ToolStore(FabricLoader.getInstance().getConfigDir().resolve(
                "zalvidor/measurements.json"), MeasurementScreen::validate));
    }

    public MeasurementScreen(Screen parent, ToolStore store) {
        super("Build measurements", parent);
        this.store = store;
    }

    public static void validate(JsonObject d) {
        ToolStore.keys(d, "ax", "ay", "az", "bx", "by", "bz");
        // Building the measurement makes the store reject any entry that measure cannot turn into
        // a BuildMeasure; the result itself is discarded.
        measure(d);
    }

    public static BuildMeasure measure(JsonObject d) {
        return new BuildMeasure(ToolStore.integer(d, "ax"), ToolStore.integer(d, "ay"), ToolStore.integer(d, "az"),
                ToolStore.integer(d, "bx"), ToolStore.integer(d, "by"), ToolStore.integer(d, "bz"));
    }

    /**
     * Writes the same six keys that validate requires, so a saved entry passes validation when it
     * is read again.
     */
    public static JsonObject data(BuildMeasure m) {
        JsonObject d = new JsonObject();
        d.addProperty("ax", m.ax());
        d.addProperty("ay", m.ay());
        d.addProperty("az", m.az());
        d.addProperty("bx", m.bx());
        d.addProperty("by", m.by());
        d.addProperty("bz", m.bz());
        return d;
    }

    @Override
    protected void content(GuiGraphicsExtractor g, int mx, int my) {
        BuildMeasure live = AdventureTools.BuildAssistant.measurement();
        text(g, "Inclusive dimensions; solid and hollow-shell estimates, not a schematic material list.", x + 18, y + 53, 8, GlassUi.LABEL);
        text(g, live == null ? "Select corner A and B in a world using the Build Assistant keybinds."
                : fit(live.summary(), w - 36), x + 18, y + 76, 8, Ui.TEXT);
        input(g, "name", "Measurement name", x + 18, y + 97, 220, mx, my, 48, () -> name, s -> name = s);
        // The button is enabled only while a live measurement exists, so data(live) is never
        // handed null from here.
        button(g, "save", "Save current", x + 246, y + 97, 120, mx, my, live != null && store.writable(), () -> {
            if (store.save(ToolStore.entry(name, data(live)))) {
                status = "Measurement saved locally.";
                name = "";
            } else status = store.error();
        });
        button(g, "reread", "Re-read", x + w - 108, y + 97, 90, mx, my, true, () -> {
            store.reload();
            status = store.error();
        });
        List<JsonObject> rows = snapshot(store);
        // The list grows with the screen height, leaving 185 px for the header and footer.
        beginList(g, x + 18, y + 139, w - 36, h - 185, rows.size(), 48);
        for (int i = 0; i < rows.size(); i++) {
            JsonObject r = rows.get(i);
            float yy = y + 139 + i * 48 - scroll;
            if (!rowVisible(yy, 44)) continue;
            String id = ToolStore.str(r, "id");
            // Each row is rebuilt from its stored data every frame, the same way validate parsed
            // it.
            BuildMeasure m = measure(r.getAsJsonObject("data"));
            text(g, fit(ToolStore.str(r, "name") + " · " + m.dimensions(), w - 305), x + 23, yy + 8, 8, Ui.TEXT);
            text(g, fit(m.summary(), w - 305), x + 23, yy + 24, 8, GlassUi.LABEL);
            button(g, "project:" + id, "Project", x + w - 270, yy + 8, 82, mx, my, true,
                    () -> minecraft.gui.setScreen(new ProjectScreen(this, m)));
            button(g, "copy:" + id, "Copy", x + w - 180, yy + 8, 70, mx, my, true, () -> {
                selected = id;
                // Only the summary goes to the clipboard, never the corner coordinates.
                minecraft.keyboardHandler.setClipboard(m.summary());
                status = "Dimensions copied; coordinates excluded.";
            });
            button(g, "delete:" + id, armed.equals(id) ? "Confirm" : "Delete", x + w - 103, yy + 8, 78, mx, my,
                    store.writable(), () -> {
                // Deleting takes two clicks: the first arms this row, and a second on the same row
                // removes it and disarms.
                if (!armed.equals(id)) {
                    armed = id;
                    status = "Click Confirm on this row to delete it.";
                } else {
                    status = store.remove(id) ? "Deleted measurement." : store.error();
                    armed = "";
                }
            });
        }
        endList(g);
        if (rows.isEmpty()) text(g, "No saved measurements yet.", x + 23, y + 150, 8, GlassUi.LABEL);
        // While the file is not writable, the store's error overrides any other status on every
        // frame.
        if (!store.writable()) status = store.error();
    }
}
