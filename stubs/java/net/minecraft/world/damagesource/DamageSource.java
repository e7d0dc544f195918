// Plain stand-in for Minecraft 1.20.1's DamageSource: only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, Entity entity) { this.type = type; this.causingEntity = entity; }
    public DamageSource(Holder<DamageType> type) { this(type, null); }

    /** getEntity() */
    public Entity m_7639_() { return causingEntity; }
    /** getMsgId() */
    public String m_19385_() { return type.m_203334_().msgId(); }
    /** is(tag) */
    public boolean m_269533_(TagKey<DamageType> tag) { return type.m_203656_(tag); }
    @Override public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}
