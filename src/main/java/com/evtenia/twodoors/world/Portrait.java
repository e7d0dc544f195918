/*
 * Drives a party's doorman through a fixed 319-frame return scene in the hub after the portrait
 * house. Three pose tracks (body, hat form and door) are loaded once from a bundled JSON resource.
 * Each tick the party's elapsed time picks a frame. `tick` decides once per party whether the
 * scene plays (`prepare`), releases the player's hat and places the actor by interpolated pose. It
 * fires one-shot effects whose firing is recorded as markers in the party's `heard` set, so each
 * cue survives reloads and never repeats.
 */
package com.evtenia.twodoors.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Authored doorman motion for the return from the portrait house. */
public final class Portrait {
    public static final String CLIP = "story_portrait_return_native";
    /**
     * Each marker is added to `p.heard` at most once, and an add returning false is what stops its
     * cue from running twice.
     */
    public static final String STARTED = "portrait:return_started";
    public static final String LEGACY = "portrait:return_already_passed";
    public static final String HAT_RELEASED = "portrait:hat_released";
    public static final String HAT_READY = "portrait:hat_ready";
    public static final String APPEARED = "portrait:host_poof";
    public static final String DEPARTED = "portrait:hat_poof";
    /**
     * `FRAMES` is the row count every track must have; the other values are cue frames compared
     * with `p.elapsed` or the clamped frame.
     */
    public static final int FRAMES = 319;
    public static final int RELEASE = 27;
    public static final int HAT_START = 31;
    public static final int APPEAR = 49;
    public static final int SPEECH = 53;
    public static final int HAT = 311;
    /**
     * Source-clip second that maps to frame 0 in `speechStart`.
     */
    public static final double MOVIE_ZERO = 2448.8;

    public record Pose(Vec3 position, float yaw) {}

    /**
     * Filled once by the static initializer and only read afterwards; index i is the pose at frame
     * i.
     */
    private static final Pose[] BODY = new Pose[FRAMES];
    private static final Pose[] HATS = new Pose[FRAMES];
    private static final Pose[] DOOR = new Pose[FRAMES];
    public static final float VISUAL_SCALE;
    public static final float FLOOR_OFFSET;
    private static final Vec3 ARRIVAL_POOF;
    private static final Vec3 DEPARTURE_POOF;

