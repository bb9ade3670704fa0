// Stand-in for net.minecraft.sounds.SoundEvents: only the members this project calls.
package net.minecraft.sounds;

public class SoundEvents {
}
