// Stand-in for net.minecraft.client.renderer.SubmitNodeCollector: only the members this project calls.
package net.minecraft.client.renderer;

public class SubmitNodeCollector {
}
