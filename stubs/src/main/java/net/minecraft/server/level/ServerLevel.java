// Stand-in for net.minecraft.server.level.ServerLevel: only the members this project calls.
package net.minecraft.server.level;

public class ServerLevel {
}
