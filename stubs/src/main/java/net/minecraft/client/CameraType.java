// Stand-in for net.minecraft.client.CameraType: only the members this project calls.
package net.minecraft.client;

public class CameraType {
}
