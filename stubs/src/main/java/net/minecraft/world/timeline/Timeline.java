// Stand-in for net.minecraft.world.timeline.Timeline: only the members this project calls.
package net.minecraft.world.timeline;

import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.clock.ClockManager;

public class Timeline {
	public <T> AttributeTrackSampler<T, ?> createTrackSampler(EnvironmentAttribute<T> attribute, ClockManager clocks) {
		return new AttributeTrackSampler<T, Object>(attribute, clocks);
	}
}
