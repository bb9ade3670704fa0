package dev.zalvidor.client;

import static dev.zalvidor.client.TestGame.call;
import static dev.zalvidor.client.TestGame.join;
import static dev.zalvidor.client.TestGame.mc;
import static dev.zalvidor.client.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zalvidor.client.cosmetics.CapeTextures;
import dev.zalvidor.client.cosmetics.Cosmetics;
import dev.zalvidor.client.gui.render.Backdrop;
import dev.zalvidor.client.hud.ChatFootprint;
import dev.zalvidor.client.hud.HudLayout;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.module.setting.Setting;
import dev.zalvidor.client.modules.inventory.ContainerPreview;
import dev.zalvidor.client.modules.inventory.ItemGuard;
import dev.zalvidor.client.modules.inventory.ToolSaver;
import dev.zalvidor.client.modules.utility.SoundControl;
import dev.zalvidor.client.modules.utility.SoundInspector;
import dev.zalvidor.client.modules.utility.UtilityModules;
import dev.zalvidor.client.modules.visual.Freelook;
import dev.zalvidor.client.modules.visual.Fullbright;
import dev.zalvidor.client.modules.visual.PlayerTags;
import dev.zalvidor.client.modules.visual.WeatherChanger;
import dev.zalvidor.client.modules.visual.Zoom;
import dev.zalvidor.client.tools.ChatArchive;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.client.renderer.state.LightmapRenderState;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

/** The rules the game hooks apply (the mixins and events that call them), through the modules as ModuleManager registers them. */
class HookRulesTest {
	private static Module module(Class<? extends Module> type) {
		return ModuleManager.all().stream().filter(type::isInstance).findFirst().orElseThrow();
	}

	@SuppressWarnings("unchecked")
	private static <T> Setting<T> setting(Module module, String id) {
		return (Setting<T>) module.settings().stream().filter(s -> s.id().equals(id)).findFirst().orElseThrow();
	}

	/** Runs {@code body} on the game thread with {@code modules} switched on, then puts each module and its settings back. */
	private static <T> T with(Supplier<T> body, Module... modules) {
		return call(() -> {
			try {
				for (Module m : modules) m.loadEnabled(true);
				return body.get();
			} finally {
				for (Module m : modules) {
					m.settings().forEach(Setting::reset);
					m.loadEnabled(m.enabledByDefault());
				}
			}
		});
	}

	private static String world(String name, String player, String extra) {
		return "{\"name\": \"" + name + "\", \"floor\": 64" + extra + ", \"player\": {\"pos\": [0.5, 64, 0.5]" + player + "}}";
	}

	@Test
	void toggleSprintSprintsOnlyOnPlainForwardMovementInTheWorld() {
		join(world("Sprint", "", ""));
		Module sprint = module(UtilityModules.ToggleSprint.class);
		with(() -> {
			Input forward = new Input(true, false, false, true, true, false, false);
			assertEquals(new Input(true, false, false, true, true, false, true), UtilityModules.ToggleSprint.adjust(forward), "every other flag kept");
			for (Input kept : List.of(new Input(true, true, false, false, false, false, false), new Input(true, false, false, false, false, true, false),
					new Input(false, false, true, false, false, false, false), new Input(false, true, false, false, false, true, true)))
				assertSame(kept, UtilityModules.ToggleSprint.adjust(kept), kept.toString());
			sprint.loadEnabled(false);
			assertSame(forward, UtilityModules.ToggleSprint.adjust(forward), "off: no sprint");
			return null;
		}, sprint);
	}

