// Plain stand-in for Minecraft 1.20.1's PacketListener: whatever handles received packets.
package net.minecraft.network.protocol;

public interface PacketListener {}
