/*
 * Runs a scripted capture of the hub's Doorman captive. When the party opens its native Chair Maze
 * door in the hub and every start condition holds, onOpen records the actor's id, the door's X
 * offset and frame 0 on the Party. Each later tick advances one frame and poses the actor through
 * apply from Capture pose data. When its path crosses the open door's portal, tick teleports it
 * into the Chair Maze. At frame 46 in the Chair Maze dimension the actor becomes a held captive
 * and DONE is recorded. Party fields iceCaptureActor, iceCaptureFrame and iceCaptureDoorX are the
 * shared state, and abandonInterrupted resets them to their idle values (null, -1, 0).
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.Door;
import com.evtenia.twodoors.engine.core.teleportation.Teleportation;
import com.evtenia.twodoors.entity.Doorman;
import com.evtenia.twodoors.entity.Portal;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** The first captive's Ice cutscene lifecycle, including native-door portals. */
public final class Prison {

  /**
   * Key added to p.heard when the capture ends, which keeps canBegin from starting it again;
   * abandonInterrupted removes it.
   */
  public static final String DONE = "ice_capture_complete";
  public static final String HELP_VOICE = "doorman.help";
  /**
   * Used both for the one-shot door voice check and for the length passed to speakVoice.
   */
  public static final int HELP_TICKS = 60;

  private Prison() {}

  /**
   * True only mid-capture: an actor is recorded, the frame is in 0..45, and the party is in the
   * hub or Chair Maze with Chair Maze as its next story stage. Frame 46 marks the end, so tick
   * stops once it is reached.
   */
  public static boolean active(Party p) {
    return p.iceCaptureActor != null
        && p.iceCaptureFrame >= 0
        && p.iceCaptureFrame < 46
        && !p.sideTrip
        && !p.finished
        && (p.stage.equals(Stage.HUB.id) || p.stage.equals(Stage.CHAIR_MAZE.id))
        && Sessions.nextStory(p) == Stage.CHAIR_MAZE;
  }

  /**
   * Matches the given Doorman to the recorded actor by id; unlike active, the frame and current
   * stage are not checked.
   */
  public static boolean retains(Party p, Doorman d) {
    return p.iceCaptureActor != null
        && p.iceCaptureActor.equals(d.m_20148_())
        && Sessions.nextStory(p) == Stage.CHAIR_MAZE
        && !p.sideTrip;
  }

  public static boolean performing(Doorman d) {
    return d.getStoryClip().equals("story_ice_capture_white_man");
  }

  /** Whether the hub captive still waits for its scripted capture. */
  public static boolean deferPreviewCaptive(Party p) {
    return p.stage.equals(Stage.HUB.id)
        && !p.doormanCaptured
        && !p.visited.contains(Stage.CHAIR_MAZE.id)
        && Sessions.nextStory(p) == Stage.CHAIR_MAZE;
  }

  /**
   * A frame below zero means no capture has started; DONE in heard means one has already finished.
   */
  public static boolean canBegin(Party p) {
    return deferPreviewCaptive(p)
        && p.doormanPlayer
        && p.iceCaptureFrame < 0
        && !p.heard.contains(DONE)
        && Rooms.nativeIceEntry(p)
        && !Dialogue.isPlaying(p.id)
        && !Sessions.busy(p);
  }

  /** Opening the native Chair Maze door starts the capture of the hub captive. */
  public static boolean onOpen(Party p, Portal portal) {
    if (portal == null || !canBegin(p) || !validPortal(p, portal)) {
      return false;
    }
    Doorman d = Presence.find((ServerLevel) portal.m_9236_(), p);
    // A Doorman in hat form is never captured.
    if (d == null || d.isHatForm()) {
      return false;
    }
    p.iceCaptureActor = d.m_20148_();
    // Stored relative to the party cell so apply and tick can rebuild the door column from cellX.
    p.iceCaptureDoorX = portal.doorPos.m_123341_() - p.cellX();
    p.iceCaptureFrame = 0;
    // Poses frame 0 at once, so the actor snaps into place on the tick the door opens.
    apply(p, d, 0);
    // The help line is spoken only when the audio bookkeeping reports it as not yet played for
    // this hub-to-maze door.
    if (Audio.playDoorVoiceOnce(p, Stage.HUB, Stage.CHAIR_MAZE, HELP_VOICE, HELP_TICKS)) {
      d.speakVoice(HELP_TICKS, 0, "twodoors:doorman.help");
    }
    Journey.get(d.m_20194_()).m_77762_();
    return true;
  }

