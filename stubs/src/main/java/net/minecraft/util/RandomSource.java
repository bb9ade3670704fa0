// Stand-in for net.minecraft.util.RandomSource: only the members this project calls.
package net.minecraft.util;

public class RandomSource {
}
