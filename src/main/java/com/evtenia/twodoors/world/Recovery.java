package com.evtenia.twodoors.world;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** Respawn recovery for the private protected dimensions. */
public final class Recovery {

  private static final String DEATH_PARTY = "twodoors_death_party";

  private Recovery() {}

  /** Carries given-item claims to the clone and remembers the party of a protected-world death. */
  public static void capture(PlayerEvent.Clone e) {
    // Given-item claims are carried to the clone on every clone, not only after a death.
    CompoundTag old = e.getOriginal().getPersistentData();
    if (old.m_128425_("twodoors_given", 10)) {
      e.getEntity().getPersistentData().m_128365_("twodoors_given", old.m_128469_("twodoors_given").m_6426_());
    }
    // Never carry a stale death token over to the clone.
    e.getEntity().getPersistentData().m_128473_(DEATH_PARTY);
    // Only a death inside a protected level records a party.
    if (!e.isWasDeath() || !(e.getOriginal() instanceof ServerPlayer p) || !Sessions.protectedLevel(p.m_9236_())) {
      return;
    }
    Party party = Sessions.party(p);
    // A finished party qualifies only during its exterior ending.
    if (party != null && (!party.finished || exteriorEnding(party))) {
      e.getEntity().getPersistentData().m_128362_(DEATH_PARTY, party.id);
    }
  }

  /** Takes the stored death party, returning it only if the player still belongs to it. */
  public static Party consume(PlayerEvent.PlayerRespawnEvent e) {
    CompoundTag tag = e.getEntity().getPersistentData();
    UUID candidate = tag.m_128403_(DEATH_PARTY) ? tag.m_128342_(DEATH_PARTY) : null;
    // The token is removed before any check, so each one is used at most once.
    tag.m_128473_(DEATH_PARTY);
    // No party is restored after the end has been conquered.
    if (candidate == null || e.isEndConquered() || !(e.getEntity() instanceof ServerPlayer p)) {
      return null;
    }
    Party party = Sessions.party(p);
    return party == null
            || (party.finished && !exteriorEnding(party))
            || !party.id.equals(candidate)
        ? null
        : party;
  }

  /** Whether the party is in its exterior ending in the final void. */
  static boolean exteriorEnding(Party party) {
    return party.outroStarted > 0 && party.stage.equals(Stage.FINAL_VOID.id);
  }
}