	@Test
	void chatMessagesAreStampedStackedAndArchivedAsTheyArrive() {
		join(world("Chat", "", ""));
		Module stamps = module(UtilityModules.ChatTimestamps.class), better = module(UtilityModules.BetterChat.class);
		Module workspace = ModuleManager.all().stream().filter(m -> m.id().equals("chat_workspace")).findFirst().orElseThrow();
		with(() -> {
			Component hello = Component.literal("hello");
			assertTrue(UtilityModules.ChatTimestamps.decorate(hello).getString().matches("\\[\\d\\d:\\d\\d] hello"));
			setting(stamps, "seconds").set(true);
			assertTrue(UtilityModules.ChatTimestamps.decorate(hello).getString().matches("\\[\\d\\d:\\d\\d:\\d\\d] hello"));
			assertEquals(1000, UtilityModules.BetterChat.historySize());
			assertTrue(UtilityModules.BetterChat.stacksRepeats());
			assertEquals("hello (x3)", UtilityModules.BetterChat.withCount(hello, 3).getString());
			assertEquals("hello", hello.getString(), "the arriving message is left as it was");
			setting(better, "long_history").set(false);
			assertEquals(100, UtilityModules.BetterChat.historySize());

			ChatArchive.clear();
			ChatArchive.capture("Friend: meet\nat the base", GuiMessageSource.PLAYER);
			ChatArchive.capture("Server restarts soon", GuiMessageSource.SYSTEM_SERVER);
			ChatArchive.capture("   ", GuiMessageSource.SYSTEM_CLIENT);
			List<ChatArchive.Message> kept = ChatArchive.messages();
			assertEquals(List.of("Friend: meet at the base", "Server restarts soon"), kept.stream().map(ChatArchive.Message::text).toList());
			assertEquals(List.of("Player", "Server"), kept.stream().map(ChatArchive.Message::source).toList());

			stamps.loadEnabled(false);
			better.loadEnabled(false);
			workspace.loadEnabled(false);
			assertSame(hello, UtilityModules.ChatTimestamps.decorate(hello));
			assertEquals(100, UtilityModules.BetterChat.historySize());
			assertFalse(UtilityModules.BetterChat.stacksRepeats());
			ChatArchive.capture("not kept", GuiMessageSource.PLAYER);
			assertTrue(ChatArchive.messages().isEmpty(), "a closed workspace keeps no chat");
			return null;
		}, stamps, better, workspace);
	}

	@Test
	void soundsAreRecordedAndQuietedByGroupThenByTheInspector() {
		join(world("Sounds", "", ""));
		Module control = module(SoundControl.class), inspector = module(SoundInspector.class);
		Identifier villager = Identifier.withDefaultNamespace("entity.villager.ambient");
		with(() -> {
			setting(control, "villagers").set(35.0);
			assertEquals(0.35F, SoundControl.gain(villager), 1e-6);
			assertEquals(1.0F, SoundControl.gain(Identifier.withDefaultNamespace("block.stone.break")), "unlisted events keep full gain");

			SoundInspector.watch();
			SoundInstance sound = new SimpleSoundInstance(villager, SoundSource.NEUTRAL, 1f, 1f, RandomSource.create(), false, 0,
					SoundInstance.Attenuation.LINEAR, 0, 64, 0, false);
			SoundInspector.record(sound);
			assertTrue(SoundInspector.journal().rows().stream().anyMatch(row -> row.id().equals(villager.toString())), "the played sound is listed");
			SoundInspector.journal().adjust(villager.toString(), 25);
			SoundInspector.sync(mc());
			assertEquals(0.25F, SoundControl.gain(villager), 1e-6, "an individual level wins over the group");

			inspector.loadEnabled(false);
			SoundInspector.sync(mc());
			control.loadEnabled(false);
			assertEquals(1.0F, SoundControl.gain(villager), "both off: full gain");
			return null;
		}, control, inspector);
	}

	@Test
	void visualsBrightenClearZoomAndTagPlayers() {
		join(world("Visuals", "", ", \"weather\": \"rain\", \"entities\": [{\"type\": \"player\", \"name\": \"Alex\", \"pos\": [3.5, 64, 0.5]}]"));
		Module fullbright = module(Fullbright.class), weather = module(WeatherChanger.class), zoom = module(Zoom.class), tags = module(PlayerTags.class);
		with(() -> {
			LightmapRenderState dark = new LightmapRenderState();
			Fullbright.apply(dark);
			assertEquals(1f, dark.nightVisionEffectIntensity);
			assertEquals(1f, dark.nightVisionColor.x());
			LightmapRenderState potion = new LightmapRenderState();
			potion.nightVisionEffectIntensity = 0.7f;
			setting(fullbright, "strength").set(40.0);
			Fullbright.apply(potion);
			assertEquals(0.7f, potion.nightVisionEffectIntensity, "a stronger real night vision stays");

			assertEquals(0f, WeatherChanger.precipitation(1f), "Clear by default");
			setting(weather, "mode").set("Rain");
			assertEquals(0.7f, WeatherChanger.precipitation(0f), 1e-6);
			setting(weather, "mode").set("Server");
			assertEquals(0.3f, WeatherChanger.precipitation(0.3f));

			setting(zoom, "smooth_transition").set(false);
			GoonKeys.ZOOM.setDown(true);
			try {
				assertEquals(17.5f, Zoom.modifyFov(70f), 1e-4, "70 at 4x");
			} finally {
				GoonKeys.ZOOM.setDown(false);
			}
			assertEquals(70f, Zoom.modifyFov(70f), 1e-4, "released");

			Player alex = null;
			for (var e : mc().level.entitiesForRendering()) if (e.getName().getString().equals("Alex")) alex = (Player) e;
			assertEquals("Alex  3 m", PlayerTags.decorate(alex, Component.literal("Alex")).getString());
			Component own = Component.literal("Tester");
			assertSame(own, PlayerTags.decorate(mc().player, own), "the local player's own tag is left alone");
			tags.loadEnabled(false);
			Component plain = Component.literal("Alex");
			assertSame(plain, PlayerTags.decorate(alex, plain));

			fullbright.loadEnabled(false);
			weather.loadEnabled(false);
			LightmapRenderState off = new LightmapRenderState();
			Fullbright.apply(off);
			assertEquals(0f, off.nightVisionEffectIntensity);
			assertNull(off.nightVisionColor);
			assertEquals(1f, WeatherChanger.precipitation(1f));
			return null;
		}, fullbright, weather, zoom, tags);
	}

