// Stand-in for net.minecraft.world.entity.LivingEntity: only the members this project calls.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
	private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
	private final EnumMap<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
	private float health, maxHealth = 20f;
	private boolean fallFlying;
	private ItemStack useItem = ItemStack.EMPTY;
	private int useItemRemaining;
	/** Ticks since it died (the server removes a dead mob after 20). */
	public int deathTime;

	public LivingEntity(EntityType<?> type, Level level) {
		super(type, level);
		health = maxHealth;
	}

	public float getHealth() { return health; }
	public void setHealth(float health) { this.health = Math.max(0f, Math.min(maxHealth, health)); }
	public float getMaxHealth() { return maxHealth; }
	public void setMaxHealth(float maxHealth) { this.maxHealth = maxHealth; }
	public boolean isDeadOrDying() { return health <= 0f; }
	@Override public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }

	@Override
	public void tick() {
		super.tick();
		effects.values().removeIf(effect -> !effect.tick());
		if (useItemRemaining > 0 && --useItemRemaining == 0) useItem = ItemStack.EMPTY;
		// Only counts; nothing here removes the entity when the count reaches 20.
		if (isDeadOrDying()) deathTime++;
	}

	public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }
	public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }

	public boolean addEffect(MobEffectInstance effect) {
		// Replaces any effect of the same kind and always succeeds; Minecraft's merges with the
		// existing instance and can refuse.
		effects.put(effect.getEffect(), effect);
		return true;
	}

	public boolean removeEffect(Holder<MobEffect> effect) { return effects.remove(effect) != null; }

	public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
	public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
	public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
	public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
	public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem(); }
	public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }

	public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

	public boolean isUsingItem() { return !useItem.isEmpty(); }
	public ItemStack getUseItem() { return useItem; }
	public int getUseItemRemainingTicks() { return useItemRemaining; }
	public boolean isBlocking() { return isUsingItem() && useItem.is(Items.SHIELD); }
	public boolean isFallFlying() { return fallFlying; }
	public void setFallFlying(boolean fallFlying) { this.fallFlying = fallFlying; }
	public boolean onClimbable() { return false; }
	/**
	 * True for any entity in the same level, with no ray check for blocks.
	 */
	public boolean hasLineOfSight(Entity entity) { return entity.level() == level(); }

	public void swing(InteractionHand hand, SwingAnimation animation, boolean fromServer) {
	}
}