    static {
        // A missing resource, a wrong row count or a non-finite value surfaces as IOException and
        // is rethrown as IllegalStateException, so loading the class fails instead of leaving
        // tracks partly null.
        try (InputStream source = Portrait.class.getResourceAsStream(
            "/data/twodoors/scenes/portrait_return_native.json")) {
            if (source == null) throw new IOException("Missing portrait return motion");
            JsonObject data = JsonParser.parseReader(
                new InputStreamReader(source, StandardCharsets.UTF_8)).getAsJsonObject();
            read(data.getAsJsonArray("body"), BODY);
            read(data.getAsJsonArray("hat"), HATS);
            read(data.getAsJsonArray("door"), DOOR);
            VISUAL_SCALE = data.get("visualScale").getAsFloat();
            FLOOR_OFFSET = data.get("floorOffset").getAsFloat();
            ARRIVAL_POOF = vector(data.getAsJsonObject("effects").getAsJsonArray("arrival"));
            DEPARTURE_POOF = vector(data.getAsJsonObject("effects").getAsJsonArray("departure"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Vec3 vector(JsonArray array) {
        return new Vec3(array.get(0).getAsDouble(), array.get(1).getAsDouble(),
            array.get(2).getAsDouble());
    }

    private static void read(JsonArray array, Pose[] destination) throws IOException {
        // Every track must hold exactly 319 rows, so `frame` and `sample` can index any clamped
        // frame without gaps.
        if (array.size() != destination.length) throw new IOException("Invalid portrait return length");
        for (int i = 0; i < destination.length; i++) {
            JsonArray row = array.get(i).getAsJsonArray();
            Vec3 position = vector(row);
            float yaw = row.get(3).getAsFloat();
            // Rows are [x, y, z, yaw]; summing the coordinates lets one check reject NaN or
            // infinity in any of them, and a sum that overflows to infinity is rejected too.
            if (!Double.isFinite(position.f_82479_ + position.f_82480_ + position.f_82481_) || !Float.isFinite(yaw)) {
                throw new IOException("Invalid portrait pose");
            }
            destination[i] = new Pose(position, yaw);
        }
    }

    /**
     * The scene only applies while the party has a doorman player who isn't captured, sits in the
     * hub, and came from the portrait house.
     */
    private static boolean context(Party p) {
        return p.doormanPlayer && !p.doormanCaptured && p.stage.equals(Stage.HUB.id) &&
            Staging.previous(p) == Stage.PORTRAIT_HOUSE;
    }

    public static boolean active(Party p) {
        // Once `LEGACY` is recorded the scene stays off for this visit, even though `context`
        // still holds.
        return context(p) && !p.heard.contains(LEGACY);
    }

    public static void prepare(Party p) {
        // Runs the decision once: after either marker is set, later calls return here.
        if (!context(p) || p.heard.contains(STARTED) || p.heard.contains(LEGACY)) return;
        // Parsed as A || B || (C && D): the party has already heard the portrait house, reached
        // the NPC choice, or is past frame 53 with dialogue begun, so the return is treated as
        // already passed rather than replayed.
        if (p.heard.contains(Stage.PORTRAIT_HOUSE.id) || p.npcChoiceReady ||
            p.elapsed >= SPEECH && p.dialogueIndex > 0) p.heard.add(LEGACY);
        else p.heard.add(STARTED);
    }

    public static int frame(Party p) {
        // Clamps elapsed ticks to 0..318, e.g. -5 gives 0 and 400 gives 318, so a late tick holds
        // the last pose.
        return (int) Math.min(FRAMES - 1L, Math.max(0L, p.elapsed));
    }

    public static Pose pose(float t, boolean hat) {
        return sample(hat ? HATS : BODY, t);
    }

    public static Pose door(float t) {
        return sample(DOOR, t);
    }

    /**
     * Clamps t to the table, then blends the floor row with the next by the fraction; t=10.25
     * mixes rows 10 and 11 at 0.25, and t=318 uses row 318 twice.
     */
    private static Pose sample(Pose[] source, float t) {
        float value = Mth.m_14036_(t, 0.0f, source.length - 1);
        int floor = (int) value;
        Pose a = source[floor];
        Pose b = source[Math.min(floor + 1, source.length - 1)];
        return new Pose(a.position.m_165921_(b.position, value - floor),
            Mth.m_14189_(value - floor, a.yaw, b.yaw));
    }

    /**
     * Scene anchor at y=0: the party cell shifted on x by the slatted door's choice column minus
     * 6; every pose and effect offset is added to it.
     */
    public static BlockPos origin(Party p) {
        return new BlockPos(p.cellX() +
            Outdoors.choiceX(p, com.evtenia.twodoors.Doors.SLATTED_DOOR.get()) - 6, 0, p.cellZ());
    }

    /**
     * Converts the first dialogue source time to ticks after `MOVIE_ZERO`, never earlier than
     * `APPEAR`; e.g. 2452.0 gives round(3.2*20)=64, 2449.0 gives 4 and is raised to 49, and a
     * non-finite time falls back to `SPEECH`.
     */
    public static int speechStart() {
        double first = Dialogue.firstSourceSeconds(Stage.PORTRAIT_HOUSE.id);
        return Double.isFinite(first) ? (int) Math.max(APPEAR,
            Math.round((first - MOVIE_ZERO) * 20.0)) : SPEECH;
    }

    public static void releaseHat(Party p, List<ServerPlayer> players) {
        // Keeps only party members in the hub dimension who aren't previewing and who pass the two
        // other player checks.
        players = players.stream().filter(player -> p.members.contains(player.m_20148_()) &&
            player.m_6084_() && !player.m_5833_() &&
            player.m_9236_().m_46472_().equals(Stage.HUB.dimension()) &&
            !Sessions.isPreviewing(player.m_20148_())).toList();
        if (!active(p) || p.elapsed < RELEASE || players.isEmpty()) return;
        // The marker is set before searching, so the release is attempted once even if no player
        // carries a hat.
        if (!p.heard.add(HAT_RELEASED)) return;
        Journey.get(players.get(0).m_20194_()).m_77762_();
        // At most one hat is taken: a worn one on any eligible player first, otherwise the first
        // matching inventory slot of the first player holding one.
        for (ServerPlayer player : players) {
            if (player.m_6844_(EquipmentSlot.HEAD).m_150930_(com.evtenia.twodoors.Doors.HAT.get())) {
                player.m_6844_(EquipmentSlot.HEAD).m_41774_(1);
                player.m_150109_().m_6596_();
                return;
            }
        }
        for (ServerPlayer player : players) {
            for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
                ItemStack carried = player.m_150109_().m_8020_(slot);
                if (!carried.m_150930_(com.evtenia.twodoors.Doors.HAT.get())) continue;
                carried.m_41774_(1);
                player.m_150109_().m_6596_();
                return;
            }
        }
    }

    /**
     * Order matters: `prepare` must settle the markers before `active` is checked, and the hat
     * release and `HAT_READY` cue precede `apply` so the pose reflects this tick's state.
     */
    public static void tick(Party p, Doorman actor, List<ServerPlayer> players) {
        prepare(p);
        if (!active(p) || actor == null ||
            !actor.m_9236_().m_46472_().equals(Stage.HUB.dimension())) return;
        releaseHat(p, players);
        if (p.elapsed >= HAT) {
            if (p.heard.add(HAT_READY)) Journey.get(actor.m_20194_()).m_77762_();
            Gifts.refresh(p, actor, players);
        }
        apply(p, actor);
        if (actor.m_9236_() instanceof ServerLevel level) {
            // The arrival puff fires from frame 48 and the departure from 309, a tick or two
            // before `APPEAR` and `HAT`, and each only once.
            if (p.elapsed >= APPEAR - 1L && p.heard.add(APPEARED)) poof(level, p,
                ARRIVAL_POOF, 0.2, 0.6, 0.2, false);
            if (p.elapsed >= HAT - 2L && p.heard.add(DEPARTED)) poof(level, p,
                DEPARTURE_POOF, 0.1, 1.2, 0.1, true);
            Leaf.tick(level, p, players);
        }
    }

    /**
     * Spawns 1000 particles at origin plus offset with the given spread per axis; only the
     * departure plays the sound.
     */
    private static void poof(ServerLevel level, Party p, Vec3 offset, double horizontal,
                             double vertical, double depth, boolean departure) {
        BlockPos origin = origin(p);
        Vec3 position = offset.m_82520_(origin.m_123341_(), origin.m_123342_(), origin.m_123343_());
        level.m_8767_(ParticleTypes.f_123759_, position.f_82479_, position.f_82480_, position.f_82481_,
            1000, horizontal, vertical, depth, 0.1);
        if (departure) {
            level.m_6263_(null, position.f_82479_, position.f_82480_, position.f_82481_,
                com.evtenia.twodoors.Doors.sound("doorman.departure"),
                SoundSource.NEUTRAL, 1.0f, 1.0f);
        }
        Journey.get(level.m_7654_()).m_77762_();
    }

    public static void apply(Party p, Doorman actor) {
        prepare(p);
        if (!active(p)) return;
        int frame = frame(p);
        // Hat form covers frames before 49 and from 311 on; e.g. frame 100 uses the body track.
        boolean hat = frame < APPEAR || frame >= HAT;
        Pose pose = pose(frame, hat);
        BlockPos origin = origin(p);
        actor.setGesture(0);
        actor.m_21557_(true);
        actor.m_20242_(true);
        actor.m_21573_().m_26573_();
        actor.m_20256_(Vec3.f_82478_);
        actor.setStoryClip(CLIP);
        actor.setSceneTicks(frame);
        actor.setSceneOrigin(origin);
        actor.setSceneScale(VISUAL_SCALE / 1.5750449f);
        actor.setHatForm(hat);
        // Parsed as frame < 31 || (frame >= 311 && the main-hand stack isn't the hat).
        actor.m_6842_(frame < HAT_START || frame >= HAT &&
            !actor.m_21205_().m_150930_(com.evtenia.twodoors.Doors.HAT.get()));
        actor.m_146884_(pose.position.m_82520_(origin.m_123341_(), origin.m_123342_(), origin.m_123343_()));
        // Half-block-wide box around the new position, 0.7 tall in hat form, otherwise the actor's
        // own height.
        actor.m_20011_(new AABB(actor.m_20185_() - 0.25, actor.m_20186_(),
            actor.m_20189_() - 0.25, actor.m_20185_() + 0.25,
            actor.m_20186_() + (hat ? 0.7 : actor.m_20206_()), actor.m_20189_() + 0.25));
        actor.m_146922_(pose.yaw);
        // Body and head yaw are set to the track yaw directly so no turning is blended in.
        actor.f_20883_ = actor.f_20885_ = pose.yaw;
        actor.m_146926_(0.0f);
        actor.f_19789_ = 0.0f;
    }

    private Portrait() {}
}
