// Stand-in for net.minecraft.client.tutorial.TutorialSteps: the tutorial's steps.
package net.minecraft.client.tutorial;

public enum TutorialSteps {
	MOVEMENT, FIND_TREE, PUNCH_TREE, OPEN_INVENTORY, CRAFT_PLANKS, NONE
}
