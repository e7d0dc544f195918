// Plain stand-in for Minecraft 1.20.1's CollisionContext: only the members this mod calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    CollisionContext EMPTY = () -> null;

    /** The entity asking, null for none (plain stand-in accessor). */
    Entity entity();

    /** empty() */
    static CollisionContext m_82749_() { return EMPTY; }
    /** of(entity) */
    static CollisionContext m_82750_(Entity entity) { return () -> entity; }
}
