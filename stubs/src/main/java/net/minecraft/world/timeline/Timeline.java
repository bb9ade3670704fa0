// Stand-in for net.minecraft.world.timeline.Timeline: only the members this project calls.
package net.minecraft.world.timeline;

public class Timeline {
}
