/*
 * Defers a client-side entity event on the local player until the player is in the hub with the
 * game unpaused and no screen open. queue arms the request, tick fires it once, and logout or a
 * timeout cancels it.
 */
package com.evtenia.twodoors.client;

import com.evtenia.twodoors.world.Stage;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "twodoors", value = Dist.CLIENT)
public final class Totem {
    private static boolean pending;
    private static int waitingTicks;

    /**
     * Calling again restarts the wait from zero.
     */
    public static void queue() {
        pending = true;
        waitingTicks = 0;
    }

    @SubscribeEvent
    public static void tick(final TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !pending) {
            return;
        }
        final var game = Minecraft.m_91087_();
        final var connection = game.m_91403_();
        // Give up without a connection or after roughly a minute of waiting.
        if (connection == null || ++waitingTicks > 1200) {
            pending = false;
            return;
        }
        // Ticks spent paused, behind a screen or outside the hub still count toward the limit,
        // because the counter rises before these checks.
        if (game.m_91104_() || game.f_91080_ != null || game.f_91073_ == null ||
                game.f_91074_ == null ||
                !game.f_91073_.m_46472_().equals(Stage.HUB.dimension())) {
            return;
        }
        if (!game.f_91060_.m_202430_(game.f_91074_.m_20183_())) {
            return;
        }
        pending = false;
        // An entity event packet with id 35 for the player is handed to the client's own
        // connection handler as if it came from the server. pending is cleared first, so the event
        // fires only once.
        connection.m_7628_(new ClientboundEntityEventPacket(game.f_91074_, (byte) 35));
    }

    @SubscribeEvent
    public static void logout(final ClientPlayerNetworkEvent.LoggingOut event) {
        pending = false;
        waitingTicks = 0;
    }

    private Totem() {}
}
