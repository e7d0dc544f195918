// Plain stand-in for Minecraft 1.20.1's LivingEntity: only the members this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Keeps attributes, health, effects and equipment in plain maps and arrays, and runs a reduced
 * damage, death and movement path. That path posts Forge's hurt, death, drops and fall events but
 * skips armour, absorption, loot tables and experience.
 */
public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH = SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135029_);

    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final ItemStack[] handItems = { ItemStack.f_41583_, ItemStack.f_41583_ };
    private final ItemStack[] armorItems = { ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_ };
    private float lastHurt;
    /** Drops gathered while dying, handed to LivingDropsEvent. */
    protected Collection<ItemEntity> capturedDrops;
    /** yBodyRot, yBodyRotO, yHeadRot, yHeadRotO */
    public float f_20883_, f_20884_, f_20885_, f_20886_;
    /** swinging, swingingArm, swingTime */
    public boolean f_20911_;
    public InteractionHand f_20912_;
    public int f_20913_;
    /** oAttackAnim, attackAnim */
    public float f_20920_, f_20921_;
    /** hurtTime, hurtDuration, deathTime */
    public int f_20916_, f_20917_, f_20919_;
    /** dead */
    protected boolean f_20890_;
    /** walkAnimation */
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    /** xxa, yya, zza: movement input */
    public float f_20900_, f_20901_, f_20902_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.m_22297_(type);
        for (Attribute attribute : supplier.attributes()) attributes.put(attribute, new AttributeInstance(attribute, supplier.m_22245_(attribute)));
        m_21153_(m_21233_());
        f_20885_ = f_20883_ = m_146908_();
        m_274367_(0.6F);
    }

    @Override
    protected void m_8097_() { f_19804_.m_135372_(DATA_HEALTH, 1.0F); }

    /** createLivingAttributes() */
    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_).m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }

    // ---- attributes and health ----
    /** getAttribute(Attribute) */
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }
    /** getAttributeValue(Attribute): the attribute's default when this entity lacks it */
    public double m_21133_(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance == null ? attribute.m_22082_() : instance.m_22135_();
    }
    /** getAttributeBaseValue(Attribute) */
    public double m_21172_(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance == null ? attribute.m_22082_() : instance.m_22115_();
    }
    /** getHealth() / setHealth(float) / getMaxHealth() */
    public float m_21223_() { return f_19804_.m_135370_(DATA_HEALTH); }
    public void m_21153_(float health) { f_19804_.m_135381_(DATA_HEALTH, Mth.m_14036_(health, 0.0F, m_21233_())); }
    public final float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    /** heal(float) */
    public void m_5634_(float amount) { if (m_21223_() > 0.0F) m_21153_(m_21223_() + amount); }
    /** isDeadOrDying() */
    public boolean m_21224_() { return m_21223_() <= 0.0F; }
    @Override
    public boolean m_6084_() { return !m_213877_() && m_21223_() > 0.0F; }
    @Override
    public boolean m_6087_() { return !m_213877_(); }
    @Override
    public boolean m_6094_() { return m_6084_() && !m_5833_(); }

    // ---- effects ----
    /** hasEffect(MobEffect) */
    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }
    /** getEffect(MobEffect) */
    public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }
    /** addEffect(MobEffectInstance) */
    public boolean m_7292_(MobEffectInstance instance) { effects.put(instance.m_19544_(), instance); return true; }
    /** removeEffect(MobEffect) */
    public boolean m_21195_(MobEffect effect) { return effects.remove(effect) != null; }
    /** getActiveEffectsMap() */
    public Map<MobEffect, MobEffectInstance> m_21221_() { return effects; }

    // ---- equipment ----
    /** getItemBySlot(EquipmentSlot) */
    public ItemStack m_6844_(EquipmentSlot slot) {
        return slot.m_20743_() == EquipmentSlot.Type.HAND ? handItems[slot.m_20749_()] : armorItems[slot.m_20749_()];
    }
    /** setItemSlot(EquipmentSlot, ItemStack) */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot.m_20743_() == EquipmentSlot.Type.HAND) handItems[slot.m_20749_()] = stack;
        else armorItems[slot.m_20749_()] = stack;
    }
    /** getArmorSlots() */
    public Iterable<ItemStack> m_6168_() { return List.of(m_6844_(EquipmentSlot.FEET), m_6844_(EquipmentSlot.LEGS), m_6844_(EquipmentSlot.CHEST), m_6844_(EquipmentSlot.HEAD)); }
    /** getItemInHand(InteractionHand) / setItemInHand */
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    /** getMainHandItem() / getOffhandItem() */
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    /** isHolding(Item) */
    public boolean m_21055_(Item item) { return m_21205_().m_150930_(item) || m_21206_().m_150930_(item); }
    /** getMainArm() */
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }
    /** broadcastBreakEvent(EquipmentSlot / InteractionHand): the break animation, nothing to do here */
    public void m_21166_(EquipmentSlot slot) {}
    public void m_21190_(InteractionHand hand) { m_21166_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }

    // ---- swinging ----
    /** swing(InteractionHand) */
    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); }
    /** swing(InteractionHand, boolean) */
    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        if (!f_20911_ || f_20913_ >= 3 || f_20913_ < 0) {
            f_20913_ = -1;
            f_20911_ = true;
            f_20912_ = hand;
        }
    }
    /** updateSwingTime() */
    protected void m_21203_() {
        if (f_20911_) {
            if (++f_20913_ >= 6) { f_20913_ = 0; f_20911_ = false; }
        } else f_20913_ = 0;
        f_20921_ = f_20913_ / 6.0F;
    }
    /** getAttackAnim(float) */
    public float m_21324_(float partial) {
        float d = f_20921_ - f_20920_;
        if (d < 0.0F) d++;
        return f_20920_ + d * partial;
    }

    // ---- rotation ----
    @Override
    public float m_6080_() { return f_20885_; }
    @Override
    public void m_5616_(float yaw) { f_20885_ = yaw; }
    @Override
    public void m_5618_(float yaw) { f_20883_ = yaw; }

    // ---- sight ----
    /** hasLineOfSight(Entity): no block collider between the eyes */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = new Vec3(m_20185_(), m_20188_(), m_20189_()), to = new Vec3(other.m_20185_(), other.m_20188_(), other.m_20189_());
        if (to.m_82554_(from) > 128.0) return false;
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    // ---- damage and death ----
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // No LivingAttackEvent, shield blocking or attacker bookkeeping happens here, and
        // knockback is skipped when the attacker is almost straight above instead of getting a
        // random direction.
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()) return false;
        boolean fresh = true;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            m_6475_(source, amount - lastHurt);
            lastHurt = amount;
            fresh = false;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
            f_20917_ = 10;
            f_20916_ = f_20917_;
        }
        if (fresh && source.m_7639_() != null) {
            Entity attacker = source.m_7639_();
            double dx = attacker.m_20185_() - m_20185_(), dz = attacker.m_20189_() - m_20189_();
            if (dx * dx + dz * dz > 1.0E-4) m_147240_(0.4, dx, dz);
        }
        if (m_21224_()) m_6667_(source);
        return true;
    }
    /** actuallyHurt(DamageSource, float): LivingHurtEvent, then health goes down */
    protected void m_6475_(DamageSource source, float amount) {
        if (m_6673_(source)) return;
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        amount = event.getAmount();
        if (amount <= 0) return;
        // Health drops by the event's amount directly, with no armour, enchantment or absorption
        // reduction and no LivingDamageEvent.
        m_21153_(m_21223_() - amount);
    }
    /** die(DamageSource): LivingDeathEvent first; a cancelled death leaves the entity as it is */
    public void m_6667_(DamageSource source) {
        if (m_213877_() || f_20890_) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        f_20890_ = true;
        if (!m_9236_().f_46443_) m_6668_(source);
    }
    /** dropAllDeathLoot(DamageSource): collects the drops, fires LivingDropsEvent, spawns them */
    protected void m_6668_(DamageSource source) {
        capturedDrops = new ArrayList<>();
        m_5907_();
        Collection<ItemEntity> drops = capturedDrops;
        capturedDrops = null;
        // Looting is always 0 and the recent-hit flag always true, and nothing comes from a loot
        // table or as experience.
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, 0, true)))
            for (ItemEntity item : drops) m_9236_().m_7967_(item);
    }
    /** dropEquipment(): mobs keep theirs */
    protected void m_5907_() {}
    /** spawnAtLocation(ItemStack, yOffset): into the captured drops while dying */
    public ItemEntity m_5552_(ItemStack stack, float yOffset) {
        if (stack.m_41619_() || m_9236_().f_46443_) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20186_() + yOffset, m_20189_(), stack);
        item.m_32010_(10);
        if (capturedDrops != null) capturedDrops.add(item);
        else m_9236_().m_7967_(item);
        return item;
    }
    /** knockback(strength, x, z) */
    public void m_147240_(double strength, double x, double z) {
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0.0) return;
        f_19812_ = true;
        Vec3 v = m_20184_(), push = new Vec3(x, 0, z).m_82541_().m_82490_(strength);
        m_20334_(v.f_82479_ / 2.0 - push.f_82479_, m_20096_() ? Math.min(0.4, v.f_82480_ / 2.0 + strength) : v.f_82480_, v.f_82481_ / 2.0 - push.f_82481_);
    }
    /** causeFallDamage(distance, multiplier, source): LivingFallEvent, then damage past 3 blocks */
    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        LivingFallEvent event = new LivingFallEvent(this, distance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        // Jump Boost does not shorten the fall here, so a 5-block fall at multiplier 1 gives
        // ceil(2) = 2 damage whatever effects are active.
        int damage = Mth.m_14165_((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        if (damage <= 0) return false;
        m_6469_(source, damage);
        return true;
    }

    // ---- ticking ----
    @Override
    public void m_6075_() {
        f_20920_ = f_20921_;
        super.m_6075_();
        if (f_20916_ > 0) --f_20916_;
        if (m_21224_() && !m_213877_()) m_6153_();
        for (var it = effects.values().iterator(); it.hasNext(); ) {
            MobEffectInstance effect = it.next();
            // Expired effects are dropped without the expiry event or removal hook Minecraft runs,
            // and infinite ones are skipped before ticking.
            if (effect.m_19557_() != -1 && !effect.m_19552_(this, () -> {})) it.remove();
        }
    }
    /** onBelowWorld(): void damage */
    @Override
    protected void m_6088_() { m_6469_(m_269291_().m_269341_(), 4.0F); }
    /** tickDeath(): removed 20 ticks after dying */
    protected void m_6153_() {
        // Unlike Minecraft, removal also needs the dead flag, so an entity kept at zero health by
        // a cancelled death is never removed.
        if (++f_20919_ >= 20 && !m_9236_().f_46443_ && f_20890_) m_142687_(RemovalReason.KILLED);
    }
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_213877_()) m_8107_();
        double dx = m_20185_() - f_19790_, dz = m_20189_() - f_19792_;
        f_267362_.m_267566_(Math.min((float) Math.sqrt(dx * dx + dz * dz) * 4.0F, 1.0F), 0.4F);
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        if (dx * dx + dz * dz > 0.0025) f_20883_ = Mth.m_14189_(0.3F, f_20883_, (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        float limit = 50.0F, d = Mth.m_14177_(f_20885_ - f_20883_);
        if (d < -limit) f_20883_ = f_20885_ + limit;
        if (d > limit) f_20883_ = f_20885_ - limit;
        m_21203_();
    }
    /** isImmobile() */
    protected boolean m_6107_() { return m_21224_(); }
    /** aiStep(): AI on the server, then the move, then pushing */
    public void m_8107_() {
        if (!m_6107_() && !m_9236_().f_46443_) m_6140_();
        m_7023_(new Vec3(f_20900_, f_20901_, f_20902_));
        m_6138_();
    }
    /** serverAiStep() */
    protected void m_6140_() {}
    /** isAffectedByFluids / travel(Vec3): the move with collisions, then gravity and friction */
    public void m_7023_(Vec3 input) {
        // The input vector is ignored: only the current motion moves the entity, then friction
        // that does not depend on the block and 0.08 gravity apply.
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 v = m_20184_();
        double friction = m_20096_() ? 0.546 : 0.91;
        m_20334_(v.f_82479_ * friction, (m_20068_() ? v.f_82480_ : v.f_82480_ - 0.08) * 0.98, v.f_82481_ * friction);
    }
    /** pushEntities() */
    protected void m_6138_() {
        if (m_9236_().f_46443_ || !m_6094_()) return;
        for (Entity other : m_9236_().m_6443_(Entity.class, m_20191_(), e -> e != this && e.m_6094_())) m_7324_(other);
    }
    /** doPush(Entity) */
    protected void m_7324_(Entity other) { other.m_7334_(this); }

    // ---- saving ----
    @Override
    public void m_7380_(CompoundTag tag) {
        // Only these three tags are written; attributes, effects and absorption are not saved,
        // unlike in Minecraft.
        tag.m_128350_("Health", m_21223_());
        tag.m_128376_("HurtTime", (short) f_20916_);
        tag.m_128376_("DeathTime", (short) f_20919_);
    }
    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128425_("Health", 99)) m_21153_(tag.m_128457_("Health"));
        f_20916_ = tag.m_128448_("HurtTime");
        f_20919_ = tag.m_128448_("DeathTime");
    }
}
