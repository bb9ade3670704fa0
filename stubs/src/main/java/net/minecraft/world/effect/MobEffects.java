// Stand-in for net.minecraft.world.effect.MobEffects: only the members this project calls.
package net.minecraft.world.effect;

public class MobEffects {
}
