// Plain stand-in for Minecraft 1.20.1's Mob: only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Mob extends LivingEntity {
    private static final EntityDataAccessor<Boolean> DATA_NO_AI = SynchedEntityData.m_135353_(Mob.class, EntityDataSerializers.f_135035_);

    /** goalSelector, targetSelector */
    protected final GoalSelector f_21345_ = new GoalSelector();
    protected final GoalSelector f_21346_ = new GoalSelector();
    /** lookControl, moveControl, navigation */
    protected LookControl f_21365_;
    protected MoveControl f_21342_;
    protected PathNavigation f_21344_;
    private LivingEntity target;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        f_21365_ = new LookControl(this);
        f_21342_ = new MoveControl(this);
        f_21344_ = m_6037_(level);
        // Only registerGoals runs when the level is given and is not client-side, as in Minecraft.
        if (level != null && !level.f_46443_) m_8099_();
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_NO_AI, false);
    }

    /** createMobAttributes() */
    public static AttributeSupplier.Builder m_21552_() { return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22266_(Attributes.f_22282_); }
    /** registerGoals() */
    protected void m_8099_() {}
    /** createNavigation(Level) */
    protected PathNavigation m_6037_(Level level) { return new GroundPathNavigation(this, level); }
    /** getNavigation() / getLookControl() / getMoveControl() */
    public PathNavigation m_21573_() { return f_21344_; }
    public LookControl m_21563_() { return f_21365_; }
    public MoveControl m_21566_() { return f_21342_; }
    /** getMaxHeadXRot() / getMaxHeadYRot() / getHeadRotSpeed() */
    public int m_8132_() { return 40; }
    public int m_8085_() { return 75; }
    public int m_8187_() { return 10; }
    /** getTarget() / setTarget(LivingEntity) */
    public LivingEntity m_5448_() { return target; }
    public void m_6710_(LivingEntity target) { this.target = target; }
    /** setPersistenceRequired() / isPersistenceRequired() */
    public void m_21530_() { persistenceRequired = true; }
    public boolean m_21532_() { return persistenceRequired; }
    /** removeWhenFarAway(double) */
    public boolean m_6785_(double distance) { return true; }
    /** setNoAi(boolean) / isNoAi() */
    public void m_21557_(boolean noAi) { f_19804_.m_135381_(DATA_NO_AI, noAi); }
    public boolean m_21525_() { return f_19804_.m_135370_(DATA_NO_AI); }

    /** interact(Player, InteractionHand): mobs answer through mobInteract */
    @Override
    public final InteractionResult m_6096_(Player player, InteractionHand hand) {
        // Minecraft's Mob.interact also handles a held leash, name tags and spawn eggs before
        // mobInteract. Here a living mob goes straight to mobInteract, and a null answer becomes
        // PASS.
        if (!m_6084_()) return InteractionResult.PASS;
        InteractionResult result = m_6071_(player, hand);
        return result == null ? InteractionResult.PASS : result;
    }
    /** mobInteract(Player, InteractionHand) */
    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    @Override
    protected void m_6140_() {
        // Both selectors run a full tick on every tick here. Minecraft re-evaluates goals only on
        // every other tick, only ticking the running ones in between, and it also ticks sensing
        // and the jump control.
        if (m_21525_()) return;
        f_21346_.m_25373_();
        f_21345_.m_25373_();
        f_21344_.m_7638_();
        f_21342_.m_8126_();
        f_21365_.m_8128_();
    }
    /** aiStep(): a mob without AI stays where it is */
    @Override
    public void m_8107_() {
        if (m_21525_()) return;
        super.m_8107_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only these keys are written. Minecraft's Mob also saves loot pickup, drop chances, leash
        // and handedness.
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        if (m_21525_()) tag.m_128379_("NoAI", true);
        ListTag hands = new ListTag(), armor = new ListTag();
        for (EquipmentSlot slot : EquipmentSlot.values())
            (slot.m_20743_() == EquipmentSlot.Type.HAND ? hands : armor).add(m_6844_(slot).m_41739_(new CompoundTag()));
        tag.m_128365_("HandItems", hands);
        tag.m_128365_("ArmorItems", armor);
    }
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        m_21557_(tag.m_128471_("NoAI"));
        ListTag hands = tag.m_128437_("HandItems", 10), armor = tag.m_128437_("ArmorItems", 10);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ListTag list = slot.m_20743_() == EquipmentSlot.Type.HAND ? hands : armor;
            if (slot.m_20749_() < list.size()) m_8061_(slot, ItemStack.m_41712_(list.m_128728_(slot.m_20749_())));
        }
    }
}
