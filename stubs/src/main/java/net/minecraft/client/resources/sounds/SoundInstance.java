// Stand-in for net.minecraft.client.resources.sounds.SoundInstance: only the members this project calls.
package net.minecraft.client.resources.sounds;

public class SoundInstance {
}
