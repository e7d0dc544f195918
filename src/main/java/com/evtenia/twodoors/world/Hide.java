/*
 * Drives the hide-and-seek horse of the hide arena. A party's clock starts at APPEAR when a member
 * first comes near the horse and then follows world time. scriptedPhase maps that clock through
 * look, transform and a counted hiding window to seeking, and after HIDE_END a detected player
 * sets a lasting chase flag. update combines NBT flags in the horse's tag, which stop one-shot
 * sounds from repeating, with an in-memory record of cooldown, phase timing and who last heard the
 * horse.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.Doors;
import com.evtenia.twodoors.entity.Actor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

public final class Hide {
/**
 * These are ticks on the party clock, so EXIT_READY is 240 + 2080 = 2320.
 */
public static final int APPEAR=240, LOOK_START=320, TRANSFORM_START=440, HIDE_START=520, HIDE_END=1720, EXIT_READY=APPEAR+2080;
public static final int IDLE = 0, LOOK = 1, TRANSFORM = 2, HIDE = 3, SEEK = 4, CHASE = 5, COMPLETE = 6;
private static final String[] AUDIO = {"conceal", "hide", "hideout", "timeout", "horse", "chase", "movement"};
public static boolean exitReady(long elapsed) { return elapsed >= EXIT_READY; }
/**
 * For example, t = 500 is TRANSFORM, being at least 440 and below 520.
 */
public static int scriptedPhase(long t) { return t<LOOK_START?IDLE:t<TRANSFORM_START?LOOK:t<HIDE_START?TRANSFORM:t<HIDE_END?HIDE:SEEK; }
public static boolean visible(long t) { return t >= APPEAR; }
public static boolean isHorse(Actor entity) { return entity.getSlot().equals("anatomical_horse"); }

public static long clock(Party party) {
// Before the start the clock reads 239, one below APPEAR, so visible() stays false.
if (party.hideSequenceStarted < 0) return APPEAR - 1;
return APPEAR + Math.max(0, Sessions.getServer().m_129783_().m_46467_() - party.hideSequenceStarted);
}

public static boolean tryActivate(Actor horse, Party party, List<ServerPlayer> players) {
if (party.hideSequenceStarted >= 0 || !party.stage.equals(Stage.HIDE_ARENA.id)) return false;
boolean close = players.stream().anyMatch(player -> party.members.contains(player.m_20148_())
&& player.m_9236_()==horse.m_9236_() && !player.m_5833_() && !Sessions.isPreviewing(player.m_20148_())
&& horse.m_20280_(player)<=25 && horse.m_142582_(player));
if (!close) return false;
Horse.remember(horse);
// A non-negative start blocks any later activation through the first check.
party.hideSequenceStarted = horse.m_20194_().m_129783_().m_46467_();
Journey.get(horse.m_20194_()).m_77762_();
return true;
}

public static boolean canDetect(Actor horse, ServerPlayer player) {
Party group = Sessions.party(player);
return group != null && group.id.equals(horse.getParty()) && player.m_9236_()==horse.m_9236_() && !player.m_5833_()
&& !player.m_7500_() && !Sessions.isPreviewing(player.m_20148_())
&& horse.m_20280_(player)<=32*32 && horse.m_142582_(player);
}

private static void sound(List<ServerPlayer> players, String name) {
for (ServerPlayer p : players)
p.m_6330_(Doors.sound("horse." + name), SoundSource.HOSTILE, 1, 1);
}

private static void stop(ServerPlayer p, String name) {
if (p.f_8906_ != null) p.f_8906_.m_9829_(new ClientboundStopSoundPacket(
Doors.id("horse." + name), SoundSource.HOSTILE));
}

private static void stopAll(ServerPlayer p) { for (String name : AUDIO) stop(p, name); }

/**
 * Active only in [520, 1720). The first call queues the horse and hideout cues, and a hide beep
 * follows each time the hundred-tick interval grows: 620 gives interval 1, 720 gives 2, and
 * interval 0 never beeps.
 */
public static List<String> countingCues(CompoundTag tag, long elapsed) {
if (elapsed < HIDE_START || elapsed >= HIDE_END) return List.of();
List<String> cues = new ArrayList<>();
if (!tag.m_128471_("twodoors_count_started")) {
cues.add("horse");
cues.add("hideout");
tag.m_128379_("twodoors_count_started", true);
}
long interval = (elapsed - HIDE_START)/100;
if (interval > 0 && interval > tag.m_128454_("twodoors_count_beep")) {
cues.add("hide");
tag.m_128356_("twodoors_count_beep", interval);
}
return cues;
}

