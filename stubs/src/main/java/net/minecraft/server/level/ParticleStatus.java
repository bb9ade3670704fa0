// Stand-in for net.minecraft.server.level.ParticleStatus: only the members this project calls.
package net.minecraft.server.level;

public enum ParticleStatus {
	ALL, DECREASED, MINIMAL
}
