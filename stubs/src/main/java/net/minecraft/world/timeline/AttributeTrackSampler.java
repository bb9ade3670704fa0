// Stand-in for net.minecraft.world.timeline.AttributeTrackSampler: only the members this project calls.
package net.minecraft.world.timeline;

public class AttributeTrackSampler {
}
