// Stand-in for net.minecraft.client.multiplayer.ClientLevel: only the members this project calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.attribute.EnvironmentAttributeSystem;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
	public static final Component DEFAULT_QUIT_MESSAGE = Component.literal("Quitting");
	private final EnvironmentAttributeSystem environmentAttributes = new EnvironmentAttributeSystem();
	private final TickRateManager tickRateManager = new TickRateManager();

	public ClientLevel(ResourceKey<Level> dimension, String biome, int floorY) {
		super(dimension, biome, floorY);
	}

	public void addEntity(Entity entity) {
		entity.setLevel(this);
		entities.put(entity.getId(), entity);
	}

	public void removeEntity(int id) {
		Entity e = entities.remove(id);
		if (e != null) e.discard();
	}

	public Iterable<Entity> entitiesForRendering() { return List.copyOf(entities.values()); }
	public int getEntityCount() { return entities.size(); }

	public List<AbstractClientPlayer> players() {
		List<AbstractClientPlayer> players = new ArrayList<>();
		for (Entity e : entities.values()) if (e instanceof AbstractClientPlayer p) players.add(p);
		return players;
	}

	public EnvironmentAttributeSystem environmentAttributes() { return environmentAttributes; }
	public TickRateManager tickRateManager() { return tickRateManager; }

	/** Advances time and ticks every entity (no AI: they only count down their effects and cooldowns). */
	public void tick() {
		if (tickRateManager.isFrozen()) return;
		tickTime();
		for (Entity e : List.copyOf(entities.values())) e.tick();
	}
}
