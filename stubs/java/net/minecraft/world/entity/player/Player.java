// Plain stand-in for Minecraft 1.20.1's Player: only the members this mod calls.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public abstract class Player extends LivingEntity {
    private static final EntityDataAccessor<Integer> DATA_MODEL_PARTS = SynchedEntityData.m_135353_(Player.class, EntityDataSerializers.f_135028_);
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    protected FoodData f_36097_ = new FoodData();
    private Pose forcedPose;
    /** inventoryMenu, containerMenu */
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;

    /** Player(level, spawn position, yaw, UUID, name): the UUID and name stand in for the game profile. */
    protected Player(Level level, BlockPos pos, float yaw, UUID id, String name) {
        super(EntityType.f_20532_, level);
        this.name = name;
        m_20084_(id);
        f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
        f_36096_ = f_36095_;
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, yaw, 0.0F);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // All model parts start shown here; Minecraft starts this value at 0 and sets it from the
        // client's settings.
        f_19804_.m_135372_(DATA_MODEL_PARTS, 0x7F);
    }

    /** createAttributes(): with Forge's reach */
    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1).m_22266_(Attributes.f_22283_).m_22266_(Attributes.f_22286_).m_22266_(ForgeMod.BLOCK_REACH.get());
    }

    // ---- identity ----
    /** getName() / getDisplayName() / getScoreboardName() */
    public Component m_7755_() { return Component.m_237113_(name); }
    public Component m_5446_() { return m_7755_(); }
    public String m_6302_() { return name; }
    /** The profile name. */
    public String getGameProfileName() { return name; }
    /** isCreative() / isSpectator() */
    public abstract boolean m_7500_();
    @Override
    public abstract boolean m_5833_();
    /** isModelPartShown(PlayerModelPart) */
    public boolean m_36170_(PlayerModelPart part) { return (f_19804_.m_135370_(DATA_MODEL_PARTS) & part.m_36445_()) == part.m_36445_(); }

    // ---- parts ----
    /** getInventory() / getAbilities() / getCooldowns() / getFoodData() */
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public ItemCooldowns m_36335_() { return cooldowns; }
    public FoodData m_36324_() { return f_36097_; }
    /** causeFoodExhaustion(float) */
    public void m_36399_(float exhaustion) {
        if (!abilities.f_35934_ && !m_9236_().f_46443_) f_36097_.m_38703_(exhaustion);
    }

    // ---- equipment through the inventory ----
    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return inventory.m_36056_();
        if (slot == EquipmentSlot.OFFHAND) return inventory.f_35976_.get(0);
        return inventory.f_35975_.get(slot.m_20749_());
    }
    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.f_35974_.set(inventory.f_35977_, stack);
        else if (slot == EquipmentSlot.OFFHAND) inventory.f_35976_.set(0, stack);
        else inventory.f_35975_.set(slot.m_20749_(), stack);
    }

    // ---- pose (Forge forced pose) ----
    public void setForcedPose(Pose pose) { forcedPose = pose; }
    public Pose getForcedPose() { return forcedPose; }
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return switch (pose) {
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> EntityDimensions.m_20395_(0.6F, 0.6F);
            case CROUCHING -> EntityDimensions.m_20395_(0.6F, 1.5F);
            case SLEEPING, DYING -> EntityDimensions.m_20398_(0.2F, 0.2F);
            default -> EntityDimensions.m_20395_(0.6F, 1.8F);
        };
    }
    @Override
    protected float m_6380_(Pose pose, EntityDimensions dims) {
        return switch (pose) {
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> 0.4F;
            case CROUCHING -> 1.27F;
            case SLEEPING, DYING -> 0.2F;
            default -> 1.62F;
        };
    }

    // ---- ticking ----
    @Override
    public void m_8119_() {
        // Unlike Minecraft, no sleeping, container-validity check or automatic swimming and
        // crouching pose happens here; only a forced pose is applied.
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        f_19794_ = m_5833_();
        super.m_8119_();
        if (!m_9236_().f_46443_) f_36097_.m_38710_(this);
        cooldowns.m_41518_();
        if (forcedPose != null && m_20089_() != forcedPose) m_20124_(forcedPose);
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
    @Override
    public void m_8107_() {
        super.m_8107_();
        if (m_21223_() > 0.0F && !m_5833_() && !m_9236_().f_46443_) {
            AABB box = m_20159_() && !m_20202_().m_213877_() ? m_20191_().m_82367_(m_20202_().m_20191_()).m_82377_(1.0, 0.0, 1.0) : m_20191_().m_82377_(1.0, 0.5, 1.0);
            for (ItemEntity item : m_9236_().m_6443_(ItemEntity.class, box, e -> !e.m_213877_())) item.m_6123_(this);
        }
    }
    /**
     * While flying, the input is ignored here and the player only coasts. Minecraft still runs
     * normal travel with the input and then damps vertical speed.
     */
    @Override
    public void m_7023_(Vec3 input) {
        if (abilities.f_35935_ && !m_20159_()) {
            Vec3 v = m_20184_();
            m_6478_(net.minecraft.world.entity.MoverType.SELF, v);
            m_20334_(v.f_82479_ * 0.91, v.f_82480_ * 0.6, v.f_82481_ * 0.91);
            f_19789_ = 0.0F;
        } else super.m_7023_(input);
    }
    /** tickDeath(): a dead player waits for respawn */
    @Override
    protected void m_6153_() { ++f_20919_; }

    // ---- damage ----
    @Override
    public boolean m_6673_(DamageSource source) {
        // There are no gamerule checks for drowning, fall, fire or freeze damage here, unlike
        // Minecraft.
        return super.m_6673_(source) || abilities.f_35934_ && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_);
    }
    /**
     * Damage is not scaled by difficulty here, and exhaustion is a fixed 0.1 rather than the
     * damage source's own amount.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        boolean hurt = super.m_6469_(source, amount);
        if (hurt) m_36399_(0.1F);
        return hurt;
    }
    /**
     * Unlike Minecraft, keepInventory and Curse of Vanishing are ignored, so everything always
     * drops.
     */
    @Override
    protected void m_5907_() { inventory.m_36071_(); }

    // ---- acting ----
    /** attack(Entity): AttackEntityEvent, then a hit with the attack damage */
    public void m_5706_(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return;
        if (!target.m_6097_() || target.m_7313_(this)) return;
        // Only the bare attack-damage attribute is dealt. There are no critical hits, sweeping,
        // knockback, enchantment bonus or attack-cooldown scaling, unlike Minecraft.
        float damage = (float) m_21133_(Attributes.f_22281_);
        if (target.m_6469_(m_269291_().m_269075_(this), damage)) m_36399_(0.1F);
        m_6674_(InteractionHand.MAIN_HAND);
    }
    /** interactOn(Entity, InteractionHand): PlayerInteractEvent.EntityInteract, then the entity's interact */
    public InteractionResult m_36157_(Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, target);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        if (m_5833_()) return InteractionResult.PASS;
        InteractionResult result = target.m_6096_(this, hand);
        if (result != InteractionResult.PASS && result != InteractionResult.FAIL) m_6674_(hand);
        return result;
    }
    /** drop(ItemStack, includeThrower) */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrower) { return m_7197_(stack, false, includeThrower); }
    /** drop(ItemStack, dropAround, includeThrower): makes the item entity; death drops go to the captured list */
    public ItemEntity m_7197_(ItemStack stack, boolean dropAround, boolean includeThrower) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        if (includeThrower) item.m_32052_(m_20148_());
        if (dropAround) {
            float speed = f_19796_.m_188501_() * 0.5F, angle = f_19796_.m_188501_() * (float) (Math.PI * 2);
            item.m_20334_(-Math.sin(angle) * speed, 0.2, Math.cos(angle) * speed);
        } else {
            // Unlike Minecraft, the forward throw has no random spread.
            Vec3 look = m_20154_();
            item.m_20334_(look.f_82479_ * 0.3, look.f_82480_ * 0.3 + 0.1, look.f_82481_ * 0.3);
        }
        if (capturedDrops != null) capturedDrops.add(item);
        return item;
    }

    // ---- saving ----
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("Inventory", inventory.m_36026_(new net.minecraft.nbt.ListTag()));
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
        f_36097_.addAdditionalSaveData(tag);
        abilities.addSaveData(tag);
    }
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.m_36035_(tag.m_128437_("Inventory", 10));
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        f_36097_.readAdditionalSaveData(tag);
        abilities.loadSaveData(tag);
    }
}
