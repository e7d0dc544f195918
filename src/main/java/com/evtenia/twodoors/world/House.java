/*
 * Defines the fixed actors of the black house and the portrait house as placements relative to a
 * party's cell, and keeps their scene entities in step with party progress. spawn reconciles
 * existing entities with these definitions, keeping one per id and removing extras, and creates
 * missing ones where the chunk is loaded. tick runs per actor: it advances an age counter stored
 * under AGE, records STARTED and DONE in the party's appearances, and calls prepare to reapply
 * pose and flags from that age. The suit plays a timed motion up to SUIT_END and is then
 * configured with behaviour 3, at which point pursuing reports true.
 */
package com.evtenia.twodoors.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Party-local actors of the black house and the portrait house. */
public final class House {
    /**
     * Per-entity scene age. -1 means the scene has not started; values from 0 upward count ticks
     * of the timed scene.
     */
    public static final String AGE = "twodoors_house_age";
    public static final String STARTED = "black_house.activated";
    public static final String DONE = "black_house.gesture_finished";
    /**
     * Final age of the suit's timed motion. From this age on, prepare releases the suit from its
     * fixed pose.
     */
    public static final int SUIT_END = 148;

    public record Actor(String id, String slot, double x, double y, double z, float scale, float yaw) {
        /**
         * x and z are offsets from the party cell, while y is an absolute height. For example,
         * cellX 100 with x -4.5 places the left portraits at 95.5.
         */
        public Vec3 position(Party party) { return new Vec3(party.cellX() + x, y, party.cellZ() + z); }
    }

    private static final List<Actor> SUIT = List.of(
        new Actor("suit", "black_suit_man", -11.9785936,
            65d, 13.6884082, 1.7261801f, 51.13884f),
        new Actor("sun", "sun_painting", 7.3940702, 66.7776401, 0.008, 1f, 0f)
    );
    private static final List<Actor> PORTRAITS = List.of(
        new Actor("face_left_front", "portrait_face", -4.5, 65d, 3.975, 1f, 180f),
        new Actor("face_right_front", "portrait_face", 3.5, 65d, 3.975, 1f, 180f),
        new Actor("face_left_back", "portrait_face", -4.5, 65d, 7.975, 1f, 180f),
        new Actor("face_right_back", "portrait_face", 3.5, 65d, 7.975, 1f, 180f),
        new Actor("attendant", "humanoide_casa", -0.0017848, 65d, 14.6816574, 1.6596925f, 176.48938f),
        new Actor("outside", "figura_celeste", Celestial.ANCHOR.f_82479_, Celestial.ANCHOR.f_82480_, Celestial.ANCHOR.f_82481_, Celestial.SCALE, Celestial.YAW)
    );

    public static boolean handles(Stage stage) {
        return stage == Stage.BLACK_HOUSE || stage == Stage.PORTRAIT_HOUSE;
    }

    public static List<Actor> actors(Stage stage) {
        return stage == Stage.BLACK_HOUSE ? SUIT : stage == Stage.PORTRAIT_HOUSE ? PORTRAITS : List.of();
    }

    public static boolean isActor(com.evtenia.twodoors.entity.Actor actor) {
        // Matches by slot only, against the stage of the actor's own dimension; the party is not
        // checked here.
        return actors(stage(actor)).stream().anyMatch(definition -> definition.slot.equals(actor.getSlot()));
    }

    public static boolean isSuit(com.evtenia.twodoors.entity.Actor actor) {
        return actor.getSlot().equals("black_suit_man") && stage(actor) == Stage.BLACK_HOUSE;
    }

    public static boolean pursuing(com.evtenia.twodoors.entity.Actor actor) {
        // True once the suit's sky ticks reach 148, which happens after prepare copies a finished
        // age into them.
        return isSuit(actor) && actor.getSkyTicks() >= SUIT_END;
    }

    public static boolean exitReady(Party party) {
        // Either flag opens the exit, so a party that recorded only DONE still counts.
        return party.appearances.contains(STARTED) || party.appearances.contains(DONE);
    }

    public static boolean stationary(com.evtenia.twodoors.entity.Actor actor) {
        return isActor(actor) && !pursuing(actor);
    }

    private static Stage stage(com.evtenia.twodoors.entity.Actor actor) {
        return Stage.byId(actor.m_9236_().m_46472_().m_135782_().m_135815_());
    }