	@Test
	void freelookTurnsTheCameraNotThePlayer() {
		join(world("Look", ", \"yaw\": 30, \"pitch\": 10", ""));
		TestGame.input("keydown 226");
		try {
			call(() -> {
				assertTrue(Freelook.isActive());
				assertEquals(30f, Freelook.yaw());
				Freelook.turn(100, -1000);
				assertEquals(45f, Freelook.yaw(), 1e-4, "0.15 degrees a unit");
				assertEquals(-90f, Freelook.pitch(), "straight up at most");
				assertEquals(30f, mc().player.getYRot(), "the player keeps facing its way");
				return null;
			});
		} finally {
			TestGame.input("keyup 226");
		}
		assertFalse(call(Freelook::isActive));
	}

	@Test
	void guardsRefuseProtectedDropsAndWornToolActions() {
		join(world("Guard", ", \"inventory\": [{\"id\": \"diamond_sword\", \"slot\": 0, \"name\": \"Blade\"},"
				+ " {\"id\": \"cobblestone\", \"count\": 5, \"slot\": 1}]", ""));
		Module guard = module(ItemGuard.class), saver = module(ToolSaver.class);
		with(() -> {
			Player player = mc().player;
			ItemStack blade = player.getInventory().getItem(0), stone = player.getInventory().getItem(1);
			assertTrue(ItemGuard.blockDrop(player, blade), "a named item is protected");
			assertFalse(ItemGuard.blockDrop(player, stone));
			assertFalse(ItemGuard.blockDrop(player, ItemStack.EMPTY));

			AbstractContainerMenu menu = player.containerMenu;
			menu.setCarried(blade);
			assertTrue(ItemGuard.blockContainerDrop(menu.containerId, AbstractContainerMenu.SLOT_CLICKED_OUTSIDE, ContainerInput.PICKUP, player));
			assertFalse(ItemGuard.blockContainerDrop(menu.containerId + 1, AbstractContainerMenu.SLOT_CLICKED_OUTSIDE, ContainerInput.PICKUP, player), "another window");
			assertFalse(ItemGuard.blockContainerDrop(menu.containerId, 0, ContainerInput.PICKUP, player), "a click on a slot drops nothing");
			menu.setCarried(ItemStack.EMPTY);
			int bladeSlot = menu.slots.stream().filter(s -> s.getItem() == blade).findFirst().orElseThrow().index;
			assertTrue(ItemGuard.blockContainerDrop(menu.containerId, bladeSlot, ContainerInput.THROW, player));

			int max = blade.getMaxDamage();
			assertTrue(max > 11, "a durable sword");
			blade.setDamageValue(max - 6);
			// 6 left is at or below the reserve of 10.
			assertTrue(ToolSaver.blockAction(player, false));
			assertTrue(ToolSaver.blockAction(player, true));
			setting(saver, "mining").set(false);
			assertFalse(ToolSaver.blockAction(player, true), "mining left unprotected");
			blade.setDamageValue(max - 11);
			assertFalse(ToolSaver.blockAction(player, false), "11 left");

			mc().gameMode.setLocalMode(GameType.CREATIVE);
			blade.setDamageValue(max - 6);
			assertFalse(ItemGuard.blockDrop(player, blade), "creative drops freely");
			assertFalse(ToolSaver.blockAction(player, false));
			mc().gameMode.setLocalMode(GameType.SURVIVAL);
			guard.loadEnabled(false);
			assertFalse(ItemGuard.blockDrop(player, blade));
			return null;
		}, guard, saver);
		List<String> chat = call(() -> mc().gui.hud.getChat().messages().stream().map(Component::getString).toList());
		assertTrue(chat.stream().anyMatch(line -> line.contains("Item Guard stopped a drop")), chat.toString());
	}

