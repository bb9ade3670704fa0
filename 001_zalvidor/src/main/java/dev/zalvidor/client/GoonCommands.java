/*
 * Registers the client-side command trees through Fabric's client command callback: /zalvidor,
 * whose bare form and most literal subcommands open a screen, plus coordinate, portal and
 * loot-tracker actions, and /wp for adding, removing, copying, listing and clearing waypoints.
 * Screens are not set directly here; each is handed to ZalviDor.openNextTick and shown at the end
 * of the next client tick. Handlers return 1 on success and 0 when nothing was done, /wp list
 * returns its waypoint count, and the location subcommands pass on whatever LocationTools returns.
 * Chat feedback goes through GoonChat, and waypoint state lives in WaypointManager.
 */
package dev.zalvidor.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import dev.zalvidor.client.gui.AdventureLogScreen;
import dev.zalvidor.client.gui.ChatWorkspaceScreen;
import dev.zalvidor.client.gui.ClickGuiScreen;
import dev.zalvidor.client.gui.ContainerBookmarksScreen;
import dev.zalvidor.client.gui.ExpeditionScreen;
import dev.zalvidor.client.gui.FarmReportScreen;
import dev.zalvidor.client.gui.HudExchangeScreen;
import dev.zalvidor.client.gui.LoadoutScreen;
import dev.zalvidor.client.gui.MeasurementScreen;
import dev.zalvidor.client.gui.PerformanceNotebookScreen;
import dev.zalvidor.client.gui.ProfileScreen;
import dev.zalvidor.client.gui.ProjectScreen;
import dev.zalvidor.client.gui.QuickWheelScreen;
import dev.zalvidor.client.gui.RecoveryScreen;
import dev.zalvidor.client.gui.ShortcutScreen;
import dev.zalvidor.client.gui.SoundInspectorScreen;
import dev.zalvidor.client.gui.StopwatchScreen;
import dev.zalvidor.client.gui.TimerScreen;
import dev.zalvidor.client.modules.world.WorldHuds;
import dev.zalvidor.client.tracker.FarmReports;
import dev.zalvidor.client.tracker.LootTracker;
import dev.zalvidor.client.utility.LocationTools;
import dev.zalvidor.client.waypoint.Waypoint;
import dev.zalvidor.client.waypoint.WaypointManager;

import java.util.Comparator;
import java.util.List;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.player.LocalPlayer;

/**
 * Client-side commands: /zalvidor with its subcommands, and /wp for waypoints.
 */
public final class GoonCommands {
    private GoonCommands() {
    }

