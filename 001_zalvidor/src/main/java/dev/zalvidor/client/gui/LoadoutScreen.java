/*
 * Saves the equipped cape and its local visibility as named loadouts in a JSON file through
 * ToolStore, and lets the player preview, apply or delete them. Every render reads the stored rows
 * and draws them as a scrolling list. It then previews the selected row's data, or the currently
 * equipped state when no row matches. validate is the store's per-entry check and is also run by
 * apply, so data must pass the same rules when it is read, saved and applied. selected and armed
 * hold row ids between frames.
 */
package dev.zalvidor.client.gui;

import com.google.gson.JsonObject;

import dev.zalvidor.client.cosmetics.CapeCatalog;
import dev.zalvidor.client.cosmetics.CapeTextures;
import dev.zalvidor.client.cosmetics.Cosmetics;
import dev.zalvidor.client.tools.ToolStore;

import java.util.List;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.ClientAsset;

public final class LoadoutScreen extends CompanionScreen {
    private final ToolStore store;
    /**
     * selected is the id of the previewed row, and armed is the row whose delete button is waiting
     * for a second click; an empty string means none.
     */
    private String name = "", selected = "", armed = "";
    private boolean front;

    public LoadoutScreen(Screen parent) {
        // The store is given validate as its per-entry check.
        this(parent, new ToolStore(FabricLoader.getInstance().getConfigDir().resolve(
                "zalvidor/cosmetic-loadouts.json"), LoadoutScreen::validate));
    }

    public LoadoutScreen(Screen parent, ToolStore store) {
        super("Cosmetic loadouts", parent);
        this.store = store;
    }

    /**
     * Requires the cape and visible keys, a cape id that CapeCatalog accepts and a boolean visible
     * value. Any failure throws.
     */
    public static void validate(JsonObject d) {
        ToolStore.keys(d, "cape", "visible");
        if (!CapeCatalog.valid(ToolStore.str(d, "cape")))
            throw new IllegalArgumentException("Cape unavailable.");
        ToolStore.bool(d, "visible");
    }

    public static JsonObject data() {
        JsonObject d = new JsonObject();
        d.addProperty("cape", Cosmetics.selected());
        d.addProperty("visible", Cosmetics.visible());
        return d;
    }

    public static void apply(JsonObject d) {
        validate(d);
        Cosmetics.equip(ToolStore.str(d, "cape"));
        // Visibility can only be toggled, so it is flipped only when it differs from the saved
        // value.
        if (Cosmetics.visible() != ToolStore.bool(d, "visible")) Cosmetics.toggleVisible();
    }

    @Override
    protected void content(GuiGraphicsExtractor g, int mx, int my) {
        text(g, "Save your cape and local visibility. Preview first; Apply changes your equipped outfit." , x + 18, y + 53, 8, GlassUi.LABEL);
        input(g, "name", "Loadout name", x + 18, y + 76, 216, mx, my, 48, () -> name, s -> name = s);
        // Saving is disabled once 32 loadouts exist or while the store cannot be written.
        button(g, "save", "Save equipped", x + 242, y + 76, 150, mx, my, store.writable() &&
                snapshot(store).size() < 32, () -> {
            JsonObject row = ToolStore.entry(name, data());
            if (store.save(row)) {
                name = "";
                // The newly saved row becomes the preview.
                selected = ToolStore.str(row, "id");
                status = "Loadout saved locally.";
            } else status = store.error();
        });
        button(g, "wardrobe", "Choose cape", x + 404, y + 76, 115, mx, my, true,
                () -> minecraft.gui.setScreen(new CosmeticsScreen(this)));
        button(g, "reread", "Re-read", x + 527, y + 76, 115, mx, my, true, () -> {
            store.reload();
            status = store.error();
        });
        List<JsonObject> rows = snapshot(store);
        beginList(g, x + 18, y + 118, 374, 210, rows.size(), 48);
        for (int i = 0; i < rows.size(); i++) {
            JsonObject r = rows.get(i);
            String id = ToolStore.str(r, "id");
            float yy = y + 118 + i * 48 - scroll;
            // A row whose 43 px body lies outside the viewport is skipped, but it still takes its
            // 48 px slot, so the other rows keep their positions while scrolling.
            if (!rowVisible(yy, 43)) continue;
            button(g, "preview:" + id, (selected.equals(id) ? "• " : "") + ToolStore.str(r, "name"),
                    x + 18, yy, 277, mx, my, true, () -> selected = id);
            text(g, CapeCatalog.find(ToolStore.str(r.getAsJsonObject("data"), "cape")).name(), x + 25, yy + 31, 8, GlassUi.LABEL);
            button(g, "delete:" + id, armed.equals(id) ? "Confirm" : "Delete", x + 303, yy, 85, mx, my, store.writable(), () -> {
                // The first click arms this row, and a second click on the same row deletes it.
                // Arming another row replaces the earlier one.
                if (!armed.equals(id)) {
                    armed = id;
                    status = "Click Confirm to delete this saved loadout.";
                } else {
                    status = store.remove(id) ? "Loadout deleted; equipped cape unchanged." : store.error();
                    armed = "";
                }
            });
        }
        endList(g);
        Optional<JsonObject> preview = rows.stream().filter(r -> ToolStore.str(r, "id").equals(selected)).findFirst();
        JsonObject d = preview.map(r -> r.getAsJsonObject("data")).orElseGet(LoadoutScreen::data);
        String cape = ToolStore.str(d, "cape");
        text(g, preview.isPresent() ? fit(ToolStore.str(preview.get(), "name"), 220) : "Currently equipped", x + 414, y + 124, 10, Ui.TEXT);
        ClientAsset.ResourceTexture texture = CapeTextures.texture(cape);
        // Toggling front changes only the horizontal source offset, 16 for the front and 192 for
        // the back. A null texture means the default cape, and it also disables the toggle.
        if (texture != null) g.blit(RenderPipelines.GUI_TEXTURED, texture.texturePath(), (int) (x + 486),
                (int) (y + 150), (front ? 1 : 12) * 16, 16, 60, 96, 160, 256, 1024, 512);
        else text(g, "Original Minecraft cape", x + 425, y + 185, 9, GlassUi.LABEL);
        text(g, "Local visibility: " + (ToolStore.bool(d, "visible") ? "on" : "off"), x + 414, y + 262, 8, GlassUi.LABEL);
        button(g, "front", front ? "Show back" : "Show front", x + 414, y + 282, 220, mx, my, texture != null,
                () -> front = !front);
        // Apply is enabled only for a saved row, so it never re-applies the equipped fallback.
        button(g, "apply", "Apply preview", x + 414, y + 316, 220, mx, my, preview.isPresent(), () -> {
            apply(d);
            status = "Applied locally. Friend sharing is still an explicit Wardrobe action.";
        });
        text(g, "Loadouts do not change sharing settings or publish anything. Friends use the existing cape service.", x + 18, y + 363, 8, GlassUi.LABEL);
        // While the file is not writable, the store's error replaces any other status message on
        // every frame.
        if (!store.writable()) status = store.error();
    }
}
