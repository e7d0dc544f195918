/*
 * Supports the celestial figure in the portrait house stage, with its anchor, scale, yaw, floor
 * offset and frame count read from a bundled JSON resource. position offsets the anchor by the
 * party's cell. A player tick handler keeps one chunk loader per party member inside that
 * dimension, aimed at the figure's chunk. The handler records each loader in VIEWS so it can be
 * removed when the player leaves, changes party or logs out. exitApproached separately tests
 * whether a player is near a fully built exit door.
 */
package com.evtenia.twodoors.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evtenia.twodoors.engine.core.api.Portal;
import com.evtenia.twodoors.engine.core.chunk_loading.Chunk;
import com.evtenia.twodoors.engine.core.chunk_loading.Loader;
import com.evtenia.twodoors.entity.Actor;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "twodoors")
public final class Celestial {
  /**
   * Keeps the party id a loader was made for, so a party change can be detected, along with the
   * Loader instance that must be passed back for removal.
   */
  private record View(UUID party, Loader loader) {}

  /**
   * Keyed by player UUID, with at most one view per player; only the event handlers below read or
   * change it.
   */
  private static final Map<UUID, View> VIEWS = new HashMap<>();

  public static final Vec3 ANCHOR;
  public static final float SCALE;
  public static final float YAW;
  public static final float FLOOR_OFFSET;
  public static final int END;

  static {
    try (InputStream in =
        Celestial.class.getResourceAsStream("/data/twodoors/scenes/celestial.json")) {
      JsonObject data =
          JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
      JsonArray p = data.getAsJsonArray("position");
      ANCHOR = new Vec3(p.get(0).getAsDouble(), p.get(1).getAsDouble(), p.get(2).getAsDouble());
      SCALE = data.get("visualScale").getAsFloat();
      YAW = data.get("yaw").getAsFloat();
      FLOOR_OFFSET = data.get("floorOffset").getAsFloat();
      // END is the last frame index, one less than the count: 120 frames give END 119.
      END = data.get("frames").getAsInt() - 1;
    } catch (Exception failure) {
      throw new IllegalStateException("Cannot load lawn apparition", failure);
    }
  }

  public static boolean isActor(Actor actor) {
    return actor.getSlot().equals("figura_celeste")
        && actor.m_9236_().m_46472_().equals(Stage.PORTRAIT_HOUSE.dimension());
  }

  public static Vec3 position(Party party) {
    return ANCHOR.m_82520_(party.cellX(), 0, party.cellZ());
  }

  /**
   * Returns false when the exit is not visible, is hidden, or the building check holds, and when
   * the level check on the exit position fails, all before any block state is read.
   */
  public static boolean exitApproached(Party party, ServerPlayer player) {
    if (!Exit.visible(party, Stage.PORTRAIT_HOUSE)
        || party.hiddenExits.containsKey(Stage.PORTRAIT_HOUSE.id)
        || Geometry.building(party, Stage.PORTRAIT_HOUSE)) {
      return false;
    }
    BlockPos exit =
        Geometry.exitAnchor(player.f_8924_, party, Stage.PORTRAIT_HOUSE);
    ServerLevel level = player.m_284548_();
    if (!level.m_46805_(exit)) return false;
    BlockState lower = level.m_8055_(exit);
    BlockState upper = level.m_8055_(exit.m_7494_());
    // Both blocks must be the same door block, with the lower half below and the upper half above,
    // so a half-built or mixed door does not count.
    boolean complete =
        lower.m_60734_() instanceof DoorBlock
            && upper.m_60734_() == lower.m_60734_()
            && lower.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.LOWER
            && upper.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER;
    return complete && player.m_20238_(Vec3.m_82539_(exit)) <= 400.0;
  }

  /**
   * Box spanning 100 blocks on each horizontal side of the actor, from 10 below its position to
   * 110 above.
   */
  public static AABB bounds(Actor actor) {
    return new AABB(
        actor.m_20185_() - 100.0,
        actor.m_20186_() - 10.0,
        actor.m_20189_() - 100.0,
        actor.m_20185_() + 100.0,
        actor.m_20186_() + 110.0,
        actor.m_20189_() + 100.0);
  }

  /**
   * Targets the chunk that contains the party's figure position in the portrait house dimension.
   */
  public static Loader viewLoader(Party party) {
    return new Loader(
        new Chunk(
            Stage.PORTRAIT_HOUSE.dimension(), new ChunkPos(BlockPos.m_274446_(position(party)))),
        1);
  }

  @SubscribeEvent
  public static void track(TickEvent.PlayerTickEvent event) {
    // Acts only at the end phase, on server players that are not FakePlayer, and only when the
    // player's f_19797_ counter is a multiple of 20.
    if (event.phase == TickEvent.Phase.END
        && event.player instanceof ServerPlayer player
        && !(player instanceof FakePlayer)
        && player.f_19797_ % 20 == 0) {
      Party party = Sessions.party(player);
      View previous = VIEWS.get(player.m_20148_());
      boolean inside =
          party != null
              && party.members.contains(player.m_20148_())
              && player.m_9236_().m_46472_().equals(Stage.PORTRAIT_HOUSE.dimension())
              && !Sessions.isPreviewing(player.m_20148_());
      // party.id is reached only when inside is true, and inside already requires a non-null
      // party.
      if (previous != null && (!inside || !previous.party.equals(party.id))) {
        Portal.removeChunkLoaderForPlayer(player, previous.loader);
        VIEWS.remove(player.m_20148_());
        previous = null;
      }
      // When the party changed, previous was reset to null above, so the old loader is removed and
      // a new one is added in the same pass.
      if (inside && previous == null) {
        Loader loader = viewLoader(party);
        Portal.addChunkLoaderForPlayer(player, loader);
        VIEWS.put(player.m_20148_(), new View(party.id, loader));
      }
    }
  }

  @SubscribeEvent
  public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
    if (event.getEntity() instanceof ServerPlayer player) {
      // Forgets the player's view and removes its loader only if one was recorded.
      View view = VIEWS.remove(player.m_20148_());
      if (view != null) Portal.removeChunkLoaderForPlayer(player, view.loader);
    }
  }

  @SubscribeEvent
  public static void stopped(ServerStoppedEvent event) {
    // Only the map is emptied; no loader removal calls are made here.
    VIEWS.clear();
  }

  private Celestial() {}
}
