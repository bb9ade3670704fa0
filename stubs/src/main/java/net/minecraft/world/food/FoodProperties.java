// Stand-in for net.minecraft.world.food.FoodProperties: only the members this project calls.
package net.minecraft.world.food;

public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat) {
}
