// Plain stand-in for Minecraft 1.20.1's BlockTags: only the tags this mod reads, with plain id rules for their members.
package net.minecraft.tags;

import java.util.Set;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    private BlockTags() {}

    private static final Set<String> DIRT = Set.of("dirt", "coarse_dirt", "rooted_dirt", "podzol", "mycelium", "grass_block", "moss_block", "mud", "muddy_mangrove_roots");

    /** LEAVES */
    public static final TagKey<Block> f_13035_ = TagKey.of(Registries.f_256747_, "leaves", id -> id.m_135815_().endsWith("_leaves"));
    /** LOGS */
    public static final TagKey<Block> f_13106_ = TagKey.of(Registries.f_256747_, "logs", id -> id.m_135827_().equals("minecraft")
            && (id.m_135815_().endsWith("_log") || id.m_135815_().endsWith("_wood") || id.m_135815_().endsWith("_stem") || id.m_135815_().endsWith("_hyphae")));
    /** DIRT */
    public static final TagKey<Block> f_144274_ = TagKey.of(Registries.f_256747_, "dirt", id -> id.m_135827_().equals("minecraft") && DIRT.contains(id.m_135815_()));
}
