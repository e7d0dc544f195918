// Plain stand-in for Minecraft 1.20.1's ModelPart: a posed tree of boxes drawn into a VertexConsumer.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class ModelPart {
    /** x, y, z */
    public float f_104200_, f_104201_, f_104202_;
    /** xRot, yRot, zRot */
    public float f_104203_, f_104204_, f_104205_;
    /** xScale, yScale, zScale */
    public float f_233553_ = 1F, f_233554_ = 1F, f_233555_ = 1F;
    /** visible */
    public boolean f_104207_ = true;
    /** skipDraw */
    public boolean f_233556_;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.f_171404_;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    /** storePose() */
    public PartPose m_171308_() { return PartPose.m_171423_(f_104200_, f_104201_, f_104202_, f_104203_, f_104204_, f_104205_); }

    /** getInitialPose() */
    public PartPose m_233566_() { return initialPose; }

    /** setInitialPose(pose) */
    public void m_233560_(PartPose pose) { initialPose = pose; }

    /** resetPose() */
    public void m_233569_() {
        m_171322_(initialPose);
        f_233553_ = f_233554_ = f_233555_ = 1F;
    }

    /** loadPose(pose) */
    public void m_171322_(PartPose pose) {
        f_104200_ = pose.f_171405_;
        f_104201_ = pose.f_171406_;
        f_104202_ = pose.f_171407_;
        f_104203_ = pose.f_171408_;
        f_104204_ = pose.f_171409_;
        f_104205_ = pose.f_171410_;
    }

    /** copyFrom(other) */
    public void m_104315_(ModelPart other) {
        f_233553_ = other.f_233553_;
        f_233554_ = other.f_233554_;
        f_233555_ = other.f_233555_;
        f_104203_ = other.f_104203_;
        f_104204_ = other.f_104204_;
        f_104205_ = other.f_104205_;
        f_104200_ = other.f_104200_;
        f_104201_ = other.f_104201_;
        f_104202_ = other.f_104202_;
    }

    /** hasChild(name) */
    public boolean m_233562_(String name) { return children.containsKey(name); }

    /** getChild(name) */
    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    /** setPos(x, y, z) */
    public void m_104227_(float x, float y, float z) {
        f_104200_ = x;
        f_104201_ = y;
        f_104202_ = z;
    }

    /** setRotation(xRot, yRot, zRot) */
    public void m_171327_(float xRot, float yRot, float zRot) {
        f_104203_ = xRot;
        f_104204_ = yRot;
        f_104205_ = zRot;
    }

    /** translateAndRotate(pose): offset in pixels, then Z, Y, X rotation, then scale */
    public void m_104299_(PoseStack pose) {
        pose.m_252880_(f_104200_ / 16F, f_104201_ / 16F, f_104202_ / 16F);
        if (f_104203_ != 0F || f_104204_ != 0F || f_104205_ != 0F) pose.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        if (f_233553_ != 1F || f_233554_ != 1F || f_233555_ != 1F) pose.m_85841_(f_233553_, f_233554_, f_233555_);
    }

    /** render(pose, consumer, light, overlay) */
    public void m_104301_(PoseStack pose, VertexConsumer consumer, int light, int overlay) { m_104306_(pose, consumer, light, overlay, 1F, 1F, 1F, 1F); }

    /** render(pose, consumer, light, overlay, r, g, b, a) */
    public void m_104306_(PoseStack pose, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
        if (!f_104207_ || cubes.isEmpty() && children.isEmpty()) return;
        pose.m_85836_();
        m_104299_(pose);
        if (!f_233556_) {
            for (Cube cube : cubes) cube.m_171332_(pose.m_85850_(), consumer, light, overlay, r, g, b, a);
        }
        for (ModelPart child : children.values()) child.m_104306_(pose, consumer, light, overlay, r, g, b, a);
        pose.m_85849_();
    }

    /** getAllParts-like walk: this part and all below it */
    public java.util.stream.Stream<ModelPart> m_171331_() {
        return java.util.stream.Stream.concat(java.util.stream.Stream.of(this), children.values().stream().flatMap(ModelPart::m_171331_));
    }

    /** A box with its six textured faces. */
    public static final class Cube {
        private final float[][] faces;
        public final float f_104335_, f_104336_, f_104337_, f_104338_, f_104339_, f_104340_;

        /** texture offset (u, v), origin, size, growth, mirror, texture size */
        public Cube(int u, int v, float x, float y, float z, float w, float h, float d, float gx, float gy, float gz, boolean mirror, float texW, float texH) {
            f_104335_ = x;
            f_104336_ = y;
            f_104337_ = z;
            f_104338_ = x + w;
            f_104339_ = y + h;
            f_104340_ = z + d;
            float x0 = x - gx, y0 = y - gy, z0 = z - gz, x1 = x + w + gx, y1 = y + h + gy, z1 = z + d + gz;
            if (mirror) {
                float t = x1;
                x1 = x0;
                x0 = t;
            }
            float[] a = {x0, y0, z0}, b = {x1, y0, z0}, c = {x1, y1, z0}, e = {x0, y1, z0};
            float[] f = {x0, y0, z1}, g = {x1, y0, z1}, hh = {x1, y1, z1}, k = {x0, y1, z1};
            float u0 = u, u1 = u + d, u2 = u + d + w, u3 = u + d + w + w, u4 = u + d + w + d, u5 = u + d + w + d + w;
            float v0 = v, v1 = v + d, v2 = v + d + h;
            faces = new float[][]{
                    face(new float[][]{g, f, a, b}, u1, v0, u2, v1, texW, texH, 0, -1, 0, mirror),
                    face(new float[][]{c, e, k, hh}, u2, v1, u3, v0, texW, texH, 0, 1, 0, mirror),
                    face(new float[][]{a, f, k, e}, u0, v1, u1, v2, texW, texH, -1, 0, 0, mirror),
                    face(new float[][]{b, a, e, c}, u1, v1, u2, v2, texW, texH, 0, 0, -1, mirror),
                    face(new float[][]{g, b, c, hh}, u2, v1, u4, v2, texW, texH, 1, 0, 0, mirror),
                    face(new float[][]{f, g, hh, k}, u4, v1, u5, v2, texW, texH, 0, 0, 1, mirror)};
        }

        private static float[] face(float[][] corners, float ua, float va, float ub, float vb, float texW, float texH, float nx, float ny, float nz, boolean mirror) {
            float[] out = new float[23];
            float[][] uv = {{ub, va}, {ua, va}, {ua, vb}, {ub, vb}};
            for (int i = 0; i < 4; i++) {
                out[i * 5] = corners[i][0] / 16F;
                out[i * 5 + 1] = corners[i][1] / 16F;
                out[i * 5 + 2] = corners[i][2] / 16F;
                out[i * 5 + 3] = uv[i][0] / texW;
                out[i * 5 + 4] = uv[i][1] / texH;
            }
            // Mirroring only flips the normal's x here; Minecraft's polygon also reverses the
            // order of its four vertices, so mirrored faces keep their unmirrored winding in this
            // stub.
            out[20] = mirror ? -nx : nx;
            out[21] = ny;
            out[22] = nz;
            return out;
        }

        /** compile(pose, consumer, light, overlay, r, g, b, a) */
        public void m_171332_(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
            Matrix4f matrix = pose.m_252922_();
            Matrix3f normals = pose.m_252943_();
            for (float[] face : faces) {
                Vector3f n = normals.transform(new Vector3f(face[20], face[21], face[22]));
                for (int i = 0; i < 4; i++) {
                    Vector4f p = matrix.transform(new Vector4f(face[i * 5], face[i * 5 + 1], face[i * 5 + 2], 1F));
                    consumer.m_5954_(p.x(), p.y(), p.z(), r, g, b, a, face[i * 5 + 3], face[i * 5 + 4], overlay, light, n.x(), n.y(), n.z());
                }
            }
        }
    }
}
