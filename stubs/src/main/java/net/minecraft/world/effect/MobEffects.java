// Stand-in for net.minecraft.world.effect.MobEffects: only the members this project calls (other ids are made on first use).
package net.minecraft.world.effect;

import java.util.Locale;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class MobEffects {
	public static final Holder<MobEffect> SPEED = register("speed", 0x33EBFF, true);
	public static final Holder<MobEffect> SLOWNESS = register("slowness", 0x8BAFE0, false);
	public static final Holder<MobEffect> HASTE = register("haste", 0xD9C043, true);
	public static final Holder<MobEffect> STRENGTH = register("strength", 0xFFC700, true);
	public static final Holder<MobEffect> REGENERATION = register("regeneration", 0xCD5CAB, true);
	public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance", 0xFF9900, true);
	public static final Holder<MobEffect> WATER_BREATHING = register("water_breathing", 0x98DAC0, true);
	public static final Holder<MobEffect> NIGHT_VISION = register("night_vision", 0xC2FF66, true);
	public static final Holder<MobEffect> INVISIBILITY = register("invisibility", 0xF6F6F6, true);
	public static final Holder<MobEffect> BLINDNESS = register("blindness", 0x1F1F23, false);
	public static final Holder<MobEffect> HUNGER = register("hunger", 0x587653, false);
	public static final Holder<MobEffect> POISON = register("poison", 0x87A363, false);
	public static final Holder<MobEffect> WITHER = register("wither", 0x736156, false);
	public static final Holder<MobEffect> ABSORPTION = register("absorption", 0x2552A5, true);

	private MobEffects() {
	}

	private static Holder<MobEffect> register(String path, int color, boolean beneficial) {
		Identifier id = Identifier.withDefaultNamespace(path);
		BuiltInRegistries.MOB_EFFECT.register(id, new MobEffect(Item.displayName(path), color, beneficial));
		return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(BuiltInRegistries.MOB_EFFECT.getValue(id));
	}

	/** The effect of an id such as "speed"; unknown ids become plain harmful effects. */
	public static synchronized Holder<MobEffect> byId(String text) {
		// Lower-cases the text first, so "Speed" becomes minecraft:speed. An id that is still
		// unknown is registered here on first lookup as a new harmful effect; the game's effect
		// registry holds only the effects it defines.
		Identifier id = Identifier.parse(text.toLowerCase(Locale.ROOT));
		MobEffect known = BuiltInRegistries.MOB_EFFECT.getValue(id);
		if (known == null) BuiltInRegistries.MOB_EFFECT.register(id, known = new MobEffect(Item.displayName(id.getPath()), 0x808080, false));
		return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(known);
	}
}
