/*
 * Scripted host entity whose dialogue, gesture, voice, story clip, offer clip, scene timing, hat
 * form and seating live in synced entity data, so both sides read the same values. Each clip,
 * gesture or voice change is stamped with the level clock, and the getter methods that take a
 * partial tick turn that stamp into elapsed ticks for animation. Seating rides on gestures 5 and
 * 6: anchorSeat records an origin, an optional stool and a yaw, and each tick re-pins position,
 * yaw and motion while anchored. Scene presence is recomputed every server tick from a party id
 * kept in persistent data. Save and load carry the synced state plus a seat anchor that is
 * restored only when its dimension matches the current level.
 */
package com.evtenia.twodoors.entity;

import com.evtenia.twodoors.Doors;
import com.evtenia.twodoors.world.Journey;
import com.evtenia.twodoors.world.Party;
import com.evtenia.twodoors.world.Presence;
import com.evtenia.twodoors.world.Prison;
import com.evtenia.twodoors.world.Sessions;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.DismountHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Doorman extends PathfinderMob {
    /**
     * Multiplied by the scene scale in getVisualScale, so at the default scene scale of 1.0 the
     * visual scale equals this value.
     */
    public static final float BASE_VISUAL_SCALE = 1.5750449F;

    /**
     * Remaining dialogue ticks: speakVoice sets it with negatives clamped to 0, and the server
     * lowers it by one per tick until it reaches 0.
     */
    private static final EntityDataAccessor<Integer> DIALOGUE = SynchedEntityData.m_135353_(Doorman.class,
            EntityDataSerializers.f_135028_);
    /**
     * Current gesture number; 5 and 6 are the seated gestures, and 6 is the stool pose that also
     * lowers the visual offset.
     */
    private static final EntityDataAccessor<Integer> GESTURE = SynchedEntityData.m_135353_(Doorman.class,
            EntityDataSerializers.f_135028_);
    /**
     * Audio id of the current line, empty when speak is used; VOICE_START holds the clock value at
     * which the line began.
     */
    private static final EntityDataAccessor<String> VOICE = SynchedEntityData.m_135353_(Doorman.class,
            EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Long> VOICE_START = SynchedEntityData.m_135353_(Doorman.class,
            EntityDataSerializers.f_244073_);
    /**
     * Clock value of the last gesture change, so getGestureTicks measures time spent in the
     * current gesture.
     */
    private static final EntityDataAccessor<Long> GESTURE_START = SynchedEntityData.m_135353_(Doorman.class,
            EntityDataSerializers.f_244073_);
    /**
     * Kept within 0.25 to 8 by setSceneScale.
     */
    private static final EntityDataAccessor<Float> SCENE_SCALE = SynchedEntityData.m_135353_(Doorman.class,
            EntityDataSerializers.f_135029_);
    /**
     * Counts only together with a seated gesture, because isSeatAnchored checks both.
     */
    private static final EntityDataAccessor<Boolean> SEAT_ANCHORED = SynchedEntityData.m_135353_(Doorman.class,
            EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> SEAT_YAW = SynchedEntityData.m_135353_(Doorman.class,
            EntityDataSerializers.f_135029_);
    /**
     * Story clip id; its mirroring flag and start stamp follow, and changing the id resets both.
     */
    private static final EntityDataAccessor<String> STORY_CLIP = SynchedEntityData.m_135353_(Doorman.class,
            EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Boolean> STORY_MIRRORED = SynchedEntityData.m_135353_(Doorman.class,
            EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Long> STORY_START = SynchedEntityData.m_135353_(Doorman.class,
            EntityDataSerializers.f_244073_);
    /**
     * Defaults to -1 and falls back to -1 when absent from saved data.
     */
    private static final EntityDataAccessor<Integer> SCENE_TICKS = SynchedEntityData.m_135353_(Doorman.class,
            EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<net.minecraft.core.BlockPos> SCENE_ORIGIN = SynchedEntityData
            .m_135353_(Doorman.class, EntityDataSerializers.f_135038_);
    /**
     * Offer clip id and the clock value it started at.
     */
    private static final EntityDataAccessor<String> OFFER_CLIP = SynchedEntityData.m_135353_(Doorman.class,
            EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Long> OFFER_START = SynchedEntityData.m_135353_(Doorman.class,
            EntityDataSerializers.f_244073_);
    /**
     * Defaults to true, so a doorman without a party id or with an unknown party stays present.
     */
    private static final EntityDataAccessor<Boolean> SCENE_PRESENT = SynchedEntityData.m_135353_(Doorman.class,
            EntityDataSerializers.f_135035_);

    public boolean isScenePresent() {
        return (boolean) this.f_19804_.m_135370_(Doorman.SCENE_PRESENT);
    }

    /**
     * Server only: reads the owning party id from persistent data, looks it up in the journey's
     * party map and stores Presence.shouldAppear's verdict; an empty id, an unknown party or a
     * malformed UUID leave the last value unchanged.
     */
    public void refreshScenePresence() {
        // On the client this returns at once; clients get presence through the synced value.
        if (this.m_9236_().f_46443_) {
            return;
        }
        String owner = this.getPersistentData().m_128461_("twodoors_party");
        if (owner.isEmpty()) {
            return;
        }
        try {
            Party party = Journey.get(this.m_20194_()).parties.get(UUID.fromString(owner));
            if (party != null) {
                this.f_19804_.m_135381_(SCENE_PRESENT, Presence.shouldAppear(this, party));
            }
        } catch (IllegalArgumentException malformed) {
            // malformed party id: leave presence unchanged
        }
    }

    private static final EntityDataAccessor<Boolean> HAT_FORM = SynchedEntityData.m_135353_(Doorman.class,
            EntityDataSerializers.f_135035_);
    /**
     * Not part of synced data; null means unanchored or not yet rebuilt after loading, and
     * getSeatOrigin then falls back to the current position.
     */
    private Vec3 seatOrigin;
    /**
     * Stool position when seated on a stool, null for ground seating.
     */
    private BlockPos seatBlock;

    public boolean isHatForm() {
        return (boolean) this.f_19804_.m_135370_(Doorman.HAT_FORM);
    }

    public void setHatForm(boolean hat) {
        this.f_19804_.m_135381_(Doorman.HAT_FORM, hat);
    }

    @Override
    public Vec3 m_7371_(float delta) {
        // in hat form the eyes sit half a block above the position
        return this.isHatForm() ? this.m_20318_(delta).m_82520_(0, 0.5, 0) : super.m_7371_(delta);
    }

    public Doorman(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_21530_();
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 100.0D)
                .m_22268_(Attributes.f_22279_, 0.2D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    /**
     * Registers a default for each synced accessor declared above.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(Doorman.DIALOGUE, 0);
        this.f_19804_.m_135372_(Doorman.GESTURE, 0);
        this.f_19804_.m_135372_(Doorman.VOICE, "");
        this.f_19804_.m_135372_(Doorman.VOICE_START, 0L);
        this.f_19804_.m_135372_(Doorman.GESTURE_START, 0L);
        this.f_19804_.m_135372_(Doorman.SCENE_SCALE, 1.0f);
        this.f_19804_.m_135372_(Doorman.SEAT_ANCHORED, false);
        this.f_19804_.m_135372_(Doorman.SEAT_YAW, 0.0f);
        this.f_19804_.m_135372_(Doorman.STORY_CLIP, "");
        this.f_19804_.m_135372_(Doorman.STORY_MIRRORED, false);
        this.f_19804_.m_135372_(Doorman.STORY_START, 0L);
        this.f_19804_.m_135372_(Doorman.SCENE_TICKS, -1);
        this.f_19804_.m_135372_(Doorman.SCENE_ORIGIN, BlockPos.f_121853_);
        this.f_19804_.m_135372_(Doorman.OFFER_CLIP, "");
        this.f_19804_.m_135372_(Doorman.OFFER_START, 0L);
        this.f_19804_.m_135372_(Doorman.HAT_FORM, false);
        this.f_19804_.m_135372_(Doorman.SCENE_PRESENT, true);
    }

    public String getOfferClip() {
        return this.f_19804_.m_135370_(Doorman.OFFER_CLIP);
    }

    /**
     * Elapsed ticks since OFFER_START plus the partial tick, with the whole-tick part clamped at 0
     * when the stamp is ahead of the clock; clock 120, start 100 and delta 0.25 give 20.25.
     */
    public float getOfferTicks(float delta) {
        return Math.max(0L,
                this.m_9236_().m_46467_() - (long) this.f_19804_.m_135370_(Doorman.OFFER_START)) + delta;
    }

    /**
     * Re-setting the same id keeps the running timer, so calling this every tick does not restart
     * the clip; clipId must be non-null because equals is called on it.
     */
    public void setOfferClip(String clipId) {
        if (!clipId.equals(this.getOfferClip())) {
            this.f_19804_.m_135381_(Doorman.OFFER_CLIP, clipId);
            this.f_19804_.m_135381_(Doorman.OFFER_START, this.m_9236_().m_46467_());
        }
    }

    public int getSceneTicks() {
        return (int) this.f_19804_.m_135370_(Doorman.SCENE_TICKS);
    }

    public net.minecraft.core.BlockPos getSceneOrigin() {
        return this.f_19804_.m_135370_(Doorman.SCENE_ORIGIN);
    }

    public void setSceneOrigin(net.minecraft.core.BlockPos origin) {
        this.f_19804_.m_135381_(Doorman.SCENE_ORIGIN, origin.m_7949_());
    }

    public void setSceneTicks(int ticks) {
        this.f_19804_.m_135381_(Doorman.SCENE_TICKS, ticks);
    }

    public String getStoryClip() {
        return this.f_19804_.m_135370_(Doorman.STORY_CLIP);
    }

    public float getStoryTicks(float delta) {
        return Math.max(0L,
                this.m_9236_().m_46467_() - (long) this.f_19804_.m_135370_(Doorman.STORY_START)) + delta;
    }

    /**
     * Null counts as empty; only a real change restarts the timer and clears mirroring, so
     * setStoryMirrored has to follow setStoryClip for the flag to stick.
     */
    public void setStoryClip(String clipId) {
        var id = clipId == null ? "" : clipId;
        if (!id.equals(this.getStoryClip())) {
            this.f_19804_.m_135381_(Doorman.STORY_CLIP, id);
            this.f_19804_.m_135381_(Doorman.STORY_MIRRORED, false);
            this.f_19804_.m_135381_(Doorman.STORY_START, this.m_9236_().m_46467_());
        }
    }

    public boolean isStoryMirrored() {
        return (boolean) this.f_19804_.m_135370_(Doorman.STORY_MIRRORED);
    }

    public void setStoryMirrored(boolean mirrored) {
        this.f_19804_.m_135381_(Doorman.STORY_MIRRORED, mirrored);
    }

    /**
     * The only goal registered: looking at players within 12 blocks, at priority 1.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new LookAtPlayerGoal(this, Player.class, 12.0f));
    }

    public int getDialogueTicks() {
        return this.f_19804_.m_135370_(Doorman.DIALOGUE);
    }

    public int getGesture() {
        return this.f_19804_.m_135370_(Doorman.GESTURE);
    }

    /**
     * Same clamped elapsed-time rule as getOfferTicks, measured from GESTURE_START.
     */
    public float getGestureTicks(float delta) {
        return Math.max(0L,
                this.m_9236_().m_46467_() - (long) this.f_19804_.m_135370_(Doorman.GESTURE_START)) + delta;
    }

    public float getSceneScale() {
        return this.f_19804_.m_135370_(Doorman.SCENE_SCALE);
    }

    /**
     * At scene scale 2.0 this gives about 3.15.
     */
    public float getVisualScale() {
        return Doorman.BASE_VISUAL_SCALE * this.getSceneScale();
    }

    public float getVisualOffsetY() {
        // Only the stool gesture 6 lowers the model, by a fixed amount scaled with the scene
        // scale.
        return this.getGesture() == 6 ? -0.35940304F * this.getSceneScale() : 0.0f;
    }

    /**
     * 20 becomes 8, 0.1 becomes 0.25, and NaN or infinity becomes 1.0.
     */
    public void setSceneScale(float scale) {
        this.f_19804_.m_135381_(Doorman.SCENE_SCALE,
                Float.isFinite(scale) ? Mth.m_14036_(scale, 0.25f, 8.0f) : 1.0f);
    }

    /**
     * While Prison.performing is true the box is the bounding box grown by 10; otherwise it grows
     * by 1.4 visual scales horizontally and 2.4 vertically, about 2.2 and 3.8 blocks at scene
     * scale 1.
     */
    @Override
    public AABB m_6921_() {
        if (Prison.performing(this)) {
            return this.m_20191_().m_82400_(10.0);
        }
        return this.m_20191_().m_82377_(this.getVisualScale() * 1.4, this.getVisualScale() * 2.4,
                this.getVisualScale() * 1.4);
    }

    public static boolean isSeatedGesture(int gesture) {
        return gesture == 5 || gesture == 6;
    }

    /**
     * Needs both the flag and a seated gesture, so a switch away from 5 or 6 unanchors even before
     * the flag is cleared.
     */
    public boolean isSeatAnchored() {
        return this.f_19804_.m_135370_(Doorman.SEAT_ANCHORED)
                && isSeatedGesture(this.getGesture());
    }

    public float getSeatYaw() {
        return this.f_19804_.m_135370_(Doorman.SEAT_YAW);
    }

    public Vec3 getSeatOrigin() {
        return this.seatOrigin == null ? this.m_20182_() : this.seatOrigin;
    }

    public Optional<BlockPos> getSeatBlock() {
        return Optional.ofNullable(this.seatBlock);
    }

    /**
     * The gesture is always stored, but its timer restarts only on a change. A seated gesture
     * re-anchors at the current position and yaw unless the same gesture is already anchored with
     * an origin, which keeps an existing stool or ground seat. Any other gesture clears the
     * anchor.
     */
    public void setGesture(int gesture) {
        int previous = this.getGesture();
        this.f_19804_.m_135381_(Doorman.GESTURE, gesture);
        if (previous != gesture) {
            this.f_19804_.m_135381_(Doorman.GESTURE_START, this.m_9236_().m_46467_());
        }
        if (isSeatedGesture(gesture)) {
            if (!this.isSeatAnchored() || previous != gesture || this.seatOrigin == null) {
                this.anchorSeat(this.m_20182_(), this.m_146908_(), null);
            }
        } else {
            this.f_19804_.m_135381_(Doorman.SEAT_ANCHORED, false);
            // Only when leaving gesture 6 on the server with a stool recorded; it runs before
            // seatBlock is cleared because it needs the stool position.
            if (previous == 6 && this.seatBlock != null && !this.m_9236_().f_46443_) {
                this.standBesideStool(this.seatBlock, this.getSeatYaw());
            }
            this.seatOrigin = null;
            this.seatBlock = null;
        }
    }

    /**
     * Tries in turn the block in front of the stool for the seat yaw, the two side blocks, the
     * block behind and then the stool itself. It moves to the first spot DismountHelper returns
     * where the standing pose's box is free, then zeroes motion and returns; if none qualifies the
     * doorman stays put.
     */
    private void standBesideStool(BlockPos stool, float yaw) {
        Direction front = Direction.m_122364_(yaw);
        for (BlockPos candidate : new BlockPos[] { stool.m_121945_(front),
                stool.m_121945_(front.m_122427_()),
                stool.m_121945_(front.m_122428_()),
                stool.m_121945_(front.m_122424_()), stool }) {
            var safe = DismountHelper.m_38441_(this.m_6095_(), this.m_9236_(), candidate, true);
            if (safe != null && this.m_9236_().m_45756_(this, this.m_6972_(Pose.STANDING).m_20393_(safe))) {
                this.m_146884_(safe);
                this.m_6853_(true);
                this.m_20256_(Vec3.f_82478_);
                this.f_19789_ = 0.0F;
                this.f_19812_ = true;
                return;
            }
        }
    }

    /**
     * Writes gesture 6 directly instead of through setGesture, which would first anchor at the
     * current position; the gesture timer restarts only when 6 is new. The seat sits at the stool
     * block's horizontal centre and base height.
     */
    public void sitOnStool(BlockPos stool, float yaw) {
        if (this.getGesture() != 6) {
            this.f_19804_.m_135381_(Doorman.GESTURE_START, this.m_9236_().m_46467_());
        }
        this.f_19804_.m_135381_(Doorman.GESTURE, 6);
        this.anchorSeat(new Vec3(stool.m_123341_() + 0.5, stool.m_123342_(),
                stool.m_123343_() + 0.5), yaw, stool);
    }

    /**
     * setGesture(5) may first anchor at the current spot; the following anchorSeat then moves the
     * seat to the requested origin and yaw.
     */
    public void sitOnGround(Vec3 origin, float yaw) {
        this.setGesture(5);
        this.anchorSeat(origin, yaw, null);
    }

    /**
     * Records the seat, syncs the yaw and the anchored flag, zeroes velocity, places the entity at
     * the origin and locks its rotation; the yaw must be stored before lockSeatBody, which reads
     * SEAT_YAW.
     */
    private void anchorSeat(Vec3 origin, float yaw, BlockPos stool) {
        this.seatOrigin = origin;
        this.seatBlock = stool == null ? null : stool.m_7949_();
        this.f_19804_.m_135381_(Doorman.SEAT_YAW, yaw);
        this.f_19804_.m_135381_(Doorman.SEAT_ANCHORED, true);
        this.m_21573_().m_26573_();
        this.m_20256_(Vec3.f_82478_);
        this.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        this.lockSeatBody();
        this.f_19789_ = 0.0F;
    }

    /**
     * Copies the seat yaw into the entity's yaw and two further rotation fields so they all match
     * the seat direction.
     */
    private void lockSeatBody() {
        float yaw = this.getSeatYaw();
        this.m_146922_(yaw);
        this.f_20884_ = yaw;
        this.f_20883_ = yaw;
    }

    /**
     * This and the next four overrides disable inherited hooks: each returns false or does
     * nothing.
     */
    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public void m_7334_(Entity target) {
    }

    @Override
    public void m_5997_(double x, double y, double z) {
    }

    @Override
    public void m_147240_(double strength, double x, double z) {
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    /**
     * Movement is dropped while anchored, so the seat holds between the re-pins done in the tick.
     */
    @Override
    public void m_6478_(MoverType type, Vec3 movement) {
        if (!this.isSeatAnchored()) {
            super.m_6478_(type, movement);
        }
    }

    public String getVoiceId() {
        return this.f_19804_.m_135370_(Doorman.VOICE);
    }

    /**
     * Unlike the other timers this is not clamped, so a start stamp ahead of the clock gives a
     * negative value.
     */
    public float getVoiceElapsedTicks(float delta) {
        return (float) (this.m_9236_().m_46467_() - (long) this.f_19804_.m_135370_(Doorman.VOICE_START)) + delta;
    }

    public void speak(int ticks, int gesture) {
        this.speakVoice(ticks, gesture, "");
    }

    /**
     * The voice timer restarts on every call, even for the same id; the gesture goes through
     * setGesture so seating is handled.
     */
    public void speakVoice(int ticks, int gesture, String audioId) {
        this.f_19804_.m_135381_(Doorman.VOICE, audioId == null ? "" : audioId);
        this.f_19804_.m_135381_(Doorman.VOICE_START, this.m_9236_().m_46467_());
        this.f_19804_.m_135381_(Doorman.DIALOGUE, Math.max(0, ticks));
        this.setGesture(gesture);
    }

    /**
     * Order: refresh presence, freeze motion if anchored, run the inherited tick, then re-pin to
     * the seat origin on the server and lock rotation and motion, then count dialogue down.
     * Freezing first keeps the inherited tick from moving the doorman, and re-pinning afterwards
     * undoes any shift it still made.
     */
    @Override
    public void m_8119_() {
        this.refreshScenePresence();
        if (this.isSeatAnchored()) {
            this.m_21573_().m_26573_();
            this.m_20256_(Vec3.f_82478_);
        }
        super.m_8119_();
        if (this.isSeatAnchored()) {
            if (!this.m_9236_().f_46443_) {
                // A null origin while anchored follows a load without a usable SeatAnchor; the
                // server rebuilds it, using the stool under the feet for gesture 6 and otherwise
                // the current position.
                if (this.seatOrigin == null) {
                    BlockPos feet = this.m_20183_();
                    if (this.getGesture() == 6 && this.m_9236_().m_8055_(feet)
                            .m_60713_(Doors.STOOL.get())) {
                        this.sitOnStool(feet, this.getSeatYaw());
                    } else {
                        this.anchorSeat(this.m_20182_(), this.getSeatYaw(), null);
                    }
                }
                this.m_6034_(this.seatOrigin.f_82479_, this.seatOrigin.f_82480_,
                        this.seatOrigin.f_82481_);
            }
            this.lockSeatBody();
            this.m_20256_(Vec3.f_82478_);
            this.f_19789_ = 0.0F;
        }
        if (!this.m_9236_().f_46443_ && this.getDialogueTicks() > 0) {
            this.f_19804_.m_135381_(Doorman.DIALOGUE, this.getDialogueTicks() - 1);
        }
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Only a server player's main-hand use opens a talk session; the returned result is chosen
        // by the level's side.
        if (player instanceof ServerPlayer sp && hand == InteractionHand.MAIN_HAND) {
            Sessions.talk(sp, this);
        }
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        // Returns true for every source except those with this damage type tag.
        return !source.m_269533_(DamageTypeTags.f_268738_);
    }

    /**
     * Writes hat form before the inherited save, then gesture, scale, clip ids, start stamps,
     * scene ticks and the packed scene origin; a SeatAnchor compound with position, yaw, dimension
     * id and optional packed stool is added only while anchored with an origin.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128379_("HatForm", this.isHatForm());
        super.m_7380_(tag);
        tag.m_128405_("Gesture", this.getGesture());
        tag.m_128350_("SceneScale", this.getSceneScale());
        tag.m_128356_("GestureStart", (long) this.f_19804_.m_135370_(Doorman.GESTURE_START));
        tag.m_128359_("StoryClip", this.getStoryClip());
        tag.m_128379_("StoryMirrored", this.isStoryMirrored());
        tag.m_128356_("StoryStart", (long) this.f_19804_.m_135370_(Doorman.STORY_START));
        tag.m_128405_("SceneTicks", this.getSceneTicks());
        tag.m_128356_("SceneOrigin", this.getSceneOrigin().m_121878_());
        tag.m_128359_("OfferClip", this.getOfferClip());
        tag.m_128356_("OfferStart", (long) this.f_19804_.m_135370_(Doorman.OFFER_START));
        if (this.isSeatAnchored() && this.seatOrigin != null) {
            CompoundTag anchor = new CompoundTag();
            anchor.m_128347_("X", this.seatOrigin.f_82479_);
            anchor.m_128347_("Y", this.seatOrigin.f_82480_);
            anchor.m_128347_("Z", this.seatOrigin.f_82481_);
            anchor.m_128350_("Yaw", this.getSeatYaw());
            anchor.m_128359_("Dimension", this.m_9236_().m_46472_().m_135782_().toString());
            if (this.seatBlock != null) {
                anchor.m_128356_("Stool", this.seatBlock.m_121878_());
            }
            tag.m_128365_("SeatAnchor", anchor);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // Hat form is applied before the inherited load, mirroring the save order.
        this.setHatForm(tag.m_128471_("HatForm"));
        super.m_7378_(tag);
        // Written directly so setGesture's timer and seating side effects do not run mid-load.
        this.f_19804_.m_135381_(Doorman.GESTURE, tag.m_128451_("Gesture"));
        this.setSceneScale(
                tag.m_128441_("SceneScale") ? tag.m_128457_("SceneScale") : 1.0f);
        // Written directly, avoiding setStoryClip's reset of mirroring and the start stamp.
        this.f_19804_.m_135381_(Doorman.STORY_CLIP, tag.m_128461_("StoryClip"));
        this.setStoryMirrored(tag.m_128471_("StoryMirrored"));
        // Older data without StoryStart falls back to GestureStart.
        this.f_19804_.m_135381_(Doorman.STORY_START,
                tag.m_128441_("StoryStart") ? tag.m_128454_("StoryStart")
                        : tag.m_128454_("GestureStart"));
        this.setSceneTicks(tag.m_128441_("SceneTicks") ? tag.m_128451_("SceneTicks") : -1);
        this.setSceneOrigin(tag.m_128441_("SceneOrigin")
                ? net.minecraft.core.BlockPos.m_122022_(tag.m_128454_("SceneOrigin"))
                : net.minecraft.core.BlockPos.f_121853_);
        this.f_19804_.m_135381_(Doorman.OFFER_CLIP, tag.m_128461_("OfferClip"));
        this.f_19804_.m_135381_(Doorman.OFFER_START, tag.m_128454_("OfferStart"));
        // Without a saved GestureStart the gesture timer starts at the current clock.
        this.f_19804_.m_135381_(Doorman.GESTURE_START,
                tag.m_128441_("GestureStart") ? tag.m_128454_("GestureStart")
                        : this.m_9236_().m_46467_());
        // Seating is rebuilt from scratch: the anchored flag follows the gesture and the yaw
        // starts as the entity's own, so a rejected anchor leaves the tick to re-anchor.
        this.seatOrigin = null;
        this.seatBlock = null;
        this.f_19804_.m_135381_(Doorman.SEAT_ANCHORED, isSeatedGesture(this.getGesture()));
        this.f_19804_.m_135381_(Doorman.SEAT_YAW, this.m_146908_());
        // 10 is the compound tag type
        if (this.isSeatAnchored() && tag.m_128425_("SeatAnchor", 10)) {
            CompoundTag anchor = tag.m_128469_("SeatAnchor");
            double x = anchor.m_128459_("X");
            double y = anchor.m_128459_("Y");
            double z = anchor.m_128459_("Z");
            float yaw = anchor.m_128457_("Yaw");
            // The anchor is used only when all coordinates and the yaw are finite and the
            // dimension id matches the current level; otherwise seatOrigin stays null.
            if (Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z)
                    && Float.isFinite(yaw) && anchor.m_128461_("Dimension")
                            .equals(this.m_9236_().m_46472_().m_135782_().toString())) {
                this.anchorSeat(new Vec3(x, y, z), yaw,
                        anchor.m_128441_("Stool")
                                ? BlockPos.m_122022_(anchor.m_128454_("Stool"))
                                : null);
            }
        }
    }
}