  private static boolean validPortal(Party p, Portal portal) {
    if (!p.id.equals(portal.partyId)
        || !portal.sourceStage.equals(Stage.HUB.id)
        || !portal.targetStage.equals(Stage.CHAIR_MAZE.id)
        || !portal.m_9236_().m_46472_().equals(Stage.HUB.dimension())
        || !Stage.CHAIR_MAZE.dimension().equals(portal.getDestDim())
        || !portal.isVisible()) {
      return false;
    }
    BlockState state = portal.m_9236_().m_8055_(portal.doorPos);
    Door choice = Doors.semantic(state.m_60734_());
    // The block at the door must be a door with the boolean property set that tick forces back on,
    // must map to a door choice the hub allows, and that choice must lead to the Chair Maze.
    return state.m_60734_() instanceof DoorBlock
        && state.m_61143_(DoorBlock.f_52727_)
        && choice != null
        && Choice.allows(p, Stage.HUB, choice)
        && Sessions.destinationFor(p, choice) == Stage.CHAIR_MAZE
        && portal.getDestPos().m_82557_(Doors.destinationPosition(portal, p)) < 0.000001;
  }

  /**
   * Searches every server level for the recorded id, skipping removed entities; returns null when
   * there is no server or no recorded actor.
   */
  public static Doorman actor(Party p) {
    MinecraftServer s = Sessions.getServer();
    if (s == null || p.iceCaptureActor == null) {
      return null;
    }
    for (ServerLevel level : s.m_129785_()) {
      if (level.m_8791_(p.iceCaptureActor) instanceof Doorman d && !d.m_213877_()) {
        return d;
      }
    }
    return null;
  }

  /** Removes a captive spawned for an interrupted pre-capture Ice visit. */
  public static void abandonInterrupted(Party p) {
    // Does nothing unless a capture is running or the doorman has already been captured.
    if (!active(p) && !p.doormanCaptured) {
      return;
    }
    Doorman d = actor(p);
    // The entity is removed only when its persistent data tags it as belonging to this party.
    if (d != null
        && p.id.toString().equals(d.getPersistentData().m_128461_("twodoors_party"))) {
      d.m_146870_();
    }
    p.iceCaptureActor = null;
    p.iceCaptureFrame = -1;
    p.iceCaptureDoorX = 0;
    p.chairRescueFrame = -1;
    p.chairRescueElapsed = -1L;
    p.chairRescueAppearances.clear();
    // Dropping DONE lets canBegin start the capture again later.
    p.heard.remove(DONE);
    p.heard.remove("ice:rescue_return_ready");
    MinecraftServer s = Sessions.getServer();
    if (s != null) {
      Journey.get(s).m_77762_();
    }
  }

  public static void apply(Party p, Doorman d, int frame) {
    // Pose position is relative to the scene origin set below.
    Capture.Pose p0 = Capture.pose(0, frame);
    boolean hub = d.m_9236_().m_46472_().equals(Stage.HUB.dimension());
    d.setGesture(0);
    d.setHatForm(false);
    d.m_21557_(true);
    d.m_20242_(true);
    d.f_19794_ = true;
    d.m_21573_().m_26573_();
    d.m_20256_(Vec3.f_82478_);
    d.f_19789_ = 0f;
    d.setStoryClip("story_ice_capture_white_man");
    d.setSceneTicks(frame);
    d.setSceneScale(1f);
    d.m_6842_(!p0.visible());
    // In the hub the origin is the door column 12 blocks into the cell along Z; elsewhere it is
    // the cell corner. For example, with iceCaptureDoorX 3 in the hub the origin is (cellX+3, 0,
    // cellZ+12).
    d.setSceneOrigin(
        new BlockPos(
            p.cellX() + (hub ? p.iceCaptureDoorX : 0), 0, p.cellZ() + (hub ? 12 : 0)));
    // World position is the pose position plus the origin, so pose (0.5, 65, -1) with that origin
    // lands at (cellX+3.5, 65, cellZ+11).
    d.m_146884_(p0.position().m_82549_(Vec3.m_82528_(d.getSceneOrigin())));
    d.m_146922_(180f);
    d.f_20885_ = 180f;
    d.f_20883_ = 180f;
    d.m_146926_(0f);
  }

