/*
 * Keeps the client's single static registry of modules. init builds every built-in module, and
 * register files each one into a master list and, when it is also a HUD module, into a second
 * list. Both lists are exposed only through read-only views, while byCategory filters the master
 * list into a fresh copy. Once per client tick, tick runs a fixed series of static sync hooks and
 * then calls onTick on each enabled module in registration order. Only init adds modules, so
 * before it runs all, hudModules and byCategory return empty lists and tick does nothing beyond
 * the sync hooks.
 */
package dev.zalvidor.client.module;

import dev.zalvidor.Goon;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.modules.combat.ArmorHud;
import dev.zalvidor.client.modules.combat.AttackIndicator;
import dev.zalvidor.client.modules.combat.BossPrep;
import dev.zalvidor.client.modules.combat.CooldownsHud;
import dev.zalvidor.client.modules.combat.DangerMeter;
import dev.zalvidor.client.modules.combat.HitDistance;
import dev.zalvidor.client.modules.combat.ItemCounter;
import dev.zalvidor.client.modules.combat.NutritionHud;
import dev.zalvidor.client.modules.combat.PotionHud;
import dev.zalvidor.client.modules.combat.ProjectileGuide;
import dev.zalvidor.client.modules.combat.ShieldStatus;
import dev.zalvidor.client.modules.combat.TargetHud;
import dev.zalvidor.client.modules.combat.WorldCombat;
import dev.zalvidor.client.modules.hud.ActiveModulesHud;
import dev.zalvidor.client.modules.hud.CompassHud;
import dev.zalvidor.client.modules.hud.CoordinatesHud;
import dev.zalvidor.client.modules.hud.FeedbackHud;
import dev.zalvidor.client.modules.hud.FrameGraph;
import dev.zalvidor.client.modules.hud.HardwareUsage;
import dev.zalvidor.client.modules.hud.InputHuds;
import dev.zalvidor.client.modules.hud.MinimapHud;
import dev.zalvidor.client.modules.hud.SimpleHuds;
import dev.zalvidor.client.modules.inventory.ContainerMemory;
import dev.zalvidor.client.modules.inventory.ContainerPreview;
import dev.zalvidor.client.modules.inventory.ExpeditionPlanner;
import dev.zalvidor.client.modules.inventory.InventoryHud;
import dev.zalvidor.client.modules.inventory.ItemDetails;
import dev.zalvidor.client.modules.inventory.ItemGuard;
import dev.zalvidor.client.modules.inventory.LootTrackerHud;
import dev.zalvidor.client.modules.inventory.PickupNotifier;
import dev.zalvidor.client.modules.inventory.SupplyWatch;
import dev.zalvidor.client.modules.inventory.ToolInfoHud;
import dev.zalvidor.client.modules.inventory.ToolSaver;
import dev.zalvidor.client.modules.utility.AfkTimer;
import dev.zalvidor.client.modules.utility.ChatWorkspace;
import dev.zalvidor.client.modules.utility.CompanionModules;
import dev.zalvidor.client.modules.utility.DiscordRpc;
import dev.zalvidor.client.modules.utility.Interface;
import dev.zalvidor.client.modules.utility.QuickWheel;
import dev.zalvidor.client.modules.utility.Schematics;
import dev.zalvidor.client.modules.utility.ServerWatch;
import dev.zalvidor.client.modules.utility.SessionStopwatch;
import dev.zalvidor.client.modules.utility.SessionTimers;
import dev.zalvidor.client.modules.utility.SoundControl;
import dev.zalvidor.client.modules.utility.SoundInspector;
import dev.zalvidor.client.modules.utility.TotemAlerts;
import dev.zalvidor.client.modules.utility.UtilityModules;
import dev.zalvidor.client.modules.visual.CameraComfort;
import dev.zalvidor.client.modules.visual.CustomCrosshair;
import dev.zalvidor.client.modules.visual.Freelook;
import dev.zalvidor.client.modules.visual.Fullbright;
import dev.zalvidor.client.modules.visual.Hitboxes;
import dev.zalvidor.client.modules.visual.ItemPhysics;
import dev.zalvidor.client.modules.visual.PlayerTags;
import dev.zalvidor.client.modules.visual.Shaders;
import dev.zalvidor.client.modules.visual.TimeChanger;
import dev.zalvidor.client.modules.visual.ViewModel;
import dev.zalvidor.client.modules.visual.WeatherChanger;
import dev.zalvidor.client.modules.visual.Zoom;
import dev.zalvidor.client.modules.world.AdventureLogModule;
import dev.zalvidor.client.modules.world.AdventureTools;
import dev.zalvidor.client.modules.world.BlockFocus;
import dev.zalvidor.client.modules.world.BlockInfo;
import dev.zalvidor.client.modules.world.Breadcrumbs;
import dev.zalvidor.client.modules.world.DeathTracker;
import dev.zalvidor.client.modules.world.Overlays;
import dev.zalvidor.client.modules.world.RecoveryHud;
import dev.zalvidor.client.modules.world.WorldHuds;
import dev.zalvidor.client.tools.ChatArchive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;

