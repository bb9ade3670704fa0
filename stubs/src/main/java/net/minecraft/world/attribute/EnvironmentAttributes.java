// Stand-in for net.minecraft.world.attribute.EnvironmentAttributes: only the members this project calls.
package net.minecraft.world.attribute;

public final class EnvironmentAttributes {
	public static final EnvironmentAttribute<Integer> SKY_COLOR = new EnvironmentAttribute<>("visual/sky_color", 0xFF78A7FF);
	public static final EnvironmentAttribute<Integer> FOG_COLOR = new EnvironmentAttribute<>("visual/fog_color", 0xFFC0D8FF);
	public static final EnvironmentAttribute<Integer> SUNRISE_SUNSET_COLOR = new EnvironmentAttribute<>("visual/sunrise_sunset_color", 0);
	public static final EnvironmentAttribute<Integer> CLOUD_COLOR = new EnvironmentAttribute<>("visual/cloud_color", 0xFFFFFFFF);
	public static final EnvironmentAttribute<Float> SUN_ANGLE = new EnvironmentAttribute<>("visual/sun_angle", 0f);
	public static final EnvironmentAttribute<Float> MOON_ANGLE = new EnvironmentAttribute<>("visual/moon_angle", 180f);
	public static final EnvironmentAttribute<Float> STAR_ANGLE = new EnvironmentAttribute<>("visual/star_angle", 0f);
	public static final EnvironmentAttribute<Float> STAR_BRIGHTNESS = new EnvironmentAttribute<>("visual/star_brightness", 0f);
	public static final EnvironmentAttribute<Integer> SKY_LIGHT_COLOR = new EnvironmentAttribute<>("visual/sky_light_color", 0xFFFFFFFF);
	public static final EnvironmentAttribute<Float> SKY_LIGHT_FACTOR = new EnvironmentAttribute<>("visual/sky_light_factor", 1f);
	public static final EnvironmentAttribute<Integer> AMBIENT_LIGHT_COLOR = new EnvironmentAttribute<>("visual/ambient_light_color", 0xFF0A0A0A);

	private EnvironmentAttributes() {
	}
}
