// Stand-in for net.minecraft.client.renderer.state.LightmapRenderState: only the members this project calls.
package net.minecraft.client.renderer.state;

import org.joml.Vector3f;

public class LightmapRenderState {
	public float nightVisionEffectIntensity;
	public Vector3f nightVisionColor;
}
