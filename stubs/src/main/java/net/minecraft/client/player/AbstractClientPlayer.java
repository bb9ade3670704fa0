// Stand-in for net.minecraft.client.player.AbstractClientPlayer: only the members this project calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;

public abstract class AbstractClientPlayer extends Player {
	private static final PlayerSkin DEFAULT_SKIN = new PlayerSkin(null, null, null, PlayerSkin.Model.WIDE, false);

	protected AbstractClientPlayer(ClientLevel level, String name) {
		super(level, name);
	}

	public PlayerSkin getSkin() { return DEFAULT_SKIN; }
}
