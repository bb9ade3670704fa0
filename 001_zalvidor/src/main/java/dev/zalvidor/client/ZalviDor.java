/*
 * Fabric client entry point that wires every subsystem into the game: onInitializeClient
 * initialises managers, config, keys, commands and renderers in a fixed order, then registers
 * lifecycle, tick, connection and interaction callbacks that forward events to the trackers and
 * modules. Connection callbacks bracket a server session: a join resets per-session counters
 * before each store's onJoin, and a disconnect or client stop calls onLeave hooks, with the stop
 * path also saving config. The one piece of shared state, pendingScreen, is written by
 * openNextTick (the commands use it) and consumed at the following end of tick, before the
 * per-tick updates run.
 */
package dev.zalvidor.client;

import dev.zalvidor.Goon;
import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.config.ServerProfiles;
import dev.zalvidor.client.cosmetics.Cosmetics;
import dev.zalvidor.client.dev.DevAudioChecks;
import dev.zalvidor.client.dev.DevComfortChecks;
import dev.zalvidor.client.dev.DevCompanionChecks;
import dev.zalvidor.client.dev.DevComparisonChecks;
import dev.zalvidor.client.dev.DevExpeditionChecks;
import dev.zalvidor.client.dev.DevFilmCapture;
import dev.zalvidor.client.dev.DevHudShareChecks;
import dev.zalvidor.client.dev.DevInspectorChecks;
import dev.zalvidor.client.dev.DevMemoryChecks;
import dev.zalvidor.client.dev.DevMenuPreview;
import dev.zalvidor.client.dev.DevNotebookChecks;
import dev.zalvidor.client.dev.DevProjectToolsChecks;
import dev.zalvidor.client.dev.DevShortcutChecks;
import dev.zalvidor.client.dev.DevSnapshots;
import dev.zalvidor.client.dev.DevSocialToolsChecks;
import dev.zalvidor.client.dev.DevStopwatchChecks;
import dev.zalvidor.client.dev.DevSupplyChecks;
import dev.zalvidor.client.dev.DevTimerChecks;
import dev.zalvidor.client.dev.DevToolsChecks;
import dev.zalvidor.client.dev.DevTripChecks;
import dev.zalvidor.client.dev.DevUiPreview;
import dev.zalvidor.client.dev.DevUpdateChecks;
import dev.zalvidor.client.dev.DevWheelChoicesChecks;
import dev.zalvidor.client.hud.HudRenderer;
import dev.zalvidor.client.input.ModuleBindings;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.modules.combat.HitDistance;
import dev.zalvidor.client.modules.hud.FeedbackHud;
import dev.zalvidor.client.modules.inventory.ContainerPreview;
import dev.zalvidor.client.modules.inventory.ContainerPreviewComponent;
import dev.zalvidor.client.modules.inventory.ItemDetails;
import dev.zalvidor.client.modules.utility.ServerWatch;
import dev.zalvidor.client.modules.utility.TotemAlerts;
import dev.zalvidor.client.modules.visual.CustomCrosshair;
import dev.zalvidor.client.render.WorldRender;
import dev.zalvidor.client.social.DiscordPresence;
import dev.zalvidor.client.tracker.AdventureLog;
import dev.zalvidor.client.tracker.ClickHistory;
import dev.zalvidor.client.tracker.ContainerBookmarks;
import dev.zalvidor.client.tracker.FarmReports;
import dev.zalvidor.client.tracker.LootTracker;
import dev.zalvidor.client.tracker.SessionStats;
import dev.zalvidor.client.waypoint.WaypointManager;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.ClientTooltipComponentCallback;
import net.fabricmc.fabric.api.event.client.player.ClientPlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;

public class ZalviDor implements ClientModInitializer {
    /** Screen to open on the next client tick. */
    private static Screen pendingScreen;

