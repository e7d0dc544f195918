// Plain stand-in for Forge 47's NetworkHooks: the spawn packet of a mod entity.
package net.minecraftforge.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;

public class NetworkHooks {
    /**
     * Made when the client starts to track the entity (see ClientLevel), which takes its type, id, UUID, position,
     * rotation, motion and synced data as the host's packets carry them; this packet adds the additional spawn data,
     * encoded here on the server.
     */
    public static final class SpawnEntity implements Packet<ClientGamePacketListener> {
        private final byte[] additional;

        SpawnEntity(Entity entity) {
            if (!(entity instanceof IEntityAdditionalSpawnData data)) {
                additional = null;
                return;
            }
            ByteBuf raw = Unpooled.buffer();
            data.writeSpawnData(new FriendlyByteBuf(raw));
            additional = new byte[raw.readableBytes()];
            raw.readBytes(additional);
        }

        /** Reads the additional spawn data into the client's new entity. */
        public void read(Entity entity) {
            if (additional != null && entity instanceof IEntityAdditionalSpawnData data) data.readSpawnData(new FriendlyByteBuf(Unpooled.wrappedBuffer(additional)));
        }

        /**
         * Handling does nothing in this stub, while Forge's client handler spawns the entity from
         * this packet; here the client applies the extra data through read.
         */
        @Override
        public void m_5797_(ClientGamePacketListener listener) {}
    }

    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) { return new SpawnEntity(entity); }
}
