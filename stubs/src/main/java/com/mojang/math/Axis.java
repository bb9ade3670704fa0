// Stand-in for com.mojang.math.Axis: a rotation axis giving JOML quaternions.
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public interface Axis {
	Axis YP = a -> new Quaternionf().rotationAxis(a, new Vector3f(0, 1, 0));
	Axis ZP = a -> new Quaternionf().rotationAxis(a, new Vector3f(0, 0, 1));

	Quaternionf rotation(float radians);

	default Quaternionf rotationDegrees(float degrees) { return rotation((float) Math.toRadians(degrees)); }
}
