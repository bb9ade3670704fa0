// Stand-in for net.minecraft.client.Options: the options the project reads and sets, saved as key:value lines in <game dir>/options.txt.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.impl.client.keymapping.KeyMappingRegistryImpl;
import net.minecraft.client.tutorial.TutorialSteps;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.ChatVisiblity;

public class Options {
	private final Minecraft minecraft;
	private final File optionsFile;
	private final List<OptionInstance<?>> all = new ArrayList<>();
	private final Map<SoundSource, OptionInstance<Double>> soundVolumes = new EnumMap<>(SoundSource.class);

	private final OptionInstance<Integer> guiScale = add(OptionInstance.ofInt("guiScale", 2, 0, 8));
	private final OptionInstance<Integer> renderDistance = add(OptionInstance.ofInt("renderDistance", 12, 2, 32));
	private final OptionInstance<Integer> simulationDistance = add(OptionInstance.ofInt("simulationDistance", 12, 5, 32));
	private final OptionInstance<Double> entityDistanceScaling = add(OptionInstance.ofDouble("entityDistanceScaling", 1.0, 0.5, 5.0));
	private final OptionInstance<Integer> framerateLimit = add(OptionInstance.ofInt("maxFps", 120, 10, 260));
	private final OptionInstance<Boolean> enableVsync = add(OptionInstance.ofBoolean("enableVsync", true));
	// The options a graphics preset sets; changing one by hand makes the preset CUSTOM.
	private final OptionInstance<CloudStatus> cloudStatus = add(OptionInstance.ofEnum("renderClouds", CloudStatus.FANCY).onValueUpdate(v -> setGraphicsPresetToCustom()));
	private final OptionInstance<ParticleStatus> particles = add(OptionInstance.ofEnum("particles", ParticleStatus.ALL).onValueUpdate(v -> setGraphicsPresetToCustom()));
	private final OptionInstance<Boolean> entityShadows = add(OptionInstance.ofBoolean("entityShadows", true).onValueUpdate(v -> setGraphicsPresetToCustom()));
	private final OptionInstance<Boolean> ambientOcclusion = add(OptionInstance.ofBoolean("ao", true).onValueUpdate(v -> setGraphicsPresetToCustom()));
	private final OptionInstance<Boolean> cutoutLeaves = add(OptionInstance.ofBoolean("cutoutLeaves", true).onValueUpdate(v -> setGraphicsPresetToCustom()));
	private final OptionInstance<Integer> biomeBlendRadius = add(OptionInstance.ofInt("biomeBlendRadius", 2, 0, 7).onValueUpdate(v -> setGraphicsPresetToCustom()));
	private final OptionInstance<Integer> menuBackgroundBlurriness = add(OptionInstance.ofInt("menuBackgroundBlurriness", 5, 0, 10));
	private final OptionInstance<GraphicsPreset> graphicsPreset = add(OptionInstance.ofEnum("graphicsPreset", GraphicsPreset.FANCY).onValueUpdate(this::applyGraphicsPreset));
	private boolean applyingPreset;
	private final OptionInstance<Integer> fov = add(OptionInstance.ofInt("fov", 70, 30, 110));
	private final OptionInstance<Boolean> toggleCrouch = add(OptionInstance.ofBoolean("toggleCrouch", false));
	private final OptionInstance<ChatVisiblity> chatVisibility = add(OptionInstance.ofEnum("chatVisibility", ChatVisiblity.FULL));

	public final KeyMapping keyUp = new KeyMapping("key.forward", 26, KeyMapping.Category.MOVEMENT);
	public final KeyMapping keyLeft = new KeyMapping("key.left", 4, KeyMapping.Category.MOVEMENT);
	public final KeyMapping keyDown = new KeyMapping("key.back", 22, KeyMapping.Category.MOVEMENT);
	public final KeyMapping keyRight = new KeyMapping("key.right", 7, KeyMapping.Category.MOVEMENT);
	public final KeyMapping keyJump = new KeyMapping("key.jump", 44, KeyMapping.Category.MOVEMENT);
	public final KeyMapping keyShift = new KeyMapping("key.sneak", 225, KeyMapping.Category.MOVEMENT);
	public final KeyMapping keySprint = new KeyMapping("key.sprint", 224, KeyMapping.Category.MOVEMENT);
	public final KeyMapping keyInventory = new KeyMapping("key.inventory", 8, KeyMapping.Category.INVENTORY);
	public final KeyMapping keyDrop = new KeyMapping("key.drop", 20, KeyMapping.Category.INVENTORY);
	public final KeyMapping keyChat = new KeyMapping("key.chat", 23, KeyMapping.Category.MULTIPLAYER);
	public final KeyMapping keyCommand = new KeyMapping("key.command", 56, KeyMapping.Category.MULTIPLAYER);
	public final KeyMapping keyAttack = new KeyMapping("key.attack", com.mojang.blaze3d.platform.InputConstants.Type.MOUSE, 1, KeyMapping.Category.GAMEPLAY);
	public final KeyMapping keyUse = new KeyMapping("key.use", com.mojang.blaze3d.platform.InputConstants.Type.MOUSE, 3, KeyMapping.Category.GAMEPLAY);
	public final KeyMapping keyScreenshot = new KeyMapping("key.screenshot", 59, KeyMapping.Category.MISC);
	public final KeyMapping keyTogglePerspective = new KeyMapping("key.togglePerspective", 62, KeyMapping.Category.MISC);
	public final KeyMapping keyDebugModifier = new KeyMapping("key.debug.modifier", 60, KeyMapping.Category.MISC);
	public KeyMapping[] keyMappings = {keyAttack, keyUse, keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift, keySprint,
			keyInventory, keyDrop, keyChat, keyCommand, keyScreenshot, keyTogglePerspective, keyDebugModifier};

