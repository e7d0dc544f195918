// Plain stand-in for Minecraft 1.20.1's Shapes (shapes as lists of boxes): only the members this mod calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Shapes {
    private static final VoxelShape EMPTY = new ListShape(List.of());
    private static final VoxelShape BLOCK = new ListShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {}

    /** empty() */
    public static VoxelShape m_83040_() { return EMPTY; }
    /** block() */
    public static VoxelShape m_83144_() { return BLOCK; }
    /** box(x1, y1, z1, x2, y2, z2) in block units */
    public static VoxelShape m_83048_(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x1 > x2 || y1 > y2 || z1 > z2) throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        return m_83064_(new AABB(x1, y1, z1, x2, y2, z2));
    }
    /** create(box) */
    public static VoxelShape m_83064_(AABB box) {
        return box.m_82362_() <= 0 || box.m_82376_() <= 0 || box.m_82385_() <= 0 ? EMPTY : new ListShape(List.of(box));
    }
    /** or(a, b) */
    public static VoxelShape m_83110_(VoxelShape a, VoxelShape b) { return m_83148_(a, b, BooleanOp.f_82695_); }
    /** join(a, b, op): OR keeps both lists; AND keeps the pairwise overlaps */
    public static VoxelShape m_83148_(VoxelShape a, VoxelShape b, BooleanOp op) {
        List<AABB> out = new ArrayList<>();
        // OR keeps both box lists as given, so overlapping boxes stay separate in toAabbs, unlike
        // Minecraft, which merges the result into a voxel grid; ops other than OR and AND throw
        // here.
        if (op.m_82700_(true, false) && op.m_82700_(false, true)) {
            out.addAll(a.boxes);
            out.addAll(b.boxes);
        } else if (op.m_82700_(true, true) && !op.m_82700_(true, false) && !op.m_82700_(false, true)) {
            for (AABB x : a.boxes) for (AABB y : b.boxes) if (x.m_82381_(y)) out.add(x.m_82323_(y));
        } else throw new UnsupportedOperationException("Only OR and AND joins are supported");
        return out.isEmpty() ? EMPTY : new ListShape(out);
    }

    static Direction hit(AABB box, Vec3 from, Vec3 to, double[] t) { return box.hitFace(from, to, t); }

    static final class ListShape extends VoxelShape {
        ListShape(List<AABB> boxes) { super(boxes); }
    }
}
