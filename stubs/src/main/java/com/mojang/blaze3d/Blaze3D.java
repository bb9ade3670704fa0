// Stand-in for com.mojang.blaze3d.Blaze3D: only the members this project calls.
package com.mojang.blaze3d;

import java.nio.file.Path;

public class Blaze3D {
	private static final long START = System.nanoTime();

	/** Opening a folder or file in the system's viewer: the stand-in host has none, so it only logs the path. */
	public static void openPath(Path path) { System.out.println("[Blaze3D] open " + path.toAbsolutePath()); }
}
