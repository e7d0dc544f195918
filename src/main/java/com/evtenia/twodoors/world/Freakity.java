/*
 * Runs Freakity's voice timeline for a party on the head countdown stage. tick holds the actor and
 * calls update. update advances a stored age by one per tick, capped at VOICE_TICKS, while a party
 * member is within 24 blocks. It plays each of the seven lines when the age reaches that line's
 * start tick and records played lines in a bitmask, so none repeats. The same age drives the
 * actor's yaw through yaw's smoothstep, and changedDimension stops all voice sounds for a player
 * who changes dimension.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.Doors;
import com.evtenia.twodoors.entity.Actor;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Freakity's timed voice lines during the head countdown. */
@Mod.EventBusSubscriber(modid = "twodoors")
public final class Freakity {
    public static final int VOICE_TICKS = 359;
    public static final int ANGRY_TICK = 275;
    /**
     * LINES and STARTS are parallel: line i starts at STARTS[i], and bit i of the DELIVERED mask
     * marks it as played.
     */
    public static final String[] LINES = {"groans", "recognition", "returned", "left", "home", "protest", "scream"};
    private static final int[] STARTS = {0, 87, 131, 172, 203, 269, 316};
    private static final String AGE = "twodoors_freakity_age";
    private static final String DELIVERED = "twodoors_freakity_lines";

    private Freakity() {}

    public static boolean isFreakity(String slot) {
        return slot.equals("cara_cuenta") || slot.equals("freakity");
    }

    /** Ticks of the voice timeline during which Freakity looks angry. */
    public static boolean angry(int tick) {
        // Angry from 64 to 129 and from ANGRY_TICK on.
        return tick >= 64 && tick < 130 || tick >= ANGRY_TICK;
    }

    /** Smoothstep turn of 180 degrees over the 14 ticks after tick 64. */
    public static float yaw(float tick) {
        // Tick 71 gives t = 0.5 and 180 * 0.25 * 2 = 90 degrees; ticks at or before 64 give 0, and
        // ticks at or after 78 give 180.
        float t = Math.max(0, Math.min(1, (tick - 64) / 14f));
        return 180 * t * t * (3 - 2 * t);
    }

    public static int lineStart(int index) {
        // The index must be 0 to 6; any other value throws.
        return STARTS[index];
    }

    public static boolean tick(Actor entity) {
        // A Freakity slot is always claimed with true, even when no server or party is found.
        if (!isFreakity(entity.getSlot())) return false;
        entity.m_21573_().m_26573_();
        entity.m_20242_(true);
        entity.m_20334_(0, 0, 0);
        MinecraftServer server = entity.m_20194_();
        if (server == null) return true;
        Party party = Journey.get(server).parties.get(entity.getParty());
        if (party == null) return true;
        update(entity, party, Sessions.members(party));
        return true;
    }

    /** Advances the voice timeline while a member listens nearby and plays each line once. */
    public static void update(Actor entity, Party party, List<ServerPlayer> members) {
        CompoundTag data = entity.getPersistentData();
        // Listeners are party members in the actor's level within 24 blocks (576 is 24 squared)
        // who are not previewing and pass the two state checks.
        List<ServerPlayer> listeners = members.stream().filter(player -> party.members.contains(player.m_20148_())
                && player.m_9236_() == entity.m_9236_() && player.m_6084_() && !player.m_5833_()
                && player.m_20280_(entity) < 576 && !Sessions.isPreviewing(player.m_20148_())).toList();
        int tick = data.m_128441_(AGE) ? data.m_128451_(AGE) : -1;
        if (party.stage.equals(Stage.HEAD_COUNTDOWN.id) && !listeners.isEmpty()) {
            // An actor already marked spoken but with no stored age jumps to the end, with age
            // VOICE_TICKS and mask 127 (all seven bits set), so nothing replays.
            if (tick < 0 && data.m_128471_("twodoors_freakity_spoken")) {
                tick = VOICE_TICKS;
                data.m_128405_(DELIVERED, 127);
            } else tick = Math.min(VOICE_TICKS, Math.max(0, tick + 1));
            data.m_128405_(AGE, tick);
            data.m_128379_("twodoors_freakity_spoken", true);
            int delivered = data.m_128451_(DELIVERED);
            // A line whose start has passed is always marked delivered, but its sound plays only
            // on its exact start tick, so lines passed over by a jump stay silent.
            for (int i = 0; i < LINES.length; i++) if (tick >= STARTS[i] && (delivered & (1 << i)) == 0) {
                if (tick == STARTS[i]) {
                    SoundEvent sound = Doors.sound("freakity." + LINES[i]);
                    listeners.forEach(player -> player.m_6330_(sound, SoundSource.VOICE, 1, 1));
                }
                delivered |= 1 << i;
            }
            data.m_128405_(DELIVERED, delivered);
        }
        // Runs even outside the countdown, and age -1 gives yaw 0.
        entity.setFreakityTicks(tick);
        float yaw = yaw(tick);
        entity.m_146922_(yaw);
        entity.f_20885_ = entity.f_20883_ = yaw;
    }

    @SubscribeEvent
    public static void changedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            player.f_8906_.m_9829_(new ClientboundStopSoundPacket(Doors.id("freakity"), SoundSource.VOICE));
            for (String line : LINES) player.f_8906_.m_9829_(new ClientboundStopSoundPacket(
                    Doors.id("freakity." + line), SoundSource.VOICE));
        }
    }
}
