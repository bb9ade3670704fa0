// Stand-in for net.minecraft.tags.FluidTags: only the members this project calls.
package net.minecraft.tags;

public class FluidTags {
}
