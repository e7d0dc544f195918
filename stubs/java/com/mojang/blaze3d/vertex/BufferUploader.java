// Plain stand-in for Minecraft 1.20.1's BufferUploader: counts each drawn buffer.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

public class BufferUploader {
    /** drawWithShader(buffer): counted under the current shader's name */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        // Nothing is uploaded or drawn here, unlike Minecraft; the buffer is only counted.
        var shader = RenderSystem.getShader();
        RenderSystem.count("immediate:" + (shader == null ? "none" : shader.m_173365_()), buffer.vertexCount());
        buffer.m_231200_();
    }

    /** draw(buffer) */
    public static void m_231209_(BufferBuilder.RenderedBuffer buffer) { m_231202_(buffer); }

    /** reset() */
    public static void m_166835_() { }
}
