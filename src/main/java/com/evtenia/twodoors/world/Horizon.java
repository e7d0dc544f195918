package com.evtenia.twodoors.world;

import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;

/** Projection and pose math for horizontal sky coverage. */
public final class Horizon {

/**
 * Unprojects the four far-plane corners. A corner ray that is not finite or does not point toward
 * -z means the whole circle (PI) is treated as covered.
 */
public static double horizontalHalfFov(Matrix4fc projection, double pitchDegrees) {
Matrix4f inverse = new Matrix4f(projection).invert();
double horizontal = 0, vertical = 0;
for (int x : new int[] { -1, 1 }) for (int y : new int[] { -1, 1 }) {
Vector3f ray = inverse.transformProject(new Vector3f(x, y, 1));
if (!ray.isFinite() || ray.z >= -1.0E-6) return Math.PI;
horizontal = Math.max(horizontal, Math.abs(ray.x / ray.z));
vertical = Math.max(vertical, Math.abs(ray.y / ray.z));
}
double pitch = Math.toRadians(pitchDegrees);
// Pitch shrinks the forward reach of the top and bottom edges. A 3-degree margin is added, and the
// result is capped at PI.
double forward = Math.cos(pitch) - Math.abs(Math.sin(pitch)) * vertical;
return forward <= 0 ? Math.PI : Math.min(Math.PI, Math.atan2(horizontal, forward) + Math.toRadians(3));
}

/** Snaps the camera's offset from the bounds centre to a 256-block lattice. */
public static double cellOrigin(double camera, double min, double max) {
// Example: camera 700, bounds 0..100 gives (700 - 50) / 256 = 2.54, rounded to 3, so 768.
return Math.rint((camera - .5 * (min + max)) / 256) * 256;
}

/** Distance from (x, z) to the nearest padded bounds wall within the view cone, at least 0.5. */
public static float distance(AABB bounds, double x, double z, double angle, double halfFov, int apron, float maximum) {
// Walls sit apron - 5 blocks beyond the bounds. A negative gap counts as 0.
double padding = apron - 5;
double far = maximum;
double[] gaps = {bounds.f_82291_ + padding - x, x - bounds.f_82288_ + padding, bounds.f_82293_ + padding - z, z - bounds.f_82290_ + padding};
double[] normals = {Math.PI / 2, -Math.PI / 2, 0, Math.PI};
for (int i = 0; i < 4; i++) {
// The wrapped angle from view to wall normal is reduced by halfFov. Walls at or beyond 90 degrees
// are ignored, leaving maximum.
double delta = Math.abs(Math.atan2(Math.sin(normals[i] - angle), Math.cos(normals[i] - angle)));
double projection = Math.cos(Math.max(0, delta - halfFov));
if (projection > 1.0E-6) far = Math.min(far, Math.max(0, gaps[i]) / projection);
}
return (float) Math.max(.5, far);
}

private Horizon() {}
}
