// Stand-in for net.minecraft.client.renderer.SubmitNodeCollector: a plain holder (no world is drawn).
package net.minecraft.client.renderer;

public interface SubmitNodeCollector {
}
