// Stand-in for net.minecraft.client.renderer.texture.TextureManager: textures registered by Identifier.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

public class TextureManager {
	private final Map<Identifier, AbstractTexture> textures = new ConcurrentHashMap<>();

	public void register(Identifier id, AbstractTexture texture) {
		AbstractTexture old = textures.put(id, texture);
		if (old != null && old != texture) old.close();
	}

	/** The registered texture, or null when none is (it is then drawn as a blank). */
	public AbstractTexture getTexture(Identifier id) { return textures.get(id); }

	public void release(Identifier id) {
		AbstractTexture old = textures.remove(id);
		if (old != null) old.close();
	}
}
