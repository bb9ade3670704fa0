/*
 * Shows every saved project in a scrollable list and hands the clicked project to a
 * caller-supplied callback. The screen then closes itself. The store is only read here, through
 * snapshot, and the callback decides what the choice means.
 */
package dev.zalvidor.client.gui;

import com.google.gson.JsonObject;

import dev.zalvidor.client.tools.ToolStore;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public final class ProjectPickerScreen extends CompanionScreen {
    private final ToolStore store;
    private final Consumer<JsonObject> select;

    public ProjectPickerScreen(Screen parent, ToolStore store, Consumer<JsonObject> select) {
        super("Saved projects", parent);
        this.store = store;
        this.select = select;
    }

    @Override
    protected void content(GuiGraphicsExtractor g, int mx, int my) {
        text(g, "Choose a project saved on this device.", x + 18, y + 54, 8, 0xffd4d2dc);
        List<JsonObject> rows = snapshot(store);
        beginList(g, x + 18, y + 83, w - 36, 280, rows.size(), 34);
        for (int i = 0; i < rows.size(); i++) {
            JsonObject r = rows.get(i);
            // Rows sit 34 units apart and are shifted by the scroll offset. Only rows that pass
            // rowVisible at height 29 get a button, and each lambda captures its own row r, so the
            // callback receives exactly the clicked project.
            float yy = y + 83 + i * 34 - scroll;
            if (rowVisible(yy, 29))
                button(g, "select:" + i, ToolStore.str(r, "name"), x + 18, yy, w - 45, mx, my, true, () -> {
                    select.accept(r);
                    onClose();
                });
        }
        endList(g);
    }
}
