package dev.zalvidor.client.hud;

/**
 * A position defined relative to a screen anchor plus a pixel offset, so a
 * config's layout survives any GUI scale or window size. The live top-left
 * corner is {@code anchor * screenSize - pivot * elementSize + offset}, which
 * keeps corner/edge anchored elements glued to their edge no matter how large
 * the screen gets.
 */
public record HudPosition(double anchorX, double anchorY, int offsetX, int offsetY,
                          double pivotX, double pivotY) {

    /**
     * The pivot equals the anchor, so anchor 1 pins the right or bottom edge, e.g. anchorX 1,
     * screen 400, width 50, offsetX -4 gives x = 346.
     */
    public HudPosition(double anchorX, double anchorY, int offsetX, int offsetY) {
        this(anchorX, anchorY, offsetX, offsetY, anchorX, anchorY);
    }

    private static final int OLD_MINIMAP_CLEARANCE = 84;
    private static final double BELOW_MINIMAP = 0.30;

    public int x(int screenWidth, int elementWidth) {
        return (int) Math.round(anchorX * screenWidth - pivotX * elementWidth) + offsetX;
    }

    public int y(int screenHeight, int elementHeight) {
        return (int) Math.round(anchorY * screenHeight - pivotY * elementHeight) + offsetY;
    }

    public static HudPosition topLeft(int offsetX, int offsetY) {
        return new HudPosition(0, 0, offsetX, offsetY);
    }

    public static HudPosition topRight(int offsetX, int offsetY) {
        // offsetX is negated, so a positive value moves the element inward from the right edge.
        return new HudPosition(1, 0, -offsetX, offsetY);
    }

    public static HudPosition topCenter(int offsetX, int offsetY) {
        return new HudPosition(0.5, 0, offsetX, offsetY);
    }

    public static HudPosition center(int offsetX, int offsetY) {
        return new HudPosition(0.5, 0.5, offsetX, offsetY);
    }

    public static HudPosition rightMiddle(int offsetX, int offsetY) {
        return new HudPosition(1, 0.5, -offsetX, offsetY);
    }

    public static HudPosition bottomCenter(int offsetX, int offsetY) {
        return new HudPosition(0.5, 1, offsetX, -offsetY);
    }

    public static HudPosition bottomRight(int offsetX, int offsetY) {
        return new HudPosition(1, 1, -offsetX, -offsetY);
    }

    /**
     * Places the element's bottom-left corner just right of the hotbar, so an
     * element whose height varies keeps its bottom edge in place.
     */
    public static HudPosition rightOfHotbar(int gap, int y) {
        // With pivot (0, 1), screen 400x300, gap 2, y 10 and height 20 give x = 293, y = 270.
        return new HudPosition(0.5, 1, 91 + gap, -y, 0.0, 1.0);
    }

    public static HudPosition leftOfHotbar(int gap, int y) {
        // Mirror image of rightOfHotbar: pivot (1, 1) pins the element's bottom-right corner 91 +
        // gap left of centre.
        return new HudPosition(0.5, 1, -91 - gap, -y, 1.0, 1.0);
    }

    /** Top-left placement used by left-column elements. */
    public static HudPosition leftColumn(int offsetY) {
        return topLeft(2, offsetY);
    }

    /**
     * Older automatic placement kept every left-column element at top-left and
     * shifted it lower. Such a stored value is tied to that element's former
     * height, so it must not be mistaken for an element moved by the user.
     */
    public static boolean isOldLeftColumnDefault(HudPosition saved, HudPosition current) {
        // Exact double equality is used. The two stored shapes are anchorY BELOW_MINIMAP with the
        // same offsetY, or anchorY 0 with offsetY larger by OLD_MINIMAP_CLEARANCE, e.g. saved
        // offsetY 94 against current 10.
        return current.anchorX() == 0.0 && current.anchorY() == 0.0 && current.offsetX() == 2
                && saved.anchorX() == 0.0 && saved.offsetX() == 2
                && ((saved.anchorY() == BELOW_MINIMAP && saved.offsetY() == current.offsetY())
                    || (saved.anchorY() == 0.0 && saved.offsetY() == current.offsetY() + OLD_MINIMAP_CLEARANCE));
    }

    /**
     * Inverse of {@link #x} for a given element size: derives the anchor from
     * the element's centre (top/centre/bottom thirds) and whatever offset makes
     * the live layout land exactly at ({@code dropX}, {@code dropY}).
     */
    public static HudPosition fromScreen(int dropX, int dropY, int elementWidth, int elementHeight,
                                         int screenWidth, int screenHeight) {
        double anchorX = anchorFor(dropX + elementWidth / 2.0, screenWidth);
        double anchorY = anchorFor(dropY + elementHeight / 2.0, screenHeight);
        // The pivot is taken to equal the anchor, as in the four-argument constructor, so x()
        // returns dropX. For example, screen 300, width 60, dropX 250 gives anchor 1, offsetX 10,
        // and x() = 240 + 10 = 250.
        int offsetX = dropX - (int) Math.round(anchorX * screenWidth - anchorX * elementWidth);
        int offsetY = dropY - (int) Math.round(anchorY * screenHeight - anchorY * elementHeight);
        return new HudPosition(anchorX, anchorY, offsetX, offsetY);
    }

    private static double anchorFor(double centre, int size) {
        // For size 300, centres below 100 anchor at 0 and centres above 200 at 1. Both boundaries
        // fall to 0.5.
        if (centre < size / 3.0) return 0;
        if (centre > size * 2 / 3.0) return 1;
        return 0.5;
    }
}
