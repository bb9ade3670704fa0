// Stand-in for net.minecraft.advancements.AdvancementHolder: only the members this project calls.
package net.minecraft.advancements;

public class AdvancementHolder {
}