	public boolean pauseOnLostFocus = true;
	public boolean smoothCamera;
	public boolean hideGui;
	public boolean onboardAccessibility = true;
	public boolean skipMultiplayerWarning;
	public TutorialSteps tutorialStep = TutorialSteps.MOVEMENT;
	public List<String> resourcePacks = new ArrayList<>(List.of("vanilla"));
	private CameraType cameraType = CameraType.FIRST_PERSON;

	public Options(Minecraft minecraft, File gameDirectory) {
		this.minecraft = minecraft;
		this.optionsFile = new File(gameDirectory, "options.txt");
		for (SoundSource source : SoundSource.values())
			soundVolumes.put(source, add(OptionInstance.ofDouble("soundCategory_" + source.getName(), 1.0, 0.0, 1.0)));
		load();
	}

	private <T> OptionInstance<T> add(OptionInstance<T> option) {
		all.add(option);
		return option;
	}

	public OptionInstance<Integer> guiScale() { return guiScale; }
	public OptionInstance<Integer> renderDistance() { return renderDistance; }
	public OptionInstance<Integer> simulationDistance() { return simulationDistance; }
	public OptionInstance<Double> entityDistanceScaling() { return entityDistanceScaling; }
	public OptionInstance<Integer> framerateLimit() { return framerateLimit; }
	public OptionInstance<Boolean> enableVsync() { return enableVsync; }
	public OptionInstance<CloudStatus> cloudStatus() { return cloudStatus; }
	public OptionInstance<ParticleStatus> particles() { return particles; }
	public OptionInstance<Boolean> entityShadows() { return entityShadows; }
	public OptionInstance<Boolean> ambientOcclusion() { return ambientOcclusion; }
	public OptionInstance<Boolean> cutoutLeaves() { return cutoutLeaves; }
	public OptionInstance<Integer> biomeBlendRadius() { return biomeBlendRadius; }
	public OptionInstance<Integer> menuBackgroundBlurriness() { return menuBackgroundBlurriness; }
	public OptionInstance<GraphicsPreset> graphicsPreset() { return graphicsPreset; }
	public OptionInstance<Integer> fov() { return fov; }
	public OptionInstance<Boolean> toggleCrouch() { return toggleCrouch; }
	public OptionInstance<ChatVisiblity> chatVisibility() { return chatVisibility; }

	public OptionInstance<Double> getSoundSourceOptionInstance(SoundSource source) {
		return soundVolumes.get(source);
	}

	/** The graphics preset was set: FAST, FANCY and FABULOUS set the options they stand for (FANCY's are the defaults); CUSTOM leaves them. */
	private void applyGraphicsPreset(GraphicsPreset preset) {
		if (preset == GraphicsPreset.CUSTOM) return;
		boolean fast = preset == GraphicsPreset.FAST;
		applyingPreset = true;
		try {
			cloudStatus.set(fast ? CloudStatus.FAST : CloudStatus.FANCY);
			particles.set(fast ? ParticleStatus.DECREASED : ParticleStatus.ALL);
			entityShadows.set(!fast);
			ambientOcclusion.set(!fast);
			cutoutLeaves.set(!fast);
			biomeBlendRadius.set(fast ? 0 : 2);
		} finally {
			applyingPreset = false;
		}
	}

	/** An option of the preset was changed by hand: the preset becomes CUSTOM. */
	private void setGraphicsPresetToCustom() {
		if (!applyingPreset) graphicsPreset.set(GraphicsPreset.CUSTOM);
	}

	public int getMenuBackgroundBlurriness() {
		return menuBackgroundBlurriness.get();
	}

