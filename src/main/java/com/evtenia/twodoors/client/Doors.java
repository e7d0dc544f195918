/*
 * Keeps a client copy of the server-managed door positions for one dimension and blocks the local
 * player's right clicks on those doors, so the client never toggles them ahead of the server. The
 * server message replaces the dimension and set wholesale, and logging out resets both to empty. A
 * click is also blocked when a live portal entity in the same level is tied to that door, even if
 * the door is not in the set.
 */
package com.evtenia.twodoors.client;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "twodoors", value = Dist.CLIENT)
public final class Doors {
  private static String dimension = "";
  private static Set<BlockPos> positions = Set.of();

  public static void accept(com.evtenia.twodoors.network.Hud.ManagedDoors message) {
    dimension = message.dimension();
    // Copies the positions so later changes to the message's collection do not affect the cache;
    // duplicates collapse.
    positions = Set.copyOf(message.positions());
  }

  @SubscribeEvent
  public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
    dimension = "";
    positions = Set.of();
  }

  // Doors managed by the server or backed by a portal must not toggle on the client.
  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void useDoor(PlayerInteractEvent.RightClickBlock event) {
    // Only clicks by the local player in a client level are considered.
    if (!(event.getLevel() instanceof ClientLevel level)
        || event.getEntity() != Minecraft.m_91087_().f_91074_) return;
    BlockState state = level.m_8055_(event.getPos());
    if (!(state.m_60734_() instanceof DoorBlock)) return;
    // Either half of a door resolves to its lower block, which is what the set and the portal door
    // positions are compared against.
    BlockPos lower = state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER
        ? event.getPos().m_7495_() : event.getPos();
    boolean managed = dimension.equals(level.m_46472_().m_135782_().toString())
        && positions.contains(lower);
    if (!managed) {
      // Searches a box around the lower block grown by 2 blocks on each side for a portal still
      // present in this level with that exact door position.
      managed = !level.m_6443_(com.evtenia.twodoors.entity.Portal.class, new AABB(lower).m_82400_(2D),
          portal -> !portal.m_213877_() && portal.m_9236_() == level
              && portal.doorPos.equals(lower)).isEmpty();
    }
    if (!managed) return;
    // Cancelling with SUCCESS marks the click as handled, so the door is not toggled locally.
    event.setCancellationResult(InteractionResult.SUCCESS);
    event.setCanceled(true);
  }

  private Doors() {
  }
}
