// Plain stand-in for Minecraft 1.20.1's VoxelShape, kept as a list of boxes: only the members this mod calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    /** isEmpty() */
    public boolean m_83281_() { return boxes.isEmpty(); }
    /** toAabbs() */
    public List<AABB> m_83299_() { return boxes; }
    /** optimize(): the same boxes */
    public VoxelShape m_83296_() { return this; }
    /** move(x, y, z) */
    public VoxelShape m_83216_(double x, double y, double z) {
        List<AABB> out = new ArrayList<>();
        for (AABB b : boxes) out.add(b.m_82386_(x, y, z));
        return new Shapes.ListShape(out);
    }
    /** clip(from, to, pos): the nearest face hit of this shape placed at pos, or null */
    public BlockHitResult m_83220_(Vec3 from, Vec3 to, BlockPos pos) {
        double[] t = {1.0};
        Direction face = null;
        for (AABB b : boxes) {
            AABB at = b.m_82338_(pos);
            if (at.m_82390_(from)) return new BlockHitResult(from, Direction.m_122372_((float) (from.f_82479_ - to.f_82479_), (float) (from.f_82480_ - to.f_82480_), (float) (from.f_82481_ - to.f_82481_)), pos, true);
            Direction d = Shapes.hit(at, from, to, t);
            if (d != null) face = d;
        }
        return face == null ? null : new BlockHitResult(from.m_82549_(to.m_82546_(from).m_82490_(t[0])), face, pos, false);
    }
    @Override public String toString() { return "VoxelShape" + boxes; }
}
