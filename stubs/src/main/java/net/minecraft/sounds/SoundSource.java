// Stand-in for net.minecraft.sounds.SoundSource: only the members this project calls.
package net.minecraft.sounds;

public class SoundSource {
}
