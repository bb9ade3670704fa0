// Stand-in for net.minecraft.client.Camera: only the members this project calls.
package net.minecraft.client;

public class Camera {
}
