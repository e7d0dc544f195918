package com.evtenia.twodoors.client;

import com.evtenia.twodoors.network.Hud;

import net.minecraft.client.Minecraft;

/** The one-slot client store fed by the HUD sync packet. */
public final class State {
  private static Hud.State state =
      new Hud.State("", 0, 0, false, false);
  private static Hud.Cue cue;
  private static long clientTick;
  /**
   * More than 100 ticks back, so active() stays false until the first packet.
   */
  private static long receivedAt = -1000;
  private static long cueUntil;
  private static long scanAt = -1000;
  private static long rewindUntil;
  private static int rewindDuration;

  /** Starts a fading flash lasting the given ticks, clamped to 0..40. */
  public static void rewindFlash(int ticks) {
    rewindDuration = Math.max(0, Math.min(40, ticks)); rewindUntil = clientTick + rewindDuration;
  }

  public static float rewindAlpha(float partial) {
    float left = rewindUntil - clientTick - partial;
    // Quadratic fade from 0.85: duration 20 with 10 ticks left gives 0.85 × 0.25 ≈ 0.21; zero
    // duration skips the division.
    return rewindDuration == 0 || left <= 0F ? 0F : 0.85F * (float) Math.pow(Math.min(1F, left / rewindDuration), 2);
  }

  public static void tick() {
    var mc = Minecraft.m_91087_();
    // Without f_91073_ everything resets, tick clock included; clientTick only advances while
    // m_91104_ is false.
    if (mc.f_91073_ == null) clear();
    else if (!mc.m_91104_()) clientTick++;
  }

  public static void accept(Hud.State next) { state = next; receivedAt = clientTick; }
  public static void beginScan() { scanAt = clientTick; }
  public static void endScan() { scanAt = -1000; }
  public static void acceptCue(Hud.Cue next) { cue = next; cueUntil = clientTick + next.ticks(); }

  public static String stage() { return state.stage(); }
  /**
   * Extrapolates by ticks since receipt, capped at 40: 15 ticks ago adds 15, 60 ago adds 40.
   */
  public static long elapsed() { return state.elapsed() + Math.max(0, Math.min(40, clientTick - receivedAt)); }
  public static int scans() { return state.scans(); }
  public static boolean exitUnlocked() { return state.exitUnlocked(); }

  /** True while the last state is recent and names the current twodoors dimension. */
  public static boolean active() {
    var mc = Minecraft.m_91087_();
    return state.active() && clientTick - receivedAt <= 100 && mc.f_91073_ != null
        && mc.f_91073_.m_46472_().m_135782_().m_135827_().equals("twodoors")
        && mc.f_91073_.m_46472_().m_135782_().m_135815_().equals(state.stage());
  }

  /** Progress of the running scan over 40 ticks in [0, 1), or -1 when none runs. */
  public static float scanProgress(float partial) {
    float age = (float)(clientTick - scanAt) + partial;
    return age >= 0 && age < 40F ? age / 40F : -1F;
  }

  /** Scan progress as a whole percentage, or -1 when no scan runs. */
  public static int scanPercent() {
    float progress = scanProgress(0);
    // Truncates, so a running scan reads 0..97, never 100.
    return progress < 0 ? -1 : (int)(progress * 100F);
  }

  /** The current cue while it lasts and matches the player's dimension, otherwise null. */
  public static Hud.Cue cue() {
    var mc = Minecraft.m_91087_();
    // Compares the whole dimension id string, whereas active() checks namespace and path
    // separately.
    return cue != null && clientTick < cueUntil && mc.f_91073_ != null
        && mc.f_91073_.m_46472_().m_135782_().toString().equals(cue.dimension()) ? cue : null;
  }

  public static void clear() {
    state = new Hud.State("", 0, 0, false, false);
    cue = null; receivedAt = -1000; scanAt = -1000; clientTick = 0;
    rewindUntil = 0; rewindDuration = 0;
  }

  private State() {}
}
