// Plain stand-in for Minecraft 1.20.1's ClientboundStopSoundPacket: stop a sound (by name and/or source) on the client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public class ClientboundStopSoundPacket implements Packet<ClientGamePacketListener> {
    private final ResourceLocation name;
    private final SoundSource source;

    public ClientboundStopSoundPacket(ResourceLocation name, SoundSource source) {
        this.name = name;
        this.source = source;
    }

    /** getName (null: any sound) */
    public ResourceLocation m_133009_() { return name; }

    /** getSource (null: any source) */
    public SoundSource m_133010_() { return source; }

    @Override
    public void m_5797_(ClientGamePacketListener listener) { listener.m_6176_(this); }
}
