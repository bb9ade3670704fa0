// Stand-in for net.minecraft.client.renderer.GameRenderer: holds the main render target (the frame image), the camera and the render states.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.state.GameRenderState;

public class GameRenderer {
	private final RenderTarget mainRenderTarget;
	private final Camera mainCamera = new Camera();
	private final GameRenderState gameRenderState = new GameRenderState();

	public GameRenderer(Window window) { mainRenderTarget = new TextureTarget("Main", window.getWidth(), window.getHeight(), null, null); }

	public RenderTarget mainRenderTarget() { return mainRenderTarget; }
	public Camera mainCamera() { return mainCamera; }
	public GameRenderState gameRenderState() { return gameRenderState; }

	/** Fills the options render state for this frame (the mod's camera-comfort mixin edits it afterwards). */
	public void extractOptions() {
		var options = gameRenderState.optionsRenderState;
		options.bobView = true;
		options.damageTiltStrength = 1f;
		options.screenEffectScale = 1f;
	}
}
