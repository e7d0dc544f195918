/*
 * Stores a triangle as one corner plus two edge vectors and tests segments against it with the
 * Möller–Trumbore method; min and max give its extent on an axis.
 */
package com.evtenia.twodoors.client;

final class Triangle {
    private final double x;
    private final double y;
    private final double z;
    /**
     * Edges from the first corner to the second and third; the constructor reads three doubles at
     * each given offset.
     */
    private final double ax;
    private final double ay;
    private final double az;
    private final double bx;
    private final double by;
    private final double bz;

    Triangle(final double[] vertices, final int a, final int b, final int c) {
        x = vertices[a];
        y = vertices[a + 1];
        z = vertices[a + 2];
        ax = vertices[b] - x;
        ay = vertices[b + 1] - y;
        az = vertices[b + 2] - z;
        bx = vertices[c] - x;
        by = vertices[c + 1] - y;
        bz = vertices[c + 2] - z;
    }

    /**
     * Axis 0 is x, 1 is y, and any other value is z.
     */
    double min(final int axis) {
        return switch (axis) {
            case 0 -> Math.min(x, Math.min(x + ax, x + bx));
            case 1 -> Math.min(y, Math.min(y + ay, y + by));
            default -> Math.min(z, Math.min(z + az, z + bz));
        };
    }

    double max(final int axis) {
        return switch (axis) {
            case 0 -> Math.max(x, Math.max(x + ax, x + bx));
            case 1 -> Math.max(y, Math.max(y + ay, y + by));
            default -> Math.max(z, Math.max(z + az, z + bz));
        };
    }

    /**
     * o is the segment start and d its full length, so a result t in [0, 1] marks o + t·d, and -1
     * means no hit. Both faces count, since only the size of det is checked. For corners (0,0,0),
     * (1,0,0), (0,1,0) and a segment from (0.25,0.25,1) with d (0,0,-2): det = 2, u = v = 0.25,
     * and t = 0.5.
     */
    double hit(
            final double ox,
            final double oy,
            final double oz,
            final double dx,
            final double dy,
            final double dz) {
        final var px = dy * bz - dz * by;
        final var py = dz * bx - dx * bz;
        final var pz = dx * by - dy * bx;
        final var det = ax * px + ay * py + az * pz;
        // A near-zero determinant means the segment runs parallel to the triangle's plane.
        if (Math.abs(det) < 1.0E-10) {
            return -1.0;
        }
        final var tx = ox - x;
        final var ty = oy - y;
        final var tz = oz - z;
        final var u = (tx * px + ty * py + tz * pz) / det;
        if (u < 0.0 || u > 1.0) {
            return -1.0;
        }
        final var qx = ty * az - tz * ay;
        final var qy = tz * ax - tx * az;
        final var qz = tx * ay - ty * ax;
        final var v = (dx * qx + dy * qy + dz * qz) / det;
        if (v < 0.0 || u + v > 1.0) {
            return -1.0;
        }
        final var t = (bx * qx + by * qy + bz * qz) / det;
        // Hits behind the start or past the end are rejected.
        return t >= 0.0 && t <= 1.0 ? t : -1.0;
    }
}
