// Stand-in for net.minecraft.util.ARGB: only the members this project calls.
package net.minecraft.util;

public class ARGB {
}
