/*
 * Answers nearest-hit queries for a segment against a fixed set of triangles. The constructor
 * copies the list into an array, and build reorders that array in place. It splits each range at
 * its middle index along the box's widest axis until a range holds at most 12 faces, so every
 * Branch covers the half-open index range first to last. Queries are rejected at the root box
 * first, then descend into boxes that start before the best hit found so far.
 */
package com.evtenia.twodoors.client;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

// Bounding volume hierarchy over triangles; hit returns the nearest ray parameter below the limit (at most 1) or -1.
final class Mesh {
    private final Triangle[] faces;
    private final Branch root;

    private static final class Branch {
        final double[] min = {Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY};
        final double[] max = {Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};
        final int first, last;
        Branch left, right;
        Branch(int first, int last) { this.first = first; this.last = last; }
        // Slab test against the box; returns the entry parameter or -1 on a miss.
        double entry(double ox, double oy, double oz, double dx, double dy, double dz, double limit) {
            // Starting near at 0 ignores the line behind the origin. With x bounds 0 to 2, origin
            // x -1 and dx 4, a = .25 and b = .75; a negative direction swaps them, which min and
            // max undo.
            double near = 0, far = limit;
            for (int axis = 0; axis < 3; axis++) {
                double origin = axis == 0 ? ox : axis == 1 ? oy : oz;
                double direction = axis == 0 ? dx : axis == 1 ? dy : dz;
                // A ray parallel to this axis passes only if the origin already lies between the
                // slab's planes.
                if (direction == 0) {
                    if (origin < min[axis] || origin > max[axis]) return -1;
                    continue;
                }
                double a = (min[axis] - origin) / direction;
                double b = (max[axis] - origin) / direction;
                near = Math.max(near, Math.min(a, b));
                far = Math.min(far, Math.max(a, b));
                if (near > far) return -1;
            }
            return near;
        }
    }

    Mesh(List<Triangle> triangles) {
        faces = triangles.toArray(Triangle[]::new);
        // An empty list leaves root null, which hit treats as a miss.
        root = faces.length == 0 ? null : build(0, faces.length);
    }
    private Branch build(int first, int last) {
        var branch = new Branch(first, last);
        for (int i = first; i < last; i++) for (int axis = 0; axis < 3; axis++) {
            branch.min[axis] = Math.min(branch.min[axis], faces[i].min(axis));
            branch.max[axis] = Math.max(branch.max[axis], faces[i].max(axis));
        }
        if (last - first <= 12) return branch;
        int widest = 0;
        for (int axis = 1; axis < 3; axis++) if (branch.max[axis] - branch.min[axis] > branch.max[widest] - branch.min[widest]) widest = axis;
        int axis = widest;
        // Sorting by min plus max orders faces by their centre along the axis. With 25 faces the
        // halves are 12 and 13, and the 13 split again into 6 and 7.
        Arrays.sort(faces, first, last, Comparator.comparingDouble(face -> face.min(axis) + face.max(axis)));
        int middle = (first + last) / 2;
        branch.left = build(first, middle);
        branch.right = build(middle, last);
        return branch;
    }
    double hit(double ox, double oy, double oz, double dx, double dy, double dz, double limit) {
        double end = Math.min(1, limit);
        // Limits at or below zero return -1. A NaN limit also passes through Math.min and is
        // caught by the finite check.
        if (root == null || end <= 0 || !Double.isFinite(end) || root.entry(ox, oy, oz, dx, dy, dz, end) < 0) return -1;
        double found = hit(root, ox, oy, oz, dx, dy, dz, end);
        // The search starts with best equal to end, so an unchanged result means nothing was hit.
        return found < end ? found : -1;
    }
    // Visits the nearer child first so the farther one can be skipped once a closer hit is known.
    private double hit(Branch branch, double ox, double oy, double oz, double dx, double dy, double dz, double best) {
        // build sets both children or neither, so a missing left child marks a leaf; a negative
        // triangle result counts as a miss.
        if (branch.left == null) {
            for (int i = branch.first; i < branch.last; i++) {
                double t = faces[i].hit(ox, oy, oz, dx, dy, dz);
                if (t >= 0 && t < best) best = t;
            }
            return best;
        }
        double a = branch.left.entry(ox, oy, oz, dx, dy, dz, best);
        double b = branch.right.entry(ox, oy, oz, dx, dy, dz, best);
        var first = branch.left;
        var second = branch.right;
        // A left miss, or a strictly nearer right box, swaps the order; equal entries keep left
        // first.
        if (a < 0 || (b >= 0 && b < a)) {
            double distance = a;
            a = b;
            b = distance;
            first = branch.right;
            second = branch.left;
        }
        if (a >= 0 && a < best) best = hit(first, ox, oy, oz, dx, dy, dz, best);
        // This test uses the best hit found in the first child, so a nearer hit there skips this
        // box.
        if (b >= 0 && b < best) best = hit(second, ox, oy, oz, dx, dy, dz, best);
        return best;
    }
}
