/*
 * Presents the Xaero minimap as a draggable HUD panel and hands all map work to XaeroCompat. The
 * constructor publishes itself as the static instance, and the static helpers return defaults
 * until it exists. measure asks XaeroCompat for the map's pixel size, remembers it and sizes the
 * panel around it. render then passes the padded top-left corner and that remembered size back to
 * XaeroCompat, so measure must run first for the two to agree.
 */
package dev.zalvidor.client.modules.hud;

import dev.zalvidor.client.compat.XaeroCompat;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.ButtonSetting;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Integrated Xaero's minimap panel. */
public final class MinimapHud extends HudModule {
    private static MinimapHud instance;
    private int mapSize = 80;
    private static final int PAD = 3;

    public MinimapHud() {
        super("minimap", "Minimap",
                "Xaero's map, integrated with your HUD. Drag and resize in Edit HUD; other panels make room.",
                Category.HUD, true, HudPosition.topRight(4, 4));
        instance = this;
        add(new ButtonSetting("map_settings", "Map, radar and waypoints", "Settings", () -> {
            Minecraft mc = Minecraft.getInstance();
            mc.gui.setScreen(XaeroCompat.settings(mc.gui.screen()));
        }));
    }

    public static boolean integrated() { return instance != null; }
    public static boolean available() { return FabricLoader.getInstance().isModLoaded("xaerominimap"); }
    public static float mapScale() { return instance == null ? 1f : instance.scale.floatValue(); }

    public static void syncVisibility() {
        if (instance != null) XaeroCompat.syncVisibility(instance);
    }

    @Override protected boolean absoluteCoordinates() { return true; }
    @Override public boolean isLayoutObstacle() { return true; }

    @Override
    protected void measure(Minecraft mc, boolean editing) {
        int s = XaeroCompat.size(mc);
        mapSize = s;
        // The padded side is divided by the scale setting: an 80-pixel map with PAD 3 at scale 2
        // gives round(86 / 2) = 43.
        setSize(Math.round((s + PAD * 2) / scale.floatValue()), Math.round((s + PAD * 2) / scale.floatValue()));
    }

    @Override public boolean isVisible(Minecraft mc) { return XaeroCompat.visible(mc); }

    @Override
    protected void render(GuiGraphicsExtractor g, Minecraft mc, boolean editing) {
        int mx = screenX() + PAD;
        int my = screenY() + PAD;
        XaeroCompat.render(g, mc, mx, my, mapSize);
    }
}
