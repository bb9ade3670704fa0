// Stand-in for net.minecraft.client.renderer.state.OptionsRenderState: only the members this project calls.
package net.minecraft.client.renderer.state;

public class OptionsRenderState {
	public boolean bobView = true;
	public float damageTiltStrength = 1f;
	public float screenEffectScale = 1f;
}
