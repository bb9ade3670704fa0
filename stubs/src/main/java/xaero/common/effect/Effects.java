// Stand-in for Xaero's minimap's Effects: the status effects a server uses to hide the minimap.
package xaero.common.effect;

public final class Effects {
	private Effects() {
	}

	public static final MinimapStatusEffect NO_MINIMAP = new MinimapStatusEffect("no_minimap");
	public static final MinimapStatusEffect NO_MINIMAP_HARMFUL = new MinimapStatusEffect("no_minimap_harmful");
}