/** Central registry. */
public final class ModuleManager {

    /**
     * Master list in registration order; this order decides the tick order and the order callers
     * see from all().
     */
    private static final List<Module> MODULES = new ArrayList<>();
    /**
     * Holds only the registered modules that are HudModule instances, in the same relative order
     * in which they were registered.
     */
    private static final List<HudModule> HUD_MODULES = new ArrayList<>();

    /**
     * Read-only wrappers over the live lists, created once, so all() and hudModules() return the
     * same object each time and show modules added later; writes through them throw
     * UnsupportedOperationException.
     */
    private static final List<Module> MODULE_VIEW = Collections.unmodifiableList(MODULES);
    private static final List<HudModule> HUD_VIEW = Collections.unmodifiableList(HUD_MODULES);

    /**
     * The private constructor means the class is used only through its static members.
     */
    private ModuleManager() {}

    /** Instantiates and registers all built-in modules. */
    public static void init() {
        // The minimap is registered only when it is available.
        if (MinimapHud.available()) {
            // Registered ahead of the bulk call, so when present the minimap is the first entry in
            // both lists; when unavailable, it is left out of all(), hudModules() and ticking
            // entirely.
            register(new MinimapHud());
        }
        // Arguments are registered left to right, so this listing is the registration order. init
        // has no guard against repeat calls, and calling it twice would append every module again,
        // so each would tick twice.
        register(
                new CoordinatesHud(),
                new InputHuds.Keystrokes(),
                new InputHuds.Cps(),
                new CompassHud(),
                new SimpleHuds.WorldTime(),
                new FeedbackHud(),
                new ActiveModulesHud(),
                new SimpleHuds.Fps(),
                new FrameGraph(),
                new HardwareUsage(),
                new SimpleHuds.Ping(),
                new SimpleHuds.Memory(),
                new SimpleHuds.Clock(),
                new SimpleHuds.Speed(),
                new WorldHuds.LightLevel(),
                new AdventureTools.FlightHud(),
                new AdventureTools.InventoryPressure(),
                new AdventureTools.BuildAssistant(),
                new BlockInfo(),
                new BlockFocus(),
                new Breadcrumbs(),
                new WorldHuds.NearbyEntities(),
                new WorldHuds.Mining(),
                new WorldHuds.WaypointList(),
                new DeathTracker(),
                new RecoveryHud(),
                new AdventureLogModule(),
                new Overlays.SpawnOverlay(),
                new Overlays.ChunkBorders(),
                new Overlays.SpawnRange(),
                new ArmorHud(),
                new PotionHud(),
                new TargetHud(),
                new DangerMeter(),
                new ItemCounter(),
                new AttackIndicator(),
                new ProjectileGuide(),
                new ShieldStatus(),
                new CooldownsHud(),
                new BossPrep(),
                new HitDistance(),
                new NutritionHud(),
                new WorldCombat.HealthBars(),
                new WorldCombat.DamageNumbers(),
                new PickupNotifier(),
                new ContainerPreview(),
                new ContainerMemory(),
                new ExpeditionPlanner(),
                new SupplyWatch(),
                new LootTrackerHud(),
                new InventoryHud(),
                new ToolInfoHud(),
                new ItemDetails(),
                new ItemGuard(),
                new ToolSaver(),
                new Zoom(),
                new Freelook(),
                new Fullbright(),
                new CustomCrosshair(),
                new ItemPhysics(),
                new TimeChanger(),
                new Hitboxes(),
                new PlayerTags(),
                new CameraComfort(),
                new ViewModel(),
                new WeatherChanger(),
                new Shaders(),
                new UtilityModules.ToggleSprint(),
                new UtilityModules.ToggleSneak(),
                new UtilityModules.ChatTimestamps(),
                new UtilityModules.BetterChat(),
                new UtilityModules.SessionStatsHud(),
                new Schematics(),
                new DiscordRpc(),
                new TotemAlerts(),
                new ServerWatch(),
                new AfkTimer(),
                new SoundControl(),
                new SoundInspector(),
                new ChatWorkspace(),
                new CompanionModules.ProjectBoard(),
                new CompanionModules.CosmeticLoadouts(),
                new QuickWheel(),
                new SessionTimers(),
                new SessionStopwatch(),
                new Interface()
        );
        // The logged count includes the minimap when it was registered, so it differs by one
        // depending on MinimapHud.available().
        Goon.LOGGER.info("Registered {} modules", MODULES.size());
    }

