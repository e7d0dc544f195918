// Plain stand-in for Minecraft 1.20.1's ClientPacketListener: applies the server's packets to the client.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;
    private final Connection connection;

    public ClientPacketListener(Minecraft minecraft, Connection connection) {
        this.minecraft = minecraft;
        this.connection = connection;
        connection.m_129505_(this);
    }

    /** getConnection() */
    public Connection m_104910_() { return connection; }

    /** Applies a packet the server sent to this client. */
    public void receive(Packet<ClientGamePacketListener> packet) { packet.m_5797_(this); }

    /** handleEntityEvent(packet): 35 is a used totem (sound, and the item shown for the own player); other events show nothing here */
    @Override
    public void m_7628_(ClientboundEntityEventPacket packet) {
        ClientLevel level = minecraft.f_91073_;
        if (level == null) return;
        Entity sent = packet.m_11732_(level);
        if (sent == null) return;
        Entity entity = level.copyOf(sent);
        if (entity == null) return;
        // Only event 35 does anything in this stub, unlike Minecraft, which hands every other id
        // to the entity's own handleEntityEvent and, for 35, also spawns totem particles and shows
        // the totem the player holds rather than a new stack.
        if (packet.m_11731_() == 35) {
            minecraft.m_91106_().m_120367_(new SimpleSoundInstance(SoundEvents.f_12513_, SoundSource.PLAYERS, 1F, 1F, entity.m_217043_(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_()));
            if (entity == minecraft.f_91074_) minecraft.f_91063_.m_109113_(new ItemStack(Items.f_42747_));
        }
    }

    /** handleStopSoundEvent(packet) */
    @Override
    public void m_6176_(ClientboundStopSoundPacket packet) { minecraft.m_91106_().m_120386_(packet.m_133009_(), packet.m_133010_()); }

    /** handleBlockEntityData(packet): the client reads block entities through to the server's, so nothing is left to load */
    @Override
    public void m_5587_(ClientboundBlockEntityDataPacket packet) { }
}
