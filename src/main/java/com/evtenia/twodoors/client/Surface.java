/*
 * Builds a collision surface for an actor from the geometry its renderer draws, then answers
 * segment queries against it. of asks the actor's renderer, when it is a Scene, to draw into a
 * Collector that keeps only vertex positions, turns every four vertices into one or two triangles,
 * and tracks their extent. The triangles go into a Mesh in actor-local coordinates, while the
 * bounding box is shifted to the actor's position. occludes and hit first reject segments that
 * miss the box, then test the mesh with the start point made relative to the origin.
 */
package com.evtenia.twodoors.client;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.evtenia.twodoors.entity.Actor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class Surface {
    private final Vec3 origin;
    private final AABB bounds;
    private final Mesh mesh;
    private final boolean reflects;

    /**
     * Vertices arrive relative to the actor, so the box built from the collector's extremes is
     * offset by origin into world space while the mesh stays local.
     */
    private Surface(final Vec3 origin, final Collector collector, final boolean reflects) {
        this.reflects = reflects;
        this.origin = origin;
        this.mesh = new Mesh(collector.triangles);
        bounds = new AABB(
                collector.minX, collector.minY, collector.minZ,
                collector.maxX, collector.maxY, collector.maxZ).m_82383_(origin);
    }

    /**
     * Returns null when the actor's renderer is not a Scene or when it draws no complete quad, so
     * callers must handle both cases.
     */
    static Surface of(final Actor actor) {
        final var renderer = Minecraft.m_91087_().m_91290_().m_114382_(actor);
        if (!(renderer instanceof Scene scene)) {
            return null;
        }
        final var collector = new Collector();
        // Every render type requested during the scan gets the same collector, so geometry from
        // all layers ends up in one surface.
        scene.surfaceForScan(actor, type -> collector);
        // Actors matched by Threat get a surface that does not reflect.
        return collector.triangles.isEmpty() ? null : new Surface(
                actor.m_20182_(), collector, !Threat.matches(actor));
    }

    boolean reflects() {
        return reflects;
    }

    boolean occludes(final Vec3 start, final Vec3 end) {
        // A segment that neither starts inside the box nor crosses it can hit no triangle, so the
        // mesh test is skipped.
        if (!bounds.m_82390_(start) && bounds.m_82371_(start, end).isEmpty()) {
            return false;
        }
        // Passing 0.99999 as the farthest fraction tested keeps the very end of the segment out of
        // the test.
        return mesh.hit(
                start.f_82479_ - origin.f_82479_,
                start.f_82480_ - origin.f_82480_,
                start.f_82481_ - origin.f_82481_,
                end.f_82479_ - start.f_82479_,
                end.f_82480_ - start.f_82480_,
                end.f_82481_ - start.f_82481_,
                0.99999) >= 0.0;
    }

    Vec3 hit(final Vec3 start, final Vec3 end, final double maximumDistanceSquared) {
        if (!bounds.m_82390_(start) && bounds.m_82371_(start, end).isEmpty()) {
            return null;
        }
        final var from = start.m_82546_(origin);
        final var direction = end.m_82546_(start);
        // The limit is the fraction of the segment within the allowed distance. With
        // maximumDistanceSquared 16 and a segment of length 8 (squared 64), it is sqrt(0.25) =
        // 0.5, and it never exceeds the whole segment.
        final var limit = Math.min(1.0, Math.sqrt(maximumDistanceSquared / direction.m_82556_()));
        final var t = mesh.hit(
                from.f_82479_, from.f_82480_, from.f_82481_,
                direction.f_82479_, direction.f_82480_, direction.f_82481_,
                limit);
        // t is a fraction of start-to-end, so the hit point is start plus that share of direction;
        // a negative t means no hit.
        return t >= 0.0 ? start.m_82549_(direction.m_82490_(t)) : null;
    }

    /**
     * Acts as the vertex consumer during the scan: only positions matter, and every other
     * attribute call is accepted and dropped.
     */
    private static final class Collector implements VertexConsumer {
        final List<Triangle> triangles = new ArrayList<>();
        /**
         * Holds the x, y and z of the current quad's four corners and is reused for each quad.
         * Triangle copies its values out, so overwriting it later leaves earlier triangles intact.
         */
        final double[] quad = new double[12];
        int corner;
        double x;
        double y;
        double z;
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;

        /**
         * Only stores the position; it is committed when m_5752_ ends the vertex.
         */
        public VertexConsumer m_5483_(final double x, final double y, final double z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        @Override
        public VertexConsumer m_6122_(final int r, final int g, final int b, final int a) {
            return this;
        }

        @Override
        public VertexConsumer m_7421_(final float u, final float v) {
            return this;
        }

        public VertexConsumer m_7122_(final int u, final int v) {
            return this;
        }

        @Override
        public VertexConsumer m_7120_(final int u, final int v) {
            return this;
        }

        @Override
        public VertexConsumer m_5601_(final float x, final float y, final float z) {
            return this;
        }

        public void m_7404_(final int r, final int g, final int b, final int a) {
            // Collision is geometric and therefore has nothing to do with rendered colour.
        }

        public void m_141991_() {}

        @Override
        public void m_5752_() {
            // Each finished vertex fills its slot in quad and widens the running bounding box.
            quad[corner * 3] = x;
            quad[corner * 3 + 1] = y;
            quad[corner * 3 + 2] = z;
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            minZ = Math.min(minZ, z);
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);
            maxZ = Math.max(maxZ, z);
            // On the fourth corner the quad is split along its 0–2 diagonal into corners 0,1,2 and
            // 0,2,3. When corners 2 and 3 coincide, the quad is really a triangle and the
            // zero-area second half is skipped.
            if (++corner == 4) {
                triangles.add(new Triangle(quad, 0, 3, 6));
                if (quad[6] != quad[9] || quad[7] != quad[10] || quad[8] != quad[11]) {
                    triangles.add(new Triangle(quad, 0, 6, 9));
                }
                // Resetting the counter assumes vertices arrive in groups of four; a trailing
                // partial quad never becomes triangles.
                corner = 0;
            }
        }
    }
}
