/*
 * Plays the doorman's scripted return in the hub after the backroom village, while the doorman is
 * player-held and not captured. Body and hat pose tables load once from a JSON resource at class
 * initialisation, and the party's elapsed ticks pick the frame. tick runs releaseHat, which takes
 * one hat from a member from frame 50, then apply poses the actor, then a one-time particle burst
 * fires at frame 63. Once elapsed passes the last frame and the village line is heard, apply hands
 * the actor back.
 */
package com.evtenia.twodoors.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evtenia.twodoors.Doors;
import com.evtenia.twodoors.entity.Doorman;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class Welcome {
    public static final String CLIP = "story_village_return";
    public static final int FRAMES = 632;
    public static final int APPEAR = 69;
    public static final int HAT_START = 50;
    public static final int SPEECH = 80;
    public static final String HAT_RELEASED = "village:hat_released";
    public static final String APPEARED = "village:host_returned";

    public record Pose(Vec3 position, float yaw) {}
    private static final Pose[] BODY = new Pose[FRAMES];
    private static final Pose[] HAT = new Pose[APPEAR];

    static {
        try (InputStream stream = Welcome.class.getResourceAsStream(
                "/data/twodoors/scenes/village_return.json")) {
            if (stream == null) throw new IOException("Missing village return motion");
            JsonObject root = JsonParser.parseReader(
                    new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            read(root.getAsJsonArray("frames"), BODY);
            read(root.getAsJsonArray("hat"), HAT);
        } catch (IOException exception) {
            // Any read failure becomes an IllegalStateException, so the class fails to initialise
            // rather than running with empty tables.
            throw new IllegalStateException(exception);
        }
    }

    private static void read(JsonArray rows, Pose[] out) throws IOException {
        // Each row holds x, y, z and yaw, and the table size must match exactly: 632 body poses
        // and 69 hat poses.
        if (rows.size() != out.length) throw new IOException("Invalid village return length");
        for (int i = 0; i < out.length; i++) {
            JsonArray row = rows.get(i).getAsJsonArray();
            double x = row.get(0).getAsDouble();
            double y = row.get(1).getAsDouble();
            double z = row.get(2).getAsDouble();
            float yaw = row.get(3).getAsFloat();
            // A NaN or infinite coordinate makes the sum non-finite, so one check covers all
            // three.
            if (!Double.isFinite(x + y + z) || !Float.isFinite(yaw))
                throw new IOException("Invalid village return pose");
            out[i] = new Pose(new Vec3(x, y, z), yaw);
        }
    }

    public static boolean active(Party p) {
        return p.doormanPlayer && !p.doormanCaptured && p.iceCaptureActor == null
                && p.stage.equals(Stage.HUB.id)
                && Staging.previous(p) == Stage.BACKROOM_VILLAGE;
    }

    public static int frame(Party p) {
        // Elapsed ticks map one-to-one to frames, held between 0 and 631, so a negative elapsed
        // shows frame 0.
        return (int) Math.min(FRAMES - 1L, Math.max(0L, p.elapsed));
    }

    public static boolean finished(Party p) {
        // Both conditions are needed. Reaching the end alone keeps the actor on pose 631 until the
        // village line is heard.
        return p.elapsed >= FRAMES && p.heard.contains(Stage.BACKROOM_VILLAGE.id);
    }

    public static Pose pose(int frame, boolean hat) {
        Pose[] frames = hat ? HAT : BODY;
        return frames[Mth.m_14045_(frame, 0, frames.length - 1)];
    }

    public static Pose pose(float frame, boolean hat) {
        Pose[] frames = hat ? HAT : BODY;
        // Blends the two neighbouring poses: frame 10.25 lies a quarter of the way from pose 10 to
        // pose 11. At the last index, both neighbours are the same pose.
        float tick = Mth.m_14036_(frame, 0.0f, frames.length - 1);
        int i = (int) tick;
        Pose a = frames[i];
        Pose b = frames[Math.min(i + 1, frames.length - 1)];
        return new Pose(a.position.m_165921_(b.position, tick - i),
                Mth.m_14189_(tick - i, a.yaw, b.yaw));
    }

    public static void releaseHat(Party p, List<ServerPlayer> players) {
        // Only party members in the hub who are not previewing count.
        players = players.stream().filter(candidate -> p.members.contains(candidate.m_20148_())
                && candidate.m_9236_().m_46472_().equals(Stage.HUB.dimension())
                && !Sessions.isPreviewing(candidate.m_20148_())).toList();
        if (!active(p) || p.elapsed < HAT_START
                || players.isEmpty()
                || !p.heard.add(HAT_RELEASED)) return;
        Journey.get(players.get(0).m_20194_()).m_77762_();
        // A worn hat is taken first, from the first player wearing one. Only if none is worn are
        // inventories searched slot by slot, and a single item is removed in total.
        for (ServerPlayer player : players)
            if (player.m_6844_(EquipmentSlot.HEAD).m_150930_(Doors.HAT.get())) {
                player.m_6844_(EquipmentSlot.HEAD).m_41774_(1);
                player.m_150109_().m_6596_();
                return;
            }
        for (ServerPlayer player : players)
            for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
                ItemStack stack = player.m_150109_().m_8020_(slot);
                if (!stack.m_150930_(Doors.HAT.get())) continue;
                stack.m_41774_(1);
                player.m_150109_().m_6596_();
                return;
            }
    }

    public static void tick(Party p, Doorman actor, List<ServerPlayer> players) {
        if (actor == null || !active(p)
                || !actor.m_9236_().m_46472_().equals(Stage.HUB.dimension())) return;
        releaseHat(p, players);
        apply(p, actor);
        int frame = frame(p);
        // APPEARED guards the burst so it fires once, on the first tick at or past frame 63,
        // shortly before the hat form ends at 69.
        if (frame >= 63 && p.heard.add(APPEARED)
                && actor.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123759_,
                    p.cellX() + 0.2800075329277, 65.03125,
                    p.cellZ() + 7.18568219375803, 1000, 0.2, 0.6, 0.2, 0.1);
            Journey.get(level.m_7654_()).m_77762_();
        }
    }

    public static void apply(Party p, Doorman actor) {
        if (!active(p)) return;
        // Clears the clip, sets ticks to -1 and resets the flags that posing sets.
        if (finished(p)) {
            actor.setStoryClip("");
            actor.setSceneTicks(-1);
            actor.setHatForm(false);
            actor.m_6842_(false);
            actor.m_21557_(false);
            actor.m_20242_(false);
            actor.f_19794_ = false;
            return;
        }
        int frame = frame(p);
        // Frames 0 to 68 use the hat table and hat form. The flag passed to m_6842_ stays true
        // until HAT_START.
        boolean hat = frame < APPEAR;
        Pose pose = pose(frame, hat);
        actor.setGesture(0);
        actor.m_21557_(true);
        actor.m_20242_(true);
        actor.m_21573_().m_26573_();
        actor.m_20256_(Vec3.f_82478_);
        actor.setStoryClip(CLIP);
        actor.setSceneTicks(frame);
        actor.setHatForm(hat);
        actor.m_6842_(frame < HAT_START);
        actor.setSceneOrigin(new BlockPos(p.cellX(), 0, p.cellZ()));
        // Table positions are relative to the party cell in x and z, while y is used unchanged.
        actor.m_146884_(pose.position.m_82520_(p.cellX(), 0.0d, p.cellZ()));
        actor.m_146922_(pose.yaw);
        actor.f_20883_ = actor.f_20885_ = pose.yaw;
        actor.m_146926_(0.0f);
        actor.f_19789_ = 0.0f;
    }

    private Welcome() {}
}