  /**
   * Advances the capture one frame per call, moving the actor through the hub portal when its next
   * step crosses it.
   */
  public static void tick(Party p) {
    if (!active(p)) {
      return;
    }
    Doorman d = actor(p);
    if (d == null) {
      // If the actor is gone once the party is already in the Chair Maze, the capture is marked
      // finished; in the hub it simply waits.
      if (p.stage.equals(Stage.CHAIR_MAZE.id)) {
        p.iceCaptureFrame = 46;
        p.heard.add(DONE);
        Journey.get(Sessions.getServer()).m_77762_();
      }
      return;
    }
    int next = p.iceCaptureFrame + 1;
    if (d.m_9236_().m_46472_().equals(Stage.HUB.dimension())) {
      ServerLevel level = (ServerLevel) d.m_9236_();
      Portal door = null;
      // Finds this party's Chair Maze portal at the recorded door, which sits at y 65 and two
      // blocks short of the scene origin in Z.
      for (Entity e : level.m_8583_()) {
        if (e instanceof Portal q
            && p.id.equals(q.partyId)
            && q.doorPos.equals(
                new BlockPos(
                    p.cellX() + p.iceCaptureDoorX,
                    65,
                    p.cellZ() + 10))
            && q.targetStage.equals(Stage.CHAIR_MAZE.id)) {
          door = q;
          break;
        }
      }
      // Without that portal the frame does not advance.
      if (door == null) {
        return;
      }
      BlockState state = level.m_8055_(door.doorPos);
      // A closed door is reopened and its portal access refreshed, so the validPortal check below
      // can pass.
      if (state.m_60734_() instanceof DoorBlock block && !state.m_61143_(DoorBlock.f_52727_)) {
        block.m_153165_(null, level, state, door.doorPos, true);
        Doors.refreshAccess(door);
      }
      if (!validPortal(p, door)) {
        return;
      }
      // Next frame's position in world space, using the same hub origin as apply.
      Vec3 local = Capture.pose(0, next).position();
      Vec3 world =
          local.m_82520_(
              p.cellX() + p.iceCaptureDoorX, 0, p.cellZ() + 12);
      Vec3 start = d.m_20182_().m_82520_(0, 0.6, 0);
      Vec3 end = world.m_82520_(0, 0.6, 0);
      // Both points are raised 0.6 blocks; a crossing means the current point is on the
      // non-negative side of the portal plane and the next one on the negative side.
      if (door.getDistanceToPlane(start) >= 0 && door.getDistanceToPlane(end) < 0) {
        // Use the real portal collision, not merely its center plane.
        if (door.rayTrace(start, end) == null) {
          return;
        }
        ServerLevel destination = level.m_7654_().m_129880_(door.getDestDim());
        if (destination == null) {
          return;
        }
        destination.m_46745_(BlockPos.m_274446_(door.transformPoint(world)));
        // Teleporting may yield a different entity object, so d is replaced; a null or removed
        // result ends this tick without advancing.
        d =
            Teleportation.teleportRegularEntityTo(
                d, door.getDestDim(), door.transformPoint(world));
        if (d == null || d.m_213877_()) {
          return;
        }
      }
    }
    p.iceCaptureFrame = next;
    // Frames up to 45 are only posed; at 46 the actor becomes the held captive, but only once it
    // is in the Chair Maze dimension.
    if (next < 46) {
      apply(p, d, next);
    } else if (d.m_9236_().m_46472_().equals(Stage.CHAIR_MAZE.dimension())) {
      p.heard.add(DONE);
      d.m_6842_(false);
      d.setSceneTicks(-1);
      d.setStoryClip("story_ice_captive");
      d.setSceneOrigin(BlockPos.f_121853_);
      Rescue.holdCaptive(d, p, List.of());
    } else {
      // Hold the last frame until the captive has crossed into the Chair Maze.
      p.iceCaptureFrame = 45;
      return;
    }
    Journey.get(d.m_20194_()).m_77762_();
  }
}
