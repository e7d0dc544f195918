// Plain stand-in for Minecraft 1.20.1's ItemEntity: only the members this mod calls.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000, INFINITE_PICKUP_DELAY = 32767, UNLIMITED_AGE = -32768;
    private ItemStack item = ItemStack.f_41583_;
    private int age, pickupDelay, health = 5;
    private UUID thrower, target;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.f_46441_.m_188501_() * 0.2 - 0.1, 0.2, level.f_46441_.m_188501_() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        m_20334_(dx, dy, dz);
        m_146922_(f_19796_.m_188501_() * 360.0F);
        m_32045_(stack);
    }

    /**
     * Unlike Minecraft, the stack is a plain field rather than synched entity data, so clients are
     * never told of it.
     */
    @Override
    protected void m_8097_() {}

    /** getItem() / setItem(ItemStack) */
    public ItemStack m_32055_() { return item; }
    public void m_32045_(ItemStack stack) { item = stack; }
    /** setPickUpDelay(int) / setDefaultPickUpDelay() */
    public void m_32010_(int ticks) { pickupDelay = ticks; }
    public void m_32060_() { pickupDelay = 10; }
    /** setUnlimitedLifetime() */
    public void m_149678_() { age = UNLIMITED_AGE; }
    /** getAge() */
    public int m_32059_() { return age; }
    /** setThrower(UUID) */
    public void m_32052_(UUID id) { thrower = id; }

    /**
     * Unlike Minecraft, nearby stacks never merge and water and lava never lift the item. Ground
     * friction is a fixed 0.6 rather than the block's, and expiry posts no Forge ItemExpireEvent.
     */
    @Override
    public void m_8119_() {
        if (item.m_41619_()) { m_146870_(); return; }
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != INFINITE_PICKUP_DELAY) --pickupDelay;
        applyGravity();
        m_6478_(MoverType.SELF, m_20184_());
        float friction = m_20096_() ? 0.6F * 0.98F : 0.98F;
        Vec3 v = m_20184_();
        m_20334_(v.f_82479_ * friction, v.f_82480_ * 0.98, v.f_82481_ * friction);
        if (m_20096_() && m_20184_().f_82480_ < 0) m_20256_(m_20184_().m_82542_(1, -0.5, 1));
        if (age != UNLIMITED_AGE) ++age;
        if (!m_9236_().f_46443_ && age >= LIFETIME) m_146870_();
    }

    /** playerTouch(Player): EntityItemPickupEvent, into the inventory, then PlayerEvent.ItemPickupEvent */
    public void m_6123_(Player player) {
        if (m_9236_().f_46443_ || pickupDelay > 0 || target != null && !target.equals(player.m_20148_())) return;
        EntityItemPickupEvent event = new EntityItemPickupEvent(player, this);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getResult() == Event.Result.DENY) return;
        ItemStack copy = item.m_41777_();
        int count = item.m_41613_();
        if (event.getResult() == Event.Result.ALLOW || count <= 0 || player.m_150109_().m_36054_(item)) {
            copy.m_41764_(copy.m_41613_() - item.m_41613_());
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemPickupEvent(player, this, copy));
            if (item.m_41619_()) m_146870_();
        }
    }

    /**
     * No item-specific immunity here, unlike Minecraft, where nether stars survive explosions and
     * fire-resistant items survive fire.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || m_9236_().f_46443_) return false;
        health -= (int) amount;
        if (health <= 0) m_146870_();
        return true;
    }
    @Override
    public boolean m_6087_() { return false; }
    @Override
    public boolean m_6097_() { return false; }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128376_("Health", (short) health);
        tag.m_128376_("Age", (short) age);
        tag.m_128376_("PickupDelay", (short) pickupDelay);
        if (thrower != null) tag.m_128362_("Thrower", thrower);
        if (target != null) tag.m_128362_("Owner", target);
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }
    @Override
    protected void m_7378_(CompoundTag tag) {
        health = tag.m_128448_("Health");
        age = tag.m_128448_("Age");
        if (tag.m_128441_("PickupDelay")) pickupDelay = tag.m_128448_("PickupDelay");
        thrower = tag.m_128403_("Thrower") ? tag.m_128342_("Thrower") : null;
        target = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        m_32045_(ItemStack.m_41712_(tag.m_128469_("Item")));
        if (item.m_41619_()) m_146870_();
    }
}
