// Plain stand-in for Minecraft 1.20.1's MultiPlayerGameMode: the client's side of using items and blocks (prediction only; the launcher applies the server side).
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.common.MinecraftForge;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    /** useItemOn(player, hand, hit): fires the client's RightClickBlock, then uses the block on the client level unless a listener handled it */
    public InteractionResult m_233732_(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, hit.m_82425_(), hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        boolean skipBlock = player.m_6144_() && !(player.m_21205_().m_41619_() && player.m_21206_().m_41619_());
        if (!skipBlock) {
            BlockState state = player.m_9236_().m_8055_(hit.m_82425_());
            InteractionResult result = state.m_60664_(player.m_9236_(), player, hand, hit);
            if (result.m_19077_()) return result;
        }
        // PASS comes back here without the held item's useOn being tried or any packet sent,
        // unlike Minecraft, which then uses the item on the block and tells the server.
        return InteractionResult.PASS;
    }
}