    /**
     * Prefers the id that prepare stored, then falls back to the first definition with the same
     * slot. For the four portrait faces that share a slot, the fallback always yields
     * face_left_front. Returns null when neither matches.
     */
    private static Actor definition(com.evtenia.twodoors.entity.Actor actor) {
        var definitions = actors(stage(actor));
        var id = actor.getPersistentData().m_128461_("twodoors_house_actor");
        return definitions.stream()
            .filter(definition -> definition.id.equals(id))
            .findFirst()
            .orElseGet(() -> definitions.stream()
                .filter(definition -> definition.slot.equals(actor.getSlot()))
                .findFirst()
                .orElse(null));
    }

    public static void spawn(ServerLevel level, Party party, Stage stage) {
        // Does nothing unless this level is the stage's own dimension.
        if (!handles(stage) || !level.m_46472_().equals(stage.dimension())) return;
        var kept = new HashMap<String, com.evtenia.twodoors.entity.Actor>();
        var stale = new ArrayList<com.evtenia.twodoors.entity.Actor>();
        // This party's house actors are collected first and handled after the scan, so no entity
        // is removed while the level's entities are being iterated.
        for (var entity : level.m_8583_()) {
            if (entity instanceof com.evtenia.twodoors.entity.Actor actor && party.id.equals(actor.getParty()) && isActor(actor)) {
                stale.add(actor);
            }
        }
        for (var actor : stale) {
            var definition = definition(actor);
            // An actor with no definition, or a later actor for an id already kept, is removed.
            // The first actor for each id is kept and re-posed.
            if (definition == null || kept.putIfAbsent(definition.id, actor) != null) {
                actor.m_146870_();
                continue;
            }
            prepare(actor, party, definition);
        }
        for (var definition : actors(stage)) {
            // A missing actor is created only when the block at its target position is loaded;
            // otherwise it is skipped on this call.
            if (kept.containsKey(definition.id)
                || !level.m_46805_(BlockPos.m_274446_(definition.position(party)))) continue;
            var actor = com.evtenia.twodoors.Doors.SCENE_ENTITY.get().m_20615_(level);
            if (actor == null) continue;
            actor.configure(definition.slot, party.id, definition.scale, 0, 0);
            actor.getPersistentData().m_128359_("twodoors_party", party.id.toString());
            // A suit created after DONE starts at SUIT_END, so it appears already released instead
            // of replaying its motion.
            actor.getPersistentData().m_128405_(
                AGE,
                definition.slot.equals("black_suit_man") && party.appearances.contains(DONE) ? SUIT_END : -1
            );
            actor.m_146884_(definition.position(party));
            prepare(actor, party, definition);
            level.m_7967_(actor);
        }
    }

    /**
     * Reapplies state from the stored age. Before release, the actor is configured, held at its
     * definition placement with motion zeroed and its fixed-pose flags set. After release, it is
     * configured with behaviour 3 and those flags are cleared.
     */
    private static void prepare(com.evtenia.twodoors.entity.Actor actor, Party party, Actor definition) {
        var tag = actor.getPersistentData();
        tag.m_128359_("twodoors_house_actor", definition.id);
        if (!tag.m_128441_(AGE)) tag.m_128405_(AGE, -1);
        actor.setSkyTicks(tag.m_128451_(AGE));
        // Non-suit actors always take this branch; the suit takes it until its age reaches 148.
        if (!isSuit(actor) || tag.m_128451_(AGE) < SUIT_END) {
            actor.configure(definition.slot, party.id, definition.scale, 0, 0);
            actor.m_21557_(true);
            actor.m_20242_(true);
            actor.f_19794_ = true;
            actor.m_21573_().m_26573_();
            actor.m_20256_(Vec3.f_82478_);
            actor.m_146884_(definition.position(party));
            actor.m_146922_(definition.yaw);
            actor.f_20885_ = definition.yaw;
            actor.f_19859_ = definition.yaw;
            actor.f_20886_ = definition.yaw;
            actor.f_20883_ = definition.yaw;
            actor.f_20884_ = definition.yaw;
            actor.m_146926_(0f);
            actor.f_19860_ = 0f;
            actor.setSkyTicks(tag.m_128451_(AGE));
            // The flag is set for the figura_celeste figure only while its age is negative,
            // meaning its scene has not started yet.
            actor.m_6842_(definition.slot.equals("figura_celeste") && tag.m_128451_(AGE) < 0);
            if (definition.slot.equals("black_suit_man")) {
                // The suit's placement and yaw come from Motion.suit at the current age,
                // overriding the static definition; an unstarted age of -1 is treated as frame 0.
                var pose = Motion.suit(Math.max(0, tag.m_128451_(AGE)));
                actor.m_146884_(pose.position().m_82520_(party.cellX(), 0, party.cellZ()));
                actor.m_146922_(pose.yaw());
                actor.f_20885_ = pose.yaw();
                actor.f_19859_ = pose.yaw();
                actor.f_20886_ = pose.yaw();
                actor.f_20883_ = pose.yaw();
                actor.f_20884_ = pose.yaw();
                actor.m_6842_(false);
            }
        }
        else {
            // Reconfigures only when the behaviour or the scale (within a 0.0001 tolerance)
            // differs, so repeated ticks leave an already released suit alone.
            if (actor.getBehavior() != 3 || Math.abs(actor.getVisualScale() - definition.scale) > 0.0001f) {
                actor.configure(definition.slot, party.id, definition.scale, 3, 0);
            }
            actor.m_21557_(false);
            actor.m_20242_(false);
            actor.f_19794_ = false;
            actor.m_6842_(false);
        }
    }

