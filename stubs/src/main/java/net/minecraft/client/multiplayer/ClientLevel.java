// Stand-in for net.minecraft.client.multiplayer.ClientLevel: only the members this project calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.ClientClockManager;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.attribute.EnvironmentAttributeSystem;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.timeline.Timeline;

public class ClientLevel extends Level {
	/**
	 * Literal text here; the game's message is translatable.
	 */
	public static final Component DEFAULT_QUIT_MESSAGE = Component.literal("Quitting");
	private final ClientClockManager clockManager = new ClientClockManager();
	private final EnvironmentAttributeSystem environmentAttributes;
	private final TickRateManager tickRateManager = new TickRateManager();
	private final Map<BlockPos, SimpleContainer> containers = new HashMap<>();

	/**
	 * A biome name and a floor y take the place of the game's connection, level data and dimension
	 * type arguments.
	 */
	public ClientLevel(ResourceKey<Level> dimension, String biome, int floorY) {
		super(dimension, biome, floorY);
		// The sky's attributes follow the day's timeline, sampled on the level's clock.
		Timeline day = new Timeline();
		EnvironmentAttributeSystem.Builder builder = new EnvironmentAttributeSystem.Builder();
		for (var attribute : List.of(EnvironmentAttributes.SKY_COLOR, EnvironmentAttributes.FOG_COLOR, EnvironmentAttributes.SUNRISE_SUNSET_COLOR,
				EnvironmentAttributes.CLOUD_COLOR, EnvironmentAttributes.SUN_ANGLE, EnvironmentAttributes.MOON_ANGLE, EnvironmentAttributes.STAR_ANGLE,
				EnvironmentAttributes.STAR_BRIGHTNESS, EnvironmentAttributes.SKY_LIGHT_COLOR, EnvironmentAttributes.SKY_LIGHT_FACTOR, EnvironmentAttributes.AMBIENT_LIGHT_COLOR))
			builder.addTimelineLayerForAttribute(day, attribute, clockManager);
		environmentAttributes = builder.build();
	}

	/** The items of the chest or barrel at pos (the stand-in keeps them with the level; 27 slots, empty at first). */
	public SimpleContainer containerAt(BlockPos pos) {
		return containers.computeIfAbsent(pos.immutable(), p -> new SimpleContainer(27));
	}

	public void addEntity(Entity entity) {
		entity.setLevel(this);
		entities.put(entity.getId(), entity);
	}

	/**
	 * Takes no removal reason, unlike the game's removeEntity, and always discards the entity.
	 */
	public void removeEntity(int id) {
		Entity e = entities.remove(id);
		if (e != null) e.discard();
	}

	public Iterable<Entity> entitiesForRendering() { return List.copyOf(entities.values()); }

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
		clockManager.setTotalTicks(getDayTime());
		for (Entity e : List.copyOf(entities.values())) e.tick();
	}
}
