// Stand-in for net.minecraft.world.effect.MobEffect: only the members this project calls.
package net.minecraft.world.effect;

public class MobEffect {
}
