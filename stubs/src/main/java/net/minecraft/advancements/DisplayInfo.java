// Stand-in for net.minecraft.advancements.DisplayInfo: only the members this project calls.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;

public record DisplayInfo(Component title, Component description, AdvancementType type) {
}
