/*
 * Removes what finished parties leave in the world. Every 40 server ticks, clear runs for each
 * finished party: it forgets its guide state, removes its entities from every level and retires
 * its cycle. Entities of a finished party that are loaded from disk are also cancelled on join.
 * belongs matches portals and actors by their party id and doormen by a string in persistent data.
 * Separately, a per-player finished flag is kept.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.entity.Actor;
import com.evtenia.twodoors.entity.Doorman;
import com.evtenia.twodoors.entity.Portal;

import java.util.ArrayList;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "twodoors")
public final class Cleanup {
  /**
   * The flag lives inside the PlayerPersisted sub-compound of the player's persistent data.
   */
  private static final String FINISHED = "twodoors_story_finished";

  public static boolean hasFinished(ServerPlayer player) {
    return player.getPersistentData().m_128469_("PlayerPersisted").m_128471_(FINISHED);
  }

  public static void markFinished(ServerPlayer player) {
    CompoundTag persistent = player.getPersistentData().m_128469_("PlayerPersisted");
    persistent.m_128379_(FINISHED, true);
    player.getPersistentData().m_128365_("PlayerPersisted", persistent);
  }

  public static boolean belongs(Entity actor, Party party) {
    if (actor instanceof Portal portal) return party.id.equals(portal.partyId);
    if (actor instanceof Actor scene) return party.id.equals(scene.getParty());
    // Any other entity type never belongs to a party.
    return actor instanceof Doorman
        && party.id.toString().equals(actor.getPersistentData().m_128461_("twodoors_party"));
  }

  /** Removes every remaining entity of a finished party and retires its cycle. */
  public static void clear(MinecraftServer server, Party party) {
    // Unfinished parties are left untouched, so an early call does nothing.
    if (!party.finished) return;
    Guide.forget(party.id);
    for (ServerLevel level : server.m_129785_()) {
      ArrayList<Entity> old = new ArrayList<>();
      // Matches are gathered first and removed afterwards, so the collection being iterated is not
      // changed during the loop.
      for (Entity entity : level.m_8583_()) if (belongs(entity, party)) old.add(entity);
      old.forEach(Entity::m_146870_);
    }
    Cycle.retire(server, party.id);
  }

  @SubscribeEvent
  public static void loaded(EntityJoinLevelEvent event) {
    // Returns early when m_5776_ is true or the entity was not loaded from disk, so newly spawned
    // entities are never cancelled here.
    if (event.getLevel().m_5776_() || !event.loadedFromDisk()) return;
    MinecraftServer server = event.getLevel().m_7654_();
    if (server == null) return;
    for (Party party : Journey.get(server).parties.values()) {
      if (party.finished && belongs(event.getEntity(), party)) {
        // Cancelling keeps the finished party's entity from rejoining; the loop stops at the first
        // match.
        event.setCanceled(true);
        return;
      }
    }
  }

  @SubscribeEvent
  public static void tick(TickEvent.ServerTickEvent event) {
    MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
    if (event.phase != TickEvent.Phase.END
        || server == null
        || server.m_129921_() % 40 != 0) return;
    for (Party party : Journey.get(server).parties.values()) {
      if (party.finished) clear(server, party);
    }
  }

  private Cleanup() {}
}
