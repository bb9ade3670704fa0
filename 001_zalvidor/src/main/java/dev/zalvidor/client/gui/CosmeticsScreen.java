/*
 * Draws a scaled wardrobe window where the player picks a cape from a two-column, six-per-page
 * grid, previews the selected cape front or back, and toggles visibility and friend sharing held
 * by Cosmetics. Each frame, extractRenderState draws everything and rebuilds the hits list with a
 * rectangle and action for every clickable element. mouseClicked then tests the click against the
 * rectangles from the last frame. All layout is in unscaled units, so pointer coordinates are
 * divided by s before any test, and init must run before drawing or clicking so that s, x and y
 * are set.
 */
package dev.zalvidor.client.gui;

import dev.zalvidor.client.cosmetics.CapeCatalog;
import dev.zalvidor.client.cosmetics.CapeTextures;
import dev.zalvidor.client.cosmetics.Cosmetics;
import dev.zalvidor.client.gui.render.GoonFont;
import dev.zalvidor.client.gui.render.Shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.ClientAsset;
import net.minecraft.network.chat.Component;

/** Wardrobe with a two-column cape grid, paging, preview, and friend sharing. */
public final class CosmeticsScreen extends Screen implements GoonScreen {
    private static final int MUTED = 0xFFB9BDC6;
    private final Screen parent;
    /**
     * Clickable rectangle in unscaled layout space, paired with the action a click on it runs.
     */
    private record Hit(float x, float y, float w, float h, Runnable action) {}
    /**
     * Rebuilt on every frame, so it holds exactly the controls drawn last, in draw order.
     */
    private final List<Hit> hits = new ArrayList<>();
    private float s, x, y;
    private int page;
    private boolean front;

    public CosmeticsScreen(Screen parent) {
        super(Component.literal("Goon wardrobe"));
        this.parent = parent;
        // Opens on the page holding the equipped cape, for example catalog index 8 gives page 1;
        // an id missing from the list gives indexOf -1, and -1 / 6 truncates to 0.
        page = Math.max(0, CapeCatalog.CAPES.indexOf(CapeCatalog.find(Cosmetics.selected())) / 6);
    }

    @Override protected void init() {
        // The 570 by 340 window is centred in scaled space, so x and y are in the same units as
        // the drawing after the pose scale.
        s = Ui.menuScale(width, height);
        x = (width / s - 570f) / 2f;
        y = (height / s - 340f) / 2f;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int rawX, int rawY, float partial) {
        hits.clear();
        // Converts pointer coordinates to layout units to match the scaled pose pushed below.
        int ax = (int) (rawX / s), ay = (int) (rawY / s);
        g.pose().pushMatrix();
        g.pose().scale(s, s);
        GlassUi.window(g, x, y, 570, 340, 1f);
        GoonFont.draw(g, "Goon wardrobe", x + 20, y + 17, 13f, GoonFont.Weight.BOLD, 0xFFF4F4F4, false);
        // The count shown is one less than the catalog size.
        label(g, CapeCatalog.CAPES.size() - 1 + " original capes. Made for the crew.", x + 20, y + 39, 0xFFD3D6DD);
        button(g, "Loadouts", x + 390, y + 18, 88, ax, ay, true, () -> minecraft.gui.setScreen(new LoadoutScreen(this)));
        button(g, "Done", x + 486, y + 18, 64, ax, ay, true, this::onClose);

        // Only this page's slice is drawn, capped at the catalog end so a short last page draws
        // fewer cards.
        for (int i = page * 6; i < Math.min(page * 6 + 6, CapeCatalog.CAPES.size()); i++) {
            CapeCatalog.Cape cape = CapeCatalog.CAPES.get(i);
            int index = i - page * 6;
            // Slot index picks a column from index % 2 and a row from index / 2; for example slot
            // 3 lands at x + 190, y + 121.
            float cx = x + 20 + (index % 2) * 170;
            float cy = y + 66 + (index / 2) * 55;
            boolean active = Cosmetics.selected().equals(cape.id());
            boolean hover = Ui.inside(ax, ay, cx, cy, cx + 160, cy + 49);
            // Animation keys include the cape id, so every card fades its hover and equipped tint
            // on its own.
            float hoverAmount = Ui.animate("wardrobe:hover:" + cape.id(), hover ? 1f : 0f, .6f);
            float activeAmount = Ui.animate("wardrobe:equip:" + cape.id(), active ? 1f : 0f, .5f);
            Shapes.panel(g, cx, cy, cx + 160, cy + 49, 6, Ui.lerp(hoverAmount, 0x7A13151A, 0xA0302731),
                    Ui.lerp(activeAmount, 0x34474E5A, Ui.withAlpha(Ui.accent(), .9f)));
            preview(g, cape.id(), cx + 10, cy + 7, 22, 35, false);
            bold(g, cape.name(), cx + 43, cy + 11, 0xFFF4F5F7);
            label(g, active ? "Equipped" : "Click to equip", cx + 43, cy + 29,
                    active ? Ui.accent() : MUTED);
            hits.add(new Hit(cx, cy, 160, 49, () -> Cosmetics.equip(cape.id())));
        }

        // Rounds up to whole pages, so 13 capes give 3 pages.
        int pages = (CapeCatalog.CAPES.size() + 5) / 6;
        // Disabled buttons register no hit, so page can never be decremented below 0 or pushed
        // past the last page by a click.
        button(g, "Previous", x + 20, y + 232, 80, ax, ay, page > 0, () -> page--);
        label(g, page + 1 + " / " + pages, x + 164, y + 241, MUTED);
        button(g, "Next", x + 270, y + 232, 80, ax, ay, page + 1 < pages, () -> page++);

        Shapes.gradientRect(g, x + 364, y + 66, x + 550, y + 256, 6, 6, 0x820E0F13, 0x960B0C0F);
        Shapes.outline(g, x + 364, y + 66, x + 550, y + 256, 6, 0x34474E5A);
        CapeCatalog.Cape selected = CapeCatalog.find(Cosmetics.selected());
        bold(g, selected.name(), x + 378, y + 76, 0xFFF4F5F7);
        preview(g, selected.id(), x + 427, y + 98, 60, 96, front);
        button(g, front ? "Show back" : "Show front", x + 451, y + 201, 85, ax, ay,
                !selected.id().equals("none"), () -> front = !front);
        label(g, "F5 in game", x + 378, y + 209, MUTED);
        String description = selected.description();
        String tag = "";
        // Move trailing words to a second line until the first one fits.
        while (GoonFont.width(description, 8.5f, GoonFont.Weight.REGULAR) > 157f
                && description.contains(" ")) {
            int space = description.lastIndexOf(' ');
            tag = description.substring(space + 1) + (tag.isEmpty() ? "" : " " + tag);
            description = description.substring(0, space);
        }
        label(g, description, x + 378, y + 232, MUTED);
        // The overflow line is ellipsized rather than wrapped again, so at most two description
        // lines appear.
        if (!tag.isEmpty()) label(g, Ui.ellipsize(tag, 157, 8.5f, GoonFont.Weight.REGULAR), x + 378, y + 244, MUTED);

        label(g, "Show Goon cosmetics", x + 20, y + 272, 0xFFF4F5F7);
        Ui.toggleSwitch(g, x + 171, y + 272,
                Ui.animate("wardrobe:visible", Cosmetics.visible() ? 1f : 0f, .5f), 1f);
        // The hit spans both the label and the switch, so clicking either toggles.
        hits.add(new Hit(x + 20, y + 264, 178, 28, Cosmetics::toggleVisible));
        label(g, "Share with friends", x + 212, y + 272, 0xFFF4F5F7);
        Ui.toggleSwitch(g, x + 334, y + 272,
                Ui.animate("wardrobe:sharing", Cosmetics.sharing() ? 1f : 0f, .5f), 1f);
        hits.add(new Hit(x + 212, y + 264, 147, 28, Cosmetics::toggleSharing));
        // Publishing is allowed only with a configured service, sharing on and no request in
        // flight.
        button(g, Cosmetics.busy() ? "Connecting…" : "Share equipped cape", x + 374, y + 266, 176,
                ax, ay, Cosmetics.configured() && Cosmetics.sharing() && !Cosmetics.busy(),
                Cosmetics::publish);
        String status = Cosmetics.configured()
                ? Cosmetics.status()
                : "Local capes ready. Friend sharing needs the owner's cosmetic service.";
        label(g, Ui.ellipsize(status, 528f, 8.5f, GoonFont.Weight.REGULAR), x + 20, y + 310, MUTED);
        g.pose().popMatrix();
    }

