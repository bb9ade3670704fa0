// Stand-in for net.minecraft.client.sounds.SoundEngine: only the members this project calls.
package net.minecraft.client.sounds;

public class SoundEngine {
}
