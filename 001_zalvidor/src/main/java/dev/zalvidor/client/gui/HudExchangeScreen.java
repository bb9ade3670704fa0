/*
 * Exports the current HUD layout as a clipboard code and previews one pasted from the clipboard.
 * Copy captures and encodes the HUD under the typed name. Paste decodes the clipboard into a card
 * and lists its differences from the current HUD as rows. A decoded card can then be saved as a
 * new preset through ProfileStore, or compared again after the local HUD changes. preview, rows
 * and imported are the state these actions share between frames.
 */
package dev.zalvidor.client.gui;

import dev.zalvidor.client.config.HudExchange;
import dev.zalvidor.client.config.ProfileStore;
import dev.zalvidor.client.tools.ChatArchive;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public final class HudExchangeScreen extends CompanionScreen {
    private String name = "Friend HUD";
    private HudExchange.Card preview;
    private List<String> rows = List.of();
    /**
     * This is set after a successful save, so the save button stays disabled until another card is
     * pasted.
     */
    private boolean imported;

    public HudExchangeScreen(Screen parent) {
        super("Share HUD setup", parent);
    }

    @Override
    protected void content(GuiGraphicsExtractor g, int mx, int my) {
        text(g, "Share HUD switches, positions and numeric/style options. Name is included in the code.", x + 18, y + 54, 8, GlassUi.LABEL);
        text(g, "Accounts, chat, worlds, bindings, favorites and other gameplay modules are excluded.", x + 18, y + 72, 8, GlassUi.LABEL);
        input(g, "name", "Name this HUD", x + 18, y + 95, 200, mx, my, 32, () -> name, v -> name = v);
        button(g, "copy", "Copy current HUD", x + 230, y + 95, 190, mx, my, true, () -> {
            minecraft.keyboardHandler.setClipboard(HudExchange.encode(HudExchange.capture(name))); status =
                    "HUD code copied. Send it yourself; nothing was uploaded.";
        });
        button(g, "paste", "Paste preview", x + 432, y + 95, 210, mx, my, true, this::paste);
        text(g, preview == null ? "No card loaded" : fit(preview.name() + " · "
                + preview.settings().getAsJsonObject("modules").size() + " panels · " + rows.size() + " review rows", w - 40),
                x + 18, y + 138, 9, Ui.TEXT);
        beginList(g, x + 18, y + 159, w - 36, 173, rows.size(), 25);
        for (int i = 0; i < rows.size(); i++) {
            float yy = y + 159 + i * 25 - scroll;
            if (rowVisible(yy, 25)) {
                String full = rows.get(i);
                // Each difference row opens in MessageDetailScreen, so a long line can be read
                // wrapped in full.
                button(g, "row:" + i, full, x + 22, yy, w - 48, mx, my, true,
                        () -> minecraft.gui.setScreen(new MessageDetailScreen(this,
                                new ChatArchive.Message(0L, full, "HUD setup", ""), "HUD change")));
            }
        }
        endList(g);
        button(g, "import", imported ? "Saved in Configs" : "Save new HUD preset", x + 18, y + 347, 220, mx, my,
                preview != null && !imported, () -> {
                    // The same condition is checked here and in the enabled flag, so a click on a
                    // stale button cannot import twice.
                    if (preview != null && !imported) {
                        ProfileStore.Result result = ProfileStore.importHud(preview);
                        status = result.message();
                        // Only success locks the button. A failed import leaves it enabled for
                        // another try.
                        imported = result.ok();
                    }
                });
        button(g, "configs", "Open Configs", x + 250, y + 347, 180, mx, my, true,
                () -> minecraft.gui.setScreen(new ProfileScreen(this)));
        button(g, "refresh", "Refresh comparison", x + 442, y + 347, 200, mx, my, preview != null, () -> {
            rows = HudExchange.diff(preview);
            scroll = 0;
            status = "Comparison refreshed against your current HUD.";
        });
    }

    private void paste() {
        // All state is cleared before decoding. If decode or diff throws, the screen is left with
        // no card and an empty list rather than the previous card.
        preview = null;
        imported = false;
        rows = List.of();
        scroll = 0;
        HudExchange.Card next = HudExchange.decode(minecraft.keyboardHandler.getClipboard());
        // The diff is computed before preview is assigned, so preview is only set once its rows
        // exist.
        rows = HudExchange.diff(next);
        preview = next;
        status = "Review the changes below. Save creates a new preset; it does not apply it.";
    }
}
