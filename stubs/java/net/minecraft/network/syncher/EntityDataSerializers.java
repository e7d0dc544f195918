// Plain stand-in for Minecraft 1.20.1's EntityDataSerializers: only the members this mod calls.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;

/**
 * These serializers are plain constants. The game also registers each one under a numeric id in a
 * static table, and this stub registers none of them.
 */
public class EntityDataSerializers {
    /** INT */
    public static final EntityDataSerializer<Integer> f_135028_ = EntityDataSerializer.simple((b, v) -> b.m_130130_(v), b -> b.m_130242_());
    /** LONG */
    public static final EntityDataSerializer<Long> f_244073_ = EntityDataSerializer.simple((b, v) -> b.m_130103_(v), b -> b.m_130258_());
    /** FLOAT */
    public static final EntityDataSerializer<Float> f_135029_ = EntityDataSerializer.simple((b, v) -> b.writeFloat(v), b -> b.readFloat());
    /** STRING */
    public static final EntityDataSerializer<String> f_135030_ = EntityDataSerializer.simple((b, v) -> b.m_130070_(v), b -> b.m_130277_());
    /** BOOLEAN */
    public static final EntityDataSerializer<Boolean> f_135035_ = EntityDataSerializer.simple((b, v) -> b.writeBoolean(v), b -> b.readBoolean());
    /** BLOCK_POS */
    public static final EntityDataSerializer<BlockPos> f_135038_ = EntityDataSerializer.simple((b, v) -> b.m_130064_(v), b -> b.m_130135_());
    /** OPTIONAL_UUID */
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = EntityDataSerializer.simple((b, v) -> {
        b.writeBoolean(v.isPresent());
        v.ifPresent(b::m_130077_);
    }, b -> b.readBoolean() ? Optional.of(b.m_130259_()) : Optional.empty());
}
