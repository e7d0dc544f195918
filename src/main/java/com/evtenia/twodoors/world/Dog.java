/*
 * Runs one dog actor per party on every server tick. update binds the first dog seen to the party
 * and holds it hidden at a fixed anchor until a player near the sign sees it. It then keeps an age
 * counter in the dog's persistent data, next to its last-seen position, last attack age, current
 * house and search-point index. After the reveal window it chases the nearest visible player, then
 * sweeps the house an eligible player stands in, then heads for the last-seen spot. Whenever
 * Breach.tick returns true, that step replaces the chase for the tick.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.Doors;
import com.evtenia.twodoors.entity.Actor;

import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** One blood dog per party; it is revealed at the sign and then hunts the party's players. */
public final class Dog {
    /**
     * Persistent key for the dog's age; an absent key reads as -1 (not yet revealed), and the age
     * only advances on ticks with at least one eligible player.
     */
    public static final String AGE = "twodoors_dog_age";
    public static final float SIZE = 6.0F;
    /**
     * Age ticks the dog stands still after the reveal; footsteps and strikes also wait until
     * skyTicks reaches this.
     */
    public static final int REVEAL_TICKS = 40;
    private static final String LAST_SEEN = "twodoors_dog_seen";
    private static final String ATTACK = "twodoors_dog_attack";
    private static final String HOUSE = "twodoors_dog_house";
    private static final String SEARCH_POINT = "twodoors_dog_search_point";
    public static final String REVEAL_AUDIO = "twodoors_dog_reveal_audio";
    /**
     * Minimum gap in game ticks between two footstep sounds.
     */
    public static final int STEP_TICKS = 43;

    /**
     * Records the tick and returns true only when no blocking condition holds; because && binds
     * tighter than ||, the cooldown applies only once a step time exists, e.g. last step at 1000
     * refuses 1042 and accepts 1043.
     */
    public static boolean claimFootstep(Actor dog, long tick) {
        var data = dog.getPersistentData();
        if (dog.getSkyTicks() < REVEAL_TICKS || Breach.active(dog) || dog.m_20145_() || data.m_128441_("twodoors_dog_step")
                && tick - data.m_128454_("twodoors_dog_step") < STEP_TICKS) return false;
        data.m_128356_("twodoors_dog_step", tick);
        return true;
    }

    public static void footstep(Actor dog) {
        // Only the server side claims and plays steps, so one sound is heard per accepted step.
        if (!dog.m_9236_().f_46443_ && claimFootstep(dog, dog.m_9236_().m_46467_())) dog.m_9236_().m_5594_(null, dog.m_20183_(), Doors.sound("dog.reveal"), SoundSource.HOSTILE, 1.0F, 1.0F);
    }

    public static boolean isDog(Actor actor) {
        // The slot alone is not enough: the same slot in another dimension is left to other
        // handlers.
        return actor.getSlot().equals("blood_dog") && actor.m_9236_().m_46472_().equals(Stage.BLOOD_VILLAGE.dimension());
    }

    public static Vec3 anchor(Party party) {
        // Fixed offset from the party cell, e.g. cell (100, 200) gives (68.5, 65, 237.5).
        return new Vec3(party.cellX() - 31.5D, 65.0D, party.cellZ() + 37.5D);
    }

    public static void initialize(Actor dog, Party party) {
        // Parks the dog at the anchor facing yaw 180, hidden, without collision or gravity;
        // skyTicks -1 keeps the reveal and strike checks false.
        dog.m_7678_(anchor(party).f_82479_, 65.0D, anchor(party).f_82481_, 180.0F, 0.0F);
        dog.m_6842_(true);
        dog.f_19794_ = true;
        dog.m_20242_(true);
        dog.setSkyTicks(-1);
    }

    public static boolean eligible(Actor dog, Party party, ServerPlayer player) {
        // A player counts only as a party member not waiting in the lobby, in the dog's level,
        // alive, neither creative nor spectator, and not previewing.
        return party.members.contains(player.m_20148_()) && !party.waitingInLobby.contains(player.m_20148_())
                && player.m_9236_() == dog.m_9236_() && player.m_6084_()
                && !player.m_7500_() && !player.m_5833_() && !Sessions.isPreviewing(player.m_20148_());
    }

