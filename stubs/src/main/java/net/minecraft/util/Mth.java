// Stand-in for net.minecraft.util.Mth: only the members this project calls.
package net.minecraft.util;

public class Mth {
}
