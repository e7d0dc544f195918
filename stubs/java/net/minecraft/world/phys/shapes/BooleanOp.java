// Plain stand-in for Minecraft 1.20.1's BooleanOp: only the members this mod calls.
package net.minecraft.world.phys.shapes;

@FunctionalInterface
public interface BooleanOp {
    /** OR */
    BooleanOp f_82695_ = (a, b) -> a || b;

    /** apply(first, second) */
    boolean m_82700_(boolean a, boolean b);
}
