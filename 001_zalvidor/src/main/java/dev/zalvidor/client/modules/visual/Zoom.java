/*
 * Zooms by dividing the field of view by a factor while the zoom key is held with no screen open.
 * onTick detects the press and release. On press it resets the scroll factor to the setting and
 * can turn on smooth camera, saving the player's own value. On release or disable that value is
 * restored. applyFov runs per frame and eases the current factor toward the target. onScroll
 * rescales the factor during a zoom, and sensitivityScale lowers mouse sensitivity by the current
 * factor.
 */
package dev.zalvidor.client.modules.visual;

import dev.zalvidor.client.GoonKeys;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.NumberSetting;

import net.minecraft.client.Minecraft;

public class Zoom extends Module {
	
	private static Zoom instance;
	
	private final NumberSetting factor = add(new NumberSetting("factor", "Zoom level", 4.0, 1.5, 15.0, 0.5, "x"));
	private final BooleanSetting scroll = add(new BooleanSetting("scroll", "Scroll to adjust", true));
	private final BooleanSetting smoothCamera = add(new BooleanSetting("smooth_camera", "Cinematic camera while zoomed", false));
	private final BooleanSetting smoothTransition = add(new BooleanSetting("smooth_transition", "Smooth transition", true));
	private final BooleanSetting reduceSensitivity = add(new BooleanSetting("reduce_sensitivity", "Lower sensitivity while zoomed", true));
	/**
	 * -1 means no press has seeded it yet; applyFov then uses the factor setting.
	 */
	private double scrollFactor = -1;
	private double currentFactor = 1.0;
	/**
	 * Frame time is measured from construction until the first applyFov call.
	 */
	private long lastFrame = System.nanoTime();
	private boolean wasZooming;
	private boolean previousSmoothCamera;
	
	public Zoom() { 
		super("zoom", "Zoom", "Hold C to zoom, scroll to adjust", Category.VISUAL, true);
		instance = this;
	}
	
	private boolean zooming() {
		final var mc = Minecraft.getInstance();
		// An open screen ends the zoom even while the key stays down.
		return isEnabled() && mc.gui.screen() == null && GoonKeys.ZOOM.isDown();
	}
	
	@Override
	public void onTick(Minecraft mc) {
		final boolean zooming = zooming();
		if (zooming && !wasZooming) {
			scrollFactor = factor.get().doubleValue();
			if (smoothCamera.isOn()) { previousSmoothCamera = mc.options.smoothCamera; mc.options.smoothCamera = true; }
		} else if (!zooming && wasZooming && smoothCamera.isOn()) mc.options.smoothCamera = previousSmoothCamera;
		wasZooming = zooming;
	}

	@Override
	protected void onDisable() {
		if (wasZooming && smoothCamera.isOn()) Minecraft.getInstance().options.smoothCamera = previousSmoothCamera;
		wasZooming = false;
		currentFactor = 1.0;
	}

	public static float modifyFov(float fov) {
		if (instance == null) return fov;
		return instance.applyFov(fov);
	}

	private float applyFov(float fov) {
		long now = System.nanoTime();
		// The frame step is capped at 0.1 seconds so a long stall does not jump the zoom at once.
		float seconds = Math.min(0.1F, (now - lastFrame) / 1_000_000_000.0F);
		lastFrame = now;
		final double target = zooming() ? scrollFactor > 0 ? scrollFactor : factor.get().doubleValue() : 1.0;
		if (smoothTransition.isOn()) {
			// Frame-rate independent easing toward the target factor
			currentFactor += (target - currentFactor) * (1.0 - Math.pow(0.0001, seconds));
			// At 60 fps, seconds ≈ 0.0167 and 0.0001^0.0167 ≈ 0.86, so the gap shrinks about 14%
			// per frame. Snapping within 0.01 ends the tail.
			if (Math.abs(target - currentFactor) < 0.01) currentFactor = target;
		} else currentFactor = target;
		// For example, a field of view of 70 at factor 4 becomes 17.5.
		return (float)(fov / currentFactor);
	}

	public static boolean onScroll(double amount) {
		if (instance == null || !instance.zooming() || !instance.scroll.isOn() || amount == 0.0) return false;
		// Each notch multiplies by 1.2 or its inverse, for example 4 becomes 4.8 or about 3.33.
		// The result is clamped to 1.5 to 50, which goes past the setting's cap of 15.
		instance.scrollFactor = Math.max(1.5, Math.min(50.0, instance.scrollFactor * (amount > 0 ? 1.2 : 0.8333333333333334)));
		return true;
	}

	public static double sensitivityScale() {
		// Factors at or below 1.01 count as no zoom, which covers the easing tail. At factor 4 the
		// scale is 0.25.
		return instance == null || !instance.reduceSensitivity.isOn() || instance.currentFactor <= 1.01 ? 1.0 : 1.0 / instance.currentFactor;
	}

}
