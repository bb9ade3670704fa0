// Stand-in for Xaero's minimap's Misc helpers.
package xaero.common.misc;

import net.minecraft.world.entity.player.Player;
import xaero.common.effect.MinimapStatusEffect;

public final class Misc {
	private Misc() {
	}

	/** The stand-in game never applies Xaero's effects, so no player has one. */
	public static boolean hasEffect(Player player, MinimapStatusEffect effect) {
		return false;
	}
}
