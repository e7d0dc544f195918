// Plain stand-in for Minecraft 1.20.1's RenderSystem: render state holder and per-frame draw counts.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.shaders.FogShape;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

public class RenderSystem {
    private static final Map<String, Integer> DRAWN = new LinkedHashMap<>();
    private static ShaderInstance shader;
    private static final float[] shaderColor = {1F, 1F, 1F, 1F};
    private static final float[] fogColor = {0F, 0F, 0F, 0F};
    private static float fogStart, fogEnd = 1F;
    private static FogShape fogShape = FogShape.SPHERE;
    private static Matrix4f projection = new Matrix4f();
    private static boolean depthMask = true, blend, cull = true;

    /** Adds vertices drawn this frame under a name (a render type or an immediate draw). */
    public static void count(String name, int vertices) {
        if (vertices > 0) DRAWN.merge(name, vertices, Integer::sum);
    }

    /** Vertices drawn since the last reset, by name. */
    public static Map<String, Integer> drawn() { return Map.copyOf(DRAWN); }

    public static void resetDrawn() { DRAWN.clear(); }

    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }
    public static ShaderInstance getShader() { return shader; }
    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
    }
    public static float[] getShaderColor() { return shaderColor; }
    public static void setShaderFogStart(float start) { fogStart = start; }
    public static void setShaderFogEnd(float end) { fogEnd = end; }
    public static float getShaderFogStart() { return fogStart; }
    public static float getShaderFogEnd() { return fogEnd; }
    public static void setShaderFogShape(FogShape shape) { fogShape = shape; }
    public static FogShape getShaderFogShape() { return fogShape; }
    public static void setShaderFogColor(float r, float g, float b, float a) {
        fogColor[0] = r;
        fogColor[1] = g;
        fogColor[2] = b;
        fogColor[3] = a;
    }
    public static float[] getShaderFogColor() { return fogColor; }
    public static void setProjectionMatrix(Matrix4f matrix) { projection = new Matrix4f(matrix); }
    public static Matrix4f getProjectionMatrix() { return projection; }
    public static void depthMask(boolean mask) { depthMask = mask; }
    public static boolean depthMaskEnabled() { return depthMask; }
    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    public static boolean blendEnabled() { return blend; }
    /**
     * These calls keep no state and do nothing here, unlike Minecraft's RenderSystem, which sets
     * the OpenGL blend function, colour mask, depth test and texture bindings.
     */
    public static void defaultBlendFunc() { }
    public static void colorMask(boolean red, boolean green, boolean blue, boolean alpha) { }
    public static void enableCull() { cull = true; }
    public static void disableCull() { cull = false; }
    public static boolean cullEnabled() { return cull; }
    public static void enableDepthTest() { }
    public static void disableDepthTest() { }
    public static void setShaderTexture(int unit, net.minecraft.resources.ResourceLocation texture) { }
    public static void setShaderTexture(int unit, int texture) { }
}
