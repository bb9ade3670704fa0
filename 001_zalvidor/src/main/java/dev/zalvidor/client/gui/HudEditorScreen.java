package dev.zalvidor.client.gui;

import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.config.ProfileStore;
import dev.zalvidor.client.gui.render.GoonFont;
import dev.zalvidor.client.gui.render.Icons;
import dev.zalvidor.client.gui.render.Shapes;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.ButtonSetting;
import dev.zalvidor.client.module.setting.ModeSetting;
import dev.zalvidor.client.module.setting.NumberSetting;
import dev.zalvidor.client.module.setting.Setting;
import dev.zalvidor.client.modules.utility.Interface;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * Drag modules anywhere: position changes snap to the screen edges, centre
 * and other modules' edges (hold Alt to move freely). Scroll resizes the
 * module under the cursor; clicking a module opens an inspector that edits
 * it in place.
 */
public class HudEditorScreen extends Screen {
    /**
     * A press must move at least this far (2.5px, straight-line distance) before it counts as a
     * drag, so a plain click to inspect never nudges the module.
     */
    private static final double DRAG_THRESHOLD = 2.5;
    /**
     * Snap reach in screen pixels; a target only wins if it lies strictly closer than this.
     */
    private static final double SNAP = 3.5;
    private record Hit(float x1, float y1, float x2, float y2, Runnable action) {}
    /**
     * Spacing of the background grid lines, drawn every 16px starting at 16.
     */
    private static final float GRID = 16f;
    private static final float DRAWER = 170f;
    private static final float SIZE = 8.2f;
    private static final float SMALL = 7.4f;

    // the game keeps running behind the editor
    public boolean isPauseScreen() { return false; }

    private final Screen parent;
    private final List<Hit> hits = new ArrayList<>();
    private HudModule dragging;     // being moved (drag in progress)
    private HudModule inspected;    // whose inspector is showing
    /**
     * Isolated-editing mode: with a HUD module inspected, only it is drawn
     * on the canvas and only it can be hit. Toggled with the "Only this"
     * segment in the inspector.
     */
    private boolean onlySelected;

    /**
     * Opens the inspector panel for {@code module}, selecting it on the
     * canvas, and closes the element drawer.
     */
    public void inspect(HudModule module) {
        this.inspected = module;
        this.drawerOpen = false;
    }
    private float inspectorX;
    private float inspectorY;
    private double grabX;
    private double grabY;
    private double pressX;
    private double pressY;
    private boolean dragActive;
    private float guideX = -1f, guideY = -1f;
    private boolean inspectorOnLeft;
    private boolean drawerOpen;
    private float drawerScroll;
    private float drawerX1, drawerY1, drawerY2, drawerContent;
    private long openedAt;

