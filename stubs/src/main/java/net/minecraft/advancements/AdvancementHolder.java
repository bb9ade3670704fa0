// Stand-in for net.minecraft.advancements.AdvancementHolder: only the members this project calls.
package net.minecraft.advancements;

import net.minecraft.resources.Identifier;

public record AdvancementHolder(Identifier id, Advancement value) {
}
