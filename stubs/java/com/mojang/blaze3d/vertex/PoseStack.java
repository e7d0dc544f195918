// Plain stand-in for Minecraft 1.20.1's PoseStack: a stack of model and normal matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.add(new Pose(new Matrix4f(), new Matrix3f())); }

    /** translate(double x, y, z) */
    public void m_85837_(double x, double y, double z) { m_252880_((float) x, (float) y, (float) z); }

    /** translate(float x, y, z) */
    public void m_252880_(float x, float y, float z) { poses.getLast().pose.translate(x, y, z); }

    /** scale(x, y, z): a negative or uneven scale also fixes the normal matrix */
    public void m_85841_(float x, float y, float z) {
        Pose pose = poses.getLast();
        pose.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0) pose.normal.scale(-1F);
            return;
        }
        float ix = 1F / x, iy = 1F / y, iz = 1F / z, root = (float) Math.cbrt(ix * iy * iz);
        pose.normal.scale(root * ix, root * iy, root * iz);
    }

    /** mulPose(quaternion) */
    public void m_252781_(Quaternionf rotation) {
        Pose pose = poses.getLast();
        pose.pose.rotate(rotation);
        pose.normal.rotate(rotation);
    }

    /** rotateAround(quaternion, x, y, z) */
    public void m_272245_(Quaternionf rotation, float x, float y, float z) {
        Pose pose = poses.getLast();
        pose.pose.rotateAround(rotation, x, y, z);
        pose.normal.rotate(rotation);
    }

    /** pushPose() */
    public void m_85836_() {
        Pose last = poses.getLast();
        poses.addLast(new Pose(new Matrix4f(last.pose), new Matrix3f(last.normal)));
    }

    /** popPose() */
    public void m_85849_() {
        if (poses.size() == 1) throw new IllegalStateException("Pose stack underflow");
        poses.removeLast();
    }

    /** last() */
    public Pose m_85850_() { return poses.getLast(); }

    /** clear(): true when only the base pose is left */
    public boolean m_85851_() { return poses.size() == 1; }

    /** setIdentity() */
    public void m_166856_() {
        poses.getLast().pose.identity();
        poses.getLast().normal.identity();
    }

    /** mulPoseMatrix(matrix) */
    public void m_252931_(Matrix4f matrix) { poses.getLast().pose.mul(matrix); }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        /** pose() */
        public Matrix4f m_252922_() { return pose; }

        /** normal() */
        public Matrix3f m_252943_() { return normal; }
    }
}
