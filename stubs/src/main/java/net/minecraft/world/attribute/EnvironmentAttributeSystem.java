// Stand-in for net.minecraft.world.attribute.EnvironmentAttributeSystem: only the members this project calls.
package net.minecraft.world.attribute;

public class EnvironmentAttributeSystem {
	private int cacheGeneration;

	public void invalidateTickCache() { cacheGeneration++; }
	public int cacheGeneration() { return cacheGeneration; }

	public static class Builder {
		public EnvironmentAttributeSystem build() { return new EnvironmentAttributeSystem(); }
	}
}
