// Stand-in for net.minecraft.client.sounds.ChannelAccess: only the members this project calls.
package net.minecraft.client.sounds;

public class ChannelAccess {
}
