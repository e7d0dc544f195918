// Plain stand-in for Minecraft 1.20.1's ThrownEnderpearl: only the members this mod calls.
package net.minecraft.world.entity.projectile;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTeleportEvent;

public class ThrownEnderpearl extends Projectile {
    public ThrownEnderpearl(EntityType<? extends ThrownEnderpearl> type, Level level) { super(type, level); }

    public ThrownEnderpearl(Level level, LivingEntity owner) {
        this(EntityType.f_20484_, level);
        m_6034_(owner.m_20185_(), owner.m_20188_() - 0.1, owner.m_20189_());
        m_5602_(owner);
    }

    @Override
    protected void m_8097_() {}

    /** getItem(): what the thrown pearl looks like */
    public ItemStack m_7846_() { return new ItemStack(Items.f_42584_); }

    /** tick(): flies with gravity until it hits a block or an entity */
    @Override
    public void m_8119_() {
        Entity owner = m_19749_();
        if (owner instanceof ServerPlayer player && !player.m_6084_() && !m_9236_().f_46443_) { m_146870_(); return; }
        super.m_8119_();
        Vec3 from = m_20182_(), motion = m_20184_(), to = from.m_82549_(motion);
        HitResult hit = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != HitResult.Type.MISS) to = hit.m_82450_();
        AABB sweep = m_20191_().m_82369_(motion).m_82400_(1.0);
        double best = Double.MAX_VALUE;
        for (Entity e : m_9236_().m_6443_(Entity.class, sweep, this::m_5603_)) {
            Optional<Vec3> at = e.m_20191_().m_82400_(0.3).m_82371_(from, to);
            if (at.isPresent() && from.m_82557_(at.get()) < best) {
                best = from.m_82557_(at.get());
                hit = new EntityHitResult(e, at.get());
            }
        }
        if (hit.m_6662_() != HitResult.Type.MISS && !m_213877_()) {
            m_6532_(hit);
            return;
        }
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        // The game's throwable projectiles slow to 0.8 of their speed each tick in water, but here
        // the 0.99 drag applies everywhere.
        m_20256_(motion.m_82490_(0.99).m_82520_(0, -0.03, 0));
    }

    /** onHit(HitResult): the owner is teleported there after EntityTeleportEvent.EnderPearl, then the pearl is gone */
    @Override
    protected void m_6532_(HitResult hit) {
        super.m_6532_(hit);
        if (!m_9236_().f_46443_ && !m_213877_()) {
            Vec3 at = hit.m_82450_();
            Entity owner = m_19749_();
            if (owner instanceof ServerPlayer player) {
                // Unlike the game, this stub doesn't check that the player is awake and still
                // connected, and never spawns an endermite at the landing point.
                if (player.m_9236_() == m_9236_() && player.m_6084_()) {
                    EntityTeleportEvent.EnderPearl event = new EntityTeleportEvent.EnderPearl(player, at.f_82479_, at.f_82480_, at.f_82481_, this, 5.0F, hit);
                    if (!MinecraftForge.EVENT_BUS.post(event)) {
                        if (player.m_20159_()) player.m_8127_();
                        player.m_6021_(event.getTargetX(), event.getTargetY(), event.getTargetZ());
                        player.f_19789_ = 0.0F;
                        player.m_6469_(m_269291_().m_268989_(), event.getAttackDamage());
                    }
                }
            } else if (owner != null) {
                owner.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
                owner.f_19789_ = 0.0F;
            }
            m_146870_();
        }
    }
}
