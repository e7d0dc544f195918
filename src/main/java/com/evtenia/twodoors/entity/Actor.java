/*
 * A pathfinding mob whose look, size, collision and AI are chosen by a string slot plus several
 * synced values. configure sets the slot, party, scale, behavior and start delay. Each server tick
 * hands the actor to the scene handlers in the world package in a fixed order, and the first
 * handler that returns true owns that tick. If no handler claims it, the actor freezes while its
 * party is in another dimension, or else chases and strikes the nearest party member. The synced
 * values let clients render scene state, and a subset of them is saved to NBT and restored on
 * load.
 */
package com.evtenia.twodoors.entity;

import com.evtenia.twodoors.Doors;
import com.evtenia.twodoors.world.Arena;
import com.evtenia.twodoors.world.Baby;
import com.evtenia.twodoors.world.Bean;
import com.evtenia.twodoors.world.Breach;
import com.evtenia.twodoors.world.Carnival;
import com.evtenia.twodoors.world.Cast;
import com.evtenia.twodoors.world.Cave;
import com.evtenia.twodoors.world.Celestial;
import com.evtenia.twodoors.world.Clown;
import com.evtenia.twodoors.world.Corridor;
import com.evtenia.twodoors.world.Darkness;
import com.evtenia.twodoors.world.Dog;
import com.evtenia.twodoors.world.Dragon;
import com.evtenia.twodoors.world.Escape;
import com.evtenia.twodoors.world.Flesh;
import com.evtenia.twodoors.world.Forest;
import com.evtenia.twodoors.world.Freakity;
import com.evtenia.twodoors.world.Heads;
import com.evtenia.twodoors.world.Hide;
import com.evtenia.twodoors.world.House;
import com.evtenia.twodoors.world.Ice;
import com.evtenia.twodoors.world.Journey;
import com.evtenia.twodoors.world.Monster;
import com.evtenia.twodoors.world.Outro;
import com.evtenia.twodoors.world.Party;
import com.evtenia.twodoors.world.Red;
import com.evtenia.twodoors.world.Rescue;
import com.evtenia.twodoors.world.Scanner;
import com.evtenia.twodoors.world.Sessions;
import com.evtenia.twodoors.world.Smile;
import com.evtenia.twodoors.world.Stage;
import com.evtenia.twodoors.world.Stairway;
import com.evtenia.twodoors.world.Stop;
import com.evtenia.twodoors.world.Tennis;
import com.evtenia.twodoors.world.Village;
import com.evtenia.twodoors.world.Watcher;
import com.evtenia.twodoors.world.Window;
import com.evtenia.twodoors.world.Wrong;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Much of the behavior is chosen by the slot string and by predicates in the scene classes. As a
 * result, several overrides below are ordered chains of checks, where the first match wins.
 */
public class Actor extends PathfinderMob {

