// Stand-in for net.minecraft.world.attribute.EnvironmentAttributeSystem: a level's environment attributes, each sampled from its timeline on a clock.
package net.minecraft.world.attribute;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.clock.ClockManager;
import net.minecraft.world.timeline.AttributeTrackSampler;
import net.minecraft.world.timeline.Timeline;

public class EnvironmentAttributeSystem {
	private final Map<EnvironmentAttribute<?>, AttributeTrackSampler<?, ?>> samplers;
	private int cacheGeneration;

	EnvironmentAttributeSystem(Map<EnvironmentAttribute<?>, AttributeTrackSampler<?, ?>> samplers) {
		this.samplers = Map.copyOf(samplers);
	}

	public void invalidateTickCache() { cacheGeneration++; }

	public static class Builder {
		private final Map<EnvironmentAttribute<?>, AttributeTrackSampler<?, ?>> samplers = new LinkedHashMap<>();

		/** The attribute follows the timeline's track for it, read on the given clocks. */
		public <T> Builder addTimelineLayerForAttribute(Timeline timeline, EnvironmentAttribute<T> attribute, ClockManager clocks) {
			samplers.put(attribute, timeline.createTrackSampler(attribute, clocks));
			return this;
		}

		public EnvironmentAttributeSystem build() { return new EnvironmentAttributeSystem(samplers); }
	}
}