    /**
     * Appends each module to MODULES, and also to HUD_MODULES when it is a HudModule, so a HUD
     * module appears in both lists; duplicates are not filtered out.
     */
    private static void register(Module... modules) {
        for (Module module : modules) {
            MODULES.add(module);
            if (module instanceof HudModule hud) {
                HUD_MODULES.add(hud);
            }
        }
    }

    /** Every registered module. */
    public static List<Module> all() {
        return MODULE_VIEW;
    }

    /**
     * Returns every registered HUD module as a read-only live view, in registration order.
     */
    public static List<HudModule> hudModules() {
        return HUD_VIEW;
    }

    /** Modules belonging to a single category. */
    public static List<Module> byCategory(Category category) {
        // Builds a new mutable list on each call by scanning MODULES in order; changes to it leave
        // the registry untouched, and a category with no modules yields an empty list.
        List<Module> result = new ArrayList<>();
        for (Module module : MODULES) {
            // Compares with ==, so the match is by identity of the category value.
            if (module.category() == category) {
                result.add(module);
            }
        }
        return result;
    }

    /**
     * Invoked once per client tick: syncs shared module state, then ticks every enabled module.
     */
    public static void tick(Minecraft mc) {
        // These sync hooks run every tick before any module ticks and whether or not their modules
        // are enabled, so whatever state they refresh is already updated when the module loop
        // below runs.
        SoundControl.sync(mc);
        SoundInspector.sync(mc);
        AdventureTools.sync(mc);
        ChatArchive.sync(mc);
        QuickWheel.sync(mc);
        SessionTimers.sync(mc);
        SessionStopwatch.sync(mc);
        SupplyWatch.sync(mc);
        MinimapHud.syncVisibility();
        Schematics.sync();
        Shaders.sync();
        DiscordRpc.sync(mc);
        // Walks MODULES in registration order and skips disabled modules, so a module's onTick
        // runs only while isEnabled() is true at this point in the tick.
        for (Module module : MODULES) {
            if (module.isEnabled()) {
                module.onTick(mc);
            }
        }
    }
}
