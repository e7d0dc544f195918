// Plain stand-in for Minecraft 1.20.1's Entity: only the members this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Entity {
    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);
        private final boolean destroy, save;
        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }
        /** shouldDestroy() */
        public boolean m_146965_() { return destroy; }
        /** shouldSave() */
        public boolean m_146966_() { return save; }
    }

    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    /**
     * Shared flags are synced as an Integer here; Minecraft syncs them as a Byte.
     */
    private static final EntityDataAccessor<Integer> DATA_FLAGS = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_NO_GRAVITY = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135035_);
    /**
     * Pose is synced as its ordinal Integer, where Minecraft uses a dedicated Pose serializer.
     */
    private static final EntityDataAccessor<Integer> DATA_POSE = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135028_);
    private static final int FLAG_ONFIRE = 0, FLAG_SHIFT = 1, FLAG_SPRINT = 3, FLAG_INVISIBLE = 5, FLAG_GLOWING = 6;

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID f_19820_ = UUID.randomUUID();
    protected final SynchedEntityData f_19804_;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    private Vec3 position = Vec3.f_82478_;
    private BlockPos blockPosition = BlockPos.f_121853_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private float eyeHeight;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private boolean addedToWorld;
    private boolean invulnerable;
    private boolean onGround;
    private float maxUpStep;
    private int remainingFireTicks;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private float moveDist, nextStep = 1.0F;
    /** xo, yo, zo: position at the start of the tick */
    public double f_19790_, f_19791_, f_19792_;
    /** xOld, yOld, zOld */
    public double f_19854_, f_19855_, f_19856_;
    /** yRotO, xRotO */
    public float f_19859_, f_19860_;
    /** horizontalCollision, verticalCollision */
    public boolean f_19862_, f_19863_;
    /** hurtMarked */
    public boolean f_19864_;
    /** noPhysics */
    public boolean f_19794_;
    /** fallDistance */
    public float f_19789_;
    /** hasImpulse */
    public boolean f_19812_;
    /** tickCount */
    public int f_19797_;
    /** invulnerableTime */
    public int f_19802_;
    /** wasTouchingWater */
    protected boolean f_19798_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.m_20680_();
        this.f_19804_ = new SynchedEntityData(this);
        // Only flags, no-gravity and pose are defined; Minecraft's Entity also syncs air supply,
        // custom name and its visibility, silence and frozen ticks.
        f_19804_.m_135372_(DATA_FLAGS, 0);
        f_19804_.m_135372_(DATA_NO_GRAVITY, false);
        f_19804_.m_135372_(DATA_POSE, Pose.STANDING.ordinal());
        m_8097_();
        m_6034_(0, 0, 0);
        eyeHeight = m_6380_(Pose.STANDING, dimensions);
    }

    protected abstract void m_8097_();
    protected abstract void m_7378_(CompoundTag tag);
    protected abstract void m_7380_(CompoundTag tag);

    /** getType() */
    public EntityType<?> m_6095_() { return type; }
    /** getId() */
    public int m_19879_() { return id; }
    /** setId(int) */
    public void m_20234_(int id) { this.id = id; }
    /** getUUID() */
    public UUID m_20148_() { return f_19820_; }
    /** setUUID(UUID) */
    public void m_20084_(UUID uuid) { this.f_19820_ = uuid; }
    /** getStringUUID() */
    public String m_20149_() { return f_19820_.toString(); }
    /** level() */
    public Level m_9236_() { return level; }
    /** setLevel(Level) */
    public void m_284535_(Level level) { this.level = level; }
    /** getServer() */
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
    /** damageSources() */
    public DamageSources m_269291_() { return level.m_269111_(); }
    /** getRandom() */
    public RandomSource m_217043_() { return f_19796_; }
    /** Forge: persistent data saved under "ForgeData". */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }
    /** Forge: whether the entity is in its level. */
    public final boolean isAddedToWorld() { return addedToWorld; }
    /** Forge: called by the level when the entity is added. */
    public void onAddedToWorld() { addedToWorld = true; }
    /** Forge: called by the level when the entity leaves it. */
    public void onRemovedFromWorld() { addedToWorld = false; }

    // ---- position and rotation ----
    /** position() */
    public final Vec3 m_20182_() { return position; }
    /** getX(), getY(), getZ() */
    public final double m_20185_() { return position.f_82479_; }
    public final double m_20186_() { return position.f_82480_; }
    public final double m_20189_() { return position.f_82481_; }
    /** getEyeY() */
    public final double m_20188_() { return position.f_82480_ + eyeHeight; }
    /** blockPosition() */
    public BlockPos m_20183_() { return blockPosition; }
    /** getOnPos(): the block under the feet */
    public BlockPos m_20097_() { return BlockPos.m_274561_(position.f_82479_, position.f_82480_ - 0.2, position.f_82481_); }
    /** setPosRaw(x, y, z) */
    public final void m_20343_(double x, double y, double z) {
        // Only position and block position change here; Minecraft also updates the chunk position
        // and reports the move to the level's entity callback.
        if (position.f_82479_ != x || position.f_82480_ != y || position.f_82481_ != z) {
            position = new Vec3(x, y, z);
            blockPosition = BlockPos.m_274561_(x, y, z);
        }
    }
    /** setPos(x, y, z): moves the entity and its box */
    public void m_6034_(double x, double y, double z) {
        m_20343_(x, y, z);
        bb = dimensions.m_20393_(position);
    }
    /** setPos(Vec3) */
    public final void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    /** setOldPosAndRot() */
    public void m_146867_() {
        f_19854_ = f_19790_ = position.f_82479_;
        f_19855_ = f_19791_ = position.f_82480_;
        f_19856_ = f_19792_ = position.f_82481_;
        f_19859_ = yRot;
        f_19860_ = xRot;
    }
    /** moveTo(x, y, z, yaw, pitch): place without interpolation */
    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        m_146922_(yaw);
        m_146926_(pitch);
        m_6034_(x, y, z);
        m_146867_();
    }
    /** moveTo(Vec3) */
    public void m_20219_(Vec3 pos) { m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yRot, xRot); }
    /** absMoveTo(x, y, z, yaw, pitch) */
    public void m_19890_(double x, double y, double z, float yaw, float pitch) {
        m_146922_(yaw % 360.0F);
        m_146926_(Mth.m_14036_(pitch, -90.0F, 90.0F) % 360.0F);
        // X and z are not clamped to plus or minus 3.0E7 here, unlike Minecraft's absMoveTo.
        m_6034_(x, y, z);
        m_146867_();
    }
    /** teleportTo(x, y, z) in the same level */
    public void m_6021_(double x, double y, double z) {
        m_7678_(x, y, z, yRot, xRot);
        // Passengers go straight to the top of the box and their own riders stay put; Minecraft
        // places each rider at its riding offset, recursively.
        for (Entity passenger : passengers) passenger.m_6034_(x, y + dimensions.f_20378_, z);
    }
    /** getYRot() / setYRot(float) */
    public float m_146908_() { return yRot; }
    public void m_146922_(float yaw) { if (Float.isFinite(yaw)) yRot = yaw; }
    /** getXRot() / setXRot(float) */
    public float m_146909_() { return xRot; }
    public void m_146926_(float pitch) { if (Float.isFinite(pitch)) xRot = pitch; }
    /** getYHeadRot() / setYHeadRot(float) / setYBodyRot(float) */
    public float m_6080_() { return 0.0F; }
    public void m_5616_(float yaw) {}
    public void m_5618_(float yaw) {}
    /** getViewYRot(float) */
    public float m_5675_(float partial) { return partial == 1.0F ? yRot : Mth.m_14179_(partial, f_19859_, yRot); }
    /** getViewXRot(float) */
    public float m_5686_(float partial) { return partial == 1.0F ? xRot : Mth.m_14179_(partial, f_19860_, xRot); }
    /** getDirection(): horizontal facing from the yaw */
    public Direction m_6350_() { return Direction.m_122364_(yRot); }
    /** calculateViewVector(pitch, yaw) */
    protected final Vec3 m_20171_(float pitch, float yaw) {
        float p = pitch * ((float) Math.PI / 180F), y = -yaw * ((float) Math.PI / 180F);
        float cy = (float) Math.cos(y), sy = (float) Math.sin(y), cp = (float) Math.cos(p), sp = (float) Math.sin(p);
        return new Vec3(sy * cp, -sp, cy * cp);
    }
    /** getViewVector(float) */
    public Vec3 m_20252_(float partial) { return m_20171_(m_5686_(partial), m_5675_(partial)); }
    /** getLookAngle() */
    public Vec3 m_20154_() { return m_20252_(1.0F); }
    /** getEyeHeight() */
    public final float m_20192_() { return eyeHeight; }
    /** getEyePosition() */
    public final Vec3 m_146892_() { return new Vec3(position.f_82479_, m_20188_(), position.f_82481_); }
    /** getEyePosition(float) */
    public final Vec3 m_20299_(float partial) {
        return new Vec3(Mth.m_14139_(partial, f_19854_, position.f_82479_), Mth.m_14139_(partial, f_19855_, position.f_82480_) + eyeHeight, Mth.m_14139_(partial, f_19856_, position.f_82481_));
    }
    /** getPosition(float): interpolated position */
    public final Vec3 m_20318_(float partial) {
        return new Vec3(Mth.m_14139_(partial, f_19790_, position.f_82479_), Mth.m_14139_(partial, f_19791_, position.f_82480_), Mth.m_14139_(partial, f_19792_, position.f_82481_));
    }
    /** getLightProbePosition(float) */
    public Vec3 m_7371_(float partial) { return m_20299_(partial); }
    /** pick(distance, partial, fluids): block ray from the eyes along the view */
    public HitResult m_19907_(double distance, float partial, boolean fluids) {
        Vec3 from = m_20299_(partial), to = from.m_82549_(m_20252_(partial).m_82490_(distance));
        return level.m_45547_(new ClipContext(from, to, ClipContext.Block.OUTLINE, fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    // ---- movement ----
    /** getDeltaMovement() / setDeltaMovement */
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { deltaMovement = motion; }
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
    /** addDeltaMovement(Vec3) */
    public void m_246865_(Vec3 add) { m_20256_(deltaMovement.m_82549_(add)); }
    /** push(x, y, z) */
    public void m_5997_(double x, double y, double z) {
        m_20256_(deltaMovement.m_82520_(x, y, z));
        f_19812_ = true;
    }
    /** push(Entity): pushes both apart when they overlap */
    public void m_7334_(Entity other) {
        if (m_20365_(other) || other.f_19794_ || f_19794_) return;
        double dx = other.m_20185_() - m_20185_(), dz = other.m_20189_() - m_20189_();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max < 0.01) return;
        double d = Math.sqrt(max);
        dx /= d; dz /= d;
        double f = Math.min(1.0, 1.0 / d) * 0.05;
        dx *= f; dz *= f;
        if (!m_20160_()) m_5997_(-dx, 0, -dz);
        if (!other.m_20160_()) other.m_5997_(dx, 0, dz);
    }
    /** isOnGround() / setOnGround(boolean) */
    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean ground) { onGround = ground; }
    /** maxUpStep() / setMaxUpStep(float) */
    public float m_274421_() { return maxUpStep; }
    public void m_274367_(float step) { maxUpStep = step; }
    /** Forge getStepHeight() */
    public float getStepHeight() { return m_274421_(); }

    /** move(MoverType, Vec3): moves with collisions against block shapes */
    public void m_6478_(MoverType type, Vec3 movement) {
        if (f_19794_) {
            m_6034_(m_20185_() + movement.f_82479_, m_20186_() + movement.f_82480_, m_20189_() + movement.f_82481_);
            return;
        }
        // Collides only with block shapes; Minecraft's move also checks entity collision shapes
        // and the world border, and applies block speed factors.
        Vec3 moved = collide(movement);
        if (moved.m_82556_() > 1.0E-7) m_6034_(m_20185_() + moved.f_82479_, m_20186_() + moved.f_82480_, m_20189_() + moved.f_82481_);
        boolean xHit = Math.abs(movement.f_82479_ - moved.f_82479_) > 1.0E-5, zHit = Math.abs(movement.f_82481_ - moved.f_82481_) > 1.0E-5;
        f_19862_ = xHit || zHit;
        f_19863_ = movement.f_82480_ != moved.f_82480_;
        onGround = f_19863_ && movement.f_82480_ < 0;
        BlockPos below = m_20097_();
        BlockState state = level.m_8055_(below);
        m_7840_(moved.f_82480_, onGround, state, below);
        if (f_19862_ || f_19863_) m_20334_(xHit ? 0 : deltaMovement.f_82479_, f_19863_ ? 0 : deltaMovement.f_82480_, zHit ? 0 : deltaMovement.f_82481_);
        if (onGround && type != MoverType.PISTON) {
            moveDist += (float) Math.sqrt(moved.f_82479_ * moved.f_82479_ + moved.f_82481_ * moved.f_82481_) * 0.6F;
            if (moveDist > nextStep && !state.m_60795_()) {
                nextStep = moveDist + 1.0F;
                m_7355_(below, state);
            }
        }
        checkInsideBlocks();
    }

    /** checkInsideBlocks(): entityInside for every block the box overlaps */
    protected void checkInsideBlocks() {
        AABB box = m_20191_().m_82406_(1.0E-7);
        for (BlockPos pos : BlockPos.m_121940_(BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_), BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_)))
            if (!m_213877_()) level.m_8055_(pos).m_60682_(level, pos, this);
    }

    private Vec3 collide(Vec3 movement) {
        AABB box = m_20191_();
        List<AABB> boxes = blockBoxes(box.m_82369_(movement));
        Vec3 moved = collideBoxes(movement, box, boxes);
        boolean falling = onGround || (movement.f_82480_ != moved.f_82480_ && movement.f_82480_ < 0);
        // Only one step-up path is tried; Minecraft also tries rising first and then moving
        // horizontally, and keeps whichever goes farther.
        if (maxUpStep > 0 && falling && (movement.f_82479_ != moved.f_82479_ || movement.f_82481_ != moved.f_82481_)) {
            Vec3 up = new Vec3(movement.f_82479_, maxUpStep, movement.f_82481_);
            List<AABB> stepBoxes = blockBoxes(box.m_82369_(up));
            Vec3 stepped = collideBoxes(up, box, stepBoxes);
            Vec3 down = collideBoxes(new Vec3(0, -stepped.f_82480_ + movement.f_82480_, 0), box.m_82383_(stepped), stepBoxes);
            stepped = stepped.m_82549_(down);
            if (stepped.f_82479_ * stepped.f_82479_ + stepped.f_82481_ * stepped.f_82481_ > moved.f_82479_ * moved.f_82479_ + moved.f_82481_ * moved.f_82481_) return stepped;
        }
        return moved;
    }

    private List<AABB> blockBoxes(AABB area) {
        List<AABB> out = new ArrayList<>();
        for (VoxelShape shape : level.m_186434_(this, area)) out.addAll(shape.m_83299_());
        return out;
    }

    private static Vec3 collideBoxes(Vec3 movement, AABB box, List<AABB> boxes) {
        double y = movement.f_82480_, x = movement.f_82479_, z = movement.f_82481_;
        if (y != 0) { y = clip(1, box, boxes, y); box = box.m_82386_(0, y, 0); }
        boolean zFirst = Math.abs(x) < Math.abs(z);
        if (zFirst && z != 0) { z = clip(2, box, boxes, z); box = box.m_82386_(0, 0, z); }
        if (x != 0) { x = clip(0, box, boxes, x); box = box.m_82386_(x, 0, 0); }
        if (!zFirst && z != 0) z = clip(2, box, boxes, z);
        return new Vec3(x, y, z);
    }

    /** Shortens a move along one axis (0 x, 1 y, 2 z) so the box stops at the first block box. */
    private static double clip(int axis, AABB box, List<AABB> boxes, double d) {
        double eps = 1.0E-7;
        for (AABB b : boxes) {
            boolean overlap = switch (axis) {
                case 0 -> b.f_82292_ > box.f_82289_ + eps && b.f_82289_ < box.f_82292_ - eps && b.f_82293_ > box.f_82290_ + eps && b.f_82290_ < box.f_82293_ - eps;
                case 1 -> b.f_82291_ > box.f_82288_ + eps && b.f_82288_ < box.f_82291_ - eps && b.f_82293_ > box.f_82290_ + eps && b.f_82290_ < box.f_82293_ - eps;
                default -> b.f_82291_ > box.f_82288_ + eps && b.f_82288_ < box.f_82291_ - eps && b.f_82292_ > box.f_82289_ + eps && b.f_82289_ < box.f_82292_ - eps;
            };
            if (!overlap) continue;
            double lo = axis == 0 ? box.f_82288_ : axis == 1 ? box.f_82289_ : box.f_82290_;
            double hi = axis == 0 ? box.f_82291_ : axis == 1 ? box.f_82292_ : box.f_82293_;
            double blo = axis == 0 ? b.f_82288_ : axis == 1 ? b.f_82289_ : b.f_82290_;
            double bhi = axis == 0 ? b.f_82291_ : axis == 1 ? b.f_82292_ : b.f_82293_;
            if (d > 0 && blo >= hi - eps) d = Math.min(d, blo - hi);
            else if (d < 0 && bhi <= lo + eps) d = Math.max(d, bhi - lo);
        }
        return Math.abs(d) < eps ? 0 : d;
    }

    /** checkFallDamage(dy, onGround, state, pos) */
    protected void m_7840_(double dy, boolean ground, BlockState state, BlockPos pos) {
        if (ground) {
            // Calls causeFallDamage directly, skipping the landed block's fallOn, so blocks that
            // change fall damage in Minecraft have no effect here.
            if (f_19789_ > 0.0F) m_142535_(f_19789_, 1.0F, m_269291_().m_268989_());
            f_19789_ = 0.0F;
        } else if (dy < 0.0) {
            f_19789_ -= (float) dy;
        }
    }
    /** causeFallDamage(distance, multiplier, source) */
    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }
    /** resetFallDistance() */
    public void m_183634_() { f_19789_ = 0.0F; }
    /** playStepSound(BlockPos, BlockState): no audio in the stand-in */
    protected void m_7355_(BlockPos pos, BlockState state) {}
    /** isNoGravity() / setNoGravity(boolean) */
    public boolean m_20068_() { return f_19804_.m_135370_(DATA_NO_GRAVITY); }
    public void m_20242_(boolean noGravity) { f_19804_.m_135381_(DATA_NO_GRAVITY, noGravity); }
    /** applyGravity as the simple entities do it */
    protected void applyGravity() { if (!m_20068_()) m_20256_(deltaMovement.m_82520_(0, -0.04, 0)); }

    // ---- dimensions ----
    /** getBoundingBox() / setBoundingBox(AABB) */
    public final AABB m_20191_() { return bb; }
    public final void m_20011_(AABB box) { bb = box; }
    /** getBoundingBoxForCulling() */
    public AABB m_6921_() { return m_20191_(); }
    /** getDimensions(Pose) */
    public EntityDimensions m_6972_(Pose pose) { return type.m_20680_(); }
    /** refreshDimensions() */
    public void m_6210_() {
        dimensions = m_6972_(m_20089_());
        eyeHeight = m_6380_(m_20089_(), dimensions);
        bb = dimensions.m_20393_(position);
    }
    /** getStandingEyeHeight(Pose, EntityDimensions) */
    protected float m_6380_(Pose pose, EntityDimensions dims) { return dims.f_20378_ * 0.85F; }
    /** getBbWidth() / getBbHeight() */
    public final float m_20205_() { return dimensions.f_20377_; }
    public final float m_20206_() { return dimensions.f_20378_; }
    /** getPose() / setPose(Pose) */
    public Pose m_20089_() { return Pose.values()[f_19804_.m_135370_(DATA_POSE)]; }
    public void m_20124_(Pose pose) { f_19804_.m_135381_(DATA_POSE, pose.ordinal()); }
    /** onSyncedDataUpdated(key) */
    public void m_7350_(EntityDataAccessor<?> key) { if (DATA_POSE.equals(key)) m_6210_(); }
    /** getEntityData() */
    public SynchedEntityData m_20088_() { return f_19804_; }
    /** shouldRender(camX, camY, camZ) */
    public boolean m_6000_(double x, double y, double z) {
        double dx = m_20185_() - x, dy = m_20186_() - y, dz = m_20189_() - z;
        return m_6783_(dx * dx + dy * dy + dz * dz);
    }
    /** shouldRenderAtSqrDistance(double) */
    public boolean m_6783_(double distance) {
        double size = m_20191_().m_82309_();
        if (Double.isNaN(size)) size = 1.0;
        // Omits Minecraft's view-scale multiplier on the 64-times size.
        size *= 64.0;
        return distance < size * size;
    }

    // ---- flags ----
    private boolean flag(int bit) { return (f_19804_.m_135370_(DATA_FLAGS) & 1 << bit) != 0; }
    private void flag(int bit, boolean on) {
        int v = f_19804_.m_135370_(DATA_FLAGS);
        f_19804_.m_135381_(DATA_FLAGS, on ? v | 1 << bit : v & ~(1 << bit));
    }
    /** isInvisible() / setInvisible(boolean) */
    public boolean m_20145_() { return flag(FLAG_INVISIBLE); }
    public void m_6842_(boolean invisible) { flag(FLAG_INVISIBLE, invisible); }
    /** isSprinting() / setSprinting(boolean) */
    public boolean m_20142_() { return flag(FLAG_SPRINT); }
    public void m_6858_(boolean sprinting) { flag(FLAG_SPRINT, sprinting); }
    /** isShiftKeyDown() / setShiftKeyDown(boolean) */
    public boolean m_6144_() { return flag(FLAG_SHIFT); }
    public void m_20260_(boolean shift) { flag(FLAG_SHIFT, shift); }
    /** isCrouching() */
    public boolean m_6047_() { return m_20089_() == Pose.CROUCHING; }
    /** isCurrentlyGlowing() / setGlowingTag(boolean) */
    public boolean m_142038_() { return flag(FLAG_GLOWING); }
    public void m_146915_(boolean glowing) { flag(FLAG_GLOWING, glowing); }
    /** isOnFire() */
    public boolean m_6060_() { return remainingFireTicks > 0 && !m_5825_(); }
    /** setSecondsOnFire(int) */
    public void m_20254_(int seconds) { remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); flag(FLAG_ONFIRE, true); }
    /** clearFire() */
    public void m_20095_() { remainingFireTicks = 0; flag(FLAG_ONFIRE, false); }
    /** fireImmune() */
    public boolean m_5825_() { return type.m_20672_(); }
    /** isInvulnerable() / setInvulnerable(boolean) */
    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    /** isInvulnerableTo(DamageSource) */
    public boolean m_6673_(DamageSource source) {
        // Minecraft also lets creative-player sources through invulnerability and makes
        // fire-immune types immune to fire damage; neither case exists here.
        return m_213877_() || invulnerable && !source.m_269533_(DamageTypeTags.f_268738_);
    }
    /** isPickable() / isPushable() / isPushedByFluid() / canBeCollidedWith() */
    public boolean m_6087_() { return false; }
    public boolean m_6094_() { return false; }
    public boolean m_6063_() { return true; }
    public boolean m_5829_() { return false; }
    /** isAttackable() */
    public boolean m_6097_() { return true; }
    /** isSpectator() */
    public boolean m_5833_() { return false; }
    /** isAlive() */
    public boolean m_6084_() { return !m_213877_(); }
    /** isSilent() */
    public boolean m_20067_() { return false; }
    /** hasPermissions(int) */
    public boolean m_20310_(int level) { return m_8088_() >= level; }
    /** getPermissionLevel() */
    protected int m_8088_() { return 0; }

    // ---- life ----
    /** isRemoved() */
    public final boolean m_213877_() { return removalReason != null; }
    /** getRemovalReason() */
    public RemovalReason m_146911_() { return removalReason; }
    /** remove(RemovalReason) */
    public void m_142687_(RemovalReason reason) { m_146912_(reason); }
    /** setRemoved(RemovalReason) */
    protected final void m_146912_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        // Passengers are ejected only for destroying reasons and the vehicle is always left;
        // Minecraft does the reverse, leaving the vehicle only when the stored reason destroys and
        // always dropping passengers, then notifies the level callback.
        if (reason.m_146965_()) m_20153_();
        m_8127_();
    }
    /** unsetRemoved() */
    protected void m_146904_() { removalReason = null; }
    /** discard() */
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    /** kill() */
    public void m_6074_() { m_142687_(RemovalReason.KILLED); }
    /** hurt(DamageSource, float): plain entities take no damage */
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    /** interact(Player, InteractionHand) */
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    /** skipAttackInteraction(Entity) */
    public boolean m_7313_(Entity attacker) { return false; }
    /** getAddEntityPacket() */
    public Packet<ClientGamePacketListener> m_5654_() { return null; }

    /** tick() */
    public void m_8119_() { m_6075_(); }
    /** baseTick() */
    public void m_6075_() {
        m_146867_();
        boolean burns = !level.f_46443_ && !m_5825_(), lava = burns && inLava();
        if (lava) {
            m_20254_(15);
            m_6469_(m_269291_().source("lava"), 4.0F);
        }
        // Fire-immune types lose one fire tick per tick here and water never clears fire;
        // Minecraft drains them four at a time and puts fire out in water, rain or bubble columns,
        // and lava also halves the fall distance there.
        if (remainingFireTicks > 0) {
            if (burns && !lava && remainingFireTicks % 20 == 0) m_6469_(m_269291_().source("on_fire"), 1.0F);
            if (--remainingFireTicks == 0) flag(FLAG_ONFIRE, false);
        }
        if (f_19802_ > 0) --f_19802_;
        if (m_20186_() < level.m_141937_() - 64) m_6088_();
        f_19797_++;
    }
    /** isInLava(): the box overlaps a lava block */
    private boolean inLava() {
        AABB box = m_20191_().m_82406_(0.001);
        for (BlockPos pos : BlockPos.m_121940_(BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_), BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_)))
            if (level.m_6425_(pos) == FluidState.LAVA) return true;
        return false;
    }
    /** onBelowWorld() */
    protected void m_6088_() { m_146870_(); }

    // ---- distances ----
    /** distanceTo(Entity) */
    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }
    /** distanceToSqr(Entity) */
    public double m_20280_(Entity other) { return m_20238_(other.m_20182_()); }
    /** distanceToSqr(Vec3) */
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }
    /** distanceToSqr(x, y, z) */
    public double m_20275_(double x, double y, double z) {
        double dx = m_20185_() - x, dy = m_20186_() - y, dz = m_20189_() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- passengers ----
    /** getVehicle() / isPassenger() / isVehicle() */
    public Entity m_20202_() { return vehicle; }
    public boolean m_20159_() { return vehicle != null; }
    public boolean m_20160_() { return !passengers.isEmpty(); }
    /** getPassengers() */
    public List<Entity> m_20197_() { return List.copyOf(passengers); }
    /** isPassengerOfSameVehicle(Entity) */
    public boolean m_20365_(Entity other) { return vehicle != null && vehicle == other.vehicle; }
    /** startRiding(Entity) */
    public boolean m_20329_(Entity mount) {
        // Skips Minecraft's checks that the mount is not already riding this entity and will
        // accept it as a passenger.
        if (mount == this || vehicle == mount) return false;
        m_8127_();
        vehicle = mount;
        mount.passengers.add(this);
        return true;
    }
    /** stopRiding() */
    public void m_8127_() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }
    /** ejectPassengers() */
    public void m_20153_() { for (Entity p : List.copyOf(passengers)) p.m_8127_(); }

    // ---- dimension change ----
    /** changeDimension(ServerLevel): re-created in the destination level, this one removed */
    public Entity m_5489_(ServerLevel destination) { return changeDimension(destination, m_20182_()); }
    /** Plain helper: changes level and places the copy at pos. */
    public Entity changeDimension(ServerLevel destination, Vec3 pos) {
        // A removed entity is moved in place and returned here, where Minecraft returns null;
        // m_5489_ keeps the current coordinates instead of finding a portal or spawn entry point.
        if (m_213877_() || destination == level) {
            m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            return this;
        }
        m_8127_();
        m_20153_();
        Entity copy = type.m_20615_(destination);
        if (copy == null) return null;
        copy.m_20361_(this);
        copy.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yRot, xRot);
        copy.m_20256_(deltaMovement);
        m_142687_(RemovalReason.CHANGED_DIMENSION);
        destination.m_7967_(copy);
        return copy;
    }
    /** restoreFrom(Entity): copies the saved state of another entity */
    public void m_20361_(Entity other) {
        CompoundTag tag = other.m_20240_(new CompoundTag());
        tag.m_128473_("Dimension");
        m_20258_(tag);
    }

    // ---- saving ----
    /** getEncodeId(): the registry id, or null when the type is not saved */
    protected final String m_20078_() {
        ResourceLocation key = EntityType.m_20613_(type);
        return type.m_20584_() && key != null ? key.toString() : null;
    }
    /** save(CompoundTag): saves with "id" unless removed or a passenger */
    public boolean m_20223_(CompoundTag tag) {
        if (removalReason != null && !removalReason.m_146966_()) return false;
        if (m_20159_()) return false;
        return m_20086_(tag);
    }
    /** saveAsPassenger(CompoundTag) */
    public boolean m_20086_(CompoundTag tag) {
        String id = m_20078_();
        if (id == null) return false;
        tag.m_128359_("id", id);
        m_20240_(tag);
        return true;
    }
    /** saveWithoutId(CompoundTag) */
    public CompoundTag m_20240_(CompoundTag tag) {
        // Writes fewer keys than Minecraft, which also saves Air, PortalCooldown, CustomName,
        // Silent, Tags, TicksFrozen and HasVisualFire.
        tag.m_128365_("Pos", doubles(m_20185_(), m_20186_(), m_20189_()));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.m_128566_(yRot));
        rotation.add(FloatTag.m_128566_(xRot));
        tag.m_128365_("Rotation", rotation);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128376_("Fire", (short) remainingFireTicks);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", f_19820_);
        if (m_20068_()) tag.m_128379_("NoGravity", true);
        if (m_20145_()) tag.m_128379_("Invisible", true);
        if (m_142038_()) tag.m_128379_("Glowing", true);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        if (!passengers.isEmpty()) {
            ListTag list = new ListTag();
            for (Entity p : passengers) {
                CompoundTag c = new CompoundTag();
                if (p.m_20086_(c)) list.add(c);
            }
            if (!list.isEmpty()) tag.m_128365_("Passengers", list);
        }
        return tag;
    }
    /** load(CompoundTag) */
    public void m_20258_(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", 6), motion = tag.m_128437_("Motion", 6), rotation = tag.m_128437_("Rotation", 5);
        if (motion.size() == 3) {
            double mx = motion.m_128772_(0), my = motion.m_128772_(1), mz = motion.m_128772_(2);
            m_20334_(Math.abs(mx) > 10 ? 0 : mx, Math.abs(my) > 10 ? 0 : my, Math.abs(mz) > 10 ? 0 : mz);
        }
        // Short or missing lists keep current values and nothing throws; Minecraft reads the lists
        // regardless, so missing ones give zeros, and throws on a non-finite position or rotation.
        if (pos.size() == 3) {
            m_20343_(pos.m_128772_(0), Mth.m_14008_(pos.m_128772_(1), -2.0E7, 2.0E7), pos.m_128772_(2));
        }
        if (rotation.size() == 2) {
            m_146922_(rotation.m_128775_(0));
            m_146926_(rotation.m_128775_(1));
        }
        m_146867_();
        m_5616_(yRot);
        m_5618_(yRot);
        f_19789_ = tag.m_128457_("FallDistance");
        remainingFireTicks = tag.m_128448_("Fire");
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) f_19820_ = tag.m_128342_("UUID");
        m_20242_(tag.m_128471_("NoGravity"));
        m_6842_(tag.m_128471_("Invisible"));
        m_146915_(tag.m_128471_("Glowing"));
        if (tag.m_128425_("ForgeData", 10)) persistentData = tag.m_128469_("ForgeData").m_6426_();
        bb = dimensions.m_20393_(position);
        m_7378_(tag);
        m_6034_(m_20185_(), m_20186_(), m_20189_());
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(DoubleTag.m_128500_(v));
        return list;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%s['%s'/%d, l='%s', x=%.2f, y=%.2f, z=%.2f]", getClass().getSimpleName(), type, id,
                level == null ? "~NULL~" : level.m_46472_().m_135782_(), m_20185_(), m_20186_(), m_20189_());
    }
}
