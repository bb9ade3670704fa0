// Stand-in for net.minecraft.client.tutorial.TutorialSteps: only the members this project calls.
package net.minecraft.client.tutorial;

public class TutorialSteps {
}
