// Stand-in for net.minecraft.client.Minecraft: only the members this project calls.
package net.minecraft.client;

public class Minecraft {
}
