// Stand-in for net.minecraft.client.GraphicsPreset: the graphics preset option's values.
package net.minecraft.client;

public enum GraphicsPreset {
	FAST, FANCY, FABULOUS, CUSTOM
}
