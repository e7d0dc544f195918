// Plain stand-in for Forge 47's IEntityAdditionalSpawnData: an entity's own data carried in its spawn packet.
package net.minecraftforge.entity;

import net.minecraft.network.FriendlyByteBuf;

public interface IEntityAdditionalSpawnData {
    /** Written on the server into the spawn packet. */
    void writeSpawnData(FriendlyByteBuf buffer);

    /** Read on the client into the entity the spawn packet makes. */
    void readSpawnData(FriendlyByteBuf additionalData);
}