	/**
	 * Each accessor below is registered once for the class, and each gets a default in m_8097_.
	 * Values written on the server through f_19804_ are synced to clients, so renderers and
	 * client-side checks see the same state.
	 */
	private static final EntityDataAccessor<String> SLOT = SynchedEntityData.m_135353_(Actor.class, EntityDataSerializers.f_135030_);
	private static final EntityDataAccessor<Float> SCALE = SynchedEntityData.m_135353_(Actor.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Integer> BEHAVIOR = SynchedEntityData.m_135353_(Actor.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Boolean> STOP_SIGNAL = SynchedEntityData.m_135353_(Actor.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Integer> FINAL_PHASE = SynchedEntityData.m_135353_(Actor.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> HORSE_PHASE = SynchedEntityData.m_135353_(Actor.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> HORSE_ANIMATION_TICKS = SynchedEntityData.m_135353_(Actor.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Boolean> HORSE_VISIBLE = SynchedEntityData.m_135353_(Actor.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<String> HORSE_ANIMATION = SynchedEntityData.m_135353_(Actor.class, EntityDataSerializers.f_135030_);
	private static final EntityDataAccessor<Integer> FREAKITY_TICKS = SynchedEntityData.m_135353_(Actor.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> SKY_TICKS = SynchedEntityData.m_135353_(Actor.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Boolean> VILLAGE_SHOT_MARKS =
			SynchedEntityData.m_135353_(Actor.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Boolean> FINAL_OUTRO_KEEPER =
			SynchedEntityData.m_135353_(Actor.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Integer> ICE_GUARD = SynchedEntityData.m_135353_(Actor.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Float> GIANT_REACH = SynchedEntityData.m_135353_(Actor.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> GIANT_TARGET_HEIGHT =
			SynchedEntityData.m_135353_(Actor.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<BlockPos> COURT_ORIGIN = SynchedEntityData.m_135353_(Actor.class, EntityDataSerializers.f_135038_);
	private static final EntityDataAccessor<Long> COURT_START = SynchedEntityData.m_135353_(Actor.class, EntityDataSerializers.f_244073_);
	/**
	 * This is a server-side copy of the party id. It gates the whole custom tick, so an actor that
	 * was never configured with a party runs only the inherited tick.
	 */
	private UUID party;
	private static final EntityDataAccessor<Optional<UUID>> PARTY = SynchedEntityData.m_135353_(Actor.class, EntityDataSerializers.f_135041_);
	/**
	 * This counts down by one each tick that reaches the generic chase logic, and a hit sets it to
	 * 30.
	 */
	private int attackCooldown;
	/**
	 * This counts down before the actor may chase. It is saved as "Delay", and Village actors
	 * spend it before Village.tick runs.
	 */
	private int delayTicks;

	/**
	 * This marks the mob as persistent, so it is not despawned. It works together with m_6785_,
	 * which always returns false.
	 */
	public Actor(EntityType<? extends PathfinderMob> type, Level level) {
		super(type, level);
		m_21530_();
	}

	/**
	 * Sets base attributes of 100 health, 0.26 movement speed, 4 attack damage, 80 follow range
	 * and 1.0 knockback resistance.
	 */
	public static AttributeSupplier.Builder attributes() {
		return Mob.m_21552_()
				.m_22268_(Attributes.f_22276_, 100.0D)
				.m_22268_(Attributes.f_22279_, 0.26D)
				.m_22268_(Attributes.f_22281_, 4.0D)
				.m_22268_(Attributes.f_22277_, 80.0D)
				.m_22268_(Attributes.f_22278_, 1.0D);
	}

	/**
	 * Registers every synced value with its default. A value of -1 in FINAL_PHASE, FREAKITY_TICKS,
	 * SKY_TICKS and ICE_GUARD is the default, and code below treats a FINAL_PHASE below 0 as no
	 * final phase. COURT_START stays at Long.MIN_VALUE until setCourtScene runs.
	 */
	@Override
	protected void m_8097_() {
		super.m_8097_();
		f_19804_.m_135372_(PARTY, Optional.empty());
		f_19804_.m_135372_(SLOT, "unknown");
		f_19804_.m_135372_(SCALE, 1F);
		f_19804_.m_135372_(BEHAVIOR, 0);
		f_19804_.m_135372_(STOP_SIGNAL, false);
		f_19804_.m_135372_(FINAL_PHASE, -1);
		f_19804_.m_135372_(HORSE_PHASE, 0);
		f_19804_.m_135372_(HORSE_ANIMATION_TICKS, 0);
		f_19804_.m_135372_(HORSE_VISIBLE, false);
		f_19804_.m_135372_(HORSE_ANIMATION, "idle");
		f_19804_.m_135372_(FREAKITY_TICKS, -1);
		f_19804_.m_135372_(SKY_TICKS, -1);
		f_19804_.m_135372_(VILLAGE_SHOT_MARKS, false);
		f_19804_.m_135372_(FINAL_OUTRO_KEEPER, false);
		f_19804_.m_135372_(ICE_GUARD, -1);
		f_19804_.m_135372_(GIANT_REACH, 0F);
		f_19804_.m_135372_(GIANT_TARGET_HEIGHT, 0F);
		f_19804_.m_135372_(COURT_ORIGIN, BlockPos.f_121853_);
		f_19804_.m_135372_(COURT_START, Long.MIN_VALUE);
	}

	/**
	 * The party is stored both in the field that the server tick reads and in synced data for
	 * getParty. A null party becomes an empty Optional. Dimensions are recomputed right away
	 * because the scale and slot drive m_6972_.
	 */
	public void configure(String slot, UUID party, float scale, int behavior, int delay) {
		f_19804_.m_135381_(SLOT, slot);
		f_19804_.m_135381_(SCALE, scale);
		f_19804_.m_135381_(BEHAVIOR, behavior);
		this.party = party;
		f_19804_.m_135381_(PARTY, Optional.ofNullable(party));
		delayTicks = delay;
		m_6210_();
	}

	public String getSlot() {
		return f_19804_.m_135370_(SLOT);
	}

	/**
	 * Wrong marks cannot be picked or targeted by the cursor, whatever the parent would allow.
	 */
	@Override
	public boolean m_6087_() {
		return !Wrong.isMark(this) && super.m_6087_();
	}

	public int getFreakityTicks() {
		return f_19804_.m_135370_(FREAKITY_TICKS);
	}

	public void setFreakityTicks(int value) {
		f_19804_.m_135381_(FREAKITY_TICKS, value);
	}

	public int getSkyTicks() {
		return f_19804_.m_135370_(SKY_TICKS);
	}

	public boolean hasVillageShotMarks() {
		return f_19804_.m_135370_(VILLAGE_SHOT_MARKS);
	}

	public void setVillageShotMarks(boolean value) {
		f_19804_.m_135381_(VILLAGE_SHOT_MARKS, value);
	}

	public boolean isFinalOutroKeeper() {
		return f_19804_.m_135370_(FINAL_OUTRO_KEEPER);
	}

	public void setFinalOutroKeeper(boolean value) {
		f_19804_.m_135381_(FINAL_OUTRO_KEEPER, value);
	}

	public int getIceGuard() {
		return f_19804_.m_135370_(ICE_GUARD);
	}

	public void setIceGuard(int value) {
		f_19804_.m_135381_(ICE_GUARD, value);
	}

	public void setSkyTicks(int value) {
		f_19804_.m_135381_(SKY_TICKS, value);
	}

	public float getGiantReach() {
		return f_19804_.m_135370_(GIANT_REACH);
	}

	public float getGiantTargetHeight() {
		return f_19804_.m_135370_(GIANT_TARGET_HEIGHT);
	}

	public void setGiantTarget(float reach, float targetHeight) {
		f_19804_.m_135381_(GIANT_REACH, reach);
		f_19804_.m_135381_(GIANT_TARGET_HEIGHT, targetHeight);
	}

	public BlockPos getCourtOrigin() {
		return f_19804_.m_135370_(COURT_ORIGIN);
	}

	public long getCourtStart() {
		return f_19804_.m_135370_(COURT_START);
	}

	public void setCourtScene(BlockPos origin, long start) {
		f_19804_.m_135381_(COURT_ORIGIN, origin);
		f_19804_.m_135381_(COURT_START, start);
	}

	/**
	 * Always returning false keeps the actor from being removed when no player is near.
	 */
	@Override
	public boolean m_6785_(double distance) {
		return false;
	}

	/**
	 * Returns whether the actor can be pushed. Any listed scene role or slot state makes it
	 * unpushable, and the parent is asked only when none applies. A dog becomes pushable only once
	 * its sky ticks reach 40 and no breach is active. For example, at sky ticks 39 the dog stays
	 * fixed.
	 */
	@Override
	public boolean m_6094_() {
		if (Forest.isChaseActor(this) || Monster.stationary(this)) {
			return false;
		}
		// The cone slot stays fixed while its behavior is 0 or while the Ice scene animates it.
		if (getSlot().equals("cono_helado") && (getBehavior() == 0 || Ice.animated(this))) {
			return false;
		}
		return !getSlot().equals("recortes_carton") && !Cast.isShadow(this) &&
				!Smile.isFace(this) && !Arena.isActor(this) &&
				!Cave.isActor(this)
				&& !Watcher.isWatcher(this) && !Wrong.isMark(this) &&
				!Clown.isStationary(this) && !Corridor.isHead(this)
				&& !Freakity.isFreakity(getSlot()) && !Bean.isBean(this) &&
				getFinalScenePhase() < 0 && !Outro.isKeeper(this)
				&& (!Dog.isDog(this) || getSkyTicks() >= 40 &&
				!Breach.active(this)) && !House.stationary(this)
				&& !(getSlot().equals("green_skeleton_baby") && getFreakityTicks() >= 0) &&
				!Darkness.isActor(this) && !Flesh.isFeature(this) &&
				!Heads.isHead(this) && !Red.isFace(this)
				&& !(Stairway.isGuardian(this) && Stairway.scripted(getSkyTicks())) && super.m_6094_();
	}

	/**
	 * This multiplier applies only on the default paths of getVisualScale and m_6972_. For
	 * example, a blue_worm with scale 2 draws at 0.5, while a blood_dog with scale 1 draws at 6.
	 */
	public float getSizeMultiplier() {
		return switch (getSlot()) {
			case "blue_worm", "bluebean" -> 0.25F;
			case "white_giant", "doorkeeper" -> 0.5F;
			case "blood_dog", "dogmonster" -> 6.0F;
			case "purple_creature", "realistic_ender_dragon" -> 6.0F;
			default -> 1.0F;
		};
	}

	/**
	 * The checks run in order, and the first match fixes the render scale. Keepers, arena figures,
	 * cave actors and the other listed roles ignore the synced scale. Both pyramid_head and
	 * green_skeleton_baby change scale by the dimension they are in. The baby scale follows
	 * freakity ticks in the green baby stage.
	 */
	public float getVisualScale() {
		if (Outro.isKeeper(this)) {
			return Escape.KEEPER_SCALE;
		}
		if (Arena.isActor(this)) {
			return Arena.figure(this).scale();
		}
		if (Cave.isActor(this)) {
			return Cave.SCALE;
		}
		if (Watcher.isWatcher(this)) {
			return 1.1F;
		}
		if (Clown.isHead(this)) {
			return 2.2371125F;
		}
		if (Clown.isHall(this) || Clown.isLobby(this)) {
			return 1.6467198F;
		}
		if (Red.isFace(this)) {
			return 4.75F;
		}
		if (getSlot().equals("pyramid_head") && m_9236_().m_46472_().equals(Stage.WHITE_MAZE.dimension())) {
			return 12.413067F;
		}
		if (getSlot().equals("stop_clown")) {
			return 2.04404F;
		}
		if (getSlot().equals("green_skeleton_baby") && m_9236_().m_46472_().equals(Stage.GREEN_BABY.dimension())) {
			return Baby.scale(getFreakityTicks());
		}
		if (getSlot().equals("green_skeleton_baby")) {
			return 0.51204F;
		}
		if (getSlot().equals("humanoide_blanco") && m_9236_().m_46472_().equals(Stage.SKY_CITY.dimension())) {
			return 1.9131042F;
		}
		// This is the default path. For example, a scale of 1.5 on a bluebean gives 1.5 × 0.25 =
		// 0.375.
		return f_19804_.m_135370_(SCALE) * getSizeMultiplier();
	}

	public int getBehavior() {
		return f_19804_.m_135370_(BEHAVIOR);
	}

	public int getDelayTicks() {
		return delayTicks;
	}

	/**
	 * This only raises the delay and never shortens it. For example, a delay of 10 paused for 40
	 * becomes 40, while a delay of 60 paused for 40 stays 60.
	 */
	public void pauseAttack(int ticks) {
		delayTicks = Math.max(delayTicks, ticks);
	}

	public boolean isStopSignal() {
		return f_19804_.m_135370_(STOP_SIGNAL);
	}

	public void setStopSignal(boolean stop) {
		f_19804_.m_135381_(STOP_SIGNAL, stop);
	}

	public int getFinalScenePhase() {
		return f_19804_.m_135370_(FINAL_PHASE);
	}

	/**
	 * The phase is clamped to the range -1 to 2. For example, 5 is stored as 2 and -7 as -1, so -1
	 * remains the off state.
	 */
	public void setFinalScenePhase(int phase) {
		f_19804_.m_135381_(FINAL_PHASE, Math.max(-1, Math.min(2, phase)));
	}

	public int getHorsePhase() {
		return f_19804_.m_135370_(HORSE_PHASE);
	}

	public int getHorseAnimationTicks() {
		return f_19804_.m_135370_(HORSE_ANIMATION_TICKS);
	}

	public boolean getHorseVisible() {
		return f_19804_.m_135370_(HORSE_VISIBLE);
	}

	public String getHorseAnimationName() {
		return f_19804_.m_135370_(HORSE_ANIMATION);
	}

	/**
	 * Negative animation ticks are stored as 0. The phase, visibility and animation name are
	 * written as given.
	 */
	public void setHorseState(int phase, int animationTicks, boolean visible, String animation) {
		f_19804_.m_135381_(HORSE_PHASE, phase);
		f_19804_.m_135381_(HORSE_ANIMATION_TICKS, Math.max(0, animationTicks));
		f_19804_.m_135381_(HORSE_VISIBLE, visible);
		f_19804_.m_135381_(HORSE_ANIMATION, animation);
	}

	/**
	 * Returns the box used to cull rendering, sized so that large models are not culled while
	 * still on screen. For an arena figure with visual scale 1 and giant reach 5, the box grows by
	 * max(2.2, 7) = 7 on each side.
	 */
	@Override
	public AABB m_6921_() {
		if (Arena.isActor(this)) {
			return m_20191_().m_82400_(Math.max(getVisualScale() * 2.2D, getGiantReach() + 2.0F));
		}
		if (Smile.isFace(this)) {
			return new AABB(m_20185_() - 3.0D, m_20186_(), m_20189_() - 2.5D, m_20185_() + 3.0D, m_20186_() + 6.0D, m_20189_() + 2.5D);
		}
		if (Celestial.isActor(this)) {
			return Celestial.bounds(this);
		}
		if (getSlot().equals("purple_creature") && m_9236_().m_46472_().equals(Stage.END_ISLAND.dimension())) {
			return m_20191_().m_82400_(45.0D);
		}
		if (Darkness.isActor(this)) {
			return m_20191_().m_82400_(5.0D);
		}
		// The default box grows by 2.2 times the visual scale. Window faces then shift this box by
		// the model offset.
		AABB box = m_20191_().m_82400_(getVisualScale() * 2.2D);
		return Window.isFace(this) ? box.m_82383_(Window.MODEL_OFFSET) : box;
	}

	/**
	 * The distance passed in is squared. A celestial actor therefore renders out to about 320
	 * blocks (102400), and a pyramid_head in the white maze out to 256 blocks. Every other actor
	 * uses the parent's limit.
	 */
	@Override
	public boolean m_6783_(double distance) {
		if (Celestial.isActor(this)) {
			return distance < 100.0D * 1024.0D;
		}
		return getSlot().equals("pyramid_head") && m_9236_().m_46472_().equals(Stage.WHITE_MAZE.dimension()) ?
				distance < 256.0D * 256.0D : super.m_6783_(distance);
	}

	/**
	 * This reads the synced value, so it works on clients too, and it returns null when no party
	 * was set.
	 */
	public UUID getParty() {
		return f_19804_.m_135370_(PARTY).orElse(null);
	}

	/**
	 * Runs whenever a synced value changes on either side. Recomputing the dimensions here keeps
	 * the hitbox in step with the slot, the scale and the tick counters that some slots depend on.
	 */
	@Override
	public void m_7350_(EntityDataAccessor<?> key) {
		super.m_7350_(key);
		// Forest chase actors and darkness actors get noPhysics once their slot arrives, so they
		// pass through blocks.
		if (key.equals(SLOT) && (Forest.isChaseActor(this) || Darkness.isActor(this))) {
			f_19794_ = true;
		}
		if (key.equals(SCALE) || key.equals(SLOT) ||
				key.equals(SKY_TICKS) && (getSlot().equals("giant_humanoid") || getSlot().equals("criatura_morada")) ||
				key.equals(FREAKITY_TICKS) && getSlot().equals("green_skeleton_baby")) {
			m_6210_();
		}
	}

	/**
	 * Returns the hitbox for each role. Fixed sizes for specific slots win over scaling, and arena
	 * figures scale a standing or lower pose. Otherwise the synced scale is clamped to the range
	 * 0.3 to 2.0 and then multiplied by the size multiplier. For example, a blood_dog with scale 3
	 * gets 2.0 × 6 = 12 times the base size, and scale 0.1 becomes 0.3.
	 */
	@Override
	public EntityDimensions m_6972_(Pose pose) {
		if (Arena.isActor(this)) {
			Arena.Figure figure = Arena.figure(this);
			return EntityDimensions.m_20395_(0.5F * figure.scale(), (figure.pose() == 0 ? 2.24F : 1.25F) * figure.scale());
		}
		if (Bean.isBean(this)) {
			return EntityDimensions.m_20395_(0.76F, 0.35F);
		}
		if (getSlot().equals("chair_figure")) {
			return EntityDimensions.m_20395_(0.875F, 1.3125F);
		}
		if (House.isSuit(this)) {
			return EntityDimensions.m_20395_(0.65F, 1.95F);
		}
		if (getSlot().equals("cono_helado")) {
			return EntityDimensions.m_20395_(0.6F, 1.8F);
		}
		if (getSlot().equals("recortes_carton")) {
			return EntityDimensions.m_20395_(0.6F, 1.65F);
		}
		if (Monster.isActor(this)) {
			return EntityDimensions.m_20395_(0.75F, Monster.fallen(this) ? 0.45F : 1.45F);
		}
		if (getSlot().equals("criatura_aldea")) {
			return EntityDimensions.m_20395_(0.8F, 2.4F);
		}
		if (getSlot().equals("stop_clown")) {
			return EntityDimensions.m_20395_(0.65F, 1.125F);
		}
		if (getSlot().equals("apendices_azules")) {
			return EntityDimensions.m_20395_(0.72F, 2.7F);
		}
		if (getSlot().equals("green_skeleton_baby")) {
			// The baby's hitbox follows its visual scale, capped at 1.5 times the base size.
			return super.m_6972_(pose).m_20388_(Math.min(1.5F, getVisualScale()));
		}
		return super.m_6972_(pose).m_20388_(Math.min(2.0F, Math.max(0.3F, f_19804_.m_135370_(SCALE))) * getSizeMultiplier());
	}

	/**
	 * Runs the server tick after the inherited one. The scene handlers run in order, and any of
	 * them can end the tick by returning true, so moving a call changes which scene wins for an
	 * actor that matches several.
	 */
	@Override
	public void m_8119_() {
		super.m_8119_();
		// Clients run only the inherited tick. An actor without a party has no custom AI at all.
		if (m_9236_().f_46443_ || party == null) {
			return;
		}
		if (Wrong.tick(this)) {
			return;
		}
		if (Watcher.tick(this)) {
			return;
		}
		if (Smile.tick(this)) {
			return;
		}
		if (Cave.tick(this)) {
			return;
		}
		if (Arena.tick(this)) {
			return;
		}
		if (getSlot().equals("chair_figure")) {
			m_21573_().m_26573_();
			return;
		}
		if (Corridor.tick(this)) {
			return;
		}
		if (Red.tick(this)) {
			return;
		}
		if (Bean.tick(this)) {
			return;
		}
		if (Freakity.tick(this)) {
			return;
		}
		if (Hide.tickHorse(this)) {
			return;
		}
		if (Dog.tick(this)) {
			return;
		}
		if (Stop.tick(this)) {
			return;
		}
		if (Cast.tick(this)) {
			return;
		}
		// When the party's current stage is in another dimension, the actor is frozen in place. It
		// stops, loses velocity and has gravity turned off until the party's stage matches again.
		Party found = Journey.get(m_20194_()).parties.get(party);
		if (found != null && !m_9236_().m_46472_().equals(Stage.byId(found.stage).dimension())) {
			// The original no-gravity flag is stored only once. Repeated waiting ticks therefore
			// do not overwrite it with the true value set below.
			if (!getPersistentData().m_128441_("twodoors_waiting_gravity")) {
				getPersistentData().m_128379_("twodoors_waiting_gravity", m_20068_());
			}
			m_21573_().m_26573_();
			m_20334_(0, 0, 0);
			m_20242_(true);
			return;
		}
		// Once the actor is no longer waiting, including when its party is not found, the stored
		// gravity flag is restored and the key is removed.
		if (getPersistentData().m_128441_("twodoors_waiting_gravity")) {
			m_20242_(getPersistentData().m_128471_("twodoors_waiting_gravity"));
			getPersistentData().m_128473_("twodoors_waiting_gravity");
		}
		if (Rescue.tickCutout(this, found)) {
			return;
		}
		if (Rescue.tickCone(this, found)) {
			return;
		}
		// Village actors spend their start delay here, standing still, before Village.tick may
		// run.
		if (Village.isActor(this) && delayTicks > 0) {
			delayTicks--;
			m_21573_().m_26573_();
			return;
		}
		if (Village.tick(this)) {
			return;
		}
		if (House.tick(this)) {
			return;
		}
		if (Carnival.tick(this)) {
			return;
		}
		if (Tennis.tick(this)) {
			return;
		}
		if (Darkness.tick(this)) {
			return;
		}
		if (Flesh.tick(this)) {
			return;
		}
		if (Heads.tick(this)) {
			return;
		}
		if (Clown.tickHall(this)) {
			return;
		}
		if (Window.tick(this)) {
			return;
		}
		if (Stairway.tick(this)) {
			return;
		}
		if (Baby.tick(this)) {
			return;
		}
		if (Dragon.tick(this)) {
			return;
		}
		if (Forest.tick(this)) {
			return;
		}
		// A threat that the scanner holds in place skips the chase. With no party found, it is
		// checked against an empty player list.
		if (Scanner.isThreat(this)) {
			List<ServerPlayer> holdPlayers = found == null ? List.of() : Sessions.members(found);
			if (Scanner.holdThreat(this, found, holdPlayers)) {
				return;
			}
		}
		// A white_giant in any final phase stays put.
		if (getFinalScenePhase() >= 0 && getSlot().equals("white_giant")) {
			m_21573_().m_26573_();
			return;
		}
		// The cooldown keeps counting down even while the delay below holds the actor.
		if (attackCooldown > 0) {
			attackCooldown--;
		}
		// This is the generic start delay. The actor does nothing until it reaches 0.
		if (delayTicks > 0) {
			delayTicks--;
			return;
		}
		// Only a party member within 90 blocks is a target. With none, the actor stops its path
		// instead of keeping the old one.
		ServerPlayer target = Sessions.closestMember(this, party, 90);
		if (target == null) {
			m_21573_().m_26573_();
			return;
		}
		// Behaviors 0 and 4 only turn to face the target. Behavior 2 freezes while watched. Every
		// other value falls through to the chase.
		m_21563_().m_24960_(target, 30, 30);
		switch (getBehavior()) {
			case 0, 4 -> {
				return;
			}
			// The actor counts as watched when the target's view direction and the vector from the
			// target's eyes to the actor's mid-height have a dot product above 0.75. That is
			// within about 41 degrees of the target's gaze, and line of sight is also required.
			case 2 -> {
				// Se queda quieto mientras el objetivo lo mira directamente.
				Vec3 toward = m_20182_().m_82520_(0, m_20206_() * 0.5, 0).m_82546_(target.m_146892_()).m_82541_();
				if (target.m_20252_(1).m_82526_(toward) > .75 && target.m_142582_(this)) {
					m_21573_().m_26573_();
					return;
				}
			}
		}
		// The path is recomputed every 10 ticks rather than every tick.
		if (f_19797_ % 10 == 0) {
			m_21573_().m_5624_(target, chaseSpeed());
		}
		// Every 35 ticks a step sound plays, but only within 12 blocks (144 is 12 squared).
		if (f_19797_ % 35 == 0 && m_20280_(target) < 144) {
			m_9236_().m_5594_(null, m_20183_(), Doors.sound("step"), SoundSource.HOSTILE, .55F, .8F);
		}
		// The reach grows with the actor's width. A width of 0.6 allows hits within (1.4 + 0.6)² =
		// 4 squared distance, which is 2 blocks. A hit also needs line of sight and no cooldown,
		// after which the cooldown is set to 30 ticks and 4 damage is dealt.
		if (attackCooldown == 0 && m_20280_(target) < Math.pow(1.4 + m_20205_(), 2) && m_142582_(target)) {
			attackCooldown = 30;
			m_6674_(InteractionHand.MAIN_HAND);
			m_9236_().m_5594_(null, m_20183_(), Doors.sound("attack"), SoundSource.HOSTILE, 1, 1);
			target.m_6469_(m_269291_().m_269333_(this), 4);
		}
	}

	/**
	 * Behavior 3 moves faster, tunnel_chaser is slower, and the scene multipliers apply last. For
	 * example, a tunnel_chaser with behavior 3 and both multipliers at 1 moves at 1.6 × 0.9 =
	 * 1.44.
	 */
	public double chaseSpeed() {
		return (getBehavior() == 3 ? 1.6D : 1.1D) *
				(getSlot().equals("tunnel_chaser") ? 0.9D : 1.0D)
				* Forest.speedMultiplier(this)
				* Scanner.speedMultiplier(this);
	}

	/**
	 * Dogs replace the normal block step sound with their own footstep.
	 */
	@Override
	protected void m_7355_(BlockPos position, BlockState state) {
		if (Dog.isDog(this)) {
			Dog.footstep(this);
		} else {
			super.m_7355_(position, state);
		}
	}

	/**
	 * Damage that lacks the damage type tag checked here is ignored, so the actor is immune to
	 * most sources.
	 */
	@Override
	public boolean m_6673_(DamageSource source) {
		return !source.m_269533_(DamageTypeTags.f_268738_);
	}

	/**
	 * Only the slot, scale, behavior, ice guard, marks, delay and final phase are written here.
	 * The outro keeper state is left to Outro. The party is written only when one is set.
	 */
	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		tag.m_128359_("Slot", getSlot());
		tag.m_128350_("Scale", f_19804_.m_135370_(SCALE));
		tag.m_128405_("Behavior", getBehavior());
		tag.m_128405_("IceGuard", getIceGuard());
		tag.m_128379_("Marks", hasVillageShotMarks());
		tag.m_128405_("Delay", delayTicks);
		tag.m_128405_("FinalPhase", getFinalScenePhase());
		if (party != null) {
			tag.m_128362_("Party", party);
		}
		Outro.saveKeeper(this, tag);
	}

	/**
	 * Reading goes through the same setters. configure therefore re-syncs the slot, scale and
	 * behavior, and it recomputes dimensions on load.
	 */
	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		// A missing "IceGuard" or "FinalPhase" falls back to -1. This matches the defaults, and
		// setFinalScenePhase clamps the phase again.
		setIceGuard(tag.m_128441_("IceGuard") ? tag.m_128451_("IceGuard") : -1);
		setVillageShotMarks(tag.m_128471_("Marks"));
		// A missing "Party" loads as null, which leaves the reloaded actor with only the inherited
		// tick.
		configure(tag.m_128461_("Slot"), tag.m_128403_("Party") ? tag.m_128342_("Party") : null,
				tag.m_128457_("Scale"), tag.m_128451_("Behavior"), tag.m_128451_("Delay"));
		setFinalScenePhase(tag.m_128441_("FinalPhase") ? tag.m_128451_("FinalPhase") : -1);
		Outro.restoreKeeper(this, tag);
	}
}
