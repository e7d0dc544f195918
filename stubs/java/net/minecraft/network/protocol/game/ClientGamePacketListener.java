// Plain stand-in for Minecraft 1.20.1's ClientGamePacketListener: the client's handlers of the packets this mod sends.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
    /** handleEntityEvent */
    void m_7628_(ClientboundEntityEventPacket packet);

    /** handleStopSoundEvent */
    void m_6176_(ClientboundStopSoundPacket packet);

    /** handleBlockEntityData */
    void m_5587_(ClientboundBlockEntityDataPacket packet);
}
