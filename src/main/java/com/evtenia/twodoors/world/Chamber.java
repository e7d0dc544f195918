/*
 * CUES is built once and sorted by tick: two placement cues plus one switch cue per tick from
 * Timeline.soundSwitches. update runs only for an unfinished party in the final void and visits
 * every cue whose tick has passed.
 */
package com.evtenia.twodoors.world;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Plays the timed machine sound cues of the final void once each. */
public final class Chamber {
  public record Cue(String event, int tick, int duration) {}

  private static final List<Cue> CUES;

  static {
    ArrayList<Cue> cues = new ArrayList<>();
    cues.add(new Cue("keeper.placement", 512, 18));
    cues.add(new Cue("keeper.placement", 843, 18));
    for (int tick : Timeline.soundSwitches()) {
      cues.add(new Cue("keeper.switch", tick, 16));
    }
    cues.sort(Comparator.comparingInt(Cue::tick));
    CUES = List.copyOf(cues);
  }

  public static List<Cue> cues() {
    return CUES;
  }

  public static void update(Party party) {
    if (!party.stage.equals(Stage.FINAL_VOID.id) || party.finished) return;
    for (Cue cue : CUES) {
      if (party.elapsed < cue.tick) continue;
      // The mark joins event and tick, so the two placement cues at 512 and 843 stay distinct.
      String mark = cue.event + ":" + cue.tick;
      if (party.appearances.contains("audio:" + mark)) continue;
      // At elapsed 515 the cue at 512 is played; at 530 it is past the 10-tick window, so
      // consumeOnce is called instead.
      if (party.elapsed < cue.tick + 10) {
        Audio.playEffectOnce(party, Stage.FINAL_VOID, cue.event, cue.duration, mark);
      } else {
        Audio.consumeOnce(party, Stage.FINAL_VOID, mark);
      }
    }
  }

  private Chamber() {}
}