    /**
     * Must be called during client init so the callback is in place before commands are
     * dispatched; the registry access the callback supplies is ignored because no argument here
     * needs registry data.
     */
    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                registerAll(dispatcher));
    }

    /**
     * Builds both roots on the given dispatcher; each nested then() adds a child node, so
     * /zalvidor loot report is the literal report under loot under zalvidor.
     */
    private static void registerAll(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        dispatcher.register(ClientCommands.literal("zalvidor")
                .executes(ctx -> {
                    // Opening is deferred: the screen is only stored here and ZalviDor's tick sets
                    // it after this command has returned, instead of replacing the current screen
                    // while the command is still being dispatched.
                    ZalviDor.openNextTick(new ClickGuiScreen(null));
                    return 1;
                })
                .then(ClientCommands.literal("log")
                        .executes(ctx -> {
                            ZalviDor.openNextTick(new AdventureLogScreen(null));
                            return 1;
                        }))
                .then(ClientCommands.literal("recovery")
                        .executes(ctx -> {
                            ZalviDor.openNextTick(new RecoveryScreen(null));
                            return 1;
                        }))
                .then(ClientCommands.literal("chat")
                        .executes(ctx -> {
                            ZalviDor.openNextTick(new ChatWorkspaceScreen(null));
                            return 1;
                        }))
                .then(ClientCommands.literal("projects")
                        .executes(ctx -> {
                            ZalviDor.openNextTick(new ProjectScreen(null));
                            return 1;
                        }))
                .then(ClientCommands.literal("loadouts")
                        .executes(ctx -> {
                            ZalviDor.openNextTick(new LoadoutScreen(null));
                            return 1;
                        }))
                .then(ClientCommands.literal("wheel")
                        .executes(ctx -> {
                            ZalviDor.openNextTick(new QuickWheelScreen(null, -1));
                            return 1;
                        }))
                .then(ClientCommands.literal("measurements")
                        .executes(ctx -> {
                            ZalviDor.openNextTick(new MeasurementScreen(null));
                            return 1;
                        }))
                .then(ClientCommands.literal("shortcuts")
                        .executes(ctx -> {
                            ZalviDor.openNextTick(new ShortcutScreen(null));
                            return 1;
                        }))
                .then(ClientCommands.literal("notebook")
                        .executes(ctx -> {
                            ZalviDor.openNextTick(new PerformanceNotebookScreen(null));
                            return 1;
                        }))
                .then(ClientCommands.literal("containers")
                        .executes(ctx -> {
                            ZalviDor.openNextTick(new ContainerBookmarksScreen(null));
                            return 1;
                        }))
                .then(ClientCommands.literal("expedition")
                        .executes(ctx -> {
                            ZalviDor.openNextTick(new ExpeditionScreen(null));
                            return 1;
                        }))
                .then(ClientCommands.literal("sounds")
                        .executes(ctx -> {
                            ZalviDor.openNextTick(new SoundInspectorScreen(null));
                            return 1;
                        }))
                .then(ClientCommands.literal("stopwatch")
                        .executes(ctx -> {
                            ZalviDor.openNextTick(new StopwatchScreen(null));
                            return 1;
                        }))
                .then(ClientCommands.literal("timers")
                        .executes(ctx -> {
                            ZalviDor.openNextTick(new TimerScreen(null));
                            return 1;
                        }))
                .then(ClientCommands.literal("hudshare")
                        .executes(ctx -> {
                            ZalviDor.openNextTick(new HudExchangeScreen(null));
                            return 1;
                        }))
                .then(ClientCommands.literal("configs")
                        .executes(ctx -> {
                            ZalviDor.openNextTick(new ProfileScreen(null));
                            return 1;
                        }))
                .then(ClientCommands.literal("coords")
                        .executes(ctx -> LocationTools.coordinates(ctx.getSource().getPlayer(), false))
                        .then(ClientCommands.literal("copy")
                                .executes(ctx -> LocationTools.coordinates(ctx.getSource().getPlayer(), true))))
                .then(ClientCommands.literal("portal")
                        .executes(ctx -> LocationTools.portal(ctx.getSource().getPlayer(), false))
                        .then(ClientCommands.literal("copy")
                                .executes(ctx -> LocationTools.portal(ctx.getSource().getPlayer(), true))))
                .then(ClientCommands.literal("loot")
                        .then(ClientCommands.literal("report")
                                .executes(ctx -> {
                                    ZalviDor.openNextTick(new FarmReportScreen(null));
                                    return 1;
                                }))
                        .then(ClientCommands.literal("export")
                                .executes(ctx -> {
                                    // FarmReports.snapshot captures the current session and export
                                    // writes it out; any exception, including I/O failures, is
                                    // reported in chat and yields 0 instead of propagating into
                                    // the dispatcher.
                                    try {
                                        FarmReports.Export result = FarmReports.export(FarmReports.snapshot());
                                        // Only the csv() part of the export result is named in the
                                        // message.
                                        GoonChat.info("Saved reports: " + result.csv());
                                        return 1;
                                    } catch (Exception e) {
                                        GoonChat.error("Couldn't export the session. Check the game folder is writable.");
                                        return 0;
                                    }
                                }))
                        .then(ClientCommands.literal("reset")
                                .executes(ctx -> {
                                    // Clears loot totals without leaving the server; joining a
                                    // server also calls this same reset.
                                    LootTracker.reset();
                                    GoonChat.info("Loot tracker reset");
                                    return 1;
                                }))));

        // /wp add takes a single-word name (Brigadier word(): letters, digits and _ - . +),
        // optionally followed by three integer coordinates; without them the player's block
        // position is used.
        dispatcher.register(ClientCommands.literal("wp")
                .then(ClientCommands.literal("add")
                        .then(ClientCommands.argument("name", StringArgumentType.word())
                                .executes(ctx -> {
                                    // blockPosition floors the player's position, so standing at x
                                    // = -3.4 stores -4, not -3.
                                    var p = ctx.getSource().getPlayer().blockPosition();
                                    return add(ctx, p.getX(), p.getY(), p.getZ());
                                })
                                .then(ClientCommands.argument("x", IntegerArgumentType.integer())
                                        .then(ClientCommands.argument("y", IntegerArgumentType.integer())
                                                .then(ClientCommands.argument("z", IntegerArgumentType.integer())
                                                        .executes(ctx -> add(ctx,
                                                                IntegerArgumentType.getInteger(ctx, "x"),
                                                                IntegerArgumentType.getInteger(ctx, "y"),
                                                                IntegerArgumentType.getInteger(ctx, "z"))))))))
                .then(ClientCommands.literal("remove")
                        .then(ClientCommands.argument("name", StringArgumentType.word())
                                .suggests((ctx, b) -> {
                                    // Offers the names of all waypoints from
                                    // WaypointManager.all(), gathered again on each request so
                                    // added or removed waypoints show up at once.
                                    WaypointManager.all().forEach(w -> b.suggest(w.name()));
                                    return b.buildFuture();
                                })
                                .executes(ctx -> {
                                    // The name here is a single word; WaypointManager.remove
                                    // reports whether anything matched, and a miss gives an error
                                    // and result 0.
                                    String name = StringArgumentType.getString(ctx, "name");
                                    if (WaypointManager.remove(name)) {
                                        GoonChat.info("Removed waypoint '" + name + "'");
                                        return 1;
                                    }
                                    GoonChat.error("No waypoint called '" + name + "'");
                                    return 0;
                                })))
                .then(ClientCommands.literal("copy")
                        .then(ClientCommands.argument("name", StringArgumentType.greedyString())
                                .suggests((ctx, b) -> {
                                    // copy reads its name with greedyString, so the name is the
                                    // whole rest of the line, spaces included;
                                    // LocationTools.waypoint does the lookup and its return value
                                    // is the command result.
                                    WaypointManager.all().forEach(w -> b.suggest(w.name()));
                                    return b.buildFuture();
                                })
                                .executes(ctx -> LocationTools.waypoint(
                                        StringArgumentType.getString(ctx, "name")))))
                .then(ClientCommands.literal("list")
                        .executes(ctx -> list(ctx.getSource())))
                .then(ClientCommands.literal("clear-deaths")
                        .executes(ctx -> {
                            // clearDeaths returns how many waypoints it removed, which goes
                            // straight into the message; the command reports success even when
                            // that number is 0.
                            GoonChat.info("Removed " + WaypointManager.clearDeaths() + " death waypoints");
                            return 1;
                        })));
    }

    /**
     * Shared by both add forms; the name is read from the context because both paths pass through
     * the name argument node.
     */
    private static int add(CommandContext<FabricClientCommandSource> ctx, int x, int y, int z) {
        String name = StringArgumentType.getString(ctx, "name");
        // Stores the dimension as its identifier string, such as minecraft:overworld, which list
        // later turns into a display name through WorldHuds.dimensionName.
        String dim = ctx.getSource().getPlayer().level().dimension().identifier().toString();
        // Each waypoint gets the next colour from WaypointManager and the current wall-clock time
        // in milliseconds; how a repeated name is handled is left to WaypointManager.add.
        WaypointManager.add(new Waypoint(name, x, y, z, dim, WaypointManager.nextColor(), false, System.currentTimeMillis()));
        GoonChat.info("Added waypoint '" + name + "' at " + x + " " + y + " " + z);
        return 1;
    }

    private static int list(FabricClientCommandSource source) {
        List<Waypoint> waypoints = WaypointManager.all();
        // An empty list only prints a hint and returns 0, so no header is printed and the player
        // is never looked up.
        if (waypoints.isEmpty()) {
            GoonChat.info("No waypoints yet. Add one with /wp add <name>");
            return 0;
        }
        // Distances are measured from the player's exact position, not the block position, at the
        // moment the command runs.
        LocalPlayer p = source.getPlayer();
        GoonChat.info(waypoints.size() + " waypoints:");
        // Nearest first: the stream sorts by distanceTo without changing WaypointManager's list,
        // and the same distance is computed again for display and truncated by the int cast, so
        // 12.9 shows as 12m.
        waypoints.stream()
                .sorted(Comparator.comparingDouble(w ->
                        w.distanceTo(p.getX(), p.getY(), p.getZ())))
                .forEach(w -> GoonChat.info(" " + w.name() + ": " + w.x() + " " + w.y() + " " + w.z()
                        + " (" + WorldHuds.dimensionName(w.dimension()) + ", "
                        + (int) w.distanceTo(p.getX(), p.getY(), p.getZ()) + "m)"));
        // The result count is the number of waypoints listed.
        return waypoints.size();
    }
}
