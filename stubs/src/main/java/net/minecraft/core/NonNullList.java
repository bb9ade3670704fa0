// Stand-in for net.minecraft.core.NonNullList: only the members this project calls.
package net.minecraft.core;

public class NonNullList {
}
