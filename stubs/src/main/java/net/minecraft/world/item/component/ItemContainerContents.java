// Stand-in for net.minecraft.world.item.component.ItemContainerContents: only the members this project calls.
package net.minecraft.world.item.component;

public class ItemContainerContents {
}