    /**
     * The width and height parameters shadow the screen's fields. The front or back is chosen by
     * the texture u offset: 16 for the front, 192 for the back. Both views take a 160 by 256
     * region at v 16 of a 1024 by 512 texture, scaled into width by height. A cape with no texture
     * gets an outlined placeholder instead.
     */
    private void preview(GuiGraphicsExtractor g, String id, float px, float py, int width, int height, boolean front) {
        ClientAsset.ResourceTexture texture = CapeTextures.texture(id);
        if (texture != null) {
            g.blit(RenderPipelines.GUI_TEXTURED, texture.texturePath(), (int) px, (int) py,
                    (front ? 1 : 12) * 16, 16f, width, height, 160, 256, 1024, 512);
        } else {
            Ui.roundOutline(g, px, py, px + width, py + height, 3, 0xFF383A40, 0xFF2C2E33);
            label(g, "—", px + width / 2 - 3, py + height / 2 - 4, MUTED);
        }
    }

    private void label(GuiGraphicsExtractor g, String text, float px, float py, int color) {
        GoonFont.draw(g, text, px, py, 8.5f, GoonFont.Weight.REGULAR, color, false);
    }
    private void bold(GuiGraphicsExtractor g, String text, float px, float py, int color) {
        GoonFont.draw(g, text, px, py, 8.5f, GoonFont.Weight.BOLD, color, false);
    }
    private void button(GuiGraphicsExtractor g, String label, float bx, float by, float width, int ax, int ay, boolean enabled, Runnable action) {
        // A disabled button gets -1 pointer coordinates so it never shows hover, is dimmed to 45
        // percent and gets no hit.
        Menus.button(g, label, bx, by, width, enabled ? ax : -1, enabled ? ay : -1, enabled ? 1f : .45f, Menus.Style.NORMAL);
        if (enabled) hits.add(new Hit(bx, by, width, 24, action));
    }

    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only button index 1 is handled here; the first matching hit in draw order runs and
        // consumes the click.
        if (event.button() == 1) {
            for (Hit hit : hits) if (Ui.inside(event.x() / s, event.y() / s, hit.x, hit.y, hit.x + hit.w, hit.y + hit.h)) {
                hit.action.run();
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling works only over the cape grid area and ignores zero vertical deltas.
        if (Ui.inside(mouseX / s, mouseY / s, this.x + 20, this.y + 66, this.x + 350, this.y + 256) && scrollY != 0) {
            // Scrolling down (scrollY < 0) moves to the next page, clamped to page (size - 1) / 6. For
            // example, 13 capes give a last page of 2.
            page = Math.max(0, Math.min((CapeCatalog.CAPES.size() - 1) / 6, page + (scrollY < 0 ? 1 : -1)));
            return true;
        }
        return false;
    }

    @Override public void onClose() { minecraft.gui.setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }
}