	public CameraType getCameraType() {
		return cameraType;
	}

	public void setCameraType(CameraType cameraType) {
		this.cameraType = cameraType;
	}

	public void updateResourcePacks(PackRepository packs) {
		resourcePacks = new ArrayList<>(packs.getSelectedIds());
		save();
		// The packs reload on every call here; Minecraft reloads only when the selected list
		// differs from the one it had.
		minecraft.reloadResourcePacks();
	}

	/** Adds the mods' key mappings (registered through Fabric's KeyMappingHelper) to keyMappings and reads their keys from options.txt. */
	void refreshKeyMappings() {
		keyMappings = KeyMappingRegistryImpl.process(keyMappings);
		KeyMapping.resetMapping();
		load(true);
	}

	private Map<String, String> lines() {
		Map<String, String> lines = new LinkedHashMap<>();
		for (OptionInstance<?> option : all) lines.put(option.key(), option.serialize());
		lines.put("pauseOnLostFocus", String.valueOf(pauseOnLostFocus));
		lines.put("smoothCamera", String.valueOf(smoothCamera));
		lines.put("onboardAccessibility", String.valueOf(onboardAccessibility));
		lines.put("skipMultiplayerWarning", String.valueOf(skipMultiplayerWarning));
		lines.put("tutorialStep", tutorialStep.name().toLowerCase(java.util.Locale.ROOT));
		lines.put("perspective", String.valueOf(cameraType.ordinal()));
		// Packs are joined with commas here, while Minecraft's options.txt holds them as a JSON
		// list of strings, so such a line read below gives one id holding the brackets and quotes.
		lines.put("resourcePacks", String.join(",", resourcePacks));
		for (KeyMapping mapping : keyMappings) lines.put("key_" + mapping.getName(), mapping.saveString());
		return lines;
	}

	/** The video options, one per line, as a crash report lists them. */
	public String dumpOptionsForReport() {
		StringBuilder sb = new StringBuilder();
		for (OptionInstance<?> option : all) if (!option.key().startsWith("soundCategory_")) sb.append(option).append('\n');
		return sb.toString();
	}

	public void load() {
		load(false);
	}

	private void load(boolean keysOnly) {
		if (!optionsFile.isFile()) return;
		try {
			for (String line : Files.readAllLines(optionsFile.toPath(), StandardCharsets.UTF_8)) {
				int colon = line.indexOf(':');
				if (colon <= 0) continue;
				String key = line.substring(0, colon), value = line.substring(colon + 1);
				if (keysOnly && !key.startsWith("key_")) continue;
				for (OptionInstance<?> option : all) if (option.key().equals(key)) option.deserialize(value);
				switch (key) {
					case "pauseOnLostFocus" -> pauseOnLostFocus = Boolean.parseBoolean(value);
					case "smoothCamera" -> smoothCamera = Boolean.parseBoolean(value);
					case "onboardAccessibility" -> onboardAccessibility = Boolean.parseBoolean(value);
					case "skipMultiplayerWarning" -> skipMultiplayerWarning = Boolean.parseBoolean(value);
					case "tutorialStep" -> tutorialStep = TutorialSteps.valueOf(value.toUpperCase(java.util.Locale.ROOT));
					case "perspective" -> cameraType = CameraType.values()[Math.clamp(Integer.parseInt(value), 0, 2)];
					case "resourcePacks" -> resourcePacks = new ArrayList<>(List.of(value.split(",")));
					default -> {
						for (KeyMapping mapping : keyMappings) if (key.equals("key_" + mapping.getName())) mapping.setKey(parseKey(value));
					}
				}
			}
			KeyMapping.resetMapping();
		} catch (IOException | RuntimeException e) {
			System.err.println("Failed to load options: " + e);
		}
	}

	private static com.mojang.blaze3d.platform.InputConstants.Key parseKey(String text) {
		int dot = text.indexOf('.');
		var type = text.startsWith("mouse.") ? com.mojang.blaze3d.platform.InputConstants.Type.MOUSE : com.mojang.blaze3d.platform.InputConstants.Type.KEYBOARD;
		// Only a number after the first dot is read here; Minecraft stores keys by name, as in
		// key.keyboard.w, and such a line makes parseInt throw, which ends the whole load at the
		// catch in load.
		return type.getOrCreate(Integer.parseInt(text.substring(dot + 1)));
	}

	public void save() {
		StringBuilder sb = new StringBuilder();
		// No version line is written, while Minecraft's options.txt starts with one that it uses
		// to upgrade older files on load.
		lines().forEach((k, v) -> sb.append(k).append(':').append(v).append('\n'));
		try {
			Files.writeString(optionsFile.toPath(), sb.toString(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			System.err.println("Failed to save options: " + e);
		}
	}
}