public static List<String> pursuitCues(CompoundTag tag, long elapsed, boolean chasing) {
if (elapsed < HIDE_END) return List.of();
String key = chasing ? "twodoors_chase_sound" : "twodoors_search_sound";
int interval = chasing ? 100 : 55;
// Throttles per key: the first call plays at once, then chase repeats after 100 ticks and search
// after 55, so a search played at 1800 next plays at 1855.
if (tag.m_128441_(key) && elapsed - tag.m_128454_(key) < interval) return List.of();
tag.m_128356_(key, elapsed);
return List.of(chasing ? "chase" : "conceal");
}

public static void playPursuitCues(CompoundTag tag, long elapsed, boolean chasing, List<ServerPlayer> listeners) {
for (String cue : pursuitCues(tag, elapsed, chasing)) {
// The earlier chase sound is stopped for each listener before it plays again, so copies don't
// overlap.
if (cue.equals("chase")) listeners.forEach(p -> stop(p, cue));
sound(listeners, cue);
}
}

public static boolean tickHorse(Actor horse) {
if (!isHorse(horse)) return false;
if (horse.m_9236_().f_46443_) return true;
MinecraftServer server = horse.m_20194_();
horse.getPersistentData();
Party party = server==null || horse.getParty()==null ? null : Journey.get(server).parties.get(horse.getParty());
// Without a party, or outside the arena dimension, navigation is halted and the tick still counts
// as handled.
if (party == null || !horse.m_9236_().m_46472_().equals(Stage.HIDE_ARENA.dimension())) { horse.m_21573_().m_26573_(); return true; }
return update(horse, party, Sessions.members(party));
}

/**
 * Phase starts at -1 so the first update counts as a change, and listeners holds the players who
 * heard the previous update.
 */
private static final class Memory {
Vec3 lastSeen;
int attackCooldown;
int phase = -1;
int phaseTicks;
final Set<UUID> listeners = new HashSet<>();
}

/**
 * Weak keys let an entry go once its actor is no longer referenced elsewhere.
 */
private static final Map<Actor, Memory> MEMORY = new WeakHashMap<>();

