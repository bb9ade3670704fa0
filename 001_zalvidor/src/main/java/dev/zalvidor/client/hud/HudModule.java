/*
 * Lays out and draws HUD elements each frame, after beginLayout has cleared the shared lists and
 * reserved native screen areas. Each renderAt measures its element at most once per frame. The
 * first unmoved, non-obstacle element to render builds the plan: it measures every eligible
 * element and passes them to HudLayout.arrange, whose result is cached until sizes, screen size or
 * fixed rects change. Managed elements take their rect and shrink factor from that arrangement.
 * Other elements keep their anchored spot or search for free space around rects already claimed.
 * Each rect larger than 2 pixels per side is added to PLACED, so elements rendered later avoid it.
 */
package dev.zalvidor.client.hud;

import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.module.setting.NumberSetting;
import dev.zalvidor.client.modules.utility.Interface;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.ChatVisiblity;

/**
 * Base for HUD elements. Subclasses measure and render themselves; this class
 * puts the shared behaviour on top: positioning, scaling, hit-testing for the
 * editor, and edit-mode previews so every element is visible/grabbable even
 * when it has nothing to display.
 */
public abstract class HudModule extends dev.zalvidor.client.module.Module {

    /**
     * Rects claimed this frame: native reservations plus each placed element. Cleared by
     * beginLayout.
     */
    private static final List<HudLayout.Rect> PLACED = new ArrayList<>();
    /**
     * Subset of PLACED holding only native reservations and obstacle elements; place falls back to
     * avoiding just these.
     */
    private static final List<HudLayout.Rect> OBSTACLES = new ArrayList<>();
    /**
     * Kept across frames and replaced only when the signature changes; null while auto HUD is off,
     * which leaves every element unmanaged.
     */
    private static HudLayout.Arrangement arrangement;
    private static int arrangementSignature;
    /**
     * planReady limits plan to one run per frame. layoutFrame advances each frame so measuredFrame
     * can skip repeated measuring.
     */
    private static boolean planReady;
    private static long layoutFrame;
    private long measuredFrame = -1;
    /**
     * Shrink factor taken from the arrangement, 1 when unmanaged; moveTo folds it into the scale
     * setting.
     */
    private float fittedScale = 1f;

    private static void plan(Minecraft mc, int screenWidth, int screenHeight, boolean editing) {
        if (planReady) return;
        planReady = true;
        if (!Interface.autoHud()) {
            arrangement = null;
            return;
        }

        List<HudLayout.Item> items = new ArrayList<>();
        // Copies PLACED as it stands: native reservations and any element already rendered this
        // frame become fixed obstacles for arrange.
        List<HudLayout.Rect> fixed = new ArrayList<>(PLACED);
        for (HudModule module : layoutOrder(ModuleManager.hudModules())) {
            // Moved and obstacle elements keep their own spots and are left out; hidden elements
            // count only while editing.
            if (!module.isEnabled() || (!editing && !module.isVisible(mc))
                    || module.isLayoutObstacle() || module.isMoved()) continue;
            // Fills in sizes for elements that have not rendered yet this frame; their own
            // renderAt then skips measuring.
            module.measureForLayout(mc, editing);
            int width = Math.round(module.width * module.scale.floatValue());
            int height = Math.round(module.height * module.scale.floatValue());
            // Sizes include the user scale but no fitted scale; elements 2 pixels or smaller claim
            // no room.
            if (width <= 2 || height <= 2) continue;
            // These three only block space. Their rect is computed as renderAt computes the
            // preferred rect, but without its clamping.
            if (module.id().equals("attack_indicator") || module.id().equals("clock")
                    || module.id().equals("compass")) {
                // This is the complete, current geometry of elements that keep
                // their pre-existing absolute placement.
                fixed.add(new HudLayout.Rect(module.position.x(screenWidth, width),
                        module.position.y(screenHeight, height) + (editing ? 0 : module.dynamicOffsetY(mc)),
                        width, height));
                continue;
            }
            // These elements reserve their exact current footprint, but the
            // distributor still gets final authority and may arrange them.
            boolean right = module.position.anchorX() >= 1.0 || module.id().equals("nutrition")
                    || module.id().equals("item_counter");
            boolean bottom = module.position.anchorY() >= 0.8;
            if (module.id().equals("target") || module.id().equals("danger_meter")) {
                right = false;
                bottom = true;
            }
            items.add(new HudLayout.Item(module.id(), width, height, right, bottom));
        }

        // Item and Rect are records, so any change in an id, size, corner, fixed rect or screen
        // size alters the hash and triggers a new arrangement.
        int signature = Objects.hash(screenWidth, screenHeight, items, fixed);
        if (arrangement == null || signature != arrangementSignature) {
            arrangement = HudLayout.arrange(items, screenWidth, screenHeight, fixed);
            arrangementSignature = signature;
        }
    }
    private final HudPosition defaultPosition;
    private HudPosition position;

