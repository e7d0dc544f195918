// Plain stand-in for Forge 47's SimpleChannel: messages encoded to bytes (1-byte discriminator first) and decoded on the other side.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Handler<M>(int id, Class<M> type, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {}

    private final ResourceLocation name;
    private final String version;
    private final Predicate<String> clientAccepted, serverAccepted;
    private final Map<Integer, Handler<?>> byId = new HashMap<>();
    private final Map<Class<?>, Handler<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
        this.name = name;
        this.version = version;
        this.clientAccepted = clientAccepted;
        this.serverAccepted = serverAccepted;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) { return new MessageBuilder<>(type, id, direction); }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        byte[] bytes = encode(message);
        for (ServerPlayer p : target.players()) NetworkRegistry.queueToClient(this, p, bytes);
    }

    public <M> void sendToServer(M message) { NetworkRegistry.queueToServer(this, encode(message)); }

    @SuppressWarnings("unchecked")
    private <M> byte[] encode(M message) {
        Handler<M> h = (Handler<M>) byType.get(message.getClass());
        if (h == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on channel " + name);
        ByteBuf raw = Unpooled.buffer();
        raw.writeByte(h.id());
        if (h.encoder() != null) h.encoder().accept(message, new FriendlyByteBuf(raw));
        byte[] bytes = new byte[raw.readableBytes()];
        raw.readBytes(bytes);
        return bytes;
    }

    /** Decodes one queued message; runs its consumer when handle is true (else the bytes are only proven). */
    public void receive(byte[] bytes, NetworkDirection direction, ServerPlayer sender, Connection connection, boolean handle) {
        // This stub tests the version for each message and silently drops a message that fails,
        // while Forge checks versions once, when the connection is made.
        if (!(direction == NetworkDirection.PLAY_TO_CLIENT ? clientAccepted : serverAccepted).test(version)) return;
        ByteBuf raw = Unpooled.wrappedBuffer(bytes);
        Handler<?> h = byId.get((int) raw.readUnsignedByte());
        // This stub throws on an unknown discriminator, while Forge logs an error and drops the
        // message.
        if (h == null) throw new IllegalStateException("Unknown message discriminator on channel " + name);
        if (h.direction() != null && h.direction() != direction) {
            System.err.println("[" + name + "] dropped " + h.type().getSimpleName() + " received in the wrong direction " + direction);
            return;
        }
        deliver(h, new FriendlyByteBuf(raw), new NetworkEvent.Context(direction, sender, connection), handle);
    }

    private static <M> void deliver(Handler<M> h, FriendlyByteBuf buf, NetworkEvent.Context context, boolean handle) {
        M message = h.decoder().apply(buf);
        if (handle && h.consumer() != null) h.consumer().accept(message, () -> context);
    }

    public class MessageBuilder<M> {
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(Class<M> type, int id, NetworkDirection direction) {
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) { this.encoder = encoder; return this; }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) { this.decoder = decoder; return this; }

        /** Runs on the main thread, marked handled afterwards (one thread here: runs at delivery). */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = (m, c) -> {
                handler.accept(m, c);
                c.get().setPacketHandled(true);
            };
            return this;
        }

        public void add() {
            Handler<M> h = new Handler<>(id, type, direction, encoder, decoder, consumer);
            byId.put(id, h);
            byType.put(type, h);
        }
    }
}
