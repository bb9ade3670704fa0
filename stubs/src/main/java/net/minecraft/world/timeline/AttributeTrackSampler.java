// Stand-in for net.minecraft.world.timeline.AttributeTrackSampler: only the members this project calls.
package net.minecraft.world.timeline;

import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.clock.ClockManager;

public record AttributeTrackSampler<T, S>(EnvironmentAttribute<T> attribute, ClockManager clocks) {
}