    public final NumberSetting scale = add(new NumberSetting("scale", "Scale", 1.0, 0.5, 2.0, 0.05, "x"));

    /**
     * Natural size in local units at scale 1, set through setSize.
     */
    private int width = 40;
    private int height = 12;
    /**
     * Results of the last renderAt, used for hit-testing, dragging and the accessors.
     */
    private int screenX, screenY, screenWidth, screenHeight;

    protected HudModule(String id, String name, String description, Category category,
                        boolean enabledByDefault, HudPosition defaultPosition) {
        super(id, name, description, category, enabledByDefault);
        this.defaultPosition = defaultPosition;
        this.position = defaultPosition;
    }

    /** Draws the element in local units at scale 1. */
    protected abstract void render(GuiGraphicsExtractor g, Minecraft mc, boolean preview);

    /**
     * Measures the element and calls {@link #setSize}. Runs at most once per
     * layout frame, shared by the layout and placement phases.
     */
    protected void measure(Minecraft mc, boolean preview) {
    }

    /** Sample content shown in the editor so an empty element is still usable. */
    protected void measurePreview(Minecraft mc) {
        HudPreview.measure(this, mc);
    }

    protected void renderPreview(GuiGraphicsExtractor g, Minecraft mc) {
        HudPreview.render(this, g, mc, width, height);
    }

    protected boolean absoluteCoordinates() {
        return false;
    }

    /** Native Minecraft UI reserved by the Interface distributor. */
    public boolean isLayoutObstacle() {
        return false;
    }

    protected int dynamicOffsetY(Minecraft mc) {
        return 0;
    }

    public boolean isVisible(Minecraft mc) {
        return true;
    }

    /**
     * With no world while previewing, sample content is measured instead of real content.
     */
    private void measureForLayout(Minecraft mc, boolean preview) {
        if (measuredFrame == layoutFrame) return;
        measuredFrame = layoutFrame;
        if (preview && (mc.player == null || mc.level == null)) measurePreview(mc);
        else measure(mc, preview);
    }

    public final void renderAt(GuiGraphicsExtractor g, Minecraft mc, int guiWidth, int guiHeight, boolean preview) {
        boolean sampledPreview = preview && (mc.player == null || mc.level == null);
        measureForLayout(mc, preview);
        // Moved and obstacle elements never start the plan; the first other element each frame
        // does.
        if (!isLayoutObstacle() && !isMoved()) plan(mc, guiWidth, guiHeight, preview);

        // Excludes the same obstacle, moved and fixed-id elements that plan leaves out of its
        // items.
        boolean managed = arrangement != null && Interface.autoHud()
                && !isLayoutObstacle() && !isMoved() && !id().equals("attack_indicator")
                && !id().equals("clock") && !id().equals("compass");
        fittedScale = managed ? arrangement.scale() : 1f;

        // A user scale of 1.5 and a fitted scale of 0.8 draw at 1.2, so a 40x12 element covers
        // 48x14 (14.4 rounds to 14).
        float s = scale.floatValue() * fittedScale;
        screenWidth = Math.round(width * s);
        screenHeight = Math.round(height * s);
        // The preferred rect is clamped on screen; the dynamic offset applies only outside
        // preview.
        screenX = Mth.clamp(position.x(guiWidth, this.screenWidth), 0, Math.max(0, guiWidth - this.screenWidth));
        int dynamicOffset = preview ? 0 : dynamicOffsetY(mc);
        int baseY = Mth.clamp(position.y(guiHeight, this.screenHeight) + dynamicOffset,
                0, Math.max(0, guiHeight - this.screenHeight));

        boolean drawsSpace = this.screenWidth > 2 && this.screenHeight > 2;
        HudLayout.Rect preferred = new HudLayout.Rect(screenX, baseY, this.screenWidth, this.screenHeight);
        HudLayout.Rect placed;
        if (managed && drawsSpace) {
            placed = arrangement.positions().get(id());
            if (placed != null) {
                screenX = placed.x();
                screenY = placed.y();
                PLACED.add(placed);
            } else {
                this.screenWidth = this.screenHeight = 1;
                return;
            }
        } else {
            // The attack indicator keeps its own placement unless moved.
            if (id().equals("attack_indicator") && !isMoved()) {
                placed = preferred;
            } else {
                // Unmoved ordinary elements search for free space; obstacles and moved elements
                // stay where set but still claim their space below.
                placed = drawsSpace && !isLayoutObstacle() && !isMoved()
                        ? HudLayout.place(preferred, guiWidth, guiHeight, PLACED, OBSTACLES) : preferred;
            }
            screenX = placed.x();
            screenY = placed.y();
            if (drawsSpace) {
                PLACED.add(placed);
                // Obstacles also enter OBSTACLES, so later place calls cannot fall back over them.
                if (isLayoutObstacle()) OBSTACLES.add(placed);
            }
        }
        // This path applies no translation or scaling; the element positions itself.
        if (!sampledPreview && absoluteCoordinates()) {
            render(g, mc, preview);
            return;
        }

        g.pose().pushMatrix();
        g.pose().translate(screenX, screenY);
        g.pose().scale(s, s);
        // The finally block pops the matrix even if render throws, keeping the pose stack
        // balanced.
        try {
            if (sampledPreview) renderPreview(g, mc);
            else render(g, mc, preview);
        } finally {
            g.pose().popMatrix();
        }
    }

