// Stand-in for net.minecraft.world.item.ItemStack: only the members this project calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemStack {
	public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
	private final Item item;
	private int count;
	private final Map<DataComponentType<?>, Object> components = new HashMap<>();

	public ItemStack(Item item) {
		this(item, 1);
	}

	public ItemStack(Item item, int count) {
		this.item = item;
		this.count = count;
	}

	public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
	public Item getItem() { return isEmpty() ? Items.AIR : item; }
	public int getCount() { return isEmpty() ? 0 : count; }
	public void setCount(int count) { if (this != EMPTY) this.count = count; }
	public void shrink(int n) { setCount(count - n); }
	public boolean is(Item other) { return getItem() == other; }
	public boolean is(TagKey<Item> tag) { return !isEmpty() && tag.contains(item); }
	public int getMaxStackSize() { return isEmpty() ? 64 : item.getDefaultMaxStackSize(); }
	public int getMaxDamage() { return isEmpty() ? 0 : item.maxDamage(); }
	public boolean isDamageableItem() { return getMaxDamage() > 0 && !has(DataComponents.UNBREAKABLE); }
	public int getDamageValue() { Integer d = get(DataComponents.DAMAGE); return d == null ? 0 : d; }
	public void setDamageValue(int damage) { set(DataComponents.DAMAGE, Math.max(0, Math.min(getMaxDamage(), damage))); }
	/**
	 * Enchanting lifts rarity one step only below RARE here (COMMON to UNCOMMON, UNCOMMON to RARE,
	 * RARE stays). The game lifts COMMON and UNCOMMON to RARE and RARE to EPIC, and reads a rarity
	 * component set on the stack.
	 */
	public Rarity getRarity() { return isEmpty() ? Rarity.COMMON : isEnchanted() && item.rarity().ordinal() < Rarity.RARE.ordinal() ? Rarity.values()[item.rarity().ordinal() + 1] : item.rarity(); }
	/**
	 * Fixed values by item here; the game asks the item, and a crossbow's time follows its charge
	 * time.
	 */
	public int getUseDuration(LivingEntity entity) { return item instanceof BowItem || is(Items.CROSSBOW) || is(Items.SHIELD) || is(Items.TRIDENT) ? 72000 : has(DataComponents.FOOD) ? 32 : 0; }
	/**
	 * True for any pickaxe on any block here, ignoring the state; the game checks the tool's rules
	 * against the block.
	 */
	public boolean isCorrectToolForDrops(BlockState state) { return !isEmpty() && item.id().getPath().endsWith("_pickaxe"); }

	public Component getHoverName() {
		Component custom = get(DataComponents.CUSTOM_NAME);
		return custom != null ? custom : getItem().getName(this);
	}

	public boolean isEnchanted() {
		ItemEnchantments e = get(DataComponents.ENCHANTMENTS);
		return e != null && !e.isEmpty();
	}

	public void enchant(Holder<Enchantment> enchantment, int level) {
		ItemEnchantments e = get(DataComponents.ENCHANTMENTS);
		set(DataComponents.ENCHANTMENTS, (e == null ? ItemEnchantments.EMPTY : e).with(enchantment, level));
	}

	@SuppressWarnings("unchecked")
	public <T> T get(DataComponentType<? extends T> type) {
		if (type == DataComponents.FOOD && !components.containsKey(type) && !isEmpty()) return (T) item.food();
		return (T) components.get(type);
	}

	public boolean has(DataComponentType<?> type) { return get(type) != null; }

	public <T> T set(DataComponentType<T> type, T value) {
		if (this == EMPTY) return null;
		@SuppressWarnings("unchecked") T old = (T) (value == null ? components.remove(type) : components.put(type, value));
		return old;
	}

	/** The picture part of the item's tooltip; none for the stand-in items. */
	public Optional<TooltipComponent> getTooltipImage() { return Optional.empty(); }

	public ItemStack copy() { return copyWithCount(getCount()); }

	public ItemStack copyWithCount(int n) {
		if (isEmpty()) return EMPTY;
		ItemStack copy = new ItemStack(item, n);
		copy.components.putAll(components);
		return copy;
	}

	public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }
	public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) { return isSameItem(a, b) && (a.isEmpty() && b.isEmpty() || Objects.equals(a.components, b.components)); }

	@Override public String toString() { return getCount() + " " + getItem(); }
}
