package dev.zalvidor.client.compat;

import dev.zalvidor.Goon;
import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.modules.hud.MinimapHud;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;

import xaero.common.HudMod;
import xaero.common.effect.Effects;
import xaero.common.misc.Misc;
import xaero.hud.minimap.BuiltInHudModules;
import xaero.hud.minimap.module.MinimapSession;
import xaero.hud.minimap.render.MinimapPipRenderState;
import xaero.hud.render.module.ModuleRenderContext;

/**
 * The only place Goon touches Xaero's minimap internals.
 */
public final class XaeroCompat {
    /**
     * Xaero's client config manager, resolved reflectively on first sync.
     */
    private static Object config;

    /**
     * The getter and setter are matched by name among public methods. If a name is overloaded, the
     * last match wins. Both take the config manager as an argument.
     */
    private static Method activeGetter;

    private static Method activeSetter;

    /**
     * What the native minimap's visibility was at the last sync, used to tell
     * which side changed it since.
     */
    private static Boolean lastNative;

    /**
     * Set after the first reflective failure, after which syncing no-ops.
     */
    private static boolean failed;

    private XaeroCompat() {}

    /**
     * Keeps the native minimap's visibility and the Goon module in step: a
     * change on the native side is taken over by Goon, otherwise Goon's state
     * is pushed to the native module.
     */
    public static void syncVisibility(Module goon) {
        // Syncing waits until Xaero's client side is loaded. After one failure it is never
        // retried.
        if (failed || HudMod.INSTANCE == null || !HudMod.INSTANCE.isLoadedClient()) return;
        try {
            // Resolved once. If a method isn't found its field stays null, and the invoke below
            // throws, which is caught and disables syncing.
            if (config == null) {
                Object configs = HudMod.class.getMethod("getHudConfigs").invoke(HudMod.INSTANCE);
                config = configs.getClass().getMethod("getClientConfigManager").invoke(configs);
                for (Method method : BuiltInHudModules.MINIMAP.getClass().getMethods()) {
                    if (method.getName().equals("isActive")) activeGetter = method;
                    if (method.getName().equals("setActive")) activeSetter = method;
                }
            }
            boolean nativeOn = (boolean) activeGetter.invoke(BuiltInHudModules.MINIMAP, config);
            // On the first sync lastNative is null, so Goon's saved state always wins. Example:
            // native on, Goon off at startup means the native map is switched off.
            if (lastNative != null && nativeOn != lastNative) {
                // Changed natively: adopt it and persist Goon's side.
                goon.loadEnabled(nativeOn);
                ConfigManager.markDirty();
            } else if (nativeOn != goon.isEnabled()) {
                // Changed in Goon: push it to the native module.
                activeSetter.invoke(BuiltInHudModules.MINIMAP, config, goon.isEnabled());
                // Read back so lastNative records what the native module actually holds.
                nativeOn = (boolean) activeGetter.invoke(BuiltInHudModules.MINIMAP, config);
            }
            // Updated after both branches, so the next sync only sees later changes.
            lastNative = nativeOn;
        } catch (ReflectiveOperationException | RuntimeException e) {
            failed = true;
            Goon.LOGGER.error("Couldn't synchronize Xaero minimap visibility", e);
        }
    }

    private static MinimapSession session() {
        return (MinimapSession) BuiltInHudModules.MINIMAP.getCurrentSession();
    }

    public static int size(Minecraft mc) {
        // Without a world the size is estimated from Goon's own map scale.
        if (mc.player == null || mc.level == null) return Math.round(80.0F * MinimapHud.mapScale());
        MinimapSession session = session();
        if (session == null) return 80;
        // Refreshes the session before its width is read. visible does the same.
        session.prePotentialRender();
        return session.getWidth(mc.getWindow().getGuiScale());
    }

    /** Whether there's a map to draw at all this frame, refreshed like {@link #size}. */
    public static boolean visible(Minecraft mc) {
        MinimapSession session;
        if (mc.player == null || mc.level == null || (session = session()) == null) return false;
        session.prePotentialRender();
        if (!session.isActive()) return false;
        if (session.getHideMinimapUnderF3() && mc.getDebugOverlay().showDebugScreen()) return false;
        // The chat screen doesn't hide the map.
        if (session.getHideMinimapUnderScreen()
                && mc.gui.screen() != null
                && !(mc.gui.screen() instanceof ChatScreen)) return false;
        // Hidden when the server disabled the minimap or the player has a no-minimap effect.
        return !session.getProcessor().getNoMinimapMessageReceived()
                && !Misc.hasEffect(mc.player, Effects.NO_MINIMAP)
                && !Misc.hasEffect(mc.player, Effects.NO_MINIMAP_HARMFUL);
    }

    /** Switches the native minimap between its normal and enlarged mode. */
    public static void enlarged(boolean enlarged) {
        if (session() != null) session().getProcessor().setEnlargedMap(enlarged);
    }

    /**
     * Where Xaero actually drew the map, in its normal or enlarged mode.
     */
    public static ScreenRectangle drawnBounds() {
        // Requires a current session, unlike the other accessors here.
        MinimapSession session = session();
        MinimapPipRenderState state = session.getProcessor().isEnlargedMap()
                ? session.getProcessor().getEnlargedRenderState()
                : session.getProcessor().getRenderState();
        return state.bounds();
    }

    public static void render(GuiGraphicsExtractor g, Minecraft mc, int x, int y, int size) {
        if (mc.player == null || mc.level == null) return;
        MinimapSession session = session();
        if (session == null || !session.isActive()) return;
        // The context spans the whole GUI, then its box is narrowed to the caller's square.
        ModuleRenderContext context = new ModuleRenderContext(
                g.guiWidth(), g.guiHeight(), mc.getWindow().getGuiScale());
        context.x = x;
        context.y = y;
        context.w = size;
        context.h = size;
        BuiltInHudModules.MINIMAP.getRenderer().render(
                session, context, g, mc.getDeltaTracker().getGameTimeDeltaPartialTick(false));
    }

    public static Screen settings(Screen parent) {
        Screen screen = BuiltInHudModules.MINIMAP.getConfigScreenFactory().apply(parent);
        // Return to the given parent screen when the settings are closed.
        try {
            // Sets a public field named escape on the screen. On failure the screen is returned as
            // the factory built it.
            screen.getClass().getField("escape").set(screen, parent);
        } catch (ReflectiveOperationException e) {
            Goon.LOGGER.warn("Couldn't set the minimap settings return screen", e);
        }
        return screen;
    }
}
