// Stand-in for net.minecraft.client.tutorial.Tutorial: holds the current step.
package net.minecraft.client.tutorial;

public class Tutorial {
	private TutorialSteps step = TutorialSteps.NONE;

	public void setStep(TutorialSteps step) {
		// Only stored here; the game also saves the step to options.
		this.step = step;
	}
}