    public HudEditorScreen(Screen parent) {
        super(Component.literal("Edit HUD"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        hits.clear();
        dragging = null;
        numberDragging = null;
        // default inspector spot, kept on screen
        inspectorX = Math.max(4, width - INSPECTOR_W - 54);
        inspectorY = Math.max(4, Math.min(70, height - 216));
        // Set only on the first init; init runs again on resize and on return from child screens,
        // so the fade-in is not replayed.
        if (openedAt == 0L) openedAt = System.currentTimeMillis();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        if (this.minecraft.level == null) {
            this.extractPanorama(g, partialTick);
        }
        // a light veil, so modules read clearly while the backdrop stays visible
        float open = Ui.easeOutCubic((System.currentTimeMillis() - openedAt) / 300f);
        // The veil fades in over about 300 ms from the first open.
        g.fill(0, 0, width, height, Ui.withAlpha(0x18000000, open));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // start a fresh frame; hits are registered again by the passes below
        Ui.beginFrame();
        // Hits are rebuilt every frame from what is drawn, so a stale rect never outlives its
        // frame.
        hits.clear();
        float open = Ui.easeOutCubic((System.currentTimeMillis() - openedAt) / 320f);
        // The grid only shows while a module is being dragged, scaled by the opening fade.
        drawGrid(g, open * Ui.animate("hudedit:grid", dragging != null ? 1f : 0f, 0.6f));
        if (this.minecraft.level == null && Interface.glassHotbar()) {
            // no world loaded — draw a stand-in hotbar so modules have
            // something to read over
            HotbarStyle.background(g, width / 2 - 91, height - 22, 182f, 22f);
            HotbarStyle.selected(g, width / 2 - 92, height - 23, 24f, 23f);
        }

        HudModule hovered = dragging != null ? dragging : moduleAt(mouseX, mouseY);

        HudModule.beginLayout(width, height);

        reserveControls();
        // draw the modules in the order the layout decides
        for (HudModule module : HudModule.layoutOrder(ModuleManager.hudModules())) {
            if (!module.isEnabled()) continue;
            // Same isolation filter as moduleAt, so what is drawn and what can be hit stay in
            // step.
            if (onlySelected && inspected != null && module != inspected) continue;
            boolean active = module == hovered || module == inspected;
            float targetEmphasis = active ? 1f : 0f;
            float emphasis = Ui.animate("hudedit:" + module.id(), targetEmphasis, 0.6f);
            float lift = Ui.animate("hudedit:lift:" + module.id(), module == dragging ? 1f : 0f, 0.6f);
            // Every enabled module is rendered; the checks below only decide whether it also gets
            // the emphasis outline.
            module.renderAt(g, this.minecraft, width, height, true);
            if (module.screenWidth() <= 2 || module.screenHeight() <= 2) continue;
            // The outline keeps drawing while emphasis fades out after hover leaves, until it
            // drops under 0.01.
            if (!active && emphasis < 0.01f) continue;
            float left = module.screenX() - 2;
            float top = module.screenY() - 2;
            float outlineRight = module.screenX() + module.screenWidth() + 2;
            float outlineBottom = module.screenY() + module.screenHeight() + 2;
            // the dragged module lifts off the canvas (shadow, then outline)
            if (lift > 0.01f) {
                Shapes.shadow(g, left, top, outlineRight, outlineBottom, 5f, 10f, 3f, 0.5f * lift);
            }
            Shapes.roundRect(g, left, top, outlineRight, outlineBottom, 5f, Ui.withAlpha(Ui.accent(), 0.08f * emphasis * open));
            Shapes.outline(g, left, top, outlineRight, outlineBottom, 5f, Ui.withAlpha(Ui.accent(), emphasis * open));
        }

        // snap guides while dragging
        float guideAlpha = Ui.animate("hudedit:guides", dragging != null ? 1f : 0f, 0.6f);
        if (guideAlpha > 0.01f) {
            if (guideX >= 0) Shapes.rect(g, guideX, 0, guideX + 0.5f, height, Ui.withAlpha(Ui.accent(), 0.8f * guideAlpha));
            if (guideY >= 0) Shapes.rect(g, 0, guideY, width, guideY + 0.5f, Ui.withAlpha(Ui.accent(), 0.8f * guideAlpha));
        }

        if (hovered != null) drawLabel(g, hovered);

        // the element drawer first, then the chrome (navigation, toolbar,
        // inspector) on top of it
        drawDrawer(g, mouseX, mouseY, open);
        drawChrome(g, mouseX, mouseY, open);
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    // ---------------------------------------------------------------- chrome

    /** Show the element drawer. */
    public void showElements() { this.drawerOpen = true; }

    private void drawGrid(GuiGraphicsExtractor g, float open) {
        int line = Ui.withAlpha(0x0FFFFFFF, open);
        for (float x = GRID; x < width; x += GRID) Shapes.rect(g, x, 0, x + 0.34f, height, line);
        for (float y = GRID; y < height; y += GRID) Shapes.rect(g, 0, y, width, y + 0.34f, line);
        int centre = Ui.withAlpha(0x26FFFFFF, open);
        Shapes.rect(g, width / 2f, 0, width / 2f + 0.34f, height, centre);
        Shapes.rect(g, 0, height / 2f, width, height / 2f + 0.34f, centre);
    }

    /** The module's name next to the scale percentage, sitting on the border. */
    private void drawLabel(GuiGraphicsExtractor g, HudModule module) {
        String name = module.name();
        // Scale shown as a whole percentage, e.g. an effective scale of 1.05 reads "105%".
        String scale = Math.round(module.effectiveScale() * 100) + "%";
        float nw = GoonFont.width(name, SMALL, GoonFont.Weight.BOLD);
        float sw = GoonFont.width(scale, SMALL, GoonFont.Weight.REGULAR);
        float w = nw + sw + 18f;
        // Keeps the label between 2px and width - w - 2px so it never leaves the screen.
        float x = Math.max(2f, Math.min(module.screenX() - 2, width - w - 2f));
        // Above the module when there is room for the 13px label (screenY > 18), otherwise just
        // below it.
        float y = module.screenY() > 18 ? module.screenY() - 17f
            : module.screenY() + module.screenHeight() + 5f;
        Shapes.panel(g, x, y, x + w, y + 13f, 6.5f, 0xF0131416, 0xFF383A40);
        GoonFont.draw(g, name, x + 7f, y + 3f, SMALL, GoonFont.Weight.BOLD, 0xFFF4F5F7, false);
        GoonFont.draw(g, scale, x + 11f + nw, y + 3f, SMALL, GoonFont.Weight.REGULAR, 0xFF8B9099, false);
    }

    private String hintText() {
        return (this.minecraft.player == null || this.minecraft.level == null ? "Preview \u2022 " : "")
            + "Drag to move   Scroll to resize   Right-click to hide   Esc when you're done";
    }

    /** Layout hook run before the modules are drawn; reserves nothing at present. */
    private void reserveControls() {
    }

    private void drawDrawer(GuiGraphicsExtractor g, int mouseX, int mouseY, float open) {
        float shown = Ui.animate("hudedit:drawer", drawerOpen ? 1f : 0f, 0.5f);
        // Zeroing drawerY2 gives the drawer an empty rect, so the modal checks in input never
        // match it.
        if (shown < 0.01f) { drawerY2 = 0; return; }

        List<HudModule> modules = ModuleManager.hudModules();
        float rowH = 20f;
        drawerContent = modules.size() * rowH;
        float top = 70f;
        float avail = height - top - 30f;
        float h = Math.min(34f + drawerContent + 8f, avail);
        // Slide-in: at shown = 0 the left edge sits at 8 - 186 = -178, fully off screen; at shown
        // = 1 it sits at 8.
        float left = 8f - (1f - shown) * (DRAWER + 16f);
        drawerX1 = left;
        drawerY1 = top;
        drawerY2 = top + h;
        float alpha = open * shown;
        Shapes.shadow(g, left, top, left + DRAWER, top + h, 10f, 14f, 4f, 0.5f * alpha);
        GlassUi.panel(g, left, top, DRAWER, h, alpha);
        GoonFont.draw(g, "Elements", left + 12f, top + 11f, 9.4f, GoonFont.Weight.BOLD, Ui.withAlpha(0xFFF4F5F7, alpha), false);
        long enabled = modules.stream().filter(dev.zalvidor.client.module.Module::isEnabled).count();
        String counter = enabled + " of " + modules.size() + " on";
        float cw = GoonFont.width(counter, SMALL, GoonFont.Weight.REGULAR);
        GoonFont.draw(g, counter, left + DRAWER - 12f - cw, top + 12f, SMALL, GoonFont.Weight.REGULAR, Ui.withAlpha(0xFF8B9099, alpha), false);

        // scrolling list
        float listTop = top + 32f;
        float listBottom = top + h - 6f;
        // E.g. 20 modules give 400 of content; with a 300-high screen the panel is 200 tall, the
        // list viewport 162, so scrolling stops at 238.
        float scrollMax = Math.max(0f, drawerContent - (listBottom - listTop));
        // Clamped every frame so wheel overshoot past either end does not pile up.
        drawerScroll = Math.max(0f, Math.min(drawerScroll, scrollMax));
        float scroll = Ui.animate("hudedit:drawerScroll", drawerScroll, 0.55f);
        // scissor keeps scrolled rows inside the drawer
        g.enableScissor((int) left + 1, (int) listTop, (int) (left + DRAWER) - 1, (int) listBottom);
        float y = listTop - scroll;
        for (HudModule module : modules) {
            // Only rows that overlap the viewport are drawn and get a hit, and the hit is cut to
            // the viewport so rows hidden by the scissor cannot be clicked.
            if (y + rowH > listTop && y < listBottom) {
                boolean hover = Ui.inside(mouseX, mouseY, left + 4, Math.max(y, listTop), left + DRAWER - 4, Math.min(y + rowH, listBottom));
                float emphasis = Ui.animate("hudedit:row:" + module.id(), hover ? 1f : 0f, 0.6f);
                if (emphasis > 0.01f) {
                    Shapes.roundRect(g, left + 4, y, left + DRAWER - 4, y + rowH, 6f, Ui.withAlpha(0x0FFFFFFF, emphasis * alpha));
                }
                GoonFont.draw(g, Ui.ellipsize(module.name(), DRAWER - 60f, SIZE, GoonFont.Weight.REGULAR), left + 12f, y + 6f, SIZE, GoonFont.Weight.REGULAR, Ui.withAlpha(module.isEnabled() ? 0xFFF4F5F7 : 0xFF8B9099, alpha), false);
                float target = module.isEnabled() ? 1f : 0f;
                float blend = Ui.animate("hudedit:on:" + module.id(), target, 0.42f);
                Ui.toggleSwitch(g, left + DRAWER - 32f, y + 5f, blend, alpha);
                hits.add(new Hit(left + 4, Math.max(y, listTop), left + DRAWER - 4, Math.min(y + rowH, listBottom), module::toggle));
            }
            y += rowH;
        }
        g.disableScissor();
    }

    /**
     * The module under the cursor, including a 2px margin around each one.
     * The smallest matching module wins, so a large module never steals the
     * click from a small one on top of it.
     */
    private HudModule moduleAt(double mouseX, double mouseY) {
        HudModule best = null;
        long bestArea = Long.MAX_VALUE;
        for (HudModule module : ModuleManager.hudModules()) {
            if (!module.isEnabled()) continue;
            if (onlySelected && inspected != null && module != inspected) continue;
            // Modules under 3px wide are ignored so empty modules cannot catch clicks.
            if (module.screenWidth() < 3) continue;
            if (mouseX < module.screenX() - 2 || mouseX >= module.screenX() + module.screenWidth() + 2) continue;
            if (mouseY < module.screenY() - 2 || mouseY >= module.screenY() + module.screenHeight() + 2) continue;
            // the inspected module wins whenever the cursor is inside it
            if (module == inspected && module.contains(mouseX, mouseY)) return module;
            // Widened to long before multiplying so the area product does not overflow int.
            long area = (long) module.screenWidth() * module.screenHeight();
            if (area < bestArea) { bestArea = area; best = module; }
        }
        return best;
    }

    // ----------------------------------------------------------------- input

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Recorded before any hit action runs; the inspector header's drag hit reads it to compute
        // the grab offset.
        clickX = event.x();
        clickY = event.y();
        // Only buttons 1 and 3 are handled here; any other press is swallowed.
        if (event.button() != 1 && event.button() != 3) return true;
        // Newest hits first: later passes draw on top, so the topmost element wins a click.
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit hit = hits.get(i);
            if (Ui.inside(event.x(), event.y(), hit.x1, hit.y1, hit.x2, hit.y2)) {
                this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
                if (event.button() == 1) {
                    hit.action.run();
                    // A slider grabbed by this click jumps straight to the click position rather
                    // than waiting for the first drag event.
                    if (numberDragging != null) updateSlider(event.x());
                }
                return true;
            }
        }
        // the inspector and the element drawer are modal — clicks inside them
        // never fall through to the canvas
        if (inspected != null && Ui.inside(event.x(), event.y(), inspX1, inspY1, inspX2, inspY2)) return true;
        if (drawerOpen && Ui.inside(event.x(), event.y(), drawerX1, drawerY1, drawerX1 + DRAWER, drawerY2)) return true;
        HudModule module = moduleAt(event.x(), event.y());
        if (module != null) {
            if (event.button() == 3) {
                module.setEnabled(false);
                // Hiding the inspected module also closes its inspector.
                if (module == inspected) inspected = null;
            } else {
                if (module != inspected) {
                    inspected = module;
                    inspectorScroll = 0;
                }
                // The inspector docks opposite the module: e.g. width 400, module at x 250 and 60
                // wide has its centre at 280 > 200, so the inspector goes left.
                inspectorOnLeft = module.screenX() + module.screenWidth() / 2.0 > width / 2.0;
                dragging = module;
                dragActive = false;
                pressX = event.x();
                pressY = event.y();
                // Grab offset keeps the pressed point of the module under the cursor for the whole
                // drag.
                grabX = event.x() - module.screenX();
                grabY = event.y() - module.screenY();
            }
            return true;
        }
        // clicking empty space deselects and leaves isolation
        if (event.button() == 1 && inspected != null) {
            inspected = null;
            onlySelected = false;
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        if (numberDragging != null) {
            updateSlider(event.x());
            return true;
        }
        if (inspDragging) {
            // grabbed by the header bar — follow the cursor, in canvas space
            inspUserX = (float) (event.x() / cs) - inspGrabX;
            inspUserY = (float) (event.y() / cs) - inspGrabY;
            return true;
        }
        if (dragging == null) return super.mouseDragged(event, deltaX, deltaY);
        if (!dragActive) {
            // Below the threshold the press is held but nothing moves.
            if (Math.hypot(event.x() - pressX, event.y() - pressY) < DRAG_THRESHOLD) return true;
            dragActive = true;
        }
        double w = dragging.screenWidth();
        double h = dragging.screenHeight();
        double x = event.x() - grabX;
        double y = event.y() - grabY;
        // Guides reset each move; they stay at -1 (hidden) when Alt skips snapping or no target is
        // close enough.
        guideX = -1;
        guideY = -1;
        if (!event.hasAltDown()) {
            double[] sx = snap(x, w, true);
            double[] sy = snap(y, h, false);
            x = sx[0];
            guideX = (float) sx[1];
            y = sy[0];
            guideY = (float) sy[1];
        }
        // Clamping runs after snapping so a snap target can never push the module past a screen
        // edge.
        x = Math.max(0, Math.min(width - w, x));
        y = Math.max(0, Math.min(height - h, y));
        // modules are placed on whole pixels
        dragging.moveTo((int) Math.round(x), (int) Math.round(y), width, height);
        return true;
    }

    /** Edges/centre of the moving axis against targets within SNAP pixels. */
    private double[] snap(double position, double size, boolean horizontal) {
        double span = horizontal ? width : height;
        List<Double> targets = new ArrayList<>(List.of(0d, span / 2, span));
        for (HudModule other : ModuleManager.hudModules()) {
            // The dragged module is left out so it cannot snap to itself; hidden or tiny modules
            // give no targets.
            if (other == dragging || !other.isEnabled() || other.screenWidth() < 3 || other.screenHeight() < 3) continue;
            double p = horizontal ? other.screenX() : other.screenY();
            double s = horizontal ? other.screenWidth() : other.screenHeight();
            targets.add(p);
            targets.add(p + s / 2);
            targets.add(p + s);
        }
        double best = SNAP;
        double result = position;
        double guide = -1;
        for (double target : targets) {
            // Each target is tried against the module's start, centre and end. E.g. width 400, a
            // 100-wide module at x 148 has its centre at 198, 2px from the screen centre 200, so
            // it snaps to x 150 with a guide at 200.
            for (double offset : new double[]{0, size / 2, size}) {
                double delta = target - (position + offset);
                if (Math.abs(delta) < best) {
                    best = Math.abs(delta);
                    result = position + delta;
                    guide = target;
                }
            }
        }
        // Returns {snapped position, guide}; guide is -1 when nothing was within SNAP and the
        // position comes back unchanged.
        return new double[]{result, guide};
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        numberDragging = null;
        inspDragging = false;
        if (dragging != null && dragActive) {
            // Re-docks only after a real drag; a plain click already set the side on press.
            inspectorOnLeft = dragging.screenX() + dragging.screenWidth() / 2.0 > width / 2.0;
        }
        dragging = null;
        dragActive = false;
        guideX = -1;
        guideY = -1;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // the inspector and the drawer scroll their own content when the
        // cursor is over them
        if (inspected != null && Ui.inside(mouseX, mouseY, inspX1, inspY1, inspX2, inspY2)) {
            inspectorScroll -= (float) scrollY * 24f;
            return true;
        }
        if (drawerOpen && Ui.inside(mouseX, mouseY, drawerX1, drawerY1, drawerX1 + DRAWER, drawerY2)) {
            drawerScroll -= (float) scrollY * 30f;
            return true;
        }
        HudModule module = moduleAt(mouseX, mouseY);
        if (module != null) {
            // Each wheel notch changes the scale by 0.05, e.g. 1.00 to 1.05.
            module.scale.set(module.scale.get() + scrollY * 0.05);
            ConfigManager.markDirty();
            return true;
        }
        // Scroll over empty canvas is consumed too, so it reaches nothing behind the editor.
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Arrows nudge the inspected module (Shift for 5px) — for precise
        // placement the mouse can't give
        if (inspected != null && inspected.isEnabled() && !event.hasControlDown()) {
            // scancodes: 79 right, 80 left, 81 down, 82 up
            int dx = event.key() == 79 ? 1 : event.key() == 80 ? -1 : 0;
            int dy = event.key() == 81 ? 1 : event.key() == 82 ? -1 : 0;
            if (dx != 0 || dy != 0) {
                int step = event.hasShiftDown() ? 5 : 1;
                // Nudges are clamped so the module stays fully on screen.
                int x = Math.max(0, Math.min(width - inspected.screenWidth(), inspected.screenX() + dx * step));
                int y = Math.max(0, Math.min(height - inspected.screenHeight(), inspected.screenY() + dy * step));
                inspected.moveTo(x, y, width, height);
                return true;
            }
        }
        // Esc with the drawer closed falls through to super, which leaves the editor.
        if (event.key() == 41 && drawerOpen) { // Esc closes the drawer first
            drawerOpen = false;
            return true;
        }
        // E toggles the element drawer
        if (event.key() == 8 && !event.hasControlDown()) {
            drawerOpen = !drawerOpen;
            return true;
        }
        // Ctrl+R resets every module's position to its default spot
        if (event.key() == 21 && event.hasControlDown()) {
            ModuleManager.hudModules().forEach(HudModule::resetPosition);
            ConfigManager.markDirty();
            return true;
        }
        // Alt+H hides the editor hints row
        if (event.key() == 11 && event.hasAltDown()) {
            Interface.toggleHints();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void removed() {
        hits.clear();
        dragging = null;
        numberDragging = null;
        // Saving on removal keeps edits even when the screen is replaced rather than closed.
        ConfigManager.save();
    }

    /** Moves the dragged slider to the cursor's position along its track. */
    private void updateSlider(double mouseX) {
        if (numberDragging == null) return;
        // Fraction along the track, clamped to 0..1: e.g. track at 100, 200 wide, cursor at 150
        // gives 0.25. The width floor of 1 avoids dividing by zero.
        numberDragging.setFraction(Math.max(0.0, Math.min(1.0, (mouseX - numberX1) / Math.max(1f, numberW))));
        ConfigManager.markDirty();
    }

    // =============================================================
    // the chrome and the inspector card
    // =============================================================

    private float cs = 1f;             // canvas -> screen scale
    private float inspX1, inspY1, inspX2, inspY2; // inspector bounds, screen space

    /**
     * Registers a hit given in canvas coordinates; hits are stored in screen
     * space, so the rect is scaled up to match.
     */
    private void canvasHit(float x1, float y1, float x2, float y2, Runnable action) {
        // E.g. with cs = 2 a canvas rect from 10 to 20 is stored as 20 to 40, matching the
        // screen-space mouse events.
        hits.add(new Hit(x1 * cs, y1 * cs, x2 * cs, y2 * cs, action));
    }

    private void drawChrome(GuiGraphicsExtractor g, int mouseX, int mouseY, float open) {
        // the chrome is drawn on the shared glass canvas scale
        cs = GlassUi.canvasScale(width, height);
        float cw = width / cs;
        float ch = height / cs;
        float mx = mouseX / cs;
        float my = mouseY / cs;
        var pose = g.pose();
        pose.pushMatrix();
        pose.scale(cs, cs);

        // shared navigation bar: the first tab opens the ClickGUI, the
        // second the studio's HUD page
        int navHover = GlassUi.navigationHit(cw, mx, my);
        GlassUi.navigation(g, cw, 1f,
            Ui.animate("hudedit:nav0", navHover == 0 ? 1f : 0f, 0.6f),
            Ui.animate("hudedit:nav1", navHover == 1 ? 1f : 0f, 0.6f), open);
        // Two tabs of 34.75 each, centred: 69.5 canvas units in all.
        float barX = cw / 2f - 34.75f;
        canvasHit(barX, 3f, barX + 34.75f, 15.7f,
            () -> this.minecraft.gui.setScreen(new ClickGuiScreen(this)));
        canvasHit(barX + 34.75f, 3f, barX + 69.5f, 15.7f,
            () -> this.minecraft.gui.setScreen(new StudioScreen(this, StudioScreen.Page.HUD)));

        drawInspector(g, mx, my, cw);

        // Auto layout and Presets buttons beside the navigation bar
        float fy = 3f;
        float fx = cw / 2f + 34.75f + 6f;
        Shapes.panel(g, fx, fy, fx + 55f, fy + 12f, 3f, 0xD8201E25, Ui.withAlpha(Ui.accent(), 0.5f));
        GlassUi.text(g, "Auto layout", fx + 6f, fy + 3f, 5.5f, 0xFFFFFFFF, false);
        canvasHit(fx, fy, fx + 55f, fy + 12f, () -> { ProfileStore.arrangeCurrent(); inspected = null; });
        Shapes.panel(g, fx + 59f, fy, fx + 112f, fy + 12f, 3f, 0xD8201E25, 0x30FFFFFF);
        GlassUi.text(g, "Presets", fx + 66f, fy + 3f, 5.5f, 0xFFFFFFFF, false);
        canvasHit(fx + 59f, fy, fx + 112f, fy + 12f,
            () -> this.minecraft.gui.setScreen(new StudioScreen(this, StudioScreen.Page.CONFIGS)));

        // one hint row with the editing keys
        GlassUi.hintsRow(g, java.util.List.of("Drag - move", "Alt - no snap", "Arrows - nudge",
                "Scroll - resize", "RMB - hide", "Click empty - deselect", "E - elements",
                "Ctrl+R - reset", "Esc - close", "Alt+H - hide hints"),
            cw / 2f, 20.7f, open);
        pose.popMatrix();
    }

    /** Inspector geometry, canvas space. */
    private static final float INSPECTOR_W = 120f;
    private static final float INSPECTOR_Y = 113f;    // canvas space
    private static final float INSPECTOR_MAX_H = 252f;

    private float clipTop, clipBottom;                 // scroll viewport, canvas space
    private float inspectorScroll;                     // scrolled CONTENT, canvas space
    private NumberSetting numberDragging;              // slider being dragged
    private float numberX1, numberW;                   // its track, screen space

    /**
     * The settings card for the inspected module: a header with its name and
     * a close button, the Enabled / Only this segments, then a scrolling list
     * of its settings ending with a Position reset.
     */
    private void drawInspector(GuiGraphicsExtractor g, float mx, float my, float cw) {
        // A zero-width rect when nothing is inspected, so the modal checks never match.
        if (inspected == null) { inspX1 = inspX2 = 0; return; }
        float w = INSPECTOR_W;
        // docked on the side away from the selected module unless the user
        // has dragged it somewhere
        float ix = inspectorLeft(cw);
        float iy = inspectorTop();
        float contentH = inspectorContentHeight();
        float h = inspectorHeight(contentH);
        // Bounds kept in screen space because the input handlers test raw mouse coordinates.
        inspX1 = ix * cs;
        inspY1 = iy * cs;
        inspX2 = (ix + w) * cs;
        inspY2 = (iy + h) * cs;

        GlassUi.window(g, ix, iy, w, h, 1f);

        // header: the inspected module's name beside a close button
        GlassUi.text(g, Ui.ellipsize(inspected.name(), w - 32f, 7f, GoonFont.Weight.REGULAR), ix + 8f, iy + 7.3f, 7f, 0xFFFFFFFF, false);
        // the header bar drags the panel — registered BEFORE the close button,
        // so hits resolve topmost-first and the button always wins; press
        // offset recorded in canvas space keeps the grab point under the cursor
        canvasHit(ix, iy, ix + w - 20f, iy + 20f, () -> {
            inspDragging = true;
            inspGrabX = (float) (clickX / cs) - ix;
            inspGrabY = (float) (clickY / cs) - iy;
        });
        float bcx = ix + w - 11f, bcy = iy + 11f;
        Shapes.circle(g, bcx, bcy, 5.2f, Ui.inside(mx, my, bcx - 5.2f, bcy - 5.2f, bcx + 5.2f, bcy + 5.2f) ? 0xFF3A3540 : 0xFF2A262E);
        Icons.draw(g, Icons.Icon.CLOSE, bcx - 2.5f, bcy - 2.5f, 5f, 0xFFE8E5ED);
        canvasHit(bcx - 5.2f, bcy - 5.2f, bcx + 5.2f, bcy + 5.2f, () -> { inspected = null; onlySelected = false; });
        // the Enabled and Only-this toggles, one segmented row under the header
        float cvx = ix + 6f, cvy = iy + 21f;
        float cvw = w - 12f, cvh = 11f;
        float cvHalf = (cvw - 2.4f) / 2f;
        Shapes.panel(g, cvx, cvy, cvx + cvw, cvy + cvh, 3f, 0xC81D1A20, 0x1AFFFFFF);
        String[] segLabels = {"Enabled", "Only this"};
        boolean[] segOn = {inspected.isEnabled(), onlySelected};
        for (int i = 0; i < 2; i++) {
            float vx = cvx + 1.2f + cvHalf * i;
            float blend = Ui.animate("hudedit:seg" + i, segOn[i] ? 1f : 0f, 0.5f);
            if (blend > 0.01f)
                Shapes.roundRect(g, vx, cvy + 1.2f, vx + cvHalf, cvy + cvh - 1.2f, 2.4f,
                    Ui.withAlpha(Ui.lerp(0.45f, 0xFF2A2026, Ui.accent()), blend));
            float tw = GoonFont.width(segLabels[i], 5.2f, GoonFont.Weight.REGULAR);
            GoonFont.draw(g, segLabels[i], vx + (cvHalf - tw) / 2f, cvy + 3.1f, 5.2f,
                GoonFont.Weight.REGULAR, Ui.lerp(blend, 0xFFA8A3AE, 0xFFFFFFFF), false);
            int seg = i;
            canvasHit(vx, cvy, vx + cvHalf, cvy + cvh, () -> {
                // Turning a module off here leaves it inspected so it can be turned back on.
                if (seg == 0) { inspected.toggle(); ConfigManager.markDirty(); }
                else onlySelected = !onlySelected;
            });
        }

        // scrolling body, clipped to the viewport
        float left = ix + BODY_LEFT, right = ix + w - BODY_RIGHT;
        clipTop = iy + 37f;
        clipBottom = iy + h - 5f;
        // Nothing to scroll when the content fits the viewport.
        float maxScroll = Math.max(0f, contentH - (clipBottom - clipTop));
        // Clamped every frame so shrinking content, or wheel overshoot, never leaves the body
        // scrolled past its end.
        inspectorScroll = Math.max(0f, Math.min(maxScroll, inspectorScroll));
        float scroll = Ui.animate("hudedit:scroll", inspectorScroll, 0.5f);

        g.enableScissor((int) Math.floor(ix + 1), (int) Math.ceil(clipTop),
            (int) Math.ceil(ix + w - 1), (int) Math.floor(clipBottom));
        // Starts 2 below the clip edge and moves up by the animated scroll.
        float ry = clipTop + 2f - scroll;
        // the scale slider first, then the module's own settings; mode rows
        // may wrap, so rows return where the next one starts
        ry = sliderRow(g, inspected.scale, "hudedit:scale", left, ry, right, mx, my);
        for (Setting<?> setting : inspected.settings()) {
            // Scale is skipped here because it was already drawn as the first row.
            if (setting == inspected.scale) continue;
            String key = "hudedit:set:" + inspected.id() + ":" + setting.id();
            if (setting instanceof BooleanSetting bool) ry = toggleRow(g, bool, key, left, ry, right);
            else if (setting instanceof NumberSetting number) ry = sliderRow(g, number, key, left, ry, right, mx, my);
            else if (setting instanceof ModeSetting mode) ry = modeRow(g, mode, left, ry, right, mx, my);
            else if (setting instanceof ButtonSetting button)
                ry = buttonRow(g, button.name(), button.buttonLabel(), left, ry, right, mx, my, button::press);
        }
        // a Position reset always ends the list
        buttonRow(g, "Position", "Reset", left, ry, right, mx, my, () -> {
            inspected.resetPosition();
            ConfigManager.markDirty();
        });
        g.disableScissor();

        if (maxScroll > 0f) {
            float trackH = clipBottom - clipTop;
            // Thumb length follows the visible share of content, e.g. a 200 track over 400 of
            // content gives 100, but never below 14.
            float thumbH = Math.max(14f, trackH * trackH / contentH);
            float thumbY = clipTop + (trackH - thumbH) * (scroll / maxScroll);
            Shapes.roundRect(g, ix + w - 4.6f, thumbY, ix + w - 3.2f, thumbY + thumbH, 0.7f, 0x66FFFFFF);
        }
    }

    // ----- inspector placement (canvas space) -----

    // body insets of the inspector, canvas space
    private static final float BODY_LEFT = 7f;
    private static final float BODY_RIGHT = 9f;
    /**
     * NaN means the panel was never dragged, so docked placement applies.
     */
    private float inspUserX = Float.NaN, inspUserY = Float.NaN;  // where the user dropped the panel
    private float inspGrabX, inspGrabY;              // grab offset for dragging by the header
    private boolean inspDragging;

    private double clickX, clickY;                   // where the last press landed (screen space)

    /** Panel left edge: user-dragged position if set, else docked to a side. */
    private float inspectorLeft(float canvasW) {
        // A dragged panel is kept 2 units inside the canvas sides.
        if (!Float.isNaN(inspUserX)) return Math.max(2, Math.min(canvasW - INSPECTOR_W - 2, inspUserX));
        // docked left only while the elements drawer is closed
        boolean left = inspectorOnLeft && !drawerOpen;
        return Ui.animate("hudedit:inspx",
            left ? 24f : canvasW - INSPECTOR_W - 51f, 0.55f);
    }

    private float inspectorTop() {
        if (Float.isNaN(inspUserY)) return INSPECTOR_Y;
        float canvasH = height / GlassUi.canvasScale(width, height);
        // Clamped so at least 40 canvas units of the panel stay above the bottom edge.
        return Math.max(2, Math.min(canvasH - 40f, inspUserY));
    }

    private float inspectorHeight(float contentH) {
        float canvasH = height / GlassUi.canvasScale(width, height);
        float avail = Math.min(INSPECTOR_MAX_H, canvasH - INSPECTOR_Y - 34f);
        // Header 37 + content + 7 padding, capped at 252 and at what fits below INSPECTOR_Y with
        // 34 to spare.
        return Math.min(avail, 37f + contentH + 7f);
    }

    private float inspectorContentHeight() {
        if (inspected == null) return 0f;
        float total = 23f;  // the scale slider row plus top padding
        for (Setting<?> s : inspected.settings()) {
            if (s == inspected.scale) continue;
            if (s instanceof BooleanSetting || s instanceof NumberSetting || s instanceof ButtonSetting)
                total += 21f;
            else if (s instanceof ModeSetting m) total += 21f + (optionLines(m, 102f) - 1) * 8.5f;
        }
        return total + 21f;  // trailing Position row
    }

    /** Draw hit, clipped to the scroll viewport. */
    private void listHit(float x1, float y1, float x2, float y2, Runnable action) {
        // The hit is cut to the visible part of the row and dropped when the row is fully outside
        // the viewport.
        float cy1 = Math.max(y1, clipTop), cy2 = Math.min(y2, clipBottom);
        if (cy2 > cy1) canvasHit(x1, cy1, x2, cy2, action);
    }

    // ----- settings rows -----

    private float toggleRow(GuiGraphicsExtractor g, BooleanSetting b, String key, float left, float ry, float right) {
        float vis = Ui.animate(key, b.isOn() ? 1f : 0f, 0.42f);
        Shapes.panel(g, left, ry, right, ry + 17f, 3f, 0x59141217, Ui.withAlpha(Ui.lerp(vis, 0x50FFFFFF, Ui.accent()), 0.55f + 0.25f * vis));
        // the switch, nested on the row
        float pillW = 15f, pillH = 8f;
        float px = left + 4f, py = ry + 4.5f;
        Shapes.roundRect(g, px, py, px + pillW, py + pillH, 4f, Ui.lerp(vis, 0xFF4A4650, Ui.accent()));
        Shapes.circle(g, px + 4f + vis * (pillW - pillH), py + pillH / 2f, pillH / 2f - 1.1f, 0xFFFFFFFF);
        GlassUi.text(g, Ui.ellipsize(b.name(), right - left - 28f, 5.8f, GoonFont.Weight.REGULAR), left + 23f, ry + 5.6f, 5.8f, 0xFFF4F2F7, false);
        listHit(left, ry, right, ry + 17f, () -> { b.toggle(); ConfigManager.markDirty(); });
        return ry + 21f;
    }

    // a thin track with an accent fill and a knob at the value's end
    private float sliderRow(GuiGraphicsExtractor g, NumberSetting n, String key, float left, float ry, float right, float mx, float my) {
        // label and value on top, the slider in the row's lower half
        GlassUi.text(g, Ui.ellipsize(n.name(), right - left - 24f, 5.6f, GoonFont.Weight.REGULAR),
            left + 1f, ry + 1.5f, 5.6f, 0xFFF2F0F5, false);
        // Decimal point shown as a comma, e.g. "1.5" becomes "1,5".
        String val = n.display().replace('.', ',');
        GlassUi.text(g, val, right - 1f - GoonFont.width(val, 5.6f, GoonFont.Weight.REGULAR),
            ry + 1.5f, 5.6f, 0xFFF2F0F5, false);

        float tx1 = left + 1f, tw = right - left - 2f;
        float cy = ry + 12.5f;
        // snap to a live drag, so it keeps up with the cursor
        if (numberDragging == n) Ui.snap(key, (float) n.fraction());
        float fill = Ui.animate(key, (float) n.fraction(), 0.45f);
        // the track, then the accent fill
        Shapes.roundRect(g, tx1, cy - 0.45f, tx1 + tw, cy + 0.45f, 0.45f, 0x40FFFFFF);
        // The fill is never shorter than 1 unit, so a zero value still shows a sliver.
        Shapes.roundRect(g, tx1, cy - 0.45f, Math.max(tx1 + 1f, tx1 + tw * fill), cy + 0.45f, 0.45f, Ui.accent());
        // the knob grows on hover/drag
        float over = (numberDragging == n || Ui.inside(mx, my, left, ry + 7f, right, ry + 19f)) ? 1f : 0f;
        float knobGrow = Ui.animate(key + ":knob", over, 0.55f);
        Shapes.roundRect(g, tx1 + tw * fill - 0.55f, cy - 2.2f - knobGrow * 0.5f, tx1 + tw * fill + 0.55f, cy + 2.2f + knobGrow * 0.5f, 0.5f, Ui.accent());

        // The hit covers the lower half of the row plus 2 units each side; the track is stored in
        // screen space because updateSlider is fed raw mouse x.
        listHit(left - 2, ry + 7f, right + 2, ry + 19f, () -> {
            numberDragging = n;
            numberX1 = tx1 * cs;
            numberW = tw * cs;
        });
        return ry + 21f;
    }

    /**
     * How many wrapped lines a mode setting's options need at this width —
     * the same greedy wrap used to draw, so the card can be sized to fit.
     */
    private int optionLines(ModeSetting m, float width) {
        float x = 0;
        int lines = 1;
        for (String opt : m.modes()) {
            float tw = GoonFont.width(opt, 5.6f, GoonFont.Weight.REGULAR) + 3.2f;
            if (x > 0 && x + tw > width) { lines++; x = 0; }
            x += tw;
        }
        return lines;
    }

    private float modeRow(GuiGraphicsExtractor g, ModeSetting m, float left, float ry, float right, float mx, float my) {
        GlassUi.text(g, m.name(), left + 1f, ry + 1f, 5.8f, 0xFFF2F0F5, false);
        // options wrap onto another line when they're wider than the body —
        // the card grows by the same amount (inspectorContentHeight) instead
        // of spilling the row across the panel's edge
        float ox = left + 1.5f, oy = ry + 10f;
        float width = right - left - 2f;
        for (String opt : m.modes()) {
            float tw = GoonFont.width(opt, 5.6f, GoonFont.Weight.REGULAR);
            // Same rule as optionLines: wrap only once something is already on the line.
            if (ox > left + 1.5f && ox + tw - left > width) { ox = left + 1.5f; oy += 8.5f; }
            boolean sel = opt.equals(m.get());
            boolean hov = Ui.inside(mx, my, ox - 1f, oy - 1f, ox + tw + 1f, oy + 7.5f);
            // the selected mode is coloured, not bolded
            GoonFont.draw(g, opt, ox, oy, 5.6f, GoonFont.Weight.REGULAR,
                sel ? Ui.accent() : hov ? 0xFFFFFFFF : 0xFFCFCBD5, false);
            listHit(ox - 1f, oy - 1f, ox + tw + 1f, oy + 7.5f, () -> { m.set(opt); ConfigManager.markDirty(); });
            ox += tw + 3.2f;
        }
        return oy + 11f;
    }

    private float buttonRow(GuiGraphicsExtractor g, String title, String label, float left, float ry, float right, float mx, float my, Runnable action) {
        // Hover also needs the cursor inside the viewport, so rows scrolled under the clip do not
        // light up.
        boolean hov = Ui.inside(mx, my, left, ry, right, ry + 17f) && my >= clipTop && my <= clipBottom;
        // a plain-text row carrying its action on the right edge, coloured
        // with the accent
        Shapes.panel(g, left, ry, right, ry + 17f, 3f, hov ? 0x902A2730 : 0x60141217, 0x28FFFFFF);
        GlassUi.text(g, Ui.ellipsize(title, right - left - 34f, 5.8f, GoonFont.Weight.REGULAR),
            left + 5f, ry + 5.4f, 5.8f, 0xFFF4F2F7, false);
        float lw = GoonFont.width(label, 5.4f, GoonFont.Weight.MEDIUM);
        GoonFont.draw(g, label, right - lw - 6f, ry + 5.7f, 5.4f, GoonFont.Weight.MEDIUM, Ui.accent(), false);
        listHit(left, ry, right, ry + 17f, action);
        return ry + 21f;
    }

    @Override
    public void onClose() {
        ConfigManager.save();
        // Returns to the screen the editor was opened from.
        this.minecraft.gui.setScreen(parent);
    }

}
