// Stand-in for net.minecraft.client.multiplayer.ServerData: only the members this project calls.
package net.minecraft.client.multiplayer;

public class ServerData {
}
