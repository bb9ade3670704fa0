// Stand-in for net.minecraft.client.player.LocalPlayer: only the members this project calls.
package net.minecraft.client.player;

public class LocalPlayer {
}
