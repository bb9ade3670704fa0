// Stand-in for net.minecraft.client.renderer.GameRenderer: holds the main render target (the frame image), the camera and the render states; render draws one frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.world.effect.MobEffects;
import org.joml.Vector3f;

public class GameRenderer {
	private final RenderTarget mainRenderTarget;
	private final Camera mainCamera = new Camera();
	private final GameRenderState gameRenderState = new GameRenderState();
	private final WeatherEffectRenderer weatherEffectRenderer = new WeatherEffectRenderer();
	private final GuiRenderer guiRenderer = new GuiRenderer();
	private final LevelRenderer levelRenderer = new LevelRenderer();

	public GameRenderer(Window window) { mainRenderTarget = new TextureTarget("Main", window.getWidth(), window.getHeight(), null, null); }

	public RenderTarget mainRenderTarget() { return mainRenderTarget; }
	public Camera mainCamera() { return mainCamera; }
	public GameRenderState gameRenderState() { return gameRenderState; }

	/** Fills the options render state for this frame (the mod's camera-comfort mixin edits it afterwards). */
	public void extractOptions() {
		var options = gameRenderState.optionsRenderState;
		// These values are fixed for every frame, while Minecraft takes view bobbing, damage tilt
		// and screen effect scale from the player's options.
		options.bobView = true;
		options.damageTiltStrength = 1f;
		options.screenEffectScale = 1f;
	}

	/** Fills the lightmap render state: the player's night vision, if any. */
	public void extractLightmap(float partialTick) {
		var lightmap = gameRenderState.lightmapRenderState;
		var player = Minecraft.getInstance().player;
		boolean nightVision = player != null && player.hasEffect(MobEffects.NIGHT_VISION);
		// Night vision is either fully on or off here, while Minecraft makes it flicker during the
		// effect's last seconds.
		lightmap.nightVisionEffectIntensity = nightVision ? 1f : 0f;
		lightmap.nightVisionColor = nightVision ? new Vector3f(1f, 1f, 1f) : null;
	}

	/** The field of view in degrees: the option's value (or 70). */
	public float getFov(Camera camera, float partialTick, boolean useFovSetting) {
		// Only the option's value is used, while Minecraft also scales the field of view by the
		// player's modifier and changes it underwater or at death.
		return useFovSetting ? Minecraft.getInstance().options.fov().get() : 70f;
	}

	/** One frame: the world's render states (camera, options, lightmap, field of view, weather), the world, then the HUD and screen over the frame image. */
	public void render(DeltaTracker deltaTracker, boolean advanceGameTime) {
		Minecraft mc = Minecraft.getInstance();
		float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
		extractOptions();
		if (mc.level != null && mc.player != null) {
			mainCamera.setup(mc.level, mc.player, !mc.options.getCameraType().isFirstPerson(), false, partialTick);
			extractLightmap(partialTick);
			gameRenderState.fov = getFov(mainCamera, partialTick, true);
			weatherEffectRenderer.extractRenderState(mc.level, partialTick, gameRenderState.weatherRenderState);
		}
		mainRenderTarget.clear(mc.level != null ? 0xFF78A7FF : 0xFF000000);
		if (mc.level != null && mc.player != null) levelRenderer.renderLevel(mc, mainCamera, gameRenderState.fov, partialTick, mainRenderTarget.image());
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(mainRenderTarget.image(), mc.getWindow().getGuiScale(), mc.getTextureManager());
		try {
			double scale = mc.getWindow().getGuiScale();
			mc.gui.extractRenderState(graphics, (int) (mc.mouseHandler.xpos() / scale), (int) (mc.mouseHandler.ypos() / scale));
		} finally {
			guiRenderer.render(graphics);
		}
	}

	/** Releases the renderer's resources as the client closes. */
	public void close() {
	}
}
