// Stand-in for net.minecraft.world.InteractionResult: only the members this project calls.
package net.minecraft.world;

public final class InteractionResult {
	public static final InteractionResult PASS = new InteractionResult("PASS");
	public static final InteractionResult SUCCESS = new InteractionResult("SUCCESS");
	private final String name;

	private InteractionResult(String name) {
		this.name = name;
	}

	@Override public String toString() { return name; }
}
