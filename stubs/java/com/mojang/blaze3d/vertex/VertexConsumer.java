// Plain stand-in for Minecraft 1.20.1's VertexConsumer: only the members this mod calls.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public interface VertexConsumer {
    /** vertex(x, y, z) */
    VertexConsumer m_5483_(double x, double y, double z);
    /** color(r, g, b, a) */
    VertexConsumer m_6122_(int r, int g, int b, int a);
    /** uv(u, v) */
    VertexConsumer m_7421_(float u, float v);
    /** overlayCoords(u, v) */
    VertexConsumer m_7122_(int u, int v);
    /** uv2(u, v): light */
    VertexConsumer m_7120_(int u, int v);
    /** normal(x, y, z) */
    VertexConsumer m_5601_(float x, float y, float z);
    /** endVertex() */
    void m_5752_();
    /** defaultColor(r, g, b, a) */
    void m_7404_(int r, int g, int b, int a);
    /** unsetDefaultColor() */
    void m_141991_();

    /** color(float r, g, b, a) */
    default VertexConsumer m_85950_(float r, float g, float b, float a) {
        return m_6122_((int) (r * 255), (int) (g * 255), (int) (b * 255), (int) (a * 255));
    }
    /** color(int argb) */
    default VertexConsumer m_193479_(int argb) {
        return m_6122_(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24);
    }
    /** uv2(int packed) */
    default VertexConsumer m_85969_(int packed) { return m_7120_(packed & 0xFFFF, packed >> 16 & 0xFFFF); }
    /** overlayCoords(int packed) */
    default VertexConsumer m_86008_(int packed) { return m_7122_(packed & 0xFFFF, packed >> 16 & 0xFFFF); }
    /** vertex(matrix, x, y, z) */
    default VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        Vector4f v = matrix.transform(new Vector4f(x, y, z, 1F));
        return m_5483_(v.x(), v.y(), v.z());
    }
    /** normal(matrix, x, y, z) */
    default VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) {
        Vector3f v = matrix.transform(new Vector3f(x, y, z));
        return m_5601_(v.x(), v.y(), v.z());
    }
    /** vertex(x, y, z, r, g, b, a, u, v, overlay, light, nx, ny, nz): a full vertex */
    default void m_5954_(float x, float y, float z, float r, float g, float b, float a, float u, float v, int overlay, int light, float nx, float ny, float nz) {
        m_5483_(x, y, z);
        m_85950_(r, g, b, a);
        m_7421_(u, v);
        m_86008_(overlay);
        m_85969_(light);
        m_5601_(nx, ny, nz);
        m_5752_();
    }
    /** putBulkData(pose, quad, r, g, b, light, overlay) */
    default void m_85987_(PoseStack.Pose pose, BakedQuad quad, float r, float g, float b, int light, int overlay) {
        putBulkData(pose, quad, r, g, b, 1F, light, overlay, false);
    }
    /** Forge's putBulkData with alpha: each of the quad's four vertices through the pose. */
    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float r, float g, float b, float a, int light, int overlay, boolean readExistingColor) {
        // readExistingColor is ignored in this stub, unlike Forge, where true multiplies the given
        // color by each vertex's own packed color.
        int[] data = quad.m_111303_();
        Vector3f n = pose.m_252943_().transform(new Vector3f(quad.m_111306_().m_122429_(), quad.m_111306_().m_122430_(), quad.m_111306_().m_122431_()));
        for (int i = 0; i < data.length / BakedQuad.STRIDE; i++) {
            int o = i * BakedQuad.STRIDE;
            Vector4f p = pose.m_252922_().transform(new Vector4f(Float.intBitsToFloat(data[o]), Float.intBitsToFloat(data[o + 1]), Float.intBitsToFloat(data[o + 2]), 1F));
            m_5954_(p.x(), p.y(), p.z(), r, g, b, a, Float.intBitsToFloat(data[o + 4]), Float.intBitsToFloat(data[o + 5]), overlay, light, n.x(), n.y(), n.z());
        }
    }
}
