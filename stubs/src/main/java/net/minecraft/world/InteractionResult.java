// Stand-in for net.minecraft.world.InteractionResult: only the members this project calls.
package net.minecraft.world;

public final class InteractionResult {
	public static final InteractionResult PASS = new InteractionResult("PASS");
	public static final InteractionResult SUCCESS = new InteractionResult("SUCCESS");
	public static final InteractionResult CONSUME = new InteractionResult("CONSUME");
	public static final InteractionResult FAIL = new InteractionResult("FAIL");
	private final String name;

	private InteractionResult(String name) {
		this.name = name;
	}

	public boolean consumesAction() { return this == SUCCESS || this == CONSUME; }
	@Override public String toString() { return name; }
}
