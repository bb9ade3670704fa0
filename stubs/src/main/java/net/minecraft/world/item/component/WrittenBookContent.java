// Stand-in for net.minecraft.world.item.component.WrittenBookContent: only the members this project calls.
package net.minecraft.world.item.component;

public class WrittenBookContent {
}
