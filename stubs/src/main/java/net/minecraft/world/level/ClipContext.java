// Stand-in for net.minecraft.world.level.ClipContext: only the members this project calls.
package net.minecraft.world.level;

public class ClipContext {
}
