// Stand-in for net.minecraft.core.Holder: only the members this project calls.
package net.minecraft.core;

public class Holder {
}
