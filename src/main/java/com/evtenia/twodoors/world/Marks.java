/*
 * Holds fixed scene data: an impact point with a test on position and motion, a list of Mark
 * placements, and a helper that snaps a position to its 256-block cell. Each Mark carries a
 * placement transform, and point turns a 2D coordinate in that mark's plane into a world position.
 */
package com.evtenia.twodoors.world;

import java.util.List;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class Marks {
    public static final Vec3 IMPACT = new Vec3(-18.150599354552824, 66, 3.15343473212963);

    /**
     * Passes only when all four checks hold: the offset from IMPACT has m_165925_ at most 1.5625
     * (a radius of 1.25), its second component is within 1 of IMPACT's, motion's m_165925_ exceeds
     * 1.0E-8, and the first component of motion.m_82541_() is at most -0.6. The 1.0E-8 check comes
     * before m_82541_ in the && chain, so nearly still motion is rejected before that call.
     */
    public static boolean matchesImpact(Vec3 pos, Vec3 motion) {
        Vec3 delta = pos.m_82546_(IMPACT);
        return delta.m_165925_() <= 1.5625 && Math.abs(delta.f_82480_) <= 1
                && motion.m_165925_() > 1.0E-8 && motion.m_82541_().f_82479_ <= -0.6;
    }

    public static final List<Mark> MARKS = List.of(
            new Mark(3, new Vec3(135.67685024740462, 40, -60.77600416469423),
                    new Vec3(0, 0, -0.6875), new Vec3(1.5707963705062866, 0.4712389409542084, 0),
                    new Vec3(0, 0, 0.9424779415130615), 7.5f, new Vec3(0, 1, 0)),
            new Mark(4, new Vec3(135.28084862675422, 42.695529090270334, -62),
                    new Vec3(0.03125, -1.15625, 0.0078125), Vec3.f_82478_,
                    new Vec3(0, 0, -0.8028513193130493), 3.75f, new Vec3(1, 0, 0)),
            new Mark(5, new Vec3(136.19312197498863, 41.74638532432499, -62),
                    new Vec3(0.03125, 0, 0), Vec3.f_82478_, new Vec3(0, 0, -0.8028513193130493),
                    3.75f, new Vec3(1, 0, 0)),
            new Mark(3, new Vec3(134.5, 40.86057111863887, -61.270773204343456),
                    new Vec3(-0.5, 0, -0.5625), new Vec3(0, 1.5707963705062866, 0),
                    new Vec3(0, 0, 2.2165684700012207), 3.25f, new Vec3(0, 0, -1)),
            new Mark(3, new Vec3(135.5822285377408, 40.90450866493857, -62),
                    new Vec3(0, 0.9375, 0), Vec3.f_82478_, Vec3.f_82478_, 8,
                    new Vec3(1, 0, 0)));

    /**
     * Rounds the first and third components to the nearest multiple of 256 and sets the second to
     * 0. The +128 makes halves round up: 127.9 gives 0, 128 gives 256, and -129 gives -256.
     */
    public static Vec3 cellOrigin(Vec3 player) {
        return new Vec3(Math.floor((player.f_82479_ + 128) / 256) * 256, 0,
                Math.floor((player.f_82481_ + 128) / 256) * 256);
    }

    public record Mark(int variant, Vec3 position, Vec3 translation, Vec3 rotation, Vec3 rotation2,
                       float scale, Vec3 normal) {
        /**
         * Maps (x, y) on the mark's local z = 0 plane. JOML post-multiplies, so the point is
         * scaled first, then turned by rotation2, then by rotation, then moved by translation and
         * finally by position. Within each rotate call the x angle acts first, then y, then z.
         */
        public Vec3 point(float x, float y) {
            Matrix4f matrix = new Matrix4f()
                    .translation((float) position.f_82479_, (float) position.f_82480_, (float) position.f_82481_)
                    .translate((float) translation.f_82479_, (float) translation.f_82480_,
                            (float) translation.f_82481_);
            rotate(matrix, rotation);
            rotate(matrix, rotation2);
            matrix.scale(scale);
            // Example: with zero translation and rotations and a scale of 1, point(0, 0) lands on
            // position's components (a, b, c). The remap below turns that into (c + 41, b + 26,
            // 139 - a) before the normal offset is added.
            Vector3f point = matrix.transformPosition(new Vector3f(x, y, 0));
            // Map from the model's frame into world coordinates, nudged off the surface along the normal
            return new Vec3(point.z + 41, point.y + 26, 139 - point.x)
                    .m_82549_(normal.m_82490_(0.004));
        }

        private static void rotate(Matrix4f matrix, Vec3 angles) {
            matrix.rotateZ((float) angles.f_82481_)
                    .rotateY((float) angles.f_82480_)
                    .rotateX((float) angles.f_82479_);
        }
    }

    private Marks() {}
}
