// Stand-in for com.mojang.blaze3d.resource.CrossFrameResourcePool: a plain holder, nothing is pooled.
package com.mojang.blaze3d.resource;

public class CrossFrameResourcePool {
	/**
	 * Ignores framesToKeep, because nothing is pooled here.
	 */
	public CrossFrameResourcePool(int framesToKeep) { }

	public void endFrame() {}
	public void clear() {}
	public void close() {}
}
