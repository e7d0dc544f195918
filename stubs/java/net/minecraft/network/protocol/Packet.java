// Plain stand-in for Minecraft 1.20.1's Packet: an object the receiving side's listener applies.
package net.minecraft.network.protocol;

public interface Packet<T extends PacketListener> {
    /** handle(listener): applies this packet through the receiving side's listener. */
    void m_5797_(T listener);
}
