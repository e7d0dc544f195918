// Plain stand-in for Forge 47's PacketDistributor: who a server-sent message goes to.
package net.minecraftforge.network;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    /** The players tracking an entity: the others in its level, and the in-process client's player while its client holds a copy of it (also one in another level it views). */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(PacketDistributor::tracking);

    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(Function<T, List<ServerPlayer>> players) { this.players = players; }

    private static List<ServerPlayer> tracking(Entity entity) {
        Set<ServerPlayer> players = new LinkedHashSet<>();
        // Every other player in the entity's level counts here, however far away. Forge sends only
        // to the players that the server's chunk map has tracking the entity.
        for (Player player : entity.m_9236_().m_6907_()) if (player instanceof ServerPlayer to && to != entity) players.add(to);
        if (NetworkRegistry.CLIENT_TRACKS.test(entity)) players.add(NetworkRegistry.CLIENT_PLAYER.get());
        return List.copyOf(players);
    }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(players.apply(input.get())); }

    /** The players a message goes to. */
    public static class PacketTarget {
        private final List<ServerPlayer> players;

        PacketTarget(List<ServerPlayer> players) { this.players = players; }

        public List<ServerPlayer> players() { return players; }
    }
}