    public static boolean canStart(Actor dog, Party party, ServerPlayer player) {
        // The player must be within 6 blocks of the sign centre (36 is the squared distance).
        if (!party.stage.equals(Stage.BLOOD_VILLAGE.id) || !eligible(dog, party, player)) return false;
        Vec3 sign = Vec3.m_82512_(Estate.signPosition(party));
        if (player.m_20182_().m_82557_(sign) > 36.0D) return false;
        BlockHitResult hit = dog.m_9236_().m_45547_(new ClipContext(player.m_146892_(), sign, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // The eye-to-sign ray may hit nothing or only the sign block itself; any other block in
        // between hides the sign.
        return hit.m_6662_() == HitResult.Type.MISS || hit.m_82425_().equals(Estate.signPosition(party));
    }

    public static boolean canStrike(Actor dog, Party party, ServerPlayer player) {
        // During a breach, strikes are allowed only while freakity ticks are in 80..99; the dog's
        // box, grown 0.65 horizontally and 0.2 vertically, must overlap the player and have line
        // of sight.
        return eligible(dog, party, player) && dog.getSkyTicks() >= REVEAL_TICKS
                && (!Breach.active(dog) || dog.getFreakityTicks() >= 80 && dog.getFreakityTicks() < 100)
                && dog.m_20191_().m_82377_(0.65D, 0.2D, 0.65D).m_82381_(player.m_20191_()) && dog.m_142582_(player);
    }

    public static boolean tick(Actor dog) {
        if (!isDog(dog)) return false;
        // A dog whose party no longer exists is frozen in place; the method still returns true for
        // every dog.
        var party = Journey.get(dog.m_20194_()).parties.get(dog.getParty());
        if (party == null) {
            dog.m_21573_().m_26573_();
            dog.m_20256_(Vec3.f_82478_);
        } else update(dog, party, Sessions.members(party));
        return true;
    }

    public static void update(Actor dog, Party party, List<ServerPlayer> members) {
        // The first dog to tick claims the party and marks the saved data dirty; any other dog for
        // that party is discarded.
        if (party.dogActor == null) {
            party.dogActor = dog.m_20148_();
            Journey.get(dog.m_20194_()).m_77762_();
        } else if (!party.dogActor.equals(dog.m_20148_())) {
            dog.m_146870_();
            return;
        }
        var data = dog.getPersistentData();
        var eligible = members.stream().filter(player -> eligible(dog, party, player)).toList();
        int age = data.m_128441_(AGE) ? data.m_128451_(AGE) : -1;
        // Before the reveal the dog is reset to the anchor each tick and stays there until some
        // eligible player passes canStart.
        if (age < 0) {
            initialize(dog, party);
            dog.m_21573_().m_26573_();
            dog.m_20256_(Vec3.f_82478_);
            var first = eligible.stream().filter(player -> canStart(dog, party, player)).findFirst().orElse(null);
            if (first == null) return;
            age = 0;
            data.m_128405_(AGE, age);
            // Age 0 makes the revealing player's position the first last-seen point.
            remember(dog, first, 0);
            face(dog, first.m_20182_());
            // The flag keeps the reveal sound to once per dog even if the age is later reset.
            if (!data.m_128471_(REVEAL_AUDIO)) {
                data.m_128379_(REVEAL_AUDIO, true);
                dog.m_9236_().m_6263_(null, dog.m_20185_(), dog.m_20186_(), dog.m_20189_(), Doors.sound("dog.reveal"), SoundSource.HOSTILE, 1.0F, 1.0F);
            }
        }
        // skyTicks mirrors the age so claimFootstep and canStrike can read it from the entity.
        dog.setSkyTicks(age);
        dog.m_6842_(false);
        dog.f_19794_ = false;
        dog.m_20242_(false);
        if (Breach.tick(dog, party, eligible)) {
            var underworldVictim = eligible.stream().filter(player -> canStrike(dog, party, player)).findFirst().orElse(null);
            // Shared 30-tick attack cooldown: a strike at age 100 blocks the next until age 130.
            if (underworldVictim != null && (!data.m_128441_(ATTACK) || age - data.m_128451_(ATTACK) >= 30)) {
                data.m_128405_(ATTACK, age);
                dog.m_6674_(InteractionHand.MAIN_HAND);
                underworldVictim.m_6469_(dog.m_269291_().m_269333_(dog), 4.0F);
            }
            // Saturating increment: Integer.MAX_VALUE - 1 steps to MAX_VALUE, which then stays
            // there.
            if (!eligible.isEmpty()) data.m_128405_(AGE, Math.min(Integer.MAX_VALUE - 1, age) + 1);
            return;
        }
        // With nobody eligible the dog halts and its age does not advance.
        if (eligible.isEmpty()) {
            dog.m_21573_().m_26573_();
            dog.m_20256_(Vec3.f_82478_);
            return;
        }
        if (age < REVEAL_TICKS) {
            dog.m_21573_().m_26573_();
            // Horizontal motion is cleared but vertical motion is kept, so it can still fall
            // during the reveal.
            dog.m_20334_(0.0D, dog.m_20184_().f_82480_, 0.0D);
        } else {
            // Nearest player within 80 blocks (6400 squared) that the dog can see.
            var seen = eligible.stream().filter(player -> dog.m_20280_(player) <= 80.0D * 80.0D && dog.m_142582_(player))
                    .min(Comparator.comparingDouble(dog::m_20280_)).orElse(null);
            if (seen != null) {
                remember(dog, seen, age);
                dog.m_21563_().m_24960_(seen, 30.0F, 25.0F);
                // Repaths every 8th tick; if no path exists, it searches the house with the age
                // rounded down to a multiple of 20 (157 becomes 140) so searchHouse issues a path
                // that tick.
                if (dog.f_19797_ % 8 == 0 && !dog.m_21573_().m_5624_(seen, 1.45D)) searchHouse(dog, party, eligible, age - age % 20);
                if (canStrike(dog, party, seen)
                        && (!data.m_128441_(ATTACK) || age - data.m_128451_(ATTACK) >= 30)) {
                    data.m_128405_(ATTACK, age);
                    dog.m_6674_(InteractionHand.MAIN_HAND);
                    seen.m_6469_(dog.m_269291_().m_269333_(dog), 4.0F);
                }
            } else if (!searchHouse(dog, party, eligible, age)) {
                if (data.m_128441_(LAST_SEEN) && age - data.m_128451_(LAST_SEEN) < 8 * 20) {
                    var target = new Vec3(data.m_128459_("twodoors_dog_x"), data.m_128459_("twodoors_dog_y"), data.m_128459_("twodoors_dog_z"));
                    if (dog.f_19797_ % 20 == 0) dog.m_21573_().m_26519_(target.f_82479_, target.f_82480_, target.f_82481_, 1.0D);
                } else dog.m_21573_().m_26573_();
            }
        }
        data.m_128405_(AGE, Math.min(Integer.MAX_VALUE - 1, age) + 1);
    }

    /**
     * Picks the nearest eligible player inside a house; returns false only when there is none, and
     * true even if no path could be found.
     */
    public static boolean searchHouse(Actor dog, Party party, List<ServerPlayer> players, int age) {
        var occupant = players.stream().filter(player -> eligible(dog, party, player)
                && Neighbourhood.houseAt(party, player.m_20182_()) >= 0)
                .min(Comparator.comparingDouble(dog::m_20280_)).orElse(null);
        if (occupant == null) return false;
        int house = Neighbourhood.houseAt(party, occupant.m_20182_());
        var data = dog.getPersistentData();
        var points = Neighbourhood.searchPoints(party, house);
        // On entering a new house, the sweep starts at the search point nearest the dog; the house
        // needs at least one point, or floorMod by zero throws.
        if (!data.m_128441_(HOUSE) || data.m_128451_(HOUSE) != house) {
            data.m_128405_(HOUSE, house);
            int nearest = 0;
            for (int index = 1; index < points.size(); index++) {
                if (dog.m_20182_().m_82557_(points.get(index)) < dog.m_20182_().m_82557_(points.get(nearest))) nearest = index;
            }
            data.m_128405_(SEARCH_POINT, nearest);
        }
        // floorMod keeps the stored index in range if the point count changed, e.g. 5 with 4
        // points gives 1.
        int index = Math.floorMod(data.m_128451_(SEARCH_POINT), points.size());
        var target = points.get(index);
        // Within 4 blocks of the target, and only on a 40-tick age boundary, the sweep moves on to
        // the next point in cyclic order.
        if (dog.m_20182_().m_82557_(target) < 16.0D && age % 40 == 0) {
            index = (index + 1) % points.size();
            data.m_128405_(SEARCH_POINT, index);
            target = points.get(index);
        }
        dog.m_21563_().m_24960_(occupant, 30.0F, 25.0F);
        // Path requests go out only on multiples of 20; on other ticks the dog just keeps looking
        // at the occupant.
        if (age % 20 != 0) return true;
        if (dog.m_21573_().m_26519_(target.f_82479_, target.f_82480_, target.f_82481_, 1.2D)) return true;
        // If the current point is unreachable, the others are tried in cyclic order, and the first
        // reachable one becomes the stored index.
        for (int offset = 1; offset < points.size(); offset++) {
            int next = (index + offset) % points.size();
            var alternate = points.get(next);
            if (dog.m_21573_().m_26519_(alternate.f_82479_, alternate.f_82480_, alternate.f_82481_, 1.2D)) {
                data.m_128405_(SEARCH_POINT, next);
                return true;
            }
        }
        return true;
    }

    private static void remember(Actor dog, ServerPlayer player, int age) {
        var data = dog.getPersistentData();
        data.m_128405_(LAST_SEEN, age);
        data.m_128347_("twodoors_dog_x", player.m_20185_());
        data.m_128347_("twodoors_dog_y", player.m_20186_());
        data.m_128347_("twodoors_dog_z", player.m_20189_());
    }

    private static void face(Actor dog, Vec3 target) {
        var direction = target.m_82546_(dog.m_20182_());
        // Yaw from atan2(-dx, dz): a target due +z gives 0 degrees and due +x gives -90; head and
        // body are set to the same angle.
        float rotation = (float) Math.toDegrees(Math.atan2(-direction.f_82479_, direction.f_82481_));
        dog.m_146922_(rotation);
        dog.f_20885_ = rotation;
        dog.f_20883_ = rotation;
    }

    private Dog() {}
}
