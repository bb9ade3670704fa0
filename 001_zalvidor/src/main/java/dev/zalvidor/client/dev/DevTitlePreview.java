/*
 * Drives the custom title screen through a fixed keyboard tour on the client tick: it picks
 * themes, opens the menu at GUI scales 2, 3 and 4, and checks that the singleplayer, multiplayer
 * and HUD entries open the right screens and return to the title. When the zalvidor.siteTitleTour
 * property is true, tick instead hands every tick to siteTick, which screenshots the menu once per
 * theme on a nanosecond timer. Both paths share the saved config and GUI scale, which are restored
 * before the client stops. The pending flag, set for each screenshot, freezes both paths until the
 * image has been written.
 */
package dev.zalvidor.client.dev;

import com.google.gson.JsonObject;

import dev.zalvidor.Goon;
import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.gui.GoonTitleScreen;
import dev.zalvidor.client.gui.HudEditorScreen;
import dev.zalvidor.client.gui.Themes;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.module.setting.ModeSetting;
import dev.zalvidor.client.util.MemoryStats;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.SafetyScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.input.KeyEvent;

/** Dev-only end-to-end verification for the custom title menu across GUI scales. */
public final class DevTitlePreview {
    private static int ticks;
    private static int originalScale;
    private static JsonObject original;
    private static volatile boolean pending;
    /**
     * -1 means the site tour has not set up yet; after that it indexes Themes.ALL.
     */
    private static int siteIndex = -1;
    /**
     * System.nanoTime deadline before which siteTick does nothing.
     */
    private static long siteNext;
    /**
     * Whether the current theme has already been screenshotted, so each theme goes through a wait,
     * a capture and then an advance.
     */
    private static boolean siteCaptured;

    private DevTitlePreview() {}

    static void tick(Minecraft client) {
        // Ticks blocked here are not counted, so the case numbers count only ticks that get past
        // this guard.
        if (!client.isGameLoadFinished() || client.gui.overlay() != null || pending) return;
        if (Boolean.getBoolean("zalvidor.siteTitleTour")) {
            siteTick(client);
            return;
        }
        client.getFramerateLimitTracker().onInputReceived();
        ticks++;
        switch (ticks) {
            case 30 -> {
                original = ConfigManager.capture();
                originalScale = client.options.guiScale().get();
                theme("Noir");
                open(client, 2);
            }
            case 55 -> shot(client, "noir-scale2");
            case 60 -> {
                Screen title = client.gui.screen();
                // Moving down once and activating must open the world list, and closing it must
                // bring back this same title instance.
                key(client, 43);
                key(client, 40);
                if (!(client.gui.screen() instanceof SelectWorldScreen))
                    throw new IllegalStateException("Singleplayer action failed");
                client.gui.screen().onClose();
                if (client.gui.screen() != title)
                    throw new IllegalStateException("World list didn't return to Goon title");
            }
            case 65 -> {
                client.gui.setScreen(new GoonTitleScreen());
                // Two steps down reach multiplayer; the warning screen that can come first is
                // accepted too.
                key(client, 43);
                key(client, 43);
                key(client, 40);
                if (!(client.gui.screen() instanceof JoinMultiplayerScreen)
                        && !(client.gui.screen() instanceof SafetyScreen))
                    throw new IllegalStateException("Multiplayer action failed");
                client.gui.screen().onClose();
                if (!(client.gui.screen() instanceof GoonTitleScreen))
                    throw new IllegalStateException("Multiplayer didn't return to Goon title");
                // Step 65 ends by reopening the title at scale 3, which is captured at step 90.
                open(client, 3);
            }
            case 90 -> shot(client, "noir-scale3");
            case 95 -> open(client, 4);
            case 120 -> shot(client, "noir-scale4");
            case 125 -> {
                theme("Sky");
                open(client, 2);
            }
            case 150 -> shot(client, "sky-scale2");
            case 155 -> {
                client.gui.setScreen(new GoonTitleScreen());
                // Five steps down reach the HUD entry, which must open the HUD editor.
                for (int i = 0; i < 5; i++) key(client, 43);
                key(client, 40);
                if (!(client.gui.screen() instanceof HudEditorScreen))
                    throw new IllegalStateException("Title HUD action failed");
            }
            case 175 -> {
                shot(client, "hud-preview");
                client.gui.screen().onClose();
            }
            case 180 -> {
                if (!(client.gui.screen() instanceof GoonTitleScreen))
                    throw new IllegalStateException("HUD preview didn't return to Goon title");
                Goon.LOGGER.info("Dev title: keyboard actions, world/server return, no-world HUD and GUI scales 2/3/4 passed");
                // Restores the config and GUI scale saved at step 30 before the client stops.
                ConfigManager.apply(original, true, false);
                client.options.guiScale().set(originalScale);
                client.resizeGui();
                client.stop();
            }
            default -> {
            }
        }
    }

