// Stand-in for Xaero's ModuleRenderContext: the screen size and scale, and the box a module draws into.
package xaero.hud.render.module;

public class ModuleRenderContext {
	public final int screenWidth;
	public final int screenHeight;
	public int x;
	public int y;
	public int w;
	public int h;

	public ModuleRenderContext(int screenWidth, int screenHeight, double screenScale) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.w = screenWidth;
		this.h = screenHeight;
	}
}
