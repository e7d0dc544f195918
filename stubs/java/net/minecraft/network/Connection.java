// Plain stand-in for Minecraft 1.20.1's Connection: one side's end of the in-process connection and its listener.
package net.minecraft.network;

import net.minecraft.network.protocol.PacketListener;

/**
 * Only holds the listener, with no channel behind it, unlike the game's Connection.
 */
public class Connection {
    private PacketListener packetListener;

    public Connection() {}

    /** setListener */
    public void m_129505_(PacketListener listener) { packetListener = listener; }

    /** getPacketListener */
    public PacketListener m_129538_() { return packetListener; }
}
