// Stand-in for net.minecraft.world.effect.MobEffectInstance: only the members this project calls.
package net.minecraft.world.effect;

public class MobEffectInstance {
}
