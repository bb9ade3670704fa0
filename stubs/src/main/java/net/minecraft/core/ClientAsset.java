// Stand-in for net.minecraft.core.ClientAsset: only the members this project calls.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface ClientAsset {
	Identifier id();

	interface Texture extends ClientAsset {
		Identifier texturePath();
	}

	record ResourceTexture(Identifier id, Identifier texturePath) implements Texture {
	}
}
