// Stand-in for net.minecraft.world.level.Level: only the members this project calls; blocks are kept in a map.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements BlockGetter {
	public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
	public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
	public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));
	private static final ResourceKey<Biome> BIOME_REGISTRY = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("worldgen/biome"));

	private final ResourceKey<Level> dimension;
	private final DimensionType dimensionType;
	private final Map<BlockPos, BlockState> blocks = new HashMap<>();
	protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
	private final Holder<Biome> biome;
	private final int floorY;
	private long gameTime, dayTime;
	private boolean raining, thundering;

	/** {@code floorY}: every block below it is stone (Integer.MIN_VALUE: none). */
	protected Level(ResourceKey<Level> dimension, String biome, int floorY) {
		this.dimension = dimension;
		boolean nether = dimension.equals(NETHER);
		dimensionType = nether ? new DimensionType(false, 0, 256, 15) : dimension.equals(END) ? new DimensionType(false, 0, 256, 0) : new DimensionType(true, -64, 384, 0);
		Identifier biomeId = Identifier.parse(biome);
		this.biome = new Holder.Reference<>(ResourceKey.create(BIOME_REGISTRY, biomeId), new Biome(biomeId.getPath()));
		this.floorY = floorY;
	}

	public ResourceKey<Level> dimension() { return dimension; }
	public DimensionType dimensionType() { return dimensionType; }
	public RegistryAccess registryAccess() { return RegistryAccess.STAND_IN; }
	/**
	 * Always true here, so code that branches on side takes the client path; a game level answers
	 * by the side that owns it.
	 */
	public boolean isClientSide() { return true; }
	public int getMinY() { return dimensionType.minY(); }
	public int getMaxY() { return dimensionType.minY() + dimensionType.height() - 1; }
	/**
	 * Any x and z count as loaded here, and only the height limits decide.
	 */
	public boolean hasChunkAt(BlockPos pos) { return pos.getY() >= getMinY() && pos.getY() <= getMaxY(); }
	public Holder<Biome> getBiome(BlockPos pos) { return biome; }

	@Override
	public BlockState getBlockState(BlockPos pos) {
		BlockState state = blocks.get(pos);
		if (state != null) return state;
		return pos.getY() < floorY && pos.getY() >= getMinY() ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
	}

	public boolean setBlock(BlockPos pos, BlockState state) {
		blocks.put(pos.immutable(), state);
		return true;
	}

	public boolean removeBlock(BlockPos pos) { return setBlock(pos, Blocks.AIR.defaultBlockState()); }

	/** One above the highest solid block of the column. */
	public int getHeight(Heightmap.Types type, int x, int z) {
		int top = floorY == Integer.MIN_VALUE ? getMinY() : floorY;
		for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet())
			if (e.getKey().getX() == x && e.getKey().getZ() == z && e.getValue().getBlock().solid()) top = Math.max(top, e.getKey().getY() + 1);
		return top;
	}

	/**
	 * Light is computed here, not spread as in the game, so walls never block it. Sky light is 15
	 * at or above the column height and 0 below. Block light is each emitter's level minus its
	 * taxicab distance, so an emitter of 14 three blocks away gives 11.
	 */
	public int getBrightness(LightLayer layer, BlockPos pos) {
		if (layer == LightLayer.SKY) return dimensionType.hasSkyLight() && pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) ? 15 : 0;
		int light = 0;
		for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
			int emission = e.getValue().getLightEmission();
			if (emission == 0) continue;
			BlockPos p = e.getKey();
			light = Math.max(light, emission - Math.abs(p.getX() - pos.getX()) - Math.abs(p.getY() - pos.getY()) - Math.abs(p.getZ() - pos.getZ()));
		}
		return light;
	}

	public int getRawBrightness(BlockPos pos, int skyDarken) { return Math.max(getBrightness(LightLayer.SKY, pos) - skyDarken, getBrightness(LightLayer.BLOCK, pos)); }

	/** 0 by day to 11 at night (more in rain and thunder). */
	public int getSkyDarken() {
		if (!dimensionType.hasSkyLight()) return 0;
		double angle = Math.floorMod(dayTime, 24000L) / 24000.0;
		double bright = Math.max(0, Math.min(1, Math.cos((angle - 0.25) * Math.PI * 2) * 2 + 0.5));
		bright *= 1 - (raining ? 0.3125 : 0) - (thundering ? 0.3125 : 0);
		return (int) ((1 - bright) * 11);
	}

	public long getGameTime() { return gameTime; }
	public long getDayTime() { return dayTime; }
	public long getDefaultClockTime() { return dayTime; }
	public void setDayTime(long time) { dayTime = time; }
	public float getRainLevel(float partialTick) { return raining ? 1f : 0f; }

	public void setWeather(boolean raining, boolean thundering) {
		this.raining = raining || thundering;
		this.thundering = thundering;
	}

	public void tickTime() {
		gameTime++;
		dayTime++;
	}

	public Entity getEntity(int id) { return entities.get(id); }

	public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
		List<Entity> found = new ArrayList<>();
		for (Entity e : entities.values()) if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) found.add(e);
		return found;
	}

	/** Steps along the ray and stops at the first block with collision (or any fluid when asked). */
	public BlockHitResult clip(ClipContext context) {
		Vec3 from = context.getFrom(), to = context.getTo();
		Vec3 d = to.subtract(from);
		int steps = (int) Math.ceil(d.length() / 0.05);
		BlockPos last = null;
		for (int i = 0; i <= steps; i++) {
			Vec3 p = steps == 0 ? from : from.add(d.scale((double) i / steps));
			BlockPos pos = BlockPos.containing(p);
			if (pos.equals(last)) continue;
			BlockState state = getBlockState(pos);
			boolean fluid = context.fluid() != ClipContext.Fluid.NONE && !state.getFluidState().isEmpty();
			if (!state.getCollisionShape(this, pos).isEmpty() || fluid) return new BlockHitResult(p, face(last, pos, d), pos, false);
			last = pos;
		}
		return BlockHitResult.miss(to, face(null, BlockPos.containing(to), d), BlockPos.containing(to));
	}

	public BlockHitResult clipIncludingBorder(ClipContext context) { return clip(context); }

	private static Direction face(BlockPos from, BlockPos to, Vec3 d) {
		if (from != null) {
			if (from.getY() != to.getY()) return from.getY() > to.getY() ? Direction.UP : Direction.DOWN;
			if (from.getX() != to.getX()) return from.getX() > to.getX() ? Direction.EAST : Direction.WEST;
			if (from.getZ() != to.getZ()) return from.getZ() > to.getZ() ? Direction.SOUTH : Direction.NORTH;
		}
		return d.y < 0 ? Direction.UP : Direction.DOWN;
	}
}