    /** Reserve the HUD parts Minecraft already owns before placing modules. */
    public static void beginLayout(int screenWidth, int screenHeight) {
        // Must run before any renderAt each frame. Advancing layoutFrame makes every element
        // measure again, and resetting planReady lets the plan rebuild.
        planReady = false;
        layoutFrame++;
        PLACED.clear();
        OBSTACLES.clear();
        // Reserves a 184x50 block centred on the bottom edge and a 48x48 block centred on the
        // screen.
        reserveNative(new HudLayout.Rect(screenWidth / 2 - 92, screenHeight - 50, 184, 50));
        reserveNative(new HudLayout.Rect(screenWidth / 2 - 24, screenHeight / 2 - 24, 48, 48));
        reserveVanillaChat(screenWidth, screenHeight);
    }

    private static void reserveVanillaChat(int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is reserved without a world, or when chat visibility is set to hidden.
        if (mc.player == null || mc.level == null || mc.options.chatVisibility().get() == ChatVisiblity.HIDDEN) return;

        // Use the actual panel drawn this frame.
        HudLayout.Rect visible = ChatFootprint.visible();
        // ChatFootprint publishes its measurement only on frames when chat is closed, so while
        // chat is open the last closed-chat panel is reserved.
        if (visible != null && visible.width() > 0 && visible.height() > 0) reserveNative(visible);
        // Input remains at the bottom even when history does not cover it.
        if (mc.gui.screen() instanceof ChatScreen) {
            // While the chat screen is open, a 16-pixel strip across the full bottom width is
            // reserved as well.
            reserveNative(new HudLayout.Rect(0, screenHeight - 16, screenWidth, 16));
        }
    }

    /**
     * Rects added here block both soft and hard placement.
     */
    public static void reserveNative(HudLayout.Rect rect) {
        PLACED.add(rect);
        OBSTACLES.add(rect);
    }

    /**
     * Stable arrangement order. Obstacles are claimed first, then all manually
     * moved elements, then the ordinary elements, and transient elements last.
     */
    public static List<HudModule> layoutOrder(List<HudModule> modules) {
        // Four passes over the list; within each group the input order is kept.
        List<HudModule> ordered = new ArrayList<>(modules.size());
        for (HudModule module : modules) if (module.isLayoutObstacle()) ordered.add(module);
        for (HudModule module : modules) if (!module.isLayoutObstacle() && module.isMoved()) ordered.add(module);
        for (HudModule module : modules) {
            if (!module.isLayoutObstacle() && !module.isMoved() && !module.isTransient()) ordered.add(module);
        }
        for (HudModule module : modules) {
            if (!module.isLayoutObstacle() && !module.isMoved() && module.isTransient()) ordered.add(module);
        }
        return ordered;
    }

    protected boolean isTransient() {
        return false;
    }

    /** A manual position deliberately leaves the shared Interface distribution. */
    public boolean isMoved() {
        // Record equality: dragging an element back to exactly its default puts it back under
        // distribution.
        return !position.equals(defaultPosition);
    }

    protected void setSize(int width, int height) {
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
    }

    public HudPosition position() {
        return position;
    }
    public HudPosition defaultPosition() {
        return defaultPosition;
    }
    public void resetPosition() {
        setPosition(defaultPosition);
        scale.reset();
    }

    /** Store a dragged top-left as an anchor re-derived from where it was dropped. */
    public void moveTo(int left, int top, int guiWidth, int guiHeight) {
        // Folds the shrink into the user scale so the element keeps its drawn size after leaving
        // distribution; a scale of 1.0 with a fitted scale of 0.8 becomes 0.8.
        if (fittedScale < 0.999f) {
            scale.set(scale.get() * fittedScale);
            fittedScale = 1f;
        }
        // Uses the size from the last render to derive the anchor and offset.
        setPosition(HudPosition.fromScreen(left, top, screenWidth, screenHeight, guiWidth, guiHeight));
    }

    /** Apply a dragged position only to this element. */
    public void setPosition(HudPosition p) {
        position = p;
        ConfigManager.markDirty();
    }

    public float effectiveScale() {
        return scale.floatValue() * fittedScale;
    }

    public int screenX() {
        return screenX;
    }
    public int screenY() {
        return screenY;
    }
    public int screenWidth() {
        return screenWidth;
    }
    public int screenHeight() {
        return screenHeight;
    }

    /**
     * Half-open test against the last rendered rect; a collapsed element covers only 1x1.
     */
    public boolean contains(double mx, double my) {
        return mx >= screenX && mx < screenX + screenWidth && my >= screenY && my < screenY + screenHeight;
    }
}