public static boolean update(Actor horse, Party party, List<ServerPlayer> all) {
CompoundTag tag = horse.getPersistentData();
Memory memory = MEMORY.computeIfAbsent(horse, key -> new Memory());
List<ServerPlayer> listeners = all.stream().filter(p -> party.members.contains(p.m_20148_())
&& p.m_9236_()==horse.m_9236_() && !Sessions.isPreviewing(p.m_20148_())).toList();
// Players who heard the horse last time but are no longer listeners have all its sounds stopped.
for (ServerPlayer p : all) if (memory.listeners.contains(p.m_20148_()) && !listeners.contains(p)) stopAll(p);
memory.listeners.clear(); listeners.forEach(p -> memory.listeners.add(p.m_20148_()));
boolean inScene = party.stage.equals(Stage.HIDE_ARENA.id);
// Rebuilds a lost party start from the horse's own tag, offset by APPEAR.
if (party.hideSequenceStarted < 0 && tag.m_128441_("twodoors_hide_started") && tag.m_128471_("twodoors_count_started"))
party.hideSequenceStarted = tag.m_128454_("twodoors_hide_started") + APPEAR;
if (inScene) tryActivate(horse, party, listeners);
if (party.hideSequenceStarted < 0) {
horse.m_21573_().m_26573_(); horse.m_20256_(Vec3.f_82478_); horse.m_146922_(0); horse.f_20885_ = 0; horse.f_20883_ = 0;
horse.setHorseState(IDLE, 0, true, "idle");
return true;
}
long elapsed = clock(party);
// With no listeners and the party out of the scene, the horse parks in COMPLETE.
if (listeners.isEmpty() && !inScene) {
horse.m_21573_().m_26573_(); horse.m_20256_(Vec3.f_82478_); horse.setHorseState(COMPLETE,0,true,"hide_idle");
return true;
}
List<ServerPlayer> players = listeners.stream().filter(p -> !p.m_5833_() && !p.m_7500_()).toList();
int phase = scriptedPhase(elapsed);
if (memory.attackCooldown > 0) memory.attackCooldown--;
ServerPlayer seen = elapsed>=HIDE_END ? players.stream().filter(p->canDetect(horse,p)).min(Comparator.comparingDouble(horse::m_20280_)).orElse(null) : null;
// The chase flag lives in the tag and is never cleared here, so one sighting keeps the horse
// chasing.
if (seen!=null) { tag.m_128379_("twodoors_hide_chasing", true); memory.lastSeen = seen.m_20182_(); }
boolean chasing = elapsed>=HIDE_END && tag.m_128471_("twodoors_hide_chasing");
if (chasing) phase = CHASE;
if (elapsed>=LOOK_START && !tag.m_128471_("twodoors_neck")) { sound(listeners,"movement"); tag.m_128379_("twodoors_neck",true); }
for (String cue : countingCues(tag, elapsed)) sound(listeners, cue);
if (elapsed>=HIDE_END) {
if (!tag.m_128471_("twodoors_time_up")) { listeners.forEach(p -> { stop(p,"hide"); stop(p,"hideout"); }); sound(listeners,"timeout"); tag.m_128379_("twodoors_time_up",true); }
if (chasing && memory.phase != CHASE) listeners.forEach(p -> stop(p,"conceal"));
playPursuitCues(tag, elapsed, chasing, listeners);
// The target is the seen player, else the nearest player while chasing, else nobody, which makes
// the horse patrol.
ServerPlayer target = seen!=null ? seen : chasing ? players.stream().min(Comparator.comparingDouble(horse::m_20280_)).orElse(null) : null;
if (target != null) {
horse.m_21563_().m_24960_(target, 30, 30);
if (horse.f_19797_%8==0) horse.m_21573_().m_5624_(target,1.45);
// The reach limit is squared to match the horse's distance value: with a size value of 1.4 it is
// 2.7 squared, 7.29, and each hit sets a 30-tick cooldown.
if (memory.attackCooldown==0 && canDetect(horse,target) && horse.m_20280_(target)<Math.pow(1.3+horse.m_20205_(),2)) {
memory.attackCooldown = 30; horse.m_6674_(InteractionHand.MAIN_HAND);
target.m_6469_(horse.m_269291_().m_269333_(horse),4);
}
} else if (horse.f_19797_ % 20 == 0) {
// The patrol cycles four waypoints, one per 100 ticks: elapsed 2020 gives leg 3, so the goal is
// (cellX - 9.5, 65, cellZ + 17.5).
int leg = (int)((elapsed-HIDE_END)/100)%4;
Vec3 goal = new Vec3(party.cellX()+(new int[]{-12,10,15,-10})[leg]+.5,65,party.cellZ()+(new int[]{2,5,14,17})[leg]+.5);
horse.m_21573_().m_26519_(goal.f_82479_,goal.f_82480_,goal.f_82481_,1);
}
} else {
// Before HIDE_END, navigation is halted and Horse.apply poses the horse from the script.
horse.m_21573_().m_26573_();
Horse.apply(horse, party, elapsed);
}
if (memory.phase!=phase) { memory.phase=phase; memory.phaseTicks=0; } else memory.phaseTicks++;
// Outside CHASE the counter becomes the ticks since the phase began, clamped to the int range, so
// elapsed 480 in TRANSFORM gives 40.
if (phase!=CHASE) memory.phaseTicks = (int)Math.max(0,Math.min(Integer.MAX_VALUE,elapsed-(phase==IDLE
?APPEAR:phase==LOOK?LOOK_START:phase==TRANSFORM?TRANSFORM_START:phase==HIDE?HIDE_START:HIDE_END)));
String animation = switch(phase){case LOOK->"look_back";case TRANSFORM->"hide_transform";case HIDE->"hide_cover";case SEEK->"hide_walk";case CHASE->"hide_run";default->"idle";};
// The first 20 ticks after HIDE_END play a release animation timed from HIDE_END.
if (elapsed>=HIDE_END && elapsed<HIDE_END+20) { animation = chasing?"story_horse_release_run":"story_horse_release_walk"; memory.phaseTicks = (int)(elapsed-HIDE_END); }
horse.setHorseState(phase,memory.phaseTicks,visible(elapsed),animation);
return true;
}
private Hide() {}
}
