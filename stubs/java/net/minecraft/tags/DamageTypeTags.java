// Plain stand-in for Minecraft 1.20.1's DamageTypeTags: only the tags this mod reads, with plain id rules for their members.
package net.minecraft.tags;

import java.util.Set;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.damagesource.DamageType;

public interface DamageTypeTags {
    /** BYPASSES_INVULNERABILITY */
    TagKey<DamageType> f_268738_ = TagKey.of(Registries.f_268580_, "bypasses_invulnerability",
            id -> id.m_135827_().equals("minecraft") && Set.of("out_of_world", "generic_kill").contains(id.m_135815_()));
}
