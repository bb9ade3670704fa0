// Stand-in for net.minecraft.world.level.block.state.BlockState: only the members this project calls.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
	private final Block block;
	private final Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();

	public BlockState(Block block, Property<?>... properties) {
		this.block = block;
		for (Property<?> p : properties) values.put(p, p.defaultValue());
	}

	private BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
		this.block = block;
		this.values.putAll(values);
	}

	public Block getBlock() { return block; }
	public boolean isAir() { return block == Blocks.AIR; }
	public FluidState getFluidState() { return block.fluid().defaultFluidState(); }
	public int getLightEmission() { return block.lightEmission(); }
	public boolean requiresCorrectToolForDrops() { return block.requiresTool(); }
	public float getDestroySpeed(BlockGetter level, BlockPos pos) { return block.destroyTime(); }

	/** The share of the block broken per tick, as the game counts it (bare hand or the wrong tool: 100, the right tool: 30). */
	public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) {
		float time = getDestroySpeed(level, pos);
		if (time < 0f) return 0f;
		if (time == 0f) return 1f;
		// The speed is fixed at 8 for a fitting main-hand item and 1 otherwise, whereas Minecraft
		// takes the player's destroy speed from the tool itself, efficiency, haste, mining
		// fatigue, being under water and being off the ground.
		float speed = player.getMainHandItem().isCorrectToolForDrops(this) ? 8f : 1f;
		return speed / time / (player.hasCorrectToolForDrops(this) ? 30f : 100f);
	}

	public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) { return isAir() ? Shapes.empty() : Shapes.block(); }
	public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return block.solid() ? Shapes.block() : Shapes.empty(); }
	/**
	 * Only solid and breakable are checked here; Minecraft also asks for a sturdy top face and
	 * applies each block's own spawn rule.
	 */
	public boolean isValidSpawn(BlockGetter level, BlockPos pos, EntityType<?> type) { return block.solid() && block.destroyTime() >= 0f; }

	@SuppressWarnings("unchecked")
	public <T extends Comparable<T>> T getValue(Property<T> property) {
		if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
		return (T) values.get(property);
	}

	public <T extends Comparable<T>> BlockState setValue(Property<T> property, T value) {
		BlockState copy = new BlockState(block, values);
		// A property the block lacks is quietly added here, where Minecraft throws an
		// IllegalArgumentException.
		copy.values.put(property, value);
		return copy;
	}

	/** Sets a property named in text (for the world file); unknown names or values are left out. */
	public BlockState withText(String name, String text) {
		for (Property<?> p : values.keySet()) if (p.getName().equals(name)) return withParsed(p, text);
		return this;
	}

	private <T extends Comparable<T>> BlockState withParsed(Property<T> p, String text) {
		T value = p.parse(text);
		return value == null ? this : setValue(p, value);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public Stream<Property.Value<?>> getValues() {
		return values.entrySet().stream().map(e -> new Property.Value((Property) e.getKey(), (Comparable) e.getValue()));
	}

	@Override public boolean equals(Object o) { return o instanceof BlockState s && s.block == block && s.values.equals(values); }
	@Override public int hashCode() { return block.hashCode() * 31 + values.hashCode(); }
	@Override public String toString() { return block + values.toString(); }
}
