// Stand-in for net.minecraft.client.renderer.state.level.PlayerRenderState: only the members this project calls.
package net.minecraft.client.renderer.state.level;

public class PlayerRenderState {
}