	@Test
	void filledContainersGetAGridTooltip() {
		join(world("Preview", "", ""));
		Module preview = module(ContainerPreview.class);
		with(() -> {
			ItemStack box = new ItemStack(Items.SHULKER_BOX);
			assertTrue(ContainerPreview.tooltipFor(box).isEmpty(), "no contents, no grid");
			box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(new ItemStack(Items.DIAMOND, 3))));
			ContainerPreview.Tooltip grid = (ContainerPreview.Tooltip) ContainerPreview.tooltipFor(box).orElseThrow();
			assertEquals(27, grid.slots().size());
			assertEquals(3, grid.slots().getFirst().getCount());
			setting(preview, "require_shift").set(true);
			assertTrue(ContainerPreview.tooltipFor(box).isEmpty(), "Shift not held");
			return null;
		}, preview);
	}

	@Test
	void chatFootprintMergesThePanelsDarkFills() {
		join(world("Footprint", "", ""));
		HudLayout.Rect rect = call(() -> {
			GuiGraphicsExtractor g = new GuiGraphicsExtractor(new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB), 1, null);
			ChatFootprint.beginFrame();
			ChatFootprint.record(g, 2, 40, 100, 49, 0x80000000);
			ChatFootprint.record(g, 2, 49, 80, 58, 0x80000000);
			ChatFootprint.record(g, 0, 0, 10, 10, 0x80000000);
			ChatFootprint.record(g, 0, 0, 150, 10, 0x80FFFFFF);
			ChatFootprint.beginFrame();
			return ChatFootprint.visible();
		});
		assertEquals(new HudLayout.Rect(2, 40, 98, 18), rect, "narrow and coloured fills are not the panel");
	}

	@Test
	void ownSkinCarriesTheEquippedCapeAndMenusTheirBackdrop() {
		join(world("Looks", "", ""));
		Module ui = ModuleManager.all().stream().filter(m -> m.id().equals("interface")).findFirst().orElseThrow();
		with(() -> {
			String before = Cosmetics.selected();
			boolean shown = Cosmetics.visible(), shared = Cosmetics.sharing();
			try {
				if (!shown) Cosmetics.toggleVisible();
				if (shared) Cosmetics.toggleSharing();
				Cosmetics.equip("glacier");
				PlayerSkin skin = new PlayerSkin(null, null, null, PlayerSkin.Model.SLIM, true);
				PlayerSkin caped = Cosmetics.skin(mc().getUser().getProfileId(), skin);
				assertEquals(CapeTextures.texture("glacier"), caped.cape());
				assertEquals(PlayerSkin.Model.SLIM, caped.model());
				assertSame(skin, Cosmetics.skin(UUID.randomUUID(), skin), "others keep theirs while sharing is off");
				Cosmetics.equip("none");
				assertSame(skin, Cosmetics.skin(mc().getUser().getProfileId(), skin), "no cape chosen");
			} finally {
				Cosmetics.equip(before);
				if (Cosmetics.visible() != shown) Cosmetics.toggleVisible();
				if (Cosmetics.sharing() != shared) Cosmetics.toggleSharing();
			}

			BufferedImage frame = new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB);
			GuiGraphicsExtractor g = new GuiGraphicsExtractor(frame, 1, null);
			setting(ui, "menu_background").set("Solid");
			assertTrue(Backdrop.draw(g));
			assertEquals(0xFF0A0B0D, frame.getRGB(20, 15));
			setting(ui, "menu_background").set("Panorama");
			frame.setRGB(20, 15, 0);
			assertFalse(Backdrop.draw(g), "the panorama is left to the game");
			assertEquals(0, frame.getRGB(20, 15));
			return null;
		}, ui);
	}
}
