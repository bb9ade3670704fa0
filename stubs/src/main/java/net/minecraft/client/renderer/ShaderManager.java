// Stand-in for net.minecraft.client.renderer.ShaderManager: hands out post chains by id.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

public class ShaderManager {
	private final Map<Identifier, PostChain> chains = new HashMap<>();

	/**
	 * Every id gets a chain in this stub, while the game's ShaderManager gives null for a chain it
	 * cannot load.
	 */
	public PostChain getPostChain(Identifier id, Set<Identifier> externalTargets) { return chains.computeIfAbsent(id, PostChain::new); }
}
