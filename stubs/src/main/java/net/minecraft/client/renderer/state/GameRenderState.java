// Stand-in for net.minecraft.client.renderer.state.GameRenderState: only the members this project calls.
package net.minecraft.client.renderer.state;

public class GameRenderState {
}
