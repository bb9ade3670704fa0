// Stand-in for net.minecraft.advancements.AdvancementType: only the members this project calls.
package net.minecraft.advancements;

public enum AdvancementType {
	TASK, CHALLENGE, GOAL
}
