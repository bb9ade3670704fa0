// Stand-in for net.minecraft.client.player.AbstractClientPlayer: only the members this project calls.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;

public abstract class AbstractClientPlayer extends Player {
	/**
	 * One fixed wide skin with no textures; Minecraft instead picks a default skin from the
	 * player's UUID.
	 */
	private static final PlayerSkin DEFAULT_SKIN = new PlayerSkin(null, null, null, PlayerSkin.Model.WIDE, false);

	protected AbstractClientPlayer(ClientLevel level, String name) {
		super(level, name);
	}

	/** The skin from the player's tab-list entry, or the default skin without one. */
	public PlayerSkin getSkin() {
		ClientPacketListener connection = Minecraft.getInstance().getConnection();
		PlayerInfo info = connection == null ? null : connection.getPlayerInfo(getUUID());
		return info == null ? DEFAULT_SKIN : info.getSkin();
	}
}
