// Stand-in for net.minecraft.world.food.FoodData: only the members this project calls.
package net.minecraft.world.food;

public class FoodData {
	private int foodLevel = 20;
	private float saturationLevel = 5f;

	public int getFoodLevel() { return foodLevel; }
	/**
	 * Clamps to 0–20, where Minecraft's stores the value as given.
	 */
	public void setFoodLevel(int foodLevel) { this.foodLevel = Math.max(0, Math.min(20, foodLevel)); }
	public float getSaturationLevel() { return saturationLevel; }
	public void setSaturation(float saturation) { saturationLevel = saturation; }
}