    @Override
    public void onInitializeClient() {
        ModuleManager.init();
        ConfigManager.load();
        ServerProfiles.init();
        Cosmetics.init();
        DiscordPresence.init();
        GoonKeys.init();
        ModuleBindings.load();
        GoonCommands.register();
        HudRenderer.register();
        WorldRender.register();
        CustomCrosshair.register();
        ItemDetails.register();

        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            // In a development environment the game starts muted unless -Dzalvidor.sound=true is set.
            if (FabricLoader.getInstance().isDevelopmentEnvironment()
                    && !Boolean.getBoolean("zalvidor.sound")) {
                // Sets the master volume option to 0.0; Boolean.getBoolean is true only when the
                // property equals "true", ignoring case, so any other value, or none, leaves the
                // game muted.
                client.options.getSoundSourceOptionInstance(SoundSource.MASTER).set(0.0);
            }
        });

        // Runs at the end of every client tick, including when no world is loaded, so each method
        // tick calls has to cope with a missing player or level.
        ClientTickEvents.END_CLIENT_TICK.register(ZalviDor::tick);
        // On shutdown, FarmReports, ContainerBookmarks and ServerProfiles get their leave hooks
        // before ConfigManager.save, and Cosmetics and DiscordPresence are stopped last.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            FarmReports.onLeave();
            ContainerBookmarks.onLeave();
            ServerProfiles.onLeave();
            ConfigManager.save();
            Cosmetics.stop();
            DiscordPresence.stop();
        });
        // Per-session counters are reset first, then each store's onJoin receives the client for
        // the new server.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            SessionStats.reset();
            TotemAlerts.reset();
            ServerWatch.reset();
            LootTracker.reset();
            FarmReports.onJoin(client);
            WaypointManager.onJoin(client);
            ServerProfiles.onJoin(client);
            AdventureLog.onJoin(client);
            ContainerBookmarks.onJoin(client);
        });
        // Clears transient combat and feedback state and runs the leave hooks; unlike the
        // client-stop path, this does not save config.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            Cosmetics.disconnect();
            TotemAlerts.reset();
            ServerWatch.reset();
            ClickHistory.clear();
            HitDistance.clear();
            FeedbackHud.clear();
            FarmReports.onLeave();
            AdventureLog.onLeave();
            ContainerBookmarks.onLeave();
            WaypointManager.onLeave();
            ServerProfiles.onLeave();
        });

        // Only the local player's block uses on the client side reach ContainerBookmarks, together
        // with the block hit result; returning PASS leaves the interaction and any later callbacks
        // unaffected.
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            if (level.isClientSide() && player == Minecraft.getInstance().player) {
                ContainerBookmarks.used(Minecraft.getInstance(), hit);
            }
            return InteractionResult.PASS;
        });
        ClientPlayerBlockBreakEvents.AFTER.register((level, player, pos, state) ->
                SessionStats.onBlockBroken(state));
        // Unlike the block-use hook, this does not check that the attacker is the local player,
        // only that the level is client-side.
        AttackEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
            if (level.isClientSide()) {
                SessionStats.onAttack(entity);
                HitDistance.attacked(entity, hit);
            }
            return InteractionResult.PASS;
        });
        // Turns ContainerPreview.Tooltip data into its renderer; returning null for any other data
        // leaves it to other handlers or the default tooltip.
        ClientTooltipComponentCallback.EVENT.register(data -> data
                instanceof ContainerPreview.Tooltip tooltip
                ? new ContainerPreviewComponent(tooltip)
                : null);

        // The Dev* hooks are initialised last, after all gameplay callbacks are registered.
        DevCompanionChecks.init();
        DevExpeditionChecks.init();
        DevNotebookChecks.init();
        DevMemoryChecks.init();
        DevAudioChecks.init();
        DevShortcutChecks.init();
        DevComfortChecks.init();
        DevSupplyChecks.init();
        DevComparisonChecks.init();
        DevTripChecks.init();
        DevToolsChecks.init();
        DevHudShareChecks.init();
        DevWheelChoicesChecks.init();
        DevTimerChecks.init();
        DevInspectorChecks.init();
        DevStopwatchChecks.init();
        DevSocialToolsChecks.init();
        DevProjectToolsChecks.init();
        DevUpdateChecks.init();
        DevSnapshots.init();
        DevFilmCapture.init();
        DevUiPreview.init();
        DevMenuPreview.init();

        Goon.LOGGER.info("Goon Client loaded");
    }

    /**
     * The screen does not appear during this call, only when tick next runs, so a command can
     * request it while its chat screen is still open.
     */
    public static void openNextTick(Screen screen) {
        pendingScreen = screen;
    }

    /**
     * The pending screen is shown before the per-tick updates and cleared after setScreen, so it
     * is not opened again on later ticks.
     */
    private static void tick(Minecraft mc) {
        if (pendingScreen != null) {
            mc.gui.setScreen(pendingScreen);
            pendingScreen = null;
        }
        Cosmetics.tick(mc);
        GoonKeys.tick(mc);
        ModuleManager.tick(mc);
        SessionStats.tick(mc);
        ContainerBookmarks.tick(mc);
        ConfigManager.tick();
    }
}
