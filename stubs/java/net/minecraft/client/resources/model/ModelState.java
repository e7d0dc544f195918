// Plain stand-in for Minecraft 1.20.1's ModelState: the rotation a model is baked with.
package net.minecraft.client.resources.model;

import org.joml.Matrix4f;

public interface ModelState {
    /** getRotation() as a matrix */
    default Matrix4f rotation() { return new Matrix4f(); }
    /** isUvLocked() */
    default boolean m_7538_() { return false; }
}
