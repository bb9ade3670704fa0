// Stand-in for net.minecraft.client.multiplayer.PlayerInfo: only the members this project calls.
package net.minecraft.client.multiplayer;

public class PlayerInfo {
}
