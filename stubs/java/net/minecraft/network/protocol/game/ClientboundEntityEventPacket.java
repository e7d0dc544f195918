// Plain stand-in for Minecraft 1.20.1's ClientboundEntityEventPacket: an entity plus an event byte (35 = totem).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientboundEntityEventPacket implements Packet<ClientGamePacketListener> {
    /**
     * Holds the entity object; the game stores its id and looks it up in the passed level, which
     * is ignored here.
     */
    private final Entity entity;
    private final byte eventId;

    public ClientboundEntityEventPacket(Entity entity, byte eventId) {
        this.entity = entity;
        this.eventId = eventId;
    }

    /** getEntity(level): the entity the event is about (same process, so the sent object itself). */
    public Entity m_11732_(Level level) { return entity; }

    /** getEventId */
    public byte m_11731_() { return eventId; }

    @Override
    public void m_5797_(ClientGamePacketListener listener) { listener.m_7628_(this); }
}
