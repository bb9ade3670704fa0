// Stand-in for net.minecraft.client.CloudStatus: the clouds option's values.
package net.minecraft.client;

public enum CloudStatus {
	OFF, FAST, FANCY
}
