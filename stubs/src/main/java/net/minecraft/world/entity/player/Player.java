// Stand-in for net.minecraft.world.entity.player.Player: only the members this project calls.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class Player extends LivingEntity {
	private final String name;
	private final Inventory inventory = new Inventory(this);
	private final Abilities abilities = new Abilities();
	private final FoodData foodData = new FoodData();
	private final ItemCooldowns cooldowns = new ItemCooldowns();
	public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
	public AbstractContainerMenu containerMenu = inventoryMenu;
	public int totalExperience;
	private GameType gameType = GameType.SURVIVAL;
	private int attackStrengthTicker = 100;

	public Player(Level level, String name) {
		super(EntityTypes.PLAYER, level);
		this.name = name;
	}

	@Override public Component getName() { return Component.literal(name); }
	public String getScoreboardName() { return name; }
	public Inventory getInventory() { return inventory; }
	public Abilities getAbilities() { return abilities; }
	public FoodData getFoodData() { return foodData; }
	public ItemCooldowns getCooldowns() { return cooldowns; }
	public GameType gameMode() { return gameType; }

	/**
	 * Sets only instabuild; Minecraft's game types also update flight permission and
	 * invulnerability.
	 */
	public void setGameMode(GameType type) {
		gameType = type;
		abilities.instabuild = type == GameType.CREATIVE;
	}

	public boolean isCreative() { return gameType == GameType.CREATIVE; }
	@Override public boolean isSpectator() { return gameType == GameType.SPECTATOR; }

	@Override
	public void tick() {
		super.tick();
		cooldowns.tick();
		attackStrengthTicker++;
	}

	public void resetAttackStrengthTicker() { attackStrengthTicker = 0; }
	/**
	 * A fixed 12.5-tick recharge for every item: 5 ticks after a reset gives 0.4; Minecraft's
	 * derives the delay from attack speed.
	 */
	public float getAttackStrengthScale(float partialTick) { return Math.min(1f, (attackStrengthTicker + partialTick) / 12.5f); }
	public boolean hasCorrectToolForDrops(BlockState state) { return !state.requiresCorrectToolForDrops() || getMainHandItem().isCorrectToolForDrops(state); }
	@Override
	public ItemStack getItemBySlot(EquipmentSlot slot) { return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot); }

	@Override
	public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
		if (slot == EquipmentSlot.MAINHAND) inventory.setItem(inventory.getSelectedSlot(), stack);
		else super.setItemSlot(slot, stack);
	}

	public void startFallFlying() { setFallFlying(true); }
	public void closeContainer() { containerMenu = inventoryMenu; }
}