    public static boolean canStart(com.evtenia.twodoors.entity.Actor actor, Party party, ServerPlayer player) {
        // The party's stage must match the actor's stage. The player must be a party member in the
        // same level and pass the player-state checks, and must not be previewing.
        if (player == null || party == null || !party.stage.equals(stage(actor).id)
            || !party.members.contains(player.m_20148_()) || player.m_9236_() != actor.m_9236_()
            || !player.m_6084_() || player.m_7500_() || player.m_5833_()
            || Sessions.isPreviewing(player.m_20148_())) return false;
        // The celestial figure starts only when the party's exit has been approached, regardless
        // of the player's distance or sight.
        if (actor.getSlot().equals("figura_celeste")) return Celestial.exitApproached(party, player);
        // Other actors start within 14 blocks (196 is 14 squared) when the actor has line of sight
        // to the player.
        return actor.m_20280_(player) < 196d && actor.m_142582_(player);
    }

    /**
     * Returns false for non-house actors and true when the party or definition is missing.
     * Otherwise it returns whether the actor should stay stationary, that is, not pursuing.
     */
    public static boolean tick(com.evtenia.twodoors.entity.Actor actor) {
        if (!isActor(actor)) return false;
        var save = Journey.get(actor.m_20194_());
        var party = save.parties.get(actor.getParty());
        if (party == null) return true;
        var definition = definition(actor);
        if (definition == null) return true;
        var tag = actor.getPersistentData();
        var age = tag.m_128441_(AGE) ? tag.m_128451_(AGE) : -1;
        // Once DONE is recorded, the suit's age is forced to the end, so it never replays its
        // motion.
        if (definition.slot.equals("black_suit_man") && party.appearances.contains(DONE)) age = SUIT_END;
        var timedScene = definition.slot.equals("black_suit_man")
            || definition.slot.equals("figura_celeste");
        // A timed scene starts when any party session member can start it. Starting plays the
        // scene audio once, passing 151 for the suit and 180 for the figure.
        if (timedScene && age < 0 && Sessions.members(party).stream()
            .anyMatch(player -> canStart(actor, party, player))) {
            age = 0;
            Audio.playOnce(party, stage(actor),
                definition.slot.equals("black_suit_man") ? "scene.house" : "scene.celestial",
                definition.slot.equals("black_suit_man") ? 151
                    : 180);
        }
        else if (timedScene && age >= 0) {
            // Age then rises by one per tick and stops at SUIT_END for the suit or at
            // Celestial.END for the figure. For example, a suit age of 147 becomes 148 and stays
            // there.
            age = Math.min(age + 1, definition.slot.equals("black_suit_man")
                ? SUIT_END : Celestial.END);
        }
        // The age is written before prepare, because prepare reads it back from the tag.
        tag.m_128405_(AGE, age);
        prepare(actor, party, definition);
        // add serves as a first-time test: the save is marked changed, and the black-house exit
        // unlocked and synced, only when STARTED is newly recorded.
        if (definition.slot.equals("black_suit_man") && age >= 0 && party.appearances.add(STARTED)) {
            save.m_77762_();
            if (party.stage.equals(Stage.BLACK_HOUSE.id)) {
                party.exitUnlocked = true;
                Exit.sync((ServerLevel) actor.m_9236_(), party, Stage.BLACK_HOUSE);
            }
        }
        if (definition.slot.equals("black_suit_man") && age >= SUIT_END && party.appearances.add(DONE)) {
            save.m_77762_();
        }
        if (definition.slot.equals("figura_celeste") && age >= 0) actor.m_6842_(false);
        // The attendant is pointed at the closest party member within 48 blocks on every tick.
        if (definition.slot.equals("humanoide_casa")) {
            var player = Sessions.closestMember(actor, party.id, 48d);
            if (player != null) actor.m_21563_().m_24960_(player, 20f, 20f);
        }
        return !pursuing(actor);
    }

    private House() {}
}
