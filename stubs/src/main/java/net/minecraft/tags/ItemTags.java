// Stand-in for net.minecraft.tags.ItemTags: only the members this project calls.
package net.minecraft.tags;

public class ItemTags {
}