    /** Captures the title menu at GUI scale 2 for every theme, logging memory use for each capture. */
    private static void siteTick(Minecraft client) {
        client.getFramerateLimitTracker().onInputReceived();
        long now = System.nanoTime();
        // On first entry the config and scale are saved, the interface module's menu background is
        // set, the first theme is opened and the tour waits 700 ms.
        if (siteIndex < 0) {
            original = ConfigManager.capture();
            originalScale = client.options.guiScale().get();
            siteIndex = 0;
            ModuleManager.all().stream().filter(m -> m.id().equals("interface")).findFirst().orElseThrow()
                    .settings().stream().filter(s -> s.id().equals("menu_background")).findFirst()
                    .ifPresent(s -> ((ModeSetting) s).set("Goon"));
            theme(Themes.ALL.get(siteIndex).name());
            open(client, 2);
            siteNext = now + 700_000_000L;
            return;
        }
        if (now < siteNext) return;

        // After the wait, memory is logged and the shot taken; a 100 ms pause, plus the pending
        // wait in tick, comes before the next theme.
        if (!siteCaptured) {
            Goon.LOGGER.info("SITE MENU MEMORY pid={} {}", ProcessHandle.current().pid(), MemoryStats.sample());
            shot(client, "site-" + Themes.ALL.get(siteIndex).name().toLowerCase(Locale.ROOT));
            siteCaptured = true;
            siteNext = now + 100_000_000L;
            return;
        }

        // Once every theme is captured, siteIndex equals the theme count, which is the number
        // logged.
        if (++siteIndex == Themes.ALL.size()) {
            ConfigManager.apply(original, true, false);
            client.options.guiScale().set(originalScale);
            client.resizeGui();
            Goon.LOGGER.info("SITE TITLE TOUR PASSED: all {} current theme menus captured", siteIndex);
            client.stop();
            return;
        }
        theme(Themes.ALL.get(siteIndex).name());
        open(client, 2);
        siteCaptured = false;
        siteNext = now + 700_000_000L;
    }

    private static void open(Minecraft client, int scale) {
        client.options.guiScale().set(scale);
        client.resizeGui();
        client.gui.setScreen(new GoonTitleScreen());
    }

    /** Sends a key to the current screen; 43 moves the title selection down and 40 activates it. */
    private static void key(Minecraft client, int key) {
        client.gui.screen().keyPressed(new KeyEvent(key, 0, 0));
    }

    private static void theme(String name) {
        // Turns the interface module on before setting its theme; if no module has the id
        // interface, nothing changes.
        ModuleManager.all().stream().filter(m -> m.id().equals("interface")).findFirst().ifPresent(m -> {
            m.loadEnabled(true);
            m.settings().stream().filter(s -> s.id().equals("theme")).findFirst()
                    .ifPresent(s -> ((ModeSetting) s).set(name));
        });
    }

    private static void shot(Minecraft client, String name) {
        pending = true;
        Screenshot.grab(client.gameDirectory, "goon-title-0176-" + name + ".png",
                client.gameRenderer.mainRenderTarget(), 1, message -> pending = false);
    }
}
